/*
 * Shows MyDayMenu items in a RecyclerView as rows with a switch, and supports dragging to reorder
 * and swiping to remove. Each switch mirrors its item's status string: "ON" means checked and any
 * other value means unchecked. Toggling a switch writes "ON" or "OFF" back into the list. Drags
 * begin from the handle through the drag listener, and onItemMove and onItemDismiss update the
 * list and notify the view. Callers get the same list through getMyDayMenus, so it carries both
 * the new order and the switch states.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.helper.ItemTouchHelperAdapter;
import midedor.oms_swine.helper.ItemTouchHelperViewHolder;
import midedor.oms_swine.helper.OnStartDragListener;
import midedor.oms_swine.model.MyDayMenu;

import java.util.ArrayList;
import java.util.Collections;

public class Profile03Adapter extends RecyclerView.Adapter<Profile03Adapter.ItemViewHolder> implements ItemTouchHelperAdapter  {
    private final OnStartDragListener mDragStartListener;
    private ArrayList<MyDayMenu> myDayMenus;

    public Profile03Adapter(Context context, OnStartDragListener dragListener, ArrayList<MyDayMenu> myDayMenus) {
        mDragStartListener = dragListener;
        this.myDayMenus = myDayMenus;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_profile03_cell, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        MyDayMenu myDayMenu = myDayMenus.get(position);
        // a recycled holder still carries the listener of its previous item
        holder.aSwitch.setOnCheckedChangeListener(null);
        // A null status would throw here. Any value other than "ON" shows the switch as off.
        if(myDayMenu.getStatus().equals("ON")){
            holder.aSwitch.setChecked(true);
        }else {
            holder.aSwitch.setChecked(false);
        }
        holder.textView.setText(myDayMenu.getDescName());
        // The listener is attached only after setChecked, so binding a row never writes a status
        // back.
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // the item may have been dragged since it was bound
                int currentPosition = holder.getAdapterPosition();
                // A holder whose item has been removed reports NO_POSITION, and then there is no
                // item to update.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if(isChecked){
                    // Writing through the current position updates the item the row shows now, not
                    // the one it showed when it was bound.
                    myDayMenus.get(currentPosition).setStatus("ON");
                }else {
                    myDayMenus.get(currentPosition).setStatus("OFF");
                }
            }
        });
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }
    @Override
    public void onItemDismiss(int position) {
        // The item is removed before the view is notified, so getItemCount matches what the view
        // expects.
        myDayMenus.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(myDayMenus, fromPosition, toPosition);
        // The swap happens in place, so the moved items keep their switch states.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return myDayMenus.size();
    }

    /**
     * Returns the live list, so a caller reading it after edits sees the current order and every
     * switch state.
     */
    public ArrayList<MyDayMenu> getMyDayMenus() {
        return myDayMenus;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final TextView textView;
        public final ImageView handleView;
        public final Switch aSwitch;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView)itemView.findViewById(R.id.handle);
            aSwitch = (Switch) itemView.findViewById(R.id.switch1);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
