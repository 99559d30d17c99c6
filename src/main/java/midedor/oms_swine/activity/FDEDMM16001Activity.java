/*
 * Shows a plant's stock list for one org, fetched from the org's service, with a slide-in panel
 * that filters it by product category and product group. loadAnalytic fetches the rows
 * asynchronously, builds the two filter grids from them and then calls setData, which rebuilds the
 * list adapter from the applied filter. The filter keeps two sets of lists: pending "select…"
 * lists that grid taps change, and applied "selected…" lists that setData reads. resetFilter
 * copies applied into pending when the panel opens or is dismissed, and setFilter copies pending
 * into applied. A one-time tutorial overlay blocks touches until the load ends, and a media
 * observer logs screenshots while the activity is started.
 */
package midedor.oms_swine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import midedor.oms_swine.R;
import midedor.oms_swine.adapter.FDEDMM16001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Accounting;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity that owns the list, both filter grids and their adapters, and the inner grid cell
 * view class.
 */
public class FDEDMM16001Activity extends AppCompatActivity {

    private ProgressDialog progress;
    private LinearLayout viewFilter;
    private int width;
    private ListView list;
    private Org org;
    private Menu program;
    private GridView productGridView;
    private GridView categoryGridView;
    /**
     * Read from this activity's preferences in onCreate; false means the tutorial overlay was
     * shown and the Start button must appear once loading finishes.
     */
    private boolean launchedBefore;
    /**
     * Rows keyed by product group code, each list in descending StockWgh order because it is
     * filled from the sorted accountings.
     */
    private HashMap<String, List<Accounting>> groupPG;
    /**
     * Rows keyed by product category ("C", "F", …), built the same way as groupPG.
     */
    private HashMap<String, List<Accounting>> groupCate;
    private ProductFilterAdapter productAdapter;
    private CategoryFilterAdapter categoryAdapter;
    /**
     * Pending category picks changed by grid taps; they reach selectedCategory only when setFilter
     * runs.
     */
    private List<Accounting> selectCategoies;
    private List<Accounting> selectGroups;
    /**
     * Applied category filter read by setData; it stays null when the result is empty, which
     * setData tolerates because it checks accountings.size() first.
     */
    private List<Accounting> selectedCategory;
    private List<Accounting> selectedGroup;
    /**
     * Raw lists of Integer grid positions, kept alongside the Accounting lists so tiles can be
     * redrawn as selected after reopening the panel.
     */
    private List selectPositionCategoies;
    private List selectPositionGroups;
    private List selectedPositionCategoies;
    private List selectedPositionGroups;
    private Locale myLocale;
    private LinearLayout viewTouch;
    private LinearLayout bgView;
    /**
     * Every row from the last successful load, sorted by StockWgh from heaviest to lightest;
     * setData falls back to this list when no filter is applied.
     */
    ArrayList<Accounting> accountings;

