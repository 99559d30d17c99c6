/*
 * Lists each Disease in a row showing its description, a target line and a horizontal RecyclerView
 * of its sub-list. On each bind the sub-list is handed to a new FDEDMM190013Adapter, which draws
 * one grade card per entry. A divider line marks the point where rows with the calculate flag
 * begin after rows without it.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Disease;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM190012Adapter extends ArrayAdapter<Disease> {

    private ArrayList<Disease> diseaseArrayList = null;
    private Context context;
    private int itemLayoutId;

    private Locale currentLocale;

    /**
     * Stored in the row's tag so a recycled row skips its view lookups, including the nested
     * RecyclerView.
     */
    private static class DiseaseHolder {
        TextView txtDiseaseName;
        TextView line;
        TextView txtStd;

        RecyclerView lv190012RecyclerView;
    }


    public FDEDMM190012Adapter(Context context, int itemLayoutId, ArrayList<Disease> diseaseArrayList,
                               Locale currentLocale) {
        super(context, itemLayoutId, diseaseArrayList);

        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.diseaseArrayList = diseaseArrayList;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        FDEDMM190012Adapter.DiseaseHolder holder;
        if (convertView == null) {
            // The context is cast to Activity for its inflater, so this adapter needs an Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new FDEDMM190012Adapter.DiseaseHolder();
            holder.txtDiseaseName = row.findViewById(R.id.diseaseTextView);
            holder.txtStd = row.findViewById(R.id.stdTextView);

            holder.lv190012RecyclerView = row.findViewById(R.id.lv190012RecyclerView);
            holder.line = row.findViewById(R.id.line);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (FDEDMM190012Adapter.DiseaseHolder) row.getTag();
        }

        Disease disease = diseaseArrayList.get(position);
        // The target text is the std label, then " <= ", then the percent target formatted by
        // Helper.formatNumber3.
        String std = getContext().getString(R.string.std) + " <= ";
        holder.txtDiseaseName.setText(disease.getDescName());
        holder.txtStd.setText(std + Helper.formatNumber3(disease.getPercentTarget(), currentLocale));

        // A recycled row still holds the previous disease's cards, so a fresh layout manager and
        // adapter are set on every bind.
        initRecyclerView(holder.lv190012RecyclerView, disease.getSubList());
        // Separator line where the calculated rows start
        if (position > 0) {
            // The line shows only when the previous row lacks the flag and this row has it. For
            // example, flags false, false, true, true show it on the third row alone. Row 0 never
            // shows it because no row comes before it.
            if (!diseaseArrayList.get(position-1).isCalculateFlag() && disease.isCalculateFlag())
                holder.line.setVisibility(View.VISIBLE);
            else
                holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        return row;
    }

    private void initRecyclerView(RecyclerView rv, ArrayList<Disease> disease){
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        FDEDMM190013Adapter adapter = new FDEDMM190013Adapter(getContext(), disease, currentLocale);
        rv.setAdapter(adapter);
    }

}
