// Stand-in for the Pocket ad SDK's reward video: no network and no video; loading reports
// loaded (posted to the main looper) and showAD() reports shown, then complete, then closed (the
// viewer closing the finished video) at once.
package com.zh.pocket.ads.reward_video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardVideoADListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public RewardVideoAD(Activity activity, String adId) {
        // No video is fetched or played, so neither the activity nor the id is needed.
    }

    public void setRewardVideoADListener(RewardVideoADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                mLoaded = true;
                mListener.onADLoaded();
            }
        });
    }

    public void showAD() {
        if (mDestroyed || !mLoaded || mListener == null) {
            return;
        }
        // The listener may call destroy() from onVideoComplete, so keep it here.
        RewardVideoADListener listener = mListener;
        listener.onADShow();
        listener.onVideoComplete();
        if (!mDestroyed) {
            listener.onADClosed();
        }
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
