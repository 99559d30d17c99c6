/*
 * Renders Swine records as rows grouped by queue number and receive day, and lets the list be
 * narrowed by a text filter. getView shows the date, queue and farm header rows only on the first
 * item of each run with the same key. It sums swine and head weight over every record in the
 * current list that shares the row's key. The filter saves the list it first sees in orig and
 * always searches that list. publishResults then swaps in the matching records, and getCount and
 * getItem read this swapped list. So all grouping, totals and row counts follow the filtered list,
 * not the full one.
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

public class FDEDMM24003Adapter extends ArrayAdapter<Swine> implements Filterable {
	private Context context;
	private int itemLayoutId;
	private Locale currentLocale;
	/**
	 * This is the list currently on screen. It starts as the constructor's list and is replaced by
	 * each filter result.
	 */
	private List<Swine> swines = null;
	/**
	 * The unfiltered list, captured from swines the first time filtering runs. It is never
	 * reassigned after that.
	 */
	private List<Swine> orig;
	private SimpleDateFormat sdf;
	/**
	 * The date-only stamp used in the grouping key, so records received on the same day at
	 * different times fall into one group.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * The list is also handed to ArrayAdapter, but the count and item lookups below are overridden
	 * to use swines. This lets filter results replace it without touching the base class's copy.
	 * The context must be an Activity, because getView casts it.
	 */
	public FDEDMM24003Adapter(Context context, int layout, List<Swine> swines, Locale currentLocale) {
		super(context, layout, swines);
		this.itemLayoutId = layout;
		this.context = context;
		this.swines = swines;
		this.currentLocale = currentLocale;
		
		this.sdf = Helper.getDateFormat(currentLocale.getLanguage());
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwineHolder holder;
		// Views are looked up once per inflated row and kept in the holder, which is stored as the
		// view's tag. Recycled rows skip the lookups.
		if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutId, parent, false);
            
            holder = new SwineHolder();
            
            holder.rowDate = (TableRow) convertView.findViewById(R.id.rowDate);
            holder.rowQueue = (TableRow) convertView.findViewById(R.id.rowQueue);
            holder.rowFarm = (TableRow) convertView.findViewById(R.id.rowFarm);
            holder.rowHead = (TableRow) convertView.findViewById(R.id.rowHead);
            holder.rowEntrails = (TableRow) convertView.findViewById(R.id.rowEntrails);
            holder.rowTotal1 = (TableRow) convertView.findViewById(R.id.rowTotal1);
            holder.rowTotal2 = (TableRow) convertView.findViewById(R.id.rowTotal2);
            holder.rowTotal3 = (TableRow) convertView.findViewById(R.id.rowTotal3);
            holder.rowTotal4 = (TableRow) convertView.findViewById(R.id.rowTotal4);
            holder.rowTotal5 = (TableRow) convertView.findViewById(R.id.rowTotal5);
            
            holder.txtTime = (TextView) convertView.findViewById(R.id.timeText);
            holder.txtTotalQty = (TextView) convertView.findViewById(R.id.totalQuantityText);
            holder.txtQueue = (TextView) convertView.findViewById(R.id.queueText);
            holder.txtTotalWgh = (TextView) convertView.findViewById(R.id.totalWeightText);
            holder.txtFarm = (TextView) convertView.findViewById(R.id.farmText);
            holder.txtGrade = (TextView) convertView.findViewById(R.id.gradeText);
            holder.txtSwineQty = (TextView) convertView.findViewById(R.id.swineQtyText);
            holder.txtSwineWgh = (TextView) convertView.findViewById(R.id.swineWghText);
            holder.txtStockQty = (TextView) convertView.findViewById(R.id.stockQtyText);
            holder.txtStockWgh = (TextView) convertView.findViewById(R.id.stockWghText);
            holder.txtStockYield = (TextView) convertView.findViewById(R.id.stockYieldText);
            
            holder.txtTotalSwineQty = (TextView) convertView.findViewById(R.id.totalSwineQtyText);
            holder.txtTotalSwineWgh = (TextView) convertView.findViewById(R.id.totalSwineWghText);
            holder.txtTotalChillQty = (TextView) convertView.findViewById(R.id.totalChillQtyText);
            holder.txtTotalChillWgh = (TextView) convertView.findViewById(R.id.totalChillWghText);
            holder.txtTotalChillYield = (TextView) convertView.findViewById(R.id.totalChillYieldText);
            holder.txtTotalStockQty = (TextView) convertView.findViewById(R.id.totalStockQtyText);
            holder.txtTotalStockWgh = (TextView) convertView.findViewById(R.id.totalStockWghText);
            holder.txtTotalStockYield = (TextView) convertView.findViewById(R.id.totalStockYieldText);

            holder.txtHeadQty = (TextView) convertView.findViewById(R.id.headQtyText);
            holder.txtHeadWgh = (TextView) convertView.findViewById(R.id.headWghText);
            holder.txtHeadYield = (TextView) convertView.findViewById(R.id.headYieldText);
            holder.txtTotalHeadQty = (TextView) convertView.findViewById(R.id.totalHeadQtyText);
            holder.txtTotalHeadWgh = (TextView) convertView.findViewById(R.id.totalHeadWghText);
            holder.txtTotalHeadYield = (TextView) convertView.findViewById(R.id.totalHeadYieldText);
            
            holder.txtEntrailsQty = (TextView) convertView.findViewById(R.id.entailsQtyText);
            holder.txtEntrailsWgh = (TextView) convertView.findViewById(R.id.entailsWghText);
            holder.txtEntrailsYield = (TextView) convertView.findViewById(R.id.entailsYieldText);
            holder.txtTotalEntrailsQty = (TextView) convertView.findViewById(R.id.totalEntrailsQtyText);
            holder.txtTotalEntrailsWgh = (TextView) convertView.findViewById(R.id.totalEntrailsWghText);
            holder.txtTotalEntrailsYield = (TextView) convertView.findViewById(R.id.totalEntrailsYieldText);
            
            holder.txtTotalQ = (TextView) convertView.findViewById(R.id.totalText);
            
            convertView.setTag(holder);
        } else {
        	holder = (SwineHolder) convertView.getTag();
        }
		
		Swine item = swines.get(position);
		
		// The grouping key is the queue number followed by the receive day as yyyyMMdd. Records
		// with the same queue on different days get different keys.
		String queue = item.getQueueInNo() + sdf2.format(item.getReceiveDate());
		
		// Header rows appear on the first row and wherever the key changes from the row above. So
		// records with the same key must be adjacent, or the header repeats. Every branch sets
		// visibility because rows are recycled.
		if (position > 0) {
			String queue2 = swines.get(position - 1).getQueueInNo() + sdf2.format(swines.get(position - 1).getReceiveDate());
			if (!queue.equals(queue2)) {
				holder.rowDate.setVisibility(View.VISIBLE);
				holder.rowQueue.setVisibility(View.VISIBLE);
				holder.rowFarm.setVisibility(View.VISIBLE);
			} else {
				holder.rowDate.setVisibility(View.GONE);
				holder.rowQueue.setVisibility(View.GONE);
				holder.rowFarm.setVisibility(View.GONE);
			}
		} else {
			holder.rowDate.setVisibility(View.VISIBLE);
			holder.rowQueue.setVisibility(View.VISIBLE);
			holder.rowFarm.setVisibility(View.VISIBLE);
		}
		
		double totalSwineWgh = 0D;
		double totalHeadWgh = 0D;
		double totalChillYield = 0D;
		double totalHeadYield = 0D;

		// The group totals come from a full scan of the current list on each call. After
		// filtering, only the matching records count toward them.
		for (Swine swine: this.swines) {
			String queue2 = swine.getQueueInNo() + sdf2.format(swine.getReceiveDate());
			
			if (queue2.equals(queue)) {
				totalSwineWgh += (double) swine.getSwineWgh();
				totalHeadWgh += (double) swine.getHeadWgh();
			}
		}
		// Both yields fall back to 0 when the group has no swine weight. The chill yield is this
		// item's stock, head and entrails yields added together. The head yield is a group ratio:
		// head weights of 5 and 7 over swine weights of 100 and 140 give 12/240*100 = 5%.
		if (totalSwineWgh > 0) {
			totalChillYield = item.getYieldStock() + item.getYieldHead() + item.getYieldEntrails();
			totalHeadYield = totalHeadWgh / totalSwineWgh * 100;
		} else {
			totalChillYield = 0D;
			totalHeadYield = 0D;
		}
        
        // Each header text is a string resource label, then " : ", then the value.
        holder.txtTime.setText(getContext().getString(R.string.date_receive) + " : " + sdf.format(item.getReceiveDate()));
        holder.txtTotalQty.setText(getContext().getString(R.string.total_swine_qty) + " : " + Helper.formatNumber(item.getTotalSwineQty(), currentLocale));
        holder.txtQueue.setText(getContext().getString(R.string.queue) + " : " + item.getQueueInNo());
        holder.txtTotalQ.setText(getContext().getString(R.string.total) + " : " + item.getQueueInNo());
        holder.txtTotalWgh.setText(getContext().getString(R.string.total_swine_wgh) + " : " + Helper.formatNumber2(item.getTotalSwineWgh(), currentLocale));
        holder.txtFarm.setText(" : " + item.getFarmName());
        Helper.setFontThai(getContext(), holder.txtFarm, item.getFarmName(), R.dimen.text_6);
        holder.txtGrade.setText(item.getGradeName());
        Helper.setFontThai(getContext(), holder.txtGrade, item.getGradeName(), R.dimen.text_6);
        holder.txtSwineQty.setText(Helper.formatNumber(item.getSwineQty(), currentLocale));
        holder.txtSwineWgh.setText(Helper.formatNumber(item.getSwineWgh(), currentLocale));
        holder.txtStockQty.setText(Helper.formatNumber(item.getStockQty(), currentLocale));
        holder.txtStockWgh.setText(Helper.formatNumber(item.getStockWgh(), currentLocale));
        holder.txtStockYield.setText(Helper.formatNumber(item.getYieldStock(), currentLocale) + "%");
        
        holder.txtTotalSwineWgh.setText(Helper.formatNumber(totalSwineWgh, currentLocale));
        // The chill weight shown is this item's stock, head and entrails weights added together.
        // It is not a group total.
        holder.txtTotalChillWgh.setText(Helper.formatNumber(item.getStockWgh() + item.getHeadWgh() + item.getEntrailsWgh(), currentLocale));
        holder.txtTotalChillYield.setText(Helper.formatNumber(totalChillYield, currentLocale) + "%");

        holder.txtHeadWgh.setText(Helper.formatNumber(item.getHeadWgh(), currentLocale));
        holder.txtHeadYield.setText(Helper.formatNumber(item.getYieldHead(), currentLocale) + "%");
        holder.txtTotalHeadWgh.setText(Helper.formatNumber(totalHeadWgh, currentLocale));
        holder.txtTotalHeadYield.setText(Helper.formatNumber(totalHeadYield, currentLocale) + "%");
        
        holder.txtEntrailsWgh.setText(Helper.formatNumber(item.getEntrailsWgh(), currentLocale));
        holder.txtEntrailsYield.setText(Helper.formatNumber(item.getYieldEntrails(), currentLocale) + "%");
		
		return convertView;
	}
	
	static class SwineHolder {
		TableRow rowDate;
		TableRow rowQueue;
		TableRow rowFarm;
		TableRow rowHead;
		TableRow rowEntrails;
		TableRow rowTotal1;
		TableRow rowTotal2;
		TableRow rowTotal3;
		TableRow rowTotal4;
		TableRow rowTotal5;
		
		TextView txtTime;
		TextView txtTotalQty;
		TextView txtQueue;
		TextView txtTotalWgh;
		
		TextView txtFarm;
		TextView txtGrade;
		TextView txtSwineQty;
		TextView txtSwineWgh;
		TextView txtStockQty;
		TextView txtStockWgh;
		TextView txtStockYield;
		
		TextView txtTotalSwineQty;
		TextView txtTotalSwineWgh;
		TextView txtTotalChillQty;
		TextView txtTotalChillWgh;
		TextView txtTotalChillYield;
		TextView txtTotalStockQty;
		TextView txtTotalStockWgh;
		TextView txtTotalStockYield;
		
		TextView txtHeadQty;
		TextView txtHeadWgh;
		TextView txtHeadYield;
		TextView txtTotalHeadQty;
		TextView txtTotalHeadWgh;
		TextView txtTotalHeadYield;
		
		TextView txtEntrailsQty;
		TextView txtEntrailsWgh;
		TextView txtEntrailsYield;
		TextView txtTotalEntrailsQty;
		TextView txtTotalEntrailsWgh;
		TextView txtTotalEntrailsYield;
		
		TextView txtTotalQ;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Filter getFilter() {
	    // A new Filter is built on each call. Every instance shares the orig and swines fields of
	    // this adapter.
	    Filter filter = new Filter() {

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	        	FilterResults results = new FilterResults();
	        	List<Swine> tmp = new ArrayList<Swine>();
	        	
	        	// The first filtering run saves the list it finds as orig. Later runs search that
	        	// list, so narrowing a search again still sees every record.
	        	if (orig == null)
	        		orig = swines;
	            
	            if (constraint != null) {
	            	
	            	if (orig != null && orig.size() > 0) {
	            		for (Swine g: orig) {
	            			// A record matches when the constraint, lowercased, is a substring of
	            			// its queue number, farm code, local farm name or English farm name.
	            			// Each record is added at most once. An empty constraint matches every
	            			// record.
	            			if (g.getQueueInNo().toLowerCase().contains(constraint.toString().toLowerCase())) {
	            				tmp.add(g);
	            			} else if (g.getFarmCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
	            				tmp.add(g);
	            			} else if (g.getFarmLocName().toLowerCase().contains(constraint.toString().toLowerCase())) {
	            				tmp.add(g);
	            			} else if (g.getFarmEngName().toLowerCase().contains(constraint.toString().toLowerCase())) {
	            				tmp.add(g);
	            			}
	            		}
	            	}

	            	results.values = tmp;
	            } else {
	            	// A null constraint restores a new copy of the unfiltered list, not the orig
	            	// list itself.
	            	results.values = new ArrayList<Swine>(orig);
	            }
	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// Both branches of performFiltering produce an ArrayList, so this cast holds.
	        	// Replacing swines and notifying makes getCount, getItem and getView use the new
	        	// results.
	        	swines = (ArrayList<Swine>) results.values;
	            notifyDataSetChanged();
	        }
	    };
	    return filter;
	}
	
	@Override 
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * The count follows swines rather than the base class's list, so it changes with each filter
	 * result.
	 */
	@Override public int getCount() { 
		return swines.size(); 
	} 
 
	@Override public Swine getItem(int index) { 
		return swines.get(index); 
	} 
 
	/**
	 * The row id is just its position in the current list, so ids change when the filter changes.
	 */
	@Override public long getItemId(int index) { 
		return index; 
	}
}
