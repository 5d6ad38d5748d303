/*
 * Holds the shared argument keys, a broadcast action name and the server status codes that the
 * user module's response classes compare against.
 */
package com.draveto.module.smartapp.style.defaultstyle.user;

public class Constant {
    public static final String ARGS_PHONE_NUMBER = "phone_number";
    public static final String ARGS_IS_CHECK_PASS = "is_check_pass";

    public static final String ACTION_WECHAT_PAY_STATUS_CHANGED = "com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED";

    /**
     * These values are read from the status_code field of a response body. BaseResult.isSuccessful
     * checks for 200, and LoginResult.needVerifyCode checks for 422.
     */
    public static final int STATUS_CODE_SUCCESS = 200;
    public static final int STATUS_CODE_BAD_REQUEST = 201;

    public static final int STATUS_CODE_DOES_NOT_EXIST = 202;
    public static final int STATUS_CODE_REPEAT_REQUEST = 203;
    public static final int STATUS_CODE_TIME_SEQ_ERROR = 204;
    public static final int STATUS_CODE_SYS_NOT_INIT = 205;
    public static final int STATUS_CODE_EMPTY_PARAMS = 206;
    public static final int STATUS_CODE_INVALID_PARAMS = 207;

    public static final int STATUS_CODE_NEED_VERIFY_CODE = 422;
    public static final int STATUS_CODE_LOGIN_REQUIRED = 410;
}
