/*
 * Shows Swine records grouped by queue number, where neighbouring items with the same queue form
 * one group. The first row of a group shows queue, farm and arrival time, later rows hide them,
 * and the last row shows the group's total quantity and weight. Grouping expects the list to be
 * ordered so that each queue's items sit together, because getView compares an item only with the
 * rows just above and below it. gradeType chooses between grade name ("B") and grade code, and "B"
 * also hides the totals. getFilter swaps the backing list for items matching queue, farm code or
 * farm names, and getCount and getItem read that list.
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

public class FDEDMM01003Adapter extends ArrayAdapter<Swine> implements Filterable {

    private Context context;
    private int itemLayoutId;
    /**
     * The list currently shown; after filtering it holds the filter result, while orig keeps the
     * full list.
     */
    private List<Swine> swines = null;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    /**
     * Set on the first filter run to the list in use at that moment and kept afterwards, so each
     * later filter searches the full data rather than the previous result.
     */
    private List<Swine> orig;
    /**
     * Compared with "B" through equals on this field, so it must not be null.
     */
    private String gradeType;

    public FDEDMM01003Adapter(Context context, int itemLayoutId, List<Swine> swines, Locale currentLocale, String gradeType) {
        super(context, itemLayoutId, swines);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.swines = swines;
        this.currentLocale = currentLocale;
        // Date-time format with seconds, chosen by the locale's language and used for the arrival
        // time.
        sdf = Helper.getDateTimeFormatSec(currentLocale.getLanguage());
        this.gradeType = gradeType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwineHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new SwineHolder();
            holder.rowQueue = convertView.findViewById(R.id.rowQueue);
            holder.rowFarm = convertView.findViewById(R.id.rowFarm);
            holder.rowTime = convertView.findViewById(R.id.rowTime);
            holder.rowTotal = convertView.findViewById(R.id.rowTotal);
            holder.txtQueue = convertView.findViewById(R.id.queueText);
            holder.txtAvg = convertView.findViewById(R.id.avgText);
            holder.txtFarm = convertView.findViewById(R.id.farmText);
            holder.txtTime = convertView.findViewById(R.id.timeText);
            holder.txtGrade = convertView.findViewById(R.id.gradeText);
            holder.txtWeight = convertView.findViewById(R.id.weightText);
            holder.txtQuantity = convertView.findViewById(R.id.quantityText);
            holder.txtLairage = convertView.findViewById(R.id.lairageText);
            holder.txtSumWeight = convertView.findViewById(R.id.weightSumText);
            holder.txtSumQuantity = convertView.findViewById(R.id.quantitySumText);

            convertView.setTag(holder);
        } else {
            holder = (SwineHolder) convertView.getTag();
        }

        Swine swine = swines.get(position);

        // Index of the following item, used below to decide whether this row ends its queue group.
        int posTmp = position + 1;
        // Queue header rows are shown only for the first item of each queue
        if (position > 0) {
            // Compares against the item directly above: the same queue number makes this a
            // continuation row.
            int nextPosTmp = position - 1;
            Swine swineTmp = swines.get(nextPosTmp);
            if (swine.getQueueInNo().equals(swineTmp.getQueueInNo())) {
                holder.rowQueue.setVisibility(View.GONE);
                holder.rowFarm.setVisibility(View.GONE);
                holder.rowTime.setVisibility(View.GONE);

                // Inside a queue the grade is printed only when it differs from the row above, so
                // three rows of the same grade show it once; the comparison uses getSwineGrade
                // even when gradeType is "B".
                if (swine.getSwineGrade().equals(swineTmp.getSwineGrade())) {
                    holder.txtGrade.setText("");
                } else {
                    if (gradeType.equals("B")) {
                        holder.txtGrade.setText(swine.getGradeName());
                        Helper.setFontThai(getContext(), holder.txtGrade, swine.getGradeName(), R.dimen.text_5);
                    } else {
                        holder.txtGrade.setText(swine.getSwineGrade());
                        Helper.setFontThai(getContext(), holder.txtGrade, swine.getSwineGrade(), R.dimen.text_5);
                    }
                }
            } else {
                // A new queue starts here, so header rows that a recycled view may have hidden are
                // shown again.
                holder.rowQueue.setVisibility(View.VISIBLE);
                holder.rowFarm.setVisibility(View.VISIBLE);
                holder.rowTime.setVisibility(View.VISIBLE);

                if (gradeType.equals("B")) {
                    holder.txtGrade.setText(swine.getGradeName());
                    Helper.setFontThai(getContext(), holder.txtGrade, swine.getGradeName(), R.dimen.text_5);
                } else {
                    holder.txtGrade.setText(swine.getSwineGrade());
                    Helper.setFontThai(getContext(), holder.txtGrade, swine.getSwineGrade(), R.dimen.text_5);
                }
            }
        } else {
            // The first row always opens a group.
            holder.rowQueue.setVisibility(View.VISIBLE);
            holder.rowFarm.setVisibility(View.VISIBLE);
            holder.rowTime.setVisibility(View.VISIBLE);

            if (gradeType.equals("B")) {
                holder.txtGrade.setText(swine.getGradeName());
                Helper.setFontThai(getContext(), holder.txtGrade, swine.getGradeName(), R.dimen.text_5);
            } else {
                holder.txtGrade.setText(swine.getSwineGrade());
                Helper.setFontThai(getContext(), holder.txtGrade, swine.getSwineGrade(), R.dimen.text_5);
            }
        }

        // The total row is shown only after the last item of a queue
        if (gradeType.equals("B")) {
            // With gradeType "B" the total row is hidden on every row.
            holder.rowTotal.setVisibility(View.GONE);
        } else {
            // The bound check covers the last row, which always ends its group; with queues A, A,
            // B, row 0 hides the total, row 1 shows it because the next row is B, and row 2 shows
            // it because no row follows.
            if (posTmp < swines.size() && swine.getQueueInNo().equals(swines.get(posTmp).getQueueInNo())) {
                holder.rowTotal.setVisibility(View.GONE);
            } else {
                holder.rowTotal.setVisibility(View.VISIBLE);
            }
        }

        double avg = 0d;
        if (swine.getSwineQty() > 0) {
            avg = (swine.getSwineWgh() / swine.getSwineQty());
        }

        // Header texts are set on every row, even where those rows are hidden, so a reused view
        // never keeps another item's values.
        holder.txtQueue.setText(getContext().getString(R.string.queue) + " : " + swine.getQueueInNo());
        holder.txtAvg.setText(getContext().getString(R.string.weight_avg) + " : " + Helper.formatNumber(avg, currentLocale));
        Helper.setFontThai(getContext(), holder.txtFarm, swine.getFarmName(), R.dimen.text_5);
        holder.txtFarm.setText(" : " + swine.getFarmName());
        holder.txtTime.setText(getContext().getString(R.string.time_in) + " : " + sdf.format(swine.getArriveDate()));

        holder.txtQuantity.setText(Helper.formatNumber(swine.getSwineQty(), currentLocale));
        holder.txtWeight.setText(Helper.formatNumber2(swine.getSwineWgh(), currentLocale));
        // Joins the start and end lairage numbers with a dash, so 3 and 5 show as "3-5".
        holder.txtLairage.setText(swine.getStartLairageNo() + "-" + swine.getEndLairageNo());

        int sumQty = 0;
        double sumWgh = 0;

        // Each call scans the whole current list, so drawing costs time proportional to its size
        // per row, and matching items anywhere in the list count, not just neighbours; quantities
        // 10 and 15 in queue A give 25.
        for (Swine s : swines) {
            if (s.getQueueInNo().equals(swine.getQueueInNo())) {
                sumQty += s.getSwineQty();
                sumWgh += s.getSwineWgh();
            }
        }

        holder.txtSumQuantity.setText(Helper.formatNumber(sumQty, currentLocale));
        holder.txtSumWeight.setText(Helper.formatNumber2(sumWgh, currentLocale));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, but orig lives on the adapter, so the unfiltered
        // list survives across filters.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults oReturn = new FilterResults();
                final ArrayList<Swine> results = new ArrayList<Swine>();
                if (orig == null) {
                    orig = swines;
                }
                // A null constraint restores every original item; otherwise an item is kept when
                // its queue number, farm code, local farm name or English farm name contains the
                // constraint, ignoring case, and the else-if chain adds each item at most once.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final Swine g : orig) {
                            // A null value from any of these getters makes toLowerCase throw.
                            if (g.getQueueInNo().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                            else if (g.getFarmCode().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                            else if (g.getFarmLocName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                            else if (g.getFarmEngName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                } else if (orig != null) {
                    results.addAll(orig);
                }
                // The result is always an ArrayList, which the cast in publishResults depends on.
                oReturn.values = results;
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only this adapter's own field is replaced; the list handed to ArrayAdapter's
                // constructor is untouched, which is why getCount and getItem are overridden to
                // read swines.
                swines = (ArrayList<Swine>) results.values;
                FDEDMM01003Adapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Reports the size of the current, possibly filtered list, so the view only asks for positions
     * within it.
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
     * The id is just the position, so the same item can get a different id after filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the header and total rows along with their text views, so visibility and text can be
     * reset on every rebind.
     */
    static class SwineHolder {
        TableRow rowQueue;
        TableRow rowFarm;
        TableRow rowTime;
        TableRow rowTotal;
        TextView txtQueue;
        TextView txtFarm;
        TextView txtTime;
        TextView txtAvg;
        TextView txtGrade;
        TextView txtQuantity;
        TextView txtWeight;
        TextView txtLairage;
        TextView txtSumQuantity;
        TextView txtSumWeight;
    }
}
