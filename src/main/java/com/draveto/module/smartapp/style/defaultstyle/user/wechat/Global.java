/*
 * Holds a shared static WeChat app id, read when the payment activity registers with the SDK.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

public class Global {
    public static String gWechatAppId = "";

    public Global() {
    }
}
