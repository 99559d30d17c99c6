/*
 * Shows Org names in a RecyclerView whose rows can be dragged to reorder or swiped away. Touching
 * a row's handle asks the drag listener to start a drag. The touch helper then calls onItemMove
 * and onItemDismiss, which change the backing list and notify the view so that the two stay in
 * step. ItemViewHolder greys the row while it is picked up and clears the colour afterwards.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.helper.ItemTouchHelperAdapter;
import midedor.oms_swine.helper.ItemTouchHelperViewHolder;
import midedor.oms_swine.helper.OnStartDragListener;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Collections;

public class Profile02Adapter  extends RecyclerView.Adapter<Profile02Adapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private final OnStartDragListener mDragStartListener;
    private ArrayList<Org> orgs;

    public Profile02Adapter(Context context, OnStartDragListener dragListener, ArrayList<Org> orgs) {
        mDragStartListener = dragListener;
        this.orgs = orgs;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_profile02_cell, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final Org org = orgs.get(position);
        holder.textView.setText(org.getOrgName());

        // The touch listener is set again on every bind, so a recycled holder starts a drag for
        // itself as it is now bound.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the handle's other touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is removed from the list before the view is notified, so getItemCount already
        // gives the new size.
        orgs.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The order changes in place in the shared list.
        Collections.swap(orgs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return orgs.size();
    }

    /**
     * Returns the adapter's own list and not a copy, so it holds the order and removals made by
     * drags and swipes.
     */
    public ArrayList<Org> getOrgs() {
        return orgs;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final TextView textView;
        public final ImageView handleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Zero is a fully transparent colour, which clears the grey set while the row was
            // selected.
            itemView.setBackgroundColor(0);
        }
    }
}
