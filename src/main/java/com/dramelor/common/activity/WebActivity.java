/*
 * Displays a page whose url and title arrive as intent extras, in a WebView under a toolbar whose
 * up arrow closes the screen. An empty url shows the no-data layout and skips WebView setup.
 * Otherwise the view gets zoom, scripts and no caching, a progress bar follows the load, and only
 * http and https links stay in the view.
 */
package com.dramelor.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;

/**
 * 网页
 */
public class WebActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.webActivityWV)
    WebView webView;
    @ViewInject(viewId = R.id.web_progressbar)
    ProgressBar progressBar;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    /**
     * Copied from the intent in loadIntentData; setupWebView reads it, so it must be set first.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_web);
        InjectUtil.injectView(this);
        loadIntentData();
    }

    /**
     * 加载意图页面数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (StringUtils.isNotEmpty(title)) {
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle("");
        }
        // The toolbar becomes the action bar after its title is set; the up arrow then arrives as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            // 使当前toolbar可返回
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        url = intent.getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            noDataLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // 设置WebView
            setupWebView();
        }
    }

    /**
     * 设置WebView
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true); // 支持缩放
        settings.setJavaScriptEnabled(true); // 启用JS脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true); // 支持viewport
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setDefaultTextEncodingName("UTF-8"); // 设置默认为utf-8
        settings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        // Fetches pages from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);// 加载
        // 设置进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if hidden and sets its
                // level, so each new load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the link was handled elsewhere, so non-web
                // schemes such as tel: or mailto: open nothing; http and https return false and
                // load in place.
                return !url.startsWith("http:") && !url.startsWith("https:");
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            bRet = true;
            break;
        default:
            bRet = super.onOptionsItemSelected(item);
            break;
        }
        return bRet;
    }
}