    /**
     * Watches the external images store; registered in onStart and removed in onStop, so it only
     * fires while the activity is started.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // The changed item's Uri is turned into a file path, and only paths Helper classifies
            // as screenshots are logged, tagged with the menu code plus "_1".
            String filePath = Helper.getFilePathFromContentResolver(getApplicationContext(), uri);
            if (Helper.isScreenshotPath(filePath)) {
                Helper.setLogScreenShot(FDEDMM16001Activity.this, program.getAuthenService(), org.getOrgCode(), program.getMenuCode() + "_" + 1);
            }
        }
    };

    /**
     * Order matters here: org and program must be read from the extras before setToolbar and
     * loadAnalytic, which both use org.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdedmm16001);

        // The locale at creation time is kept so settingLocale can restore it after any
        // configuration change.
        myLocale = getResources().getConfiguration().locale;

        Bundle bundle = this.getIntent().getExtras();
        // Both extras are Parcelables put by the caller; a missing bundle or key leaves org or
        // program null and later calls on them would throw.
        org = bundle.getParcelable("org");
        program = bundle.getParcelable("program");

        setToolbar();

        viewFilter = this.findViewById(R.id.filterView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;

        Button btnClear = findViewById(R.id.btnClear);
        Button btnSave = findViewById(R.id.btnSave);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/PSL244pro.otf");

        // The custom font is applied to the two panel buttons only when the device language is one
        // of Helper.getLanguages().
        if (Arrays.asList(Helper.getLanguages()).contains(myLocale.getLanguage())) {
            btnClear.setTypeface(font);
            btnSave.setTypeface(font);
        }

        loadAnalytic();

        SharedPreferences getPrefs = getPreferences(MODE_PRIVATE);

        // The flag is per activity, because getPreferences uses a file named after this activity.
        launchedBefore = getPrefs.getBoolean("launchedFDEDMM16001", false);

        if (!launchedBefore) {
            // The overlay starts without its Start button; setTutorialVisible adds the button once
            // the load ends.
            setTutorial();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Passing true also reports changes to descendant Uris, which is how a single new image
        // reaches onChange(boolean, Uri).
        getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale so a rotation or other config change keeps the app's
        // language.
        settingLocale();
    }

    public void settingLocale() {
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Builds the URL from the org's service URL and org code, shows a blocking spinner, and runs
     * the request on OkHttp's thread; view work happens inside runOnUiThread.
     */
    private void loadAnalytic() {

        String url = org.getServiceUrl() + "/FDEDMM1600Analytic01/" + org.getOrgCode();

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Helper.alert(FDEDMM16001Activity.this, getString(R.string.error1));
                                if (!launchedBefore) {
                                    setTutorialVisible();
                                }
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Helper.body returns the body text or null; on null this callback does nothing
                // more.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {

                                JSONObject jsonObj = null;
                                try {
                                    jsonObj = new JSONObject(responseData);
                                    final JSONArray jsonArr = jsonObj.getJSONArray("FDEDMM1600Analytic01Result");

                                    // Dismissed before the length check. On an empty result,
                                    // neither grid nor the filter button is set up, and setData
                                    // shows the empty view.
                                    progress.dismiss();
                                    // The list is reset and the ListView looked up before the
                                    // length check, since setData needs both even when there are
                                    // no rows.
                                    accountings = new ArrayList<>();
                                    list = (ListView) findViewById(R.id.lv16001);
                                    if (jsonArr.length() > 0) {

                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject obj = jsonArr.getJSONObject(i);
                                            String tempPG;
                                            String tempProductName;

                                            String pCode = obj.getString("PlantCode");
                                            String prCode = obj.getString("ProductCode");
                                            String prName1 = obj.getString("ProductNameEng");
                                            String prName2 = obj.getString("ProductNameLoc");
                                            double stockWgh = obj.getDouble("StockWgh");
                                            String pgCode = obj.getString("ProductGroup");
                                            String pgName1 = obj.getString("ProductGroupNameEng");
                                            String pgName2 = obj.getString("ProductGroupNameLoc");
                                            String cateName = obj.getString("ProductCategory");

                                            // "FZ" is stored as "F", so both codes end up in one
                                            // category group; CategoryFilterAdapter labels any
                                            // non-"C" category as frozen.
                                            if (cateName.equals("FZ")) {
                                                cateName = "F";
                                            }

                                            // Only English picks the Eng names; every other
                                            // language gets the Loc names, while both are still
                                            // kept inside Accounting.
                                            if (myLocale.getLanguage().equals("en")) {
                                                tempProductName = prName1;
                                                tempPG = pgName1;
                                            } else {
                                                tempProductName = prName2;
                                                tempPG = pgName2;
                                            }

                                            Accounting accounting = new Accounting(pCode, prCode, prName1, prName2, tempProductName, stockWgh, pgCode, pgName1, pgName2, tempPG, cateName);
                                            accountings.add(accounting);
                                        }

                                        Collections.sort(accountings, new Comparator<Accounting>() {
                                            @Override
                                            public int compare(Accounting o1, Accounting o2) {
                                                // Orders by StockWgh, heaviest first.
                                                return Double.compare(o2.getStockWgh(), o1.getStockWgh());
                                            }
                                        });

                                        // One pass over the sorted rows, so each group's list
                                        // keeps the heaviest-first order.
                                        groupPG = new HashMap();

                                        for (final Accounting accounting : accountings) {
                                            if (!groupPG.containsKey(accounting.getProductGroupCode())) {
                                                List<Accounting> list = new ArrayList<Accounting>();
                                                list.add(accounting);
                                                groupPG.put(accounting.getProductGroupCode(), list);
                                            } else {
                                                groupPG.get(accounting.getProductGroupCode()).add(accounting);
                                            }
                                        }

                                        // TreeSet sorts the group codes, and the first (heaviest)
                                        // row of each group stands in for it as a tile. Example:
                                        // group "B" with weights 5 and 3 and group "A" with 9
                                        // gives tiles [A(9), B(5)].
                                        SortedSet<String> keys = new TreeSet<String>(groupPG.keySet());
                                        List<Accounting> tempGroups = new ArrayList<>();

                                        for (String key : keys) {
                                            tempGroups.add(groupPG.get(key).get(0));
                                        }

                                        // The pending and applied lists start empty here;
                                        // resetFilter later replaces the pending ones.
                                        selectedGroup = new ArrayList<>();
                                        selectGroups = new ArrayList<>();
                                        selectPositionGroups = new ArrayList();
                                        selectedPositionGroups = new ArrayList();

                                        productAdapter = new ProductFilterAdapter(FDEDMM16001Activity.this, R.layout.lv160011_cell, tempGroups);

                                        productGridView = (GridView) findViewById(R.id.lvfilter);

                                        productGridView.setAdapter(productAdapter);

                                        // A tap toggles the tile: if its position is already
                                        // picked it is removed from the adapter's positions and
                                        // the pending lists, otherwise it is added. Nothing is
                                        // applied until setFilter.
                                        productGridView.setOnItemClickListener((parent, view, position, id) -> {

                                            // getSelectedPositions is a raw list of boxed
                                            // Integers, so indexOf matches by value and gives -1
                                            // when the position is not picked.
                                            int indexSelectPG = productAdapter.getSelectedPositions().indexOf(position);

                                            // Check Selections contain Current Position
                                            if (indexSelectPG > -1) {

                                                // If Exist, Remove Selected Position from List
                                                productAdapter.getSelectedPositions().remove(indexSelectPG);
                                                ((GridItemView) view).display(false);
                                                // Removes the tile's Accounting object from the
                                                // pending groups.
                                                selectGroups.remove((Accounting) parent.getItemAtPosition(position));
                                                selectPositionGroups.remove(indexSelectPG);

                                            } else {

                                                // If Not Exists, Add Selected Position
                                                productAdapter.getSelectedPositions().add(position);
                                                ((GridItemView) view).display(true);
                                                selectGroups.add((Accounting) parent.getItemAtPosition(position));
                                                selectPositionGroups.add(position);
                                            }
                                        });

                                        // Same grouping as groupPG, this time by category, for the
                                        // category grid.
                                        groupCate = new HashMap();

                                        for (Accounting accounting : accountings) {
                                            if (!groupCate.containsKey(accounting.getProductCategory())) {
                                                List<Accounting> list = new ArrayList<Accounting>();
                                                list.add(accounting);
                                                groupCate.put(accounting.getProductCategory(), list);
                                            } else {
                                                groupCate.get(accounting.getProductCategory()).add(accounting);
                                            }
                                        }

                                        // Category tiles are sorted by code, so "C" comes before
                                        // "F".
                                        SortedSet<String> keysCate = new TreeSet<>(groupCate.keySet());
                                        List<Accounting> tempCategories = new ArrayList<>();
                                        selectedCategory = new ArrayList<>();
                                        selectCategoies = new ArrayList<>();
                                        selectPositionCategoies = new ArrayList();
                                        selectedPositionCategoies = new ArrayList();

                                        for (String key : keysCate) {
                                            tempCategories.add(groupCate.get(key).get(0));
                                        }

                                        categoryAdapter = new CategoryFilterAdapter(FDEDMM16001Activity.this, R.layout.lv160011_cell, tempCategories);

                                        categoryGridView = (GridView) findViewById(R.id.lvCategory);

                                        categoryGridView.setAdapter(categoryAdapter);

                                        // Same toggle logic as the product grid, applied to the
                                        // category adapter and the pending category lists.
                                        categoryGridView.setOnItemClickListener((parent, view, position, id) -> {

                                            int indexOf = categoryAdapter.getSelectedPositions().indexOf(position);

                                            // Check Selections contain Current Position
                                            if (indexOf > -1) {

                                                // If Exist, Remove Selected Position from List
                                                categoryAdapter.getSelectedPositions().remove(indexOf);
                                                ((GridItemView) view).display(false);
                                                selectCategoies.remove((Accounting) parent.getItemAtPosition(position));
                                                selectPositionCategoies.remove(indexOf);
                                            } else {

                                                // If Not Exists, Add Selected Position
                                                categoryAdapter.getSelectedPositions().add(position);
                                                ((GridItemView) view).display(true);
                                                selectCategoies.add((Accounting) parent.getItemAtPosition(position));
                                                selectPositionCategoies.add(position);
                                            }
                                        });

                                        // The filter button is only wired when rows exist, so on
                                        // an empty result the panel can't be opened.
                                        Button filterButton = (Button) findViewById(R.id.filterButton);
                                        viewTouch = (LinearLayout) findViewById(R.id.viewTouch);
                                        bgView = (LinearLayout) findViewById(R.id.bgView);

                                        filterButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opening starts from a fresh copy of the applied
                                                // filter, which throws away picks left over from a
                                                // panel closed without Save.
                                                resetFilter();

                                                // The list is disabled while the panel is open;
                                                // hideFilter enables it again.
                                                list.setEnabled(false);
                                                // Slides the panel in from one screen width to the
                                                // right, 0 to 0 on Y, over 400 ms; fillAfter keeps
                                                // it at the end position.
                                                Animation show = new TranslateAnimation(width, 0, 0, 0);
                                                show.setDuration(400);
                                                show.setFillAfter(true);
                                                viewFilter.startAnimation(show);
                                                viewFilter.setVisibility(View.VISIBLE);
                                                bgView.setVisibility(View.VISIBLE);

                                                viewTouch.setVisibility(View.VISIBLE);
                                                // The touch layer outside the panel consumes every
                                                // event; a finger lift discards pending picks and
                                                // closes the panel.
                                                viewTouch.setOnTouchListener(new View.OnTouchListener() {
                                                    @SuppressLint("ClickableViewAccessibility")
                                                    @Override
                                                    public boolean onTouch(View v, MotionEvent ev) {
                                                        if (ev.getAction() == MotionEvent.ACTION_UP) {

                                                            resetFilter();
                                                            hideFilter();
                                                        }
                                                        return true;
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    // Runs for both empty and non-empty results: with rows it
                                    // builds the list, and with none it only sets the empty view.
                                    setData();

                                    // The tutorial Start button appears once the load finishes,
                                    // whether it held rows, none, or failed. Until then the overlay
                                    // from onCreate keeps blocking touches.
                                    if (!launchedBefore) {
                                        setTutorialVisible();
                                    }

                                } catch (JSONException e) {
                                    // Reached when the body isn't valid JSON or a row lacks a key,
                                    // since getString and getDouble throw on a missing name.
                                    progress.dismiss();
                                    e.printStackTrace();
                                    Helper.alert(FDEDMM16001Activity.this, getString(R.string.error1));
                                    if (!launchedBefore) {
                                        setTutorialVisible();
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Builds the shown list from the applied filter. Categories alone give all rows in those
     * categories, groups alone give all rows in those groups, and both give the intersection.
     * Neither gives every row, and the result is always sorted heaviest first.
     */
    private void setData() {

        if (accountings.size() > 0) {
            ArrayList<Accounting> pdItems = new ArrayList();
            ArrayList<Accounting> tempiTems = new ArrayList();
            List<Accounting> filterPg = new ArrayList();

            if (selectedCategory.size() > 0) {

                for (Accounting accounting : selectedCategory) {
                    // One selected category tile adds the full list of rows for its category code.
                    pdItems.addAll(groupCate.get(accounting.getProductCategory()));
                }

                // With groups also selected, the category rows are filtered once per group and the
                // results joined. Example: categories [C] and groups [G1, G2] give the C rows of
                // G1 followed by the C rows of G2, and the sort below merges them.
                if (selectedGroup.size() > 0) {

                    tempiTems = pdItems;
                    pdItems = new ArrayList();

                    for (Accounting accounting : selectedGroup) {
                        filterPg = tempiTems.stream().filter(item -> item.getProductGroupCode().equals(accounting.getProductGroupCode())).collect(Collectors.toList());
                        pdItems.addAll(filterPg);
                    }
                }
            } else if (selectedGroup.size() > 0) {

                for (Accounting accounting : selectedGroup) {
                    // Groups with no category adds each group's full row list from groupPG.
                    pdItems.addAll(groupPG.get(accounting.getProductGroupCode()));
                }
            } else {
                // This is the accountings object itself, so the sort below works on it in place,
                // and it is already in that order.
                pdItems = accountings;
            }

            // Needed because rows joined from several groups or categories come out grouped, not
            // by weight.
            Collections.sort(pdItems, new Comparator<Accounting>() {
                @Override
                public int compare(Accounting o1, Accounting o2) {
                    return Double.compare(o2.getStockWgh(), o1.getStockWgh());
                }
            });

            // A new adapter is built on every call, so the search listener is set again to filter
            // this adapter instead of the old one.
            final FDEDMM16001Adapter adapterItem = new FDEDMM16001Adapter(this, R.layout.lv16001_cell, pdItems, myLocale);

            SearchView searchFinding = (SearchView) this.findViewById(R.id.searcView16001);

            searchFinding.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    adapterItem.getFilter().filter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });

            list.setAdapter(adapterItem);
            // Reapplies any text already in the search box, so changing the filter doesn't drop
            // the current search.
            if (searchFinding.getQuery().length() > 0) {
                adapterItem.getFilter().filter(searchFinding.getQuery());
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                    // The row comes from the adapter, so the position refers to the
                    // search-filtered rows on screen.
                    Accounting item = (Accounting) list.getAdapter().getItem(position);

                    Intent writePageIntent = new Intent(FDEDMM16001Activity.this, FDEDMM16002Activity.class);
                    writePageIntent.putExtra("org", org);
                    writePageIntent.putExtra("accounting", item);
                    writePageIntent.putExtra("program", program);
                    startActivity(writePageIntent);
                }
            });
        } else {

            //locate Empty view to listView
            View emptyView = findViewById(R.id.empty);
            // Only set on the no-rows path; the ListView shows this view while its adapter is
            // empty or absent.
            list.setEmptyView(emptyView);
        }
    }

    /**
     * Hides the default title and puts the org name into the toolbar's own TextView; org must
     * already be read from the extras.
     */
    private void setToolbar() {

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView txtVw = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtVw.setText(org.getOrgName());

        Helper.setFontThai(this, txtVw, org.getOrgName());
    }

    /**
     * Slides the panel from 0 back out to one screen width to the right over 400 ms, hides the
     * dimmed background and enables the list again.
     */
    private void hideFilter() {

        viewFilter.clearAnimation();
        Animation hide = new TranslateAnimation(0, width, 0, 0);
        hide.setDuration(400);
        hide.setFillAfter(true);
        viewFilter.startAnimation(hide);
        bgView.setVisibility(View.GONE);
        // The view is INVISIBLE at once, but fillAfter keeps the animation drawing until it ends;
        // onAnimationEnd then clears the animation.
        viewFilter.setVisibility(View.INVISIBLE);
        list.setEnabled(true);

        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                viewFilter.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The View parameter is unused; the signature fits Android's XML onClick handler form. Only
     * the pending picks and the tile highlights are cleared; the applied filter and the list stay
     * as they are until setFilter.
     */
    public void clearFilter(View view) {

        selectCategoies.clear();
        selectGroups.clear();
        selectPositionCategoies.clear();
        selectPositionGroups.clear();
        // New empty position lists, then invalidateViews, make every tile redraw unselected.
        categoryAdapter.setSelectedPositions(new ArrayList<Integer>());
        productAdapter.setSelectedPositions(new ArrayList<Integer>());
        productGridView.invalidateViews();
        categoryGridView.invalidateViews();
    }

    /**
     * Applies the pending picks by taking their references, rebuilds the list, and closes the
     * panel.
     */
    public void setFilter(View view) {

        // Sharing the list objects is harmless for the Accounting lists, because the next
        // resetFilter builds new pending lists before any tap can change them.
        selectedCategory = selectCategoies;
        selectedGroup = selectGroups;
        selectedPositionCategoies = selectPositionCategoies;
        selectedPositionGroups = selectPositionGroups;
        setData();
        hideFilter();
    }

    /**
     * Makes new pending lists that copy the applied ones element by element, hands the position
     * lists to the grid adapters, and redraws both grids so the tiles match the applied filter.
     */
    private void resetFilter() {

        selectCategoies = new ArrayList<>();
        selectGroups = new ArrayList<>();
        selectPositionCategoies = new ArrayList();
        selectPositionGroups = new ArrayList();

        for (Accounting category : selectedCategory) {
            selectCategoies.add(category);
        }

        for (Accounting group : selectedGroup) {
            selectGroups.add(group);
        }

        for (int i = 0; i < selectedPositionCategoies.size(); i++) {
            selectPositionCategoies.add(selectedPositionCategoies.get(i));
        }

        for (int i = 0; i < selectedPositionGroups.size(); i++) {
            selectPositionGroups.add(selectedPositionGroups.get(i));
        }

        categoryAdapter.setSelectedPositions(selectPositionCategoies);
        productAdapter.setSelectedPositions(selectPositionGroups);
        categoryGridView.invalidateViews();
        productGridView.invalidateViews();
    }

    /**
     * Shows the tutorial overlay and lets it consume every touch, so nothing beneath it responds
     * until its Start button hides it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTutorial() {

        RelativeLayout tutoLayout = (RelativeLayout) findViewById(R.id.tutorialView);
        tutoLayout.setVisibility(View.VISIBLE);

        tutoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                return true;
            }
        });
    }

    /**
     * Reveals the overlay's Start button; a tap hides the overlay and saves the launch flag so the
     * tutorial doesn't appear on later starts.
     */
    private void setTutorialVisible() {

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelativeLayout tutoLayout = (RelativeLayout) findViewById(R.id.tutorialView);
                tutoLayout.setVisibility(View.GONE);

                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putBoolean("launchedFDEDMM16001", true);
                // commit writes synchronously and returns a success flag, which is ignored here.
                editor.commit();
            }
        });
    }

