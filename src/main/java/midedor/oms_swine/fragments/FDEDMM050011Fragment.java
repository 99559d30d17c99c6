/*
 * Lists the sales held by the hosting FDEDMM05001Activity, newest first, with total weight and
 * amount. No network call is made here. onViewCreated calls setSales, which reads the list, org,
 * type and program from the activity, binds FDEDMM05001Adapter and sums the totals. Tapping a sale
 * opens FDEDMM05002Activity with that sale and the shared context.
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
import midedor.oms_swine.activity.FDEDMM05001Activity;
import midedor.oms_swine.activity.FDEDMM05002Activity;
import midedor.oms_swine.adapter.FDEDMM05001Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;

public class FDEDMM050011Fragment extends Fragment {

    private Locale myLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FDEDMM05001Activity activity = (FDEDMM05001Activity) getActivity();
        // Read once from the host activity; later passed to the adapter and the number formatting.
        myLocale = activity.getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm050011, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setSales needs getView(), so it runs here and not in onCreate; a JSONException from it
        // shows the generic error alert.
        try{
            setSales();
        }catch (JSONException e) {
            e.printStackTrace();
            Helper.alert(getActivity(), getString(R.string.error1));
        }
    }

    public void setSales() throws JSONException {
        final ArrayList<Sale> sales1 = ((FDEDMM05001Activity)getActivity()).getSales1();
        ListView listView1 = (ListView) getView().findViewById(R.id.lv05001);

        if(sales1.size() > 0){
            // Sorts in place by sale document date in descending order, because o2 is compared
            // with o1, so a later date comes before an earlier one.
            Collections.sort(sales1, new Comparator<Sale>() {
                @Override
                public int compare(Sale o1, Sale o2) {
                    return o2.getSalDocDate().compareTo(o1.getSalDocDate());
                }
            });
            final Org org = ((FDEDMM05001Activity) getActivity()).getOrg();
            final String type = ((FDEDMM05001Activity) getActivity()).getType();
            final Menu program = ((FDEDMM05001Activity) getActivity()).getProgram();

            double totalWgh=0;
            double totalAmt=0;

            TextView totalWghText = (TextView) getView().findViewById(R.id.totalWeightText);
            TextView totalAmtText = (TextView) getView().findViewById(R.id.totalAmountText);
            TextView weightTitle   = (TextView) getView().findViewById(R.id.weightTitle);
            TextView amountTitle   = (TextView) getView().findViewById(R.id.amountTitle);
            TextView totalText   = (TextView) getView().findViewById(R.id.totalText);

            // The weight title is set from R.string.weight_ton only when there are sales to show.
            weightTitle.setText(getString(R.string.weight_ton));
            FDEDMM05001Adapter adapter1 = new FDEDMM05001Adapter(getActivity(), R.layout.lv05001_cell,
                                                                sales1, myLocale, type);
            listView1.setAdapter(adapter1);

            // The totals add up every sale. For example, net amounts 100 and 250.5 give 350.5.
            for (int i=0; i <sales1.size(); i++){
                totalAmt += sales1.get(i).getNetAmount();
                totalWgh += sales1.get(i).getSaleWgh();
            }

            totalWghText.setText(Helper.formatNumber(totalWgh, myLocale));
            // The unit comes from the first sale after sorting, which is the newest one, and is
            // appended directly after the number. The list is known to be non-empty here.
            totalAmtText.setText(Helper.formatNumber(totalAmt, myLocale)+ sales1.get(0).getUnitAmount());
            amountTitle.setText(getString(R.string.amount)+ "("+ sales1.get(0).getUnitAmount()+ ")");

            // Onclick List Item
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), FDEDMM05002Activity.class);
                    intent.putExtra("org", org);
                    // The cast selects the Parcelable overload of putExtra; position indexes the
                    // sorted list that the adapter shows.
                    intent.putExtra("sale", (Parcelable) sales1.get(position));
                    intent.putExtra("program", program);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }else{
            // With no sales, no adapter, totals, titles or click handler are set; only the empty
            // view is attached.
            listView1.setEmptyView(getView().findViewById(R.id.empty));
        }
    }
}
