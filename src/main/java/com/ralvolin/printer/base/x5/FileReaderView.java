/*
 * Preview widget that hosts one TbsReaderView at a time. show tears down any previous reader, adds
 * a new full-size one, makes a temp folder under the app path and opens the file if the reader
 * accepts its extension; otherwise it logs and shows a toast. stop is the teardown and leaves the
 * view empty.
 */
package com.ralvolin.printer.base.x5;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvolin.printer.utils.FileUtils;
import com.tencent.smtt.sdk.TbsReaderView;
import com.xuexiang.xutil.tip.ToastUtils;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * 文档预览控件：用 X5 的 TbsReaderView 打开文件。show(path) 打开，stop() 释放。
 */
public class FileReaderView extends FrameLayout {

    private TbsReaderView mTbsReaderView;

    public FileReaderView(Context context) {
        this(context, null);
    }

    public FileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 打开文件；已经打开过文件时先释放之前的阅读器
     */
    public void show(String path) {
        // Releasing first keeps at most one reader attached.
        stop();
        mTbsReaderView = new TbsReaderView(getContext());
        addView(mTbsReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 阅读器的临时文件目录
        File tempDir = new File(FileUtils.getCurrentAppPath(getContext()), "TbsReaderTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String ext = getFileExt(path);
        // When the type is refused, the new reader stays attached and empty until the next show or
        // stop.
        if (mTbsReaderView.preOpen(ext, false)) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", path);
            bundle.putString("tempPath", tempDir.getAbsolutePath());
            mTbsReaderView.openFile(bundle);
        } else {
            LogUtil.e("FileReaderView 不支持预览的文件类型：" + ext + " , path : " + path);
            ToastUtils.toast("暂不支持预览该类型的文件");
        }
    }

    /**
     * 释放阅读器
     */
    public void stop() {
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
            removeView(mTbsReaderView);
            mTbsReaderView = null;
        }
    }

    private String getFileExt(String path) {
        String name = new File(path).getName();
        // Only the file name part is searched, so dots in folder names are ignored: "Report.PDF"
        // gives "pdf", "archive.tar.gz" gives "gz", and "README" gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
