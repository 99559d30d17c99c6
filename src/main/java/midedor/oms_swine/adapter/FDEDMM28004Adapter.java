/*
 * Backs a RecyclerView of Shrimp rows, each showing the getAgin text and a switch tied to the
 * item's status, which is 1 when on and 0 when off. Through ItemTouchHelperAdapter it removes an
 * item on dismiss and swaps two items on move, editing the list it was given in place.
 * getShrimpArrayList returns that same list, so a caller reads the reordered items and their
 * switch states from it. ItemViewHolder greys a row in onItemSelected and clears its background in
 * onItemClear.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.helper.ItemTouchHelperAdapter;
import midedor.oms_swine.helper.ItemTouchHelperViewHolder;
import midedor.oms_swine.model.Shrimp;

import java.util.ArrayList;
import java.util.Collections;

public class FDEDMM28004Adapter extends RecyclerView.Adapter<FDEDMM28004Adapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private ArrayList<Shrimp> shrimpArrayList;

    /**
     * The list is held by reference, and every removal, swap and status change below lands in it.
     */
    public FDEDMM28004Adapter(Context context, ArrayList<Shrimp> list) {
        this.shrimpArrayList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv28004_cell, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        Shrimp shrimp = shrimpArrayList.get(position);
        // Detach the listener of a recycled holder so setChecked does not update the previously bound item
        holder.aSwitch.setOnCheckedChangeListener(null);
        // Any status other than 1 shows the switch as off.
        if (shrimp.getStatus() == 1) {
            holder.aSwitch.setChecked(true);
        } else {
            holder.aSwitch.setChecked(false);
        }
        holder.textView.setText(shrimp.getAgin());
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Items can be moved after binding, so resolve the current position
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    // If the holder is no longer bound to an adapter position, this falls back to
                    // the position captured at bind time.
                    current = position;
                }
                if (b) {
                    shrimpArrayList.get(current).setStatus(1);
                } else {
                    shrimpArrayList.get(current).setStatus(0);
                }
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // The removal must be paired with notifyItemRemoved at the same index, so the
        // RecyclerView's rows stay in step with the list.
        shrimpArrayList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges just the two entries; for example, a move from 2 to 5 swaps
        // items 2 and 5 and leaves 3 and 4 in place. The method returns true, so every requested
        // move is accepted.
        Collections.swap(shrimpArrayList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return shrimpArrayList.size();
    }

    public  ArrayList<Shrimp> getShrimpArrayList (){
        return  shrimpArrayList ;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        public final TextView textView;
        public final Switch aSwitch;

        public ItemViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            aSwitch  = (Switch) itemView.findViewById(R.id.switch1);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // A colour value of zero is fully transparent, which clears the grey set in
            // onItemSelected.
            itemView.setBackgroundColor(0);
        }

    }

}
