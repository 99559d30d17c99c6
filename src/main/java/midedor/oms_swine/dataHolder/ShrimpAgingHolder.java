/*
 * Holds one eagerly created, process-wide instance that shares a Shrimp list and a changed flag
 * through getInstance().
 */
package midedor.oms_swine.dataHolder;

import midedor.oms_swine.model.Shrimp;

import java.util.ArrayList;

public class ShrimpAgingHolder {

    private ArrayList<Shrimp> shrimpArrayList;
    /**
     * The boxed flag starts false, but setChange(null) makes getChange return null, and unboxing
     * that result throws NullPointerException.
     */
    private Boolean isChange = false;

    public ArrayList<Shrimp> getShrimpArrayList() {
        return shrimpArrayList;
    }

    public void setShrimpArrayList(ArrayList<Shrimp> shrimpArrayList) {
        this.shrimpArrayList = shrimpArrayList;
    }

    public Boolean getChange() {
        return isChange;
    }

    public void setChange(Boolean change) {
        isChange = change;
    }

    private static final ShrimpAgingHolder holder = new ShrimpAgingHolder();

    public static ShrimpAgingHolder getInstance() {
        return holder;
    }

}
