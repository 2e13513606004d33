/*
 * Follows the side-menu help and sticky-note screens. Help shows printer topics, then app topics,
 * in one grid, and a cell click opens the detail screen with the topic title, the cell index as
 * the picture key and the page type, which then loads its picture. The note is saved as a PNG in a
 * folder named after the app on external storage, and printing spools a one-page PDF carrying that
 * image; with storage unmounted nothing is saved or printed. The note's own keys and seek bar edit
 * text and move the cursor.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.ralvolin.printer.ui.activity.HelpActivity;
import com.ralvolin.printer.ui.activity.HelpDetailActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.StickyNoteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpAndNoteTest extends AppTestCase {

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static void openDetail(GridView grid, int index, String title, int type) throws Exception {
        // The cell is built fresh by the adapter and clicked directly, so the click handling must
        // sit on the cell view itself.
        grid.getAdapter().getView(index, null, grid).performClick();
        Intent detail = nextStarted((HelpActivity) grid.getContext(), HelpDetailActivity.class);
        assertEquals(title, detail.getStringExtra(HelpDetailActivity.INTENT_KEY_TITLE));
        assertEquals(index, detail.getIntExtra(HelpDetailActivity.INTENT_KEY_DETAIL_IMAGE, -1));
        assertEquals(type, detail.getIntExtra(HelpDetailActivity.INTENT_KEY_PAGE_TYPE, -1));
        HelpDetailActivity shown = start(HelpDetailActivity.class, detail);
        assertEquals(title, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        ImageView picture = shown.findViewById(R.id.iv_img_detail);
        // The picture arrives through the main looper, so the test idles until the image view has
        // a drawable.
        idleUntil(() -> picture.getDrawable() != null, 10000);
    }

    @Test
    public void sideMenuHelpTabsOpenDetailsWithIndexAndType() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_help).performClick();
        HelpActivity help = start(HelpActivity.class, nextStarted(main, HelpActivity.class));
        GridView grid = help.findViewById(R.id.gridView);
        String[] printerTopics = help.getResources().getStringArray(R.array.help_name01);
        String[] appTopics = help.getResources().getStringArray(R.array.help_name02);
        int last = printerTopics.length - 1;
        assertEquals(printerTopics.length, grid.getAdapter().getCount());
        // The last printer topic reads "点击查看使用说明", while the app topics read "点击查看".
        assertEquals("点击查看使用说明", text(grid.getAdapter().getView(last, null, grid), R.id.tv_help_content));
        // Printer topics open with page type 1, and app topics, shown after tapping the second
        // title, with type 2.
        openDetail(grid, last, printerTopics[last], 1);

        help.findViewById(R.id.ll_title02).performClick();
        assertEquals(appTopics.length, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(appTopics[2], text(cell, R.id.tv_help_name));
        assertEquals("点击查看", text(cell, R.id.tv_help_content));
        openDetail(grid, 2, appTopics[2], 2);
    }

    @Test
    public void sideMenuNoteIsSavedAndPrintedAsPdf() throws Exception {
        // Saving needs mounted external storage, so the environment reports it mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_sticky_note).performClick();
        StickyNoteActivity note = start(StickyNoteActivity.class, nextStarted(main, StickyNoteActivity.class));
        ((EditText) note.findViewById(R.id.et_content)).setText("明天九点开会\nbring the report");
        note.findViewById(R.id.txtSave).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), note.getString(R.string.app_name));
        // One save leaves exactly one file in the folder, a PNG.
        assertEquals(1, folder.list().length);
        File saved = folder.listFiles()[0];
        assertTrue(saved.getName().endsWith(".png"));

        note.findViewById(R.id.imgPrint).performClick();
        idleUntil(() -> ShadowPrintSpooler.spooled.size() == 1, 10000);
        PdfReader pdf = new PdfReader(ShadowPrintSpooler.spooled.get(0));
        assertEquals(1, pdf.getNumberOfPages());
        PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        int noteWidth = ImageIO.read(saved).getWidth();
        boolean noteInPdf = false;
        for (PdfName name : images.getKeys()) {
            // The PDF is matched to the note by an image resource whose width equals the saved
            // PNG's width.
            noteInPdf |= images.getAsStream(name).getAsNumber(PdfName.WIDTH).intValue() == noteWidth;
        }
        assertTrue(noteInPdf);
        // Printing leaves two more files beside the saved PNG, three in all.
        assertEquals(3, folder.list().length);

        // with the storage gone, nothing is saved, converted or printed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        note.findViewById(R.id.imgPrint).performClick();
        idleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After the failure toast the test sleeps and idles again, so late background work would
        // still show in the counts below.
        Thread.sleep(1000);
        idleUntil(() -> true, 1000);
        assertEquals(1, ShadowPrintSpooler.spooled.size());
        assertEquals(3, folder.list().length);
    }

    /**
     * Puts the cursor at the given position, clicks the key view and returns the resulting text.
     */
    private static String key(StickyNoteActivity note, int cursor, int key) {
        EditText content = note.findViewById(R.id.et_content);
        content.setSelection(cursor);
        note.findViewById(key).performClick();
        return content.getText().toString();
    }

    @Test
    public void noteKeysEditAtTheCursorAndSeekBarMovesIt() {
        StickyNoteActivity note = start(StickyNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickyNoteActivity.class));
        EditText content = note.findViewById(R.id.et_content);
        content.setText("abcd");
        // Keys act at the cursor: enter at 3 in " abcd" splits it into " ab\ncd"; delete at 0
        // changes nothing, at 3 removes "b", and at 6 the trailing space.
        assertEquals(" abcd", key(note, 0, R.id.iv_stick_note_space));
        assertEquals(" ab\ncd", key(note, 3, R.id.iv_stick_note_enter));
        assertEquals(" ab\ncd ", key(note, 6, R.id.iv_stick_note_space));
        assertEquals(" ab\ncd ", key(note, 0, R.id.iv_stick_note_delete));
        assertEquals(" a\ncd ", key(note, 3, R.id.iv_stick_note_delete));
        assertEquals(" a\ncd", key(note, 6, R.id.iv_stick_note_delete));
        assertEquals(" a\ncd\n", key(note, 5, R.id.iv_stick_note_enter));

        content.setText("abcdefghijklm");
        SeekBar bar = note.findViewById(R.id.txt_seekBar);
        bar.setProgress(50);
        // Progress maps to a cursor position rounded down: half of 13 characters is 6.5, giving 6,
        // while 100 reaches the end and 0 the start.
        assertEquals(6, content.getSelectionStart());
        bar.setProgress(100);
        assertEquals(13, content.getSelectionStart());
        bar.setProgress(0);
        assertEquals(0, content.getSelectionStart());
    }
}
