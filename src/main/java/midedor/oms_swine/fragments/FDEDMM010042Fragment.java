/*
 * Fetches swine quantity records by grade for the host activity's organisation, date range and
 * program sub-path, then draws one line per grade on a chart. onCreate caches the locale and two
 * typefaces, and onViewCreated sets up the chart before calling loadData. loadData shows a spinner
 * and sends an asynchronous OkHttp GET. On the UI thread the response is parsed, sorted by
 * document date and grouped by grade code, then passed with a sorted list of distinct dates to
 * setSwines. setSwines places each date at its list index on the x axis. Every lifecycle step
 * casts the host to FDEDMM01004Activity, so the fragment only works inside that activity.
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

public class FDEDMM010042Fragment extends Fragment {

    protected Typeface mTfRegular;
    /**
     * Applied to the legend only when the locale language is "th".
     */
    protected Typeface font2;
    /**
     * Read once from the host activity; setSwines uses it to pick the legend typeface and the
     * short date format.
     */
    Locale myLocale;
    private LineChart mChart;
    /**
     * A new spinner is created on each loadData call and replaces the previous reference; the
     * network callbacks dismiss it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        myLocale = ((FDEDMM01004Activity)getActivity()).getMyLocale();
        mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain a LineChart with id chart, because onViewCreated looks
        // it up there.
        View view = inflater.inflate(R.layout.fragment_fdedmm010041,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChart = view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);

        // The chart library reads this as a friction factor between 0 and 1; a value near 1 lets a
        // fling slow down gradually.
        mChart.setDragDecelerationFrictionCoef(0.9f);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        mChart.setPinchZoom(true);

        // The chart must be configured before this call, because setSwines writes into mChart once
        // the response arrives.
        loadData(((FDEDMM01004Activity)getActivity()).getOrg().getOrgCode(),
                ((FDEDMM01004Activity)getActivity()).getStartDate(),
                ((FDEDMM01004Activity)getActivity()).getEndDate());

    }

    public void loadData(String  breeder, String startDate, String endDate){
        // This local copy shadows the field and picks the grade name language for each record.
        Locale myLocale =  ((FDEDMM01004Activity)getActivity()).getMyLocale();
        String subPath = ((FDEDMM01004Activity)getActivity()).getProgram().getSubPath();
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String url = ((FDEDMM01004Activity)getActivity()).getOrg().getServiceUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // Path segments are joined as given, without encoding; for example breeder "B01", start
        // "s", end "e" and sub-path "p" give url + "/FDEDMM010002G/B01/s/e/p".
        Request request = new Request.Builder()
                .url(url + "/FDEDMM010002G/" + breeder+"/" + startDate+"/" + endDate+ "/" + subPath)
                .build();
        // OkHttp calls these callbacks on a background thread, so chart work is posted back with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only closes the spinner and logs the exception, so the chart
                // stays empty and no message is shown.
                progress.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // When Helper.body yields null, nothing is parsed or drawn.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // getActivity returns null once the fragment is detached; the response is then
                // dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json = new JSONObject(responseData);
                            // The body must be a JSON object holding the FDEDMM010002GResult
                            // array; a missing key or field throws JSONException, which the catch
                            // below handles.
                            JSONArray jarr = json.getJSONArray("FDEDMM010002GResult");
                            HashMap<String,List<Swine>> swineGroupMap = new HashMap<>();
                            // An empty array draws nothing, but the spinner is still dismissed.
                            if(jarr.length()>0) {
                                // Taken from the first record as the server returned it, before
                                // the date sort below.
                                Date minimumDate  = Helper.formatDate(jarr.getJSONObject(0).getString("DocumentDate"));
                                List<Date> dateList = new ArrayList<>();
                                List<Swine> swineList = new ArrayList<Swine>();
                                for(int i =0;i<jarr.length();i++){
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    String documentDate = jobj.getString("DocumentDate");
                                    String swineGrade = jobj.getString("SwineGrade");
                                    int swineQty = jobj.getInt("SwineQty");
                                    double swineWgh = jobj.getDouble("SwineWgh");
                                    String gradeNameEng = jobj.getString("GradeNameEng");
                                    String gradeNameLoc = jobj.getString("GradeNameLoc");

                                    Date docdate = Helper.formatDate(documentDate);
                                    String gradeName;
                                    // Uses English grade names for "en" and local names for every
                                    // other language.
                                    if (myLocale.getLanguage().equals("en")) {
                                        gradeName = gradeNameEng;
                                    } else {
                                        gradeName = gradeNameLoc;
                                    }
                                    Swine swine = new Swine(docdate,swineQty,swineWgh,swineGrade,gradeNameEng,gradeNameLoc,gradeName);
                                    swineList.add(swine);
                                }
                                // Sorts ascending by date so that each grade's list and the date
                                // list are built in date order; line data sets expect their
                                // entries ordered by x.
                                Collections.sort(swineList, new Comparator<Swine>() {
                                    @Override
                                    public int compare(Swine o1, Swine o2) {
                                        return o1.getDocumentDate().compareTo(o2.getDocumentDate());
                                    }
                                });
                                for(int i = 0;i<swineList.size();i++){

                                    Swine swine = swineList.get(i);
                                    // contains compares Date values exactly, so records with
                                    // identical timestamps share one x slot.
                                    if(!dateList.contains(swine.getDocumentDate()))
                                        dateList.add(swine.getDocumentDate());
                                    // Groups by grade code rather than display name, and each
                                    // group keeps the sorted date order.
                                    if(!swineGroupMap.containsKey(swine.getSwineGrade())) {
                                        List<Swine> swineGroup = new ArrayList<>();
                                        swineGroup.add(swine);
                                        swineGroupMap.put(swine.getSwineGrade(),swineGroup);
                                    }
                                    else{

                                        swineGroupMap.get(swine.getSwineGrade()).add(swine);
                                    }
                                }
                                // For example, records dated d3, d1, d1, d2 become d1, d1, d2, d3
                                // after the sort, giving dateList [d1, d2, d3] with d2 at index 1.
                                Collections.sort(dateList);
                                setSwines(swineGroupMap,minimumDate,dateList);
                            }
                            progress.dismiss();
                        }catch (JSONException ex){

                            // A malformed response only closes the spinner and shows no message.
                            progress.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one LineDataSet per grade, with x set to the index of the record's date in dateList
     * and y set to its quantity. It then styles the legend and axes. If the chart already holds
     * data, it only refreshes that data and does not rebuild the data sets or the date formatter.
     */
    public void  setSwines(HashMap<String,List<Swine>> swineGroupMap,Date minimumDate,List<Date> dateList){
        List<Float> dateIndexList = new ArrayList<>();

        long minD = minimumDate.getTime();

        LineDataSet set1;
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Dimensions are in pixels; dividing by density turns them into dp, the unit that the
        // chart's text-size and line-width setters expect.
        float density = getResources().getDisplayMetrics().density;
        float axisTextSize = getResources().getDimension(R.dimen.text_size4)/density;
        float legendTextSize = getResources().getDimension(R.dimen.text_size8)/density;
        DateAxisValueFormatter dateAxisValueFormatter;
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            ((LineData)mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
            dateAxisValueFormatter = null;
        }
        else {
            Random random = new Random();
            // dateIndexList holds 0 to n-1 as floats and pairs each position with the same
            // position in dateList for the axis formatter.
            for (int i = 0;i<dateList.size();i++)
                dateIndexList.add((new Float(i)));
            // Two fixed colours are followed by the two library palettes. ew takes the next colour
            // for each grade, so the number of grades must not exceed the number of colours.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(Color.rgb(52,152,219));
            colors.add(Color.rgb(231,76,60));
            for( int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);
            for( int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);
            int ew = 0;
            // HashMap iteration order is not defined, so the order of grades and their colours
            // does not follow the grade codes.
            for(String key : swineGroupMap.keySet()){
                List<Swine> swineGroup = swineGroupMap.get(key);
                ArrayList<Entry> values = new ArrayList<Entry>();
                for (int i = 0; i < swineGroup.size(); i += 1) {

                    Date d = swineGroup.get(i).getDocumentDate();
                    // With dateList [d1, d2, d3], a record dated d2 with quantity 40 becomes
                    // Entry(1, 40).
                    values.add(new Entry(dateList.indexOf(d), swineGroup.get(i).getSwineQty()));
                }
                // Every group was created holding one record, so get(0) always exists; the label
                // is the quantity string, then "-", then the grade name.
                String label = getString(R.string.quantity) + "-" + swineGroup.get(0).getGradeName();
                set1 = new LineDataSet(values, label);
                // Plotted against the right axis, whose line and labels are hidden at the end of
                // this method.
                set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
                set1.setColor(colors.get(ew));
                set1.setCircleColor(colors.get(ew));
                float width = getResources().getDimension(R.dimen.line_width)/density;
                set1.setLineWidth(width);
                // Points are drawn one unit larger than the line width so they stand out from the
                // line.
                set1.setCircleRadius(width+1);
                set1.setFillAlpha(65);
                set1.setFillColor(Color.WHITE);
                set1.setHighlightEnabled(false);
                set1.setDrawCircleHole(false);
                dataSets.add(set1);
                ew+=1;

            }


            LineData data = new LineData(dataSets);
            data.setValueTextSize(axisTextSize + 1f);
            data.setValueFormatter(new DecimalValueFormatter(0));
            mChart.setData(data);
            SimpleDateFormat simpleDateFormat = Helper.getDateShortFormat(myLocale.getLanguage());
            // Turns an x index back into its date from dateList, formatted with the short date
            // pattern for the locale language.
            dateAxisValueFormatter = new DateAxisValueFormatter(dateIndexList,dateList,simpleDateFormat);
        }
        // Animates the lines in along the x axis over 2500 ms.
        mChart.animateX(2500);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        if(myLocale.getLanguage().equals("th")) {
            l.setTypeface(font2);
        }
        l.setTextSize(legendTextSize);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);

        l.setDrawInside(false);
        l.setXEntrySpace(10f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(-0.5f);
        xAxis.setTextSize(axisTextSize);
        xAxis.setTextColor(Color.BLACK);
        // A granularity of 1 keeps labels on whole indices, so each label matches exactly one
        // date.
        xAxis.setGranularity(1f);
        // A half-slot margin on each side keeps the end points off the edges; for example, 3 dates
        // give a range of -0.5 to 2.5.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(dateIndexList.size() - 0.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(dateAxisValueFormatter);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(axisTextSize);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
    }
}
