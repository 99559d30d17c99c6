/*
 * Lists the sales list already loaded in the host activity by channel, reusing the product group
 * list layout, with totals for amount, weight, inner and master quantity in the header.
 * onViewCreated calls setSales, which reads FDEDMM29002Activity.getSales(), sums the four totals,
 * fills the header and adapter, and sets a row click that opens FDEDMM29004Activity with the
 * tapped sale. No request is made here, so the list reflects whatever the activity held when the
 * view was created.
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
import midedor.oms_swine.activity.FDEDMM29002Activity;
import midedor.oms_swine.activity.FDEDMM29004Activity;
import midedor.oms_swine.adapter.FDEDMM290022Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.SaleShrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM290212Fragment extends Fragment {
    private Locale myLocale;
    /**
     * The same list object the activity returns; the click listener indexes into it by list
     * position.
     */
    private ArrayList<SaleShrimp> sales;

    public FDEDMM290212Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be an FDEDMM29002Activity, or this cast and the ones in setSales
        // throw.
        myLocale = ((FDEDMM29002Activity) getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm290211, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per view creation; a later change to the activity's sales is not shown until
        // the view is rebuilt.
        setSales();

    }

    public void setSales() {
        sales = ((FDEDMM29002Activity) getActivity()).getSales();
        ListView lv = (ListView) getView().findViewById(R.id.lv29002);

        // An empty list only shows the empty view; the header labels and totals keep their layout
        // defaults.
        if (sales.size() > 0) {
            double totalMaster = 0;
            double totalInner = 0;
            double totalWeight = 0;
            double totalAmount = 0;
            // Totals cover every row; getNetAmount, getSaleWgh, getInnerQty and getMasterQty are
            // unboxed here, so each must be non-null.
            for (int i = 0; i < sales.size(); i++) {
                totalAmount += sales.get(i).getNetAmount();
                totalWeight += sales.get(i).getSaleWgh();
                totalInner += sales.get(i).getInnerQty();
                totalMaster += sales.get(i).getMasterQty();
            }

            TextView totalWeightText = (TextView) getView().findViewById(R.id.totalWeightText);
            TextView totalAmountText = (TextView) getView().findViewById(R.id.totalAmountText);
            TextView amountTitle = (TextView) getView().findViewById(R.id.amountTitle);
            TextView channelTitle = (TextView) getView().findViewById(R.id.channelTitle);
            TextView weightTitle = (TextView) getView().findViewById(R.id.weightTitle);
            TextView totalText = (TextView) getView().findViewById(R.id.totalText);
            TextView totalInnerText = (TextView) getView().findViewById(R.id.totalInner);
            TextView totalMasterText = (TextView) getView().findViewById(R.id.totalMaster);

            // The header reads as a channel list here, where FDEDMM290211Fragment sets the product
            // group title.
            channelTitle.setText(getString(R.string.channel));
            // The weight and amount units shown in the header come from the first row only.
            weightTitle.setText(getString(R.string.weight) + "\n(" + sales.get(0).getUnitWgh() + ")");

            FDEDMM290022Adapter adapter = new FDEDMM290022Adapter(getActivity(), R.layout.lv29002_cell, sales, myLocale);
            lv.setAdapter(adapter);
            totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
            totalInnerText.setText(Helper.formatNumber2(totalInner, myLocale));
            totalMasterText.setText(Helper.formatNumber2(totalMaster, myLocale));
            SaleShrimp objSale = ((FDEDMM29002Activity) getActivity()).getObjSale();
            // The formatted total is followed directly by the first row's amount unit, with no
            // separator.
            totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());
            amountTitle.setText(getString(R.string.amount) + "\n(" + sales.get(0).getUnitAmount() + ")");

            // Org, type and program are read once here and captured by the click listener for the
            // detail screen.
            final Org org = ((FDEDMM29002Activity) getActivity()).getOrg();
            final String type = ((FDEDMM29002Activity) getActivity()).getType();
            final Menu program = ((FDEDMM29002Activity) getActivity()).getProgram();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getActivity(), FDEDMM29004Activity.class);
                    intent.putExtra("org", org);
                    // SaleShrimp must be Parcelable for this cast and extra to work.
                    intent.putExtra("sale", (Parcelable) sales.get(position));
                    intent.putExtra("program", program);
                    intent.putExtra("type", type);
                    // Index 1 is passed to FDEDMM29004Activity, where the product group list
                    // passes 0.
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            });

        } else {
            // With no sales, the list shows the layout's empty view.
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }


    }
}
