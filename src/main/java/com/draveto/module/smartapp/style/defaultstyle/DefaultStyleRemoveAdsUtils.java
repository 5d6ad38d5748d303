package com.draveto.module.smartapp.style.defaultstyle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.GetVipContact;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

public class DefaultStyleRemoveAdsUtils {

    public interface Listener {
        void onTaskDone(boolean result);
    }

    public static boolean shouldShowRemoveAdsView(FragmentActivity activity) {
        return SmartAd.isAdsEnable() && !UserInfo.isVip(activity);
    }

    /**
     * Opens the VIP center; the listener gets true when the user came back a VIP.
     */
    public static void removeAds(FragmentActivity activity, Listener listener) {
        // Registered on the registry directly (not tied to the lifecycle), so it can be made at any
        // time; it is unregistered once the result is in.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Void> getVip = activity.getActivityResultRegistry().register(
                "smartapp_remove_ads", new GetVipContact(), result -> {
                    launcher[0].unregister();
                    listener.onTaskDone(result);
                });
        launcher[0] = getVip;
        getVip.launch(null);
    }
}
