/*
 * Tests FilePreviewAndPrintActivity's print path for pictures, text, PDFs and files that arrive by
 * share or view intents. Each case opens the screen with the extras or data Uri it reads, clicks
 * print, and reads back what the fake print spooler received, which it checks with iText. Along
 * the way it looks at the recent-files row, the progress dialog, the toasts and the screen's
 * finish state. Callers must reset the spooler between prints in one test, because spooledPdf
 * always returns the first entry.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.print.MyPrintDocumentAdapter;
import com.ralvolin.printer.print.PDFCheck;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewPrintTest extends AppTestCase {

    /**
     * getExternalFilesDir(null) gives the app's base external files directory, and a name gives a
     * subfolder in it, which mkdirs creates if missing.
     */
    static File appDir(String sub) {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(sub);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a solid-colour PNG at the given size, so tests can tell pictures apart by colour and
     * control their aspect ratio.
     */
    static File png(File dir, String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first PDF that reached the spooler. */
    static PdfReader spooledPdf() throws Exception {
        idleUntil(() -> !ShadowPrintSpooler.spooled.isEmpty(), 10000);
        return new PdfReader(ShadowPrintSpooler.spooled.get(0));
    }

    /**
     * Counts image draws on page 1 by splitting its content stream on the " Do" operator.
     * ISO-8859-1 maps each byte to one character, so binary content cannot break the split. The -1
     * limit keeps trailing empty pieces, so the count is pieces minus one: "q /I1 Do Q q /I2 Do Q"
     * splits into 3 pieces, giving 2. The \b stops a word such as " Dot" from counting.
     */
    static int imagesDrawn(PdfReader reader) throws Exception {
        return new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).split(" Do\\b", -1).length - 1;
    }

    /**
     * Returns the activity so callers can inspect its state after the click.
     */
    private static FilePreviewAndPrintActivity clickPrint(Intent intent) {
        FilePreviewAndPrintActivity activity = start(FilePreviewAndPrintActivity.class, intent);
        activity.findViewById(R.id.btn_print).performClick();
        return activity;
    }

    /**
     * Builds the intent with path, name and size extras only, without the icon and time extras the
     * file list also sets.
     */
    private static FilePreviewAndPrintActivity clickPrint(File file) {
        return clickPrint(new Intent(RuntimeEnvironment.getApplication(), FilePreviewAndPrintActivity.class)
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_URI, file.getAbsolutePath())
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_NAME, file.getName())
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_SIZE, "1KB"));
    }

    /** After a print, 打印 works again and the progress dialog goes. */
    private static void readyAgain(FilePreviewAndPrintActivity activity) throws Exception {
        idleUntil(() -> activity.findViewById(R.id.btn_print).isEnabled()
                && !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    /**
     * The recent-files row is keyed by absolute path and written asynchronously, so this polls for
     * up to 5 s. A database exception is rethrown unchecked because the lambda cannot throw
     * checked exceptions.
     */
    private static RecentlyTable recent(String path) throws Exception {
        RecentlyTable[] row = new RecentlyTable[1];
        idleUntil(() -> {
            try {
                row[0] = x.getDb(DbUtils.daoConfig).findById(RecentlyTable.class, path);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return row[0] != null;
        }, 5000);
        return row[0];
    }

    /**
     * Produces a valid one-page PDF through the app's own text converter, writing name.txt and
     * then name.pdf in the directory.
     */
    private static File pdf(File dir, String name) throws Exception {
        File text = new File(dir, name + ".txt");
        Files.write(text.toPath(), "page one".getBytes(StandardCharsets.UTF_8));
        return new File(ConvertUtils.convertTextToPdf(text.getPath(), new File(dir, name + ".pdf").getPath()));
    }

    /**
     * The plugin-print button sends the picture out as a content Uri share that resolves back to
     * its path. Printing the picture spools a one-page, one-image PDF written next to it, records
     * it as recent, and finishes the screen once print is ready again.
     */
    @Test
    public void pictureFromTheListPrintsAsOnePagePdfAndIsRecorded() throws Exception {
        File picture = png(appDir(null), "photo.png", 0xFFCC3333, 400, 300);
        FilePreviewAndPrintActivity activity = clickPrint(picture);
        activity.findViewById(R.id.btn_plugin_print).performClick();
        // The started intent wraps the real share intent under EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(picture.getAbsolutePath(), FileUtils.getFPUriToPath(activity, shared));
        assertEquals("image/png", share.getType());

        PdfReader printed = spooledPdf();
        assertEquals(1, printed.getNumberOfPages());
        assertEquals(1, imagesDrawn(printed));
        // The spooled bytes equal the photo.png.pdf file on disk, so the PDF is written beside the
        // picture and sent unchanged.
        assertArrayEquals(Files.readAllBytes(new File(picture.getPath() + ".pdf").toPath()),
                ShadowPrintSpooler.spooled.get(0));
        assertEquals("photo.png", recent(picture.getAbsolutePath()).getName());
        readyAgain(activity);
        assertTrue(activity.isFinishing());

        // a picture taller than A4 is fitted whole onto the page (the media store decodes it at its size)
        ShadowPrintSpooler.reset();
        File tall = png(appDir(null), "tall.png", 0xFF33AA33, 300, 1200);
        // Gives the decoder the real 300 x 1200 size, because the test bitmap decoder would not
        // otherwise know it.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(tall), 300, 1200);
        clickPrint(tall);
        // Matches the image placement matrix "a 0 0 d e f cm", where group 2 is the drawn height
        // and group 4 is the bottom y, in points.
        Matcher placed = Pattern.compile("([-\\d.]+) 0 0 ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm")
                .matcher(new String(spooledPdf().getPageContent(1), StandardCharsets.ISO_8859_1));
        assertTrue(placed.find());
        float y = Float.parseFloat(placed.group(4));
        // Bottom edge at or above 0 and top edge at or below 842 points, the A4 height, with a
        // small tolerance for rounding. So the 1200-pixel-tall picture is scaled into the page
        // rather than cut off.
        assertTrue("y " + y, y >= 0 && y + Float.parseFloat(placed.group(2)) <= 842.01f);
    }

    /**
     * A text file prints as a PDF holding each of its lines. That generated notes.txt.pdf, opened
     * on its own, is then spooled byte for byte and recorded under its own name.
     */
    @Test
    public void pdfPrintsAsItIsAndTextBecomesPdfOfItsLines() throws Exception {
        File text = new File(appDir(null), "notes.txt");
        Files.write(text.toPath(), "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        clickPrint(text);
        String printed = PdfTextExtractor.getTextFromPage(spooledPdf(), 1);
        assertTrue(printed, printed.contains("first line") && printed.contains("second line"));

        // The text print leaves its PDF beside the source, named with .pdf appended to the full
        // file name.
        File pdf = new File(text.getPath() + ".pdf");
        ShadowPrintSpooler.reset();
        FilePreviewAndPrintActivity activity = clickPrint(pdf);
        readyAgain(activity);
        spooledPdf();
        // A ready PDF is passed on unchanged rather than being re-rendered.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), ShadowPrintSpooler.spooled.get(0));
        assertEquals(pdf.getName(), recent(pdf.getAbsolutePath()).getName());
    }

    /**
     * PDFCheck tells a whole PDF from a truncated or missing one. Printing a broken PDF deletes it
     * with an error toast. A corrupt PDF left beside a picture is removed and nothing spools until
     * print is clicked again.
     */
    @Test
    public void brokenPdfsAreDeletedAndNothingPrints() throws Exception {
        File dir = appDir(null);
        File good = pdf(dir, "good");
        File broken = new File(dir, "broken.pdf");
        Files.write(broken.toPath(), "%PDF-1.4 cut off".getBytes(StandardCharsets.UTF_8));
        // The good file comes from the app's converter, so it is a complete PDF.
        assertTrue(PDFCheck.check(good.getPath()));
        assertFalse(PDFCheck.check(broken.getPath()));
        assertFalse(PDFCheck.check(new File(dir, "missing.pdf").getPath()));

        // The file disappears asynchronously, so the test waits for it to go before reading the
        // toast.
        clickPrint(broken);
        idleUntil(() -> !broken.exists(), 3000);
        assertEquals("PDF文件加载错误", ShadowToast.getTextOfLatestToast());

        File picture = png(dir, "scan.png", 0xFF3366CC, 200, 200);
        // A non-PDF file sitting where the picture's generated PDF would go.
        File stale = new File(picture.getPath() + ".pdf");
        Files.write(stale.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        FilePreviewAndPrintActivity activity = clickPrint(picture);
        // The stale file is already gone right after the click, before anything is spooled.
        assertFalse(stale.exists());
        idleUntil(() -> activity.findViewById(R.id.btn_print).isEnabled(), 3000);
        // The first click after the stale file was removed spools nothing, so the second click is
        // the one that produces the single page.
        assertTrue(ShadowPrintSpooler.spooled.isEmpty());
        activity.findViewById(R.id.btn_print).performClick();
        assertEquals(1, spooledPdf().getNumberOfPages());

        // a file gone by the time the spooler writes fails the job, with no ready toast
        ShadowToast.reset();
        // Calls the adapter directly with a path that does not exist, to check how onWrite fails.
        String[] failed = new String[1];
        File out = File.createTempFile("spooler", ".pdf");
        // Writes into a real temporary file descriptor, with all pages requested.
        new MyPrintDocumentAdapter(activity, new File(dir, "gone.pdf").getPath()).onWrite(
                new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = String.valueOf(error);
                    }
                });
        // The failure message must name the missing file.
        assertTrue(failed[0], failed[0].contains("gone.pdf"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * A shared file Uri prints the file itself, and a foreign content Uri is copied in under its
     * last path segment before printing. A view Uri no resolver can open is shown under its
     * storage path, and a share with no stream closes the screen with an invalid-path toast.
     */
    @Test
    public void filesSentByOtherAppsResolveToTheirPaths() throws Exception {
        File dir = appDir(null);
        File sent = pdf(dir, "我的 文件");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
                FilePreviewAndPrintActivity.class).setType("application/pdf");
        clickPrint(send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent)));
        spooledPdf();
        assertArrayEquals(Files.readAllBytes(sent.toPath()), ShadowPrintSpooler.spooled.get(0));
        recent(sent.getAbsolutePath());

        ShadowPrintSpooler.reset();
        // Another app's provider, answered by a registered stream, so only the content bytes are
        // available and no path is.
        Uri foreign = Uri.parse("content://com.other.app.files/shared/report.pdf");
        byte[] bytes = Files.readAllBytes(sent.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(foreign, new ByteArrayInputStream(bytes));
        clickPrint(send.putExtra(Intent.EXTRA_STREAM, foreign));
        spooledPdf();
        assertArrayEquals(bytes, ShadowPrintSpooler.spooled.get(0));
        // The copy lands in the app's external files directory under the Uri's last segment, and
        // that copy's path is recorded.
        recent(new File(dir, "report.pdf").getAbsolutePath());

        // opened with a path no resolver finds: the storage path stands in for it
        Uri unreadable = Uri.parse("content://com.other.app.files/external/Download/%E6%8A%A5%E5%91%8A.pdf");
        // Opened with ACTION_VIEW and the unreadable Uri as data; the screen stays open instead of
        // finishing.
        FilePreviewAndPrintActivity viewer = start(FilePreviewAndPrintActivity.class,
                new Intent(Intent.ACTION_VIEW, unreadable).setClass(RuntimeEnvironment.getApplication(),
                        FilePreviewAndPrintActivity.class));
        assertFalse(viewer.isFinishing());
        ViewGroup reader = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.file_reader_view)).getChildAt(0);
        // The reader's first child shows the percent-decoded file name and, on the next line, the
        // path under /storage/emulated/0 built from the segments after "external".
        assertEquals("报告.pdf\n/storage/emulated/0/Download/报告.pdf", ((TextView) reader.getChildAt(0)).getText().toString());

        // a share with no file closes the screen as an invalid path
        FilePreviewAndPrintActivity nothing = start(FilePreviewAndPrintActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), FilePreviewAndPrintActivity.class).setType("text/plain"));
        // No EXTRA_STREAM is set, so there is no path, and the screen finishes with the
        // invalid-path toast.
        assertTrue(nothing.isFinishing());
        assertEquals("文件路径无效！", ShadowToast.getTextOfLatestToast());
    }
}
