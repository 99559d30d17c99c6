/*
 * Fetches per-grade chilled carcass quantities for a date range from a web service and plots them
 * as a grouped bar chart, with one colored data set per grade. onCreate loads two typefaces, and
 * onViewCreated configures the chart and legend and then starts loadData with the store code and
 * dates from the host FDEDMM02004Activity. loadData sends an asynchronous OkHttp GET and, on the
 * UI thread, parses the rows into a grade-to-list map and a sorted list of distinct dates. It
 * fills dates a grade lacks with zero quantities and hands both structures to setSwines. setSwines
 * maps each date to its index on the x axis and lays out the bar groups. The host must be an
 * FDEDMM02004Activity, because every step casts getActivity() to it.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM02004Activity;
import midedor.oms_swine.custom.DateAxisValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM020042Fragment extends Fragment {

    /**
     * Font for the axis labels; both typefaces are loaded in onCreate, so they exist before
     * onViewCreated and setSwines read them.
     */
    protected Typeface mTfRegular;
    /**
     * Spinner created anew by each loadData call and dismissed on network failure, after parsing,
     * or on a JSON error.
     */
    private ProgressDialog progress;
    /**
     * Bound in onViewCreated; setSwines checks whether it already holds data to decide between
     * rebuilding and only refreshing.
     */
    private BarChart mChart;
    protected Typeface font2;

    public FDEDMM020042Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createFromAsset throws if the font file is missing from the app's assets.
        mTfRegular = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        font2 = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fdedmm020042, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChart = (BarChart) view.findViewById(R.id.barChart);
        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        // MPAndroidChart text sizes are given in dp, so the pixel dimension is divided by density;
        // e.g. 16dp at density 2 gives 32px / 2 = 16.
        float mRatio = getResources().getDisplayMetrics().density;
        float smallTextSize = getResources().getDimension(R.dimen.text_size8) / mRatio;
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTypeface(font2);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setXEntrySpace(5f);
        l.setTextSize(smallTextSize);

       // The request starts each time the view is created, using the organisation code and date
       // range held by the host activity.
       loadData(((FDEDMM02004Activity) getActivity()).getOrg().getOrgCode(), ((FDEDMM02004Activity) getActivity()).getStartDate(), ((FDEDMM02004Activity) getActivity()).getEndDate());
    }

    /**
     * The parameters and the activity's grade type become path segments as given, and the result
     * arrives asynchronously through the callback below.
     */
    public void loadData(final String store, final String startDate, final String endDate){
        String grade = ((FDEDMM02004Activity) getActivity()).getGradeType();
        Locale myLocale = ((FDEDMM02004Activity) getActivity()).getMyLocale();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Allows up to 120 s to connect and 100 s between reads; a new client is built on every
        // call.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        String serviceUrl = ((FDEDMM02004Activity) getActivity()).getOrg().getServiceUrl();

        // Produces serviceUrl/FDEDMM020002G/store/startDate/endDate/grade with plain
        // concatenation, so each value must already be valid path text.
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM020002G/" + store + "/" + startDate + "/" + endDate + "/" + grade)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the spinner is dismissed, the stack trace is logged, and
                // the chart keeps whatever it showed before.
                progress.dismiss();
                // Something went wrong
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handling stops when Helper.body returns null.
                final String json = Helper.body(call, response, this);
                if (json == null) {
                    return;
                }

                // A fragment detached before the response arrives has no activity, and the result
                // is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The dialog and chart are views, so parsing and drawing move to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting this
                        // Runnable and running it.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(json);

                            // Expects an object holding the array "FDEDMM020002GResult"; a missing
                            // key throws JSONException, which only dismisses the spinner.
                            JSONArray data = obj.getJSONArray("FDEDMM020002GResult");

                            // An empty array leaves the chart unchanged, and only the spinner is
                            // dismissed.
                            if(data.length() > 0) {
                                HashMap<String, List<Swine>> map = new HashMap<>();
                                List<Swine> swines = new ArrayList<>();

                                // firstDate comes from the first row as received, not from the
                                // earliest date.
                                JSONObject object = data.getJSONObject(0);
                                String minDate = object.getString("DocumentDate");
                                Date firstDate = Helper.formatDate(minDate);
                                List<Date> datesList = new ArrayList<>();

                                // Each row becomes a Swine with ChillQty as its quantity and 0 as
                                // its weight, grouped by CarcassGrade in arrival order.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject res = data.getJSONObject(i);

                                    String documentDate = res.getString("DocumentDate");
                                    String grade = res.getString("CarcassGrade");
                                    int livQty = res.getInt("ChillQty");

                                    Date date = Helper.formatDate(documentDate);

                                    String gradeNameEng = res.getString("GradeNameEng");
                                    String gradeNameLoc = res.getString("GradeNameLoc");

                                    // The English name is used only when the locale language is
                                    // "en"; any other language uses the local name.
                                    String gradeName = myLocale.getLanguage().equals("en") ? gradeNameEng : gradeNameLoc;

                                    Swine swine = new Swine(grade, livQty, 0, date, gradeName);
                                    swines.add(swine);

                                    // contains relies on Date.equals, so two rows collapse to one
                                    // date only when their times match to the millisecond.
                                    if (!datesList.contains(date)) {
                                        datesList.add(date);
                                    }

                                    if (!map.containsKey(grade)) {
                                        List<Swine> list = new ArrayList<>();
                                        list.add(swine);
                                        map.put(grade, list);
                                    }else {
                                        map.get(grade).add(swine);
                                    }
                                }
                                // After sorting, a date's index in this list is its x position,
                                // with the earliest date at 0.
                                Collections.sort(datesList);

                                //Set qty = 0 for grade into datesList that no data
                                for(String grade : map.keySet()){
                                    List<Swine> tempSwines = map.get(grade);

                                    // The grade's list is rescanned for every date, and zeros
                                    // inserted for earlier dates are part of later scans.
                                    for (int i = 0; i < datesList.size(); i++) {
                                        boolean flag = false;
                                        Date date = datesList.get(i);

                                        for(Swine s : tempSwines){
                                            Date dateData = s.getDocumentDate();

                                            if(date.equals(dateData)) {
                                                flag = true;
                                                break;
                                            }
                                        }

                                        if(!flag){
                                            Swine swine = new Swine(grade, 0, 0, date, tempSwines.get(0).getGradeName());
                                            // Inserting at i keeps each grade's list at one entry
                                            // per date, in datesList order, provided its rows
                                            // arrived in date order with at most one per date.
                                            // Example: dates [d0, d1, d2] and rows [d0, d2] give a
                                            // zero at index 1, so the list becomes [d0, d1, d2].
                                            // Filled entries carry the grade's name.
                                            map.get(grade).add(i, swine);
                                        }
                                    }
                                }
                                setSwines(map, firstDate, datesList);
                            }
                            // Reached both when data was charted and when the array was empty.
                            progress.dismiss();
                        } catch (JSONException e) {
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds one BarDataSet per grade with x as the index of each entry's date in datesList and y
     * as its ChillQty, and groups the bars when there is more than one grade. If the chart already
     * holds data sets, it only notifies the chart of the change instead of rebuilding.
     */
    public void setSwines(HashMap<String, List<Swine>> swines, Date firstDate, List<Date> datesList){
        List<Float> xLabels = new ArrayList<>();

        long epochTime = firstDate.getTime();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        float mRatio = getResources().getDisplayMetrics().density;
        float mediumTextSize = getResources().getDimension(R.dimen.text_size4) / mRatio;

        DateAxisValueFormatter formatter = null;


        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {

            // Data set i takes colors.get(i): two fixed colors first, then the two library
            // templates.
            ArrayList<Integer> colors = new ArrayList<Integer>();

            int blue = Color.rgb(52, 152, 219);
            int red = Color.rgb(231,76,60);


            colors.add(blue);
            colors.add(red);

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);


            Random rand = new Random();

            // One float per date, 0 to n-1; e.g. three dates give [0, 1, 2], which the formatter
            // maps back to dates.
            for (int i = 0; i < datesList.size(); i++) {
                Float date = new Float(i);
                xLabels.add(date);
            }

            int i = 0;

            // HashMap iteration order, not grade order, decides each grade's color and legend
            // position.
            for(String key : swines.keySet()){
                List<Swine> group = swines.get(key);

                ArrayList<BarEntry> values = new ArrayList<BarEntry>();

                for (int j = 0; j < group.size(); j++) {
                    Date date = group.get(j).getDocumentDate();
                    // Every Swine date was collected into datesList, so indexOf finds it; e.g. d1
                    // in [d0, d1, d2] gives x = 1.
                    values.add(new BarEntry(datesList.indexOf(date), group.get(j).getChillQty()));
                }


                // The label comes from the group's first entry, a filled-in zero or not.
                BarDataSet d = new BarDataSet(values,getString(R.string.quantity) + "-" + group.get(0).getGradeName());
                d.setColor(colors.get(i));
                dataSets.add(d);
                i++;
            }

            BarData data = new BarData(dataSets);
            // Bar value labels are drawn 1 unit larger than the axis text.
            data.setValueTextSize(mediumTextSize + 1f);


            mChart.setData(data);

            // The short date format is chosen by the host locale's language.
            SimpleDateFormat sdf = Helper.getDateShortFormat(((FDEDMM02004Activity) getActivity()).getMyLocale().getLanguage());

            // Maps each x index back to its date for the axis labels.
            formatter = new DateAxisValueFormatter(xLabels, datesList, sdf);
        }


        float groupSpace = 0.04f;
        int size = swines.keySet().size();
        if(size > 1) {
            float barSpace = 0.06f / size;
            // Bar and space widths shrink with the grade count; e.g. two grades give bar width
            // 0.45 and bar space 0.03.
            float barWidth = 0.9f / size;
            mChart.getBarData().setBarWidth(barWidth);
            mChart.getXAxis().setAxisMinimum(0);
            // Group width is size × (0.9 + 0.06) / size + 0.04 = 1 for any grade count, so each
            // date takes exactly one x unit.
            mChart.getXAxis().setAxisMaximum(0 + mChart.getBarData().getGroupWidth(groupSpace, barSpace) * size);
            // Bar width must be set before groupBars, which repositions the bars of date i to
            // start at x = i.
            mChart.groupBars(0, groupSpace, barSpace);
            mChart.invalidate();
        }else{
            // A single grade needs no grouping, so each bar stays centered on its date index.
            mChart.getBarData().setBarWidth(0.9f);
            mChart.getXAxis().setAxisMinimum(0);
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(-0.5f);

        xAxis.setTypeface(mTfRegular);
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f); // only intervals of 1 day

        if(size > 1){
            xAxis.setAxisMinimum(0);
            xAxis.setCenterAxisLabels(true);
            // With group width 1 starting at 0, date i spans i to i + 1, so the maximum is the
            // date count and the centered labels fall at i + 0.5.
            xAxis.setAxisMaximum(xLabels.size());

        }else{
            // A half-unit margin keeps the first bar, centered on 0, from being clipped.
            xAxis.setAxisMinimum(-0.5f);
        }

        xAxis.setValueFormatter(formatter);

        xAxis.setTextSize(mediumTextSize);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(mediumTextSize);
        // Both axes start at 0, so quantity bars always rise from the baseline.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(false);
        // The right axis keeps its grid lines but shows no labels.
        rightAxis.setDrawLabels(false);
        rightAxis.setTypeface(mTfRegular);
        rightAxis.setAxisMinimum(0f);
    }
}
