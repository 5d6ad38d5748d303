/*
 * Returns the shared Gson instance held by the utilcode GsonUtils helper.
 */
package com.dorvitix.idphoto.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;

public class GsonUtil {

    public static Gson getGson() {
        return GsonUtils.getGson();
    }
}
