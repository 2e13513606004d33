/*
 * Tests printing through the document servers and the HTTP helper Xutils. Word files go to a local
 * PrinterServer for conversion, and the PDF that comes back must reach the print spooler with the
 * document's text intact. A file the server cannot convert must leave print available again
 * without spooling anything. The helper is also checked for which backend it sends the ad-switch
 * request to, and for what isJson accepts.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralvolin.printer.http.Xutils;
import com.ralvolin.printer.server.PrinterServer;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.SettingSPUtils;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfficePrintTest extends AppTestCase {

    /**
     * The ad-switch path, requested under different hosts to see which server answers it.
     */
    private static final String AD_SWITCH = "/qp/php/index.php/MyInterface/printerAppSwitchOnADDebug";

    /** Opens the file as the file list does and clicks print. */
    private static View clickPrint(File file) {
        // Sets the extras the preview screen reads, the same way the file list fills them in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewAndPrintActivity.class);
        intent.putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_URI, file.getAbsolutePath());
        intent.putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_NAME, file.getName());
        intent.putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_IMAGE, FileUtils.getFileIconByPath(file.getPath()));
        intent.putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_LAST_TIME, FileUtils.getModifiedTime(file));
        intent.putExtra(FilePreviewAndPrintActivity.INTENT_KEY_FILE_SIZE, FileUtils.FormetFileSize(file.length()));
        View print = start(FilePreviewAndPrintActivity.class, intent).findViewById(R.id.btn_print);
        print.performClick();
        // The button stays disabled while the print job is in progress, which is what the later
        // re-enable check waits for.
        assertFalse(print.isEnabled());
        return print;
    }

    /**
     * A document created with POI, holding a Latin and Chinese line, must come back from the
     * server as a PDF whose first page extracts to that same text.
     */
    @Test
    public void wordDocumentIsConvertedByTheServerAndPrinted() throws Exception {
        PrinterServer server = PrinterServer.start(0, "0", "2");
        try {
            SettingSPUtils.getInstance().setServerUrl("http://127.0.0.1:" + server.port());
            File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
            File doc = new File(dir, "report.docx");
            try (XWPFDocument word = new XWPFDocument(); FileOutputStream out = new FileOutputStream(doc)) {
                word.createParagraph().createRun().setText("Quarterly report 42 会议决定");
                word.write(out);
            }
            clickPrint(doc);
            // Conversion runs on the server, so this waits up to two minutes for the first spooled
            // PDF.
            idleUntil(() -> !ShadowPrintSpooler.spooled.isEmpty(), 120_000);
            PdfReader pdf = new PdfReader(ShadowPrintSpooler.spooled.get(0));
            String printed = PdfTextExtractor.getTextFromPage(pdf, 1);
            assertTrue(printed, printed.contains("Quarterly report 42 会议决定"));

            // LibreOffice can't read this one: no PDF address comes back, and print is offered again
            File broken = new File(dir, "broken.docx");
            // A ZIP-style local-header start followed by junk bytes, so the file looks like a
            // .docx but cannot be converted.
            Files.write(broken.toPath(), new byte[]{'P', 'K', 3, 4, 1, 2});
            View print = clickPrint(broken);
            // The button turning enabled again marks the failed attempt as finished, and the spool
            // still holds only the earlier good document.
            idleUntil(print::isEnabled, 120_000);
            assertEquals(1, ShadowPrintSpooler.spooled.size());
        } finally {
            server.stop();
        }
    }

    /**
     * Turns the callback-based Xutils GET into a blocking call by storing the answer in a
     * one-element array and waiting up to 10 s for it to be set.
     */
    private static String get(String url) throws InterruptedException {
        String[] answer = new String[1];
        Xutils.getInstance().get(RuntimeEnvironment.getApplication(), url, null, result -> answer[0] = result);
        idleUntil(() -> answer[0] != null, 10_000);
        return answer[0];
    }

    /**
     * Two servers answer with different adEjectCount values, 5 and 2, so each reply shows which
     * server handled the request.
     */
    @Test
    public void backendCallsGoToTheSetServerAndOtherAddressesAsWritten() throws Exception {
        PrinterServer backend = PrinterServer.start(0, "1", "5");
        PrinterServer other = PrinterServer.start(0, "0", "2");
        try {
            SettingSPUtils.getInstance().setServerUrl("http://127.0.0.1:" + backend.port());
            // Both printer.example hosts, one with a port and a query string, get the set server's
            // answer of "5" instead of being requested as written.
            assertTrue(get("http://api.printer.example" + AD_SWITCH).contains("\"adEjectCount\":\"5\""));
            assertTrue(get("http://printer.example:8080" + AD_SWITCH + "?v=1").contains("\"adEjectCount\":\"5\""));
            // A plain address that is not one of those hosts is requested as written and gets the
            // other server's "2".
            assertTrue(get("http://127.0.0.1:" + other.port() + AD_SWITCH).contains("\"adEjectCount\":\"2\""));
        } finally {
            backend.stop();
            other.stop();
        }
    }

    /**
     * Accepts text only when the whole of it is one JSON object or array.
     */
    @Test
    public void isJsonTakesWholeObjectsAndArraysOnly() {
        assertTrue(Xutils.isJson("{\"data\":\"http://127.0.0.1/a.pdf\"}"));
        // Whitespace around an array is allowed.
        assertTrue(Xutils.isJson(" [1, 2] "));
        assertFalse(Xutils.isJson("<html>502 Bad Gateway</html>"));
        // A bare JSON string is valid JSON but is neither an object nor an array, so it is
        // rejected.
        assertFalse(Xutils.isJson("\"data\""));
        // Two objects in a row are rejected because the text after the first one must be empty.
        assertFalse(Xutils.isJson("{} {}"));
        assertFalse(Xutils.isJson(""));
        assertFalse(Xutils.isJson(null));
    }
}
