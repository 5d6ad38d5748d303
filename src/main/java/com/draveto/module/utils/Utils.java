/*
 * Thin wrappers over utilcodex for screen width, dp-to-pixel conversion and MD5 hex digests.
 */
package com.draveto.module.utils;

import android.app.Activity;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

public class Utils {

    /**
     * The activity is not used; the width comes from utilcodex alone.
     */
    public static int getScreenWidth(Activity activity) {
        return ScreenUtils.getScreenWidth();
    }

    public static int dpToPx(float dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * Upper-case hex digest; callers lower-case it.
     */
    public static String getMD5(String text) {
        return EncryptUtils.encryptMD5ToString(text);
    }
}
