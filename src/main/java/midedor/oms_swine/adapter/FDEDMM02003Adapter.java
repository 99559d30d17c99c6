/*
 * Turns a list of Swine records into table rows, grouping neighbouring rows that share a queue
 * number and a receive date formatted as yyyyMMdd. The first row of a group shows the date, queue
 * and farm rows, and later rows of that group hide them. Only a group's last row shows totals,
 * summed over every record in the current list with the same key, with yields as a percentage of
 * the total swine weight. The filter swaps the current list for records whose queue number, farm
 * code or farm names contain the search text, keeping the unfiltered list in orig. gradeType,
 * isPurchase and isHead decide which section and total rows are visible.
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

public class FDEDMM02003Adapter extends ArrayAdapter<Swine> implements Filterable {
	
	/**
	 * Layout resource inflated for each new row view.
	 */
	private int itemLayoutId;
	private Context context;
	/**
	 * List currently shown; getCount, getItem and getView all read it, and publishResults replaces
	 * it.
	 */
	private List<Swine> swines = null;
	/**
	 * Unfiltered list, null until the filter first runs and then kept as the source for every
	 * later search.
	 */
	private List<Swine> orig;
	private Locale currentLocale;
	/**
	 * sdf is the locale-dependent display format set in the constructor; sdf2 gives the fixed
	 * yyyyMMdd text used to build the grouping key.
	 */
	private SimpleDateFormat sdf, sdf2 = new SimpleDateFormat("yyyyMMdd");
	/**
	 * "B" hides all five total rows and shows the grade name instead of the carcass grade.
	 */
	private String gradeType;
	/**
	 * Unboxed in plain if tests, so a null value throws a NullPointerException in getView.
	 */
	private Boolean isPurchase, isHead;

	/**
	 * context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	public FDEDMM02003Adapter(Context context,
								int itemLayoutId,
								List<Swine> swines,
								Locale currentLocale,
								String gradeType,
								Boolean isPurchase,
								Boolean isHead) {
		super(context, itemLayoutId, swines);
		this.itemLayoutId = itemLayoutId;
		this.context = context;
		this.swines = swines;
		this.currentLocale = currentLocale;
		// The date format is chosen by language code only, not by the full locale.
		sdf = Helper.getDateFormat(currentLocale.getLanguage());
		this.gradeType = gradeType;
		this.isPurchase = isPurchase;
		this.isHead = isHead;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SwineHolder swineHolder;
		View rowView = convertView;
		// A recycled view already carries its SwineHolder in the tag, so findViewById runs only
		// when a view is first inflated.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(itemLayoutId, parent, false);
			
			swineHolder = new SwineHolder();
			swineHolder.rowDate = (TableRow) rowView.findViewById(R.id.rowDate);
			swineHolder.rowQueue = (TableRow) rowView.findViewById(R.id.rowQueue);
			swineHolder.rowFarm = (TableRow) rowView.findViewById(R.id.rowFarm);
			swineHolder.rowPurchase = (TableRow) rowView.findViewById(R.id.rowPurchase);
			swineHolder.rowHead = (TableRow) rowView.findViewById(R.id.rowHead);
			swineHolder.rowEntrails = (TableRow) rowView.findViewById(R.id.rowEntrails);
			swineHolder.rowTotal1 = (TableRow) rowView.findViewById(R.id.rowTotal1);
			swineHolder.rowTotal2 = (TableRow) rowView.findViewById(R.id.rowTotal2);
			swineHolder.rowTotal3 = (TableRow) rowView.findViewById(R.id.rowTotal3);
			swineHolder.rowTotal4 = (TableRow) rowView.findViewById(R.id.rowTotal4);
			swineHolder.rowTotal5 = (TableRow) rowView.findViewById(R.id.rowTotal5);
			swineHolder.txtTime = (TextView) rowView.findViewById(R.id.timeText);
			swineHolder.txtTotalQty = (TextView) rowView.findViewById(R.id.totalQuantityText);
			swineHolder.txtQueue = (TextView) rowView.findViewById(R.id.queueText);
			swineHolder.txtTotalWgh = (TextView) rowView.findViewById(R.id.totalWeightText);
			swineHolder.txtFarm = (TextView) rowView.findViewById(R.id.farmText);
			swineHolder.txtGrade = (TextView) rowView.findViewById(R.id.gradeText);
			swineHolder.txtSwineQty = (TextView) rowView.findViewById(R.id.swineQtyText);
			swineHolder.txtSwineWgh = (TextView) rowView.findViewById(R.id.swineWghText);
			swineHolder.txtChillQty = (TextView) rowView.findViewById(R.id.chillQtyText);
			swineHolder.txtChillWgh = (TextView) rowView.findViewById(R.id.chillWghText);
			swineHolder.txtChillYield = (TextView) rowView.findViewById(R.id.chillYieldText);
			swineHolder.txtStockQty = (TextView) rowView.findViewById(R.id.stockQtyText);
			swineHolder.txtStockWgh = (TextView) rowView.findViewById(R.id.stockWghText);
			swineHolder.txtStockYield = (TextView) rowView.findViewById(R.id.stockYieldText);
			swineHolder.txtTotalSwineQty = (TextView) rowView.findViewById(R.id.totalSwineQtyText);
			swineHolder.txtTotalSwineWgh = (TextView) rowView.findViewById(R.id.totalSwineWghText);
			swineHolder.txtTotalChillQty = (TextView) rowView.findViewById(R.id.totalChillQtyText);
			swineHolder.txtTotalChillWgh = (TextView) rowView.findViewById(R.id.totalChillWghText);
			swineHolder.txtTotalChillYield = (TextView) rowView.findViewById(R.id.totalChillYieldText);
			swineHolder.txtTotalStockQty = (TextView) rowView.findViewById(R.id.totalStockQtyText);
			swineHolder.txtTotalStockWgh = (TextView) rowView.findViewById(R.id.totalStockWghText);
			swineHolder.txtTotalStockYield = (TextView) rowView.findViewById(R.id.totalStockYieldText);
			swineHolder.txtHeadQty = (TextView) rowView.findViewById(R.id.headQtyText);
			swineHolder.txtHeadWgh = (TextView) rowView.findViewById(R.id.headWghText);
			swineHolder.txtHeadYield = (TextView) rowView.findViewById(R.id.headYieldText);
			swineHolder.txtTotalHeadQty = (TextView) rowView.findViewById(R.id.totalHeadQtyText);
			swineHolder.txtTotalHeadWgh = (TextView) rowView.findViewById(R.id.totalHeadWghText);
			swineHolder.txtTotalHeadYield = (TextView) rowView.findViewById(R.id.totalHeadYieldText);
			swineHolder.txtEntrailsQty = (TextView) rowView.findViewById(R.id.entailsQtyText);
			swineHolder.txtEntrailsWgh = (TextView) rowView.findViewById(R.id.entailsWghText);
			swineHolder.txtEntrailsYield = (TextView) rowView.findViewById(R.id.entailsYieldText);
			swineHolder.txtTotalEntrailsQty = (TextView) rowView.findViewById(R.id.totalEntrailsQtyText);
			swineHolder.txtTotalEntrailsWgh = (TextView) rowView.findViewById(R.id.totalEntrailsWghText);
			swineHolder.txtTotalEntrailsYield = (TextView) rowView.findViewById(R.id.totalEntrailsYieldText);
			rowView.setTag(swineHolder);
		} else {
			swineHolder = (SwineHolder) rowView.getTag();
		}
		
		// count is the 1-based position, which is also the index of the next row.
		Swine s = swines.get(position);
		int count = position+1;
		// rows with the same queue number and receive date form one group
		String found = s.getQueueInNo() + sdf2.format(s.getReceiveDate());
		// A row whose key matches the previous row continues that group and hides its header rows;
		// each branch sets visibility explicitly because a recycled view keeps the state of the
		// row it last showed.
		if(position>0) {
			String founded = swines.get(position-1).getQueueInNo() + sdf2.format(swines.get(position-1).getReceiveDate());
			if(found.equals(founded)) {
				swineHolder.rowDate.setVisibility(TableRow.GONE);
				swineHolder.rowQueue.setVisibility(TableRow.GONE);
				swineHolder.rowFarm.setVisibility(TableRow.GONE);
			} else {
				swineHolder.rowDate.setVisibility(TableRow.VISIBLE);
				swineHolder.rowQueue.setVisibility(TableRow.VISIBLE);
				swineHolder.rowFarm.setVisibility(TableRow.VISIBLE);
			}
		} else {
			swineHolder.rowDate.setVisibility(TableRow.VISIBLE);
			swineHolder.rowQueue.setVisibility(TableRow.VISIBLE);
			swineHolder.rowFarm.setVisibility(TableRow.VISIBLE);
		}

		// Totals start at zero and stay zero on rows that are not the last of their group, where
		// the total rows are hidden anyway.
		double totalSwineWgh = 0;
		double totalChillWgh = 0, totalChillYield = 0;
		double totalStockWgh = 0, totalStockYield = 0;
		double totalHeadWgh = 0, totalHeadYield = 0;
		double totalEntrailsWgh = 0, totalEntrailsYield = 0;
		int totalSwineQty = 0, totalChillQty = 0, totalStockQty = 0, totalHeadQty = 0, totalEntrailsQty = 0;

		// group totals are shown only on the last row of a group
		if(count == swines.size() || !found.equals(swines.get(count).getQueueInNo() + sdf2.format(swines.get(count).getReceiveDate()))) {
			// Reached on the list's last row, where the short-circuit stops swines.get(count) from
			// reading past the end, or when the next row has a different key.
			if(gradeType.equals("B")) {
				swineHolder.rowTotal1.setVisibility(TableRow.GONE);
				swineHolder.rowTotal2.setVisibility(TableRow.GONE);
				swineHolder.rowTotal3.setVisibility(TableRow.GONE);
				swineHolder.rowTotal4.setVisibility(TableRow.GONE);
				swineHolder.rowTotal5.setVisibility(TableRow.GONE);	
			} else {
				swineHolder.rowTotal1.setVisibility(TableRow.VISIBLE);
				swineHolder.rowTotal3.setVisibility(TableRow.VISIBLE);
				// Outside grade type "B", total rows 1 and 3 always show, row 2 follows
				// isPurchase, and rows 4 and 5 follow isHead.
				if(isPurchase) {
					swineHolder.rowTotal2.setVisibility(TableRow.VISIBLE);
				} else {
					swineHolder.rowTotal2.setVisibility(TableRow.GONE);
				}
				if(isHead) {
					swineHolder.rowTotal4.setVisibility(TableRow.VISIBLE);
					swineHolder.rowTotal5.setVisibility(TableRow.VISIBLE);
				} else {
					swineHolder.rowTotal4.setVisibility(TableRow.GONE);
					swineHolder.rowTotal5.setVisibility(TableRow.GONE);
				}
			}
			
			// Scans the whole current list rather than just the neighbouring rows, so records with
			// the same key are counted even if they are not next to each other; this is one full
			// pass for each group-ending row drawn.
			for(Swine swine : swines) {
				String timeTemp = swine.getQueueInNo() + sdf2.format(swine.getReceiveDate());
				if(timeTemp.equals(found)) {
					totalSwineQty += swine.getSwineQty();
					totalSwineWgh += swine.getSwineWgh();
					totalChillQty += swine.getChillQty();
					totalChillWgh += swine.getChillWgh();
					totalStockQty += swine.getStockQty();
					totalStockWgh += swine.getStockWgh();
					totalHeadQty += swine.getHeadQty();
					totalHeadWgh += swine.getHeadWgh();
					totalEntrailsQty += swine.getEntrailsQty();
					totalEntrailsWgh += swine.getEntrailsWgh();
				}
			}
			// Skipping a zero total weight avoids dividing by zero and leaves every yield at 0.
			// Example: swine weight 200 and chill weight 150 give a chill yield of 150 / 200 * 100
			// = 75.
			if(totalSwineWgh>0) {
				totalChillYield = (totalChillWgh / totalSwineWgh) * 100;
				totalStockYield = (totalStockWgh / totalSwineWgh) * 100;
				totalHeadYield = (totalHeadWgh / totalSwineWgh) * 100;
				totalEntrailsYield = (totalEntrailsWgh / totalSwineWgh) * 100;
			}
		} else {
			swineHolder.rowTotal1.setVisibility(TableRow.GONE);
			swineHolder.rowTotal2.setVisibility(TableRow.GONE);
			swineHolder.rowTotal3.setVisibility(TableRow.GONE);
			swineHolder.rowTotal4.setVisibility(TableRow.GONE);
			swineHolder.rowTotal5.setVisibility(TableRow.GONE);
		}

		// These section rows depend only on the flags, not on the grouping, so they are set for
		// every row.
		if(isPurchase) {
			swineHolder.rowPurchase.setVisibility(TableRow.VISIBLE);
		} else {
			swineHolder.rowPurchase.setVisibility(TableRow.GONE);
		}

		if(isHead) {
			swineHolder.rowHead.setVisibility(TableRow.VISIBLE);
			swineHolder.rowEntrails.setVisibility(TableRow.VISIBLE);
		} else {
			swineHolder.rowHead.setVisibility(TableRow.GONE);
			swineHolder.rowEntrails.setVisibility(TableRow.GONE);
		}

		// Header texts are filled on every row, even when their rows are hidden, so a recycled
		// view never keeps another row's text.
		swineHolder.txtTime.setText(getContext().getString(R.string.date_receive) + " : " + sdf.format(s.getReceiveDate()));
		swineHolder.txtTotalQty.setText(getContext().getString(R.string.total_swine_qty) + " : "
				+ Helper.formatNumber(s.getTotalSwineQty(), currentLocale));
		swineHolder.txtQueue.setText(getContext().getString(R.string.queue) + " : " + s.getQueueInNo());
		swineHolder.txtTotalWgh.setText(getContext().getString(R.string.total_swine_wgh) + " : "
				+ Helper.formatNumber2(s.getTotalSwineWgh(), currentLocale));
		swineHolder.txtFarm.setText(" : " + s.getFarmName());
		// Each text is written first and then passed to Helper.setFontThai with the same value and
		// a text size dimension.
		Helper.setFontThai(getContext(), swineHolder.txtFarm, s.getFarmName(), R.dimen.text_6);
		// Grade type "B" shows the grade name; any other value shows the carcass grade.
		if(gradeType.equals("B")) {
			swineHolder.txtGrade.setText(s.getGradeName());
			Helper.setFontThai(getContext(), swineHolder.txtGrade, s.getGradeName(), R.dimen.text_6);
		} else {
			swineHolder.txtGrade.setText(s.getCarcassGrade());
			Helper.setFontThai(getContext(), swineHolder.txtGrade, s.getCarcassGrade(), R.dimen.text_6);
		}
		// Per-row yields come from the Swine getters, while the total yields are computed above
		// from summed weights.
		swineHolder.txtSwineQty.setText(Helper.formatNumber(s.getSwineQty(), currentLocale));
		swineHolder.txtSwineWgh.setText(Helper.formatNumber(s.getSwineWgh(), currentLocale));
		swineHolder.txtChillQty.setText(Helper.formatNumber(s.getChillQty(), currentLocale));
		swineHolder.txtChillWgh.setText(Helper.formatNumber(s.getChillWgh(), currentLocale));
		// Yield values get a literal percent sign after the locale-formatted number.
		swineHolder.txtChillYield.setText(Helper.formatNumber(s.getYield(), currentLocale) + "%");
		swineHolder.txtStockQty.setText(Helper.formatNumber(s.getStockQty(), currentLocale));
		swineHolder.txtStockWgh.setText(Helper.formatNumber(s.getStockWgh(), currentLocale));
		swineHolder.txtStockYield.setText(Helper.formatNumber(s.getYieldStock(), currentLocale) + "%");
		// Total views are always written; on non-last rows they get the zero starting values.
		swineHolder.txtTotalSwineQty.setText(Helper.formatNumber(totalSwineQty, currentLocale));
		swineHolder.txtTotalSwineWgh.setText(Helper.formatNumber(totalSwineWgh, currentLocale));
		swineHolder.txtTotalChillQty.setText(Helper.formatNumber(totalChillQty, currentLocale));
		swineHolder.txtTotalChillWgh.setText(Helper.formatNumber(totalChillWgh, currentLocale));
		swineHolder.txtTotalChillYield.setText(Helper.formatNumber(totalChillYield, currentLocale) + "%");
		swineHolder.txtTotalStockQty.setText(Helper.formatNumber(totalStockQty, currentLocale));
		swineHolder.txtTotalStockWgh.setText(Helper.formatNumber(totalStockWgh, currentLocale));
		swineHolder.txtTotalStockYield.setText(Helper.formatNumber(totalStockYield, currentLocale) + "%");
		swineHolder.txtHeadQty.setText(Helper.formatNumber(s.getHeadQty(), currentLocale));
		swineHolder.txtHeadWgh.setText(Helper.formatNumber(s.getHeadWgh(), currentLocale));
		swineHolder.txtHeadYield.setText(Helper.formatNumber(s.getYieldHead(), currentLocale) + "%");
		swineHolder.txtTotalHeadQty.setText(Helper.formatNumber(totalHeadQty, currentLocale));
		swineHolder.txtTotalHeadWgh.setText(Helper.formatNumber(totalHeadWgh, currentLocale));
		swineHolder.txtTotalHeadYield.setText(Helper.formatNumber(totalHeadYield, currentLocale) + "%");
		swineHolder.txtEntrailsQty.setText(Helper.formatNumber(s.getEntrailsQty(), currentLocale));
		swineHolder.txtEntrailsWgh.setText(Helper.formatNumber(s.getEntrailsWgh(), currentLocale));
		swineHolder.txtEntrailsYield.setText(Helper.formatNumber(s.getYieldEntrails(), currentLocale) + "%");
		swineHolder.txtTotalEntrailsQty.setText(Helper.formatNumber(totalEntrailsQty, currentLocale));
		swineHolder.txtTotalEntrailsWgh.setText(Helper.formatNumber(totalEntrailsWgh, currentLocale));
		swineHolder.txtTotalEntrailsYield.setText(Helper.formatNumber(totalEntrailsYield, currentLocale) + "%");
		return rowView;
	}

	@Override
	public Filter getFilter() {
		// Android's Filter runs performFiltering on a worker thread and publishResults on the UI
		// thread.
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Null values, produced when the constraint is null, restore the unfiltered list.
				swines = results.values != null ? (ArrayList<Swine>) results.values : orig;
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<Swine> filterResults = new ArrayList<Swine>();
				// Saving the first list here means each search filters the full data, not the
				// result of the previous search.
				if(orig==null) {
					orig = swines;
				}
				// An empty constraint matches every record, because contains("") is always true,
				// so the full set comes back as a new list.
				if(constraint != null) {
					if(orig!=null && orig.size()>0) {
						for(Swine swine : orig) {
							// Case-insensitive substring match on four fields in turn; the else-if
							// chain adds a record at most once even when several fields match. A
							// null field here throws a NullPointerException.
							if(swine.getQueueInNo().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filterResults.add(swine);
							} else if(swine.getFarmCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filterResults.add(swine);
							} else if(swine.getFarmLocName().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filterResults.add(swine);
							} else if(swine.getFarmEngName().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filterResults.add(swine);
							}
						}
					}
					// Set even when orig is empty, giving an empty list rather than null.
					results.values = filterResults;
				}
				return results;
			}
		};
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Only delegates; views are redrawn from whatever swines now holds.
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Reads swines rather than the base adapter's own storage, so after filtering the list
		// view sees the filtered size.
		return this.swines.size();
	}
	
	@Override
	public Swine getItem(int position) {
		return swines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across filtering.
		return position;
	}
	
	/**
	 * Caches every row and text view of one inflated layout, kept as the view tag.
	 */
	static class SwineHolder {
		TableRow rowDate, rowQueue, rowFarm, rowPurchase, rowHead, rowEntrails, 
					rowTotal1, rowTotal2, rowTotal3, rowTotal4, rowTotal5;
		TextView txtTime, txtTotalQty, txtQueue, txtTotalWgh, txtFarm, txtGrade,
					txtSwineQty, txtSwineWgh, txtChillQty, txtChillWgh, txtChillYield, 
					txtStockQty, txtStockWgh, txtStockYield, txtTotalSwineQty, 
					txtTotalSwineWgh, txtTotalChillQty, txtTotalChillWgh, txtTotalChillYield, 
					txtTotalStockQty, txtTotalStockWgh, txtTotalStockYield, 
					txtHeadQty, txtHeadWgh, txtHeadYield, txtTotalHeadQty, txtTotalHeadWgh, txtTotalHeadYield,
					txtEntrailsQty, txtEntrailsWgh, txtEntrailsYield, 
					txtTotalEntrailsQty, txtTotalEntrailsWgh, txtTotalEntrailsYield;
	}

}
