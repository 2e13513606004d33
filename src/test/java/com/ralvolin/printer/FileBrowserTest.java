/*
 * Drives the file browser end to end: entries in the test media store are scanned on
 * pull-to-refresh into the documents table and the pages of each type, filtered by the search
 * word, and opened in the preview screen with the file's details as extras. Further tests check
 * which title and pages each home entry opens the browser with, and the type codes and size text
 * FileUtils derives from a path or a byte count.
 */
package com.ralvolin.printer;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.ralvolin.printer.db.DocumentsTable;
import com.ralvolin.printer.ui.activity.FileBrowerManagerActivity;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileBrowserTest extends AppTestCase {

    /**
     * Writes size zero bytes into the app's external files directory, so the file's length is
     * exactly size.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Clicks the home entry, then starts the browser with the intent that click asked for, extras
     * included.
     */
    private static FileBrowerManagerActivity open(MainActivity main, int viewId) {
        main.findViewById(viewId).performClick();
        return start(FileBrowerManagerActivity.class, nextStarted(main, FileBrowerManagerActivity.class));
    }

    private static View page(FileBrowerManagerActivity browser, int position) {
        ViewPager vp = browser.findViewById(R.id.vp);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(position).getView();
    }

    /** The names a list shows, after a layout pass. */
    static List<String> names(RecyclerView list) {
        // A RecyclerView only creates rows during layout, so a 1000 by 3000 pass is forced first;
        // rows beyond that height would not be listed.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void scanFillsTheTabsAndTheSearchWordAndARowOpensThePreview() throws Exception {
        // the host grants all-files access: Environment.isExternalStorageManager() asks the app op of the first volume
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        FakeMediaStore store = FakeMediaStore.register();
        File pdf = file("合同.pdf", 2048);
        store.add(pdf, "application/pdf");
        store.add(file("合同.docx", 10), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        store.add(file("notes.txt", 10), "text/plain");
        MainActivity main = start(MainActivity.class, null);
        FileBrowerManagerActivity browser = open(main, R.id.rl_div_file_brower);

        View all = page(browser, 0);
        RecyclerView allList = all.findViewById(R.id.typeRecycler);
        // Nothing is listed until a refresh runs the scan.
        assertTrue(names(allList).isEmpty());
        ((SmartRefreshLayout) all.findViewById(R.id.refreshLayout)).autoRefresh();
        // The scan's rows land through the main looper, hence the wait; all three entries, the
        // text file included, are shown and stored.
        idleUntil(() -> names(allList).size() == 3, 5000);
        assertEquals(3, x.getDb(DbUtils.daoConfig).selector(DocumentsTable.class).count());

        ((EditText) browser.findViewById(R.id.etSearch)).setText(" 合同 ");
        // The search word is trimmed before matching, so " 合同 " keeps the two contract files, the
        // PDF before the Word file, and drops notes.txt.
        browser.findViewById(R.id.tvBtnSearch).performClick();
        assertEquals(Arrays.asList("合同.pdf", "合同.docx"), names(allList));

        SlidingTabLayout tabs = browser.findViewById(R.id.tl_1);
        ((View) tabs.getTitleView(2).getParent()).performClick();
        // Clicking the tab's view switches to page 2, which lists only the PDF.
        RecyclerView pdfList = page(browser, 2).findViewById(R.id.typeRecycler);
        idleUntil(() -> names(pdfList).equals(Arrays.asList("合同.pdf")), 3000);

        pdfList.getChildAt(0).performClick();
        Intent preview = nextStarted(browser, FilePreviewAndPrintActivity.class);
        // The row hands the preview the file path, name, size text, modification time and PDF
        // icon; 2048 bytes read as "2.0KB".
        assertEquals(pdf.getPath(), preview.getStringExtra("INTENT_KEY_FILE_URI"));
        assertEquals("合同.pdf", preview.getStringExtra("INTENT_KEY_FILE_NAME"));
        assertEquals("2.0KB", preview.getStringExtra("INTENT_KEY_FILE_SIZE"));
        assertEquals(FileUtils.getModifiedTime(pdf), preview.getStringExtra("INTENT_KEY_FILE_LAST_TIME"));
        assertEquals(R.drawable.ic_file_pdf, preview.getIntExtra("INTENT_KEY_FILE_IMAGE", -1));
    }

    @Test
    public void homeOpensTheBrowserWithThePagesOfItsType() throws Exception {
        FakeMediaStore store = FakeMediaStore.register();
        store.add(file("photo.png", 10), "image/png");
        store.add(file("a.pdf", 10), "application/pdf");
        MainActivity main = start(MainActivity.class, null);
        String[] titles = {"搜索", "所有文件", "图库"};
        int[] views = {R.id.rl_div_file_brower, R.id.iv_wenjian, R.id.iv_tupiann};
        // The search and all-files entries open 7 and 6 type pages with a tab strip, while the
        // gallery opens one page with the tab strip gone.
        int[] pages = {7, 6, 1};
        FileBrowerManagerActivity browser = null;
        for (int i = 0; i < views.length; i++) {
            browser = open(main, views[i]);
            assertEquals(titles[i], ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(pages[i], ((ViewPager) browser.findViewById(R.id.vp)).getAdapter().getCount());
            assertEquals(i == 2, browser.findViewById(R.id.tl_1).getVisibility() == View.GONE);
        }
        // After the loop the browser is the gallery, whose page lists only the image, both before
        // and after a search with an empty word.
        assertEquals(Arrays.asList("photo.png"), names(page(browser, 0).findViewById(R.id.typeRecycler)));
        browser.findViewById(R.id.tvBtnSearch).performClick();
        assertEquals(Arrays.asList("photo.png"), names(page(browser, 0).findViewById(R.id.typeRecycler)));
    }

    @Test
    public void fileTypeCodesAndSizes() {
        // Extensions match case-insensitively: doc and docx give 1, pdf 2, xls and xlsx 3, ppt and
        // pptx 4, txt 5, and image types 6.
        String[] paths = {"/d/a.DOC", "b.docx", "c.pdf", "d.xls", "e.XLSX", "f.ppt", "g.pptx", "h.txt", "i.JPG", "j.jpeg", "k.png"};
        int[] codes = {1, 1, 2, 3, 3, 4, 4, 5, 6, 6, 6};
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], codes[i], FileUtils.getFileType(paths[i]));
            assertEquals(paths[i], codes[i] == 6, FileUtils.isPicFile(paths[i]));
            // getFileTypeAll returns 0 for the document types and for html, but not for images or
            // zip.
            assertEquals(paths[i], codes[i] != 6, FileUtils.getFileTypeAll(paths[i]) == 0);
        }
        assertEquals(0, FileUtils.getFileTypeAll("x.html"));
        assertFalse(FileUtils.getFileTypeAll("x.zip") == 0);
        // The type comes from the file's own name, so a ".png" in a folder name does not count.
        assertEquals(0, FileUtils.getFileType("/d.png/readme"));
        assertFalse(FileUtils.isPicFile(null));
        assertFalse(FileUtils.isPicFile(""));

        // Below 1024 bytes the size is a whole byte count; above it, one decimal of KB, MB or GB,
        // as 12595 / 1024 = 12.299 gives "12.3KB".
        assertEquals("0B", FileUtils.FormetFileSize(0));
        assertEquals("1023B", FileUtils.FormetFileSize(1023));
        assertEquals("1.0KB", FileUtils.FormetFileSize(1024));
        assertEquals("12.3KB", FileUtils.FormetFileSize(12595));
        assertEquals("4.0MB", FileUtils.FormetFileSize(4L << 20));
        assertEquals("3.0GB", FileUtils.FormetFileSize(3L << 30));
    }
}

