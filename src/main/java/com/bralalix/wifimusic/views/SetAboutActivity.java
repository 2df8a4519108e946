/*
 * Shows a bundled HTML about page in a WebView, with a back control that closes the screen.
 */
package com.bralalix.wifimusic.views;

import android.os.Bundle;
import android.webkit.WebView;

public class SetAboutActivity extends BaseActivity {
    private WebView set_about_html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_about);
        set_about_html = (WebView) findViewById(R.id.set_about_html);
        set_about_html.loadUrl("file:///android_asset/html/about.html");
        (findViewById(R.id.about_us_back)).setOnClickListener(v -> finish());
    }

}
