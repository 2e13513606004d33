/*
 * Application entry point. It keeps a static reference to itself for getContext and, in onCreate,
 * sets up xUtils with debug mode matching the app's debuggable flag, then the SDKs through
 * SDKinit.
 */
package com.ralvolin.printer.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralvolin.printer.utils.SDKinit;

import org.xutils.x;

/**
 * 应用入口：保存全局Context，初始化xUtils和各个SDK。
 */
public class MyApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because isDebug just below returns false while mContext is null.
        mContext = this;
        //xUtils初始化
        x.Ext.init(this);
        x.Ext.setDebug(isDebug());
        SDKinit.initVmPolicy();
        SDKinit.initAllSDK(this, this);
        SDKinit.initUI();
    }

    /**
     * 全局Context，onCreate之后可用
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 是否调试模式：应用可调试（debuggable）时为true
     */
    public static boolean isDebug() {
        // Before onCreate there is no context, so the answer is false.
        if (mContext == null) {
            return false;
        }
        ApplicationInfo info = mContext.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
