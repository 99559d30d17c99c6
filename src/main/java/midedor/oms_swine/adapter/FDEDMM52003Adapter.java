/*
 * Binds ShrimpCost1 entries into a four-column row: a label chosen by the page number, then
 * actual, standard and difference figures formatted with the adapter's locale. The page also
 * decides whether the next arrow is shown. Rows are inflated once and their views cached in a
 * holder stored in the tag.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.ShrimpCost1;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FDEDMM52003Adapter extends ArrayAdapter<ShrimpCost1> {
    private Context context;
    private int itemLayoutId;
    /**
     * Selects the label source in getView: 1 cost type name, 2 and 3 cost description name, 4 the
     * getPgName value.
     */
    private int page;
    private List<ShrimpCost1> shrimpCost1s = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;

    public FDEDMM52003Adapter(Context context, int itemLayoutId,
                              List<ShrimpCost1> dataList,
                              Locale currentLocale, int page) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.shrimpCost1s = dataList;
        this.currentLocale = currentLocale;
        sdf = Helper.getDateFormat(currentLocale.getLanguage());
        this.page = page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ShrimpCost1Holder holder;

        // A new row is inflated only when none is recycled, and the context must be an Activity
        // for getLayoutInflater.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new ShrimpCost1Holder();
            holder.txt01 = (TextView) row.findViewById(R.id.txt01);
            holder.txt02 = (TextView) row.findViewById(R.id.txt02);
            holder.txt03 = (TextView) row.findViewById(R.id.txt03);
            holder.txt04 = (TextView) row.findViewById(R.id.txt04);
            holder.iconNext = (ImageView) row.findViewById(R.id.iconNext);

            row.setTag(holder);
        } else {
            holder = (ShrimpCost1Holder) row.getTag();
        }

        ShrimpCost1 shrimpCost = shrimpCost1s.get(position);
        // Pages 1 and 3 show the arrow, while 2 and 4 hide it with INVISIBLE, which keeps its
        // space so the number columns stay aligned. A page outside 1 to 4 leaves txt01 and the
        // arrow as a recycled row had them.
        switch (page) {
            case 1:
                holder.txt01.setText(shrimpCost.getCostTypeName());
                holder.iconNext.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.txt01.setText(shrimpCost.getCostDescriptionName());
                holder.iconNext.setVisibility(View.INVISIBLE);
                break;
            case 3:
                holder.txt01.setText(shrimpCost.getCostDescriptionName());
                holder.iconNext.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.txt01.setText(shrimpCost.getPgName());
                holder.iconNext.setVisibility(View.INVISIBLE);
                break;
        }
        // These three columns are filled after the switch, so every page shows them whatever label
        // was chosen.
        holder.txt02.setText(Helper.formatNumber(shrimpCost.getAct(), currentLocale));
        holder.txt03.setText(Helper.formatNumber(shrimpCost.getStdCost(), currentLocale));
        holder.txt04.setText(Helper.formatNumber(shrimpCost.getDiff(), currentLocale));

        return row;
    }

    static class ShrimpCost1Holder {
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txt04;
        ImageView iconNext;
    }
}
