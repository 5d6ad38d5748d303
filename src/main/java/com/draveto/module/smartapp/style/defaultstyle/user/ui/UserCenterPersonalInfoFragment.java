/*
 * Shows the signed-in account's creation date and phone number, read from UserInfo, and offers
 * logout and account deletion. Both actions ask for confirmation in an AlertDialog and run their
 * UserHelper request behind a LoadingDialog. They finish the hosting activity only when the
 * request succeeds and the fragment is still added. onStart also requests the user info each time
 * the screen starts.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public UserCenterPersonalInfoFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_personal_info);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.create_timestamp)).setText(
                new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                        .format(new Date(UserInfo.getCreateTimestamp(requireContext())))
        );
        ((TextView) view.findViewById(R.id.phone_number)).setText(
                UserInfo.getPhoneNumber(requireContext())
        );

        // Tapping cancel does nothing, and only the positive button starts the logout request.
        view.findViewById(R.id.btn_logout).setOnClickListener(v ->
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.smartapp_default_style_user_center_personal_info_dialog_logout_message)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        })
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            LoadingDialog loadingDialog = new LoadingDialog();
                            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

                            UserHelper.Logout(requireActivity(), (success, result) -> {
                                loadingDialog.dismiss();
                                // On failure the spinner closes and the user stays on this screen,
                                // and this code shows no message.
                                if (success && isAdded()) {
                                    requireActivity().finish();
                                }
                            });
                        }).create().show()
        );

        view.findViewById(R.id.delete_user_container).setOnClickListener(v ->
                new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.smartapp_default_style_user_center_personal_info_dialog_delete_user_title)
                        .setMessage(R.string.smartapp_default_style_user_center_personal_info_dialog_delete_user_message)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        })
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Deletion runs only after the user confirms in the titled dialog, and
                            // doDeleteUser holds the request.
                            doDeleteUser();
                        }).create().show()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback ignores the result, and the views were filled in onViewCreated, so this
        // call does not change what this fragment shows.
        UserHelper.queryUserInfo(requireActivity(), (success, result) -> {
        });
    }

    private void doDeleteUser() {
        // Follows the same pattern as logout: the spinner always closes, and the activity finishes
        // only on success while the fragment is still added.
        LoadingDialog dialog = new LoadingDialog();
        dialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.deleteUser(requireActivity(), (success, result) -> {
            dialog.dismiss();
            if (success && isAdded()) {
                requireActivity().finish();
            }
        });
    }
}
