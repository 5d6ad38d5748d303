/*
 * Adds the pay_history entries and now_ts to the base status fields; the list stays null when the
 * key is absent.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryUserInfoResult extends BaseResult {
    @SerializedName("pay_history")
    @Expose
    public List<PayHistory> pay_history_list;

    @SerializedName("now_ts")
    @Expose
    public long now_ts;
}
