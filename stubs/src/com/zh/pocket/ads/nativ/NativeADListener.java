// Stand-in for the Pocket ad SDK's native-ad listener.
package com.zh.pocket.ads.nativ;

import com.zh.pocket.error.ADError;

public interface NativeADListener {
    void onADLoaded();

    void onFailed(ADError error);

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
