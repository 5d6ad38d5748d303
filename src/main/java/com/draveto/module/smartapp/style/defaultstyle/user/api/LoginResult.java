/*
 * Holds the login response: user id, nickname, avatar URL, phone number, device uuid, and the
 * now_ts and create_ts timestamps, added to the base status fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;

public class LoginResult extends BaseResult {
    @SerializedName("user_id")
    @Expose
    public long user_id;

    @SerializedName("nickname")
    @Expose
    public String nickname;

    @SerializedName("head_img_url")
    @Expose
    public String head_img_url;

    @SerializedName("phone_num")
    @Expose
    public String phone_num;

    @SerializedName("device_uuid")
    @Expose
    public String device_uuid;

    @SerializedName("now_ts")
    @Expose
    public long now_ts;

    @SerializedName("create_ts")
    @Expose
    public long create_ts;

    /**
     * True only for status 422. isSuccessful is then false, so callers need this check to tell the
     * verify-code case apart from other failures.
     */
    public boolean needVerifyCode() {
        return status_code == Constant.STATUS_CODE_NEED_VERIFY_CODE;
    }
}
