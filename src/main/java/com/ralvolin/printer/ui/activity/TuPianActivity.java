/*
 * Image editing screen that loads a picture from the file path passed in the starting intent and
 * shows it in a crop view where it can be rotated, framed and cropped. mTmpBmp holds the image the
 * crop view shows: the decoded file at start, then each framed result from
 * PhotoFrameOnClickListener, and reset pushes it into the view. imgHelp takes the cropped image on
 * the UI thread, writes it to storage on a background task, and sends the saved path back through
 * handler, which opens FilePreviewAndPrintActivity with it. Rotation happens inside the crop view,
 * so it is part of the saved crop.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.crop.CropImageView;
import cn.jarlen.photoedit.photoframe.PhotoFrame;
import cn.jarlen.photoedit.utils.FileUtils;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;

import org.xutils.x;

public class TuPianActivity extends BaseActivity2 implements View.OnClickListener {
    private RelativeLayout rlTop;

    private ImageView imgToBack;
    private TextView imgHelp;
    private TextView tvTitle;
    private CropImageView cropImage;
    private TextView tvXuanzhuan;
    private TextView tvSuofang;
    private TextView tvBiankuang;
    private HorizontalScrollView photoResList;
    private LinearLayout photoRes;
    private ImageView photoResOne;
    private ImageView photoResTwo;
    private ImageView photoResThree;
    private PhotoFrame mImageFrame;
    /**
     * Image given to the crop view. It starts as the decoded file and is replaced by each framed
     * result; imgHelp saves the crop view's result of it, rotation and crop included.
     */
    private Bitmap mTmpBmp;

    private String fileUri = "";
    private String fileName;
    private int fileImage;
    private String fileLastTime;
    private String fileSize;

    /**
     * Extra keys for this screen's starting intent; INTENT_KEY_FILE_URI also carries the saved
     * path to the preview screen.
     */
    public static final String INTENT_KEY_FILE_URI = "INTENT_KEY_FILE_URI";
    public static final String INTENT_KEY_FILE_NAME = "INTENT_KEY_FILE_NAME";
    public static final String INTENT_KEY_FILE_IMAGE = "INTENT_KEY_FILE_IMAGE";
    public static final String INTENT_KEY_FILE_LAST_TIME = "INTENT_KEY_FILE_LAST_TIME";
    public static final String INTENT_KEY_FILE_SIZE = "INTENT_KEY_FILE_SIZE";

    @Override
    public int getLayoutId() {
        return R.layout.activity_tupian;
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can start an activity after the background save.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What value 1 marks a finished save whose obj is the saved file's path.
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(TuPianActivity.this, FilePreviewAndPrintActivity.class);
                    String data = (String) msg.obj;
                    intent.putExtra(INTENT_KEY_FILE_URI, data);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void doBusiness(Context mContext) {
        // The URI extra is read as a plain file path, since it goes straight to
        // BitmapFactory.decodeFile below.
        fileUri = getIntent().getStringExtra(INTENT_KEY_FILE_URI);
        fileName = getIntent().getStringExtra(INTENT_KEY_FILE_NAME);
        // -1 is stored when no image extra was sent.
        fileImage = getIntent().getIntExtra(INTENT_KEY_FILE_IMAGE, -1);
        fileLastTime = getIntent().getStringExtra(INTENT_KEY_FILE_LAST_TIME);
        fileSize = getIntent().getStringExtra(INTENT_KEY_FILE_SIZE);

        rlTop = findViewById(R.id.rl_top);
        imgToBack = findViewById(R.id.img_toBack);
        imgToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgHelp = findViewById(R.id.imgHelp);
        imgHelp.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        cropImage = findViewById(R.id.cropmageView1);
        tvXuanzhuan = findViewById(R.id.tv_xuanzhuan);
        tvSuofang = findViewById(R.id.tv_suofang);
        tvBiankuang = findViewById(R.id.tv_biankuang);
        photoResList = findViewById(R.id.photoResList);
        photoRes = findViewById(R.id.photoRes);
        photoResOne = findViewById(R.id.photoRes_one);
        photoResTwo = findViewById(R.id.photoRes_two);
        photoResThree = findViewById(R.id.photoRes_three);
        // decodeFile returns null when the path is missing or can't be decoded, and that value is
        // what the crop view, mTmpBmp and PhotoFrame all receive.
        Bitmap bitmap = BitmapFactory.decodeFile(fileUri);
        mTmpBmp = bitmap;
        // Picture drawn on the corners of the crop rectangle.
        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_button);
        cropImage.setCropOverlayCornerBitmap(overlayBitmap);
        cropImage.setImageBitmap(bitmap);
        cropImage.setGuidelines(2);
        // The crop rectangle can take any width-to-height ratio.
        cropImage.setFixedAspectRatio(false);

        //旋转图片
        tvXuanzhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotating hides the frame list, so the frame picker closes once editing moves on.
                photoResList.setVisibility(View.GONE);
                cropImage.rotateImage(90);
            }
        });
        //缩放按钮
        tvSuofang.setOnClickListener(this);
        //选择边框
        tvBiankuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop rectangle is hidden while frames are chosen so it doesn't cover the
                // preview.
                cropImage.getCropOverlayView().setVisibility(View.GONE);
                photoResList.setVisibility(View.VISIBLE);
            }
        });


        //边框初始化

        findViewById(R.id.photoRes_one).setOnClickListener(new PhotoFrameOnClickListener());
        // Each thumbnail gets its own listener instance; they share one class that dispatches on
        // the clicked view's id.
        findViewById(R.id.photoRes_two).setOnClickListener(new PhotoFrameOnClickListener());
        findViewById(R.id.photoRes_three).setOnClickListener(new PhotoFrameOnClickListener());
        // Reapplies mTmpBmp to the crop view, which at this point is still the decoded file.
        reset();
        // The frame builder is made once from the decoded file, so each frame choice starts from
        // the picture that was loaded.
        mImageFrame = new PhotoFrame(this, bitmap);
    }



    /**
     * Shows the current mTmpBmp in the crop view; the null check skips this when the view hasn't
     * been bound.
     */
    private void reset() {
        if (cropImage != null) {
            cropImage.setImageBitmap(mTmpBmp);
            cropImage.invalidate();
        }
    }

    /**
     * Applies one of three frame styles, stores the combined image in mTmpBmp and redisplays it.
     */
    private class PhotoFrameOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.photoRes_one:

                    // Type 2 is paired with eight pieces, given as left-top, left, left-bottom,
                    // bottom, right-bottom, right, right-top, top, one for each corner and edge.
                    mImageFrame.setFrameType(2);
                    mImageFrame.setFrameResources(R.drawable.frame_around1_left_top, R.drawable.frame_around1_left, R.drawable.frame_around1_left_bottom, R.drawable.frame_around1_bottom,
                            R.drawable.frame_around1_right_bottom, R.drawable.frame_around1_right, R.drawable.frame_around1_right_top, R.drawable.frame_around1_top);

                    mTmpBmp = mImageFrame.combineFrameRes();
                    break;
                case R.id.photoRes_two:

                    mImageFrame.setFrameType(2);
                    mImageFrame.setFrameResources(R.drawable.frame_around2_left_top, R.drawable.frame_around2_left, R.drawable.frame_around2_left_bottom, R.drawable.frame_around2_bottom,
                            R.drawable.frame_around2_right_bottom, R.drawable.frame_around2_right, R.drawable.frame_around2_right_top, R.drawable.frame_around2_top);

                    mTmpBmp = mImageFrame.combineFrameRes();

                    break;
                case R.id.photoRes_three:

                    // Type 1 is paired with a single whole-frame image instead of eight pieces.
                    mImageFrame.setFrameType(1);
                    mImageFrame.setFrameResources(R.drawable.frame_big1);
                    mTmpBmp = mImageFrame.combineFrameRes();
                    break;
            }
            // Runs for every click, so the crop view always shows the latest mTmpBmp.
            reset();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHelp:
                // The cropped, rotated image is taken on the UI thread. Saving runs off the UI
                // thread, and the resulting path returns through handler to start the preview.
                Bitmap cropped = cropImage.getCroppedImage();
                x.task().run(new Runnable() {
                    public void run() {
                        // Writing the file is the slow step, so it runs here; the returned path is
                        // only handed on through the message.
                        String path = FileUtils.saveBitmapToCamera(TuPianActivity.this, cropped, "");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = path;
                        handler.sendMessage(message);
                    }
                });
                break;
            case R.id.tv_suofang:
                // Behaves like the rotate button: hides the frame list and turns the image 90
                // degrees.
                photoResList.setVisibility(View.GONE);
                cropImage.rotateImage(90);
                break;
        }
    }
}
