/*
 * Subclasses the shared pay entry activity, unchanged, inside this app's package.
 */
package com.dorvitix.idphoto.wxapi;

public class WXPayEntryActivity extends com.draveto.module.smartapp.style.defaultstyle.user.wechat.WXPayEntryActivity {
}
