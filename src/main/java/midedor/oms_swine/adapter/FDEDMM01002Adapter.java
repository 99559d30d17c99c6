/*
 * Lists Swine records by grade, showing grade name, quantity and weight on each row, with numbers
 * formatted for the given locale. A row is inflated only when none is given for reuse; its text
 * views are cached in a holder on the view tag, and the row is rebound to the item at each
 * position.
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

public class FDEDMM01002Adapter extends ArrayAdapter<Swine> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<Swine> swines = null;
    private Locale currentLocale;

    public FDEDMM01002Adapter(Context context, int itemLayoutId, ArrayList<Swine> swines, Locale currentLocale) {
        super(context, itemLayoutId, swines);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwineHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because the inflater is taken from it by a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.txtGrade = convertView.findViewById(R.id.gradeText);
            holder.txtWeight = convertView.findViewById(R.id.weightText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);

            convertView.setTag(holder);
        } else {
            holder = (SwineHolder) convertView.getTag();
        }

        Swine swine = swines.get(position);

        holder.txtGrade.setText(swine.getGradeName());
        // The head count uses formatNumber while the weight uses formatNumber2, so the two columns
        // can differ in format.
        holder.txtQuantity.setText(Helper.formatNumber(swine.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(swine.getSwineWgh(), currentLocale));

        // Applied after setText on the same view, with the grade name and the text_5 size
        // resource.
        Helper.setFontThai(getContext(), holder.txtGrade, swine.getGradeName(), R.dimen.text_5);

        return convertView;
    }

    /**
     * Keeps a row's three text views so that recycled rows skip findViewById.
     */
    static class SwineHolder {
        TextView txtGrade;
        TextView txtQuantity;
        TextView txtWeight;
    }
}
