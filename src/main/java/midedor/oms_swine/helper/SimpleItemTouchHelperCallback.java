/*
 * Connects RecyclerView touch gestures to an ItemTouchHelperAdapter for reordering and dismissal.
 * The ItemTouchHelper first asks getMovementFlags which directions a row may move in. During a
 * drag, onMove passes source and target adapter positions to the adapter. A swipe passes its
 * position through onSwiped, while onChildDraw fades the row out as it slides. onSelectedChanged
 * and clearView bracket each gesture, calling onItemSelected and then onItemClear on holders that
 * implement ItemTouchHelperViewHolder.
 */
package midedor.oms_swine.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Fully opaque alpha; onChildDraw subtracts from it to fade a swiped row, and clearView puts
     * it back.
     */
    public static final float ALPHA_FULL = 1.0f;

    /**
     * Receives every move and dismiss event; set once in the constructor and never replaced.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * A long press on any row starts a drag, so rows need no separate drag handle to call
     * startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Returning false stops a touch swipe from starting on its own, even where getMovementFlags
     * allows swipe directions.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Grid rows can be dragged in all four directions and get no swipe flags; other layouts
        // allow vertical drags plus start/end swipes.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags( dragFlags, 0 );
        }

        // Set movement flags based on the layout manager
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only rows of the same view type can swap places; returning false tells the helper that
        // no move happened, so the adapter is not told.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the adapter of the move
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Reports success whatever onItemMove returned, so the helper treats the swap as done.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());

    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During a swipe the row is moved and faded by hand instead of through super. For example,
        // with a row width of 400 and dX = -100, alpha = 1 - 100/400 = 0.75. It reaches 0 when the
        // row has moved its full width.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Check if we're starting to drag
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Any non-idle state, drag or swipe, marks the holder as selected; holders that do not
            // implement the interface are skipped.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Let the view holder know that this item is being moved or dragged
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        // Called after the holder is notified so the base class still records the newly selected
        // view.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A swipe may have left the row partly transparent, and a recycled view would keep that
        // alpha, so full opacity is restored here.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // Pairs with onItemSelected in onSelectedChanged, telling the holder the gesture has
            // ended.
            itemViewHolder.onItemClear();
        }
    }

}
