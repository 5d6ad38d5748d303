/*
 * First screen of the flow. It asks for privacy-policy consent through PrivacyPolicyDialog and
 * navigates on to the start-loading screen once consent is stored. The dialog is skipped when
 * consent is already approved or when the first_install_versioncode preference is true, and
 * declining finishes the host activity.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.AppUtils;
import com.dorvitix.idphoto.pref.SmartPref;

public class PrivacyPolicyFragment extends Fragment {
    public PrivacyPolicyFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_privacy_policy);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A true first_install_versioncode flag is turned into stored approval, so the dialog is
        // never shown in that case.
        if (SmartPref.getBoolean(requireContext(), "first_install_versioncode", false)) {
            SmartPref.setBoolean(requireContext(), "privacy_policy_approved", true);
        }

        // When consent is already approved, this navigates at once and leaves the name, icon and
        // dialog untouched.
        if (SmartPref.getBoolean(requireContext(), "privacy_policy_approved", false)) {
            onAgreed();
            return;
        }

        ((TextView) view.findViewById(R.id.name)).setText(AppUtils.getAppName(requireContext()));
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(AppUtils.getAppIcon(requireContext()));

        // A recreated activity brings the dialog back; it gets the listener again and is not shown twice.
        PrivacyPolicyDialog restored = (PrivacyPolicyDialog) getChildFragmentManager().findFragmentByTag("privacyPolicy");
        PrivacyPolicyDialog dialog = restored != null ? restored : new PrivacyPolicyDialog();
        dialog.setListener(new PrivacyPolicyDialog.Listener() {
            @Override
            public void onPositiveClicked() {
                SmartPref.setBoolean(requireContext(), "privacy_policy_approved", true);
                onAgreed();
            }

            @Override
            public void onNegativeClicked() {
                requireActivity().finish();
            }
        });
        if (restored == null) {
            dialog.show(getChildFragmentManager(), "privacyPolicy");
        }
    }

    /**
     * Subclasses may override this. The default needs the activity to host a nav_host_fragment
     * that holds this action.
     */
    protected void onAgreed() {
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                .navigate(R.id.action_privacy_policy_to_start_loading);
    }
}
