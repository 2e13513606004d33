/*
 * Renders an activity's windows into one ARGB_8888 bitmap the size of the decor view. Windows from
 * ActivityWindows.find are painted in list order, so later windows cover earlier ones. Each window
 * may first dim everything already painted. Its root view tree is then drawn with the caller's
 * hidden views made invisible for that pass, and drawChildren overlays TextureView and
 * GLSurfaceView content read back from their own buffers.
 */
package com.pgyersdk.b.c;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class ScreenCapture {
    ScreenCapture() {
    }

    public static Bitmap capture(Activity activity, View[] hiddenViews) {
        if (activity == null) {
            throw new IllegalArgumentException("Parameter activity cannot be null");
        } else {
            List<ActivityWindow> windows = ActivityWindows.find(activity);
            View decorView = activity.getWindow().getDecorView();
            Bitmap bitmap;
            // createBitmap throws IllegalArgumentException for a zero width or height, as before
            // the decor view is laid out, so the caller gets null instead of an exception.
            try {
                bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                return null;
            }

            drawWindows(windows, bitmap, hiddenViews);
            return bitmap;
        }
    }

    private static void drawWindows(List<ActivityWindow> windows, Bitmap bitmap, View[] hiddenViews) {
        Iterator<ActivityWindow> iterator = windows.iterator();

        while (iterator.hasNext()) {
            drawWindow(iterator.next(), bitmap, hiddenViews);
        }

    }

    private static void drawWindow(ActivityWindow window, Bitmap bitmap, View[] hiddenViews) {
        // darken what lies beneath this window
        if ((window.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
            Canvas dimCanvas = new Canvas(bitmap);
            // Alpha is dimAmount scaled to 0–255: a dimAmount of 0.6 gives 153, a 60% black wash
            // over every window already drawn.
            dimCanvas.drawARGB((int) (window.getLayoutParams().dimAmount * 255.0F), 0, 0, 0);
        }

        Canvas canvas = new Canvas(bitmap);
        // The root view draws from its own 0,0, so shifting the origin places it at the window's
        // position in the full-size bitmap.
        canvas.translate(window.getLeft(), window.getTop());
        int[] visibilities = null;
        if (hiddenViews != null) {
            visibilities = new int[hiddenViews.length];
        }

        int index;
        if (hiddenViews != null) {
            for (index = 0; index < hiddenViews.length; ++index) {
                if (hiddenViews[index] != null) {
                    visibilities[index] = hiddenViews[index].getVisibility();
                    // The saved visibilities are restored right after this window is drawn, so
                    // hidden views are hidden again separately for each window; null entries are
                    // skipped both times.
                    hiddenViews[index].setVisibility(View.INVISIBLE);
                }
            }
        }

        // A software draw like this does not produce TextureView or GLSurfaceView content, hence
        // the walk that follows.
        window.getRootView().draw(canvas);
        drawChildren(window.getRootView(), canvas);

        if (hiddenViews != null) {
            for (index = 0; index < hiddenViews.length; ++index) {
                if (hiddenViews[index] != null) {
                    hiddenViews[index].setVisibility(visibilities[index]);
                }
            }
        }

    }

    /**
     * Visits every descendant depth-first and overlays each TextureView and GLSurfaceView after
     * its own subtree is visited; a view that is not a ViewGroup returns a one-element list.
     */
    private static ArrayList<View> drawChildren(View view, Canvas canvas) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> single = new ArrayList<>();
            single.add(view);
            return single;
        } else {
            ArrayList<View> result = new ArrayList<>();
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                ArrayList<View> childViews = new ArrayList<>();
                childViews.add(view);
                childViews.addAll(drawChildren(child, canvas));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && child instanceof TextureView) {
                    drawTextureView((TextureView) child, canvas);
                }

                if (child instanceof GLSurfaceView) {
                    drawGLSurfaceView((GLSurfaceView) child, canvas);
                }
                result.addAll(childViews);
            }

            return result;
        }
    }

    private static void drawTextureView(TextureView textureView, Canvas canvas) {
        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            // DST_ATOP keeps opaque pixels already on the canvas and lets the frame show where the
            // canvas is transparent; the copied frame is recycled once drawn.
            canvas.drawBitmap(bitmap, location[0], location[1], paint);
            bitmap.recycle();
        }

    }

    private static void drawGLSurfaceView(GLSurfaceView glSurfaceView, Canvas canvas) {
        // Without a window token the view is not attached and has no surface to read, so it is
        // skipped.
        if (glSurfaceView.getWindowToken() != null) {
            int[] location = new int[2];
            glSurfaceView.getLocationOnScreen(location);
            int width = glSurfaceView.getWidth();
            int height = glSurfaceView.getHeight();
            int[] source = new int[height * width];
            IntBuffer buffer = IntBuffer.wrap(source);
            buffer.position(0);
            CountDownLatch latch = new CountDownLatch(1);
            // queueEvent runs the reader on the view's GL render thread, and await blocks this
            // thread until the latch is counted down; if interrupted, the wait ends early and
            // source is used as it is.
            glSurfaceView.queueEvent(new GLPixelReader(width, height, buffer, latch));

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];

            // GL rows are bottom-up and red/blue are swapped: flip vertically and swap channels
            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < width; ++col) {
                    int pixel = source[row * width + col];
                    // Example: 0xFF112233 keeps alpha and green (0xFF002200), moves 0x33 up to
                    // 0x330000 and 0x11 down to 0x11, giving 0xFF332211; row 0 lands in row
                    // height-1.
                    pixels[(height - row - 1) * width + col] = pixel & ~0xff00ff | pixel << 16 & 0xff0000 | pixel >> 16 & 0xff;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawBitmap(bitmap, location[0], location[1], paint);
            bitmap.recycle();
        }
    }
}
