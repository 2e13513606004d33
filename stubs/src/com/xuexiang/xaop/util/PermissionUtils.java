// Stand-in for XAOP's PermissionUtils: only the listener type the app implements.
package com.xuexiang.xaop.util;

import java.util.List;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public interface OnPermissionDeniedListener {
        void onDenied(List<String> permissionsDenied);
    }
}
