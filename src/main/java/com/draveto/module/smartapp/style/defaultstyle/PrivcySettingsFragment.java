/*
 * Settings screen that hosts a preference list for the privacy links and ad personalisation, with
 * a banner ad below it. The outer fragment adds the nested SettingsFragment once and loads the
 * banner. The inner fragment wires each preference either to its page or to the ad setting.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.BaseFragment;

public class PrivcySettingsFragment extends BaseFragment {
    public PrivcySettingsFragment() {
        super(R.layout.smartapp_defaultstyle_privcy_settings);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the nested fragment by itself, so
        // replacing it again would drop the restored instance and its state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }

        ViewGroup container = view.findViewById(R.id.banner_container);
        getAd().loadBanner(container);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(
                    R.xml.smartapp_defaultstyle_privcy_settings_preferences,
                    rootKey);

            // Each key is looked up and null-checked, so if the preferences XML has no such entry,
            // that preference is simply left unwired.
            Preference privacy = findPreference("privacy_policy");
            if (privacy != null) {
                privacy.setOnPreferenceClickListener(
                        preference -> {
                            DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity());
                            return true;
                        }
                );
            }

            Preference agreement = findPreference("terms_service");
            if (agreement != null) {
                agreement.setOnPreferenceClickListener(
                        preference -> {
                            DefaultStylePageUtils.gotoTermsServicePage(requireActivity());
                            return true;
                        }
                );
            }

            SwitchPreference personalInfoSwitch = findPreference("ads_use_personal_info");
            if (personalInfoSwitch != null) {
                // A short-lived ad instance is bound to this fragment, given the new switch value
                // and destroyed again. Returning true lets the switch store the new value.
                // SwitchPreference passes a Boolean, so the cast holds.
                personalInfoSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        BaseAd ad = SmartAd.getInstance();
                        ad.onCreate(SettingsFragment.this);
                        ad.setAdsUsePersonalInfo((Boolean) newValue);
                        ad.onDestroy();
                        return true;
                    }
                });
            }
        }
    }
}
