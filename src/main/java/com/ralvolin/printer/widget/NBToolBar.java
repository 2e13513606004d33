/*
 * Framework Toolbar that inflates a title layout into itself and keeps four of its views: a left
 * image button, a centered title, a right text label and a right search icon. Every constructor
 * path runs init, so the setters can change these views' text, color, icon, visibility or click
 * listener directly.
 */
package com.ralvolin.printer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.ralvolin.printer.R;

/**
 * 自定义Toolbar，带右侧文字
 */
public class NBToolBar extends Toolbar {

    private TextView mTxtMiddleTitle;
    private ImageButton btnImgLeft;
    private TextView mTxtRightTitle;
    private ImageView imgRightSearch;

    public NBToolBar(Context context) {
        this(context, null);
    }

    public NBToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_toolbar_title, this);
        btnImgLeft = view.findViewById(R.id.btn_img_left);
        mTxtMiddleTitle = view.findViewById(R.id.txt_main_title);
        mTxtRightTitle = view.findViewById(R.id.txt_right_title);
        imgRightSearch = view.findViewById(R.id.img_right_search);
    }

    public void setCenterTitle(String centerTitle) {
        // A single space replaces the toolbar's own title so only the centered TextView shows
        // visible text.
        setTitle(" ");
        mTxtMiddleTitle.setVisibility(VISIBLE);
        mTxtMiddleTitle.setText(centerTitle);
    }

    public void setShowSearch() {
        imgRightSearch.setVisibility(VISIBLE);
    }

    public void setHideRightText() {
        mTxtRightTitle.setVisibility(GONE);
    }

    public void setShowRightText() {
        mTxtRightTitle.setVisibility(VISIBLE);
    }

    /**
     * Sets both the menu icon and the listener; setBackClickListener shares this button but swaps
     * only the listener and keeps whatever icon is there.
     */
    public void setToolbarLeft(OnClickListener listener) {
        btnImgLeft.setImageResource(R.drawable.ic_action_menu);
        btnImgLeft.setOnClickListener(listener);
    }

    public void setMainTitleColor(int color) {
        mTxtMiddleTitle.setTextColor(color);
    }

    public void setBackClickListener(OnClickListener listener) {
        btnImgLeft.setOnClickListener(listener);
    }

    public void setSearchClickListener(OnClickListener listener) {
        imgRightSearch.setOnClickListener(listener);
    }

    /**
     * 设置右侧标题文本
     */
    public void setRightTitleText(String text) {
        // Setting text also makes the label visible, undoing setHideRightText.
        mTxtRightTitle.setVisibility(VISIBLE);
        mTxtRightTitle.setText(text);
    }

    /**
     * 获取右侧标题文本
     */
    public String getRightTitleText() {
        return mTxtRightTitle.getText().toString();
    }

    /**
     * 设置右侧标题颜色
     *
     * @param color 右侧标题颜色
     */
    public void setRightTitleColor(int color) {
        mTxtRightTitle.setTextColor(color);
    }

    /**
     * 设置右侧标题icon
     *
     * @param drawableResId 右侧标题icon
     */
    public void setRightTitleDrawable(@DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
        // A drawable's bounds start empty and setCompoundDrawables uses them as given, so they are
        // first set to its minimum size; the icon is placed to the right of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtRightTitle.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 右侧标题点击事件监听
     */
    public void setHandlerClickListener(OnClickListener listener) {
        mTxtRightTitle.setOnClickListener(listener);
    }
}
