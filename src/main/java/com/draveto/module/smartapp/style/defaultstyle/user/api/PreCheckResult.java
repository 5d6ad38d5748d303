/*
 * Holds the register and pass flags and now_ts from the pre-check response, added to the base
 * status fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreCheckResult extends BaseResult {
    @Expose
    @SerializedName("register")
    public int register;

    @Expose
    @SerializedName("pass")
    public int pass;

    @Expose
    @SerializedName("now_ts")
    public long now_ts;

    /**
     * Only the value 1 counts as true; any other value, including 0 when the key is absent, counts
     * as false.
     */
    public boolean isRegistered() {
        return register == 1;
    }

    public boolean isCheckPass() {
        return pass == 1;
    }
}
