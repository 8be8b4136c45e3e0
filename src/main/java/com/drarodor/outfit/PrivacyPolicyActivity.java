/*
 * Shows the privacy policy page in a WebView under a toolbar that has an up arrow. The page is
 * fetched from a fixed URL each time the screen is created. The up arrow just finishes the
 * activity.
 */
package com.drarodor.outfit;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 隐私政策页面
 * 加载与首次启动隐私弹窗相同的隐私政策网页
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * The same page MainActivity's privacy dialog loads.
     */
    private static final String PRIVACY_URL = "https://app.example/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // 设置工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("隐私政策");
        }

        // 配置WebView
        WebView webView = findViewById(R.id.webview);
        // Scripts on the loaded page run, because JavaScript is switched on before the URL is
        // loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps links tapped on the page inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(PRIVACY_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home. Other items go to the default
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
