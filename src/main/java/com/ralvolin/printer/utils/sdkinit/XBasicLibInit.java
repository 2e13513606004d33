/*
 * Initializes the XUtil and then the XAOP library for an Application, each with debug mode from
 * MyApplication.isDebug(). XAOP also gets a listener that shows a toast listing the permissions
 * that were denied.
 */
package com.ralvolin.printer.utils.sdkinit;

import android.app.Application;

import com.ralvolin.printer.base.MyApplication;
import com.xuexiang.xaop.XAOP;
import com.xuexiang.xaop.util.PermissionUtils;
import com.xuexiang.xaop.util.Utils;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.List;

/**
 * 基础库的初始化
 */
public final class XBasicLibInit {
    private XBasicLibInit() {
        // Makes the class static-only: any construction, including by reflection, fails.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化，建议在Application中调用
     */
    public static void init(Application app) {
        initUtils(app);
        initAOP(app);
    }

    private static void initUtils(Application app) {
        XUtil.init(app);
        XUtil.debug(MyApplication.isDebug());
    }

    private static void initAOP(Application app) {
        XAOP.init(app);
        XAOP.debug(MyApplication.isDebug());
        XAOP.setOnPermissionDeniedListener(new PermissionUtils.OnPermissionDeniedListener() {
            @Override
            public void onDenied(List<String> permissionsDenied) {
                ToastUtils.toast("权限申请被拒绝:" + Utils.listToString(permissionsDenied));
            }
        });
    }
}
