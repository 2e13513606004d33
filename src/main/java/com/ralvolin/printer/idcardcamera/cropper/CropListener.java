package com.ralvolin.printer.idcardcamera.cropper;

import android.graphics.Bitmap;

/**
 * 裁剪完成回调；bitmap 为 null 表示没有可裁剪的图片
 */
public interface CropListener {
    void onFinish(Bitmap bitmap);
}
