// Stand-in for PhotoEdit's LittleUtil: screen size and dp conversion from display metrics.
package cn.jarlen.photoedit.utils;

import android.content.Context;

public final class LittleUtil {

    private LittleUtil() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
