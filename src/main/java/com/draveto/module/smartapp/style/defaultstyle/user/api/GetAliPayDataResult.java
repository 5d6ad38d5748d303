/*
 * Adds the pay_url string of the response to the base status fields; read it through getPayUrl.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.SerializedName;

public class GetAliPayDataResult extends BaseResult {
    @SerializedName("pay_url")
    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
