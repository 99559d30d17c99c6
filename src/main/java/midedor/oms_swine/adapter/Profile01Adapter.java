/*
 * Binds a list of Profile items into list rows built from the given layout, each row showing the
 * profile's icon, name and detail. getView reuses a recycled row when it is given one, and reads
 * that row's cached view references from the row tag instead of searching the view tree again.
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
import midedor.oms_swine.model.Profile;

import java.util.List;

public class Profile01Adapter extends ArrayAdapter<Profile> {

    private List<Profile> profiles = null;
    private int itemLayoutId;
    private Context context;


    public Profile01Adapter(Context context, int itemLayoutId, List<Profile> profiles){
        super(context, itemLayoutId, profiles);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.profiles = profiles;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        View row = cellView;
        MenuHolder holder = null;

        if(row == null){
            // The context must be an Activity, because its layout inflater is obtained through a
            // cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new MenuHolder();
            holder.imgMenu = (ImageView) row.findViewById(R.id.icon_setting);
            holder.txtMenuName = (TextView) row.findViewById(R.id.txt01);
            holder.txtMenuDetail = (TextView) row.findViewById(R.id.txt02);

            // The recycled branch below reads back the holder stored here as the tag.
            row.setTag(holder);
        }
        else
        {
            holder = (MenuHolder) row.getTag();
        }

        // The position must be within the list passed to the constructor.
        Profile profile = profiles.get(position);
        holder.imgMenu.setImageResource(profile.getIcon());
        holder.txtMenuName.setText(profile.getName());
        holder.txtMenuDetail.setText(profile.getDetail());

        return row;
    }

    static class MenuHolder
    {
        ImageView imgMenu;

        TextView txtMenuName;
        TextView txtMenuDetail;
    }

}
