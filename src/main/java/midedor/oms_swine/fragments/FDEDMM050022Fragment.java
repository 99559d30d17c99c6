/*
 * Shows the host activity's sales as a donut pie chart, one slice per sale labelled with its
 * channel name, switchable between net amount and sale weight. A TabLayout drives the switch. A
 * paging-disabled CustomViewPager holding two empty placeholder fragments only supplies the tab
 * titles. The tab listener rebuilds the chart through setAmount or setWeight. Both read the sales
 * list from FDEDMM05002Activity, so the fragment must be attached to that activity. setSales is
 * the shared step that builds the data set, colours, value labels and legend on a chart that
 * onViewCreated configures once and first fills with amounts.
 */
package midedor.oms_swine.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.tabs.TabLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM05002Activity;
import midedor.oms_swine.custom.CustomViewPager;
import midedor.oms_swine.custom.PieChartValueFormatter;
import midedor.oms_swine.custom.PieChartValueFormatter2;
import midedor.oms_swine.custom.ViewPagerAdapter;
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;

public class FDEDMM050022Fragment extends Fragment {

    protected Typeface mTfRegular;
    protected Typeface font;
    private PieChart mChart;
    private IValueFormatter customFormatter;
    float scale;

    public FDEDMM050022Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        // Density turns dimen pixels back into the unit setCenterTextSize takes, as
        // Helper.setFontThai does.
        scale = getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm050022, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pager is never added to a layout here; it exists so setupWithViewPager can take its
        // adapter's page titles, and swiping is off.
        CustomViewPager viewPager = new CustomViewPager(getContext(), null);
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.subTabs);
        // One tab is created per adapter page, titled by getPageTitle, in addFragment order:
        // amount, then weight.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Positions follow setupViewPager's order: 0 is amount, 1 is weight; any other
                // index leaves the chart unchanged.
                switch (index) {
                    case 0:
                        setAmount();
                        break;
                    case 1:
                        setWeight();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // For example, a 24 px dimen at density 2 gives a center text size of 12.
        float textSize = getResources().getDimension(R.dimen.text_size3) / scale;

        mChart = view.findViewById(R.id.chart);
        // With percent values on, the formatter receives each slice's share rather than the raw
        // figure: amounts 800 and 300 are labelled "72.73%" and "27.27%".
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setCenterText(generateCenterSpannableText());
        mChart.setCenterTextTypeface(font);
        mChart.setCenterTextSize(textSize);
        // The side offsets leave room for the values drawn outside the slices.
        mChart.setExtraOffsets(30, 0, 30, 0);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(48f);
        // A transparent circle at 51 around a 48 hole gives a thin translucent ring inside the
        // slices.
        mChart.setTransparentCircleRadius(51f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // The first tab starts selected and the listener fires only on a change, so the amount
        // data must be set here.
        setAmount();

    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFragment(new Fragment(), getString(R.string.amount));
        adapter.addFragment(new Fragment(), getString(R.string.weight_ton));
        viewPager.setAdapter(adapter);
    }

    public void setAmount() {
        ArrayList<Sale> sales = ((FDEDMM05002Activity) getActivity()).getSales();
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // Each entry keeps its Sale as data; every sale needs a non-null net amount for
        // floatValue.
        for (int i = 0; i < sales.size(); i++) {
            entries.add(new PieEntry(sales.get(i).getNetAmount().floatValue(), sales.get(i).getChannelName(), sales.get(i)));
        }
        // Set before setSales, which reads this field when building the data.
        customFormatter = new PieChartValueFormatter();
        setSales(entries);
    }

    public void setWeight() {
        ArrayList<Sale> sales = ((FDEDMM05002Activity) getActivity()).getSales();
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        for (int i = 0; i < sales.size(); i++) {
            // Same as setAmount, but each slice is sized by the sale weight.
            entries.add(new PieEntry(sales.get(i).getSaleWgh().floatValue(), sales.get(i).getChannelName(), sales.get(i)));
        }
        customFormatter = new PieChartValueFormatter2();
        setSales(entries);
    }

    public void setSales(ArrayList<PieEntry> entries) {

        // The data set gets no label of its own; slices carry the channel names.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        float textSize4 = getResources().getDimension(R.dimen.text_size4);
        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The five templates are joined into one list; slices take colours in order and wrap past
        // the list's end.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        // Channel names are drawn inside each slice; values are drawn outside, joined to it by the
        // two-part value line sized above.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);

        // The formatter chosen by setAmount or setWeight labels the percentages with two decimals.
        data.setValueFormatter(customFormatter);
        data.setValueTextSize(15f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(font);

        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();

        // The chart animates again on every tab switch.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // The legend lists the channels vertically at the top right, outside the chart area.
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(0f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setTypeface(font);
        l.setTextSize(16f);
        // entry label styling
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(15f);
        mChart.setEntryLabelTypeface(font);

    }

    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString(getString(R.string.channel_sale_report));
        // The whole title is drawn at 1.2 times the center text size set in onViewCreated.
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        return s;
    }

}
