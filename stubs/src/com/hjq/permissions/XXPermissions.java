// Stand-in for the XXPermissions library: checks the asked permissions as they stand (no
// prompt is shown) and opens the app's settings screen on request.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    private static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private static boolean sScopedStorage;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static void setScopedStorage(boolean scopedStorage) {
        sScopedStorage = scopedStorage;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
        return this;
    }

    /**
     * Calls onGranted(permissions, true) when all are held, else onDenied(denied, never), where
     * never is true when one of the denied ones is granted only on the settings screen
     * (WRITE_SETTINGS, MANAGE_EXTERNAL_STORAGE).
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
                if (isSpecial(permission)) {
                    never = true;
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
        } else {
            callback.onDenied(denied, never);
        }
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private boolean isGranted(String permission) {
        if (WRITE_SETTINGS.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mActivity);
        }
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Asked for the volume of the app's own external folder (the primary one), which
                // answers also where the system lists no external volume.
                File externalDir = mActivity.getExternalFilesDir(null);
                return externalDir != null
                        ? Environment.isExternalStorageManager(externalDir)
                        : Environment.isExternalStorageManager();
            }
            // Before Android 11 the two storage permissions give the same access.
            return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isSpecial(String permission) {
        return WRITE_SETTINGS.equals(permission) || MANAGE_EXTERNAL_STORAGE.equals(permission);
    }
}
