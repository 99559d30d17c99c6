/*
 * Plots swine quantities over time as a line chart for the organisation and date range held by the
 * hosting FDEDMM01004Activity. onViewCreated configures the chart and calls loadData, which shows
 * a progress dialog and sends an asynchronous HTTP GET. On the UI thread, the JSON response is
 * parsed into Swine records and sorted by date, and setSwines then plots one point per record. The
 * shared progress field is dismissed after a failure, after parsing, or when the fragment has been
 * detached.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM01004Activity;
import midedor.oms_swine.custom.DateAxisValueFormatter;
import midedor.oms_swine.custom.DecimalValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

public class FDEDMM010041Fragment  extends Fragment {

    private LineChart mChart;
    protected Typeface mTfRegular;
    protected Typeface font2;
    private ProgressDialog progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTfRegular   = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        // font2 is applied to the chart legend only when the locale language is Thai.
        font2   = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fdedmm010041, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChart = view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(true);

        mChart.setDragDecelerationFrictionCoef(0.9f);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        mChart.setPinchZoom(true);

        // The host activity must be FDEDMM01004Activity; with any other activity these casts throw
        // ClassCastException.
        String orgCode = ((FDEDMM01004Activity)getActivity()).getOrg().getOrgCode();
        String startDate = ((FDEDMM01004Activity)getActivity()).getStartDate();
        String endDate = ((FDEDMM01004Activity)getActivity()).getEndDate();
        loadData(orgCode, startDate, endDate);
    }

    public void loadData(String orgCode, String startDate, String endDate) {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        String serviceUrl = ((FDEDMM01004Activity)getActivity()).getOrg().getServiceUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // The request path is /FDEDMM010001/{orgCode}/{startDate}/{endDate}, appended to the org's
        // service URL, with the dates inserted exactly as the activity returns them.
        Request request = new Request.Builder()
                .url(serviceUrl+"/FDEDMM010001/"+orgCode+"/"+startDate+"/"+endDate)
                .build();

        // enqueue runs the request off the UI thread, and its callbacks arrive on an OkHttp worker
        // thread, so all view work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // getActivity() is null once the fragment is detached, so the error alert is shown
                // only while it is still attached.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Helper.alert(activity, activity.getString(R.string.error1));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = Helper.body(call, response, this);
                // When Helper.body yields null, handling stops here and nothing is parsed.
                if (responseData == null) {
                    return;
                }
                final Activity activity = getActivity();
                // If the fragment is detached, the dialog is closed and nothing is posted, since
                // there is no activity to run the chart update on.
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray obj = json.getJSONArray("FDEDMM010001Result");
                            // An empty result array leaves the chart unchanged and only closes the
                            // dialog. This check also guarantees that setSwines gets at least one
                            // record.
                            if(obj.length() > 0) {

                                ArrayList<Swine> swines = new ArrayList<>();
                                JSONObject jsonObject;

                                for(int i=0; i<obj.length(); i++) {
                                    jsonObject = obj.getJSONObject(i);
                                    // Each record needs DocumentDate, SwineQty and SwineWgh. A
                                    // missing key throws JSONException, which drops the whole
                                    // response; the weight is stored in Swine but not plotted
                                    // here.
                                    String date = jsonObject.getString("DocumentDate");
                                    int qty = jsonObject.getInt("SwineQty");
                                    double wght = jsonObject.getDouble("SwineWgh");
                                    swines.add(new Swine(Helper.formatDate(date), qty,wght));
                                }
                                // The sort matters because x positions are list indexes, so both
                                // the points and the date labels follow this order.
                                Collections.sort(swines, new Comparator<Swine>() {
                                    public int compare(Swine obj1, Swine obj2) {
                                        // ascending order by document date
                                        return obj1.getDocumentDate().compareTo(obj2.getDocumentDate());
                                    }
                                });
                                setSwines(swines);
                            }
                            progress.dismiss();
                        } catch (JSONException e) {
                            // If the JSON is malformed, the dialog is closed and the chart is left
                            // as it was.
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each entry has x = its index and y = SwineQty, so points are evenly spaced whatever the gap
     * between dates: records on days 1, 2 and 10 sit at x 0, 1 and 2. The list must be non-empty
     * and sorted by date.
     */
    public void setSwines(ArrayList<Swine> lists) {

        List<Float> xVals = new ArrayList<Float>();
        // xVals and dateVals are parallel lists, where index i holds x value i and the date of
        // record i; DateAxisValueFormatter uses them to label the axis.
        List<Date> dateVals = new ArrayList<Date>();
        ArrayList<Entry> values1 = new ArrayList<Entry>();
        Date startDate = lists.get(0).getDocumentDate();
        long startMonth = startDate.getTime();

        values1.add(new Entry(0, lists.get(0).getSwineQty()));
        xVals.add(new Float(0));
        dateVals.add(startDate);
        for (int i = 1; i < lists.size(); i++) {
            Date endDate = lists.get(i).getDocumentDate();

            values1.add(new Entry(i, lists.get(i).getSwineQty()));
            xVals.add(new Float(i));
            dateVals.add(endDate);
        }

        float density = getResources().getDisplayMetrics().density;

        float s = getResources().getDimension(R.dimen.text_size4);

        // Dividing a pixel dimension by density gives the dp value the chart's text sizes take, so
        // 24px at density 2 gives 12.
        float sizeEng = s / density;

        float s1 = getResources().getDimension(R.dimen.text_size8);

        float sizeEng1 = s1 / density;

        LineDataSet set1;
        set1 = new LineDataSet(values1, getString(R.string.swine_quantity));

        // On a reload with existing data, the first data set's values are replaced and the chart
        // is notified, which keeps its styling. The set built just above is then discarded.
        if (mChart.getData() != null &&
                ((LineData) mChart.getData()).getDataSetCount() > 0) {
            set1 = (LineDataSet) ((LineData) mChart.getData()).getDataSetByIndex(0);
            set1.setValues(values1);
            ((LineData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set1.setColor(Color.rgb(1, 131, 180));
            set1.setCircleColor(Color.rgb(1, 131, 180));

            // The line width is a pixel dimension turned into dp, and the dot radius is 1 larger,
            // so width 2 gives radius 3.
            float i = getResources().getDimension(R.dimen.line_width);
            float l = i / density;

            set1.setLineWidth(l);
            set1.setCircleRadius(l + 1);

            set1.setFillAlpha(65);
            set1.setFillColor(Color.WHITE);
            set1.setHighlightEnabled(false);
            set1.setDrawCircleHole(false);

            // create a data object with the datasets
            LineData data = new LineData(set1);
            data.setValueTextSize(sizeEng + 1);
            data.setValueFormatter(new DecimalValueFormatter(0));

            // set data
            mChart.setData(data);
        }
        // The chart replays a 2.5 second reveal along the x axis each time this method runs.
        mChart.animateX(2500);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        Locale myLocale = ((FDEDMM01004Activity) getActivity()).getMyLocale();
        if(myLocale.getLanguage().equals("th")) {
            l.setTypeface(font2);
         }
        l.setTextSize(sizeEng1);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        SimpleDateFormat dateFormat = Helper.getDateShortFormat(myLocale.getLanguage());
        DateAxisValueFormatter dateAxisValueFormatter = new DateAxisValueFormatter(
                xVals, dateVals,dateFormat);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset((float) -0.5);
        xAxis.setTextSize(sizeEng);
        xAxis.setTextColor(Color.BLACK);
        // Granularity 1 keeps axis labels on whole indexes, which are the only positions that have
        // a date in dateVals.
        xAxis.setGranularity(1);
        // Half a unit of margin on each side keeps the end points off the edges: 5 records span x
        // 0 to 4, and the axis runs from -0.5 to 4.5.
        xAxis.setAxisMinimum((float) -0.5);
        xAxis.setAxisMaximum(xVals.size() - 0.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(true);

        //Set way of x axis data displayed
        xAxis.setValueFormatter(dateAxisValueFormatter);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(sizeEng);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        // The data set is bound to this right axis, but the axis line and labels are hidden here.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
    }

}
