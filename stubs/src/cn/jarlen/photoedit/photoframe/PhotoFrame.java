// Stand-in for PhotoEdit's PhotoFrame: draws a frame made of resource pictures onto a copy of a
// photo.
package cn.jarlen.photoedit.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PhotoFrame {

    /** One picture scaled over the whole photo. */
    private static final int FRAME_TYPE_WHOLE = 1;
    /** Eight pieces: left_top, left, left_bottom, bottom, right_bottom, right, right_top, top. */
    private static final int FRAME_TYPE_AROUND = 2;

    private final Context mContext;
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mFrameType = FRAME_TYPE_WHOLE;
    private int[] mFrameRes = new int[0];

    public PhotoFrame(Context context, Bitmap bitmap) {
        mContext = context;
        mBitmap = bitmap;
    }

    public void setFrameType(int frameType) {
        mFrameType = frameType;
    }

    public void setFrameResources(int... frameRes) {
        mFrameRes = frameRes == null ? new int[0] : frameRes;
    }

    /**
     * A new bitmap: the photo with the frame drawn over it; the photo itself is not changed.
     * Null when there is no photo.
     */
    public Bitmap combineFrameRes() {
        if (mBitmap == null) {
            return null;
        }
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int w = result.getWidth();
        int h = result.getHeight();
        if (mFrameType == FRAME_TYPE_AROUND) {
            if (mFrameRes.length < 8) {
                throw new IllegalStateException("frame type 2 needs 8 pictures, got " + mFrameRes.length);
            }
            drawAround(canvas, w, h);
        } else {
            if (mFrameRes.length < 1) {
                throw new IllegalStateException("frame type 1 needs 1 picture");
            }
            canvas.drawBitmap(load(mFrameRes[0]), null, new Rect(0, 0, w, h), mPaint);
        }
        return result;
    }

    private void drawAround(Canvas canvas, int w, int h) {
        Bitmap leftTop = load(mFrameRes[0]);
        Bitmap left = load(mFrameRes[1]);
        Bitmap leftBottom = load(mFrameRes[2]);
        Bitmap bottom = load(mFrameRes[3]);
        Bitmap rightBottom = load(mFrameRes[4]);
        Bitmap right = load(mFrameRes[5]);
        Bitmap rightTop = load(mFrameRes[6]);
        Bitmap top = load(mFrameRes[7]);

        // Corners keep their own size, at most half the photo each way.
        Rect ltRect = new Rect(0, 0, Math.min(leftTop.getWidth(), w / 2), Math.min(leftTop.getHeight(), h / 2));
        Rect lbRect = new Rect(0, h - Math.min(leftBottom.getHeight(), h / 2), Math.min(leftBottom.getWidth(), w / 2), h);
        Rect rbRect = new Rect(w - Math.min(rightBottom.getWidth(), w / 2), h - Math.min(rightBottom.getHeight(), h / 2), w, h);
        Rect rtRect = new Rect(w - Math.min(rightTop.getWidth(), w / 2), 0, w, Math.min(rightTop.getHeight(), h / 2));

        // Edges keep their thickness and are stretched between the corners.
        canvas.drawBitmap(left, null, new Rect(0, ltRect.bottom, Math.min(left.getWidth(), w / 2), lbRect.top), mPaint);
        canvas.drawBitmap(bottom, null, new Rect(lbRect.right, h - Math.min(bottom.getHeight(), h / 2), rbRect.left, h), mPaint);
        canvas.drawBitmap(right, null, new Rect(w - Math.min(right.getWidth(), w / 2), rtRect.bottom, w, rbRect.top), mPaint);
        canvas.drawBitmap(top, null, new Rect(ltRect.right, 0, rtRect.left, Math.min(top.getHeight(), h / 2)), mPaint);

        canvas.drawBitmap(leftTop, null, ltRect, mPaint);
        canvas.drawBitmap(leftBottom, null, lbRect, mPaint);
        canvas.drawBitmap(rightBottom, null, rbRect, mPaint);
        canvas.drawBitmap(rightTop, null, rtRect, mPaint);
    }

    /**
     * The resource as a bitmap: decoded when it is a picture, else drawn (a shape drawable) at its
     * own size or 24 x 24.
     */
    private Bitmap load(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = mContext.getResources().getDrawable(resId, mContext.getTheme());
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
