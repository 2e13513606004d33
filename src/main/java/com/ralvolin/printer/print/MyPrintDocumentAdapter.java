/*
 * Hands an existing file to the Android print framework without changing it. onLayout returns a
 * document-type info with no page count set, or reports cancellation. onWrite streams the file at
 * the path given to the constructor into the framework's destination descriptor. After a
 * successful copy it shows a "ready" toast. onFinish shows a completion toast and closes the host
 * screen when the context is a FilePreviewAndPrintActivity.
 */
package com.ralvolin.printer.print;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.widget.Toast;

import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.common.util.LogUtil;

public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

    private Context mContext;
    private String mFilePath;
    private PrintedPdfDocument mPdfDocument;
    public int totalpages = 1;
    public  PdfDocument myPdfDocument;

    /**
     * The context is kept for the toasts in onWrite and onFinish, and for finishing the activity
     * in onFinish. The path is opened again on every onWrite call.
     */
    public MyPrintDocumentAdapter(Context context, String path) {
        this.mContext = context;
        this.mFilePath = path;
    }

    // 当此组件的资源正在分配时由打印管理器调用。
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 由打印管理器调用，进行布局。
     *
     * @param oldAttributes   之前设置的打印属性
     * @param newAttributes   请求的打印属性
     * @param cancellationSignal 发射最终用户取消打印的信号
     * @param layoutResultCallback   布局结果回调
     * @param metadata      自定义信息
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback,
                         Bundle metadata) {
        // A cancelled layout must be reported through onLayoutCancelled. Otherwise the result is
        // passed with changed set to true, which tells the framework that the content must be
        // written again for the new attributes.
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            // No page count is set, so the framework treats the number of pages as unknown.
            PrintDocumentInfo info = new PrintDocumentInfo
                    // 文档名称
                    .Builder("name")
                    // 文档内容类型
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            layoutResultCallback.onLayoutFinished(info, true);
        }
    }

    /**
     * 将文件内容原样复制到打印输出中。
     */
    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(mFilePath);
            out = new FileOutputStream(destination.getFileDescriptor());
            // Copies in chunks of 1024 bytes until read returns -1 at end of file. For example, a
            // 2500-byte file is written as 1024, 1024 and then 452 bytes.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) > 0) {
                out.write(bytes, 0, len);
            }
            // Reports ALL_PAGES whatever pageRanges asked for, because the whole file is passed
            // through as one unit.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported to the framework, and the ready toast below is skipped.
            LogUtil.e("打印"+" onWrite Exception is :" + e.getMessage());
            // The message passed to the framework may be null for exceptions that carry none.
            callback.onWriteFailed(e.getMessage());
            return;
        } finally {
            // The output is closed before the input. A failure while closing is only logged and
            // does not change the result already sent to the callback.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("打印"+" onWrite IOException is :" + e.getMessage());
            }
        }
        // Reached only after a successful copy; a failed one returns from the catch block.
        Toast.makeText(mContext, "已准备好打印，点击右上角蓝色图标开始打印", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the print manager once the print job's work with this adapter is over. Other kinds
     * of host context only get the log line.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        LogUtil.e("打印"+" 结束");
        if(mContext instanceof FilePreviewAndPrintActivity){
            Toast.makeText(mContext, "打印完成", Toast.LENGTH_SHORT).show();
            ((FilePreviewAndPrintActivity)mContext).finish();
        }
    }
}
