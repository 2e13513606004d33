// Stand-in for the XAOP library: no weaving happens; it keeps what the app configures.
package com.xuexiang.xaop;

import android.app.Application;

import com.xuexiang.xaop.util.PermissionUtils;

public final class XAOP {

    private static Application sApplication;
    private static boolean sDebug;
    private static PermissionUtils.OnPermissionDeniedListener sOnPermissionDeniedListener;

    private XAOP() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void setOnPermissionDeniedListener(PermissionUtils.OnPermissionDeniedListener listener) {
        sOnPermissionDeniedListener = listener;
    }
}
