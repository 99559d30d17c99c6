/*
 * Lists Org entries by name only, reusing the menuTextView id for the single text view. A row is
 * inflated only when none is recycled, and its view is cached in a holder stored in the tag. The
 * context must be an Activity because getView takes the inflater from it.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;

public class OrgAdapter extends ArrayAdapter<Org> {
    private ArrayList<Org> orgs = null;
    private int itemLayoutId;
    private Context context;

    public OrgAdapter(Context context, int itemLayoutId,
                      ArrayList<Org> dataList) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.orgs = dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        OrgHolder holder;

        // The row is inflated only on first use, then rebound on each recycle.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new OrgHolder();
            // The layout given to the constructor must contain a menuTextView, or this lookup
            // returns null and setText fails.
            holder.txtOrgName = (TextView) row.findViewById(R.id.menuTextView);

            row.setTag(holder);
        } else {
            holder = (OrgHolder) row.getTag();
        }

        Org org = orgs.get(position);
        holder.txtOrgName.setText(org.getOrgName());

        return row;
    }

    private static class OrgHolder {
        TextView txtOrgName;
    }
}
