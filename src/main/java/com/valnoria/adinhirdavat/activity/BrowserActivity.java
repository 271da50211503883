/*
 * Shows the address held in GlobalSettings.Session in a full-screen WebView with JavaScript on.
 * onCreate reads that field once, so it must be set before the activity is created.
 */
package com.valnoria.adinhirdavat.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnoria.adinhirdavat.helper.BaseActionBarActivity;
import com.valnoria.adinhirdavat.helper.GlobalSettings;

/**
 * Shows the B2B site at GlobalSettings.Session, the address with the session that LoginActivity set.
 */
public class BrowserActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, pages the site navigates to would be handed to an outside
        // browser instead of staying in this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Session is read only here; changing it later does not reload the page.
        webView.loadUrl(GlobalSettings.Session);
    }

}
