// Stand-in for the Pocket ad SDK's native ad: no network; loading reports loaded (posted to the
// main looper) and show() puts a plain "广告" placeholder in the container.
package com.zh.pocket.ads.nativ;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loading never fails, and no click or close is ever reported; show() adds at most one
 * placeholder, and a destroyed ad neither reports loaded nor shows.
 */
public class NativeAD {

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mContainer;
    private NativeADListener mListener;
    private TextView mPlaceholder;
    private boolean mDestroyed;

    /**
     * The ad id is ignored, since no ad is requested with it.
     */
    public NativeAD(Activity activity, String adId, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
    }

    public void setNativeADListener(NativeADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onADLoaded();
                }
            }
        });
    }

    public void show() {
        if (mDestroyed || mContainer == null || mPlaceholder != null) {
            return;
        }
        mPlaceholder = new TextView(mActivity);
        mPlaceholder.setText("广告");
        mPlaceholder.setTextColor(Color.DKGRAY);
        mPlaceholder.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        mPlaceholder.setGravity(Gravity.CENTER);
        int padding = (int) (24 * mActivity.getResources().getDisplayMetrics().density);
        mPlaceholder.setPadding(padding, padding, padding, padding);
        mContainer.addView(mPlaceholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mListener != null) {
            mListener.onADExposure();
        }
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
