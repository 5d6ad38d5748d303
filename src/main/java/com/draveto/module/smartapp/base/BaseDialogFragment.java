package com.draveto.module.smartapp.base;

import android.util.Log;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * The analytics service is a stand-in here: the event is only logged.
     */
    public void logEvent(String event) {
        Log.i(getClass().getSimpleName(), "logEvent: " + event);
    }
}
