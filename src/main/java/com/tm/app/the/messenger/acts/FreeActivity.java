/*
 * Opens a web page in a full-screen WebView, with the given name as the title and the given icon
 * in the action bar. start() packs the URL, name and icon into intent extras, and onCreate reads
 * them back.
 */
package com.tm.app.the.messenger.acts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web service's page under its name and icon; links open inside it.
 */
public class FreeActivity extends Activity {

    public static void start(Context context, String url, String name, int icon) {
        context.startActivity(new Intent(context, FreeActivity.class)
                .putExtra("url", url)
                .putExtra("name", name)
                .putExtra("icon", icon));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("name"));
        // getIntExtra returns 0 when the icon extra is absent.
        getActionBar().setIcon(intent.getIntExtra("icon", 0));
        getActionBar().setDisplayShowHomeEnabled(true);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
