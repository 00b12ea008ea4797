package org.fenvefen.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenvefen.app.R;

/**
 * Shows the page of a zybd:// address, given as the intent data, loaded as http://.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = findViewById(R.id.webview);
        // Links followed from the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getData().buildUpon().scheme("http").build().toString());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_webview;
    }
}
