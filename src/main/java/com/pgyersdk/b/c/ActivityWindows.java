/*
 * Collects one activity's windows in stacking order so each can be handled with its own layout
 * params and screen offset. find starts from the activity's decor view, then reads the window
 * manager's private view and params lists by reflection and keeps each other visible root view
 * whose context unwraps to that same activity. window records a root view's position on screen
 * together with its params, field reads a private field and turns any failure into null, and
 * findActivity walks context wrappers. Nothing is cached, so every call takes a fresh snapshot.
 */
package com.pgyersdk.b.c;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.xutils.common.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the windows of an activity, bottom to top.
 */
class ActivityWindows {
    private ActivityWindows() {
    }

    /**
     * The activity's decor view first, then the other windows (dialogs, popups) whose root view
     * belongs to this activity, in the order the window manager stacks them. When the window
     * manager's lists can't be read, the decor view alone.
     */
    static List<ActivityWindow> find(Activity activity) {
        List<ActivityWindow> windows = new ArrayList<>();
        View decorView = activity.getWindow().getDecorView();
        // The decor view is added before the reflective lookup, so a failure anywhere below still
        // returns a one-element list.
        windows.add(window(decorView, activity.getWindow().getAttributes()));

        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            List<?> views = (List<?>) field(globalClass, global, "mViews");
            // The loop pairs these two lists by index: entry i of mParams is taken as the params
            // of entry i of mViews.
            List<?> params = (List<?>) field(globalClass, global, "mParams");
            // A missing or unreadable mViews field comes back as null from field, which leaves
            // just the decor view.
            if (views == null) {
                return windows;
            }
            for (int i = 0; i < views.size(); i++) {
                Object item = views.get(i);
                // The decor view is already first in the list; without this check it would appear
                // twice.
                if (!(item instanceof View) || item == decorView) {
                    continue;
                }
                View view = (View) item;
                // Hidden windows are dropped, and so are views of other activities or views whose
                // context has no activity, where findActivity returns null.
                if (view.getVisibility() != View.VISIBLE || findActivity(view.getContext()) != activity) {
                    continue;
                }
                WindowManager.LayoutParams layoutParams = null;
                // The same-index params entry is preferred; if that list is absent, shorter or
                // holds another type, the view's own layout params are used, and a view with
                // neither is skipped.
                if (params != null && i < params.size() && params.get(i) instanceof WindowManager.LayoutParams) {
                    layoutParams = (WindowManager.LayoutParams) params.get(i);
                } else {
                    ViewGroup.LayoutParams viewParams = view.getLayoutParams();
                    if (viewParams instanceof WindowManager.LayoutParams) {
                        layoutParams = (WindowManager.LayoutParams) viewParams;
                    }
                }
                if (layoutParams != null) {
                    windows.add(window(view, layoutParams));
                }
            }
        } catch (Exception e) {
            // Any reflective failure ends the scan, but windows already added are kept and
            // returned.
            LogUtil.w("window list not readable, capturing the decor view only: " + e);
        }
        return windows;
    }

    private static ActivityWindow window(View rootView, WindowManager.LayoutParams layoutParams) {
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        return new ActivityWindow(rootView, layoutParams, location[0], location[1]);
    }

    private static Object field(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; a context that is not a
        // wrapper, or null, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
