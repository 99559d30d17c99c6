/*
 * Lists Sale records grouped by document date. Each row shows the document type, sale weight and
 * net amount, and the first row of each date also shows a header with the date and that date's
 * summed weight and amount. getView compares a row's date with the previous row's date to decide
 * whether the header appears. For a header row it scans the whole list to total every sale with
 * that date. The type argument chooses between a month format and a day format for the header
 * date.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Sale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM05001Adapter extends ArrayAdapter<Sale> {

    private Context context;
    private ArrayList<Sale> sales = null;
    private int itemLayoutId;
    private Locale currentLocale;
    /**
     * Compared with "M" in getView, so it must be non-null. "M" selects the month format; anything
     * else selects the day format.
     */
    private String type;
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;

    public FDEDMM05001Adapter(Context context, int itemLayoutId, ArrayList<Sale> sales, Locale currentLocale, String type) {
        super(context, itemLayoutId,sales);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.sales = sales;
        this.currentLocale = currentLocale;
        this.type = type;
        this.sdf1 = Helper.getMonthFormat(currentLocale.getLanguage());
        this.sdf2 = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Sale obj = null;
        SwineHolder swineHolder = null;

        if (convertView == null) {
            // In order to get the view we have to use the LayoutInflater
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent,false);

            swineHolder = new SwineHolder();

            // rowDate is the TableRow holding the date and totals. Its visibility is set on every
            // call, because a recycled row may arrive either hidden or shown.
            swineHolder.rowDate = (TableRow)convertView.findViewById(R.id.rowDate);
            swineHolder.txtDate = (TextView)convertView.findViewById(R.id.dateText);
            swineHolder.txtSumWeight= (TextView)convertView.findViewById(R.id.weightSumText);
            swineHolder.txtSumAmount= (TextView)convertView.findViewById(R.id.amountSumText);
            swineHolder.txtDocType= (TextView)convertView.findViewById(R.id.docTypeText);
            swineHolder.txtWeight= (TextView)convertView.findViewById(R.id.weightText);
            swineHolder.txtNetAmount= (TextView)convertView.findViewById(R.id.amountText);

            convertView.setTag(swineHolder);

        }else{
            swineHolder = (SwineHolder)convertView.getTag();
        }

        obj = sales.get(position);

        double sumWeight = 0;
        double sumAmount = 0;

        // The date header row with the day's totals is shown only on the first row of each date
        if(position > 0){
            // Needs non-null dates. Headers depend on adjacency, so a list sorted by date shows
            // one header per date. If a date reappears after a different date, it gets a second
            // header carrying the same full total.
            if(obj.getSalDocDate().equals(sales.get(position-1).getSalDocDate())){
                swineHolder.rowDate.setVisibility(View.GONE);
            }else{
                swineHolder.rowDate.setVisibility(View.VISIBLE);

                // Totals cover every sale in the list with this date, not only the adjacent run.
                // Example: dates A, A, B with weights 10, 5 and 7 give headers on rows 0 and 2
                // showing 15 and 7, with row 1's header hidden. Each header row costs one pass
                // over the list.
                for(Sale sale : sales){
                    if(sale.getSalDocDate().equals(obj.getSalDocDate())){
                        sumWeight+=sale.getSaleWgh();
                        sumAmount+=sale.getNetAmount();
                    }
                }

                swineHolder.txtSumWeight.setText(Helper.formatNumber(sumWeight, currentLocale));
                // The unit string from this row's own sale is appended straight after the number,
                // with no separator.
                swineHolder.txtSumAmount.setText(Helper.formatNumber(sumAmount, currentLocale)+obj.getUnitAmount());
            }
        }else{
            // Position 0 has no previous row, so it always shows the header.
            swineHolder.rowDate.setVisibility(View.VISIBLE);

            for(Sale sale : sales){
                if(sale.getSalDocDate().equals(obj.getSalDocDate())){
                    sumWeight+=sale.getSaleWgh();
                    sumAmount+=sale.getNetAmount();
                }
            }

            swineHolder.txtSumWeight.setText(Helper.formatNumber(sumWeight, currentLocale));
            swineHolder.txtSumAmount.setText(Helper.formatNumber(sumAmount, currentLocale)+obj.getUnitAmount());
        }

        if(type.equals("M")){
            swineHolder.txtDate.setText(sdf1.format(obj.getSalDocDate()));
        }else{
            swineHolder.txtDate.setText(sdf2.format(obj.getSalDocDate()));
        }

        swineHolder.txtDocType.setText(obj.getDocTypeName());
        Helper.setFontThai(getContext(),swineHolder.txtDocType,obj.getDocTypeName(),R.dimen.text_5);
        swineHolder.txtWeight.setText(Helper.formatNumber(obj.getSaleWgh(),currentLocale));
        swineHolder.txtNetAmount.setText(Helper.formatNumber(obj.getNetAmount(),currentLocale)+obj.getUnitAmount());

        return convertView;

    }

    static class SwineHolder {
        TableRow rowDate;
        TextView txtDate;
        TextView txtSumWeight;
        TextView txtSumAmount;
        TextView txtDocType;
        TextView txtWeight;
        TextView txtNetAmount;
    }
}
