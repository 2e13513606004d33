/*
 * Tests the recent and collected file lists on the tab_my pages of MainActivity, end to end.
 * file() writes a real file into the app's external files dir. print() opens
 * FilePreviewAndPrintActivity for that file, clicks btn_print, and waits for two things: a new job
 * in ShadowPrintSpooler, and a RecentlyTable row whose last time matches the file. saved() reads
 * that row by path, while page() and tipOf() reach a pager page's list and its empty-list tip. The
 * first test covers order, starring, the collected page, the preview intent, a reprint and rebuilt
 * views. The second covers one record per path and rows without a path.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.PrintHistoryRecordActivity;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvolin.printer.FileBrowserTest.names;
import static org.junit.Assert.assertEquals;

public class RecentFilesTest extends AppTestCase {

    /**
     * Only names ending in .pdf get a real one-page PDF (written with iText and holding the text
     * "report"); any other name gets the bytes of "notes". The content therefore follows the name,
     * which matters because the preview and the icon extra are chosen from the path. A file that
     * already exists under that name is overwritten.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        if (name.endsWith(".pdf")) {
            Document doc = new Document();
            PdfWriter.getInstance(doc, new FileOutputStream(file));
            doc.open();
            doc.add(new Paragraph("report"));
            doc.close();
        } else {
            Files.write(file.toPath(), "notes".getBytes());
        }
        return file;
    }

    /** Opens the file's preview as a browser row does and presses 打印 until the spooler has it. */
    private static void print(File file) throws Exception {
        Intent intent = new Intent()
                .putExtra("INTENT_KEY_FILE_URI", file.getPath())
                .putExtra("INTENT_KEY_FILE_NAME", file.getName())
                .putExtra("INTENT_KEY_FILE_IMAGE", FileUtils.getFileIconByPath(file.getPath()))
                .putExtra("INTENT_KEY_FILE_LAST_TIME", FileUtils.getModifiedTime(file))
                .putExtra("INTENT_KEY_FILE_SIZE", FileUtils.FormetFileSize(file.length()));
        // The job count is read before the click so the wait can tell this print's job from
        // earlier ones. For example, the second print(pdf) in the first test needs a third entry,
        // after the two from the first prints.
        int jobs = ShadowPrintSpooler.spooled.size();
        start(FilePreviewAndPrintActivity.class, intent).findViewById(R.id.btn_print).performClick();
        // A row existing is not enough, because on a reprint the row is already there. Only the
        // stored last time equalling the file's current modified time shows the row was written
        // for this print; the first test relies on this after backdating the PDF. The 5000 is the
        // limit passed to idleUntil.
        idleUntil(() -> ShadowPrintSpooler.spooled.size() > jobs && saved(file) != null
                && FileUtils.getModifiedTime(file).equals(saved(file).getLastTime()), 5000);
    }

    /**
     * The file path is the key passed to findById, so each path has at most one row. A missing row
     * gives null, which print() checks before reading getLastTime(). Any database exception
     * becomes an AssertionError, so lambdas passed to idleUntil can call this without handling a
     * checked exception.
     */
    private static RecentlyTable saved(File file) {
        try {
            return x.getDb(DbUtils.daoConfig).findById(RecentlyTable.class, file.getPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The page's fragment is taken from the FragmentPagerAdapter by position, and its inner list
     * is found in that fragment's view. The tests use position 0 as the recent-files list and 1 as
     * the collected list.
     */
    private static RecyclerView page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.id_stickynavlayout_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /**
     * The tip is looked up in the list's parent, so each page reports its own tip. In these tests
     * VISIBLE goes with a page that has no rows, and GONE with one that has rows.
     */
    private static int tipOf(RecyclerView page) {
        return ((View) page.getParent()).findViewById(R.id.txt_temp_tips).getVisibility();
    }

    @Test
    public void printedFilesAreRecentAndAStarredOneIsCollected() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before the click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_my).performClick();
        idleUntil(() -> true, 1000);
        // No file has been printed yet, so the recent page shows its tip.
        assertEquals(View.VISIBLE, tipOf(page(main, 0)));
        // MainActivity is paused and stopped while the prints run in their own activities.
        // restart().resume() then brings it back, as when returning to it, and the assertions
        // below check the lists as they stand after that return.
        controller.pause().stop();
        File pdf = file("报告.pdf");
        print(pdf);
        print(file("notes.txt"));
        controller.restart().resume();

        RecyclerView recent = page(main, 0);
        // The PDF printed first is listed first.
        assertEquals(Arrays.asList("报告.pdf", "notes.txt"), names(recent));
        assertEquals(View.GONE, tipOf(recent));
        RecyclerView collected = page(main, 1);
        // Printing alone stars nothing, so the collected page starts empty.
        assertEquals(0, names(collected).size());

        // Clicking tv_collect on the first row stars 报告.pdf. The wait checks that the row stays in
        // the recent list (still two rows) and that its label turns to 已收藏.
        recent.getChildAt(0).findViewById(R.id.tv_collect).performClick();
        idleUntil(() -> names(recent).size() == 2
                && "已收藏".contentEquals(((TextView) recent.getChildAt(0).findViewById(R.id.tv_collect)).getText()), 3000);
        ((ViewGroup) main.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(1).performClick();
        idleUntil(() -> names(collected).equals(Arrays.asList("报告.pdf")), 3000);
        assertEquals(View.GONE, tipOf(collected));

        // Clicking a collected row must start the preview with the same five extras print() sends,
        // each recomputed here from the file. For a .pdf path the icon extra must be
        // R.drawable.ic_file_pdf.
        collected.getChildAt(0).performClick();
        Intent preview = nextStarted(main, FilePreviewAndPrintActivity.class);
        assertEquals(pdf.getPath(), preview.getStringExtra("INTENT_KEY_FILE_URI"));
        assertEquals("报告.pdf", preview.getStringExtra("INTENT_KEY_FILE_NAME"));
        assertEquals(FileUtils.FormetFileSize(pdf.length()), preview.getStringExtra("INTENT_KEY_FILE_SIZE"));
        assertEquals(FileUtils.getModifiedTime(pdf), preview.getStringExtra("INTENT_KEY_FILE_LAST_TIME"));
        assertEquals(R.drawable.ic_file_pdf, preview.getIntExtra("INTENT_KEY_FILE_IMAGE", 0));

        // printed again (a day older now), it stays starred; unstarring it empties the 收藏 page
        controller.pause().stop();
        // Moving the modified time back by DateUtils.DAY_IN_MILLIS (86400000 ms) makes it differ
        // from the stored last time. print()'s wait can then pass only once the existing row has
        // been updated.
        pdf.setLastModified(pdf.lastModified() - DateUtils.DAY_IN_MILLIS);
        print(pdf);
        controller.restart().resume();
        // The collected flag is stored as the string "true", not as a boolean, and the reprint
        // must keep it.
        assertEquals("true", saved(pdf).getIsCollected());
        assertEquals(Arrays.asList("报告.pdf"), names(collected));
        collected.getChildAt(0).findViewById(R.id.tv_collect).performClick();
        // Unstarring from the collected page removes the row there, and the page's tip comes back.
        idleUntil(() -> names(collected).isEmpty() && tipOf(collected) == View.VISIBLE, 3000);

        // the tab's view made again (as on restore) shows its pages again
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab_my");
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // before the next line runs. The lists below are therefore read from the new view tree,
        // through the pager's children rather than page().
        main.getSupportFragmentManager().beginTransaction().detach(my).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(my).commitNow();
        ViewPager pager = main.findViewById(R.id.id_stickynavlayout_viewpager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.addAll(names(pager.getChildAt(i).findViewById(R.id.id_stickynavlayout_innerscrollview)));
        }
        // Across all pager children only the two recent entries show: the collected page is empty
        // after the unstar. The order is that of the child index, then of the rows.
        assertEquals(Arrays.asList("报告.pdf", "notes.txt"), shown);
    }

    @Test
    public void aFilePrintedTwiceIsOneRecordAndARowWithoutPathIsNotListed() throws Exception {
        // The row saved here has an empty path. The history list below must leave it out, even
        // though it is in the same table.
        RecentlyTable noPath = new RecentlyTable();
        noPath.setPath("");
        noPath.setName("无路径");
        x.getDb(DbUtils.daoConfig).save(noPath);
        File txt = file("notes.txt");
        // Printing the same file twice updates the one row keyed by its path, so the history lists
        // notes.txt once.
        print(txt);
        print(txt);

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.btn_print_record).performClick();
        // nextStarted returns the intent MainActivity asked to start, and that intent is then used
        // to start PrintHistoryRecordActivity for real.
        PrintHistoryRecordActivity record = start(PrintHistoryRecordActivity.class,
                nextStarted(main, PrintHistoryRecordActivity.class));
        assertEquals(Arrays.asList("notes.txt"), names(record.findViewById(R.id.id_stickynavlayout_innerscrollview)));
    }
}
