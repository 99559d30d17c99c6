/*
 * Binds StockBalanceInEx items to expandable rows. Each row shows the organisation name, weight
 * figures in tons, flag icons and a detail section that a button opens and closes. The page value,
 * fixed at construction, decides which views the holder looks up and which of the two bind
 * branches fills them. Expanded items are kept in an identity set, and getView restores the detail
 * section's visibility from it on each bind. The button's listener updates the set and then
 * animates the section with the static expand and collapse helpers. The context must be an
 * Activity, because inflation casts it.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.StockBalanceInEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

public class FDEDMM14001Adapter extends ArrayAdapter<StockBalanceInEx>{
    
    private Context context;
    private Locale currentLocale;
    /**
     * The layout that itemLayoutId inflates must contain the ids looked up for this page.
     * Otherwise the matching holder fields are null and setText fails.
     */
    private int itemLayoutId, page;
    private ArrayList<StockBalanceInEx> balances = null;
    /**
     * Membership is by object identity, not equals, so two equal items expand separately. If the
     * list is later refilled with new objects, their expanded state is lost.
     */
    private final Set<StockBalanceInEx> expandedBalances =
            Collections.newSetFromMap(new IdentityHashMap<StockBalanceInEx, Boolean>());

    public FDEDMM14001Adapter(Context context, int itemLayoutId, ArrayList<StockBalanceInEx> balances, Locale currentLocale, int page) {
        super(context, itemLayoutId, balances);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.balances = balances;
        this.currentLocale = currentLocale;
        this.page = page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        StockBalanceInExHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new StockBalanceInExHolder();
            holder.txtFactory = row.findViewById(R.id.factoryText);
            holder.btnShow = row.findViewById(R.id.showButton);
            holder.viewDetail = row.findViewById(R.id.detailView);

            holder.txtChillIn = row.findViewById(R.id.chillInText);
            holder.txtChillEx = row.findViewById(R.id.chillExText);
            holder.txtFrozenIn = row.findViewById(R.id.frozenInText);
            holder.txtFrozenEx = row.findViewById(R.id.frozenExText);
            holder.txtFreezingIn = row.findViewById(R.id.freezingInText);

            holder.imgFactory = row.findViewById(R.id.factoryImage);
            holder.imgChillIn = row.findViewById(R.id.chillInImage);
            holder.imgChillEx = row.findViewById(R.id.chillExImage);
            holder.imgFrozenIn = row.findViewById(R.id.frozenInImage);
            holder.imgFrozenEx = row.findViewById(R.id.frozenExImage);
            holder.imgFreezingIn = row.findViewById(R.id.freezingInImage);

            // Only the chosen page's views are looked up, and the other page's holder fields stay
            // null. The bind below must therefore branch on the same page test.
            if (page == 0){
                holder.txtStockIn = row.findViewById(R.id.stockInText);
                holder.txtStockEx = row.findViewById(R.id.stockExText);
            }else {
                holder.txtChill = row.findViewById(R.id.chillText);
                holder.txtFrozen = row.findViewById(R.id.frozenText);
                holder.txtFreezing = row.findViewById(R.id.freezingText);
                holder.txtFreezingEx = row.findViewById(R.id.freezingExText);
            }

            row.setTag(holder);
        } else {
            holder = (StockBalanceInExHolder) row.getTag();
        }

        final StockBalanceInEx balance = balances.get(position);

        holder.txtFactory.setText(balance.getOrgName());
        Helper.setFontThai(getContext(), holder.txtFactory, balance.getOrgName(), R.dimen.text_2);

        String tons = context.getString(R.string.tons);

        // On page 0 each line reads "<label> : <formatted weight> <tons>", built from the string
        // resources and Helper.formatNumber with the adapter's locale.
        if (page == 0) {

            String stockIn = context.getString(R.string.stock_in) + " : "
                    + Helper.formatNumber(balance.getWghIn(), currentLocale) + " " + tons;
            String stockEx = context.getString(R.string.stock_ex) + " : "
                    + Helper.formatNumber(balance.getWghEx(), currentLocale) + " " + tons;

            String chillIn = context.getString(R.string.chill) + " : "
                    + Helper.formatNumber(balance.getWghInChill(), currentLocale) + " " + tons;
            String chillEx = context.getString(R.string.chill) + " : "
                    + Helper.formatNumber(balance.getWghExChill(), currentLocale) + " " + tons;

            String frozenIn = context.getString(R.string.frozen) + " : "
                    + Helper.formatNumber(balance.getWghInFrozen(), currentLocale) + " " + tons;
            String frozenEx = context.getString(R.string.frozen) + " : "
                    + Helper.formatNumber(balance.getWghExFrozen(), currentLocale) + " " + tons;

            String freezingIn = context.getString(R.string.freezing) + " : "
                    + Helper.formatNumber(balance.getWghInFreezing(), currentLocale) + " " + tons;

            holder.txtStockIn.setText(stockIn);
            holder.txtStockEx.setText(stockEx);

            holder.txtChillIn.setText(chillIn);
            holder.txtChillEx.setText(chillEx);
            holder.txtFrozenIn.setText(frozenIn);
            holder.txtFrozenEx.setText(frozenEx);
            holder.txtFreezingIn.setText(freezingIn);
        }else {

            // On other pages the in and ex values carry only the tons suffix, with no label. The
            // three category totals are set as bare formatted numbers.
            String chillIn = Helper.formatNumber(balance.getWghInChill(), currentLocale) + " " + tons;
            String frozenIn = Helper.formatNumber(balance.getWghInFrozen(), currentLocale) + " " + tons;
            String freezingIn = Helper.formatNumber(balance.getWghInFreezing(), currentLocale) + " " + tons;

            String chillEx = Helper.formatNumber(balance.getWghExChill(), currentLocale) + " " + tons;
            String frozenEx = Helper.formatNumber(balance.getWghExFrozen(), currentLocale) + " " + tons;
            String freezingEx = Helper.formatNumber(balance.getWghExFreezing(), currentLocale) + " " + tons;

            holder.txtChill.setText(Helper.formatNumber(balance.getWghChill(), currentLocale));
            holder.txtFrozen.setText(Helper.formatNumber(balance.getWghFrozen(), currentLocale));
            holder.txtFreezing.setText(Helper.formatNumber(balance.getWghFreezing(), currentLocale));

            holder.txtChillIn.setText(chillIn);
            holder.txtFrozenIn.setText(frozenIn);
            holder.txtFreezingIn.setText(freezingIn);

            holder.txtChillEx.setText(chillEx);
            holder.txtFrozenEx.setText(frozenEx);
            holder.txtFreezingEx.setText(freezingEx);
        }

        // Each of the five in/ex flags sets its own icon's visibility in both directions, because
        // the row may be recycled. The factory icon appears when at least one flag is set; for
        // example, only the frozen-ex flag being true still shows it.
        boolean hasIcon = false;

        if (balance.isTgInChill()){
            holder.imgChillIn.setVisibility(View.VISIBLE);
            hasIcon = true;
        }else {
            holder.imgChillIn.setVisibility(View.GONE);
        }

        if (balance.isTgExChill()){
            holder.imgChillEx.setVisibility(View.VISIBLE);
            hasIcon = true;
        }else {
            holder.imgChillEx.setVisibility(View.GONE);
        }

        if (balance.isTgInFrozen()){
            holder.imgFrozenIn.setVisibility(View.VISIBLE);
            hasIcon = true;
        }else {
            holder.imgFrozenIn.setVisibility(View.GONE);
        }

        if (balance.isTgExFrozen()){
            holder.imgFrozenEx.setVisibility(View.VISIBLE);
            hasIcon = true;
        }else {
            holder.imgFrozenEx.setVisibility(View.GONE);
        }

        if (balance.isTgInFreezing()){
            holder.imgFreezingIn.setVisibility(View.VISIBLE);
            hasIcon = true;
        }else {
            holder.imgFreezingIn.setVisibility(View.GONE);
        }

        if (hasIcon){
            holder.imgFactory.setVisibility(View.VISIBLE);
        }else {
            holder.imgFactory.setVisibility(View.GONE);
        }

        // The anonymous listener needs a final reference to this row's holder.
        final StockBalanceInExHolder finalHolder = holder;
        // Stops any expand or collapse still running on a recycled row, so its frames stop
        // changing the height of a row that now shows another item.
        holder.viewDetail.clearAnimation();
        if (expandedBalances.contains(balance)) {
            // The height is reset to WRAP_CONTENT because a finished or cancelled animation leaves
            // a fixed height in the layout params. In the collapsed branch the height does not
            // matter while the view is GONE, and expand sets it again.
            holder.viewDetail.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.viewDetail.setVisibility(View.VISIBLE);
            holder.btnShow.setText(R.string.show_less);
        } else {
            holder.viewDetail.setVisibility(View.GONE);
            holder.btnShow.setText(R.string.show_more);
        }
        // A new listener is set on each bind, replacing the one from the row's previous item, so
        // the click always acts on the current item and holder.
        holder.btnShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The expanded state is kept per item, and getView restores the detail view's
                // visibility and the button text from it on every bind.
                if (finalHolder.viewDetail.getVisibility() == View.GONE){
                    // The set is updated before the animation starts. If the row is rebound
                    // mid-animation, clearAnimation cuts it short, but the rebind still shows the
                    // state the user chose.
                    expandedBalances.add(balance);
                    finalHolder.btnShow.setText(R.string.show_less);
                    expand(finalHolder.viewDetail);
                }else {
                    expandedBalances.remove(balance);
                    finalHolder.btnShow.setText(R.string.show_more);
                    collapse(finalHolder.viewDetail);
                }
            }
        });

        return row;
    }

    /**
     * Measures the view to get its full height, starts it at 1 px and makes it visible. Each frame
     * then sets the height to targetHeight times the interpolated time; with a target of 200 px,
     * time 0.5 gives 100 px. On the last frame the height becomes WRAP_CONTENT, so later content
     * changes are not clipped. willChangeBounds returning true tells the framework the animation
     * alters the view's bounds.
     */
    public static void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(150);
        v.startAnimation(a);
    }

    /**
     * Starts from the view's last measured height and shrinks it each frame by the elapsed
     * fraction; 200 px at time 0.25 gives 200 - 50 = 150. On the last frame the view is set GONE
     * instead of 0 px, so the final height stays in its layout params until expand or getView
     * resets it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(150);
        v.startAnimation(a);
    }

    /**
     * Holds the views for both page layouts, but a given row fills only the fields for its
     * adapter's page.
     */
    static class StockBalanceInExHolder {
        Button btnShow;
        LinearLayout viewDetail;

        ImageView imgFactory, imgChillIn, imgChillEx, imgFrozenIn, imgFrozenEx, imgFreezingIn;

        TextView txtFactory, txtStockIn, txtStockEx;
        TextView txtChillIn, txtChillEx, txtFrozenIn, txtFrozenEx, txtFreezingIn;
        TextView txtChill, txtFrozen, txtFreezing, txtFreezingEx;
    }
}
