/*
 * Shows the print history screen, where the layout supplies a back button and a container.
 * doBusiness makes the button call finish() and places a RecentlyFileFragment, created with
 * argument 1, into the container the first time the screen is built.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.ui.fragment.RecentlyFileFragment;

/**
 * 打印记录：标题栏下面是最近打印的文件列表（RecentlyFileFragment 的最近页）
 */
public class PrintHistoryRecordActivity extends BaseActivity2 {

    private ImageView ivBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_history_record;
    }

    @Override
    public void doBusiness(Context mContext) {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 重建时系统已恢复列表页，不再重复添加
        if (getSupportFragmentManager().findFragmentById(R.id.fl_record_container) == null) {
            // commit() schedules the transaction rather than running it at once, so the fragment
            // is attached after doBusiness returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_record_container, RecentlyFileFragment.newInstance(1))
                    .commit();
        }
    }
}
