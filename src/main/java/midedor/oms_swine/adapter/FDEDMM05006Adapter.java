/*
 * Renders each Sale as one list row showing the customer name, quantity, weight and net amount
 * with its unit. The constructor keeps the layout id, the context and the locale. getView inflates
 * a row only when the list offers no recycled view, caches the row's four TextViews in a
 * SaleHolder stored as the row tag, and then refills them from the Sale at the requested position.
 * Every number is formatted by Helper.formatNumber with the stored locale.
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
 * Summary of All Swine Sale
 * <br/> Screen Name : FDEDMM05006
 */
public class FDEDMM05006Adapter extends ArrayAdapter<Sale>{
    /**
     * Used only to reach the layout inflater, so it must be an Activity.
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
    public FDEDMM05006Adapter(Context context, int resource, ArrayList<Sale> objects, Locale locale) {
        super(context, resource, objects);
        this.itemLayoutId = resource;
        this.context = context;
        sales = objects;
        this.currentLocale = locale;
    }

	/**
	 * All four text fields are rewritten on every call, because a recycled row still holds the
	 * text of whichever sale it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SaleHolder holder = null;
		View row = convertView;
		
		if(row == null)
		{
			// The cast fails with ClassCastException if the context given to the constructor is
			// not an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(itemLayoutId, parent, false);
			
			holder = new SaleHolder();
			holder.txtCustomer = (TextView)row.findViewById(R.id.customerText);
			holder.txtQuantity = (TextView)row.findViewById(R.id.quantityText);
			holder.txtWeight = (TextView)row.findViewById(R.id.weightText);
			holder.txtNetAmount = (TextView)row.findViewById(R.id.amountText);

			row.setTag(holder);
		}
		else
		{
			// A recycled row always carries a holder, because the only place that creates rows
			// also sets the tag.
			holder = (SaleHolder)row.getTag();
		}
		
		Sale sale = sales.get(position);
		holder.txtCustomer.setText(sale.getCustomerName());
		Helper.setFontThai(getContext(), holder.txtCustomer, sale.getCustomerName(), R.dimen.text_6);
		holder.txtQuantity.setText(Helper.formatNumber(sale.getSaleQty(), currentLocale));
		holder.txtWeight.setText(Helper.formatNumber(sale.getSaleWgh().doubleValue(), currentLocale));
		// The unit text is appended directly after the formatted amount, with no space between
		// them.
		holder.txtNetAmount.setText(Helper.formatNumber(sale.getNetAmount().doubleValue(), currentLocale) + sale.getUnitAmount());

		return row;
	}

	static class SaleHolder
	{
		TextView txtCustomer;
		TextView txtQuantity;
		TextView txtWeight;
		TextView txtNetAmount;
	}
}
