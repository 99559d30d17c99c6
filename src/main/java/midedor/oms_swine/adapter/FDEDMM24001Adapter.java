/*
 * Renders each Swine record as one list row, grouped by document date. A date header row is shown
 * only on the first item of each run of equal dates, so the list is expected to arrive with items
 * of the same date next to each other. For every row, getView rescans the whole list to total
 * quantity, swine weight and by-product weight for that row's date. It then shows those day totals
 * beside the item's own figures, formatted for the given locale.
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
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM24001Adapter extends ArrayAdapter<Swine> {
	private Context context;
	private int itemLayoutId;
	private Locale currentLocale;
	private ArrayList<Swine> swines = null;
	private SimpleDateFormat sdf;
	
	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater. The date
	 * format is picked once, from the locale's language.
	 */
	public FDEDMM24001Adapter(Context context, int layout, ArrayList<Swine> swines, Locale currentLocale) {
		super(context, layout, swines);
		this.itemLayoutId = layout;
		this.context = context;
		this.swines = swines;
		this.currentLocale = currentLocale;
		
		this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwineHolder holder;
		// Inflate a new row and look up its views only when there is no recycled view; recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutId, parent, false);
            
            holder = new SwineHolder();
            
            holder.rowDate = (TableRow) convertView.findViewById(R.id.rowDate);
            
            holder.txtDate = (TextView) convertView.findViewById(R.id.dateText);
            holder.titleQuantity = (TextView) convertView.findViewById(R.id.quantityTitle);
            holder.titleWeight = (TextView) convertView.findViewById(R.id.weightTitle);
            holder.titleYield = (TextView) convertView.findViewById(R.id.percentTitle);
            holder.txtBreeder = (TextView) convertView.findViewById(R.id.breederText);
            holder.txtQuantity = (TextView) convertView.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) convertView.findViewById(R.id.weightText);
            holder.txtPer = (TextView) convertView.findViewById(R.id.perText);
            
            convertView.setTag(holder);
        } else {
        	holder = (SwineHolder) convertView.getTag();
        }
		
		Swine item = swines.get(position);
		
		// The first row always shows the date header, and later rows show it only when their date
		// differs from the row above. Visibility is set in every branch because a recycled row may
		// carry the previous state.
		if (position > 0) {
			if (!item.getDocumentDate().equals(swines.get(position - 1).getDocumentDate())) {
				holder.rowDate.setVisibility(View.VISIBLE);
			} else {
				holder.rowDate.setVisibility(View.GONE);
			}
		} else {
			holder.rowDate.setVisibility(View.VISIBLE);
		}
		
		double totalWgh = 0.0D;
		double totalSwineWgh = 0.0D;
		double totalSwineQty = 0.0D;
		
		// Day totals are rebuilt from the full list on each call, so drawing n rows costs n full
		// scans. Example: two items on one date with head+stock+entrails of 30+40+10 and 20+50+10,
		// and swine weights of 100 each, give a totalWgh of 160 and a totalSwineWgh of 200.
		for (Swine swine: this.swines) {
			if (swine.getDocumentDate().equals(item.getDocumentDate())) {
				totalSwineQty += (double) swine.getSwineQty();
				totalSwineWgh += (double) swine.getSwineWgh();
				totalWgh += (double) (swine.getHeadWgh() + swine.getStockWgh() + swine.getEntrailsWgh());
			}
		}
		
		double totalChillWgh = item.getHeadWgh() + item.getEntrailsWgh() + item.getStockWgh();
        
        holder.txtDate.setText(sdf.format(item.getDocumentDate()));
        holder.titleQuantity.setText(Helper.formatNumber2(totalSwineQty, currentLocale));
        holder.titleWeight.setText(Helper.formatNumber(totalWgh, currentLocale));
        // The day yield is by-product weight over swine weight times 100, so the example above
        // shows 80%. A zero swine weight shows 0 instead of dividing by zero.
        holder.titleYield.setText(Helper.formatNumber(totalSwineWgh != 0 ? totalWgh / totalSwineWgh * 100 : 0, currentLocale) + "%");
        holder.txtBreeder.setText(item.getBreederName());
        holder.txtQuantity.setText(Helper.formatNumber2(item.getSwineQty(), currentLocale));
        // The row's own weight is this item's head, entrails and stock weights added together,
        // while the percent beside it comes straight from the model's yield.
        holder.txtWeight.setText(Helper.formatNumber(totalChillWgh, currentLocale));
        holder.txtPer.setText(Helper.formatNumber(item.getYield(), currentLocale) + "%");
		
		return convertView;
	}
	
	static class SwineHolder {
		TableRow rowDate;
		TextView txtDate;
		TextView titleQuantity;
		TextView titleWeight;
		TextView titleYield;
		TextView txtBreeder;
		TextView txtQuantity;
		TextView txtWeight;
		TextView txtPer;
	}
}
