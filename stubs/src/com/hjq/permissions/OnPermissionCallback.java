// Stand-in for XXPermissions' callback: told which permissions are held or denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * all is true when every asked permission is held.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * never is true when a denied permission can only be granted on the settings screen.
     */
    void onDenied(List<String> permissions, boolean never);
}
