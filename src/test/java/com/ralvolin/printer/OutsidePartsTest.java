/*
 * Exercises the app's outer integrations against a local HttpServer that records each request and
 * answers "answer to <path>". The server's URL is set as the app's server URL before every test.
 * The integrations covered are the xUtils JSON-parameter request, the update library's HTTP
 * adapter (GET, form POST and file download), the backup preview's spreadsheet printing, and the
 * collected-files fragment backed by the xUtils database. Each test reads the shared requests list
 * in arrival order, so index 0 is the first call the test made.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.http.JsonDemoParams;
import com.ralvolin.printer.http.JsonDemoResponse;
import com.ralvolin.printer.ui.activity.FilePreviewAndPrintActivity_backup;
import com.ralvolin.printer.ui.fragment.CollectedFileFragment;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.SettingSPUtils;
import com.ralvolin.printer.utils.UpdateAppHttpUtil;
import com.sun.net.httpserver.HttpServer;
import com.vector.update_app.HttpManager;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OutsidePartsTest extends AppTestCase {

    /** Each request the server got: method, address, content type, body. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    /**
     * Binds to the loopback address on a free port for each test and points the app's server URL
     * at it.
     */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Runs on the server's own thread while the test reads requests, which is why that list is
        // a copy-on-write list.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body});
            // Echoes only the path, without the query, so each answer shows which endpoint was
            // hit.
            byte[] answer = ("answer to " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        SettingSPUtils.getInstance().setServerUrl(base);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * JsonDemoParams must be posted to /query/test with its three fields serialised as JSON, and
     * the response object must carry the raw reply body in its test field.
     */
    @Test
    public void jsonDemoRequestSendsItsFieldsAsJsonAndGetsTheBodyBack() throws Throwable {
        JsonDemoParams params = new JsonDemoParams();
        params.paramStr = "纸张";
        params.paramInt = 7;
        params.paramList = Arrays.asList("a", "b");
        // A synchronous post, so the request has been recorded by the time the assertions run.
        JsonDemoResponse response = x.http().postSync(params, JsonDemoResponse.class);

        assertEquals("answer to /query/test", response.getTest());
        String[] request = requests.get(0);
        assertEquals("POST", request[0]);
        assertEquals("/query/test", request[1]);
        // startsWith allows a charset suffix after the media type.
        assertTrue(request[2], request[2].startsWith("application/json"));
        JSONObject json = new JSONObject(request[3]);
        assertEquals("纸张", json.getString("paramStr"));
        assertEquals(7, json.getInt("paramInt"));
        // The list field must be sent as a JSON array of strings, not as one string.
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("paramList").toString());
    }

    /**
     * The update utility's callbacks must receive the server bodies. GET parameters go into the
     * query string and POST parameters into a form-encoded body, and the download is saved under
     * the given directory and file name.
     */
    @Test
    public void updateLibraryCallsReachTheServerAndAnswerItsCallbacks() throws Exception {
        UpdateAppHttpUtil http = new UpdateAppHttpUtil(RuntimeEnvironment.getApplication());
        List<String> answers = new CopyOnWriteArrayList<>();
        HttpManager.Callback callback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                answers.add(result);
            }

            @Override
            public void onError(String error) {
                answers.add("error " + error);
            }
        };
        // Each call waits for its own callback, so answers and requests line up in call order.
        http.asyncGet(base + "/update/check", Collections.singletonMap("version", "3"), callback);
        idleUntil(() -> answers.size() == 1, 10_000);
        http.asyncPost(base + "/update/report", Collections.singletonMap("version", "4"), callback);
        idleUntil(() -> answers.size() == 2, 10_000);
        assertEquals(Arrays.asList("answer to /update/check", "answer to /update/report"), answers);
        // requests.get(0)[1] is the full request URI, so the GET parameter shows there as a query
        // string.
        assertEquals("/update/check?version=3", requests.get(0)[1]);
        // requests.get(1)[3] is the request body, where the POST parameter arrives in form
        // encoding.
        assertEquals("version=4", requests.get(1)[3]);

        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "apk");
        File[] saved = new File[1];
        // The progress callback is left empty because only the finished file is checked.
        http.download(base + "/app.apk", dir.getPath(), "new.apk", new HttpManager.FileCallback() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onResponse(File file) {
                saved[0] = file;
            }
        });
        // saved is set from the download callback, so the test waits for it before reading the
        // file.
        idleUntil(() -> saved[0] != null, 10_000);
        assertEquals(new File(dir, "new.apk"), saved[0]);
        assertEquals("answer to /app.apk", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The backup preview screen must print an .xlsx sheet with every cell's text, both header and
     * data, present on the first PDF page.
     */
    @Test
    public void backupPreviewPrintsAnExcelSheetAsATable() throws Exception {
        File xlsx = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "prices.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sheet = book.createSheet("A");
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("纸张");
            head.createCell(1).setCellValue("Pages");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("Invoice");
            row.createCell(1).setCellValue(12);
            book.write(out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewAndPrintActivity_backup.class);
        intent.putExtra(FilePreviewAndPrintActivity_backup.INTENT_KEY_FILE_URI, xlsx.getAbsolutePath());
        intent.putExtra(FilePreviewAndPrintActivity_backup.INTENT_KEY_FILE_NAME, xlsx.getName());
        start(FilePreviewAndPrintActivity_backup.class, intent).findViewById(R.id.btn_print).performClick();

        // Rendering the sheet to PDF happens in the background, so the test waits up to 20 s for
        // the spooler.
        idleUntil(() -> !ShadowPrintSpooler.spooled.isEmpty(), 20_000);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(ShadowPrintSpooler.spooled.get(0)), 1);
        for (String cell : new String[]{"纸张", "Pages", "Invoice", "12"}) {
            assertTrue(text, text.contains(cell));
        }
    }

    /**
     * Saves one recent-files row, shows CollectedFileFragment in a bare host activity, and checks
     * that the row is listed.
     */
    @Test
    public void collectedFragmentStarsTheRowItShows() throws Exception {
        RecentlyTable row = new RecentlyTable();
        row.setPath("/sdcard/报告.pdf");
        row.setName("报告.pdf");
        // Stored through the same DaoConfig the app uses, so the fragment reads this row.
        x.getDb(DbUtils.daoConfig).save(row);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CollectedFileFragment.newInstance("收藏")).commitNow();
        RecyclerView list = host.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertEquals(Arrays.asList("报告.pdf"), FileBrowserTest.names(list));

        // Clicking the star must change its label to 已收藏 while the list still holds one row, and
        // the stored row must be marked collected as the text "true".
        list.getChildAt(0).findViewById(R.id.tv_collect).performClick();
        idleUntil(() -> FileBrowserTest.names(list).size() == 1
                && "已收藏".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_collect)).getText()), 3000);
        List<RecentlyTable> stored = x.getDb(DbUtils.daoConfig).findAll(RecentlyTable.class);
        assertEquals(1, stored.size());
        assertEquals("true", stored.get(0).getIsCollected());
    }
}
