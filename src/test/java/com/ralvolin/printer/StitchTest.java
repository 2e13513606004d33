/*
 * Tests stitching pictures and editing them, using real PNG files written with ImageIO into a DCIM
 * folder under the app's external files dir. The first test registers the pictures with
 * FakeMediaStore and opens PinTuActivity from the home screen. It opens the folder, ticks two
 * pictures and stitches them, then follows the result into TuPianActivity, adds a frame and saves
 * it to the preview. The other tests check that one ticked picture produces nothing and that a
 * rotation turns the picture. The output sizes are checked by reading the files back with ImageIO.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvolin.printer.bean.ImgFolderBean;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.PinTuActivity;
import com.ralvolin.printer.ui.activity.TuPianActivity;
import com.ralvolin.printer.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.jarlen.photoedit.crop.CropImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StitchTest extends AppTestCase {

    /**
     * Each test gets a new instance of the class, so this folder path is built afresh every time.
     */
    private final File pictures = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");

    private File png(String name, int width, int height) throws Exception {
        pictures.mkdirs();
        File file = new File(pictures, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Clicks every grid position whose item equals the picture's path, so it only works once a
     * folder is open and the items are path strings. A picture that is not in the grid is clicked
     * nowhere.
     */
    private static void tick(GridView grid, File picture) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (picture.getPath().equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    /**
     * The bitmap on screen is the drawable of the CropImageView's first child ImageView. Frames
     * and rotation are read from it.
     */
    private static Bitmap shown(TuPianActivity tupian) {
        CropImageView crop = tupian.findViewById(R.id.cropmageView1);
        return ((BitmapDrawable) ((ImageView) crop.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static void assertSize(File picture, int width, int height) throws Exception {
        BufferedImage image = ImageIO.read(picture);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    @Test
    public void homeStitchesTickedPicturesThenFramesAndSaves() throws Exception {
        FakeMediaStore store = FakeMediaStore.register();
        File wide = png("a.png", 200, 100);
        File tall = png("b.png", 400, 300);
        store.add(wide, "image/png");
        store.add(tall, "image/png");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.iv_pintu).performClick();
        PinTuActivity pintu = start(PinTuActivity.class, nextStarted(main, PinTuActivity.class));
        GridView grid = pintu.findViewById(R.id.gv_pintu);
        // Both pictures share one folder, so the first level of the grid lists a single
        // ImgFolderBean with a count of 2.
        assertEquals(1, grid.getAdapter().getCount());
        ImgFolderBean folder = (ImgFolderBean) grid.getAdapter().getItem(0);
        assertEquals(pictures.getPath(), folder.getDir());
        assertEquals(2, folder.getCount());

        // Clicking the folder replaces the grid's items with the folder's two pictures.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        tick(grid, wide);
        tick(grid, tall);
        pintu.findViewById(R.id.tv_pintu).performClick();
        // The start of TuPianActivity is awaited, up to the 10000 limit, before its intent is
        // read.
        idleUntil(() -> shadowOf(pintu).peekNextStartedActivity() != null, 10000);
        Intent edit = nextStarted(pintu, TuPianActivity.class);
        File joined = new File(edit.getStringExtra(TuPianActivity.INTENT_KEY_FILE_URI));
        // The stitched file must be written into the app's own path, and its name and size extras
        // must match that file.
        assertEquals(FileUtils.getCurrentAppPath(pintu), joined.getParent());
        assertEquals(joined.getName(), edit.getStringExtra(TuPianActivity.INTENT_KEY_FILE_NAME));
        assertEquals(FileUtils.FormetFileSize(joined.length()), edit.getStringExtra(TuPianActivity.INTENT_KEY_FILE_SIZE));
        // The expected 200×250 matches the two pictures stacked at the narrower width of 200. The
        // 200×100 picture stays as it is, and the 400×300 one scales to 200×150, giving a height
        // of 100 + 150 = 250.
        assertSize(joined, 200, 250);

        TuPianActivity tupian = start(TuPianActivity.class, edit);
        tupian.findViewById(R.id.tv_biankuang).performClick();
        assertEquals(View.VISIBLE, tupian.findViewById(R.id.photoResList).getVisibility());
        tupian.findViewById(R.id.photoRes_one).performClick();
        // The shadow bitmap's description records what was drawn on it. frame_around1_left_top
        // drawn at (0,0) shows that the first frame was applied.
        assertTrue(shadowOf(shown(tupian)).getDescription().contains("drawable/frame_around1_left_top at (0,0)"));
        tupian.findViewById(R.id.imgHelp).performClick();
        idleUntil(() -> shadowOf(tupian).peekNextStartedActivity() != null, 10000);
        Intent preview = nextStarted(tupian, FilePreviewAndPrintActivity.class);
        File saved = new File(preview.getStringExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_URI));
        // The saved picture keeps 200×250, so adding the frame did not change the picture's size.
        assertSize(saved, 200, 250);
    }

    @Test
    public void oneTickedPictureMakesNothing() throws Exception {
        // Only the first picture is registered with the store; the second exists only on disk. The
        // grid therefore never shows the second, both tick(grid, second) calls click nothing, and
        // just one picture is ticked.
        FakeMediaStore store = FakeMediaStore.register();
        File first = png("a.png", 20, 10);
        File second = png("b.png", 20, 10);
        store.add(first, "image/png");
        PinTuActivity pintu = start(PinTuActivity.class, new Intent());
        GridView grid = pintu.findViewById(R.id.gv_pintu);
        grid.performItemClick(null, 0, 0);
        tick(grid, first);
        tick(grid, second);
        tick(grid, second);
        pintu.findViewById(R.id.tv_pintu).performClick();
        idleUntil(() -> true, 1000);
        // The toast text is compared as it stands.
        assertEquals("请至少选择两张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pintu).peekNextStartedActivity());
        // The absence of any pintu_ file in the app path shows that nothing was written.
        assertEquals(0, new File(FileUtils.getCurrentAppPath(pintu)).list((dir, name) -> name.startsWith("pintu_")).length);
    }

    @Test
    public void rotatingTurnsThePicture() throws Exception {
        // No FakeMediaStore is needed here, because the picture's path goes straight into the
        // intent.
        File picture = png("r.png", 200, 100);
        TuPianActivity tupian = start(TuPianActivity.class, new Intent(RuntimeEnvironment.getApplication(), TuPianActivity.class)
                .putExtra(TuPianActivity.INTENT_KEY_FILE_URI, picture.getPath()));
        tupian.findViewById(R.id.tv_biankuang).performClick();
        tupian.findViewById(R.id.tv_xuanzhuan).performClick();
        // The rotate click closes the frame list that tv_biankuang opened.
        assertEquals(View.GONE, tupian.findViewById(R.id.photoResList).getVisibility());
        // One click turns the 200×100 picture into 100×200, a quarter turn. The saved file must
        // have the same size.
        assertEquals(100, shown(tupian).getWidth());
        assertEquals(200, shown(tupian).getHeight());
        tupian.findViewById(R.id.imgHelp).performClick();
        idleUntil(() -> shadowOf(tupian).peekNextStartedActivity() != null, 10000);
        assertSize(new File(nextStarted(tupian, FilePreviewAndPrintActivity.class)
                .getStringExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_URI)), 100, 200);
        tupian.findViewById(R.id.img_toBack).performClick();
        // img_toBack finishes the editor without starting another activity.
        assertTrue(tupian.isFinishing());
    }
}
