/*
 * Adds nothing of its own; all behavior comes from QXIndexActivity.
 */
package com.dorvitix.idphoto.ui.activity;

import com.draveto.module.smartapp.app.QXIndexActivity;

public class IndexActivity extends QXIndexActivity {
}
