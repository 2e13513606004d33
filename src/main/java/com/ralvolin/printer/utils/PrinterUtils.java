package com.ralvolin.printer.utils;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.ralvolin.printer.R;
import com.ralvolin.printer.print.MyPrintDocumentAdapter;
import com.ralvolin.printer.print.PDFCheck;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class PrinterUtils {

    /**
     * A file that fails PDFCheck is deleted after a toast, so callers must not rely on outfile
     * existing afterwards.
     */
    public static void doPrint(Context context,String outfile) {
        boolean check = PDFCheck.check(outfile);
        if (!check) {
            ToastUtils.toast("PDF文件加载错误");
            File outFilePath = new File(outfile);
            boolean delete = outFilePath.delete();
            if (delete) {
                LogUtil.i("即将删除pdf file is : "+outfile);
            }
            return;
        }

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Job name, which will be displayed in the print queue
        String jobName = context.getString(R.string.app_name) + "Document";
        // The job is named after the app name plus "Document" and is requested in monochrome.
        // Exceptions from starting the job are only logged.
        try {
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                    .build();

            // Start a print job, passing in a PrintDocumentAdapter implementation
            // to handle the generation of a print document
            printManager.print(jobName, new MyPrintDocumentAdapter(context, outfile), attributes);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("doPrint Exception :" + e.getMessage());
        }
    }

}
