package com.fenlarex.ddungf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/** The engine's ad popup: shows the ad page in a web view with a close button. */
public class GpPopActivity extends Activity {

    /** The ad page; a placeholder page shipped in the assets stands in for the ad service. */
    private static final String AD_URL = "file:///android_asset/ad.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the webPopup and close views used below.
        setContentView(R.layout.addialog);

        WebView webPopup = findViewById(R.id.webPopup);
        webPopup.loadUrl(AD_URL);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button finishes only this activity, not the one that started it.
                finish();
            }
        });
    }
}
