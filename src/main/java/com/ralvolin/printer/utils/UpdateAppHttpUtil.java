/*
 * Adapts the update library's HttpManager interface to the Xutils singleton, so the GET, POST and
 * file download requests it issues all run through Xutils. Each method wraps the caller's callback
 * in an Xutils callback and forwards only some events: the response for GET, the response and
 * error message for POST, and progress and the saved File for downloads. The stored Context is
 * handed to Xutils for GET and download but not for POST.
 */
package com.ralvolin.printer.utils;

import android.content.Context;

import com.ralvolin.printer.http.Xutils;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

public class UpdateAppHttpUtil implements HttpManager {
    private Context context;

    public UpdateAppHttpUtil(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // Only onResponse is implemented, so the caller receives just the result string.
        Xutils.getInstance().get(context,url, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                callBack.onResponse(result);
            }

        });

    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        Xutils.getInstance().post(url, params, new Xutils.XPostCallBack() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the exception's message text reaches the caller, and it may be null.
                callBack.onError(ex.getMessage());

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onResponse(String result) {
            callBack.onResponse(result);
            }
        });

    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {

        Xutils.getInstance().downLoadApkFile(context,url, path, fileName, null, new Xutils.XDownLoadCallBack() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The arguments are swapped to match onProgress, which takes current before total.
                callback.onProgress(current,total);
            }

            @Override
            public void onResponse(File result) {
                callback.onResponse(result);
            }

            @Override
            public void onFinished() {

            }


            // Left empty because the downloaded file is delivered through onResponse(File).
            @Override
            public void onResponse(String result) {

            }
        });
    }

}
