/*
 * Builds a loading dialog from its layout with the given theme, one that a touch outside its
 * window does not dismiss.
 */
package com.ralvolin.printer.widget;

import android.app.Dialog;
import android.content.Context;

import com.ralvolin.printer.R;

/**
 * 加载中对话框：转圈和“加载中...”，点对话框外不关闭
 */
public class CustomLoadDialog extends Dialog {

    public CustomLoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_custom_load);
        setCanceledOnTouchOutside(false);
    }
}
