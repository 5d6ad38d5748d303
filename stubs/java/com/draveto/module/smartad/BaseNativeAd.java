// Stand-in for the ad network's native ad (not available here): never created, as no ad fills.
package com.draveto.module.smartad;

import android.view.ViewGroup;

public class BaseNativeAd {

    public void into(ViewGroup container) {
    }
}
