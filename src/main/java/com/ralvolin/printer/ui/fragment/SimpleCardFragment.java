/*
 * Lists stored documents of one file category, filtered by an optional keyword, and lets
 * pull-to-refresh rescan the device into the database after checking storage access. initData
 * queries DocumentsTable by file extension (or asks FileManager for images), then copies the rows
 * whose name contains the keyword into searchResultList, the list the adapter was built over.
 * onCreateView builds the adapter and runs the first load. A refresh goes through permission
 * checks to getSystemFiles, whose handler reloads and ends the refresh once DbUtils reports
 * message 1. Permission results arriving later in onActivityResult or onRequestPermissionsResult
 * either resume that path or end the refresh with a toast.
 */
package com.ralvolin.printer.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.adapter.SearchListResultAdapter;
import com.ralvolin.printer.db.DocumentsTable;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SimpleCardFragment extends Fragment {

    /**
     * Category code read from the arguments in onAttach: 0 all rows, 1 .doc/.docx, 2 .pdf, 3
     * .xls/.xlsx, 4 .ppt/.pptx, 5 .txt, 6 images. Any other value leaves documentsTableList as it
     * was.
     */
    int fileType = 0;
    private String keyWord;
    private static final String BUNDLE_KEY_FILE_TYPE = "BUNDLE_KEY_FILE_TYPE";
    private static final String BUNDLE_KEY_KEY_WORD = "keyWord";
    private SearchListResultAdapter searchListResultAdapter;
    private RecyclerView typeRecycler;
    private LinearLayout llEmpty;
    private RefreshLayout refreshlayout;
    /**
     * Raw result of the last query, kept between loads; it is null until a query sets it.
     */
    private List<DocumentsTable> documentsTableList = null;
    /**
     * The adapter's own list. initData clears and refills this instance instead of replacing it,
     * so the adapter always sees the current rows.
     */
    private List<DocumentsTable> searchResultList = new ArrayList<>();
    /**
     * Shared by the all-files settings request and the runtime permission request; each result
     * handler checks it before acting.
     */
    private static final int REQUEST_CODE = 1024;

    /**
     * Packs the category and keyword into the arguments; onAttach reads them back.
     */
    public static SimpleCardFragment getInstance(int fileType, String keyWord) {
        SimpleCardFragment mSimpleCardFragment = new SimpleCardFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(BUNDLE_KEY_FILE_TYPE, fileType);
        mBundle.putString(BUNDLE_KEY_KEY_WORD, keyWord);
        mSimpleCardFragment.setArguments(mBundle);
        return mSimpleCardFragment;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cleared first so each load starts from nothing. If the query then fails, the list stays
        // empty.
        searchResultList.clear();
        try {
            DbManager db = x.getDb(DbUtils.daoConfig);
            if (fileType == 0) {
                documentsTableList = db.selector(DocumentsTable.class).findAll();
            } else if (fileType == 1) {
                // Builds a LIKE on name for each pattern, joined by OR. Example: "report.docx"
                // matches only "%.docx", and "report.doc" matches only "%.doc", since each pattern
                // must match the end of the name.
                documentsTableList = db.selector(DocumentsTable.class).where("name", " LIKE ", "%.doc").or("name", " LIKE ", "%.docx").findAll();
            } else if (fileType == 4) {
                documentsTableList = db.selector(DocumentsTable.class).where("name", " LIKE ", "%.ppt").or("name", " LIKE ", "%.pptx").findAll();
            } else if (fileType == 3) {
                documentsTableList = db.selector(DocumentsTable.class).where("name", " LIKE ", "%.xls").or("name", " LIKE ", "%.xlsx").findAll();
            } else if (fileType == 2) {
                documentsTableList = db.selector(DocumentsTable.class).where("name", " LIKE ", "%.pdf").findAll();
            } else if(fileType==5){
                documentsTableList = db.selector(DocumentsTable.class).where("name", " LIKE ", "%.txt").findAll();
            }else if (fileType == 6) {
                // Images come from FileManager's scan rather than from the database.
                documentsTableList = FileManager.getInstance(getActivity()).getAllImagesList();
            }
            LogUtil.i("documentsTableList is :" + documentsTableList);
        } catch (DbException ex) {
            ex.printStackTrace();
            LogUtil.e("SimpleCardFragment onAttach DbException : " + ex.getLocalizedMessage());
            // The shown list was cleared above, so the adapter hears of it.
            if (searchListResultAdapter != null) {
                searchListResultAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (documentsTableList != null) {
            // An empty keyword keeps every row. Otherwise matching is a case-sensitive substring
            // test: keyword "plan" keeps "plan.pdf" and "myplan.doc" but not "Plan.pdf".
            if (TextUtils.equals(keyWord, "")) {
                searchResultList.addAll(documentsTableList);
            } else {
                for (int i = 0; i < documentsTableList.size(); i++) {
                    if (documentsTableList.get(i).getName().contains(keyWord)) {
                        searchResultList.add(documentsTableList.get(i));
                    }
                }
            }
        }
        // Null until onCreateView has built the adapter.
        if (searchListResultAdapter != null) {
            searchListResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so fileType and keyWord are set before the first
        // initData there.
        fileType = getArguments().getInt(BUNDLE_KEY_FILE_TYPE);
        keyWord = getArguments().getString(BUNDLE_KEY_KEY_WORD);
        // getView() is null on a first attach, so the first load normally comes from onCreateView
        // instead.
        if (getView() != null) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_card, null);
        llEmpty = root.findViewById(R.id.ll_empty);
        refreshlayout = root.findViewById(R.id.refreshLayout);
        typeRecycler = root.findViewById(R.id.typeRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        typeRecycler.setLayoutManager(layoutManager);
        searchListResultAdapter = new SearchListResultAdapter(getActivity(), searchResultList,
                R.layout.item_search_result_list);
        typeRecycler.setAdapter(searchListResultAdapter);
        // position indexes searchResultList, the list the adapter shows, so the extras describe
        // the tapped row.
        searchListResultAdapter.setOnItemClickLitener(((position, fileName) -> {
            LogUtil.i("按下的item path是 ： " + searchResultList.get(position).getPath());
            Intent mIntent = new Intent();
            mIntent.setClass(getActivity(), FilePreviewAndPrintActivity.class);
            mIntent.putExtra("INTENT_KEY_FILE_URI", searchResultList.get(position).getPath());
            mIntent.putExtra("INTENT_KEY_FILE_NAME", searchResultList.get(position).getName());
            mIntent.putExtra("INTENT_KEY_FILE_IMAGE", searchResultList.get(position).getImageId());
            mIntent.putExtra("INTENT_KEY_FILE_LAST_TIME", searchResultList.get(position).getLastTime());
            mIntent.putExtra("INTENT_KEY_FILE_SIZE", searchResultList.get(position).getSize());
            startActivity(mIntent);
        }));
        // Runs after the adapter is attached, so notifyDataSetChanged inside initData reaches it.
        initData();
        refreshlayout.setEnableLoadMore(false);
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                LogUtil.i("file type is : " + fileType);
                //	应用程序需要获得“访问所有文件”权限，否则无法使用本应用
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        getSystemFiles(refreshlayout);
                    } else {
                       // The dialog cannot be cancelled, and its only button opens settings. The
                       // refresh spinner keeps running until onActivityResult ends it.
                       new AlertDialog.Builder(getActivity()).setTitle("提示")
                                .setMessage("本应用需要获取'访问所有文件'权限，请给予此权限，否则无法使用本应用")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int
                                            which) {
                                        //获取权限
                                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                        intent.setData(Uri.parse("package:" +
                                                getActivity().getPackageName()));
                                        // Started from the fragment, so the result returns to this
                                        // fragment's onActivityResult with REQUEST_CODE.
                                        SimpleCardFragment.this.startActivityForResult(intent, REQUEST_CODE);
                                    }
                                }).setCancelable(false).show();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(getActivity(), "android" +
                                ".permission.READ_EXTERNAL_STORAGE") == PackageManager
                                .PERMISSION_GRANTED && ContextCompat.checkSelfPermission
                                (getActivity(), "android" +
                                ".permission.WRITE_EXTERNAL_STORAGE") == PackageManager
                                .PERMISSION_GRANTED) {
                            getSystemFiles(refreshlayout);
                        } else {
                            // Requested through the fragment, so the result is delivered to this
                            // fragment's onRequestPermissionsResult.
                            SimpleCardFragment.this.requestPermissions(new String[]{"android" +
                                    ".permission.READ_EXTERNAL_STORAGE", "android" +
                                    ".permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE);
                        }
                    } else {
                        getSystemFiles(refreshlayout);
                    }
                }
            }
        });
        return root;
    }

    /**
     * 获取手机系统文件列表
     */
    private void getSystemFiles(RefreshLayout refreshlayout) {
        // The no-argument Handler binds to the calling thread's looper, which here is the UI
        // thread, so initData and finishRefresh run on it. Only message 1 reloads the list and
        // stops the spinner; other messages are ignored.
        DbUtils.initSystemFileDb(getActivity(), new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    initData();
                    refreshlayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PermLog", "onActivityResult: " + requestCode + " \t 结果是啥 : " + resultCode);
        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                getSystemFiles(refreshlayout);
            } else {
                ToastUtils.toast("存储权限获取失败");
                refreshlayout.finishRefresh();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("PermLog", "这个是什么权限: " + requestCode + " \t 结果是啥 : " + permissions.toString());
        if (requestCode == REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), "android" +
                    ".permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), "android" +
                            ".permission.WRITE_EXTERNAL_STORAGE") == PackageManager
                            .PERMISSION_GRANTED) {
                getSystemFiles(refreshlayout);
            } else {
                ToastUtils.toast("存储权限获取失败");
                refreshlayout.finishRefresh();
            }
        }
    }
}
