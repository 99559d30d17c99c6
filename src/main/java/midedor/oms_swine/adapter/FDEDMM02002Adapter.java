/*
 * Binds each Swine record to a simple row showing its grade name, chilled quantity and chilled
 * weight. New rows are inflated only when no recycled view is passed in, and their three text
 * views are cached in a holder kept in the view's tag.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM02002Adapter extends ArrayAdapter<Swine>{
	
	private int itemLayoutId = 0;
	private Context context = null;
	private ArrayList<Swine> swines = null;
    private Locale currentLocale;
	
	public FDEDMM02002Adapter(Context context, int itemLayoutId,
			ArrayList<Swine> swines, Locale currentLocale) {
		super(context, itemLayoutId, swines);
		
		this.itemLayoutId = itemLayoutId;
		this.context = context;
		this.swines = swines;
        this.currentLocale = currentLocale;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SwineHolder swineHolder;
		
		if(row == null) {
			// The context given to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(itemLayoutId, parent, false);
			
			swineHolder = new SwineHolder();
			swineHolder.txtGrade = (TextView)row.findViewById(R.id.gradeText);
			swineHolder.txtQuantity = (TextView)row.findViewById(R.id.quantityText);
			swineHolder.txtWeight = (TextView)row.findViewById(R.id.weightText);
			
			// Recycled rows read this holder back and skip the findViewById lookups.
			row.setTag(swineHolder);
		} else {
            swineHolder = (SwineHolder)row.getTag();
		}

        Swine swine = swines.get(position);
        swineHolder.txtGrade.setText(swine.getGradeName());
        // Runs on every bind, not only on inflation, because it takes the current record's grade
        // name and a recycled row may carry another grade's text.
        Helper.setFontThai(getContext(), swineHolder.txtGrade, swine.getGradeName(), R.dimen.text_5);
        swineHolder.txtQuantity.setText(Helper.formatNumber(swine.getChillQty(), currentLocale));
        swineHolder.txtWeight.setText(Helper.formatNumber(swine.getChillWgh(), currentLocale));

		
		return row;
	}
	
	/**
	 * Views of one inflated row, cached in its tag.
	 */
	static class SwineHolder {
		TextView txtGrade;
		TextView txtQuantity;
		TextView txtWeight;
	}
	
}
