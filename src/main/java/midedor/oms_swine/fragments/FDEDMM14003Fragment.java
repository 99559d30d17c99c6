/*
 * Shows one of two stock lists held by the host FDEDMM14003Activity, chosen by the tab argument,
 * with the summed quantity and weight shown below the list. onViewCreated picks the list, and
 * setBalances fills the adapter and the two total fields.
 */
package midedor.oms_swine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM14003Activity;
import midedor.oms_swine.adapter.FDEDMM14003Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.StockBalanceInEx;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM14003Fragment extends Fragment {
    private Locale myLocale;
    private String tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLocale = ((FDEDMM14003Activity)getActivity()).getMyLocale();
        // The fragment must be given arguments. A missing tab defaults to an empty string, which
        // selects the FG list.
        tab = getArguments().getString("tab", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm14003, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<StockBalanceInEx> listRM = ((FDEDMM14003Activity)getActivity()).getListRM();
        ArrayList<StockBalanceInEx> listFG = ((FDEDMM14003Activity)getActivity()).getListFG();

        // Only the exact value RM selects listRM; every other value shows listFG.
        if (tab.equals("RM")) {
            setBalances(listRM);
        } else {
            setBalances(listFG);
        }
    }

    /**
     * An empty list only attaches the empty view and leaves the adapter and the total fields
     * unset.
     */
    public void setBalances(ArrayList<StockBalanceInEx> listStock) {
        ListView lv = (ListView) getView().findViewById(R.id.lv14003);

        if (listStock.size() > 0) {
            FDEDMM14003Adapter adapter = new FDEDMM14003Adapter(getActivity(), R.layout.lv14003_cell,
                    listStock, myLocale);
            lv.setAdapter(adapter);
            // Quantity is summed as an int and weight as a double, and both are then formatted
            // with the host's locale. For example, rows with quantities 3 and 5 give a total
            // quantity of 8.
            double t_weight = 0.0;
            int t_quantity = 0;

            for (int i = 0; i < listStock.size(); i++) {
                t_quantity += listStock.get(i).getStockQty();
                t_weight += listStock.get(i).getStockWgh();
            }

            TextView txtTQuantity = (TextView) getView().findViewById(R.id.totalQuantityText);
            TextView txtTWeight = (TextView) getView().findViewById(R.id.totalWeightText);
            txtTQuantity.setText(Helper.formatNumber(t_quantity, myLocale));
            txtTWeight.setText(Helper.formatNumber(t_weight, myLocale));
        } else {
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }
    }
}
