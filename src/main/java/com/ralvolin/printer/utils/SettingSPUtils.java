/*
 * A lazily created singleton that reads and writes three values in the private "printer_setting"
 * preferences file: an ad play count, a saved system time in milliseconds and a server address.
 * Writes use apply, so later reads see the new value at once while the disk write happens
 * asynchronously.
 */
package com.ralvolin.printer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvolin.printer.base.MyApplication;

/**
 * 设置项：广告累计次数、上次计数的系统时间、后台服务器地址。
 * 每次读写都从 MyApplication.getContext() 取 SharedPreferences，换了 Application 也不会用旧的。
 */
public class SettingSPUtils {
    private static final String SP_NAME = "printer_setting";
    /** 广告累计播放次数 */
    private static final String KEY_RECORD_COUNT = "record_count";
    /** 上次计数时的系统时间（毫秒） */
    private static final String KEY_SYSTEM_TIMES = "system_times";
    /** 后台服务器地址，例如 http://127.0.0.1:8090；空表示用代码里写的地址 */
    private static final String KEY_SERVER_URL = "server_url";

    /**
     * volatile is what makes the double-checked locking in getInstance sound, so no thread sees a
     * half-built instance.
     */
    private static volatile SettingSPUtils sInstance;

    private SettingSPUtils() {
    }

    public static SettingSPUtils getInstance() {
        if (sInstance == null) {
            synchronized (SettingSPUtils.class) {
                if (sInstance == null) {
                    sInstance = new SettingSPUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call needs MyApplication.getContext() to return a usable context.
     */
    private SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getRecordCount() {
        // When nothing has been written, the defaults are count 0, time 0 and an empty server URL.
        return getSp().getInt(KEY_RECORD_COUNT, 0);
    }

    public void setRecordCount(int count) {
        getSp().edit().putInt(KEY_RECORD_COUNT, count).apply();
    }

    public long getSavedSystemTimes() {
        return getSp().getLong(KEY_SYSTEM_TIMES, 0L);
    }

    public void setCurrentSystemTimes(long times) {
        getSp().edit().putLong(KEY_SYSTEM_TIMES, times).apply();
    }

    public String getServerUrl() {
        return getSp().getString(KEY_SERVER_URL, "");
    }

    public void setServerUrl(String serverUrl) {
        getSp().edit().putString(KEY_SERVER_URL, serverUrl == null ? "" : serverUrl.trim()).apply();
    }
}
