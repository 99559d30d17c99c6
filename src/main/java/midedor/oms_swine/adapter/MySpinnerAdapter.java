/*
 * Spinner adapter for strings that switches a row to a bundled font and a derived text size only
 * when Helper's Thai or Latin check accepts the row's text. Other rows keep ArrayAdapter's default
 * styling.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;

import java.util.List;
import java.util.Locale;

public class MySpinnerAdapter extends ArrayAdapter<String> {

	Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL242pro.otf");
	private Locale myLocale ;
	/**
	 * Screen density, used to turn the pixel value from getDimension back into density-independent
	 * units before adding 6.
	 */
	private float scale;
	public MySpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		myLocale = getContext().getResources().getConfiguration().locale;
		scale = getContext().getResources().getDisplayMetrics().density;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);	

		String txt = v.getText().toString();
      	if(Helper.getLangThai(txt)|| Helper.getLatin(txt)) {
      		v.setTypeface(font);
	       	// setTextSize takes scaled pixels, so with a 16dp dimension at density 2 the 32 pixels
	       	// become 16, and adding 6 gives 22.
	       	v.setTextSize(getContext().getResources().getDimension(R.dimen.text_2) / scale + 6);
      	}

		return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);

		String txt = v.getText().toString();
			if(Helper.getLangThai(txt)|| Helper.getLatin(txt)) {
			v.setTypeface(font);
	       	v.setTextSize(getContext().getResources().getDimension(R.dimen.text_2) / scale + 6);

		} else if (convertView != null) {
			v = (TextView) super.getDropDownView(position, null, parent);
		}
		return v;
	}

}
