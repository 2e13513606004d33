package com.ralvolin.printer.idcardcamera.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 证件裁剪控件：图片按比例完整显示（居中），上面是一个证件比例（1.589404）的裁剪框，
 * 框居中、宽为控件宽度的 90%（控件太矮时按高度缩小），框外加半透明遮罩。
 * crop 把框内的那部分图片交给 CropListener。
 */
public class CropImageView extends View {

    /**
     * 身份证宽高比
     */
    private static final float CARD_RATIO = 1.589404F;
    private static final float FRAME_WIDTH_PERCENT = 0.9F;

    private Bitmap mBitmap;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * 图片在控件里的显示区域
     */
    private final RectF mImageRect = new RectF();
    /**
     * 裁剪框在控件里的区域
     */
    private final RectF mFrameRect = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        mShadePaint.setColor(Color.parseColor("#88000000"));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * 把框内的图片交给 listener（在返回前同步回调）：
     * 没有图片时为 null；控件还没有布局（没有宽高）时为整张图片。
     *
     * @param needStretch true 时把裁出的图片拉伸成证件比例（图片没有盖满裁剪框时也得到证件形状）
     */
    public void crop(CropListener listener, boolean needStretch) {
        if (listener == null) {
            return;
        }
        if (mBitmap == null) {
            listener.onFinish(null);
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            listener.onFinish(mBitmap);
            return;
        }
        computeRects();
        RectF visible = new RectF();
        if (!visible.setIntersect(mFrameRect, mImageRect)) {
            listener.onFinish(null);
            return;
        }
        // 控件坐标换算成图片坐标
        float scale = mImageRect.width() / mBitmap.getWidth();
        int left = clamp(Math.round((visible.left - mImageRect.left) / scale), 0, mBitmap.getWidth() - 1);
        int top = clamp(Math.round((visible.top - mImageRect.top) / scale), 0, mBitmap.getHeight() - 1);
        int right = clamp(Math.round((visible.right - mImageRect.left) / scale), left + 1, mBitmap.getWidth());
        int bottom = clamp(Math.round((visible.bottom - mImageRect.top) / scale), top + 1, mBitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
        if (needStretch) {
            int height = Math.max(1, Math.round(cropped.getWidth() / CARD_RATIO));
            if (height != cropped.getHeight()) {
                cropped = Bitmap.createScaledBitmap(cropped, cropped.getWidth(), height, true);
            }
        }
        listener.onFinish(cropped);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeRects();
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        }
        // 框外的遮罩：上、下、左、右四块
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, mFrameRect.top, mShadePaint);
        canvas.drawRect(0, mFrameRect.bottom, w, h, mShadePaint);
        canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mShadePaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, w, mFrameRect.bottom, mShadePaint);
        canvas.drawRect(mFrameRect, mFramePaint);
    }

    private void computeRects() {
        int w = getWidth();
        int h = getHeight();
        float frameWidth = w * FRAME_WIDTH_PERCENT;
        float frameHeight = frameWidth / CARD_RATIO;
        if (frameHeight > h) {
            frameHeight = h;
            frameWidth = frameHeight * CARD_RATIO;
        }
        mFrameRect.set((w - frameWidth) / 2, (h - frameHeight) / 2,
                (w + frameWidth) / 2, (h + frameHeight) / 2);
        if (mBitmap != null) {
            float scale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
            float imageWidth = mBitmap.getWidth() * scale;
            float imageHeight = mBitmap.getHeight() * scale;
            mImageRect.set((w - imageWidth) / 2, (h - imageHeight) / 2,
                    (w + imageWidth) / 2, (h + imageHeight) / 2);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
