package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.ui.fragment.HomeFragment;
import com.ralvolin.printer.ui.fragment.MoreContainerFragment;
import com.ralvolin.printer.ui.fragment.MyContainerFragment;
import com.ralvolin.printer.ui.fragment.RecentlyFileFragment;

import org.xutils.common.util.LogUtil;

/**
 * 主界面：底部三个标签（首页、我的、更多）切换三个Fragment，左侧为侧滑菜单。
 */
public class MainActivity extends BaseActivity2 {

    private static final String[] TAB_TAGS = {"tab_home", "tab_my", "tab_more"};

    /**
     * 正在运行的主界面，onCreate时设置，onDestroy时清空
     */
    private static MainActivity runningInstance;

    private TextView[] tabViews = new TextView[3];
    private Fragment[] fragments = new Fragment[3];
    /**
     * 当前显示的标签位置：0首页，1我的，2更多
     */
    private int currentTab = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void doBusiness(Context mContext) {
        runningInstance = this;
        tabViews[0] = findViewById(R.id.tab_home);
        tabViews[1] = findViewById(R.id.tab_my);
        tabViews[2] = findViewById(R.id.tab_more);
        for (int i = 0; i < tabViews.length; i++) {
            final int position = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }
        //侧滑菜单
        findViewById(R.id.menu_help).setOnClickListener(onClickListener);
        findViewById(R.id.menu_sticky_note).setOnClickListener(onClickListener);
        initFragments();
        selectTab(0);
    }

    /**
     * 三个Fragment只添加一次；页面重建时使用FragmentManager恢复的实例
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAB_TAGS[i]);
            if (fragments[i] == null) {
                if (i == 0) {
                    fragments[i] = new HomeFragment();
                } else if (i == 1) {
                    fragments[i] = new MyContainerFragment();
                } else {
                    fragments[i] = new MoreContainerFragment();
                }
                transaction.add(R.id.fl_main_content, fragments[i], TAB_TAGS[i]);
            }
            transaction.hide(fragments[i]);
        }
        transaction.commitNow();
    }

    /**
     * 显示选中的标签，隐藏其他两个
     */
    private void selectTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
                tabViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_264DFF));
            } else {
                transaction.hide(fragments[i]);
                tabViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            }
        }
        transaction.commitNow();
        currentTab = position;
        refreshShownTab();
    }

    /**
     * 刷新当前显示的标签：“我的”页重新加载正在显示的最近/收藏列表；
     * 首页和更多页没有随文件变化的内容
     */
    public void refreshShownTab() {
        if (currentTab != 1) {
            return;
        }
        // “我的”页的两个列表页由它的ViewPager加在“我的”页的子FragmentManager中，
        // 正在显示的那一页userVisibleHint为true，setUserVisibleHint(true)会重新查询列表
        for (Fragment fragment : fragments[1].getChildFragmentManager().getFragments()) {
            if (fragment instanceof RecentlyFileFragment && fragment.getView() != null
                    && fragment.getUserVisibleHint()) {
                LogUtil.i("刷新我的页面当前列表");
                fragment.setUserVisibleHint(true);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //从其他页面（打印、文件管理）返回时，刷新当前标签
        refreshShownTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runningInstance == this) {
            runningInstance = null;
        }
    }

    /**
     * 正在运行的主界面，没有时为null
     */
    public static MainActivity getRunningInstance() {
        return runningInstance;
    }
}
