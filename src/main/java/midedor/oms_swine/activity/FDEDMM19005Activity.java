/*
 * Shows a help page in a WebView under a toolbar titled "Tips & Help". onCreate turns on
 * JavaScript and DOM storage and loads a fixed page with a mobile flag. It then installs a
 * WebViewClient that writes a fixed app code into the page's storage each time a resource loads.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;

import java.util.Locale;

public class FDEDMM19005Activity extends AppCompatActivity {
    private Locale myLocale;
    private ProgressDialog progress;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Borrows the FDEDMM17002 layout for its webview and toolbar ids.
        setContentView(R.layout.activity_fdedmm17002);
        myLocale = getResources().getConfiguration().locale;
        getIntent().getExtras();

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage must be on for the sessionStorage and localStorage writes below to have a
        // store to write into.
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("https://oms.example/FDEDMM19005.html?mobile=Y");
        // onLoadResource runs for every resource the page loads, so the storage write repeats many
        // times per page view.
        webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Tag the page's storage with the app code on every loaded resource
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and up the key goes into sessionStorage through evaluateJavascript.
                // Older versions load a javascript: URL that writes to localStorage instead, so
                // where the key lands depends on the device version.
                String code = "sessionStorage.setItem('appCode','OMS_POULTRY');";
                webView.evaluateJavascript(code, null);
            }
            else {
                webView.loadUrl("javascript:localStorage.setItem('appCode','OMS_POULTRY');");
            }
        }
        });

        // Set Toolbar
        setToolbarHelp();

    }

    private void setToolbarHelp() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title is a fixed string here, unlike the other screens that take it from the menu
        // passed in the intent.
        title.setText("Tips & Help");
        // Set Font Thai
        Helper.setFontThai(this, title, "Tips & Help");
    }
}
