package com.ralvolin.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.print.PDFCheck;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.ConvertUtils;
import com.ralvolin.printer.utils.DbUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewPrintTest extends AppTestCase {

    static File appDir(String sub) {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(sub);
        dir.mkdirs();
        return dir;
    }

    static File png(File dir, String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first PDF that reached the spooler. */
    static PdfReader spooledPdf() throws Exception {
        idleUntil(() -> !ShadowPrintSpooler.spooled.isEmpty(), 10000);
        return new PdfReader(ShadowPrintSpooler.spooled.get(0));
    }

    static int imagesDrawn(PdfReader reader) throws Exception {
        return new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).split(" Do\\b", -1).length - 1;
    }

    private static FilePreviewAndPrintActivity clickPrint(Intent intent) {
        FilePreviewAndPrintActivity activity = start(FilePreviewAndPrintActivity.class, intent);
        activity.findViewById(R.id.btn_print).performClick();
        return activity;
    }

    private static FilePreviewAndPrintActivity clickPrint(File file) {
        return clickPrint(new Intent(RuntimeEnvironment.getApplication(), FilePreviewAndPrintActivity.class)
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_URI, file.getAbsolutePath())
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_NAME, file.getName())
                .putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_SIZE, "1KB"));
    }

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

    private static File pdf(File dir, String name) throws Exception {
        File text = new File(dir, name + ".txt");
        Files.write(text.toPath(), "page one".getBytes(StandardCharsets.UTF_8));
        return new File(ConvertUtils.convertTextToPdf(text.getPath(), new File(dir, name + ".pdf").getPath()));
    }

    @Test
    public void pictureFromTheListPrintsAsOnePagePdfAndIsRecorded() throws Exception {
        File picture = png(appDir(null), "photo.png", 0xFFCC3333, 400, 300);
        FilePreviewAndPrintActivity activity = clickPrint(picture);
        activity.findViewById(R.id.btn_plugin_print).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());

        PdfReader printed = spooledPdf();
        assertEquals(1, printed.getNumberOfPages());
        assertEquals(1, imagesDrawn(printed));
        assertArrayEquals(Files.readAllBytes(new File(picture.getPath() + ".pdf").toPath()),
                ShadowPrintSpooler.spooled.get(0));
        assertEquals("photo.png", recent(picture.getAbsolutePath()).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfPrintsAsItIsAndTextBecomesPdfOfItsLines() throws Exception {
        File text = new File(appDir(null), "notes.txt");
        Files.write(text.toPath(), "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        clickPrint(text);
        String printed = PdfTextExtractor.getTextFromPage(spooledPdf(), 1);
        assertTrue(printed, printed.contains("first line") && printed.contains("second line"));

        File pdf = new File(text.getPath() + ".pdf");
        ShadowPrintSpooler.reset();
        clickPrint(pdf);
        spooledPdf();
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), ShadowPrintSpooler.spooled.get(0));
        assertEquals(pdf.getName(), recent(pdf.getAbsolutePath()).getName());
    }

    @Test
    public void brokenPdfsAreDeletedAndNothingPrints() throws Exception {
        File dir = appDir(null);
        File good = pdf(dir, "good");
        File broken = new File(dir, "broken.pdf");
        Files.write(broken.toPath(), "%PDF-1.4 cut off".getBytes(StandardCharsets.UTF_8));
        assertTrue(PDFCheck.check(good.getPath()));
        assertFalse(PDFCheck.check(broken.getPath()));
        assertFalse(PDFCheck.check(new File(dir, "missing.pdf").getPath()));

        clickPrint(broken);
        idleUntil(() -> !broken.exists(), 3000);
        assertEquals("PDF文件加载错误", ShadowToast.getTextOfLatestToast());

        File picture = png(dir, "scan.png", 0xFF3366CC, 200, 200);
        File stale = new File(picture.getPath() + ".pdf");
        Files.write(stale.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        FilePreviewAndPrintActivity activity = clickPrint(picture);
        assertFalse(stale.exists());
        idleUntil(() -> activity.findViewById(R.id.btn_print).isEnabled(), 3000);
        assertTrue(ShadowPrintSpooler.spooled.isEmpty());
        activity.findViewById(R.id.btn_print).performClick();
        assertEquals(1, spooledPdf().getNumberOfPages());
    }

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
        Uri foreign = Uri.parse("content://com.other.app.files/shared/report.pdf");
        byte[] bytes = Files.readAllBytes(sent.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(foreign, new ByteArrayInputStream(bytes));
        clickPrint(send.putExtra(Intent.EXTRA_STREAM, foreign));
        spooledPdf();
        assertArrayEquals(bytes, ShadowPrintSpooler.spooled.get(0));
        recent(new File(dir, "report.pdf").getAbsolutePath());
    }
}
