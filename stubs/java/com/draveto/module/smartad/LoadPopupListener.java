// Stand-in for the ad network's popup load callback (the ad SDK is not available here).
package com.draveto.module.smartad;

public interface LoadPopupListener {
    void onTaskDone(boolean isSuccess);
}
