// Stand-in for the XUtil library's entry point: keeps the Application so the app can reach
// its resources, and the debug flag.
package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public final class XUtil {

    private static Application sApplication;
    private static boolean sDebug;

    private XUtil() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    /**
     * The Application given to init; ToastUtils shows its toasts with it.
     */
    public static Context getContext() {
        if (sApplication == null) {
            throw new IllegalStateException("XUtil.init(Application) has not been called");
        }
        return sApplication;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }
}
