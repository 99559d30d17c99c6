/*
 * Renders Menu entries as an icon with a name, then hands the name view to a Helper font routine.
 * A row is inflated only when none is recycled, and its views are cached in a holder stored in the
 * tag. The context passed in must be an Activity because getView takes the inflater from it.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<Menu> {
    private List<Menu> menus = null;
    private int itemLayoutId;
    private Context context;

    public MenuAdapter(Context context, int itemLayoutId,
                       List<Menu> dataList) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.menus = dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuHolder holder;

        // View lookups run only on a fresh row; recycled rows get their holder from getTag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new MenuHolder();
            holder.imgMenu = (ImageView) row.findViewById(R.id.menuImageView);
            holder.txtMenuName = (TextView) row.findViewById(R.id.menuTextView);
            holder.menuView = (RelativeLayout) row.findViewById(R.id.menuView);

            row.setTag(holder);
        } else {
            holder = (MenuHolder) row.getTag();
        }

        Menu menu = menus.get(position);
        // getMenuImage must return a drawable resource id, as setImageResource takes one.
        holder.imgMenu.setImageResource(menu.getMenuImage());
        holder.txtMenuName.setText(menu.getMenuName());

        // Runs after setText and is given the same name and the text_login dimension, so Helper
        // styles this row's name view.
        Helper.setFontThai(getContext(), holder.txtMenuName, menu.getMenuName(), R.dimen.text_login);

        return row;
    }

    static class MenuHolder {
        ImageView imgMenu;
        TextView txtMenuName;
        RelativeLayout menuView;
    }
}
