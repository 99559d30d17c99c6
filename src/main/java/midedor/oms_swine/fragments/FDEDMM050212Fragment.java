/*
 * Shows the sales list already held by the host FDEDMM05002Activity, summed and labelled by
 * channel, in the same layout as the product-group list. setSales runs once the view exists,
 * totals the host's Sale rows, binds them to FDEDMM05022Adapter and opens FDEDMM05003Activity with
 * index 1 for a tapped row. No request is made here, so the rows must already be on the host when
 * the view is created.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM05002Activity;
import midedor.oms_swine.activity.FDEDMM05003Activity;
import midedor.oms_swine.adapter.FDEDMM05022Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM050212Fragment extends Fragment {

    private Locale myLocale;
    private ArrayList<Sale> sales;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires FDEDMM05002Activity as the host, and the locale it returns drives both
        // the adapter and number formatting.
        myLocale = ((FDEDMM05002Activity) this.getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm0500211, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSales();
    }

    public void setSales(){
        sales = ((FDEDMM05002Activity) getActivity()).getSales();
        // Called from onViewCreated, so getView already returns the inflated layout.
        ListView lv05002 =(ListView) getView().findViewById(R.id.lv05002);

        if (sales.size() > 0) {
            double totalAmount = 0;
            double totalWeight = 0;
            // Weight is always the sum of the rows, while the amount sum may be replaced below.
            for (int i = 0; i < sales.size(); i++) {
                totalAmount += sales.get(i).getNetAmount();
                totalWeight += sales.get(i).getSaleWgh();
            }
            TextView totalWeightText = (TextView)getView().findViewById(R.id.totalWeightText);
            TextView totalAmountText = (TextView)getView().findViewById(R.id.totalAmountText);
            TextView amountTitle = (TextView) getView().findViewById(R.id.amountTitle);
            TextView channelTitle = (TextView) getView().findViewById(R.id.channelTitle);
            TextView weightTitle = (TextView) getView().findViewById(R.id.weightTitle);
            TextView totalText = (TextView) getView().findViewById(R.id.totalText);
            channelTitle.setText(getString(R.string.channel));
            weightTitle.setText(getString(R.string.weight_ton));

            FDEDMM05022Adapter adapter = new FDEDMM05022Adapter(getActivity(), R.layout.lv05002_cell, sales, myLocale);
            lv05002.setAdapter(adapter);
            totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
            Sale sale = ((FDEDMM05002Activity) getActivity()).getObjSale();
            // When the selected sale's unit equals the first row's unit, the selected sale's own
            // net amount is shown; otherwise the row sum is shown with the first row's unit, so
            // rows of 100 and 250 give 350 followed by that unit.
            if (sale.getUnitAmount().equals(sales.get(0).getUnitAmount())) {
                totalAmountText.setText(Helper.formatNumber(sale.getNetAmount(), myLocale) + sale.getUnitAmount());
            }
            else {
                totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());
            }
            amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

            // Captured as finals for the click listener, which sends them on unchanged.
            final Org org = ((FDEDMM05002Activity) getActivity()).getOrg();
            final String type = ((FDEDMM05002Activity) getActivity()).getType();
            final Menu program = ((FDEDMM05002Activity) getActivity()).getProgram();

            // get item from list view
            lv05002.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), FDEDMM05003Activity.class);
                    intent.putExtra("org", org);
                    intent.putExtra("sale", (Parcelable) sales.get(position));
                    intent.putExtra("program", program);
                    intent.putExtra("type", type);
                    // Sends index 1 here, where the product-group list sends 0.
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            });
        }
        else {
            // With no rows no adapter is set, so the ListView shows the empty view.
            lv05002.setEmptyView(getView().findViewById(R.id.empty));
        }
    }
}
