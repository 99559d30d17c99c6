/*
 * Shows a web page inside a WebView and passes it the caller's selection. onCreate reads the
 * program, org list, date range and app code from the launching intent, then loads the page. Each
 * time the page loads a resource, the org list, dates and app code are written into the page's web
 * storage. A spinner dialog follows load progress, Back steps through web history first, and the
 * locale captured at creation is re-applied on configuration changes.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.BuGroup;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM17002Activity extends AppCompatActivity{

    private Menu program;
    private String userId;
    private BuGroup buGroup;
    /**
     * Replaced in onCreate by the intent's list; if the extra is absent this becomes null and the
     * page receives the text "null".
     */
    private ArrayList<Org> orgsBu = new ArrayList<Org>();
    private WebView webView;

    private ProgressDialog progressDialog;

    /**
     * Locale captured once in onCreate so settingLocale can restore it later.
     */
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fdedmm17002);
        myLocale = getResources().getConfiguration().locale;

        // Assumes the launching intent carries extras; without them the calls below would
        // dereference null.
        Bundle bundle = getIntent().getExtras();
        program = bundle.getParcelable("program");
        userId = bundle.getString("user");
        buGroup = bundle.getParcelable("buGroup");
        orgsBu = bundle.getParcelableArrayList("orgsBu");

        final String startDate = bundle.getString("startDate");
        final String endDate = bundle.getString("endDate");
        final String appCode = bundle.getString("appCode");

        // Must run after program is read, because the toolbar title comes from
        // program.getMenuName().
        setToolbar();

        progressDialog = new ProgressDialog(FDEDMM17002Activity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);

        webView = (WebView) findViewById(R.id.webview);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage must be on for the storage calls in onLoadResource to have anywhere to
        // write.
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("https://portal.example/FDEDMM17001.html?mobile=Y");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Hand the selection over to the page through web storage
                final Gson gson = new Gson();
                // The list becomes JSON text, and toJson(data) below wraps that text as a quoted
                // JavaScript string, so storage holds the JSON string itself; e.g. a list
                // serialised as [{...}] is stored as "[{...}]".
                final String data = gson.toJson(orgsBu);
                // On KitKat and newer the values go to sessionStorage through evaluateJavascript;
                // older versions use javascript: URLs and write to localStorage instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("sessionStorage.setItem('orgsBu',"+ gson.toJson(data) +");", null);
                    // Gson turns a null date into the literal null, which setItem stores as the
                    // string "null".
                    webView.evaluateJavascript("sessionStorage.setItem('startDate',"+ gson.toJson(startDate) +");", null);
                    webView.evaluateJavascript("sessionStorage.setItem('endDate',"+ gson.toJson(endDate) +");", null);
                    webView.evaluateJavascript("sessionStorage.setItem('appCode',"+ gson.toJson(appCode) +");", null);
                } else {
                    webView.loadUrl("javascript:localStorage.setItem('orgsBu',"+ gson.toJson(data) +");");
                    webView.loadUrl("javascript:localStorage.setItem('startDate',"+ gson.toJson(startDate) +");");
                    webView.loadUrl("javascript:localStorage.setItem('endDate',"+ gson.toJson(endDate) +");");
                    webView.loadUrl("javascript:localStorage.setItem('appCode',"+ gson.toJson(appCode) +");");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){
                // Any progress below 100 shows the spinner and exactly 100 hides it, so each new
                // navigation shows it again.
                if(progress < 100){
                    progressDialog.show();
                }
                if(progress == 100){
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Puts back the locale captured in onCreate so a configuration change does not switch the
        // app's language.
        settingLocale();
    }

    public void settingLocale() {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(program.getMenuName());
        Helper.setFontThai(this, toolbarTitle, program.getMenuName());
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first and only leaves the activity when there is no
        // page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the chrome client stops progress callbacks from reaching the dialog once the
        // activity is being torn down.
        webView.setWebChromeClient(null);
        // A dialog still on screen is dismissed before the activity window goes away.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
