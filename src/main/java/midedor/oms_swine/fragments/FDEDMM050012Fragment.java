/*
 * Draws the host activity's second sales list as a line chart; the host must be an
 * FDEDMM05001Activity. onCreate loads the two fonts, and onViewCreated styles the chart and
 * legend, then hands the sales to setSales. setSales sorts the list, groups points by document
 * type, builds one coloured dataset per type and sets up both axes. mChart is assigned in
 * onViewCreated, so setSales works only after that has run.
 */
package midedor.oms_swine.fragments;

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
import midedor.oms_swine.activity.FDEDMM05001Activity;
import midedor.oms_swine.custom.AccountingIValueFormatter;
import midedor.oms_swine.custom.DateMonthAxisValueFormatter;
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Line chart of the host's sales amount per document date, one line per document type. Dates are
 * placed on the x axis by their index in the ascending date list.
 */
public class FDEDMM050012Fragment extends Fragment {

    protected Typeface mTfRegular;
    protected Typeface font2;
    private LineChart mChart;

    public FDEDMM050012Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment creation: mTfRegular is used for the axis labels and font2 for
        // the legend.
        mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm050012, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setSales uses this field, so calling it before the view exists fails on a null chart.
        mChart = view.findViewById(R.id.chart);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);

        // Chart text sizes are in dp, getDimension gives pixels.
        float density = getResources().getDisplayMetrics().density;
        float textSize8 = getResources().getDimension(R.dimen.text_size8) / density;

        Legend legend = mChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setTypeface(font2);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setXEntrySpace(5f);
        legend.setTextSize(textSize8);

        // The cast throws ClassCastException under any other host activity, and a null list would
        // throw on size().
        ArrayList<Sale> sales2 = ((FDEDMM05001Activity) getActivity()).getSales2();

        // With no sales, no data is set and the chart stays empty.
        if (sales2.size() > 0) {
            setSales(sales2);
        }
    }

    /**
     * Sorts the sales by date ascending, then builds one line per document type whose points sit
     * at the index of their date.
     */
    public void setSales(ArrayList<Sale> sales2) {
        // Passed unchanged to the x axis label formatter.
        String type = ((FDEDMM05001Activity) getActivity()).getType();

        float density = getResources().getDisplayMetrics().density;
        float textSize4 = getResources().getDimension(R.dimen.text_size4) / density;

        // Sorts the caller's list in place, so the activity's list keeps the new order. A null
        // document date throws here.
        Collections.sort(sales2, new Comparator<Sale>() {
            @Override
            public int compare(Sale o1, Sale o2) {
                return o1.getSalDocDate().compareTo(o2.getSalDocDate());
            }
        });

        List<Date> dates = new ArrayList<>();
        LinkedHashMap<String, ArrayList<Entry>> mapDocType = new LinkedHashMap<>();

        for (Sale sale : sales2) {
            // Dates are equal when their millisecond values match. Such dates share one index, so
            // sales dated D1, D1, D2 get x values 0, 0 and 1. contains and indexOf scan the list,
            // so cost grows with the square of the number of distinct dates.
            if (!dates.contains(sale.getSalDocDate())) {
                dates.add(sale.getSalDocDate());
            }
            // LinkedHashMap keeps types in the order first seen after sorting, which fixes each
            // type's colour. Two sales of one type on one date give two points at the same x.
            if (!mapDocType.containsKey(sale.getDocTypeName())) {
                mapDocType.put(sale.getDocTypeName(), new ArrayList<Entry>());
            }
            mapDocType.get(sale.getDocTypeName()).add(new Entry(dates.indexOf(sale.getSalDocDate()), sale.getNetAmount().floatValue()));
        }

        // Two fixed colours come first, then the palette. When there are more types than colours,
        // i % size wraps and colours repeat.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(52, 152, 219));
        colors.add(Color.rgb(231, 76, 60));
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        int i = 0;
        for (String docTypeName : mapDocType.keySet()) {
            LineDataSet dataSet = new LineDataSet(mapDocType.get(docTypeName),
                    docTypeName + " (" + sales2.get(0).getUnitAmount() + ")");
            dataSet.setColor(colors.get(i % colors.size()));
            dataSet.setCircleColor(colors.get(i % colors.size()));
            dataSet.setLineWidth(2f);
            dataSets.add(dataSet);
            i++;
        }

        LineData data = new LineData(dataSets);
        data.setValueTextSize(textSize4);
        data.setValueFormatter(new AccountingIValueFormatter(0));
        mChart.setData(data);

        // Half a unit on each side keeps the x values, and so the label indexes, within 0..n-1.
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfRegular);
        xAxis.setDrawGridLines(true);
        // Granularity 1 keeps labels on whole indexes. With three dates the axis runs from -0.5 to
        // 2.5.
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(dates.size() - 0.5f);
        xAxis.setValueFormatter(new DateMonthAxisValueFormatter(dates, type));
        xAxis.setTextSize(textSize4);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(textSize4);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis shows values; the right axis keeps its grid but hides its labels and
        // line.
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);

        // Redraws with the new data, since setSales replaces whatever was set before.
        mChart.invalidate();
    }
}