    /**
     * Inner adapter for the category grid; a tile shows a chill or frozen label rather than the
     * code, and is highlighted when its position is in selectedPositions.
     */
    public class CategoryFilterAdapter extends BaseAdapter {

        private Context context;
        private int itemLayoutId;
        private List<Accounting> accountings = null;
        /**
         * Raw list of Integer positions that the activity's tap handlers and resetFilter also read
         * or replace.
         */
        private List selectedPositions;

        public CategoryFilterAdapter(Context context, int itemLayoutId, List<Accounting> pgCodeItems) {

            this.itemLayoutId = itemLayoutId;
            this.context = context;
            this.accountings = pgCodeItems;
            this.selectedPositions = new ArrayList();
        }

        @Override
        public int getCount() {
            return accountings.size();
        }

        @Override
        public Accounting getItem(int position) {
            return accountings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List getSelectedPositions() {
            return this.selectedPositions;
        }

        public void setSelectedPositions(List item) {
            this.selectedPositions = item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            GridItemView item;

            // A recycled view is cast to GridItemView, which holds because this adapter only ever
            // creates GridItemView cells.
            if (row == null) {
                item = new GridItemView(this.context, itemLayoutId);
            } else {
                item = (GridItemView) row;
            }

            String cateText = "";

            // Only "C" counts as chill; "F", which includes the mapped "FZ", and any other code
            // get the frozen label.
            if (accountings.get(position).getProductCategory().equals("C")) {
                cateText = getString(R.string.chill);
            } else {
                cateText = getString(R.string.frozen);
            }

            // contains boxes the int position, so it matches the Integers stored by the tap
            // handlers.
            item.display(cateText, selectedPositions.contains(position));

            return item;
        }
    }

