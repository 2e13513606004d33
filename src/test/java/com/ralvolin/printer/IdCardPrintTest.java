/*
 * Drives the ID-card flow end to end inside Robolectric: it opens the main screen, clicks the
 * ID-card entry points, steps through each camera activity the app starts for a result, and hands
 * the result back as Android would. One test follows the 更多 path to a single printed PDF holding
 * both sides. The other two use the home and 我的 entries, where a local PrinterServer or a plain
 * HTTP server answers the ad-switch call. The shared SettingSPUtils record count and saved time
 * then show whether an ad was counted before the camera opened. The helpers must run in order:
 * nextForResult consumes each started-for-result entry, so every expected start is read once.
 */
package com.ralvolin.printer;

import android.app.Activity;
import android.content.Intent;

import com.gamerole.orcameralib.CameraActivity;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.ralvolin.printer.server.PrinterServer;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.utils.FileUtils;
import com.ralvolin.printer.utils.SettingSPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdCardPrintTest extends AppTestCase {

    /**
     * One day in milliseconds, used to place the saved ad time either inside or beyond the one-day
     * window.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Starts MainActivity with a plain ACTION_MAIN intent aimed at the class, as the launcher
     * would.
     */
    private static MainActivity main() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The one-element array lets the lambda store the intent it polled, since a local captured by
     * a lambda must stay effectively final. Each poll consumes the next start-for-result entry, so
     * a later call waits for a later start rather than seeing this one again.
     */
    private static IntentForResult nextForResult(Activity activity) throws InterruptedException {
        IntentForResult[] started = new IntentForResult[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10000);
        return started[0];
    }

    /**
     * Asserts the next start-for-result is CameraActivity and that its contentType extra names the
     * expected side, for example "IDCardFront".
     */
    private static IntentForResult cameraStarted(Activity main, String side) throws InterruptedException {
        IntentForResult started = nextForResult(main);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(side, started.intent.getStringExtra("contentType"));
        return started;
    }

    /** Runs the camera the fragment started and hands its result back, as Android would. */
    private static void takePicture(Activity main, String side) throws InterruptedException {
        IntentForResult started = cameraStarted(main, side);
        // Only create() runs, so the result code and result intent are whatever the camera set
        // while it was being created.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).create().get();
        // Feeds that result back through the activity's shadow, which delivers it to the fragment
        // that asked for it.
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * Seeds the saved ad time and play count before the click, so the ad decision starts from
     * known values. It then requires the front-side camera to open whichever way that decision
     * went.
     */
    private static void clickIdCardOnHome(MainActivity main, long savedTime, int count) throws InterruptedException {
        SettingSPUtils.getInstance().setCurrentSystemTimes(savedTime);
        SettingSPUtils.getInstance().setRecordCount(count);
        main.findViewById(R.id.iv_zhengjian).performClick();
        cameraStarted(main, "IDCardFront");
    }

    /**
     * Takes both pictures through the 更多 tab and checks that one PDF page carries the two sides as
     * two different images.
     */
    @Test
    public void moreTabPrintsBothSidesOnOnePdf() throws Exception {
        // Two pictures in different colours, one per side, so the last assertion can tell the
        // sides apart in the PDF.
        File dir = PreviewPrintTest.appDir("camera");
        PreviewPrintTest.png(dir, "IDCardFront.png", 0xFFCC3333, 856, 540);
        PreviewPrintTest.png(dir, "IDCardBack.png", 0xFF3366CC, 856, 540);
        MainActivity main = main();
        main.findViewById(R.id.tab_more).performClick();
        main.findViewById(R.id.rl_div_idcard_print).performClick();
        takePicture(main, "IDCardFront");
        takePicture(main, "IDCardBack");

        // After the back side, the next start is the preview screen, which receives the two saved
        // photo paths in front-then-back order.
        Intent preview = nextForResult(main).intent;
        assertEquals(FilePreviewAndPrintActivity.class.getName(), preview.getComponent().getClassName());
        String appPath = FileUtils.getCurrentAppPath(main);
        assertArrayEquals(new String[]{appPath + "/正面照.png", appPath + "/反面照.png"},
                preview.getStringArrayExtra(FilePreviewAndPrintActivity.INTENT_KEY_ID_CARD_FRONT_BACK));
        start(FilePreviewAndPrintActivity.class, preview).findViewById(R.id.btn_print).performClick();

        // One page with two image draws means the front and back share a page rather than each
        // getting its own.
        PdfReader pdf = PreviewPrintTest.spooledPdf();
        assertEquals(1, pdf.getNumberOfPages());
        assertEquals(2, PreviewPrintTest.imagesDrawn(pdf));
        // Each XObject entry on page 1 is one embedded image, and its raw stream bytes are
        // compared without decoding.
        PdfDictionary images = pdf.getPageResources(1).getAsDict(PdfName.XOBJECT);
        List<byte[]> pictures = new ArrayList<>();
        for (PdfName name : images.getKeys()) {
            pictures.add(PdfReader.getStreamBytesRaw((PRStream) images.getAsStream(name)));
        }
        // Identical bytes would mean the same side was embedded twice, since the two source
        // colours differ.
        assertFalse("one side printed twice", Arrays.equals(pictures.get(0), pictures.get(1)));
    }

    /**
     * Covers both ways the ad is skipped: the server answers with the switch off, or it answers
     * with an HTML page that is not JSON. In either case the count and the saved time stay 0, so
     * no ad was recorded, and the camera still opens.
     */
    @Test
    public void homeOpensTheCameraAtOnceWhenTheAdSwitchIsOffOrUnreadable() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        PrinterServer off = PrinterServer.start(0, "0", "2");
        // Answers every path with a 200 HTML page, standing in for a backend that replies but not
        // in JSON.
        HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] page = "<html>维护中</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        notJson.start();
        try {
            // The same check runs once against each server, with the server URL switched before
            // each new main screen.
            for (int port : new int[]{off.port(), notJson.getAddress().getPort()}) {
                SettingSPUtils.getInstance().setServerUrl("http://127.0.0.1:" + port);
                clickIdCardOnHome(main(), 0, 0);
                assertEquals(0, SettingSPUtils.getInstance().getRecordCount());
                assertEquals(0, SettingSPUtils.getInstance().getSavedSystemTimes());
            }
        } finally {
            off.stop();
            notJson.stop(0);
        }
    }

    /**
     * With adEjectCount "2", the ad plays while the stored count is at most 2, and each play adds
     * one and saves the current time. Once the saved time is more than a day old, the count resets
     * to 0.
     */
    @Test
    public void homePlaysTheAdWhileTheCountIsAtMostAdEjectCountAndForgetsItAfterADay() throws Exception {
        PrinterServer on = PrinterServer.start(0, "1", "2");
        try {
            SettingSPUtils.getInstance().setServerUrl("http://127.0.0.1:" + on.port());
            MainActivity main = main();
            // Half a day ago, which is still inside the one-day window.
            long recent = System.currentTimeMillis() - DAY / 2;

            // Count 2 is at most 2, so the ad plays: the count becomes 3 and the saved time moves
            // to now, later than recent.
            clickIdCardOnHome(main, recent, 2);
            assertEquals(3, SettingSPUtils.getInstance().getRecordCount());
            assertTrue(SettingSPUtils.getInstance().getSavedSystemTimes() > recent);

            // Count 3 is above 2, so no ad plays and both stored values stay exactly as seeded.
            clickIdCardOnHome(main, recent, 3);
            assertEquals(3, SettingSPUtils.getInstance().getRecordCount());
            assertEquals(recent, SettingSPUtils.getInstance().getSavedSystemTimes());

            // One day plus a minute ago, just outside the window.
            long old = System.currentTimeMillis() - DAY - 60000;
            clickIdCardOnHome(main, old, 5);
            assertEquals(0, SettingSPUtils.getInstance().getRecordCount());
            // The count drops from 5 to 0 and the time is saved afresh, so it now lies later than
            // old + DAY.
            assertTrue(SettingSPUtils.getInstance().getSavedSystemTimes() > old + DAY);

            // on 我的, the ad watched and then closed counts once and opens the camera once
            main.findViewById(R.id.tab_my).performClick();
            main.findViewById(R.id.btn_idcard).performClick();
            cameraStarted(main, "IDCardFront");
            // Lets pending work run for up to half a second so that a second camera start, if one
            // were queued, would be seen by the next assertion.
            idleUntil(() -> true, 500);
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            assertEquals(1, SettingSPUtils.getInstance().getRecordCount());
            assertFalse("已取消".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            on.stop();
        }
    }
}
