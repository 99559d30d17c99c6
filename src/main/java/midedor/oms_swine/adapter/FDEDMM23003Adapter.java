/*
 * Binds Swine records to a searchable list grouped by arrival queue, where each row shows sex,
 * quantity, weight, average weight and lairage range. The first row of a queue also shows the
 * queue number, the farm, the arrival time and the queue's average weight. getView reuses rows
 * through a SwineHolder tag and recomputes the queue totals by scanning the current list.
 * getFilter replaces the list that getCount, getItem and getView read with the matching records,
 * and keeps the unfiltered list in orig so that later searches start from all records. The context
 * must be an Activity.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Swine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM23003Adapter extends ArrayAdapter<Swine> implements Filterable {
    /**
     * The list currently displayed; it starts as the constructor's list and is replaced by each
     * filter result.
     */
    private List<Swine> swines = null;
    /**
     * Null until the first filtering, then the full list that every search matches against.
     */
    private List<Swine> orig;
    private Context context;
    private int itemLayoutId;
    private SimpleDateFormat sdf;
    private Locale currentLocale;

    /**
     * Constructor
     */
    public FDEDMM23003Adapter(Context context, int textViewResourceId, List<Swine> swines, Locale currentLocale) {
        super(context, textViewResourceId, swines);
        this.itemLayoutId = textViewResourceId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
        // Formats arrival times with seconds, according to the locale's language.
        this.sdf = Helper.getDateTimeFormatSec(currentLocale.getLanguage());
    }

    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class SwineHolder {
        TableRow rowQueue;
        TableRow rowFarm;
        TableRow rowTime;
        TextView txtQueue;
        TextView txtAvg1;
        TextView txtFarm;
        TextView txtTime;
        TextView txtSex;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtAvg2;
        TextView txtLairage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwineHolder holder;

        /**
         * The ViewHolder allows us to avoid re-looking up view references
         * Since views are recycled, these references will never change
         */
        if (convertView == null) {
            LayoutInflater vi = ((Activity)context).getLayoutInflater();
            convertView = vi.inflate(itemLayoutId, parent,false);

            holder = new SwineHolder();
            holder.rowQueue = (TableRow) convertView.findViewById(R.id.rowQueue);
            holder.rowFarm = (TableRow) convertView.findViewById(R.id.rowFarm);
            holder.rowTime = (TableRow) convertView.findViewById(R.id.rowTime);
            holder.txtQueue = (TextView) convertView.findViewById(R.id.queueText);
            holder.txtAvg1 = (TextView) convertView.findViewById(R.id.avgTitle);
            holder.txtFarm = (TextView) convertView.findViewById(R.id.farmText);
            holder.txtTime = (TextView) convertView.findViewById(R.id.timeText);
            holder.txtSex = (TextView) convertView.findViewById(R.id.sexText);
            holder.txtQuantity = (TextView) convertView.findViewById(R.id.quantityText);
            holder.txtWeight = (TextView) convertView.findViewById(R.id.weightText);
            holder.txtAvg2 = (TextView) convertView.findViewById(R.id.avgText);
            holder.txtLairage = (TextView) convertView.findViewById(R.id.lairageText);

            convertView.setTag(holder);
        }
        else {
            holder = (SwineHolder) convertView.getTag();
        }

        /**
         * Retrieve data for each row of the view
         */
        Swine bs = swines.get(position);

        // Rows of one queue must be adjacent; position 0 always shows the header rows, and
        // visibility is set in every branch because a recycled row keeps its previous state.
        if (position > 0) {
            // Show the queue, farm and time rows only for the first entry of each queue.
            if (bs.getQueueInNo().equals(swines.get(position - 1).getQueueInNo())) {
                holder.rowQueue.setVisibility(View.GONE);
                holder.rowFarm.setVisibility(View.GONE);
                holder.rowTime.setVisibility(View.GONE);
            } else {
                holder.rowQueue.setVisibility(View.VISIBLE);
                holder.rowFarm.setVisibility(View.VISIBLE);
                holder.rowTime.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rowQueue.setVisibility(View.VISIBLE);
            holder.rowFarm.setVisibility(View.VISIBLE);
            holder.rowTime.setVisibility(View.VISIBLE);
        }

        double sumQty = 0.0;
        double sumWgh = 0.0;
        double avgWgh;

        // Totals cover only records of the same queue in the current, possibly filtered, list, so
        // the shown average depends on which records the last filter kept.
        for (Swine swines : swines) {
            if (swines.getQueueInNo().equals(bs.getQueueInNo())) {
                sumQty += swines.getSwineQty();
                sumWgh += swines.getSwineWgh();
            }
        }

        // Example: a queue with entries of 50 and 30 head weighing 5500 and 3600 gives avgWgh 9100
        // / 80 = 113.75.
        avgWgh = sumWgh / sumQty;

        /**
        * Set values from a swine record to views
        */
        switch (bs.getSex()) {
            case "M" :
                holder.txtSex.setText(getContext().getString(R.string.male));
                break;
            case "F" :
                holder.txtSex.setText(getContext().getString(R.string.female));
                break;
            default :
                holder.txtSex.setText(getContext().getString(R.string.sex_x));
        }

        holder.txtQueue.setText(getContext().getString(R.string.queue) + " : " + bs.getQueueInNo());
        holder.txtAvg1.setText(getContext().getString(R.string.weight_avg) + " : " + Helper.formatNumber(avgWgh, currentLocale));
        Helper.setFontThai(this.getContext(), holder.txtFarm, bs.getFarmName(), R.dimen.text_5);
        holder.txtFarm.setText(" : " + bs.getFarmName());
        holder.txtTime.setText(getContext().getString(R.string.time_in) + " : " + sdf.format(bs.getArriveDate()));
        holder.txtQuantity.setText(Helper.formatNumber(bs.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(bs.getSwineWgh(), currentLocale));
        holder.txtAvg2.setText(Helper.formatNumber(bs.getAvgWgh(), currentLocale));
        // The lairage shows as the start and end numbers joined by a hyphen, for example 3-5.
        holder.txtLairage.setText(bs.getStartLairageNo() + "-" + bs.getEndLairageNo());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Counts and items come from the swines field rather than the superclass list, so the filtered
     * list is what the ListView shows; the superclass still holds the constructor's list.
     */
    @Override
    public int getCount() {
        return swines.size();
    }

    @Override
    public Swine getItem(int position) {
        return swines.get(position);
    }

    /**
     * The id is the position, so ids are not stable across filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults oReturn = new FilterResults();
                final List<Swine> results = new ArrayList<Swine>();
                // an empty search string matches every entry of the original list
                if (orig == null) orig = swines;
                if (charSequence != null) {
                    if (orig != null && orig.size() >0){
                        // Matching is a case-insensitive substring search over the queue number,
                        // farm code, local farm name and English farm name. The else-if chain adds
                        // a record at most once even when several fields match. Each of these
                        // getters must return non-null, or toLowerCase throws.
                        for (final Swine g : orig) {
                            if (g.getQueueInNo().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(g);
                            } else if (g.getFarmCode().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(g);
                            } else if (g.getFarmLocName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(g);
                            } else if (g.getFarmEngName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(g);
                            }
                        }
                    }
                    // A null constraint leaves values null, which publishResults turns into the
                    // full list.
                    oReturn.values = results;
                }

                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the cast holds because performFiltering only ever stores
                // an ArrayList in values.
                swines = results.values != null ? (ArrayList<Swine>) results.values : orig;
                notifyDataSetChanged();
            }
        };
    }

}
