// Stand-in for the Pocket ad SDK's banner: no network; loading puts a plain "广告" placeholder
// in the container (posted to the main looper) and reports success and exposure.
package com.zh.pocket.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loading never fails, and no click or close is ever reported; calling destroy() before the posted
 * load runs means no placeholder is added and no callback fires.
 */
public class BannerAD {

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BannerADListener mListener;
    private ViewGroup mContainer;
    private TextView mPlaceholder;
    private boolean mDestroyed;

    /**
     * The ad id is ignored, since no ad is requested with it.
     */
    public BannerAD(Activity activity, String adId) {
        mActivity = activity;
    }

    public void setBannerADListener(BannerADListener listener) {
        mListener = listener;
    }

    public void loadAD(final ViewGroup container) {
        mContainer = container;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mContainer == null) {
                    return;
                }
                mPlaceholder = new TextView(mActivity);
                mPlaceholder.setText("广告");
                mPlaceholder.setTextColor(Color.DKGRAY);
                mPlaceholder.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
                mPlaceholder.setGravity(Gravity.CENTER);
                int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
                mPlaceholder.setPadding(padding, padding, padding, padding);
                mContainer.addView(mPlaceholder, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (mListener != null) {
                    mListener.onSuccess();
                    mListener.onADExposure();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        if (mContainer != null && mPlaceholder != null) {
            mContainer.removeView(mPlaceholder);
        }
        mPlaceholder = null;
        mContainer = null;
        mListener = null;
    }
}
