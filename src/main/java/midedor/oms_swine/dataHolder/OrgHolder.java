/*
 * Process-wide holder of one Org list: getInstance always returns the same eagerly created
 * instance, whose list stays null until setOrgs.
 */
package midedor.oms_swine.dataHolder;

import midedor.oms_swine.model.Org;

import java.util.ArrayList;

public class OrgHolder {

    private ArrayList<Org> orgs;

    public ArrayList<Org> getOrgs() {
        return orgs;
    }

    public void setOrgs(ArrayList<Org> orgs) {
        this.orgs = orgs;
    }

    private static final OrgHolder holder = new OrgHolder();

    public static OrgHolder getInstance() {
        return holder;
    }
}
