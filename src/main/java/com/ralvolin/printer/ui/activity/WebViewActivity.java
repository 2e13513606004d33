/*
 * Displays a web page in a WebView. The starting intent supplies the URL, the title text and
 * whether the title bar is shown. The title bar's back button always closes the screen, while the
 * system back key first steps back through the WebView's own page history. JavaScript is enabled,
 * and links open inside the same WebView.
 */
package com.ralvolin.printer.ui.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvolin.printer.R;
import com.ralvolin.printer.base.BaseActivity2;

import org.xutils.common.util.LogUtil;

/**
 * 网页浏览（如使用指南）：INTENT_KEY_SHOW_TITLE 为 true 时显示带返回键的标题栏，下面的 WebView 打开 INTENT_KEY_URL。
 */
public class WebViewActivity extends BaseActivity2 {

    /**
     * Extra keys read in doBusiness: callers put a URL string, a title string and a show-title
     * boolean under them.
     */
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    public static final String INTENT_KEY_SHOW_TITLE = "INTENT_KEY_SHOW_TITLE";

    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void doBusiness(Context mContext) {
        rlTitle = findViewById(R.id.rl_title);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);

        String url = getIntent().getStringExtra(INTENT_KEY_URL);
        String title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        // When the extra is absent the flag defaults to false, so the title bar stays hidden
        // unless a caller asks for it.
        boolean showTitle = getIntent().getBooleanExtra(INTENT_KEY_SHOW_TITLE, false);

        rlTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 页面里的链接也在本页打开，不跳到外部浏览器
        webView.setWebViewClient(new WebViewClient());
        LogUtil.i("打开网页：" + url);
        // Without a URL extra, loadUrl is never called and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The null check keeps the back key working even if webView has not been assigned yet.
     */
    @Override
    public void onBackPressed() {
        // 网页内有上一页时先回到上一页
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
