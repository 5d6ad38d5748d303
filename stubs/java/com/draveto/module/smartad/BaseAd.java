// Stand-in for the ad network's SDK (not available here): no ad ever fills, so loads report false,
// shows return false and no reward is given.
package com.draveto.module.smartad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class BaseAd {

    public interface InitSDKListener {
        void onTaskDone(boolean success);
    }

    public interface LoadNativeListener {
        void onTaskDone(boolean loaded, List<BaseNativeAd> list);
    }

    public interface ShowRewardListener {
        void onTaskDone(boolean isRewarded);
    }

    public String getPlatformName() {
        return "none";
    }

    public void initSDK(Context context, InitSDKListener listener) {
        listener.onTaskDone(false);
    }

    public void onCreate(Fragment fragment) {
    }

    public void onDestroy() {
    }

    public void setAdsUsePersonalInfo(boolean use) {
    }

    public void loadBanner(ViewGroup container) {
    }

    public void loadBanner(String position, ViewGroup container) {
    }

    public void loadNative(String position, int count, LoadNativeListener listener) {
        listener.onTaskDone(false, new ArrayList<>());
    }

    public void loadPopup(String position) {
    }

    public void loadPopup(String position, LoadPopupListener listener) {
        listener.onTaskDone(false);
    }

    public boolean showPopup(String position) {
        return false;
    }

    public boolean showPopup(String position, ShowPopupListener listener) {
        return false;
    }

    public void loadReward() {
    }

    public void loadReward(String position) {
    }

    public boolean showReward(String position, ShowRewardListener listener) {
        return false;
    }
}
