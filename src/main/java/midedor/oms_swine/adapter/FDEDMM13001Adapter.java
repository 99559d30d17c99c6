/*
 * Binds user log summaries to list rows, each showing an icon, a name, a plant count and a user
 * count. The isRegion flag, fixed at construction, decides whether the name comes from the region
 * name or the description name. getView recycles row views through a holder kept in the view tag.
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
import midedor.oms_swine.model.UserLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FDEDMM13001Adapter extends ArrayAdapter<UserLog> {

    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private List<UserLog> userLogs = null;
    private SimpleDateFormat sdf;
    private boolean isRegion;

    /**
     * Caches the icon and text views of one row so they can be reused when the row is recycled.
     */
    static class userLogHolder {
        ImageView imgMenu;
        TextView txtMenuName;
        TextView txtFactoryCount;
        TextView txtUserCount;
    }

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater.
     */
    public FDEDMM13001Adapter(Context context, int resource, List<UserLog> userLogs, Locale locale, boolean isRegion) {
        super(context, resource, userLogs);
        this.itemLayoutId = resource;
        this.context = context;
        this.userLogs = userLogs;
        this.currentLocale = locale;
        this.isRegion = isRegion;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        userLogHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new userLogHolder();
            holder.imgMenu = (ImageView) row.findViewById(R.id.menuImageView);
            holder.txtMenuName = row.findViewById(R.id.menuTextView);
            holder.txtFactoryCount = row.findViewById(R.id.factCountText);
            holder.txtUserCount = row.findViewById(R.id.userCountText);
            row.setTag(holder);
        } else {
            holder = (userLogHolder) row.getTag();
        }

        UserLog userLog = userLogs.get(position);
        // The value from getIconFlag is used directly as a drawable resource id.
        holder.imgMenu.setImageResource(userLog.getIconFlag());
        // With isRegion true every row shows the region name, otherwise the description name. The
        // chosen text is then passed to Helper.setFontThai with the same size dimension.
        if (isRegion) {
            holder.txtMenuName.setText(userLog.getRegionName());
            Helper.setFontThai(getContext(), holder.txtMenuName, userLog.getRegionName(), R.dimen.text_5);
        } else {
            holder.txtMenuName.setText(userLog.getDescName());
            Helper.setFontThai(getContext(), holder.txtMenuName, userLog.getDescName(), R.dimen.text_5);
        }

        // Both counts are formatted with the locale given to the constructor.
        holder.txtFactoryCount.setText(Helper.formatNumber(userLog.getPlantCount(), currentLocale));
        holder.txtUserCount.setText(Helper.formatNumber(userLog.getUserCount(), currentLocale));
        return row;
    }
}
