/*
 * Shows one detailed card per poultry record, comparing farm figures with factory figures and
 * listing sickness counts next to their standards. getView inflates or recycles a row and caches
 * its sixteen TextViews in a PoultryHolder kept as the row tag. It then computes three
 * differences, each the farm value minus the factory value, and fills every view from the record
 * at the requested position. Quantities and averages go through Helper.formatNumber and weights
 * through Helper.formatNumber2, all with the constructor's locale. The labels are read from string
 * resources on each call.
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
import midedor.oms_swine.model.Poultry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Statistic Poultry Chickens Detail
 * <br/> Screen Name : FDEDMM06002
 */
public class FDEDMM06002Adapter extends ArrayAdapter<Poultry> {
    /**
     * Used only for the layout inflater, so it must be an Activity.
     */
    private Context context;
    private int itemLayoutId;
    private ArrayList<Poultry> poultries = null;
    private Locale currentLocale;

    /**
     * @param context  : Context of the application
     * @param resource : Id of layout for Adapter
     * @param objects  : List of Poultries
     * @param locale   : Current using Locale
     * @see #getView(int, View, ViewGroup)
     */
    public FDEDMM06002Adapter(Context context, int resource, ArrayList<Poultry> objects, Locale locale) {
        super(context, resource, objects);
        this.itemLayoutId = resource;
        this.context = context;
        poultries = objects;
        this.currentLocale = locale;
    }

	/**
	 * Every view is rewritten on each call, because a recycled card still holds the previous
	 * record's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoultryHolder holder = null;
		View row = convertView;
		
		if(row == null) {
			// The cast fails with ClassCastException when the constructor's context is not an
			// Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(itemLayoutId, parent, false);
			
			holder = new PoultryHolder();
			holder.txtFarm = (TextView)row.findViewById(R.id.farmText);
			holder.txtFarmQty = (TextView)row.findViewById(R.id.farmQtyText);
			holder.txtFarmWgh = (TextView)row.findViewById(R.id.farmWghText);
			holder.txtFarmAvg = (TextView)row.findViewById(R.id.farmAvgText);
			holder.txtQuantity = (TextView)row.findViewById(R.id.quantityText);
			holder.txtWeight = (TextView)row.findViewById(R.id.weightText);
			holder.txtFacAvg = (TextView)row.findViewById(R.id.facAvgText);
			holder.txtDiffQty = (TextView)row.findViewById(R.id.diffQtyText);
			holder.txtDiffWgh = (TextView)row.findViewById(R.id.diffWghText);
			holder.txtDiffAvg = (TextView)row.findViewById(R.id.diffAvgText);
			holder.txtStdSick01 = (TextView)row.findViewById(R.id.stdSick01Text);
			holder.txtStdSick05 = (TextView)row.findViewById(R.id.stdSick05Text);
			holder.txtSick01 = (TextView)row.findViewById(R.id.sick01Text);
			holder.txtSick05 = (TextView)row.findViewById(R.id.sick05Text);
			holder.txtSick04 = (TextView)row.findViewById(R.id.sick04Text);
			holder.txtStdSick04 = (TextView)row.findViewById(R.id.stdSick04Text);

			row.setTag(holder);
		} else {
			// The tag is always a PoultryHolder, because rows are only created in the branch
			// above, which sets it.
			holder = (PoultryHolder)row.getTag();
		}

		Poultry poultry = poultries.get(position);
		// Each difference is the farm value minus the factory value, so a positive result means
		// the factory figure is lower. For example, a farm quantity of 1000 against 980 good
		// chicks gives diffQty 20, and a farm weight of 2500.5 against 2450.0 gives diffWgh 50.5.
		// diffQty is kept as an int.
		int diffQty = poultry.getFarmQty() - poultry.getGoodChickQty();
		double diffWgh = poultry.getFarmWgh() - poultry.getCrpFacAmtWeight();
		double diffAvg = poultry.getAvgWghFarm() - poultry.getAvgWghFac();

		// The farm line is the localized farm label, then " : ", then the farm name.
		holder.txtFarm.setText(getContext().getString(R.string.farm) + " : " + poultry.getFarmName());
		holder.txtFarmQty.setText(Helper.formatNumber(poultry.getFarmQty(), currentLocale));
		holder.txtFarmWgh.setText(Helper.formatNumber2(poultry.getFarmWgh(), currentLocale));
		holder.txtFarmAvg.setText(Helper.formatNumber(poultry.getAvgWghFarm(), currentLocale));

		// The factory column shows good chicks, factory weight and factory average, which are the
		// same values the differences above subtract.
		holder.txtQuantity.setText(Helper.formatNumber(poultry.getGoodChickQty(), currentLocale));
		holder.txtWeight.setText(Helper.formatNumber2(poultry.getCrpFacAmtWeight(), currentLocale));
		holder.txtFacAvg.setText(Helper.formatNumber(poultry.getAvgWghFac(), currentLocale));

		holder.txtDiffQty.setText(Helper.formatNumber(diffQty, currentLocale));
		holder.txtDiffWgh.setText(Helper.formatNumber2(diffWgh, currentLocale));
		holder.txtDiffAvg.setText(Helper.formatNumber(diffAvg, currentLocale));

		// Each standard label is built from the sickness label, an opening parenthesis, the
		// localized std label, a space, the formatted standard value and a closing parenthesis.
		holder.txtStdSick01.setText(getContext().getString(R.string.abscess) + "(" + getContext().getString(R.string.std) +
				" " + Helper.formatNumber(poultry.getStdSick01(), currentLocale) + ")");
		holder.txtStdSick05.setText(getContext().getString(R.string.crd) + "(" + getContext().getString(R.string.std) +
				" " + Helper.formatNumber(poultry.getStdSick05(), currentLocale) + ")");

		// Actual sickness counts are shown as plain numbers; this adapter does not compare them
		// with their standards.
		holder.txtSick01.setText(Helper.formatNumber(poultry.getSick01(), currentLocale));
		holder.txtSick05.setText(Helper.formatNumber(poultry.getSick05(), currentLocale));
		holder.txtSick04.setText(Helper.formatNumber(poultry.getSick04(), currentLocale));
		// The sick04 standard label follows the same label(std value) pattern as the two above.
		holder.txtStdSick04.setText(getContext().getString(R.string.sick04) + "(" + getContext().getString(R.string.std) +
				" " + Helper.formatNumber(poultry.getStdSick04(), currentLocale) + ")");

		return row;
	}

	static class PoultryHolder {
		TextView txtFarm;
		TextView txtFarmQty;
		TextView txtFarmWgh;
		TextView txtFarmAvg;
		TextView txtQuantity;
		TextView txtWeight;
		TextView txtFacAvg;
		TextView txtDiffQty;
		TextView txtDiffWgh;
		TextView txtDiffAvg;
		TextView txtStdSick01;
		TextView txtStdSick05;
		TextView txtSick01;
		TextView txtSick05;
		TextView txtSick04;
		TextView txtStdSick04;
	}
}
