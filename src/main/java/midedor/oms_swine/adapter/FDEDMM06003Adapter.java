/*
 * Binds a list of Poultry records to list rows. Each row shows farm-side quantity, weight and
 * average weight beside the matching factory-side values, their differences, three sick counts
 * with their standard values, sex and age. The ArrayAdapter base gets the same list passed to the
 * constructor, and getView reads items through the kept reference, so both see the same items. A
 * row view is inflated only when there is none to recycle, and a PoultryHolder stored in its tag
 * saves repeated view lookups on later binds.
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

public class FDEDMM06003Adapter extends ArrayAdapter<Poultry> {

    /**
     * Layout inflated for every new row; the same id is also handed to the base adapter as its
     * text view resource.
     */
    private int itemLayoutId;
    /**
     * Used only to get the inflater, so it must be an Activity or the cast in getView throws
     * ClassCastException.
     */
    private Context context;
    private ArrayList<Poultry> poultries = null;
    /**
     * Locale passed to every Helper number format call so the numbers follow the user's locale.
     */
    private Locale currentLocale;

    public FDEDMM06003Adapter(Context context, int textViewResourceId, ArrayList<Poultry> poultries, Locale currentLocale) {
        super(context, textViewResourceId, poultries);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.poultries = poultries;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PoultryHolder holder = null;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once; otherwise the holder saved in the tag is reused.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with attachToRoot false gives the row the list's layout parameters
            // without adding it, since the list adds the returned view itself.
            row = inflater.inflate(itemLayoutId, parent, false);
            holder = new PoultryHolder();
            holder.txtFarm = row.findViewById(R.id.farmText);
            holder.txtFarmQty = row.findViewById(R.id.farmQtyText);
            holder.txtFarmWgh = row.findViewById(R.id.farmWghText);
            holder.txtFarmAvg = row.findViewById(R.id.farmAvgText);
            holder.txtQuantity = row.findViewById(R.id.quantityText);
            holder.txtWeight = row.findViewById(R.id.weightText);
            holder.txtFacAvg = row.findViewById(R.id.facAvgText);
            holder.txtDiffQty = row.findViewById(R.id.diffQtyText);
            holder.txtDiffWgh = row.findViewById(R.id.diffWghText);
            holder.txtDiffAvg = row.findViewById(R.id.diffAvgText);
            holder.txtStdSick01 = row.findViewById(R.id.stdSick01Text);
            holder.txtStdSick05 = row.findViewById(R.id.stdSick05Text);
            holder.txtSick01 = row.findViewById(R.id.sick01Text);
            holder.txtSick05 = row.findViewById(R.id.sick05Text);
            holder.txtSick04 = row.findViewById(R.id.sick04Text);
            holder.txtStdSick04 = row.findViewById(R.id.stdSick04Text);
            holder.txtSex = row.findViewById(R.id.sexText);
            holder.txtAge = row.findViewById(R.id.ageText);
            // Storing the holder in the tag is what lets the else branch recover the views of a
            // recycled row; without it getTag would return null there.
            row.setTag(holder);
        } else {
            holder = (PoultryHolder)row.getTag();
        }

        Poultry poultry = this.poultries.get(position);
        // Each difference is the farm value minus the factory value, so a positive result means
        // the factory figure is lower; for example a farm quantity of 1000 against 980 good chicks
        // gives 20.
        int farm_qty = (poultry.getFarmQty() - poultry.getGoodChickQty());
        double farm_wgh = (poultry.getFarmWgh() - poultry.getCrpFacAmtWeight());
        double farm_avg = (poultry.getAvgWghFarm() - poultry.getAvgWghFac());

        // Every view is set on each call, because a recycled row still shows the previous item's
        // values until overwritten.
        holder.txtFarm.setText(poultry.getHouseName());
        holder.txtFarmQty.setText(Helper.formatNumber(poultry.getFarmQty(), currentLocale));
        // Weights go through formatNumber2 while counts and averages go through formatNumber, so
        // the two kinds of value can be formatted differently.
        holder.txtFarmWgh.setText(Helper.formatNumber2(poultry.getFarmWgh(), currentLocale));
        holder.txtFarmAvg.setText(Helper.formatNumber(poultry.getAvgWghFarm(), currentLocale));
        holder.txtQuantity.setText(Helper.formatNumber(poultry.getGoodChickQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(poultry.getCrpFacAmtWeight(), currentLocale));
        holder.txtFacAvg.setText(Helper.formatNumber(poultry.getAvgWghFac(), currentLocale));
        holder.txtDiffQty.setText(Helper.formatNumber(farm_qty, currentLocale));
        holder.txtDiffWgh.setText(Helper.formatNumber2(farm_wgh, currentLocale));
        holder.txtDiffAvg.setText(Helper.formatNumber(farm_avg, currentLocale));

        // Each standard label joins the localized sick-type name, the std word and the formatted
        // standard value in the form name(std value).
        String std_01 = getContext().getString(R.string.abscess) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick01(), currentLocale) + ")";
        String std_05 = getContext().getString(R.string.crd) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick05(), currentLocale) + ")";
        String std_04 = getContext().getString(R.string.sick04) + "(" + getContext().getString(R.string.std) +" "+ Helper.formatNumber(poultry.getStdSick04(), currentLocale) + ")";
        holder.txtStdSick01.setText(std_01);
        holder.txtStdSick05.setText(std_05);
        holder.txtSick01.setText(Helper.formatNumber(poultry.getSick01(), currentLocale));
        holder.txtSick05.setText(Helper.formatNumber(poultry.getSick05(), currentLocale));
        holder.txtSick04.setText(Helper.formatNumber(poultry.getSick04(), currentLocale));
        holder.txtStdSick04.setText(std_04);
        holder.txtSex.setText(poultry.getSex());
        // Age is shown as the age word, the raw age value and the day word separated by spaces;
        // unlike the other numbers it is not passed through the locale formatter.
        holder.txtAge.setText(getContext().getString(R.string.age) +" "+ poultry.getAge() +" "+ getContext().getString(R.string.day));

        return row;
    }

    /**
     * Caches the row's text views so getView can set them directly instead of searching the view
     * tree on every bind.
     */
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
        TextView txtSex;
        TextView txtAge;
    }
}
