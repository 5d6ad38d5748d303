/*
 * Main screen that preloads two popups when created. It shows the home-page popup once the popup
 * has loaded and the activity is resumed, whichever of the two happens last. A back press first
 * goes to triggerRate with the exit rate condition, then tries the exit popup, and closes normally
 * only when neither one handles it.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;

public class DefaultStyleMainActivity extends DefaultStyleBaseActivity {

    // 退出APP对应的广告规则
    public static final String AD_POPUP_EXIT_APP = "ad_popup_exit_app";
    // 主界面对应的广告规则
    public static final String AD_POPUP_HOMEPAGE = "ad_popup_home_page";

    public static final String RATE_CONDITION_EXIT_APP = "rate_condition_exit_app";

    /**
     * Set in onResume and cleared in onPause, so the home-page popup is never shown while the
     * screen is in the background.
     */
    private boolean isPopupReady;
    private boolean isPopupLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAd().loadPopup(AD_POPUP_EXIT_APP);
        getAd().loadPopup(AD_POPUP_HOMEPAGE, adLoaded -> {
            isPopupLoaded = true;
            showPopup();
        });
    }

    /**
     * The isFinishing guard covers a load callback that arrives after the activity has started
     * closing.
     */
    private void showPopup() {
        if (isFinishing()) {
            return;
        }

        if (isPopupReady && isPopupLoaded) {
            getAd().showPopup(AD_POPUP_HOMEPAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPopupReady = true;
        showPopup();
    }

    @Override
    protected void onPause() {
        isPopupReady = false;

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (triggerRate(RATE_CONDITION_EXIT_APP)) {
            return;
        }

        boolean popupShown = getAd().showPopup(AD_POPUP_EXIT_APP, isSuccess -> {
        });
        if (popupShown) {
            return;
        }

        super.onBackPressed();
    }
}
