// Stand-in for PictureSelector's PictureFileUtils: keeps the folder name the app sets.
package com.luck.picture.lib.tools;

public final class PictureFileUtils {

    private static String sAppName;

    private PictureFileUtils() {
    }

    public static void setAppName(String appName) {
        sAppName = appName;
    }
}
