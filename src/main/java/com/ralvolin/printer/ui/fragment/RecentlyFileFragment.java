/*
 * Shows one of two lists of RecentlyTable rows, chosen by the page type in the fragment arguments:
 * type 1 lists rows with a usable path, and type 2 lists rows marked as collected. onCreate opens
 * the database and fills totalList. doBusiness then binds that same list to the adapter and wires
 * item clicks. setUserVisibleHint and the collect callback refill it whenever the page becomes
 * visible or a collect flag changes. totalList is never replaced, only cleared and refilled, so
 * the adapter built over it keeps drawing the current rows, and a tapped row opens
 * FilePreviewAndPrintActivity with its fields as extras.
 */
package com.ralvolin.printer.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.adapter.RecentlyFileListAdapter;
import com.ralvolin.printer.base.BaseFragment2;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RecentlyFileFragment extends BaseFragment2 {

    /**
     * Argument key for the page type: 1 selects the recent list and 2 the collected list. Any
     * other value, or a missing key (read as -1), leaves totalList empty.
     */
    public static final String FRAGMENT_PAGE_TYPE = "FRAGMENT_PAGE_TYPE";
    private RecyclerView mRecyclerView;
    /**
     * Stays null until onCreate assigns it. setUserVisibleHint returns early while it is null,
     * which covers visibility calls that arrive before onCreate.
     */
    private DbManager db;
    //最近列表的数据源
    private List<RecentlyTable> totalList = new ArrayList<>();
    //临时提示，列表查询没有结果时的提示
    private TextView txtTempTips;

    //适配器
    private RecentlyFileListAdapter recentlyFileListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays -1 when there are no arguments, so neither branch below loads anything.
        int tabType = -1;
        if (getArguments() != null) {
            tabType = getArguments().getInt(FRAGMENT_PAGE_TYPE, -1);
        }
        try {
            db = x.getDb(DbUtils.daoConfig);
            //如果空表时，插入一条空数据
            if (db.selector(RecentlyTable.class).findAll() == null) {
                db.save(new RecentlyTable());
            }
            // The list is filled here, before doBusiness builds the adapter. The adapter therefore
            // starts over loaded data; each later refill shows or hides the empty tip again.
            if (tabType == 1) {
                totalList.addAll(initRecentlyList(db));
                LogUtil.i("recently 长度是："+totalList.toString());
            } else if (tabType == 2) {
                totalList.addAll(initCollectList(db));
                // The collect query runs a second time here only to build the log text.
                LogUtil.i("collect 长度是："+initCollectList(db).toString());
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtil.e(" recently file fragment onCreate DbException is : " + e.getMessage());
        }
    }

    /**
     * Returns rows whose path column differs from both the text "null" and the empty string. It
     * returns an empty list when the first findAll gives null, when a query throws, or when the
     * filtered query gives null, so callers can addAll the result without a null check.
     */
    private List<RecentlyTable> initRecentlyList(DbManager db) {
        List<RecentlyTable> recentlyList = null;
        try {
            // Same null check as in onCreate; it returns before the filtered query runs.
            if (db.selector(RecentlyTable.class).findAll() == null) {
                return new ArrayList<>();
            }
            //  去查询path不为空的文件数据
            recentlyList = db.selector(RecentlyTable.class)
                    .where("path", "!=", "null")
                    .and("path", "!=", "")
                    .findAll();
        } catch (DbException ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
        if (recentlyList == null) {
            return new ArrayList<>();
        }
        return recentlyList;
    }

    /**
     * Returns rows whose isCollected column equals the text "true" and whose path is not the text
     * "null". Unlike initRecentlyList, it does not exclude empty paths. Failures and null results
     * both become an empty list.
     */
    private List<RecentlyTable> initCollectList(DbManager db) {
        List<RecentlyTable> collectFileList = null;
        try {
            //  去查询isCollected为true的文件数据
            collectFileList = db.selector(RecentlyTable.class)
                    .where("isCollected", "=", "true")
                    .and("path", "!=", "null")
                    .findAll();
        } catch (DbException ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
        if (collectFileList == null) {
            return new ArrayList<>();
        }
        return collectFileList;
    }

    @Override
    public void doBusiness(Context mContext, View convertView) {
        mRecyclerView = convertView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        txtTempTips = convertView.findViewById(R.id.txt_temp_tips);
        if (totalList != null && totalList.size() == 0) {
            txtTempTips.setVisibility(View.VISIBLE);
        } else {
            txtTempTips.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives totalList itself plus the page type. Later refills change this list
        // in place and call notifyDataSetChanged instead of building a new adapter.
        recentlyFileListAdapter = new RecentlyFileListAdapter(getActivity(), totalList,
                R.layout.item_recently_result_list, getArguments().getInt(FRAGMENT_PAGE_TYPE, -1));
        mRecyclerView.setAdapter(recentlyFileListAdapter);
        recentlyFileListAdapter.setOnItemClickLitener(new RecentlyFileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String fileName) {
                // position indexes totalList, the same list the adapter draws from, so the logged
                // values and extras come from the tapped row.
                LogUtil.i("按下的item name是 ： " + totalList.get(position).getName());
                LogUtil.i("按下的item path是 ： " + totalList.get(position).getPath());
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), FilePreviewAndPrintActivity.class);
                // The row's path travels under the URI key, alongside its name, image id, last
                // time and size.
                mIntent.putExtra("INTENT_KEY_FILE_URI", totalList.get(position).getPath());
                mIntent.putExtra("INTENT_KEY_FILE_NAME", totalList.get(position).getName());
                mIntent.putExtra("INTENT_KEY_FILE_IMAGE", totalList.get(position).getImageId());
                mIntent.putExtra("INTENT_KEY_FILE_LAST_TIME", totalList.get(position).getLastTime());
                mIntent.putExtra("INTENT_KEY_FILE_SIZE", totalList.get(position).getSize());
                startActivity(mIntent);
            }

            @Override
            public void onItemClickCollect(int position, boolean isCollected) {
                LogUtil.i("点击收藏后： " + isCollected);
                // Database work runs on an xUtils background task. The adapter's list is refilled
                // and notified back on the UI thread, because the list and views are read there.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DbManager db = x.getDb(DbUtils.daoConfig);
                            // Matches stored rows by the tapped item's path; the collect flag is
                            // written only when such a row exists.
                            Selector selector = db.selector(RecentlyTable.class).where("path",
                                    "=", totalList.get(position).getPath());
                            // Any one of the three checks passing counts as found. Because ||
                            // short-circuits, count() is evaluated first, and the other two run
                            // only when it returns zero.
                            if (selector.count() > 0 || selector.findAll().size() > 0
                                    || selector.getLimit() > 0) {
                                // Stored as the text "true" or "false", the form initCollectList
                                // compares against.
                                totalList.get(position).setIsCollected(String.valueOf(isCollected));
                                // Only the isCollected column is written for this row.
                                db.update(totalList.get(position), "isCollected");
                                // This page's query runs here; the list is refilled in place on
                                // the UI thread. It stays the same instance the adapter holds.
                                List<RecentlyTable> reloaded = getArguments().getInt(FRAGMENT_PAGE_TYPE, -1) == 2
                                        ? initCollectList(db) : initRecentlyList(db);
                                LogUtil.i("查询到的最近文档是否存在getLimit ："
                                        + selector.getLimit());
                                LogUtil.i("查询到的最近文档是否存在findAll ："
                                        + selector.findAll());
                                LogUtil.i("查询到的最近文档是否存在 count ："
                                        + selector.count());
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing and refilling here, rather than in the
                                        // background task, keeps every change to the adapter's
                                        // list on the UI thread.
                                        totalList.clear();
                                        totalList.addAll(reloaded);
                                        recentlyFileListAdapter.notifyDataSetChanged();
                                        txtTempTips.setVisibility(totalList.isEmpty() ? View.VISIBLE : View.GONE);
                                    }
                                });
                            } else {
                                LogUtil.i("最近列表没有这个文件， 因此无法收藏");
                            }
                        } catch (DbException ex) {
                            ex.printStackTrace();
                            LogUtil.i("saveCurrentFileToDatabase DbException："
                                    + ex.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onLazy() {

    }

    @Override
    protected boolean isShowToolbar() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LogUtil.i("当前隐藏");
        } else {
            LogUtil.i("当前显示");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (db == null) {
            return;
        }
        int tabType = getArguments().getInt(FRAGMENT_PAGE_TYPE, -1);
        if (tabType == 2 && isVisibleToUser) {
            LogUtil.i("setUserVisibleHint，当前收藏页");
            totalList.clear();
            totalList.addAll(initCollectList(db));
            recentlyFileListAdapter.notifyDataSetChanged();
            txtTempTips.setVisibility(totalList.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (tabType == 1 && isVisibleToUser) {
            LogUtil.i("setUserVisibleHint，当前最近记录页");
            totalList.clear();
            totalList.addAll(initRecentlyList(db));
            recentlyFileListAdapter.notifyDataSetChanged();
            txtTempTips.setVisibility(totalList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * fragmentPosition becomes the page type: 1 for the recent list, 2 for the collected list.
     */
    public static RecentlyFileFragment newInstance(int fragmentPosition) {
        RecentlyFileFragment rf = new RecentlyFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_PAGE_TYPE, fragmentPosition);
        rf.setArguments(bundle);
        return rf;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab;
    }
}
