/*
 * Shows Noti03 entries as two plain texts taken from the item, with no formatting and no arrow. A
 * row is inflated only when none is recycled, and its two text views are cached in a holder kept
 * in the tag.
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
import midedor.oms_swine.model.Noti03;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDOMSNOTI0303Adapter extends ArrayAdapter<Noti03> {
    private Context context;
    private int itemLayoutId;
    private ArrayList<Noti03> noti03s = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDOMSNOTI0303Adapter(Context context, int itemLayoutId,
                                ArrayList<Noti03> dataList,
                                Locale currentLocale) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.noti03s = dataList;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChickcausesHolder holder;

        // The context must be an Activity, since its inflater builds each new row.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ChickcausesHolder();
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);

            row.setTag(holder);
        } else {
            holder = (ChickcausesHolder) row.getTag();
        }

        // The position indexes the list given to the constructor, so that list must still hold the
        // item when the row is drawn.
        Noti03 noti03 = noti03s.get(position);

        holder.txt01.setText(noti03.getTxt01());

        holder.txt02.setText(noti03.getTxt02());

        return row;
    }

    static class ChickcausesHolder {
        TextView txt01;
        TextView txt02;
    }
}
