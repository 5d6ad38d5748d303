/*
 * Gson-mapped base for the user API responses; it holds the status_code and desc fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult {
    @SerializedName("status_code")
    @Expose
    public int status_code;

    @SerializedName("desc")
    @Expose
    public String desc;

    /**
     * A JSON body without status_code leaves it at 0, which counts as failure.
     */
    public boolean isSuccessful() {
        return status_code == Constant.STATUS_CODE_SUCCESS;
    }
}
