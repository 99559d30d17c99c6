/*
 * Fills a list of OmsApplication rows, each showing the application's image and description plus a
 * badge with a count read from the "notificationCount" shared preferences. getView inflates a row
 * only when no view is given for reuse, caches its child views in a MenuHolder stored as the
 * view's tag, and then binds the item at the requested position. The context passed in must be an
 * Activity, because the inflater is taken from it by a cast.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.OmsApplication;

import java.util.List;
import java.util.Locale;

public class AppAdapter extends ArrayAdapter<OmsApplication> {

    /**
     * Kept for the layout inflater; getView casts it to Activity, so any other Context type throws
     * ClassCastException on the first inflate.
     */
    private Context context;
    private int itemLayoutId;
    private List<OmsApplication> menus = null;
    private Locale currentLocale;

    public AppAdapter(Context context, int itemLayoutId, List<OmsApplication> menus, Locale currentLocale) {
        super(context, itemLayoutId, menus);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.menus = menus;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        // Stays 0 for any application code the switch below does not match, so such rows never
        // show a badge.
        int count = 0;
        // A null convertView means no row is free for reuse, so one is inflated and its views are
        // looked up once; otherwise the holder saved as the tag spares the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new MenuHolder();
            holder.imgMenu = convertView.findViewById(R.id.menuImageView);
            holder.txtMenuName = convertView.findViewById(R.id.menuTextView);
            holder.badgeView = convertView.findViewById(R.id.badgeView);
            holder.badgeText = convertView.findViewById(R.id.badgeTextView);

            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        OmsApplication menu = menus.get(position);

        holder.imgMenu.setImageResource(menu.getAppImage());
        holder.txtMenuName.setText(menu.getDescName());

        // Unread notification count per application, shown as a badge
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        // getApplicationCode must not return null, since a switch on a null String throws
        // NullPointerException.
        switch (menu.getApplicationCode()) {
            case "OMS_POULTRY":
                count = sharedPreferences.getInt("notiPoultryCount", 0);
                break;
            case "OMS_SHRIMP":
                count = sharedPreferences.getInt("notiShimpCount", 0);
                break;
            case "OMS_SWINE":
                count = sharedPreferences.getInt("notiSwineCount", 0);
                break;
            default:
                break;
        }

        // Visibility is set in both branches because a recycled row still carries the state of the
        // item it last showed; for example, a row that showed a count of 3 and is reused for a
        // count of 0 must hide the badge again.
        if (count == 0) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
        }
        holder.badgeText.setText(Helper.formatNumber(count, currentLocale));

        Helper.setFontThai(getContext(), holder.txtMenuName, menu.getDescName(), R.dimen.text_login);

        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding a recycled row needs no lookups.
     */
    static class MenuHolder {
        ImageView imgMenu;
        TextView txtMenuName;
        TextView badgeText;
        RelativeLayout badgeView;
    }
}
