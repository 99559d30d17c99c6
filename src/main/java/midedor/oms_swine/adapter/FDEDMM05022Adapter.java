/*
 * Renders each Sale as one row of a per-channel summary, showing the channel name, weight and net
 * amount with its unit. getView reuses a recycled row when one is offered and otherwise inflates
 * one, caching its three TextViews in a SwineHolder stored as the row tag. It then fills them from
 * the Sale at the requested position. Numbers go through Helper.formatNumber with the
 * constructor's locale.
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
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Summary of All Swine Sale By Channel
 * <br/> Screen Name FDEDMM05022
 */
public class FDEDMM05022Adapter extends ArrayAdapter<Sale>{
    /**
     * Used only for the layout inflater, so it must be an Activity.
     */
    private Context context;
    private int itemLayoutId;
    private ArrayList<Sale> sales = null;
    private Locale currentLocale;

    /**
     * @param context  : Context of the application
     * @param resource : Id of layout for Adapter
     * @param objects  : List of Sales
     * @param locale   : Current using Locale
     * @see #getView(int, View, ViewGroup)
     */
    public FDEDMM05022Adapter(Context context, int resource, ArrayList<Sale> objects, Locale locale) {
        super(context, resource, objects);
        this.itemLayoutId = resource;
        this.context = context;
        sales = objects;
        this.currentLocale = locale;
    }

	/**
	 * Every field is rewritten on each call, because a recycled row keeps the text of the channel
	 * it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwineHolder holder = null;
		View row = convertView;
		
		if(row == null)
		{
			// The cast fails with ClassCastException when the context given to the constructor is
			// not an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(itemLayoutId, parent, false);
			
			holder = new SwineHolder();
			holder.txtChannel = (TextView)row.findViewById(R.id.channelText);
			holder.txtWeight = (TextView)row.findViewById(R.id.weightText);
			holder.txtNetAmount = (TextView)row.findViewById(R.id.amountText);

			row.setTag(holder);
		}
		else
		{
			// The tag is always a SwineHolder, because the branch above that creates rows also
			// sets it.
			holder = (SwineHolder)row.getTag();
		}
		
		Sale sale = sales.get(position);
		holder.txtChannel.setText(sale.getChannelName());
		Helper.setFontThai(getContext(), holder.txtChannel, sale.getChannelName(), R.dimen.text_5);
		holder.txtWeight.setText(Helper.formatNumber(sale.getSaleWgh().doubleValue(), currentLocale));
		// The formatted amount and the unit text are joined with no separator.
		holder.txtNetAmount.setText(Helper.formatNumber(sale.getNetAmount().doubleValue(), currentLocale) + sale.getUnitAmount());

		return row;
	}

	static class SwineHolder
	{
		TextView txtChannel;
		TextView txtWeight;
		TextView txtNetAmount;
	}
}
