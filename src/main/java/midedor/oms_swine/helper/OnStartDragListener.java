package midedor.oms_swine.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags requested here are separate from long-press dragging, which SimpleItemTouchHelperCallback
 * always enables.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    public void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
