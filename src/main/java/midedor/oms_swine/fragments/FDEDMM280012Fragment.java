/*
 * Follows the same flow as FDEDMM280011Fragment, but shows the activity's stock list in adapter
 * mode 2. setSales reads the list, org and program from the host FDEDMM28001Activity, relabels the
 * activity-owned headers as master, inner and tons, and opens FDEDMM28002Activity on a row tap. It
 * inflates the same fragment_fdedmm280011 layout, so lv28001 and empty are looked up there.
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

public class FDEDMM280012Fragment extends Fragment {
    private Locale myLocale;
    private SwipeRefreshLayout swipeContainer;
    private ArrayList<Shrimp> stock;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cast requires the host to be FDEDMM28001Activity; any other host throws here.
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

        // These labels have no unit suffix, and they replace whatever the other page last wrote to
        // the shared headers.
        masterTitle.setText(getContext().getString(R.string.master));
        innerTitle.setText(getContext().getString(R.string.inner));
        wghTitle.setText(getContext().getString(R.string.tons));

        ListView lv  = (ListView) getView().findViewById(R.id.lv28001);

        if(stock.size() > 0) {
            // Mode 2 is the only difference from the other page's adapter call.
            lv.setAdapter(new FDEDMM28001Adapter(getActivity(), R.layout.lv28001_cell, stock,myLocale,2));
            Org org = ((FDEDMM28001Activity)getActivity()).getOrg();
            Menu program = ((FDEDMM28001Activity)getActivity()).getProgram();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent(getActivity(), FDEDMM28002Activity.class);
                    it.putExtra("org", org);
                    it.putExtra("program", program);
                    it.putExtra("shrimp",stock.get(position));
                    // The detail screen gets index 1 here, the same value the other page sends.
                    it.putExtra("index",1);
                    startActivity(it);
                }
            });
        }else {
            // No rows means no adapter or listener, only the empty view.
            lv.setEmptyView(getView().findViewById(R.id.empty));
        }



    }


}
