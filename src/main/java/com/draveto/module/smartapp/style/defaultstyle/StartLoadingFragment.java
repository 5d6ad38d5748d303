/*
 * Runs the startup steps behind a loading screen and then opens the app's main activity. The
 * remote config update, the user info refresh and the ad setup run in that order, and each step
 * reports to a Listener. The next step starts only from inside the previous step's callback. The
 * shared chain counter lets every callback tell whether a pause or a newer resume has replaced its
 * run. The last step starts the main activity class taken from AppConfig and finishes the host
 * activity.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.MonitorHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.dorvitix.idphoto.pref.SmartPref;

public class StartLoadingFragment extends Fragment {

    /**
     * Passing the layout id to the Fragment constructor lets the base class inflate the view, so
     * no onCreateView is needed.
     */
    public StartLoadingFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_start_loading);
    }

    /**
     * Counts resumes and pauses; a step of an older chain finds it changed and stops there.
     */
    private int chain;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the Wi-Fi settings screen starts the whole chain
        // again; a pause drops the chain that was running.
        final int current = ++chain;
        // A step leads to the next one only if it reports true and chain still equals the captured
        // value. For example, a resume sets chain to 1 and a pause makes it 2, so a late callback
        // holding 1 stops there.
        initRemoteConfigModule(remoteConfigOk -> {
            if (remoteConfigOk && current == chain) {
                initUserModule(userInfoOk -> {
                    if (userInfoOk && current == chain) {
                        // The ad step's boolean is ignored, so gotoMain runs whether or not the
                        // SDK reports success.
                        initAdModule(adInitialized -> {
                            if (current == chain) {
                                gotoMain();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // After this increment, every callback of the running chain finds a mismatch, so nothing
        // navigates or shows a dialog while the fragment is paused.
        chain++;
        super.onPause();
    }

    /**
     * One-method callback that each init step uses to report its outcome.
     */
    interface Listener {
        void onTaskDone(boolean result);
    }

    private void initRemoteConfigModule(final Listener listener) {
        // Captured so the status callback can return before it uses requireContext or shows a
        // dialog, if a pause came while the update was pending.
        final int current = chain;
        RemoteConfig remoteConfig = new RemoteConfig(requireActivity());
        remoteConfig.update(AppConfig.getAppConfig().remoteConfigUrl,
                AppConfig.getAppConfig().channelName,
                AppUtils.getVersionCode(requireContext()),
                statusCode -> {
                    if (current != chain) {
                        return;
                    }
                    switch (statusCode) {
                        case 200: {
                            listener.onTaskDone(true);
                            break;
                        }
                        // A missing config counts as success, so startup continues with whatever
                        // config is already available.
                        case 404: {
                            // 若远程配置文件不存在，记录到监控
                            MonitorHelper.reportRemoteConfigNotExists(requireContext());
                            listener.onTaskDone(true);
                            break;
                        }
                        default: {
                            // Any other status: let the user open the Wi-Fi settings or continue anyway.
                            AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                                    .setCancelable(false)
                                    .setMessage(R.string.smartapp_default_style_network_error_connect_failed)
                                    .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> listener.onTaskDone(true))
                                    .setPositiveButton(R.string.smartapp_default_style_network_error_btn_open_settings, (dialogInterface, which) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                                    .create();

                            // Because the dialog is not cancelable, the user must pick a button.
                            // Cancel reports true, and opening settings pauses the fragment, which
                            // drops this chain until the next resume restarts it.
                            dialog.show();
                            break;
                        }
                    }
                });
    }

    private void initUserModule(final Listener listener) {
        // The query runs only when UserInfo asks for a new server time; otherwise the step
        // succeeds at once. A false query result ends the chain for this resume.
        if (UserInfo.needFetchNewServerTime(requireContext())) {
            UserHelper.queryUserInfo(requireActivity(),
                    (result, queryUserInfoResult) -> listener.onTaskDone(result));
        } else {
            listener.onTaskDone(true);
        }
    }

    private void initAdModule(final Listener listener) {
        // VIP users, or an ads_enabled preference stored as false (it reads as true when never
        // set), get ads removed. Everyone else has them restored before initSDK runs.
        if (UserInfo.isVip(requireContext()) ||
                !SmartPref.getBoolean(requireContext(), "ads_enabled", true)) {
            SmartAd.removeAds(requireContext());
        } else {
            SmartAd.restoreAds(requireContext());
        }

        SmartAd.getInstance().initSDK(requireContext(), listener::onTaskDone);
    }

    private void gotoMain() {
        // Finishing this activity keeps the loading screen off the back stack, and
        // overridePendingTransition(0, 0) turns off the switch animation.
        Intent intent = new Intent(requireActivity(), AppConfig.getAppConfig().mainActivityClass);
        startActivity(intent);
        requireActivity().finish();
        requireActivity().overridePendingTransition(0, 0);
    }
}
