/*
 * Binds Shrimp records to rows showing farm, house, and farm, factory and difference values for
 * both weight and size, one record per row with no grouping. getView inflates the layout only for
 * new views and caches the child views in a ShrimpHolder stored as the tag. It then formats the
 * record's numbers with the stored locale and colours the two difference cells by their sign.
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
import midedor.oms_swine.model.Shrimp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM26002Adapter extends ArrayAdapter<Shrimp> {

    private ArrayList<Shrimp> shrimp = null;
    private Context context;
    private SimpleDateFormat sdf;
    private Locale currentLocale;
    private int itemLayoutId;

    public FDEDMM26002Adapter(Context context, int itemLayoutId, ArrayList<Shrimp> shrimp, Locale currentLocale) {
        super(context, itemLayoutId, shrimp);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimp = shrimp;
        this.currentLocale = currentLocale;
        this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    /**
     * Caches the eight text views so recycled rows skip the findViewById lookups.
     */
    static class ShrimpHolder {
        TextView txtFarm;
        TextView txtHouse;
        TextView txtFarmWgh;
        TextView txtFacWgh;
        TextView txtDiffWgh;
        TextView txtFarmSize;
        TextView txtFacSize;
        TextView txtDiffSize;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ShrimpHolder holder = null;
        if (row == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpHolder();

            holder.txtFarm = row.findViewById(R.id.farmText);
            holder.txtHouse = row.findViewById(R.id.houseText);
            holder.txtFarmWgh = row.findViewById(R.id.weight1Text);
            holder.txtFacWgh = row.findViewById(R.id.weight2Text);
            holder.txtDiffWgh = row.findViewById(R.id.weight3Text);
            holder.txtFarmSize = row.findViewById(R.id.size1Text);
            holder.txtFacSize = row.findViewById(R.id.size2Text);
            holder.txtDiffSize = row.findViewById(R.id.size3Text);
            row.setTag(holder);
        } else {
            holder = (ShrimpHolder) row.getTag();
        }

        Shrimp shrimp = this.shrimp.get(position);

        // The farm name and house code are shown with a ": " prefix in front of the value.
        holder.txtFarm.setText(": " + shrimp.getFarmName());
        Helper.setFontThai(getContext(), holder.txtFarm, shrimp.getFarmName(), R.dimen.text_5);
        holder.txtHouse.setText(": " + shrimp.getHouseCode());
        // Weights go through Helper.formatNumber and sizes through Helper.formatNumber2, the same
        // split the other adapters use.
        holder.txtFarmWgh.setText(Helper.formatNumber(shrimp.getFarmWgh(), currentLocale));
        holder.txtFacWgh.setText(Helper.formatNumber(shrimp.getFacWgh(), currentLocale));
        holder.txtDiffWgh.setText(Helper.formatNumber(shrimp.getDiffWgh(), currentLocale));
        holder.txtFarmSize.setText(Helper.formatNumber2(shrimp.getFarmSize(), currentLocale));
        holder.txtFacSize.setText(Helper.formatNumber2(shrimp.getFacSize(), currentLocale));
        holder.txtDiffSize.setText(Helper.formatNumber2(shrimp.getDiffSize(), currentLocale));

        // Colours are resolved from resources again on every bind.
        int red, green, gray, darkPrimary;

        red = getContext().getColor(R.color.red);
        green = getContext().getColor(R.color.green);
        gray = getContext().getColor(R.color.light_gray);
        darkPrimary = getContext().getColor(R.color.colorPrimaryDark);

        // These are only starting values. The size colour is always overwritten by the chain
        // below, while the weight colour stays dark primary unless the weight difference is
        // negative.
        int textColor1 = green, textColor2 = darkPrimary;

        // Size difference has three states: negative is red, positive is green and zero is light
        // gray, so -0.5 turns red and 0 turns gray.
        if (shrimp.getDiffSize() < 0)
            textColor1 = red;
        else if (shrimp.getDiffSize() > 0)
            textColor1 = green;
        else
            textColor1 = gray;

        // Weight difference has two states: negative is red, and zero or positive keeps dark
        // primary.
        if (shrimp.getDiffWgh() < 0)
            textColor2 = red;

        // Colours are set on every bind because a recycled row would otherwise keep the previous
        // record's colour.
        holder.txtDiffSize.setTextColor(textColor1);
        holder.txtDiffWgh.setTextColor(textColor2);

        return row;
    }
}
