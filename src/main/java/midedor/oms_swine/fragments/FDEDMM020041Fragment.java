/*
 * Fetches yield figures for the host activity's organisation and date range from a web service and
 * plots them as a line chart, one point per record in date order. onViewCreated configures the
 * chart, reads the organisation code and dates from FDEDMM02004Activity, and calls loadData, which
 * shows a progress dialog and sends an asynchronous OkHttp request. The response is parsed on the
 * UI thread into Swine records whose yield is derived from the graded and live weights. The
 * records are sorted by date and passed to setSwines, which builds or refreshes the data set and
 * sets up the legend and axes. The dialog is dismissed after parsing, on request failure, and when
 * the activity has gone.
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

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM02004Activity;
import midedor.oms_swine.custom.DateAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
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

public class FDEDMM020041Fragment extends Fragment {

    private LineChart mChart;
    protected Typeface mTfRegular;
    protected Typeface font2;

    /**
     * A new dialog is created on each loadData call; the request callbacks dismiss it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        this.font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm010041, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mChart = (LineChart) view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);


        mChart.setTouchEnabled(true);


        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);


        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);


        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // The host must be FDEDMM02004Activity, or this cast throws; its start and end dates go
        // into the request path unchanged.
        FDEDMM02004Activity fdedmm02004Activity = (FDEDMM02004Activity) getActivity();
        String orgCode = fdedmm02004Activity.getOrg().getOrgCode();
        String startDate = fdedmm02004Activity.getStartDate();
        String endDate = fdedmm02004Activity.getEndDate();

        loadData(orgCode, startDate, endDate);

    }

    /**
     * Grade type and the head flag are read from the activity when the call is made, not passed
     * in. The head flag is a Boolean that is unboxed later, so the activity must return a non-null
     * value.
     */
    public void loadData(String orgCode, String startDate, String endDate) {

        FDEDMM02004Activity fdedmm02004Activity = (FDEDMM02004Activity) getActivity();
        String gradeType = fdedmm02004Activity.getGradeType();
        Boolean IsHead = fdedmm02004Activity.getHead();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The client waits up to 120 s to connect and 100 s between reads before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        String endPoint = "/FDEDMM020001Main/";

        fdedmm02004Activity = (FDEDMM02004Activity) getActivity();
        String server = fdedmm02004Activity.getOrg().getServiceUrl();

        // The URL is the organisation's service base URL followed by /FDEDMM020001Main/, then the
        // org code, start date and end date as path segments.
        Request request = new Request.Builder()
                .url(server + endPoint + orgCode + "/" + startDate + "/" + endDate)
                .build();

        // enqueue runs these callbacks on an OkHttp background thread, which is why the chart work
        // below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                // The fragment may have been detached while the request ran; in that case there is
                // no activity to post to, so the dialog is closed and the response is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);


                            // An empty result array leaves the chart untouched, since setSwines
                            // reads the first record and must not receive an empty list.
                            if (json.getJSONArray("FDEDMM020001MainResult").length() > 0) {
                                ArrayList<Swine> listSwines = new ArrayList<>();
                                for (int i = 0; i < json.getJSONArray("FDEDMM020001MainResult").length(); i++) {
                                    JSONObject element = json.getJSONArray("FDEDMM020001MainResult").getJSONObject(i);

                                    String documentDate = element.getString("DocumentDate");
                                    int swineQty = element.getInt("SwineQty");
                                    double swineWgh = element.getDouble("SwineWgh");

                                    int gradeQty;
                                    double gradeWgh;
                                    // Grade type "B" takes the stock quantity and weight; any
                                    // other value, null included, takes the chill figures.
                                    if ("B".equals(gradeType)) {
                                        gradeQty = element.getInt("StockQty");
                                        gradeWgh = element.getDouble("StockWgh");
                                    }else{
                                        gradeQty = element.getInt("ChillQty");
                                        gradeWgh = element.getDouble("ChillWgh");
                                    }
                                    double newGradewWgh = gradeWgh;
                                    // With the head flag set, head and entrails weights are added
                                    // to the graded weight, and this sum is both stored in the
                                    // record and used for the yield.
                                    if(IsHead){
                                        newGradewWgh += (element.getDouble("HeadWgh") + element.getDouble("EntrailsWgh"));
                                    }

                                    // Yield is the graded weight as a percentage of live weight,
                                    // and stays 0 when live weight is not positive; for example,
                                    // live 1000, chill 750, head 50 and entrails 30 give (830 /
                                    // 1000) * 100 = 83.0.
                                    double yield = 0.0;
                                    if(swineWgh> 0.0){
                                        yield = (newGradewWgh / swineWgh) * 100.0;
                                    }


                                    Swine modelSwine = new Swine(
                                            Helper.formatDate(documentDate),
                                            swineQty,
                                            swineWgh,
                                            gradeQty,
                                            newGradewWgh,
                                            yield,
                                            0,
                                            0.0,
                                            0.0);
                                    listSwines.add(modelSwine);
                                }

                                // Points are placed by list position, so sorting by date puts them
                                // in time order.
                                listSwines.sort(new Comparator<Swine>() {
                                    @Override
                                    public int compare(Swine o1, Swine o2) {
                                        return o1.getDocumentDate().compareTo(o2.getDocumentDate());
                                    }
                                });

                                setSwines(listSwines);

                            }
                            // The dialog is dismissed both here and when a JSON key is missing or
                            // the text is not valid JSON.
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
     * Builds three parallel lists: an entry with x = i and y = the record's yield, floatDates
     * holding i, and dates holding the record's date, so the axis formatter can map each x back to
     * a date. The list must be non-empty.
     */
    public void setSwines(ArrayList<Swine> listSwines){
        List<Float> floatDates = new ArrayList<>();
        List<Date> dates = new ArrayList<>();
        Date dateSw;

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Index 0 is handled before the loop, which then continues from 1 in the same way.
        dateSw = listSwines.get(0).getDocumentDate();

        yVals.add(new Entry(0, (float)listSwines.get(0).getYield()));
        floatDates.add(new Float(0));
        dates.add(dateSw);

        for (int i = 1; i < listSwines.size(); i++) {
            dateSw = listSwines.get(i).getDocumentDate();
            yVals.add(new Entry(i, (float)listSwines.get(i).getYield()));
            floatDates.add(new Float(i));
            dates.add(dateSw);
        }

        float density = getResources().getDisplayMetrics().density;
        float size4 = getResources().getDimension(R.dimen.text_size4);
        float textSize4 = size4/density;

        float size8 = getResources().getDimension(R.dimen.text_size8);
        float textSize8 = size8/density;

        LineDataSet set1;

        set1 = new LineDataSet(yVals, getString(R.string.yield));

        // On a repeat call, the existing first data set receives the new values and the chart is
        // told to recompute; the set built just above is kept only when the chart has no data yet.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {

            // The yield line is plotted against the right axis, whose labels and axis line are
            // hidden below.
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set1.setColor(Color.rgb(1, 131, 180));
            set1.setCircleColor(Color.rgb(1, 131, 180));

            float size = getResources().getDimension(R.dimen.line_width);
            // The line width dimension is converted from pixels to the density-independent value
            // the library takes, and the point circles are one unit larger.
            float dim = size/density;

            set1.setLineWidth(dim);
            set1.setCircleRadius(dim+1f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.WHITE);
            set1.setHighlightEnabled(false);
            set1.setDrawCircleHole(false);

            // create a data object with the data sets
            LineData data = new LineData(set1);

            data.setValueTextSize(textSize4+1f);
            data.setValueFormatter(new DecimalValueFormatter(2));

            // set data
            mChart.setData(data);
        }

        // This runs on both paths, so every load replays a 2.5 s left-to-right animation.
        mChart.animateX(2500);
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setForm( Legend.LegendForm.LINE);
        l.setTypeface(font2);
        l.setTextSize(textSize8);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);


        FDEDMM02004Activity fdedmm02004Activity = (FDEDMM02004Activity) getActivity();
        Locale myLocale = fdedmm02004Activity.getMyLocale();
        // Axis dates use the short date format for the host activity's language.
        SimpleDateFormat formatter = Helper.getDateShortFormat(myLocale.getLanguage());


        DateAxisValueFormatter formatter1 =  new DateAxisValueFormatter(floatDates,dates, formatter);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(-0.5f);
        xAxis.setTextSize(textSize4);
        xAxis.setTextColor( Color.BLACK);

        xAxis.setGranularity(1f);
        // The axis extends half a unit past the first and last index so end points are not drawn
        // on the edge; with 3 records it spans -0.5 to 2.5, and granularity 1 keeps labels on the
        // whole indexes that have dates.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(floatDates.size()-0.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(formatter1);

        // The left axis keeps its labels and grid lines, with the same text size and colour as the
        // x-axis.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(textSize4);
        leftAxis.setTextColor( Color.BLACK);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

    }
}
