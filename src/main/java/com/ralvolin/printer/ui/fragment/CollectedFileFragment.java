/*
 * Lists the recent-file records read from the xUtils database in a vertical RecyclerView and lets
 * the user open or star each one. The table is queried once in onCreate, onCreateView only
 * prepares the list, and onResume attaches an adapter over that list and handles its two click
 * callbacks. A row tap passes the record's path, name, image id, last time and size to
 * FilePreviewAndPrintActivity. A star tap writes the record's collected flag back on a background
 * task and then refreshes that row on the UI thread. recentlyTableList is both the adapter's data
 * and the source every click reads from.
 */
package com.ralvolin.printer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.adapter.RecentlyFileListAdapter;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.DbUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Marked deprecated; newInstance is the factory that puts the title into the arguments before the
 * fragment is attached.
 */
@Deprecated
public class CollectedFileFragment extends Fragment {

    /**
     * Replaced in onCreate whenever arguments exist; Bundle.getString gives null there if TITLE
     * was never put.
     */
    private String mTitle = "Defaut Value";

    /**
     * 最近列表适配器
     **/
    private RecentlyFileListAdapter recentlyFileListAdapter;

    /**
     * 最近使用文件列表
     **/
    private RecyclerView mRecyclerView;

    /**
     * 最近使用文件列表数据
     **/
    private List<RecentlyTable> recentlyTableList;

    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it back.
     */
    public static final String TITLE = "title";

    public CollectedFileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
        }

        /** 查询最近使用表数据库 **/
        try {
            DbManager dbManager = x.getDb(DbUtils.daoConfig);
            // If the query throws DbException, the trace is printed and recentlyTableList keeps
            // its previous value, which is null on first creation and is still handed to the
            // adapter in onResume.
            recentlyTableList = dbManager.selector(RecentlyTable.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Only the layout manager is set here; the adapter is attached in onResume, so the list
        // shows nothing before then.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        return view;
    }

    public static CollectedFileFragment newInstance(String title) {
        CollectedFileFragment fragment = new CollectedFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("onResume");

        /** 设置数据 **/
        recentlyFileListAdapter = new RecentlyFileListAdapter(getActivity(), recentlyTableList, R.layout.item_recently_result_list, 2);
        // A new adapter is built on every resume, but always from the list read in onCreate. Rows
        // therefore show the table as it was at creation, with the stars set on this page since.
        mRecyclerView.setAdapter(recentlyFileListAdapter);
        recentlyFileListAdapter.setOnItemClickLitener(new RecentlyFileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String fileName) {
                // position indexes recentlyTableList directly, the same list the adapter was built
                // from, so each row maps to its record.
                LogUtil.i("按下的item name是 ： " + recentlyTableList.get(position).getName());
                LogUtil.i("按下的item path是 ： " + recentlyTableList.get(position).getPath());
                Intent intent = new Intent();
                intent.setClass(getActivity(), FilePreviewAndPrintActivity.class);
                /** 传值 **/
                intent.putExtra("INTENT_KEY_FILE_URI", recentlyTableList.get(position).getPath());
                /** 字段名称 **/
                intent.putExtra("INTENT_KEY_FILE_NAME", recentlyTableList.get(position).getName());
                /** 字段图片 **/
                intent.putExtra("INTENT_KEY_FILE_IMAGE", recentlyTableList.get(position).getImageId());
                /** 字段最后修改时间 **/
                intent.putExtra("INTENT_KEY_FILE_LAST_TIME", recentlyTableList.get(position).getLastTime());
                /** 字段大小 **/
                intent.putExtra("INTENT_KEY_FILE_SIZE", recentlyTableList.get(position).getSize());
                startActivity(intent);
            }

            @Override
            public void onItemClickCollect(int position, boolean isCollected) {
                // The database work runs on the xUtils task executor rather than the main thread;
                // position and isCollected are captured from the callback.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DbManager dbManager = x.getDb(DbUtils.daoConfig);
                            /** 查询最近使用表里是否存在这个路径的记录 **/
                            Selector selector = dbManager.selector(RecentlyTable.class).where("path", "=", recentlyTableList.get(position).getPath());
                            // The record counts as present if any one of the three checks on rows
                            // with this path succeeds; otherwise nothing is written and only a log
                            // line is left.
                            if (selector.count() > 0 || selector.findAll().size() > 0 || selector.getLimit() > 0) {
                                LogUtil.i("查询到的最近文档是否存在getLimit ：" + selector.getLimit());
                                LogUtil.i("查询到的最近文档是否存在findAll ：" + selector.findAll());
                                LogUtil.i("查询到的最近文档是否存在 count ：" + selector.count());
                                RecentlyTable table = recentlyTableList.get(position);
                                // The flag is stored as the text "true" or "false", set on the
                                // same object held in recentlyTableList and then saved or updated.
                                table.setIsCollected(String.valueOf(isCollected));
                                dbManager.saveOrUpdate(table);
                                // The row refresh is posted to the UI thread because this code
                                // runs on the background task; only the starred position is
                                // redrawn.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recentlyFileListAdapter.notifyItemChanged(position);
                                    }
                                });
                            } else {
                                LogUtil.i("最近列表没有这个文件， 因此无法收藏");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            LogUtil.i("saveCurrentFileToDatabase DbException：" + e.getMessage());
                        }
                    }
                });
            }
        });
    }
}
