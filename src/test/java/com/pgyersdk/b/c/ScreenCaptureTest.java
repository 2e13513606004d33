/*
 * Checks on real pixels that capture draws the activity's whole decor view into one bitmap of its
 * size, blanks the views it is given only while drawing, and also draws a dialog shown over the
 * activity. Native graphics mode is needed so that views actually paint their colours into the
 * bitmap.
 */
package com.pgyersdk.b.c;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvolin.printer.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureTest extends AppTestCase {

    /**
     * Samples the view's centre in screen coordinates, treating the bitmap's origin as the
     * screen's origin.
     */
    private static int pixelAt(Bitmap bitmap, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return bitmap.getPixel(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    @Test
    public void captureDrawsTheActivityAndItsDialogIntoOneBitmap() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.BLUE);
        View badge = new View(activity);
        badge.setBackgroundColor(Color.RED);
        content.addView(badge, new FrameLayout.LayoutParams(40, 40));
        activity.setContentView(content);
        controller.start().resume().visible();

        View decor = activity.getWindow().getDecorView();
        // The null entry in the array has to be skipped without failing the capture.
        Bitmap bitmap = ScreenCapture.capture(activity, new View[]{badge, null});
        assertEquals(decor.getWidth(), bitmap.getWidth());
        assertEquals(decor.getHeight(), bitmap.getHeight());
        assertEquals(Color.BLUE, pixelAt(bitmap, content));
        // The listed badge comes out as the blue behind it; afterwards it is visible again, and a
        // capture with a null array shows its red.
        assertEquals(Color.BLUE, pixelAt(bitmap, badge));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Color.RED, pixelAt(ScreenCapture.capture(activity, null), badge));

        Dialog dialog = new Dialog(activity);
        View green = new View(activity);
        green.setBackgroundColor(Color.GREEN);
        dialog.setContentView(green, new FrameLayout.LayoutParams(60, 60));
        dialog.show();
        // The dialog's window is laid out on a later looper turn, so the test waits until its view
        // has a width.
        idleUntil(() -> green.getWidth() > 0, 3000);
        bitmap = ScreenCapture.capture(activity, null);
        assertEquals(Color.GREEN, pixelAt(bitmap, green));
        // Even the bottom-right corner, far from the green view, must no longer be the plain blue
        // content.
        assertNotEquals(Color.BLUE, bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2));
    }
}
