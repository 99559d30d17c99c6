/*
 * Shows each ChickCause as a row with a car licence line, the house name, a fixed caption and the
 * actual percentage. A row is inflated only when none is recycled, and its four text views are
 * cached in a holder kept in the tag, so getView just rebinds text.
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
import midedor.oms_swine.model.ChickCause;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDOMSNOTI0301Adapter extends ArrayAdapter<ChickCause> {
    private Context context;
    private int itemLayoutId;
    private ArrayList<ChickCause> chickCauses = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDOMSNOTI0301Adapter(Context context, int itemLayoutId,
                                ArrayList<ChickCause> dataList,
                                Locale currentLocale) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.chickCauses = dataList;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChickcausesHolder holder;

        // The context passed in must be an Activity, or this cast fails when the first row is
        // built.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ChickcausesHolder();
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);

            row.setTag(holder);
        } else {
            holder = (ChickcausesHolder) row.getTag();
        }

        ChickCause chickCause = chickCauses.get(position);

        // Label text comes from string resources through getContext(), so it follows the app's
        // resource language, while numbers use the locale given to the constructor; the row reads
        // label, " : ", then the licence.
        holder.txt01.setText(getContext().getString(R.string.car_license) + " : " + chickCause.getCarLicense());
        holder.txt02.setText(chickCause.getHouseName());

        // Every row shows the same caption; only txt04 changes with the item.
        holder.txt03.setText(getContext().getString(R.string.fdomsnoti003_01));
        // The percent sign is appended after formatting, so the value is shown as stored and not
        // multiplied by 100.
        String val = Helper.formatNumber(chickCause.getPercentActual(), currentLocale) + "%";
        holder.txt04.setText(val);

        return row;
    }

    static class ChickcausesHolder {
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
    }
}
