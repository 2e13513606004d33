package com.pgyersdk.b.c;

import android.view.View;
import android.view.WindowManager;

/**
 * One window of an activity: its root view, its layout params and its position on the screen.
 */
class ActivityWindow {
    private final View rootView;
    private final WindowManager.LayoutParams layoutParams;
    private final int left;
    private final int top;

    ActivityWindow(View rootView, WindowManager.LayoutParams layoutParams, int left, int top) {
        this.rootView = rootView;
        this.layoutParams = layoutParams;
        this.left = left;
        this.top = top;
    }

    WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /** Left edge on the screen. */
    int getLeft() {
        return left;
    }

    /** Top edge on the screen. */
    int getTop() {
        return top;
    }

    View getRootView() {
        return rootView;
    }
}
