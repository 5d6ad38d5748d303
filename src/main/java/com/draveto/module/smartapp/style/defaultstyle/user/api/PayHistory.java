/*
 * Holds one purchase entry: its buy_ts time and recharge_days count, mapped by Gson. It does not
 * extend BaseResult.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayHistory {
    @SerializedName("buy_ts")
    @Expose
    public long buy_ts;

    @SerializedName("recharge_days")
    @Expose
    public int recharge_days;
}
