// Stand-in for the ad network's popup close callback (the ad SDK is not available here).
package com.draveto.module.smartad;

public interface ShowPopupListener {
    void onTaskDone(boolean isSuccess);
}
