/*
 * Shows the swine receipts of one breeder for one document date and lets the user filter them by
 * typing. onCreate reads the org, date, menu and swine from the intent extras, fills the header
 * and toolbar, and enlarges the search field text. It then calls loadData, which fetches the
 * receipts from the org's service and builds the list on the UI thread. The search view is wired
 * to the list only after a non-empty result arrives, so typing before then does not filter
 * anything. While the screen is started, a content observer logs any screenshot under the menu
 * code with suffix _3.
 */
package midedor.oms_swine.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM23003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM23003Activity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView mSearchView;
    private Org org;
    private String docDate;
    private Menu program;
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Receipts parsed from the service response. loadData appends to this list without clearing it
     * first, and the adapter is built over it.
     */
    List<Swine> swines = new ArrayList<Swine>();
    private ProgressDialog progress;
    private ListView list;
    private Swine swine;
    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm23003);
        // Captured once here so that settingLocale can put the same locale back after a
        // configuration change.
        myLocale = getResources().getConfiguration().locale;
        // All four extras are read without null checks, so the launching screen must supply org,
        // docDate, program and swine.
        Bundle bundle = getIntent().getExtras();
        org = bundle.getParcelable("org");
        docDate = bundle.getString("docDate");
        program = bundle.getParcelable("program");
        swine = bundle.getParcelable("swine");

        // setToolbar reads program, so it has to run after the extras are loaded above.
        setToolbar();

        TextView factoryTitle = (findViewById(R.id.factoryTitle));
        TextView dateTitle = (findViewById(R.id.dateTitle));
        TextView breederText =(findViewById(R.id.breederText));

        factoryTitle.setText(org.getOrgName());
        breederText.setText(swine.getBreederName());
        Helper.setFontThai ( this, factoryTitle, org.getOrgName () );
        dateTitle.setText( Helper.getDateString(myLocale.getLanguage(), docDate));

        mSearchView = (SearchView) findViewById(R.id.searcView01003);
        list = (ListView) findViewById(R.id.lv23003);

        // The SearchView's inner text field has no public id, so it is looked up by the platform
        // name android:id/search_src_text. Its size is then set in pixels from R.dimen.text_size5.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) mSearchView.findViewById(id);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size5);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // list and mSearchView are assigned above because the response callback in loadData uses
        // both.
        loadData(org.getOrgCode(), docDate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Registered in onStart and removed in onStop, so screenshots are logged only while the
        // screen is visible. Passing true also reports changes to descendant URIs of the images
        // collection.
        getContentResolver().registerContentObserver(media, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    // Watches external images and logs screenshots taken while this screen is shown
    private ContentObserver contentObserver = new ContentObserver ( new Handler () )
    {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications ();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange ( selfChange );
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange ( selfChange, uri );
            // The changed URI is resolved to a file path, and a log is sent only when Helper
            // recognises that path as a screenshot.
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(),uri);
            if(Helper.isScreenshotPath(filePath)){
                Helper.setLogScreenShot(FDEDMM23003Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode()+"_3");
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged ( newConfig );
        // Reapplies the captured locale so that a configuration change does not switch the display
        // language.
        settingLocale();
    }

    public void settingLocale() {
        // Sets both the JVM default locale and the application resources' locale to the value read
        // in onCreate.
        Locale.setDefault ( myLocale );
        Configuration config = new Configuration ();
        config.locale = myLocale;
        getApplicationContext ().getResources ().updateConfiguration ( config, null );
    }

    /**
     * The progress dialog is shown before the request. It is dismissed on network failure, on a
     * JSON or date parse error, or after the list is filled.
     */
    public void loadData(String orgCode, String date){
        /// progress dialog
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        /// progress dialog

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(org.getServiceUrl()+"/FDEDMM010003SwineReceive/"+orgCode+"/"+date+"/"+swine.getBreederCode())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Helper.body yields the response text. A null result ends the callback here
                // without touching the list.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // OkHttp calls back on a background thread, so parsing and every view update are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(responseData);
                            JSONArray ar = obj.getJSONArray("FDEDMM010003SwineReceiveResult");
                            // An empty array skips building the adapter and wiring the search
                            // view, leaving only the empty view set below.
                            if(ar.length() > 0){
                                for(int i=0; i<ar.length(); i++){
                                    JSONObject ao = ar.getJSONObject(i);
                                    String QueueInNo = ao.getString("QueueInNo");
                                    String ArriveDate = ao.getString("ArriveDate");
                                    // The value is not kept, but reading it still makes a row
                                    // without DocumentDate raise JSONException, which abandons the
                                    // rest of the parse.
                                    ao.getString ( "DocumentDate" );
                                    String FarmCode = ao.getString ( "FarmCode" );
                                    String FarmEngName = ao.getString ( "FarmEngName" );
                                    String FarmLocName = ao.getString ( "FarmLocName" );
                                    String StartLairageNo = ao.getString("StartLairageNo");
                                    String EndLairageNo = ao.getString("EndLairageNo");
                                    int SwineQty = ao.getInt("SwineQty");
                                    double SwineWgh = ao.getDouble("SwineWgh");
                                    String SexFlag  = ao.getString("SexFlag");

                                    double AveWgh =0.0;
                                    // Average weight per head. For example, SwineWgh 1050.0 over
                                    // SwineQty 10 gives 105.0.
                                    AveWgh = SwineWgh / SwineQty;

                                    String farmName = "";
                                    // An English locale shows the English farm name; every other
                                    // language shows the local name.
                                    if(myLocale.getLanguage().equals("en")){
                                        farmName = FarmEngName;
                                    }else{
                                        farmName = FarmLocName;
                                    }

                                    // ArriveDate goes through Helper.formatDate2, which can raise
                                    // the ParseException handled by the second catch below.
                                    Swine st = new Swine(SwineQty, SwineWgh, Helper.formatDate2(ArriveDate), FarmCode, FarmEngName, FarmLocName, farmName, QueueInNo, StartLairageNo, EndLairageNo, AveWgh, SexFlag);
                                    swines.add(st);
                                }

                                FDEDMM23003Adapter adapter = new FDEDMM23003Adapter(FDEDMM23003Activity.this, R.layout.lv23003_cell,swines, myLocale);
                                list.setAdapter(adapter);
                                // Text filtering lets onQueryTextChange narrow the rows through
                                // the adapter's filter.
                                list.setTextFilterEnabled(true);
                                setupSearchView();
                            }

                            View emptyList = findViewById( R.id.empty);
                            // The empty view is set on both paths. When no adapter was attached,
                            // the list counts as empty and shows it.
                            list.setEmptyView(emptyList);
                            progress.dismiss();

                        }catch (JSONException e){
                            e.printStackTrace();
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        }catch (ParseException e) {
                            e.printStackTrace();
                            list.setEmptyView(findViewById(R.id.empty));
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void setToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(program.getMenuName());
        Helper.setFontThai ( this, mTitle, program.getMenuName () );
    }

    private void setupSearchView()
    {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query removes the filter so the full list returns. Any other text filters the
        // list as it is typed.
        if (TextUtils.isEmpty(newText)) {
            list.clearTextFilter();
        } else {
            list.setFilterText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already happens on each change.
        return false;
    }
}
