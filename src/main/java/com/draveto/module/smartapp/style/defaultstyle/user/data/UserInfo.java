/*
 * Stores the user's state in the private user_info_pref SharedPreferences and derives VIP status
 * from it. Login results fill in the identity fields. Each user-info query rebuilds the expiry
 * time from the payment history and records the server time, the local wall clock and
 * elapsedRealtime at that moment. isVip estimates the current time as that server time plus the
 * uptime since, so changing the phone clock does not affect it. needFetchNewServerTime reports
 * whether the wall clock has moved against uptime by more than a minute since that snapshot. Every
 * write uses apply, so disk writes are asynchronous.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.draveto.module.smartapp.style.defaultstyle.user.api.LoginResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.PayHistory;
import com.draveto.module.smartapp.style.defaultstyle.user.api.QueryUserInfoResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserInfo {
    public static final String PREF_NAME = "user_info_pref";

    public static final String KEY_COOKIE = "key_cookie";

    public static final String KEY_IS_LOGIN = "key_is_login";
    public static final String KEY_DEVICE_UUID = "key_device_id";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_EXPIRE_TIME = "key_expire_time";
    public static final String KEY_CREATE_TIMESTAMP = "key_create_timestamp";

    // 服务器的时间戳在查询用户信息的时候得到
    public static final String KEY_SERVER_TIME = "key_server_time";
    // 查询用户信息成功获取到服务器时间戳的时候，记录的本地时间戳，为了校验本地时间戳是否修改
    public static final String KEY_CURRENT_TIME = "key_current_time";
    // 查询用户信息成功获取到服务器时间戳的时候，设备的 elapsedRealtime
    public static final String KEY_ELAPSED_REALTIME = "key_elapsed_realtime";

    /**
     * Wipes every key in the file, including login state, cookie and expiry.
     */
    public static void clearAllInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void setCookie(Context context, String cookie) {
        setString(context, KEY_COOKIE, cookie);
    }

    public static String getCookie(Context context) {
        return getString(context, KEY_COOKIE, "");
    }

    public static void updateInfoFromLoginResult(Context context, LoginResult result) {
        setUserId(context, result.user_id);
        setDeviceId(context, result.device_uuid);
        setPhoneNumber(context, result.phone_num);
        // The create timestamp is multiplied by 1000L so it is stored in milliseconds like the
        // other timestamps.
        setCreateTimestamp(context, result.create_ts * 1000L);
    }

    public static void updateInfoFromQueryUserInfoResult(Context context, QueryUserInfoResult result) {
        // With no history list nothing is written, including the time snapshot, so isVip keeps
        // using the previous values.
        if (result.pay_history_list == null) {
            return;
        }
        long expireTimestamp = 0L;
        for (int i = 0; i < result.pay_history_list.size(); i++) {
            PayHistory data = result.pay_history_list.get(i);
            // Converts days to milliseconds; the 24L makes the arithmetic long so large day counts
            // do not overflow int.
            long rechargeTime = data.recharge_days * 24L * 3600 * 1000;
            long buyTime = data.buy_ts * 1000L;
            // Purchases are folded in list order. Example: a 30-day buy on day 0 expires on day
            // 30. A 30-day buy on day 10 is before that, so expiry becomes day 60. A buy on day 70
            // starts fresh and expires on day 100.
            if (buyTime < expireTimestamp) {
                // 新购买时间在当前到期时间之前，直接叠加
                expireTimestamp += rechargeTime;
            } else {
                // 新购买的会员直接从购买时刻开始叠加
                expireTimestamp = buyTime + rechargeTime;
            }
        }
        // An empty history stores 0, which isVip and needFetchNewServerTime read as no membership.
        setLong(context, KEY_EXPIRE_TIME, expireTimestamp);
        // 记录一下当前的客户端时间和客户端持续运行时间，这两个数值可以校验本地时间是否被修改
        long currentTime = System.currentTimeMillis();
        setLong(context, KEY_CURRENT_TIME, currentTime);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setLong(context, KEY_ELAPSED_REALTIME, elapsedRealtime);
        // now_ts is stored in milliseconds next to the elapsedRealtime above, so isVip can advance
        // it by device uptime.
        setLong(context, KEY_SERVER_TIME, result.now_ts * 1000L);
    }

    public static boolean needFetchNewServerTime(Context context) {
        long expireTimestamp = getExpireTime(context);
        // 没买会员直接跳过
        if (expireTimestamp == 0L) {
            return false;
        }

        // 用本地时间和本地设备开机时间之间的差值来校验手机有没有修改时间
        long localCurrentTime = getLong(context, KEY_CURRENT_TIME, 0L);
        long localElapsedTime = getLong(context, KEY_ELAPSED_REALTIME, 0L);
        // Wall time minus uptime is the implied boot time, which stays constant unless the clock
        // is changed or the device reboots, so a reboot is caught as well.
        long diffValue = localCurrentTime - localElapsedTime;

        // Example: stored 1,000,000 and 400,000 give 600,000. If the clock is later moved 5
        // minutes forward, the delta becomes 900,000, which is 300,000 away and above the 60,000
        // ms threshold, so the method returns true.
        long deltaTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // 如果时间差超过 1 分钟，执行
        return Math.abs(deltaTime - diffValue) > 60 * 1000L;
    }

    public static long getExpireTime(Context context) {
        return getLong(context, KEY_EXPIRE_TIME, 0L);
    }

    public static boolean isVip(Context context) {
        long expireTimestamp = getExpireTime(context);
        // 没买会员直接跳过
        if (expireTimestamp == 0L) {
            return false;
        }

        long localElapsedTime = getLong(context, KEY_ELAPSED_REALTIME, 0L);
        // Uptime since the last successful query; when the key is missing it defaults to 0, and
        // this becomes the full uptime.
        long elapsedTime = SystemClock.elapsedRealtime() - localElapsedTime;
        long serverTime = getLong(context, KEY_SERVER_TIME, 0L);
        // 用服务器时间和 elapsedRealtime 得出当前校准的时间戳，用来校验会员是否过期
        return serverTime + elapsedTime < expireTimestamp;
    }

    public static boolean isLogin(Context context) {
        return getBoolean(context, KEY_IS_LOGIN, false);
    }

    public static void setLogin(Context context, boolean isLogin) {
        setBoolean(context, KEY_IS_LOGIN, isLogin);
    }

    public static String getDeviceId(Context context) {
        return getString(context, KEY_DEVICE_UUID, "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        setString(context, KEY_DEVICE_UUID, deviceId);
    }

    public static long getUserId(Context context) {
        return getLong(context, KEY_USER_ID, 0L);
    }

    public static void setUserId(Context context, long userId) {
        setLong(context, KEY_USER_ID, userId);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE_NUMBER, "");
    }

    public static String getExpireDate(Context context) {
        long expireTime = getLong(context, KEY_EXPIRE_TIME, 0L);
        // With no expiry stored this formats epoch 0 in the local time zone; a new
        // SimpleDateFormat is made on each call, so no formatter instance is shared.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(expireTime));
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        setString( context, KEY_PHONE_NUMBER, phoneNumber);
    }

    public static long getCreateTimestamp(Context context) {
        return getLong(context, KEY_CREATE_TIMESTAMP, 0L);
    }

    public static void setCreateTimestamp(Context context, long timestamp) {
        setLong(context, KEY_CREATE_TIMESTAMP, timestamp);
    }

    /**
     * Accessors go through the application context, so any Context reaches the same prefs file;
     * the default is returned when the key is absent.
     */
    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Public, so callers can read any key in this file; reading a key stored with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
