// Stand-in for PhotoEdit's CropImageView: shows a bitmap (rotatable) with a plain crop frame
// drawn over it; there are no handles to drag.
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropImageView extends FrameLayout {

    /** Guidelines value that draws the thirds lines all the time. */
    private static final int GUIDELINES_ON = 2;

    private final ImageView mImageView;
    private final CropOverlayView mOverlayView;
    private Bitmap mBitmap;
    private Bitmap mCornerBitmap;
    private int mGuidelines;
    private boolean mFixAspectRatio;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlayView = new CropOverlayView(context);
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mOverlayView.invalidate();
    }

    /**
     * Turns the shown picture clockwise by degrees (at 90 its width and height swap).
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /**
     * The picture inside the frame. The frame always covers the whole shown picture, so this is
     * the picture as it is shown, turned as rotateImage left it.
     */
    public Bitmap getCroppedImage() {
        return mBitmap;
    }

    /**
     * The frame drawn over the picture.
     */
    public View getCropOverlayView() {
        return mOverlayView;
    }

    /**
     * The picture drawn at each corner of the frame.
     */
    public void setCropOverlayCornerBitmap(Bitmap bitmap) {
        mCornerBitmap = bitmap;
        mOverlayView.invalidate();
    }

    /**
     * 0 no lines, 1 lines while touched (never, as nothing is dragged here), 2 lines always.
     */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        mOverlayView.invalidate();
    }

    /**
     * Kept only: the frame follows the picture and is never dragged, so no ratio is enforced.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
    }

    /**
     * A plain frame around the picture as it is shown, with the corner picture and the
     * guidelines when set.
     */
    private class CropOverlayView extends View {

        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CropOverlayView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(2 * density);
            mGuidelinePaint.setStyle(Paint.Style.STROKE);
            mGuidelinePaint.setColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
            mGuidelinePaint.setStrokeWidth(density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Drawable drawable = mImageView.getDrawable();
            if (drawable == null) {
                return;
            }
            RectF frame = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mImageView.getImageMatrix().mapRect(frame);
            frame.offset(mImageView.getLeft() + mImageView.getPaddingLeft(),
                    mImageView.getTop() + mImageView.getPaddingTop());
            canvas.drawRect(frame, mBorderPaint);
            if (mGuidelines == GUIDELINES_ON) {
                for (int i = 1; i <= 2; i++) {
                    float x = frame.left + frame.width() * i / 3;
                    float y = frame.top + frame.height() * i / 3;
                    canvas.drawLine(x, frame.top, x, frame.bottom, mGuidelinePaint);
                    canvas.drawLine(frame.left, y, frame.right, y, mGuidelinePaint);
                }
            }
            if (mCornerBitmap != null) {
                float halfW = mCornerBitmap.getWidth() / 2f;
                float halfH = mCornerBitmap.getHeight() / 2f;
                canvas.drawBitmap(mCornerBitmap, frame.left - halfW, frame.top - halfH, null);
                canvas.drawBitmap(mCornerBitmap, frame.right - halfW, frame.top - halfH, null);
                canvas.drawBitmap(mCornerBitmap, frame.left - halfW, frame.bottom - halfH, null);
                canvas.drawBitmap(mCornerBitmap, frame.right - halfW, frame.bottom - halfH, null);
            }
        }
    }
}
