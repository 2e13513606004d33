/*
 * Holds start-up initialisation for the third-party SDKs, the StrictMode VM policy, and the
 * image-picker and camera defaults. Each method is static and independent of the others.
 */
package com.ralvolin.printer.utils;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.google.android.cameraview.CameraView;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.ralvolin.printer.base.MyApplication;
import com.ralvolin.printer.utils.sdkinit.AutoCameraStrategy;
import com.ralvolin.printer.utils.sdkinit.TbsInit;
import com.ralvolin.printer.utils.sdkinit.XBasicLibInit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zh.pocket.PocketSdk;

import update.UpdateAppUtils;

public class SDKinit {

    /**
     * SDK初始化
     */
    public static void initAllSDK(Context context, MyApplication myApplication) {
        //友盟
        UMConfigure.setLogEnabled(false);

        //广告sdk
        PocketSdk.initSDK(context, "HuaWei", AdUtils.APPID);

        //腾讯X5内核
        TbsInit.init(myApplication);

        //XXPermission init
        XXPermissions.setScopedStorage(true);

        //核心全局初始化
        XBasicLibInit.init(myApplication);

        // UMConfigure.init receives the app key, a channel name, the phone device type and an
        // empty push secret. Logging was switched off above, before this call.
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY"
                , "php upgrade", UMConfigure.DEVICE_TYPE_PHONE, "");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UpdateAppUtils.init(context);
    }


    public static void initVmPolicy() {
        // On API 24 and above, an empty builder sets a VM policy with no detections or penalties,
        // replacing whatever policy was active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    /**
     * 全局UI
     */
    public static void initUI() {
        // 设置图片选择模块选择的保存的文件夹名称。必填
        PictureFileUtils.setAppName("xui");
        //预览框的大小
        CameraView.setICameraStrategy(new AutoCameraStrategy(1920 * 1080));

    }
}
