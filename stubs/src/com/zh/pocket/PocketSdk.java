// Stand-in for the Pocket ad SDK's entry point: there is no ad network, so init only logs
// the ids it was given.
package com.zh.pocket;

import android.content.Context;
import android.util.Log;

public final class PocketSdk {

    private PocketSdk() {
    }

    public static void initSDK(Context context, String channel, String appId) {
        Log.i("PocketSdk", "stand-in ad SDK, no network: channel=" + channel + " appId=" + appId);
    }
}
