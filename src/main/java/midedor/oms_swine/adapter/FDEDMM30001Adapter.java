/*
 * Lists OrderShrimp records grouped under product group headings, each row showing an area name
 * with plan and actual weights formatted via Helper. A position's heading row is shown only when
 * its product group differs from the previous position's. Records must therefore arrive sorted by
 * product group for each group to appear under a single heading. Child views are looked up once
 * per inflated row and kept in an OrderShrimpHolder stored as the row's tag.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.OrderShrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM30001Adapter extends ArrayAdapter<OrderShrimp> {
    private int itemLayoutId;
    private Context context;

    private Locale currentLocale;
    private ArrayList<OrderShrimp> orderShrimps = null;

    /**
     * The context is cast to Activity in getView, so it must be one.
     */
    public FDEDMM30001Adapter(Context context, int layoutResourceId, ArrayList<OrderShrimp> orderShrimps, Locale locale) {
        super(context, layoutResourceId, orderShrimps);
        this.itemLayoutId = layoutResourceId;
        this.context = context;
        this.orderShrimps = orderShrimps;
        this.currentLocale = locale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        OrderShrimpHolder holder = null;

        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(this.itemLayoutId, parent, false);

            holder = new OrderShrimpHolder();
            holder.rowProductGroup = row.findViewById(R.id.rowProductGroup);
            holder.txtProductGroup = row.findViewById(R.id.productGroupText);
            holder.titlePlan = row.findViewById(R.id.planTitle);
            holder.titleOrder = row.findViewById(R.id.orderTitle);
            holder.txtRoute = row.findViewById(R.id.routeText);
            holder.txtPlan = row.findViewById(R.id.planText);
            holder.txtOrder = row.findViewById(R.id.orderText);
            row.setTag(holder);
        } else {
            holder = (OrderShrimpHolder) row.getTag();
        }

        OrderShrimp orderShrimp = this.orderShrimps.get(position);

        // Visibility is set on every path because a recycled row may still carry the state of its
        // previous binding. For example, groups A, A, B at positions 0 to 2 show the heading, hide
        // it, then show it again.
        if(position > 0) {
            OrderShrimp orderShrimpX = this.orderShrimps.get(position - 1);
            // equals is called on the current record's group, so a null group there throws a
            // NullPointerException.
            if (orderShrimp.getProductGroup().equals(orderShrimpX.getProductGroup())) {
                holder.rowProductGroup.setVisibility(View.GONE);
            } else {
                holder.rowProductGroup.setVisibility(View.VISIBLE);
            }
        }else {
            holder.rowProductGroup.setVisibility(View.VISIBLE);
        }

        holder.txtProductGroup.setText(orderShrimp.getProductGroupName());
        holder.txtRoute.setText(orderShrimp.getAreaName());
        // Plan and actual weights go through formatNumber2, while the group and area names are set
        // as they come.
        holder.txtPlan.setText(Helper.formatNumber2(orderShrimp.getPlanWeight().doubleValue(), this.currentLocale));
        holder.txtOrder.setText(Helper.formatNumber2(orderShrimp.getActualWeight().doubleValue(), this.currentLocale));

        return row;
    }

    static class OrderShrimpHolder  {
        TableRow rowProductGroup;
        TextView txtProductGroup;
        TextView titlePlan;
        TextView titleOrder;
        TextView txtRoute;
        TextView txtPlan;
        TextView txtOrder;
    }
}
