/*
 * Adds the verify_code string and the now_ts timestamp of the verify-code response to the base
 * status fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetVerifyCodeResult extends BaseResult {
    @SerializedName("verify_code")
    @Expose
    public String verify_code;

    @SerializedName("now_ts")
    @Expose
    public long now_ts;
}
