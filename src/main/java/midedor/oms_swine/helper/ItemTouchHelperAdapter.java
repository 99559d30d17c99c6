package midedor.oms_swine.helper;

/**
 * Interface to listen for a move or dismissal event from a {@link ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Positions come from getAdapterPosition() on the dragged holder and the target holder.
     * SimpleItemTouchHelperCallback ignores the returned boolean.
     */
    public boolean onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);

}
