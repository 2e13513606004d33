/*
 * Help screen with two tabs above a grid of help entries. Tapping a tab swaps the two tab
 * backgrounds, rebuilds the grid data from that tab's string array, and gives the shared
 * HelpGridAdapter a type of 1 or 2. Each name is paired with a fixed caption. The first tab's data
 * is loaded when the screen opens, and the back icon closes it.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.adapter.HelpGridAdapter;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.bean.HelpBean;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity2 {

    private ImageView ivBack;
    private LinearLayout llTitle01,llTitle02;
    private TextView tvTitle01,tvTitle02;
    private GridView gridView;
    private Drawable[] mMenuIcons;
    /**
     * Empty at start and only the adapter's initial list; initData and initData2 later hand the
     * adapter new lists through setData.
     */
    private List<HelpBean> beanList = new ArrayList<>();
    private HelpGridAdapter adapter;
	
    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void doBusiness(Context mContext) {
        ivBack = findViewById(R.id.iv_back);
        llTitle01 = findViewById(R.id.ll_title01);
        tvTitle01 = findViewById(R.id.tv_title01);
        llTitle02 = findViewById(R.id.ll_title02);
        tvTitle02 = findViewById(R.id.tv_title02);

        gridView = findViewById(R.id.gridView);
        adapter = new HelpGridAdapter(this,beanList);
        gridView.setAdapter(adapter);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llTitle01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llTitle01.setBackgroundResource(R.drawable.bg_help_top_select);
                llTitle02.setBackgroundResource(R.drawable.bg_help_top_unselect);
                // Each tap builds a new list from resources rather than reusing the one shown
                // before.
                initData();
            }
        });
        llTitle02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llTitle01.setBackgroundResource(R.drawable.bg_help_top_unselect);
                llTitle02.setBackgroundResource(R.drawable.bg_help_top_select);
                initData2();
            }
        });
        // Loads the first tab on open; the tab backgrounds shown at start come from the layout,
        // not from this call.
        initData();
    }

    private void initData() {
        List<HelpBean> dataBeanList = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.help_name01);
        for (int i = 0; i < names.length; i++) {
            HelpBean dataBean = new HelpBean();
            dataBean.setName(names[i]);
            dataBean.setContent("点击查看使用说明");
            dataBeanList.add(dataBean);
        }
        adapter.setData(dataBeanList);
        // setType follows setData, so on each switch the adapter receives the new list together
        // with its tab type, 1 for help_name01 and 2 for help_name02.
        adapter.setType(1);
    }

    private void initData2() {
        List<HelpBean> dataBeanList = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.help_name02);
        for (int i = 0; i < names.length; i++) {
            HelpBean dataBean = new HelpBean();
            dataBean.setName(names[i]);
            dataBean.setContent("点击查看");
            dataBeanList.add(dataBean);
        }
        adapter.setData(dataBeanList);
        adapter.setType(2);
    }
}
