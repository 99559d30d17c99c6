/*
 * Builds report-table rows and cells in code. The row factories return TableRow objects with
 * layout params, a background and padding. The text factories return TextView cells with a column,
 * a span or weight, a size from R.dimen.text_size6 and a theme colour. The caller adds cells to
 * rows and rows to a TableLayout; nothing here attaches views. Apart from the Context it was built
 * with, the class keeps no state, and every builder except the line row reads its dimensions from
 * resources on each call.
 */
package midedor.oms_swine.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;

public class ReportTableLayout extends RelativeLayout {
    /**
     * Every row and cell view is created with this Context, while resource lookups go through the
     * view's own getResources().
     */
    private Context context;

    public ReportTableLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The group row takes its background from the given resource id and its side padding from
     * R.dimen.padding. Its top and bottom padding come from the caller's top value, which is
     * handled as pixels.
     */
    public TableRow setRowGroup(int color_id, float top){

        TableRow tableRow = new TableRow(context);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tableRow.setLayoutParams(layoutParams);
        tableRow.setBackgroundResource(color_id);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float dpi = metrics.density;
        // getDimension returns pixels, and dividing by density then converting back as DIP gives
        // the same pixel amount: 16px at density 2 becomes 8, then 16 again before rounding.
        float d = getResources().getDimension(R.dimen.padding)/dpi;
        float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, metrics);

        // top goes through the same round trip, so top 12 at density 3 gives 4, then 12px.
        float result1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top/dpi, metrics);

        int old = Math.round(result);
        int top1 = Math.round(result1);

        tableRow.setPadding(old,top1,old, top1);

        return tableRow;
    }

    /**
     * The weightSum is the total that setTextHeader cells divide by their weights: with weightSum
     * 4, a cell of weight 1 takes a quarter of the row width.
     */
    public TableRow setRowHeader(float weight){

        TableRow tableRow;

        tableRow = new TableRow(context);

        TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.gravity = Gravity.CENTER_VERTICAL;
        tableRow.setLayoutParams(tableLayout);

        tableRow.setWeightSum(weight);

        tableRow.setBackgroundResource(R.color.colorGray);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float dpi = metrics.density;

        float d = getResources().getDimension(R.dimen.padding)/dpi;
        float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, metrics);

        float t = getResources().getDimension(R.dimen.padding_top3)/dpi;
        float result1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, metrics);

        int old = Math.round(result);
        int top = Math.round(result1);

        tableRow.setPadding(old, top,old, top);

        return tableRow;

    }

    /**
     * The body row has bottom gravity and no background, and its vertical padding is half of
     * padding_top2.
     */
    public TableRow setRowBody(){

        TableRow tableRow = new TableRow(context);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = (Gravity.BOTTOM);
        tableRow.setLayoutParams(layoutParams);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float dpi = metrics.density;
        float d = getResources().getDimension(R.dimen.padding)/dpi;
        float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, metrics);

        // The value is halved before conversion: padding_top2 of 20px at density 2 gives 10/2 = 5,
        // then 10px on both top and bottom.
        float t = getResources().getDimension(R.dimen.padding_top2)/dpi/2;
        float result1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, metrics);

        int old = Math.round(result);
        int top = Math.round(result1);

        tableRow.setPadding(old, top,old, top);

        return tableRow;
    }

    /**
     * This bold cell spans span columns from column. With weight 1 and wrap-content width, it
     * keeps its content width and also takes a share of any leftover row space.
     */
    public TextView setTextGroup(String data, int column, int span, int gravity) {

        TextView textView = new TextView(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.column = column;
        layoutParams.span = span;
        layoutParams.weight = 1;

        textView.setLayoutParams(layoutParams);
        textView.setGravity(gravity);


        float dpi = getResources().getDisplayMetrics().density;

        // The int cast truncates the pixel size before division, so 30.6px becomes 30, which is 15
        // at density 2. That value is set as sp, so the user's font scale still applies on top of
        // it.
        float s = (int) getResources().getDimension(R.dimen.text_size6);

        float sizeEng = s/dpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,sizeEng);

        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(data);

        return textView;
    }

    /**
     * Width 0 with the given weight makes the header cell's width come only from its weight share
     * of the row's weightSum.
     */
    public TextView setTextHeader(String data, int column, float weight, int gravity) {

        TextView textView = new TextView(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.width = 0;
        layoutParams.column = column;
        layoutParams.weight = weight;

        textView.setLayoutParams(layoutParams);
        textView.setGravity(gravity);


        float dpi = getResources().getDisplayMetrics().density;

        float s = (int) getResources().getDimension(R.dimen.text_size6);

        float sizeEng = s/dpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,sizeEng);
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(data);

        return textView;
    }

    /**
     * This body cell fills the row height in primary-dark colour and is not bold. It uses width 0
     * plus weight like the header, so header and body columns line up when they are given the same
     * weights.
     */
    public TextView setTextBody1(String data, int column, float weight, int gravity) {

        TextView textView = new TextView(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.width=0;
        layoutParams.column = column;
        layoutParams.weight = weight;

        textView.setLayoutParams(layoutParams);
        textView.setGravity(gravity);

        float dpi = getResources().getDisplayMetrics().density;

        float s = (int) getResources().getDimension(R.dimen.text_size6);

        float sizeEng = s/dpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,sizeEng);

        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textView.setText(data);

        return textView;
    }

    /**
     * The only difference from setTextBody1 is the colorPrimary text colour.
     */
    public TextView setTextBody2(String data, int column, float weight, int gravity) {

        TextView textView = new TextView(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.width=0;
        layoutParams.column = column;
        layoutParams.weight = weight;

        textView.setLayoutParams(layoutParams);
        textView.setGravity(gravity);

        float dpi = getResources().getDisplayMetrics().density;

        float s = (int) getResources().getDimension(R.dimen.text_size6);

        float sizeEng = s/dpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,sizeEng);

        textView.setTextColor(getResources().getColor(R.color.colorPrimary));

        textView.setText(data);

        return textView;
    }
    /**
     * Unlike setTextGroup, this cell spans columns without any weight and is not bold, so it takes
     * no share of leftover row width.
     */
    public TextView setTextSpan(String data, int column, int span, int gravity) {

        TextView textView = new TextView(context);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.column = column;
        layoutParams.span = span;

        textView.setLayoutParams(layoutParams);
        textView.setGravity(gravity);
        float dpi = getResources().getDisplayMetrics().density;

        float s = (int) getResources().getDimension(R.dimen.text_size6);

        float sizeEng = s/dpi;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,sizeEng);

        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textView.setText(data);

        return textView;
    }

    /**
     * The separator row uses 2 raw pixels of padding, not converted from dp, so an empty line row
     * is 4px tall on any screen.
     */
    public TableRow setRowLine(){

        TableRow line = new TableRow(context);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = (Gravity.BOTTOM);
        line.setLayoutParams(layoutParams);

        line.setBackgroundResource(R.color.colorGray);

        line.setPadding(0, 2, 0, 2);

        return line;
    }
}
