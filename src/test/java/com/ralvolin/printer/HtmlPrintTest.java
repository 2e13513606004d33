/*
 * Exercises the page printing screen against a local HTTP server. Printing an address fetches the
 * page, spools a PDF holding its text, and keeps the address in the collected list, named by the
 * page title; tapping a kept entry fetches and prints it again without adding a row. Blank input
 * only shows a toast, and the use guide opens the web screen on the address from its intent, where
 * an extra can hide the title bar.
 */
package com.ralvolin.printer;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralvolin.printer.db.HtmlCollectTable;
import com.ralvolin.printer.ui.activity.HtmlPrintActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HtmlPrintTest extends AppTestCase {

    /**
     * Opens a main tab, clicks its page printing entry and starts the screen that click asked for.
     */
    private static HtmlPrintActivity open(int tab, int entry) {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(tab).performClick();
        main.findViewById(entry).performClick();
        return start(HtmlPrintActivity.class, nextStarted(main, HtmlPrintActivity.class));
    }

    @Test
    public void myTabPrintsServedPageAndListsItForReprint() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Only /page carries a title, so the other path checks the name used when a page has
            // none.
            String head = "/page".equals(exchange.getRequestURI().getPath()) ? "<title>Test Page</title>" : "";
            byte[] body = ("<html><head>" + head + "</head><body><p>Hello from the served page 番茄鸡蛋面</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HtmlPrintActivity html = open(R.id.tab_my, R.id.tv_html_print);
            String address = "127.0.0.1:" + server.getAddress().getPort();
            EditText url = html.findViewById(R.id.et_html_url);
            url.setText(address + "/page");
            html.findViewById(R.id.tv_html_print_btn).performClick();
            // Fetching and conversion land through the main looper, so the spooled count is
            // polled.
            idleUntil(() -> ShadowPrintSpooler.spooled.size() == 1, 20000);
            PdfReader pdf = new PdfReader(ShadowPrintSpooler.spooled.get(0));
            String printed = PdfTextExtractor.getTextFromPage(pdf, 1);
            assertTrue(printed, printed.contains("Hello from the served page") && printed.contains("番茄鸡蛋面"));

            ListView list = html.findViewById(R.id.lv_html_collect);
            assertEquals(1, list.getAdapter().getCount());
            HtmlCollectTable kept = (HtmlCollectTable) list.getAdapter().getItem(0);
            assertEquals("Test Page", kept.getHtmlName());
            assertEquals("http://" + address + "/page", kept.getHtmlUrl());

            list.performItemClick(null, 0, 0);
            idleUntil(() -> ShadowPrintSpooler.spooled.size() == 2, 20000);
            // Two server hits show the reprint fetched the page again, and the list still holds a
            // single entry for that address.
            assertEquals(2, hits.get());
            assertEquals(1, list.getAdapter().getCount());

            url.setText("http://" + address + "/untitled");
            html.findViewById(R.id.tv_html_print_btn).performClick();
            idleUntil(() -> ShadowPrintSpooler.spooled.size() == 3, 20000);
            // A new address adds a second entry, placed first, and with no title its name is the
            // full address.
            assertEquals(2, list.getAdapter().getCount());
            kept = (HtmlCollectTable) list.getAdapter().getItem(0);
            assertEquals("http://" + address + "/untitled", kept.getHtmlName());
            assertEquals(kept.getHtmlUrl(), kept.getHtmlName());
        } finally {
            // The server stops even when an assertion fails, which frees its port.
            server.stop(0);
        }
    }

    @Test
    public void emptyAddressFetchesNothing() throws Exception {
        HtmlPrintActivity html = open(R.id.tab_more, R.id.rl_html_print);
        ((EditText) html.findViewById(R.id.et_html_url)).setText("   ");
        html.findViewById(R.id.tv_html_print_btn).performClick();
        // Runs one looper turn so any posted work would land before the checks.
        idleUntil(() -> true, 1000);
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) html.findViewById(R.id.lv_html_collect)).getAdapter().getCount());
    }

    @Test
    public void useGuideLoadsItsAddressAndTitleHidesWhenAsked() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rl_div_look_use_help).performClick();
        Intent guide = nextStarted(main, WebViewActivity.class);
        WebViewActivity web = start(WebViewActivity.class, guide);
        // The web view loads exactly the guide address carried in the intent extra.
        assertEquals(guide.getStringExtra(WebViewActivity.INTENT_KEY_URL),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_title).getVisibility());
        assertEquals("使用指南", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        web = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.INTENT_KEY_URL, "http://127.0.0.1:9/doc")
                .putExtra(WebViewActivity.INTENT_KEY_SHOW_TITLE, false));
        // With the show-title extra false, the same loading happens but the title bar is gone.
        assertEquals("http://127.0.0.1:9/doc", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.rl_title).getVisibility());
    }
}
