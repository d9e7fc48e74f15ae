package com.galtevo.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows one page of the members' site, named by the extra "pagename".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = (WebView) findViewById(R.id.webView);
        // The extra is appended as is, query string included. For example, "plan.php" or
        // "calculation/viewnetwork.php?MemberId=..." are both passed straight through.
        webView.loadUrl("https://members.example/" + getIntent().getStringExtra("pagename"));
    }
}
