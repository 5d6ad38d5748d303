package com.draveto.module.smartapp.app;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleRemoveAdsUtils;

public class QXRemoveAdsUtils {

    /**
     * Shows the remove-ads view while it should show; a click opens the VIP center, and a
     * success hides the view.
     */
    public static void initRemoveAds(Activity activity, View view) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (!DefaultStyleRemoveAdsUtils.shouldShowRemoveAdsView(fragmentActivity)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> DefaultStyleRemoveAdsUtils.removeAds(fragmentActivity, result -> {
            if (result) {
                view.setVisibility(View.GONE);
            }
        }));
    }
}
