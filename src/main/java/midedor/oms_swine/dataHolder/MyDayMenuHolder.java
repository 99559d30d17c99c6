/*
 * Holds one eagerly created, process-wide instance that shares a MyDayMenu list and a changed flag
 * between screens through getInstance().
 */
package midedor.oms_swine.dataHolder;

import midedor.oms_swine.model.MyDayMenu;

import java.util.ArrayList;

public class MyDayMenuHolder {

    private ArrayList<MyDayMenu> myDayMenus;
    private Boolean isChange = false;

    public ArrayList<MyDayMenu> getMyDayMenus() {
        return myDayMenus;
    }

    public void setMyDayMenus(ArrayList<MyDayMenu> myDayMenus) {
        // The setter stores the caller's list object itself, so later edits to that list are seen
        // by every reader. The list is null until it is first set.
        this.myDayMenus = myDayMenus;
    }

    public Boolean getChange() {
        return isChange;
    }

    public void setChange(Boolean change) {
        isChange = change;
    }

    private static final  MyDayMenuHolder holder = new MyDayMenuHolder();

    public static MyDayMenuHolder getInstance() {
        return holder;
    }
}
