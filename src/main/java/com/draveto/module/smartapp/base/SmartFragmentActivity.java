package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment named by extra_fragment_class_name, with the intent extras as its arguments;
 * with extra_html_text it shows that HTML page instead.
 */
public class SmartFragmentActivity extends BaseActivity {
    public static final String EXTRA_FRAGMENT_CLASS_NAME = "extra_fragment_class_name";
    public static final String EXTRA_HTML_TEXT = "extra_html_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String html = getIntent().getStringExtra(EXTRA_HTML_TEXT);
        if (html != null) {
            WebView webView = new WebView(this);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            setContentView(webView);
            return;
        }

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS_NAME));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
