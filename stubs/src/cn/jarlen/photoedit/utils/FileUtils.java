// Stand-in for PhotoEdit's FileUtils: saves a bitmap as a PNG in the app's Pictures folder.
package cn.jarlen.photoedit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes bitmap as PNG to getExternalFilesDir(DIRECTORY_PICTURES)/name (".png" added when
     * missing; an empty name gets a time-stamped one) and returns the absolute path. A null
     * bitmap or a failed write gives "".
     */
    public static String saveBitmapToCamera(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        if (TextUtils.isEmpty(name)) {
            name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        }
        if (!name.toLowerCase(Locale.US).endsWith(".png")) {
            name = name + ".png";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return "";
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
