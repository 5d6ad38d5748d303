/*
 * Holds shared intent extra keys, status codes and request codes, and turns a status code into
 * localized text. getResultText maps each handled code to a string resource and falls back to the
 * unknown-error text for any other value.
 */
package com.dorvitix.idphoto;

import android.content.Context;

public class Common {
    
    public static final String EXTRA_IMG_PATH = "extra_img_path";
    public static final String EXTRA_PHOTO_SIZE_DATA = "extra_photo_size_data";
    public static final String EXTRA_PHOTO_BG = "extra_photo_bg";
    public static final int STATUS_CODE_UNKNOWN_ERROR = -1;
    public static final int INVALID_FILE_TIME = -1;

    /**
     * A case may name constants declared further down because they are compile-time constants.
     * Codes with no case, such as 103, 104, 1001 and 1002, go to default, which shares the
     * unknown-error branch; for example, 410 yields need_login, while 104 yields
     * status_code_unknown_error.
     */
    public static String getResultText(Context context, int error_code) {
        int stringResId;
        switch (error_code) {
            default:
            case STATUS_CODE_UNKNOWN_ERROR:
                stringResId = R.string.status_code_unknown_error;
                break;
            case STATUS_CODE_CONNECT_ERROR:
                stringResId = R.string.status_code_connect_error;
                break;
            case STATUS_CODE_DATA_DISCONNECTED:
                stringResId = R.string.status_code_data_disconnected;
                break;
            case STATUS_CODE_BAD_REQUEST:
                stringResId = R.string.status_code_bad_request;
                break;
            case STATUS_CODE_SUCCESS:
                stringResId = R.string.status_code_success;
                break;
            case STATUS_CODE_TIME_SEQ_ERROR:
                stringResId = R.string.status_code_time_seq_error;
                break;
            case STATUS_CODE_REPEAT_REQUEST:
                stringResId = R.string.status_code_repeat_request;
                break;
            case STATUS_CODE_DOES_NOT_EXIST:
                stringResId = R.string.status_code_does_not_exist;
                break;
            case STATUS_CODE_EMPTY_PARAMS:
                stringResId = R.string.status_code_empty_params;
                break;
            case STATUS_CODE_INVALID_PARAMS:
                stringResId = R.string.status_code_invalid_params;
                break;
            case STATUS_CODE_SYS_NOT_INIT:
                stringResId = R.string.status_code_sys_not_init;
                break;
            case STATUS_CODE_LOGIN_REQUIRED:
                stringResId = R.string.need_login;
                break;
        }

        // The context is needed to resolve the resource into text in the current locale.
        return context.getString(stringResId);
    }
    
    /**
     * Codes 200 to 207 and 410 have their own messages; among the codes below 200, only 101 and
     * 102 do.
     */
    public static final int STATUS_CODE_SUCCESS = 200;
    public static final int STATUS_CODE_BAD_REQUEST = 201;
    public static final int STATUS_CODE_DOES_NOT_EXIST = 202;
    public static final int STATUS_CODE_REPEAT_REQUEST = 203;
    public static final int STATUS_CODE_TIME_SEQ_ERROR = 204;
    public static final int STATUS_CODE_SYS_NOT_INIT = 205;
    public static final int STATUS_CODE_EMPTY_PARAMS = 206;
    public static final int STATUS_CODE_INVALID_PARAMS = 207;
    public static final int STATUS_CODE_LOGIN_REQUIRED = 410;
    public static final int STATUS_CODE_DATA_DISCONNECTED = 101;
    public static final int STATUS_CODE_CONNECT_ERROR = 102;
    public static final int STATUS_CODE_USER_CANCELED = 103;
    public static final int STATUS_CODE_IO_ERROR = 104;
    public static final int STATUS_CODE_BAD_URL_ERROR = 1001;
    public static final int STATUS_CODE_OPEN_CONN_ERROR = 1002;
    public static final int GUID_INVALID = -1;
    public static final int REQUEST_CODE_PRIVACY_POLICY = 1;
    public static final int REQUEST_CAMERA_CODE = 1;
    public static final int REQUEST_LIST_CODE = 2;
}
