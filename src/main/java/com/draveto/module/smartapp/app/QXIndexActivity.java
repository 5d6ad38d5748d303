package com.draveto.module.smartapp.app;

import android.os.Bundle;

import com.draveto.module.smartapp.style.defaultstyle.R;

/**
 * Launcher: its nav host runs the start graph, privacy policy then start loading.
 */
public class QXIndexActivity extends QXActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartapp_defaultstyle_activity_index);
    }
}
