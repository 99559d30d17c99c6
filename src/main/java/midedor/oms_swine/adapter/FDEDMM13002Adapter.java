/*
 * Lists user login records with name, login count and last login time, and filters them by user id
 * or name. The filter keeps the unfiltered list in orig and swaps in a new userLogs list for each
 * result. getView, getCount and getItem all read that field, so the rows shown follow the latest
 * filter result rather than the list held by the ArrayAdapter base.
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
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.UserLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FDEDMM13002Adapter extends ArrayAdapter<UserLog> implements Filterable {

    private Context context;
    private Locale currentLocale;
    private ArrayList<UserLog> userLogs = null;
    private SimpleDateFormat sdf;
    /**
     * Copy of the unfiltered list, taken on the first filtering run and used afterwards as the
     * source for every search.
     */
    private List<UserLog> orig;
    private int itemLayoutId;

    static class userLogHolder {
        TextView txtUserName;
        TextView txtLoginCount;
        TextView txtLoginTime;
    }

    public FDEDMM13002Adapter(Context context, int resource, ArrayList<UserLog> userLogs, Locale locale) {
        super(context, resource, userLogs);
        this.itemLayoutId = resource;
        this.context = context;
        this.userLogs = userLogs;
        this.currentLocale = locale;
        // The date format for last login times is chosen from the locale's language code.
        this.sdf = Helper.getDateTimeFormatSec(locale.getLanguage());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        userLogHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new userLogHolder();
            holder.txtUserName = row.findViewById(R.id.userText);
            holder.txtLoginCount = row.findViewById(R.id.loginCountText);
            holder.txtLoginTime = row.findViewById(R.id.timeText);
            row.setTag(holder);
        } else {
            holder = (userLogHolder) row.getTag();
        }

        UserLog userLog = userLogs.get(position);
        holder.txtUserName.setText(userLog.getUserName());
        Helper.setFontThai(getContext(), holder.txtUserName, userLog.getUserName(), R.dimen.text_5);
        holder.txtLoginCount.setText(Helper.formatNumber(userLog.getLogInCount(), currentLocale));
        holder.txtLoginTime.setText(sdf.format(userLog.getLastLoginTime()));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList results = new ArrayList();
                // On the first run userLogs still holds the list passed to the constructor. So
                // orig captures the full data before publishResults replaces userLogs with
                // filtered lists.
                if (orig == null) {
                    orig = userLogs;
                }
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        // Matching is a case-insensitive substring test on user id, English name
                        // and local name, in that order. The else-if chain adds each user at most
                        // once, even when several fields match.
                        for (UserLog t : orig) {
                            if (t.getUserId().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                results.add(t);
                            } else if (t.getUserNameEng().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                results.add(t);
                            } else if (t.getUserNameLoc().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                results.add(t);
                            }
                        }
                    }
                    oReturn.values = results;
                } else {
                    // A null constraint clears the filter by returning the full original list.
                    oReturn.values = orig;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs after performFiltering and repoints the field that getView, getCount and
                // getItem read, then redraws the list.
                userLogs = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userLogs.size();
    }

    @Override
    public UserLog getItem(int i) {
        return userLogs.get(i);
    }

    /**
     * The row id is simply the position, so ids change when filtering changes the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
