/*
 * Spinner adapter for strings that applies a bundled font to both the closed spinner view and each
 * drop-down row, leaving ArrayAdapter to create and recycle the views.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class LangSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Loaded once per adapter; getContext() works in this initializer because the superclass
	 * constructor has already run.
	 */
	Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
	private Locale myLocale;
	
	public LangSpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		myLocale = getContext().getResources().getConfiguration().locale;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on the layout resource given to the constructor having a TextView as its
		// root.
		TextView v = (TextView) super.getView(position, convertView, parent);	
		v.setTypeface(font);
		return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		v.setTypeface(font);
		return v;
	}

}
