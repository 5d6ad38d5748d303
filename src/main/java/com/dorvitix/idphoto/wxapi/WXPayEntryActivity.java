package com.dorvitix.idphoto.wxapi;

import com.draveto.module.smartapp.app.QXWXPayEntryActivity;

/**
 * The WeChat SDK looks up WXPayEntryActivity under the app's wxapi package; all behaviour is
 * inherited.
 */
public class WXPayEntryActivity extends QXWXPayEntryActivity {
}
