/*
 * Shows the host activity's stock list in adapter mode 1 and opens a detail screen for the tapped
 * entry. All inputs come from the host FDEDMM28001Activity: the locale in onCreate, and in
 * setSales the stock list, the three header TextViews it owns, the org and the program.
 * onViewCreated calls setSales, which needs getView to be non-null.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM28001Activity;
import midedor.oms_swine.activity.FDEDMM28002Activity;
import midedor.oms_swine.adapter.FDEDMM28001Adapter;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Shrimp;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM280011Fragment extends Fragment {
    private Locale myLocale;
    private SwipeRefreshLayout swipeContainer;
    private ArrayList<Shrimp> stock;
    private Org org;
    private String userId;
    private Menu program;
    private int tab;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the host to be FDEDMM28001Activity.
        myLocale = ((FDEDMM28001Activity)getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_fdedmm280011, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            setSales();
    }


    public void setSales(){
        //get stockQ for page
        stock = ((FDEDMM28001Activity)getActivity()).getStockQ();

        TextView masterTitle = ((FDEDMM28001Activity)getActivity()).getMasterTitle();
        TextView innerTitle = ((FDEDMM28001Activity)getActivity()).getInnerTitle();
        TextView wghTitle = ((FDEDMM28001Activity)getActivity()).getWghTitle();

        // The headers belong to the activity, so this fragment overwrites them each time its view
        // is created. Each label gets the tons unit in parentheses, e.g. the stock_in text
        // followed by the tons text in brackets.
        masterTitle.setText(getContext().getString(R.string.stock_in) + "(" +  getContext().getString(R.string.tons) + ")" );
        innerTitle.setText(getContext().getString(R.string.stock_ex) + "(" +  getContext().getString(R.string.tons) + ")" );
        wghTitle.setText(getContext().getString(R.string.total) + "(" +  getContext().getString(R.string.tons) + ")" );

        ListView lv  = (ListView) getView().findViewById(R.id.lv28001);

        if(stock.size() > 0) {
            // The trailing 1 selects the adapter mode for this page; FDEDMM280012Fragment passes 2
            // to the same adapter and cell layout.
            lv.setAdapter(new FDEDMM28001Adapter(getActivity(), R.layout.lv28001_cell, stock,myLocale,1));
            Org org = ((FDEDMM28001Activity)getActivity()).getOrg();
            Menu program = ((FDEDMM28001Activity)getActivity()).getProgram();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent(getActivity(), FDEDMM28002Activity.class);
                    // org and program are read once, when the list is set up, and not at click
                    // time.
                    it.putExtra("org", org);
                    it.putExtra("program", program);
                    it.putExtra("shrimp",stock.get(position));
                    it.putExtra("index",1);
                    startActivity(it);
                }
            });
        }else {
            // An empty stock list gets no adapter or click listener, only the empty view.
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }


    }


}
