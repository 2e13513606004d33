// Stand-in for the X5 SDK's QbSdk: no X5 core is ever loaded, and init says so at once.
package com.tencent.smtt.sdk;

import android.content.Context;

public final class QbSdk {

    private QbSdk() {
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        /**
         * isX5 is false when the X5 core was not loaded (always, here).
         */
        void onViewInitFinished(boolean isX5);
    }

    /**
     * Calls onCoreInitFinished() and then onViewInitFinished(false) on the calling thread.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
