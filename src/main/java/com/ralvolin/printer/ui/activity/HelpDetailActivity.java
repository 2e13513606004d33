/*
 * Shows one help page: a title and a detail image picked by index from one of two drawable arrays,
 * chosen by the page type in the Intent. Type 1 loads the drawable straight into the image view
 * with Glide. Any other type loads it at original size as a bitmap, resizes the view to screen
 * width with a height that keeps the aspect ratio, and also starts a plain Glide load into the
 * same view.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;
import com.ralvolin.printer.idcardcamera.utils.ScreenUtils;
import com.ralvolin.printer.utils.ResUtils;

public class HelpDetailActivity extends BaseActivity2 {

    public static final String INTENT_KEY_TITLE="INTENT_KEY_TITLE";
    public static final String INTENT_KEY_DETAIL_IMAGE="INTENT_KEY_DETAIL_IMAGE";
    public static final String INTENT_KEY_PAGE_TYPE="INTENT_KEY_PAGE_TYPE";

    private TextView tvTitle;
    private ImageView ivDetail;
    private ImageView fanhui;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_detail;
    }

    @Override
    public void doBusiness(Context mContext) {
        tvTitle = findViewById(R.id.tv_title);
        ivDetail = findViewById(R.id.iv_img_detail);
        fanhui = findViewById(R.id.fanhui);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
        // Index into the chosen drawable array; -1 is not a valid index, so callers must pass
        // INTENT_KEY_DETAIL_IMAGE.
        int detailId = getIntent().getIntExtra(INTENT_KEY_DETAIL_IMAGE,-1);
        // A missing page type defaults to 1, which selects the printer help array.
        int typeId = getIntent().getIntExtra(INTENT_KEY_PAGE_TYPE,1);
        if(typeId==1){
            Drawable[] drawables = ResUtils.getDrawableArray(this,R.array.item_click_help_printer);
            Glide.with(this).load(drawables[detailId]).into(ivDetail);
        }else{
            //自适应图片长宽
            Drawable[] drawables = ResUtils.getDrawableArray(this,R.array.item_click_app_help_printer);
            // SIZE_ORIGINAL asks Glide for the bitmap at its own pixel size, so the width and
            // height read below are the image's real dimensions.
            Glide.with(this).asBitmap().load(drawables[detailId]).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    int height = resource.getHeight();
                    int width = resource.getWidth();
                    // Multiplying before dividing keeps integer precision: a 1000 by 3000 image on
                    // a 1080 px screen gives 3000 * 1080 / 1000 = 3240.
                    int image_height = height * ScreenUtils.getScreenWidth(HelpDetailActivity.this) / width;

                    ViewGroup.LayoutParams layoutParams = ivDetail.getLayoutParams();
                    // The existing LayoutParams object is changed in place, and the bitmap is set
                    // right after.
                    layoutParams.height = image_height;
                    layoutParams.width = ScreenUtils.getScreenWidth(HelpDetailActivity.this);
                    ivDetail.setImageBitmap(resource);
                }
            });
            Glide.with(this).load(drawables[detailId]).into(ivDetail);
        }

    }
}
