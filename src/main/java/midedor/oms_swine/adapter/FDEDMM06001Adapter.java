/*
 * Lists poultry entries grouped by date. Each row shows one chick entry's quantity, weight,
 * average and percentage share of that date's weight. A date header carrying the day's totals is
 * shown only on the first row of each run of equal dates. The constructor builds one date
 * formatter from the locale's language. getView inflates or recycles a row, caches its views in a
 * PoultryHolder, scans the whole list to total quantity and weight for the row's date, and shows a
 * warning image when either of two sickness values exceeds its standard.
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
import midedor.oms_swine.model.Poultry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Summary of All Poultry
 * <br/> Screen Name : FDEDMM06001
 */
public class FDEDMM06001Adapter extends ArrayAdapter<Poultry> {
    /**
     * Used only for the layout inflater, so it must be an Activity.
     */
    private Context context;
    private int itemLayoutId;
    private ArrayList<Poultry> poultries = null;
    private Locale currentLocale;
    /**
     * Built once in the constructor and reused to format every row's date.
     */
    private SimpleDateFormat sdf;

    /**
     * @param context  : Context of the application
     * @param resource : Id of layout for Adapter
     * @param objects  : List of Poultries
     * @param locale   : Current using Locale
     * @see #getView(int, View, ViewGroup)
     */
    public FDEDMM06001Adapter(Context context, int resource, ArrayList<Poultry> objects, Locale locale) {
        super(context, resource, objects);
        this.itemLayoutId = resource;
        this.context = context;
        poultries = objects;
        this.currentLocale = locale;
        sdf = Helper.getDateFormat(locale.getLanguage());
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoultryHolder holder = null;
		View row = convertView;
		
		if(row == null) {
			// The cast fails with ClassCastException if the constructor's context is not an
			// Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(itemLayoutId, parent, false);
			
			holder = new PoultryHolder();
			holder.rowDate = (TableRow)row.findViewById(R.id.rowDate);
			holder.txtDate = (TextView)row.findViewById(R.id.dateText);
			holder.txtChick = (TextView)row.findViewById(R.id.chickText);
			holder.txtQuantity = (TextView)row.findViewById(R.id.quantityText);
			holder.txtWeight = (TextView)row.findViewById(R.id.weightText);
			holder.txtAvg = (TextView)row.findViewById(R.id.avgText);
			holder.txtPercent = (TextView)row.findViewById(R.id.perText);
			holder.txtSumQuantity = (TextView)row.findViewById(R.id.quantitySumText);
			holder.txtSumWeight = (TextView)row.findViewById(R.id.weightSumText);
			holder.txtSumAvg = (TextView)row.findViewById(R.id.avgSumText);
			holder.imageSad = (ImageView)row.findViewById(R.id.sadImage);

			row.setTag(holder);
		} else {
			holder = (PoultryHolder)row.getTag();
		}
		
		Poultry poultry = poultries.get(position);
		// The header is hidden when this entry's date equals the previous entry's date, so entries
		// of one date group under a single header only when they sit next to each other in the
		// list. Position 0 always shows it. Both branches set the visibility because a recycled
		// row keeps its old state.
		if(position > 0) {
			if(poultry.getCrpDate().equals(poultries.get(position - 1).getCrpDate())) holder.rowDate.setVisibility(View.GONE);
			else holder.rowDate.setVisibility(View.VISIBLE);
		} else holder.rowDate.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the image's space in the layout, so the row does not shift
		// when the warning toggles.
		if((poultry.getSick01() > poultry.getStdSick01()) || (poultry.getSick05() > poultry.getStdSick05())) {
			holder.imageSad.setVisibility(View.VISIBLE);
		} else holder.imageSad.setVisibility(View.INVISIBLE);

		// The totals include every entry in the list with the same date, adjacent or not, and a
		// full scan recomputes them on each call. Example: 200 chicks weighing 300 and 300 chicks
		// weighing 700 on one date give sumQuantity 500, sumWeight 1000 and sumAvg 2.0.
		int sumQuantity = 0;
		double sumWeight = 0, sumAvg, percent = 0;
		for(Poultry poultry1 : poultries) {
			if(poultry1.getCrpDate().equals(poultry.getCrpDate())) {
				sumQuantity += poultry1.getGoodChickQty();
				sumWeight += poultry1.getCrpFacAmtWeight();
			}
		}
		sumAvg = sumWeight / sumQuantity;
		// This entry's weight as a share of the date's total weight. In the example above, the
		// first entry gets 300 / 1000 * 100 = 30. The value stays 0 when the total weight is not
		// positive.
		if(sumWeight > 0) percent = poultry.getCrpFacAmtWeight() / sumWeight * 100;

		// The header fields are filled even when the header is hidden, so a recycled row that
		// later shows its header already holds this date's totals.
		holder.txtDate.setText(sdf.format(poultry.getCrpDate()));
		holder.txtSumQuantity.setText(Helper.formatNumber(sumQuantity, currentLocale));
		// Weights use formatNumber2, while quantities, averages and percentages use formatNumber.
		holder.txtSumWeight.setText(Helper.formatNumber2(sumWeight, currentLocale));
		holder.txtSumAvg.setText(Helper.formatNumber(sumAvg, currentLocale));

		holder.txtChick.setText(poultry.getChickName());
		holder.txtQuantity.setText(Helper.formatNumber(poultry.getGoodChickQty(), currentLocale));
		holder.txtWeight.setText(Helper.formatNumber2(poultry.getCrpFacAmtWeight(), currentLocale));
		holder.txtAvg.setText(Helper.formatNumber(poultry.getAvgWghFac(), currentLocale));
		holder.txtPercent.setText(Helper.formatNumber(percent, currentLocale));

		return row;
	}

	private static class PoultryHolder {
		TableRow rowDate;
		TextView txtDate;
		TextView txtChick;
		TextView txtQuantity;
		TextView txtWeight;
		TextView txtAvg;
		TextView txtPercent;
		TextView txtSumQuantity;
		TextView txtSumWeight;
		TextView txtSumAvg;
		ImageView imageSad;
	}
}
