/*
 * Carries the WeChat payment request fields from the server response, each mapped by Gson from its
 * lowercase JSON key.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetWeChatPayDataResult extends BaseResult {
    @SerializedName("appid")
    @Expose
    public String appid;

    @SerializedName("noncestr")
    @Expose
    public String nonceStr;

    /**
     * The JSON key is package, a Java keyword, so the field takes another name.
     */
    @SerializedName("package")
    @Expose
    public String packageValue;

    @SerializedName("partnerid")
    @Expose
    public String partnerId;

    @SerializedName("prepayid")
    @Expose
    public String prepayId;

    @SerializedName("sign")
    @Expose
    public String sign;

    /**
     * The field is boxed, so it stays null when the key is absent, not 0.
     */
    @SerializedName("timestamp")
    @Expose
    public Integer timestamp;
}
