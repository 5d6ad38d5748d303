/*
 * Shows the default-style settings screen: the outer fragment inflates its layout and hosts a
 * preference fragment, which loads the preferences from XML and wires each known key to a page
 * opener. The about entry also shows the version name as its summary. The remove-ads entry is kept
 * only while DefaultStyleRemoveAdsUtils says it should show, and it is dropped from the screen
 * once the purchase callback reports success.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.BaseFragment;

public class DefaultStyleSettingsFragment extends BaseFragment {

    public DefaultStyleSettingsFragment() {
        super(R.layout.smartapp_defaultstyle_settings_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only on a fresh creation; after a restore the child manager already holds the restored
        // SettingsFragment, and replacing it again would discard that instance and its state.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * 首选项
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.smartapp_defaultstyle_settings_preferences, rootKey);

            // 隐私政策
            Preference preference = findPreference("privacy_policy");
            // Each key may be absent from the preference XML, so every lookup is null-checked and
            // a missing entry is simply skipped.
            if (preference != null) {
                preference.setOnPreferenceClickListener((setting) -> {
                    DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity());
                    // Returning true marks the click as handled, so no default preference handling
                    // follows.
                    return true;
                });
            }

            // 服务条款
            preference = findPreference("terms_service");
            if (preference != null) {
                preference.setOnPreferenceClickListener((setting) -> {
                    DefaultStylePageUtils.gotoTermsServicePage(requireActivity());
                    return true;
                });
            }

            // 反馈
            preference = findPreference("feedback");
            if (preference != null) {
                preference.setOnPreferenceClickListener((setting) -> {
                    DefaultStylePageUtils.gotoFeedbackPage(requireActivity());
                    return true;
                });
            }

            // 关于
            preference = findPreference("about");
            if (preference != null) {
                preference.setSummary(getString(R.string.smartapp_default_style_app_version, AppUtils.getVersionName(requireContext())));
                preference.setOnPreferenceClickListener((setting) -> {
                    DefaultStylePageUtils.gotoAboutPage(requireActivity());
                    return true;
                });
            }

            // 开通会员
            Preference removeAdsPreference = findPreference("remove_ads");
            if (removeAdsPreference != null) {
                // The decision is made once, when the preferences are created, and is not
                // rechecked on later clicks.
                boolean shouldShowRemoveAdsView = DefaultStyleRemoveAdsUtils.shouldShowRemoveAdsView(requireActivity());
                if (shouldShowRemoveAdsView) {
                    removeAdsPreference.setOnPreferenceClickListener((setting) -> {
                        DefaultStyleRemoveAdsUtils.removeAds(requireActivity(), result -> {
                            // Only a true result removes the entry; on false it stays on screen
                            // and clickable for another attempt.
                            if (result) {
                                // 移除广告按钮
                                PreferenceScreen screen = getPreferenceScreen();
                                screen.removePreference(removeAdsPreference);
                            }
                        });
                        return true;
                    });
                } else {
                    // 移除广告按钮
                    PreferenceScreen screen = getPreferenceScreen();
                    // When the entry should not show, it is removed right away so it never
                    // appears.
                    screen.removePreference(removeAdsPreference);
                }
            }
        }
    }
}
