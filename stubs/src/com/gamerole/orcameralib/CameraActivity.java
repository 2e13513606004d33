// Stand-in for the ID-card camera activity: the camera is a device, so the "captured" picture is
// a prepared file or a plain drawn card, written to outputFilePath at once.
package com.gamerole.orcameralib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        String contentType = getIntent().getStringExtra("contentType");
        if (TextUtils.isEmpty(outputFilePath)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File output = new File(outputFilePath);
            File parent = output.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            File prepared = findPreparedPicture(contentType);
            if (prepared != null) {
                copy(prepared, output);
            } else {
                writeCard(contentType, output);
            }
            setResult(RESULT_OK, new Intent().putExtra("contentType", contentType));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + outputFilePath, e);
            setResult(RESULT_CANCELED);
        }
        // Finishes within onCreate, showing no preview and waiting for no shot, whereas the
        // library's camera activity stays open until the user takes the picture or leaves.
        finish();
    }

    /**
     * <contentType>.png or .jpg in getExternalFilesDir("camera"), when there is one.
     */
    private File findPreparedPicture(String contentType) {
        File dir = getExternalFilesDir("camera");
        if (dir == null || TextUtils.isEmpty(contentType)) {
            return null;
        }
        for (String ext : new String[]{".png", ".jpg"}) {
            File file = new File(dir, contentType + ext);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * A plain card-sized picture (856 x 540) with the side's name on it, as PNG.
     */
    private static void writeCard(String contentType, File output) throws IOException {
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xFA));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(64);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = TextUtils.isEmpty(contentType) ? "IDCard" : contentType;
        canvas.drawText(label, card.getWidth() / 2f, card.getHeight() / 2f, paint);
        try (OutputStream out = new FileOutputStream(output)) {
            if (!card.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
    }
}
