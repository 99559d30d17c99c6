/*
 * Shows swine quantities as a horizontal bar chart, with one bar series per sex and one bar
 * position per document date. The swine list arrives in the fragment arguments during onCreate.
 * Once the view exists, onViewCreated sorts the list by date, collects the distinct dates, groups
 * records by sex and pads each sex with zero-quantity records for dates it lacks. It then hands
 * the grouped map and the date list to setSwines. setSwines turns each sex into a data set of
 * per-date totals, labels the x-axis with dates in the host activity's locale, and groups the bars
 * side by side when more than one sex is present.
 */
package midedor.oms_swine.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM01004Activity;
import midedor.oms_swine.custom.AccountingIValueFormatter;
import midedor.oms_swine.custom.DateAxisValueFormatter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FDEDMM010044Fragment extends Fragment {

    private HorizontalBarChart mChart;
    protected Typeface mTfRegular;
    protected Typeface font2;
    /**
     * The arguments must carry a list under "swines", since onViewCreated calls size() on whatever
     * onCreate stores here.
     */
    private ArrayList<Swine> swineArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mTfRegular is used for the axis labels and font2 for the legend text.
        this.mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        this.font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");

        swineArrayList = getArguments().getParcelableArrayList("swines");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm010044, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChart = view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);

        mChart.setDrawBarShadow(false);

        mChart.setDrawGridBackground(false);

        mChart.setPinchZoom(false);

        mChart.setDoubleTapToZoomEnabled(false);

        // enable scaling
        mChart.setScaleEnabled(true);

        float density = getResources().getDisplayMetrics().density;

        float size8 = getResources().getDimension(R.dimen.text_size8);
        // getDimension returns pixels, and dividing by density turns that back into the
        // density-independent size the chart library's setTextSize takes; for example, 24 px at
        // density 3 gives 8.
        float textSize8 = size8/density;

        // Legend style
        Legend legend = mChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setTypeface(font2);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setXEntrySpace(5f);
        legend.setTextSize(textSize8);

        // With an empty list, no data is ever set on the chart.
        if(swineArrayList.size()>0) {
            HashMap<String, List<Swine>> mapSex = new HashMap<>();
            ArrayList<Float> xaxis = new ArrayList<>();
            List<Date> dates = new ArrayList<>();

            // Sorting first makes index 0 the earliest record, which supplies firstDate and the
            // breeder fields copied into the padding records.
            swineArrayList.sort(Comparator.comparing(Swine::getDocumentDate));

            Date firstDate = swineArrayList.get(0).getDocumentDate();

            // Collect the distinct dates and group the swines by sex
            for (Swine swine : swineArrayList) {
                // contains relies on Date.equals, so two records share a date only when their
                // timestamps match to the millisecond.
                if (!dates.contains(swine.getDocumentDate())) {
                    dates.add(swine.getDocumentDate());
                }
                if (!mapSex.containsKey(swine.getSex())) {
                    List<Swine> listSex = new ArrayList<>();
                    listSex.add(swine);
                    mapSex.put(swine.getSex(), listSex);
                } else {
                    mapSex.get(swine.getSex()).add(swine);
                }
            }

            // Sort Dates
            Collections.sort(dates);

            // Fill in the blank swines
            Swine emptySwine = swineArrayList.get(0);
            Swine swineTmp;
            // Example: with dates [D1, D2, D3] and a sex holding records for D1 and D3, D2 is
            // missing at dSize 1, so a zero record is inserted at index 1, giving [D1, D2(0), D3].
            for (String sex : mapSex.keySet()) {
                List<Swine> listSwineEachSex = mapSex.get(sex);
                Date chkDate;
                for (int dSize = 0; dSize < dates.size(); dSize++) {
                    // if this sex has no data on the date, insert an empty swine
                    chkDate = dates.get(dSize);
                    boolean IsHave = false;
                    for (Swine swine : listSwineEachSex) {
                        if(chkDate.equals(swine.getDocumentDate())) {
                            IsHave = true;
                            break;
                        }
                    }
                    if(!IsHave) {
                        // The padding record has quantity 0 and weight 0.0, reuses the breeder
                        // code and names of the earliest record, and takes the sex of the list it
                        // joins.
                        swineTmp = new Swine(chkDate, 0, 0.0, emptySwine.getBreederCode(), emptySwine.getBreederNameEng(), emptySwine.getBreederNameLoc(), emptySwine.getBreederName(), sex);
                        mapSex.get(sex).add(dSize,swineTmp);
                    }
                }
            }

            setSwines(mapSex, firstDate, dates);
        }
    }

    /**
     * Builds chart data only when the chart has none yet; otherwise it just tells the existing
     * data and chart to refresh. mapSex must hold at least one sex, since the key count is used as
     * a divisor and each list's first record is read, and the host must be FDEDMM01004Activity.
     */
    public void setSwines(HashMap<String, List<Swine>> mapSex, Date firstDate, List<Date> dates){
        // Data Variable
        List<Float> floatDates = new ArrayList<>();

        List<Integer> colors = new ArrayList<>();

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        FDEDMM01004Activity fdedmm01004Activity = (FDEDMM01004Activity) getActivity();
        Locale myLocale = fdedmm01004Activity.getMyLocale();

        float density = getResources().getDisplayMetrics().density;

        float size4 = getResources().getDimension(R.dimen.text_size4);
        float textSize4 = size4/density;

        DateAxisValueFormatter valueFormatter = null;

        if (mChart.getData() != null && ((BarData) mChart.getData()).getDataSetCount() > 0) {
            ((BarData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {

            // Two fixed colours come first, then the library's VORDIPLOM and JOYFUL template
            // colours; each sex takes the next colour in HashMap key order, which also fixes the
            // data set order.
            colors.add(Color.rgb(52, 152, 219));
            colors.add(Color.rgb(231, 76, 60));

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            Date chkDate;
            // Each date is plotted at x equal to its index in the sorted list, so floatDates holds
            // 0, 1, …, n-1 in parallel with dates.
            for(int i = 0; i<dates.size(); i++){
                floatDates.add(new Float(i));
            }

            int dataColorsIndex = 0;
            for (String sex : mapSex.keySet()) {
                List<Swine> listSwineEachSex = mapSex.get(sex);

                ArrayList<BarEntry> barEntries = new ArrayList<>();
                // Quantities are summed per date index, so several records of one sex on the same
                // date become one bar; for example, quantities 3 and 5 on dates[1] give the entry
                // (1, 8).
                float[] qtyByDate = new float[dates.size()];
                for (int s = 0; s < listSwineEachSex.size(); s++) {
                    // x position is the index of the date
                    chkDate = listSwineEachSex.get(s).getDocumentDate();

                    qtyByDate[dates.indexOf(chkDate)] += (float) listSwineEachSex.get(s).getSwineQty();

                }
                for (int d = 0; d < qtyByDate.length; d++) {
                    barEntries.add(new BarEntry(d, qtyByDate[d]));
                }

                String sLable;

                // The label comes from the first record's sex code: F and M map to their own
                // strings, and any other code maps to the generic one.
                switch (listSwineEachSex.get(0).getSex()) {
                    case "F":
                        sLable = getString(R.string.female);
                        break;
                    case "M":
                        sLable = getString(R.string.male);
                        break;
                    default:
                        sLable = getString(R.string.sex_x);
                }

                BarDataSet barDataSet = new BarDataSet(barEntries, sLable);
                barDataSet.setColor(colors.get(dataColorsIndex));
                dataSets.add(barDataSet);
                dataColorsIndex++;
            }

            BarData data = new BarData(dataSets);

            data.setValueTextSize(textSize4+1f);

            data.setValueFormatter(new AccountingIValueFormatter(0));

            // assign values
            mChart.setData(data);

            SimpleDateFormat formatter = Helper.getDateShortFormat(myLocale.getLanguage());

            // The formatter gets the parallel index and date lists together with the short date
            // format for the host activity's language.
            valueFormatter =  new DateAxisValueFormatter(floatDates,dates, formatter);
        }

        // The spacing makes each date's group span exactly one x unit: with k sexes the group
        // width is k*(0.8/k + 0.1/k) + 0.1 = 1.0; for k = 2, bars are 0.4 wide with 0.05 gaps.
        final float groupSpace = 0.10f;
        final float barSpace = 0.10f / mapSex.keySet().size();
        final float barWidth = 0.8f / mapSex.keySet().size();

        // group the bars of each date when more than one sex is shown
        if (mapSex.keySet().size() > 1) {

            mChart.getBarData().setBarWidth(barWidth);

            mChart.getXAxis().setAxisMinimum(0);

            // The x-axis setup below overwrites this maximum with the date count.
            mChart.getXAxis().setAxisMaximum(0 + mChart.getBarData().getGroupWidth(groupSpace, barSpace) * mapSex.keySet().size());

            // groupBars lays the sets side by side starting at x = 0, so date i's group covers i
            // to i+1. This is why the labels are centred and the axis runs from 0 to the number of
            // dates.
            mChart.groupBars(0, groupSpace, barSpace);

            mChart.invalidate();
        } else {
            // A single set keeps its bars centred on whole x values; the minimum of -0.5 set below
            // keeps the first bar, which spans -0.4 to 0.4, from being cut off.
            mChart.getBarData().setBarWidth(0.8f);
            mChart.getXAxis().setAxisMinimum(0);
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(-0.5f);

        xAxis.setTypeface(mTfRegular);
        xAxis.setDrawGridLines(true);

        // Granularity 1 keeps labels on whole indexes, matching the one-date-per-unit layout.
        xAxis.setGranularity(1f);
        if (mapSex.keySet().size() > 1) {
            xAxis.setAxisMinimum(0f);
            xAxis.setCenterAxisLabels(true);
            xAxis.setAxisMaximum(floatDates.size());
        } else {
            xAxis.setAxisMinimum(-0.5f);
        }
        xAxis.setValueFormatter(valueFormatter);

        xAxis.setTextSize(textSize4);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(textSize4);
        // Both value axes start at 0; the right axis draws only grid lines, with no labels and no
        // axis line.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setTypeface(mTfRegular);
        rightAxis.setAxisMinimum(0f);
    }
}
