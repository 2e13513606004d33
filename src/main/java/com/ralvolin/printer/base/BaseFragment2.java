/*
 * Base for the app's fragments. onCreateView wraps the subclass layout in a vertical LinearLayout,
 * optionally under an NBToolBar, and onViewCreated then calls doBusiness with the activity and
 * that wrapper. onLazy runs once per fragment instance, the first time the fragment is resumed,
 * not hidden and the user-visible page. onResume, onHiddenChanged and setUserVisibleHint each just
 * call checkLazy, so whichever one makes the last condition true triggers onLazy.
 */
package com.ralvolin.printer.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralvolin.printer.R;
import com.ralvolin.printer.widget.NBToolBar;

/**
 * Fragment基类：isShowToolbar()为true时在布局上方放置NBToolBar，
 * 视图创建后调用doBusiness，第一次显示时调用onLazy。
 */
public abstract class BaseFragment2 extends Fragment {

    /**
     * 顶部标题栏，isShowToolbar()为false时为null
     */
    protected NBToolBar nbToolbar;

    /**
     * onLazy是否已经执行过
     */
    private boolean isLazyLoaded = false;

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    /**
     * 业务处理，视图创建之后调用
     */
    public abstract void doBusiness(Context mContext, View convertView);

    /**
     * 第一次显示时调用一次
     */
    protected abstract void onLazy();

    /**
     * 是否显示顶部标题栏，默认显示
     */
    protected boolean isShowToolbar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (isShowToolbar()) {
            nbToolbar = new NBToolBar(getActivity());
            // Removes the toolbar's start and end content insets, so its contents reach the edges.
            nbToolbar.setContentInsetsAbsolute(0, 0);
            nbToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_264DFF));
            rootView.addView(nbToolbar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            // Set explicitly, so a subclass can null-check nbToolbar to know whether a toolbar
            // exists.
            nbToolbar = null;
        }
        // attachToRoot is false because the view is added just below with weighted params instead.
        View contentView = inflater.inflate(getLayoutId(), rootView, false);
        //内容占满标题栏下方的剩余空间
        rootView.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view passed on is the LinearLayout wrapper, not the inflated content layout.
        doBusiness(getActivity(), view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers the first showing of a fragment that is neither hidden nor off-page.
        checkLazy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // This covers a fragment shown by a show/hide transaction after it was already
            // resumed.
            checkLazy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This covers a pager page becoming current after it was already resumed.
        if (isVisibleToUser) {
            checkLazy();
        }
    }

    /**
     * 已恢复且对用户可见（未隐藏，ViewPager中为当前页）时，第一次调用onLazy
     */
    private void checkLazy() {
        // getUserVisibleHint defaults to true, so outside a pager only the resumed and hidden
        // checks matter.
        if (!isLazyLoaded && isResumed() && !isHidden() && getUserVisibleHint()) {
            // The flag is set before the call, so a checkLazy reached from inside onLazy cannot
            // run it a second time.
            isLazyLoaded = true;
            onLazy();
        }
    }
}
