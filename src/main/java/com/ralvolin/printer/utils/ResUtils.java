/*
 * Reads string, integer and drawable arrays and the layout direction from the resources that XUtil
 * supplies.
 */
package com.ralvolin.printer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.xuexiang.xutil.XUtil;

/**
 * 资源类型工具类
 */
public final class ResUtils {

    public static String[] getStringArray(int id) {
        return XUtil.getResources().getStringArray(id);
    }

    /**
     * 根据资源id构建Drawable 数组
     */
    public static Drawable[] getDrawableArray(Context context, int id) {
        // Entries that are not resource references yield 0 and leave their slot null, so the
        // result always has the typed array's length. recycle() releases the array once reading
        // ends.
        TypedArray array = XUtil.getResources().obtainTypedArray(id);
        Drawable[] drawables = new Drawable[array.length()];
        for(int i = 0; i < array.length(); i++) {
            int resourceId = array.getResourceId(i, 0);
            if (resourceId != 0) {
                drawables[i] = ContextCompat.getDrawable(context, resourceId);
            }
        }
        array.recycle();
        return drawables;
    }

    /**
     * 判断是否是RTL
     */
    public static boolean isRtl() {
        // Before API 17 the layout direction is not available, so left-to-right is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int dir = XUtil.getResources().getConfiguration().getLayoutDirection();
            return dir== View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    public static int[] getIntArray(int resId) {
        return XUtil.getResources().getIntArray(resId);
    }
}
