/*
 * Static helpers shared by screens: one asks the running main screen to refresh its shown tab, and
 * the other two hide or show the soft keyboard for a given text field through the activity's input
 * method service.
 */
package com.ralvolin.printer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvolin.printer.ui.activity.MainActivity;

/**
 * 通用工具：主界面状态同步、软键盘显示和隐藏
 */
public class Utils {

    /**
     * 同步主界面状态：刷新主界面当前显示的标签，主界面没有运行时不做处理
     */
    public static void syncMainPageStatus() {
        MainActivity mainActivity = MainActivity.getRunningInstance();
        // A null instance means no main screen is running, so the call can be made from any screen
        // at any time.
        if (mainActivity != null) {
            mainActivity.refreshShownTab();
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftKeyboard(Activity activity, EditText editText) {
        // Focus comes first, because the input method only shows the keyboard for a view that has
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
