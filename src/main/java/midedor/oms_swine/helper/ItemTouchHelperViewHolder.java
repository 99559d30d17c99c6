/*
 * Lets a view holder react when a drag or swipe begins and ends.
 */
package midedor.oms_swine.helper;

public interface ItemTouchHelperViewHolder {

    public void onItemSelected();

    public void onItemClear();

}
