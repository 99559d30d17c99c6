/*
 * Builds rows for a list of Menu items, each showing the item's image and name together with three
 * counts. The plant, factory and user counts are adapter fields fixed at construction, not item
 * data, so every row shows the same three numbers, formatted for the given locale. Rows are
 * recycled like the other adapters: they are inflated once, their views are cached in a holder
 * kept as the tag, and they are rebound on every call.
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
import midedor.oms_swine.model.Menu;

import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<Menu> {
    private Context context;
    private int itemLayoutId;
    private List<Menu> menus = null;
    private Locale currentLocale;
    /**
     * No method here changes these three counts after construction, so they stay the same for the
     * adapter's lifetime.
     */
    private int plantCount = 0;
    private int factCount = 0;
    private int userCount = 0;

    public CountryAdapter(Context context, int itemLayoutId, List<Menu> menus, Locale currentLocale, int plantCount, int factCount, int userCount) {
        super(context, itemLayoutId, menus);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.menus = menus;
        this.currentLocale = currentLocale;
        this.plantCount = plantCount;
        this.factCount = factCount;
        this.userCount = userCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        userLogHolder holder;
        if (convertView == null) {
            // The context must be an Activity, since the inflater is obtained through a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new userLogHolder();
            holder.imgMenu = convertView.findViewById(R.id.menuImageView);
            holder.txtMenuName = convertView.findViewById(R.id.menuTextView);
            holder.txtCountryCount = convertView.findViewById(R.id.countryCountText);
            holder.txtFactoryCount = convertView.findViewById(R.id.factCountText);
            holder.txtUserCount = convertView.findViewById(R.id.userCountText);

            convertView.setTag(holder);
        } else {
            holder = (userLogHolder) convertView.getTag();
        }

        Menu menu = menus.get(position);

        holder.imgMenu.setImageResource(menu.getMenuImage());
        holder.txtMenuName.setText(menu.getMenuName());

        Helper.setFontThai(getContext(), holder.txtMenuName, menu.getMenuName(), R.dimen.text_login);

        // plantCount goes into the view with id countryCountText; the id and the field name
        // differ, so keep this pairing when editing the layout.
        holder.txtCountryCount.setText(Helper.formatNumber(plantCount, currentLocale));
        holder.txtFactoryCount.setText(Helper.formatNumber(factCount, currentLocale));
        holder.txtUserCount.setText(Helper.formatNumber(userCount, currentLocale));

        return convertView;
    }

    /**
     * Caches the five child views of a row so that recycled rows are rebound without lookups.
     */
    static class userLogHolder {
        ImageView imgMenu;
        TextView txtMenuName;
        TextView txtCountryCount;
        TextView txtFactoryCount;
        TextView txtUserCount;
    }
}
