// Stand-in for the Pocket ad SDK's reward-video listener.
package com.zh.pocket.ads.reward_video;

import com.zh.pocket.error.ADError;

public interface RewardVideoADListener {
    void onSuccess();

    void onADLoaded();

    void onADShow();

    void onADExposure();

    void onReward();

    void onADClicked();

    void onVideoCached();

    void onVideoComplete();

    void onSkippedVideo();

    void onADClosed();

    void onFailed(ADError error);
}
