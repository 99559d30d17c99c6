/*
 * Fetches the same per-grade rows from the same endpoint as the bar chart variant and plots them
 * as one line per grade. Each Swine gets StockWgh as its weight, and the plotted y value is its
 * getChillWgh(). onCreate stores the host locale and loads the typefaces, and onViewCreated
 * enables touch, drag and pinch zoom before starting loadData. loadData parses the rows into a
 * grade-to-list map and a sorted list of distinct dates without filling missing dates, and
 * setSwines turns each grade into a LineDataSet on the right axis with x as the date's index. The
 * host must be an FDEDMM02004Activity, and onCreate must run before setSwines, which reads the
 * stored locale.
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM02004Activity;
import midedor.oms_swine.custom.DateAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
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
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM020043Fragment extends Fragment {

    protected Typeface mTfRegular;
    protected Typeface font2;
    private ProgressDialog progress;
    private LineChart mChart;
    /**
     * Set in onCreate and read by setSwines for the date format and legend font; loadData uses its
     * own local copy.
     */
    Locale myLocale;

    public FDEDMM020043Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is already attached at this point, so getActivity() returns the host here.
        myLocale = ((FDEDMM02004Activity) getActivity()).getMyLocale();

        mTfRegular = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        font2 = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fdedmm010041, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChart = (LineChart) view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(true);

        // A coefficient closer to 1 makes a fling decelerate more slowly.
        mChart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);
        // Dragging across the chart moves the highlight along with the finger.
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(true);

        // Starts the request each time the view is created, with the organisation code and dates
        // from the host.
        loadData(((FDEDMM02004Activity) getActivity()).getOrg().getOrgCode(), ((FDEDMM02004Activity) getActivity()).getStartDate(), ((FDEDMM02004Activity) getActivity()).getEndDate());
    }


    public void loadData(final String store, final String startDate, final String endDate){
        // Supplies the last path segment of the request URL.
        String grade = ((FDEDMM02004Activity) getActivity()).getGradeType();
        Locale myLocale = ((FDEDMM02004Activity) getActivity()).getMyLocale();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        String serviceUrl = ((FDEDMM02004Activity) getActivity()).getOrg().getServiceUrl();

        // Same URL form as the bar chart: serviceUrl/FDEDMM020002G/store/startDate/endDate/grade,
        // concatenated without encoding.
        Request request = new Request.Builder()
                .url(serviceUrl + "/FDEDMM020002G/" + store + "/" + startDate + "/" + endDate + "/" + grade)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Something went wrong
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handling stops when Helper.body returns null.
                final String json = Helper.body(call, response, this);
                if (json == null) {
                    return;
                }

                // A detached fragment has no activity, and the response is then dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Parsing and chart updates run on the UI thread because they touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(json);

                            // A missing result array throws JSONException, which only dismisses
                            // the spinner.
                            JSONArray data = obj.getJSONArray("FDEDMM020002GResult");

                            if(data.length() > 0) {
                                HashMap<String, List<Swine>> map = new HashMap<>();
                                List<Swine> swines = new ArrayList<>();

                                JSONObject object = data.getJSONObject(0);
                                String minDate = object.getString("DocumentDate");
                                Date firstDate = Helper.formatDate(minDate);
                                List<Date> datesList = new ArrayList<>();

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject res = data.getJSONObject(i);

                                    String documentDate = res.getString("DocumentDate");
                                    String grade = res.getString("CarcassGrade");
                                    int livQty = res.getInt("ChillQty");
                                    // Read as a double and passed to Swine as its weight.
                                    double weight = res.getDouble("StockWgh");
                                    Date date = Helper.formatDate(documentDate);

                                    String gradeNameEng = res.getString("GradeNameEng");
                                    String gradeNameLoc = res.getString("GradeNameLoc");

                                    String gradeName = myLocale.getLanguage().equals("en") ? gradeNameEng : gradeNameLoc;

                                    Swine swine = new Swine(grade, livQty, weight, date, gradeName);
                                    swines.add(swine);

                                    // Dates collapse only when Date.equals matches to the
                                    // millisecond.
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

                                // No zero filling happens here, so a grade's line simply connects
                                // the dates it has rows for.
                                Collections.sort(datesList);
                                setSwines(map, firstDate, datesList) ;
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
     * Builds one LineDataSet per grade against the right axis, with x as the date's index and y as
     * getChillWgh(), then styles the legend and axes. When the chart already holds data, it only
     * notifies the chart of the change.
     */
    public void setSwines(HashMap<String, List<Swine>> swines, Date firstDate, List<Date> datesList){
        List<Float> xLabels = new ArrayList<>();
        DateAxisValueFormatter formatter = null;
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        float mRatio = getResources().getDisplayMetrics().density;
        float mediumTextSize = getResources().getDimension(R.dimen.text_size4) / mRatio;
        // Pixel dimensions are divided by density because the chart takes text sizes in dp.
        float smallTextSize = getResources().getDimension(R.dimen.text_size8)/ mRatio;




        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {

            // generate list of x index
            for (int x = 0; x < datesList.size(); x++) {
                xLabels.add(new Float(x));
            }

            ArrayList<Integer> colors = new ArrayList<Integer>();

            int blue = Color.rgb(52, 152, 219);
            int red = Color.rgb(231,76,60);


            colors.add(blue);
            colors.add(red);


            // The template order here is the reverse of the bar chart's, so the colors after the
            // first two differ between the two charts.
            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);


            int i = 0;
            for(String key : swines.keySet()) {
                List<Swine> group = swines.get(key);

                ArrayList<Entry> values = new ArrayList<Entry>();

                // Entries are added in row order, and the line chart expects ascending x, which
                // holds when a grade's rows arrive in date order.
                for (int x = 0; x < group.size(); x++) {
                    Date date = group.get(x).getDocumentDate();

                    // x is the date's position in the sorted list; e.g. the third distinct date
                    // gives x = 2.
                    values.add(new Entry(datesList.indexOf(date), (float)(group.get(x).getChillWgh())));
                }


                LineDataSet d = new LineDataSet(values, getString(R.string.yield) + "-" + group.get(0).getGradeName());
                // Lines use the right axis, whose labels are hidden later in this method.
                d.setAxisDependency(YAxis.AxisDependency.RIGHT);
                d.setColor(colors.get(i));
                d.setCircleColor(colors.get(i));
                // Line width goes from a pixel dimension to dp, and circles are drawn 1 unit wider
                // than the line.
                float mRatio1 = getResources().getDimension(R.dimen.line_width)/mRatio;
                d.setLineWidth(mRatio1);
                d.setCircleRadius(mRatio1 + 1f);
                d.setFillAlpha(65);
                d.setFillColor(Color.WHITE);
                d.setHighlightEnabled(false);
                d.setDrawCircleHole(false);
                dataSets.add(d);
                i++;
            }

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setValueTextSize(mediumTextSize + 1f);
            data.setValueFormatter(new DecimalValueFormatter(2));

            // set data
            mChart.setData(data);
            SimpleDateFormat sdf = Helper.getDateShortFormat(myLocale.getLanguage());
            formatter = new DateAxisValueFormatter(xLabels, datesList, sdf);

        }

        // The 2.5 s horizontal animation runs on every call, including the refresh path.
        mChart.animateX(2500);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // font2 is applied to the legend only for Thai; other languages keep the default legend
        // font.
        if(myLocale.getLanguage().equals("th")){
            l.setTypeface(font2);
        }
        l.setTextSize(smallTextSize);

        // modify the legend ...
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(10f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(-0.5f);
        xAxis.setTextSize(mediumTextSize);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(-0.5f);
        // A half-unit margin on each side keeps the end points off the edges; e.g. three dates
        // give a range of -0.5 to 2.5.
        xAxis.setAxisMaximum(xLabels.size() - 0.5f);


        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(mediumTextSize);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        // The left axis keeps its grid lines and labels, while the right axis below draws neither
        // its line nor its labels.
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

    }
}
