package com.ralvolin.printer.idcardcamera.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.xutils.common.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 证件图片保存
 */
public class ImageUtils {

    /**
     * 把图片按给定格式写到 path（目录不存在时创建），返回是否写成功；bitmap 为 null 时返回 false
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // close 时才把缓冲写进文件，关闭失败也算没写成功
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            if (!bitmap.compress(format, 100, os)) {
                return false;
            }
        } catch (IOException e) {
            LogUtil.e("ImageUtils save " + path + " : " + e.getMessage());
            return false;
        }
        return true;
    }
}
