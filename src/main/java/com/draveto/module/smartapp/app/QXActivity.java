package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseActivity;

/**
 * The app's base activity.
 */
public class QXActivity extends DefaultStyleBaseActivity {
}
