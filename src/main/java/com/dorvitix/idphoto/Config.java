/*
 * Compile-time settings shared across the app: a debug switch, network timeouts, the server base
 * address, the channel name, string keys and the thread pool size.
 */
package com.dorvitix.idphoto;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Config {
    
    public static final boolean DEBUG = false;
    
    /**
     * Timeouts are in milliseconds: 5000 to connect, 60000 to read and 10000 to write.
     */
    public static final long CONNECT_TIMEOUT_TS = 5 * 1000;
    
    public static final long READ_TIMEOUT_TS = 60 * 1000;
    
    public static final long WRITE_TIMEOUT_TS = 10 * 1000;
    
    public static final int GET_SMS_COUNTDOWN = 90; // 获取短信验证码倒计时
    
    /**
     * Captured once when the class is loaded, so a later change to the device time zone is not
     * seen here.
     */
    public static final TimeZone TIME_ZONE = new GregorianCalendar().getTimeZone();
    
    /**
     * InitApp appends remote_config directly to this value, so the trailing slash is required.
     */
    public static final String SERVER_URL = "http://server.example/";
    
    public static final String SVN_VERSION = "4498";
    
    public static final String CHANNEL_NAME = "vivo";




    public static final String AD_BANNER_SETTING = "ad_banner_setting";
    public static final String AD_BANNER_ALL_SIZE = "ad_banner_all_size";
    public static final String AD_NATIVE_AFTER_EXTRACT_HEAD = "ad_native_after_extract_head";
    public static final String AD_INTERSTITIAL_RESULT2HOME = "ad_interstitial_result2home";
    public static final String AD_INTERSTITIAL_HOMEPAGE = "ad_interstitial_homepage";
    public static final String AD_BANNER_HOMEPAGE = "ad_banner_homepage";
    public static final String AD_INTERSTITIAL_EXIT_APP = "ad_interstitial_exit_app";
    public static final String AD_REWARD_SHARE = "ad_reward_share";
    public static final String AD_REWARD_SAVE2PHOTO = "ad_reward_save2photo";
    public static final String CUSTOM_PHOTO_SIZE_NAME = "自定义";
    
    public static final int FIXED_POOL_SIZE = 4; // 固定线程池数量
    
}
