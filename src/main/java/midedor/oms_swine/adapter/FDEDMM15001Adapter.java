/*
 * Binds BuGroup entries to menu rows, each showing an icon taken from the item's drawable resource
 * id and its description text. Rows cache their two views in a holder kept in the tag. The context
 * must be an Activity, because inflation casts it.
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
import midedor.oms_swine.model.BuGroup;

import java.util.ArrayList;

public class FDEDMM15001Adapter extends ArrayAdapter<BuGroup> {

    private Context context;
    private int itemLayoutId;
    private ArrayList<BuGroup> menus = null;
    
    public FDEDMM15001Adapter(Context context, int itemLayoutId, ArrayList<BuGroup> menus) {
        super(context, itemLayoutId, menus);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.menus = menus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        MenuHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new MenuHolder();
            holder.imgMenu = row.findViewById(R.id.menuImageView);
            holder.txtMenuName = row.findViewById(R.id.menuTextView);

            // Storing the holder in the tag lets a recycled row skip the view lookups.
            row.setTag(holder);
        } else {
            holder = (MenuHolder) row.getTag();
        }

        BuGroup menu = menus.get(position);

        // getIcon is used as a drawable resource id, so it must name an existing drawable.
        holder.imgMenu.setImageResource(menu.getIcon());

        holder.txtMenuName.setText(menu.getDescName());
        // The description is set first and then passed to Helper.setFontThai together with the
        // text_login dimension resource.
        Helper.setFontThai(getContext(), holder.txtMenuName, menu.getDescName(), R.dimen.text_login);

        return row;
    }

    static class MenuHolder {
        ImageView imgMenu;
        TextView txtMenuName;
    }
}
