/*
 * Starts the X5 web engine setup for the application; both completion callbacks only write a log
 * line, so nothing else waits on or reacts to the result.
 */
package com.ralvolin.printer.utils.sdkinit;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

import org.xutils.common.util.LogUtil;

/**
 * 腾讯 X5 内核初始化
 */
public class TbsInit {

    public static void init(Application application) {
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtil.i("X5 内核初始化完成");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // false 表示没有加载 X5 内核，使用系统内核
                LogUtil.i("X5 onViewInitFinished，是否使用 X5 内核：" + isX5);
            }
        });
    }
}
