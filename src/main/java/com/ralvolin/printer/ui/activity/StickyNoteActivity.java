/*
 * Screen for writing a sticky note over a background image, then saving it as a PNG or printing
 * it. doBusiness binds the views and click handlers, then initView sizes the editor and wires a
 * slider that moves the text cursor. onClick routes each button: the on-screen keys edit etContent
 * at its cursor, save renders layoutContent into a bitmap and writes it under path, and print does
 * the same before converting the PNG to PDF and printing on a background task. The path and
 * currentFileName fields carry the saved file's location from saveScreenShotToSD to that task.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.jarlen.photoedit.utils.LittleUtil;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.PrinterUtils;
import com.ralvolin.printer.utils.Utils;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class StickyNoteActivity extends BaseActivity2 implements View.OnClickListener {


    private LinearLayout main;
    private ImageView imgBack, imgPrint;
    private ScrollView svContent;
    private LinearLayout layoutContent;
    private ImageView imageBg;
    private EditText etContent;
    private TextView txtSave;

    private LinearLayout llBottomPro;
    private AppCompatSeekBar txtSeekBar;
    private ImageView imgHind;
    private LinearLayout llAction;
    private ImageView ivStickNoteSpace;
    private ImageView ivStickNoteEnter;
    private RelativeLayout rlStickNoteLength;
    private ImageView ivStickNoteDelete;
    private ImageView ivStickNoteKeyboard;
    private ImageView ivStickNoteHandWrite;
    /**
     * Folder for saved notes, set in doBusiness before any save can run; both saveScreenShotToSD
     * and the print task build file paths from it.
     */
    String path = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_sticky_note;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The folder is the external storage root plus the app name from resources, so every note
        // lands in one app-named directory.
        path = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name);
        main = (LinearLayout) findViewById(R.id.main);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgPrint = (ImageView) findViewById(R.id.imgPrint);
        imgPrint.setOnClickListener(this);
        txtSave = (TextView) findViewById(R.id.txtSave);
        txtSave.setOnClickListener(this);
        svContent = (ScrollView) findViewById(R.id.sv_content);
        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        imageBg = (ImageView) findViewById(R.id.image_bg);
        etContent = (EditText) findViewById(R.id.et_content);
        llBottomPro = findViewById(R.id.ll_bottom_pro);
        txtSeekBar = findViewById(R.id.txt_seekBar);
        imgHind = (ImageView) findViewById(R.id.imgHind);
        llAction = findViewById(R.id.ll_action);
        ivStickNoteSpace = findViewById(R.id.iv_stick_note_space);
        ivStickNoteEnter = findViewById(R.id.iv_stick_note_enter);
        rlStickNoteLength = findViewById(R.id.rl_stick_note_length);
        ivStickNoteDelete = findViewById(R.id.iv_stick_note_delete);
        ivStickNoteKeyboard = findViewById(R.id.iv_stick_note_keyboard);
        ivStickNoteHandWrite = findViewById(R.id.iv_stick_note_hand_write);
        imgBack.setOnClickListener(this);
        ivStickNoteSpace.setOnClickListener(this);
        ivStickNoteEnter.setOnClickListener(this);
        ivStickNoteDelete.setOnClickListener(this);
        ivStickNoteKeyboard.setOnClickListener(this);
        imgHind.setOnClickListener(this);
        rlStickNoteLength.setOnClickListener(this);
        // initView runs last because it reads etContent and imageBg, which are only assigned by
        // the lookups above.
        initView();
    }

    private void initView() {

        //便利贴背景图片是否自适应
        imageBg.setAdjustViewBounds(true);
        //便利贴输入字段最大高度
        etContent.setMaxHeight(LittleUtil.getScreenHeight(this) - LittleUtil.dip2px(this, 200));
        //便利贴背景图片最大高度
        imageBg.setMaxHeight(LittleUtil.getScreenHeight(this) - LittleUtil.dip2px(this, 200));
        //便利贴输入字段外边距
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) etContent.getLayoutParams();
        // The margins are given in dp and converted to pixels, so the text keeps the same inset
        // from the background's edges on any density.
        layoutParams.bottomMargin = LittleUtil.dip2px(this, 20);
        layoutParams.topMargin = LittleUtil.dip2px(this, 90);
        layoutParams.leftMargin = LittleUtil.dip2px(this, 50);
        layoutParams.rightMargin = LittleUtil.dip2px(this, 50);
        etContent.setLayoutParams(layoutParams);


        // The slider acts as a cursor locator: its position, read as a percentage, picks the
        // matching character offset in the note.
        txtSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度条的刻度值发生改变时触发该方法
                int length = FloorDiv.floorDiv(progress * etContent.getText().toString().length(), 100);
                etContent.setSelection(length);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
            }
        });
    }

    /**
     * Name of the most recent PNG, set on every save attempt that reaches the file step, and read
     * by the print task to find the file it must convert.
     */
    private String currentFileName = "";

    /**
     * Returns true only when the bitmap is non-null, storage is available and the PNG compress
     * succeeds; a null bitmap, unavailable storage (which also shows a toast) or a file that can't
     * be opened all yield false.
     */
    private boolean saveScreenShotToSD(Bitmap bitmapScreenShot) {
        FileOutputStream fos = null;
        boolean success = false;
        if (null != bitmapScreenShot) {
            if (FileUtils.isSDCardAvailable()) {
                File dirsFile = new File(path);
                if (!dirsFile.exists()) {
                    // mkdir creates only the last folder level, so this relies on the storage root
                    // already existing.
                    dirsFile.mkdir();
                }

                // The current time in milliseconds names the file, for example 123.png, so
                // separate saves get separate files.
                currentFileName = System.currentTimeMillis() + ".png";
                File filePhoto = new File(dirsFile, currentFileName);

                try {
                    fos = new FileOutputStream(filePhoto);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    success = bitmapScreenShot.compress(Bitmap.CompressFormat.PNG, 100,
                            fos);
                    if (success) {
                        // The gallery is told about the file only after it was fully written.
                        updateGallery(filePhoto);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // The stream is closed whether writing succeeded or threw, so no file handle
                    // stays open.
                    if (null != fos) {
                        try {
                            fos.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ToastUtils.toast("本地存储空间不可用");
            }
        }
        return success;
    }

    /**
     * Broadcasts a media-scan request for the file so gallery apps can list the new image.
     */
    private void updateGallery(File filePhoto) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(filePhoto);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Renders the note area, background and text together, into the bitmap that saving and
     * printing write out.
     */
    private Bitmap getLayoutBitmap() {
        // 开启绘图缓存
        layoutContent.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED on both axes lets the content take its full natural size,
        // including text scrolled out of view, and the layout call then applies that size before
        // the cache is drawn.
        layoutContent.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layoutContent.layout(0, 0, layoutContent.getMeasuredWidth(), layoutContent.getMeasuredHeight());
        Bitmap bitmap = layoutContent.getDrawingCache();
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Cursor position and text are read once here for every button; selection is -1 when the
        // field has no cursor.
        int selection = etContent.getSelectionStart();
        Editable text = etContent.getEditableText();
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.imgPrint:
                //保存截图后输出PDF并打印

                boolean isSaveAndPrint = saveScreenShotToSD(getLayoutBitmap());
                // The PNG is saved on the UI thread first, so currentFileName already holds this
                // save's name when the task builds its paths. PDF conversion and printing then run
                // off the UI thread, and only after a successful save.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed save the task stops here, so no PDF is made from a file that
                        // was never written.
                        ToastUtils.toast(isSaveAndPrint ? "保存成功" : "保存失败");
                        if (!isSaveAndPrint) {
                            return;
                        }
                        // The PDF sits next to the PNG with .pdf appended to the full name, so
                        // 123.png becomes 123.png.pdf.
                        String image = path + File.separator + currentFileName;
                        String pdfPath = image + ".pdf";
                        LogUtil.i("我的输出文件是 : " + pdfPath);
                        ConvertUtils.convertImageToPdf(StickyNoteActivity.this, image, pdfPath);
                        PrinterUtils.doPrint(StickyNoteActivity.this, pdfPath);
                    }
                });
                break;
            case R.id.txtSave:
                // Save alone stops after the PNG; no PDF is made and nothing is printed.
                boolean isSave = saveScreenShotToSD(getLayoutBitmap());
                ToastUtils.toast(isSave ? "保存成功" : "保存失败");
                break;
            case R.id.imgHind:
                // This button only hides the slider panel; the length button below toggles it both
                // ways.
                llBottomPro.setVisibility(View.GONE);
                break;
            case R.id.iv_stick_note_space:
                // A cursor strictly inside the text gets the space inserted at it; a cursor at the
                // end or no cursor (-1) appends it instead.
                if (selection >= 0 && selection < text.length()) {
                    text.insert(selection, " ");
                } else {
                    text.append(" ");
                }
                break;
            case R.id.iv_stick_note_enter:
                if (selection >= 0 && selection < text.length()) {
                    text.insert(selection, "\n");
                } else {
                    text.append("\n");
                }
                break;
            case R.id.iv_stick_note_delete:
                if (etContent.length() != 0) {
                    // Removes the one character before the cursor: with abc and the cursor at 2,
                    // delete(1, 2) leaves ac; a cursor at 0 deletes nothing.
                    if (selection > 0) {
                        text.delete(selection - 1, selection);
                    }
                }
                break;
            case R.id.iv_stick_note_keyboard:
                Rect r = new Rect();
                this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // This is the height of whatever covers the bottom of the window. A 2000px root
                // whose visible frame ends at 1200 gives 800. 0 means the keyboard is hidden, so
                // the key shows it; otherwise the key hides it.
                int heightDiff = this.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                if (heightDiff == 0) {
                    Utils.showSoftKeyboard(this, etContent);
                } else {
                    Utils.hideSoftKeyboard(this, etContent);
                }
                break;
            case R.id.rl_stick_note_length:
                if (llBottomPro.getVisibility() == View.VISIBLE) {
                    llBottomPro.setVisibility(View.GONE);
                } else {
                    llBottomPro.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
