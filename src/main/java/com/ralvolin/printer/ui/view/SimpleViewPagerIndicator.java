/*
 * Draws a row of equal-width tab titles with a colored bar under them that follows a pager's
 * scroll. setTitles builds one weighted TextView per title and keeps the array, and each click
 * reports that title's index to the registered listener. scroll stores a fractional position, and
 * dispatchDraw paints the bar after the children, shifted by that position times one tab width.
 */
package com.ralvolin.printer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行标签标题，下面一条随页面滑动的下划线。
 * 标题点击通过 setOnClickListener(OnclickListener) 报告序号；ViewPager 滑动时调用 scroll(position, offset)。
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int TITLE_COLOR = Color.parseColor("#333333");

    /**
     * Bar paint: the constructor sets its default color, and setIndicatorColor can replace it.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness, 3dp converted to pixels once at construction.
     */
    private final int mIndicatorHeight;
    /**
     * Starts empty so that dispatchDraw draws no bar before setTitles is called.
     */
    private String[] mTitles = new String[0];
    /**
     * 下划线所在的位置：页序号加上滑过的比例，例如 0.5 表示在第一、二页正中间
     */
    private float mScrollPosition;
    private OnclickListener mOnclickListener;

    public interface OnclickListener {
        void onClick(int position);
    }

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // For example, at density 2.0 this gives 6 px; the cast drops any fractional pixel.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mPaint.setColor(Color.parseColor("#264DFF"));
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setTitles(String[] titles) {
        // The array is kept as given, and its length sets the tab width used in dispatchDraw.
        mTitles = titles;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // A final copy of the loop index is captured by the click listener, so each tab
            // reports its own index.
            final int position = i;
            TextView tv = new TextView(getContext());
            // Width 0 with weight 1 splits the row's width equally among all tabs.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(TITLE_COLOR);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(titles[i]);
            tv.setLayoutParams(lp);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnclickListener != null) {
                        mOnclickListener.onClick(position);
                    }
                }
            });
            addView(tv);
        }
        invalidate();
    }

    /**
     * 标题被点击时回调，参数为标题序号
     */
    public void setOnClickListener(OnclickListener onclickListener) {
        mOnclickListener = onclickListener;
    }

    /**
     * 下划线移到 position 页，offset 为向下一页滑过的比例（0 到 1）
     */
    public void scroll(int position, float offset) {
        // For example, position 1 with offset 0.25 stores 1.25, a quarter of the way from the
        // second tab to the third.
        mScrollPosition = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the bar paints over the bottom of the titles.
        super.dispatchDraw(canvas);
        if (mTitles.length == 0) {
            return;
        }
        // Example: a width of 720 and 3 titles give a tabWidth of 240; at mScrollPosition 1.25 the
        // bar starts at x 300, spans 240 px, and sits mIndicatorHeight pixels above the bottom
        // edge.
        float tabWidth = getWidth() / (float) mTitles.length;
        // save and restore keep the translation from affecting any later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(tabWidth * mScrollPosition, getHeight() - mIndicatorHeight);
        canvas.drawRect(0, 0, tabWidth, mIndicatorHeight, mPaint);
        canvas.restore();
    }
}