    /**
     * Inner grid cell that inflates a tile layout into itself and switches between the selected
     * and unselected look.
     */
    public class GridItemView extends FrameLayout {

        private TextView txtProductGroupName;
        private RelativeLayout rowDetail;
        private ImageView checkImage;

        public GridItemView(Context context, int layoutId) {

            super(context);

            // The cast requires an Activity context, which is what both adapters pass in.
            Activity activity = (Activity) context;
            activity.getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(layoutId, this);

            // Before the view is attached, getRootView returns this view itself, so the lookups
            // search only this cell's inflated children.
            txtProductGroupName = (TextView) getRootView().findViewById(R.id.productText);
            rowDetail = (RelativeLayout) getRootView().findViewById(R.id.rowDetail);
            checkImage = (ImageView) getRootView().findViewById(R.id.checkImage);
        }

        public void display(String productText, boolean isSelected) {

            txtProductGroupName.setText(productText);

            // The Thai-aware font call is skipped for empty labels.
            if (!productText.isEmpty()) {
                Helper.setFontThai(getContext(), txtProductGroupName, productText, R.dimen.text_6);
            }

            display(isSelected);
        }

        /**
         * Called on its own from the tap handlers to restyle a tile without setting its text
         * again.
         */
        public void display(boolean isSelected) {
            if (isSelected) {
                rowDetail.setBackgroundResource(R.drawable.filter2_bg);
                checkImage.setVisibility(View.VISIBLE);
                // FrameLayout has no getColor, so this resolves to the enclosing activity's
                // Context.getColor.
                txtProductGroupName.setTextColor(getColor(R.color.color14));
            } else {
                rowDetail.setBackgroundResource(R.drawable.filter1_bg);
                checkImage.setVisibility(View.GONE);
                txtProductGroupName.setTextColor(getColor(R.color.color24));
            }
        }
    }

    /**
     * Inner adapter for the product group grid; it works like CategoryFilterAdapter but labels
     * each tile with its representative row's product group name.
     */
    public class ProductFilterAdapter extends BaseAdapter {

        private Context context;
        private int itemLayoutId;
        private List<Accounting> accountings = null;
        private List selectedPositions;

        public ProductFilterAdapter(Context context, int itemLayoutId, List<Accounting> pgCodeItems) {

            this.itemLayoutId = itemLayoutId;
            this.context = context;
            this.accountings = pgCodeItems;
            this.selectedPositions = new ArrayList();
        }

        @Override
        public int getCount() {
            return accountings.size();
        }

        @Override
        public Accounting getItem(int position) {
            return accountings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List getSelectedPositions() {
            return this.selectedPositions;
        }

        public void setSelectedPositions(List item) {
            this.selectedPositions = item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            GridItemView item;

            if (row == null) {
                item = new GridItemView(this.context, itemLayoutId);
            } else {
                item = (GridItemView) row;
            }

            // The label is the group name chosen for the locale in loadAnalytic, and the highlight
            // comes from whether the position is in selectedPositions.
            item.display(accountings.get(position).getProductGroupName(), selectedPositions.contains(position));

            return item;
        }
    }
}
