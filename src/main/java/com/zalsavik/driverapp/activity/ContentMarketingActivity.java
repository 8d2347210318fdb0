/*
 * Fills the screen with a web view and loads the one address it is given, with no other state or
 * navigation.
 */
package com.zalsavik.driverapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.zalsavik.driverapp.R;

/**
 * Shows the page that the server named as post-login URL.
 */
public class ContentMarketingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_marketing);

        WebView web = (WebView) findViewById(R.id.content_web);
        // The address comes from the starting intent's "postLoginUrl" extra, so whoever starts
        // this screen must put it there.
        web.loadUrl(getIntent().getStringExtra("postLoginUrl"));
    }
}
