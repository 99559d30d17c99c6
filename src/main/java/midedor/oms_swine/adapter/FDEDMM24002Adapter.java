/*
 * Renders one list row per Swine record as a yield breakdown. The row shows swine count and
 * weight, chill, stock, head and entrails figures, each with its percentage. A single isHead flag,
 * fixed at construction, applies to every row. It shows or hides the head and entrails rows and
 * decides whether the combined yield text is written. Only the combined yield is computed here;
 * every other percentage is read from the model as it is.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM24002Adapter extends ArrayAdapter<Swine> {
	private Context context;
	private int itemLayoutId;
	private Locale currentLocale;
	private ArrayList<Swine> swines = null;
	private SimpleDateFormat sdf;
	private Boolean isHead;
	@SuppressWarnings("unused")
	private Boolean isPurchase;
	
	/**
	 * isHead is unboxed in getView, so it must not be null. The context must be an Activity,
	 * because it is cast to get a layout inflater.
	 */
	public FDEDMM24002Adapter(Context context, int layout, ArrayList<Swine> swines, Locale currentLocale, Boolean isPurchase, Boolean isHead) {
		super(context, layout, swines);
		this.itemLayoutId = layout;
		this.context = context;
		this.swines = swines;
		this.currentLocale = currentLocale;
		this.isHead = isHead;
		this.isPurchase = isPurchase;
		
		this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwineHolder holder;
		// Views are looked up once per inflated row and kept in the holder, which is stored as the
		// view's tag. Recycled rows skip the lookups.
		if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutId, parent, false);
            
            holder = new SwineHolder();
            
            holder.rowPurchase = (TableRow) convertView.findViewById(R.id.rowPurchase);
            holder.rowHead = (TableRow) convertView.findViewById(R.id.rowHead);
            holder.rowEntrails = (TableRow) convertView.findViewById(R.id.rowEntrails);
            holder.iconNext1 = (ImageView) convertView.findViewById(R.id.iconNext1);
            holder.iconNext2 = (ImageView) convertView.findViewById(R.id.iconNext2);
            holder.iconNext3 = (ImageView) convertView.findViewById(R.id.iconNext3);
            
            holder.txtBreeder = (TextView) convertView.findViewById(R.id.breederText);
            holder.txtYieldSum = (TextView) convertView.findViewById(R.id.sumYieldText);
            holder.txtQuantity1 = (TextView) convertView.findViewById(R.id.quantity1Text);
            holder.txtWeight1 = (TextView) convertView.findViewById(R.id.weight1Text);
            holder.txtQuantity2 = (TextView) convertView.findViewById(R.id.quantity2Text);
            holder.txtWeight2 = (TextView) convertView.findViewById(R.id.weight2Text);
            holder.txtYield = (TextView) convertView.findViewById(R.id.yieldText);
            holder.txtQuantity3 = (TextView) convertView.findViewById(R.id.quantity3Text);
            holder.txtWeight3 = (TextView) convertView.findViewById(R.id.weight3Text);
            holder.txtYieldStock = (TextView) convertView.findViewById(R.id.yieldStockText);
            holder.txtQuantity4 = (TextView) convertView.findViewById(R.id.quantity4Text);
            holder.txtWeight4 = (TextView) convertView.findViewById(R.id.weight4Text);
            holder.txtYield4 = (TextView) convertView.findViewById(R.id.yield4Text);
            holder.txtQuantity5 = (TextView) convertView.findViewById(R.id.quantity5Text);
            holder.txtWeight5 = (TextView) convertView.findViewById(R.id.weight5Text);
            holder.txtYield5 = (TextView) convertView.findViewById(R.id.yield5Text);
            
            convertView.setTag(holder);
        } else {
        	holder = (SwineHolder) convertView.getTag();
        }
		
		Swine swnData = swines.get(position);
		
		// Visibility is set on every call, not only at inflation, because a recycled row may have
		// been drawn before.
		if (isHead) {
			holder.rowHead.setVisibility(View.VISIBLE);
			holder.rowEntrails.setVisibility(View.VISIBLE);
		} else {
			holder.rowHead.setVisibility(View.GONE);
			holder.rowEntrails.setVisibility(View.GONE);
		}
		
		// The combined yield is stock, head and entrails weight over swine weight, times 100.
		// Example: 70, 8 and 4 over 100 give 82. A swine weight of zero gives 0 instead of a
		// division by zero.
		double yieldSum = swnData.getSwineWgh() == 0 ? 0 : (swnData.getStockWgh() + swnData.getHeadWgh() + swnData.getEntrailsWgh()) / swnData.getSwineWgh() * 100;
		
        holder.txtBreeder.setText(swnData.getBreederName());
        // The combined yield is written only when isHead is true, which matches its row being
        // visible. Otherwise the view keeps whatever text it already had.
        if (isHead) holder.txtYieldSum.setText(Helper.formatNumber(yieldSum, currentLocale) + "%");
        holder.txtQuantity1.setText(Helper.formatNumber(swnData.getSwineQty(), currentLocale));
        holder.txtWeight1.setText(Helper.formatNumber(swnData.getSwineWgh(), currentLocale));
        holder.txtQuantity2.setText(Helper.formatNumber(swnData.getChillQty(), currentLocale));
        holder.txtWeight2.setText(Helper.formatNumber(swnData.getChillWgh(), currentLocale));
        // The chill, stock, head and entrails percentages are the model's own yield values, not
        // recomputed from the weights shown next to them.
        holder.txtYield.setText(Helper.formatNumber(swnData.getYield(), currentLocale) + "%");
        holder.txtQuantity3.setText(Helper.formatNumber(swnData.getStockQty(), currentLocale));
        holder.txtWeight3.setText(Helper.formatNumber(swnData.getStockWgh(), currentLocale));
        holder.txtYieldStock.setText(Helper.formatNumber(swnData.getYieldStock(), currentLocale) + "%");
        holder.txtWeight4.setText(Helper.formatNumber(swnData.getHeadWgh(), currentLocale));
        holder.txtYield4.setText(Helper.formatNumber(swnData.getYieldHead(), currentLocale) + "%");
        holder.txtWeight5.setText(Helper.formatNumber(swnData.getEntrailsWgh(), currentLocale));
        holder.txtYield5.setText(Helper.formatNumber(swnData.getYieldEntrails(), currentLocale) + "%");
		
		return convertView;
	}
	
	/**
	 * Holds the views of one inflated row so that getView can fill it without searching the layout
	 * again.
	 */
	static class SwineHolder {
		TableRow rowPurchase;
		TableRow rowHead;
		TableRow rowEntrails;
		
		TextView txtDate;
		ImageView iconNext1;
		ImageView iconNext2;
		ImageView iconNext3;
		
		TextView txtBreeder;
		TextView txtYieldSum;
		TextView txtQuantity1;
		TextView txtWeight1;
		TextView txtQuantity2;
		TextView txtWeight2;
		TextView txtYield;
		TextView txtQuantity3;
		TextView txtWeight3;
		TextView txtYieldStock;
		TextView txtQuantity4;
		TextView txtWeight4;
		TextView txtYield4;
		TextView txtQuantity5;
		TextView txtWeight5;
		TextView txtYield5;
	}
}
