package com.ralvolin.printer.utils;

/**
 * 广告id
 */
public class AdUtils {

    /**
     * 广告id: app分配的appid
     */
    public static final String APPID = "YOUR_AD_APP_ID";
    /**
     * 开屏广告id
     */
    public static final String SPLASH_ID = "YOUR_SPLASH_AD_ID";

    /**
     * 横幅广告id
     */
    public static final String BANNER_ID = "YOUR_BANNER_AD_ID";

    /**
     * 原生广告id
     */
    public static final String NATIVE_ID = "YOUR_NATIVE_AD_ID";

    /**
     * 激励视频
     */
    public static final String REWARD_ID = "YOUR_REWARD_AD_ID";
}
