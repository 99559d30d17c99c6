/*
 * Fetches the same kind of sales summary, broken down by product group 3, and shows it as a
 * sortable list with totals in the layout the customer fragment also uses. Locale, org, selected
 * Sale, type, program and index all come from the FDEDMM05004Activity host. onViewCreated wires
 * the sort buttons and calls loadData. loadData sends one OkHttp GET, parses the reply on the UI
 * thread into sales and salesStar, fills the totals and calls setSales. Sorting reorders sales in
 * place and rebinds, and tapping a row opens FDEDMM05006Activity with that row's Sale.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM05004Activity;
import midedor.oms_swine.activity.FDEDMM05006Activity;
import midedor.oms_swine.adapter.FDEDMM05004Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDEDMM050042Fragment extends Fragment {

    /**
     * Taken from the host once. It decides between English and local names and is passed to number
     * formatting and the adapter.
     */
    private Locale myLocale;
    /**
     * A new dialog is created on each loadData call. It is closed on failure, on detachment, on a
     * missing view, after a non-empty or empty result, and on a JSON error.
     */
    private ProgressDialog progress;
    /**
     * Stays null until a non-empty reply arrives and becomes null again after an empty one. Both
     * sort handlers, setSales and the row click read it.
     */
    private ArrayList<Sale> sales;
    /**
     * Holds the product group 3 codes of the first ten rows in server order. It does not change
     * when the list is sorted.
     */
    private ArrayList<String> salesStar = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException for any host other than FDEDMM05004Activity.
        myLocale = ((FDEDMM05004Activity)getActivity()).getMyLocale();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates the layout of the customer breakdown, so both fragments share view ids.
        // attachToRoot is false because the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_fdedmm050041, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared layout names this view customerTitle, and here it receives the product label.
        TextView title = (TextView) getView().findViewById(R.id.customerTitle);
        title.setText(R.string.product);
        final ImageButton ascBtn = (ImageButton) getView().findViewById(R.id.sortAscButton);
        final ImageButton descBtn = (ImageButton) getView().findViewById(R.id.sortDescButton);
        // s1 compared to s2 orders the rows smallest net amount first: 50, 20, 40 become 20, 40,
        // 50. The button then hides itself and reveals the other, and setSales rebinds.
        descBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to sort until data has been loaded
                if (sales == null) {
                    return;
                }
                Collections.sort(sales, new Comparator<Sale>() {
                    @Override
                    public int compare(Sale s1, Sale s2) {
                        return s1.getNetAmount().compareTo(s2.getNetAmount());
                    }
                });
                descBtn.setVisibility(View.GONE);
                ascBtn.setVisibility(View.VISIBLE);
                setSales();
            }
        });
        // The operands are reversed for largest first, so 20, 40, 50 become 50, 40, 20. The
        // visibility swap is undone.
        ascBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sales == null) {
                    return;
                }
                Collections.sort(sales, new Comparator<Sale>() {
                    @Override
                    public int compare(Sale s1, Sale s2) {
                        return s2.getNetAmount().compareTo(s1.getNetAmount());
                    }
                });
                ascBtn.setVisibility(View.GONE);
                descBtn.setVisibility(View.VISIBLE);
                setSales();
            }
        });

        // Starts the request only after both handlers exist. A click made while the request is
        // running finds sales null and does nothing.
        loadData();
    }

    /**
     * Each call shows a new dialog and builds a new client. The filter comes from the host's
     * selected Sale, and the reply is handled on OkHttp's callback thread.
     */
    public void loadData() {

        Org org = ((FDEDMM05004Activity)getActivity()).getOrg();
        Sale sale = ((FDEDMM05004Activity)getActivity()).getObjSale();
        String type = ((FDEDMM05004Activity)getActivity()).getType();
        // The selected sale's date string becomes one path segment.
        String date = sale.getSalDocDateStr();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();


        // Allows 120 seconds to connect and 100 seconds between reads, on a client built for this
        // one call.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS);
        // The path is serviceUrl + "/FDEDMM050004ProductGroup3/" + orgCode + "/" + date + "/" +
        // salDocType + "/" + channelCode + "/" + productGroup + "/" + type. It takes the same six
        // values as the customer request, with no encoding.
        client.build().newCall(new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050004ProductGroup3" + "/" + org.getOrgCode()
                        + "/" + date + "/" + sale.getSalDocType()
                        + "/" + sale.getChannelCode() + "/" + sale.getProductGroup() + "/" + type).build())
                .enqueue(new Callback() {
                    // Runs on an OkHttp worker thread, so the alert is posted to the UI thread.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        progress.dismiss();
                        e.printStackTrace();
                        // When the fragment has been detached, no alert is shown.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Helper.alert(getActivity(), getString(R.string.error1));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null body from Helper.body ends the callback without any UI change.
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }
                        // With no activity the parsed data has nowhere to go, so only the dialog
                        // is closed.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            progress.dismiss();
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view may be gone by the time the posted runnable runs, so it
                                // is checked here.
                                if (getView() == null) {
                                    progress.dismiss();
                                    return;
                                }
                                try {
                                    // The rows must sit in an array under the result key. Any
                                    // missing or wrongly typed field throws JSONException and
                                    // skips to the catch.
                                    JSONObject json = new JSONObject(responseData);
                                    JSONArray jsonArray = json.getJSONArray("FDEDMM050004ProductGroup3Result");
                                    // With no rows, sales is cleared, so the sort buttons do
                                    // nothing and the empty view is attached.
                                    if (jsonArray.length() > 0) {
                                        // New lists replace the old ones, so an earlier adapter
                                        // still holds its previous list until setSales runs.
                                        sales = new ArrayList<>();
                                        salesStar = new ArrayList<>();
                                        // Uses the device default locale. It yields an eight-digit
                                        // year-month-day string for each Sale.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        double netAmountTotal = 0;
                                        // Weight and amount are summed over every row as doubles.
                                        double weightTotal = 0;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            Date salDocDate = Helper.formatDate(obj.getString("SalDocDate"));
                                            String dateMonth = obj.getString("DateMonth");
                                            double netAmount = obj.getDouble("NetAmount");
                                            String channelCode = obj.getString("ChannelCode");
                                            String channelNameEng = obj.getString("ChannelNameEng");
                                            String channelNameLoc = obj.getString("ChannelNameLoc");
                                            String productGroup1 = obj.getString("ProductGroup1");
                                            String productGroup1NameEng = obj.getString("ProductGroup1NameEng");
                                            String productGroup1NameLoc = obj.getString("ProductGroup1NameLoc");
                                            String unitAmount = obj.getString("UnitAmount");
                                            double saleWgh = obj.getDouble("SaleWgh");
                                            String salDocDateStr = sdf.format(salDocDate);
                                            String salDocType = obj.getString("SalDocType");
                                            String docTypeNameEng = obj.getString("DocTypeNameEng");
                                            String docTypeNameLoc = obj.getString("DocTypeNameLoc");
                                            String productGroup3 = obj.getString("ProductGroup3");
                                            String productGroup3NameEng = obj.getString("ProductGroup3NameEng");
                                            String productGroup3NameLoc = obj.getString("ProductGroup3NameLoc");

                                            netAmountTotal += netAmount;
                                            weightTotal += saleWgh;

                                            // "NA" codes replace only the local channel and
                                            // product group 1 names with R.string.na. The product
                                            // group 3 name is never replaced.
                                            if(channelCode.equals("NA")) {
                                                channelNameLoc = getString(R.string.na);
                                            }
                                            if(productGroup1.equals("NA")) {
                                                productGroup1NameLoc = getString(R.string.na);
                                            }
                                            String channelName = "";
                                            String productGroupName = "";
                                            String productGroup3Name = "";
                                            String docTypeName = "";
                                            // The English fields are used only when the language
                                            // is exactly "en". Every other language takes the
                                            // local fields.
                                            if(myLocale.getLanguage().equals("en")) {
                                                channelName = channelNameEng;
                                                productGroupName = productGroup1NameEng;
                                                productGroup3Name = productGroup3NameEng;
                                                docTypeName = docTypeNameEng;
                                            } else {
                                                channelName = channelNameLoc;
                                                productGroupName = productGroup1NameLoc;
                                                productGroup3Name = productGroup3NameLoc;
                                                docTypeName = docTypeNameLoc;
                                            }
                                            // The product group 3 values occupy the constructor
                                            // slots where the customer fragment passes customer
                                            // values, so the shared adapter reads either breakdown
                                            // from the same place.
                                            Sale s = new Sale(netAmount, salDocDate, channelCode, channelNameEng, channelNameLoc, channelName, productGroup1, productGroup1NameEng, productGroup1NameLoc, productGroupName,
                                                    productGroup3, productGroup3NameEng, productGroup3NameLoc, productGroup3Name, dateMonth, saleWgh, unitAmount, salDocDateStr, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName);
                                            sales.add(s);
                                            // Only indexes 0 to 9 are added: 12 rows give 10
                                            // codes, and 3 rows give 3.
                                            if (i < 10) {
                                                salesStar.add(productGroup3);
                                            }

                                        }
                                        TextView totalWeightText = (TextView) getView().findViewById(R.id.totalWeightText);
                                        TextView totalAmountText = (TextView) getView().findViewById(R.id.totalAmountText);
                                        TextView amountTitle = (TextView) getView().findViewById(R.id.amountTitle);
                                        TextView totalTitle = (TextView) getView().findViewById(R.id.weightTitle);
                                        TextView totalText = (TextView) getView().findViewById(R.id.totalText);
                                        totalText.setText(getString(R.string.total));
                                        totalTitle.setText(getString(R.string.weight_ton));
                                        totalWeightText.setText(Helper.formatNumber(weightTotal, myLocale));
                                        // Both total and title take the unit of the first row and
                                        // append it with no space. For example, 150 plus 250.25
                                        // gives 400.25, followed by that unit.
                                        totalAmountText.setText(Helper.formatNumber(netAmountTotal, myLocale) + sales.get(0).getUnitAmount());
                                        amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                        // Binds the adapter once the totals are in place.
                                        setSales();

                                    } else {
                                        sales = null;
                                        // The empty view appears only while the list has no
                                        // adapter or an empty one, which is the case on a first
                                        // load.
                                        View emptyElement = getView().findViewById(R.id.empty);
                                        ListView listViewSale = (ListView) getView().findViewById(R.id.lv05003);
                                        listViewSale.setEmptyView(emptyElement);
                                    }

                                    // Covers both the rows case and the no-rows case.
                                    progress.dismiss();
                                } catch (JSONException e) {
                                    progress.dismiss();
                                    e.printStackTrace();
                                    // One generic error1 alert covers every parsing failure.
                                    Helper.alert(getActivity(), getString(R.string.error1));
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Called after a load and after every sort. It reads the host values again, captures them for
     * the click listener and binds a new adapter over the current lists.
     */
    private void setSales(){

        final Org org = ((FDEDMM05004Activity)getActivity()).getOrg();
        final String type = ((FDEDMM05004Activity)getActivity()).getType();
        final Menu program = ((FDEDMM05004Activity)getActivity()).getProgram();
        final int index = ((FDEDMM05004Activity)getActivity()).getIndex();

        ListView listViewSale = (ListView) getView().findViewById(R.id.lv05003);
        // Rebuilding the adapter after a sort is what makes the new order appear on screen.
        listViewSale.setAdapter(new FDEDMM05004Adapter(getActivity(), R.layout.lv05004_cell, sales, myLocale, salesStar));
        listViewSale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FDEDMM05006Activity.class);
                intent.putExtra("org", org);
                // Sorting reorders the list in place and then rebinds, so position matches the
                // same Sale the row shows. The Parcelable cast picks that putExtra overload, and
                // Sale must implement it at runtime.
                intent.putExtra("sale", (Parcelable) sales.get(position));
                intent.putExtra("program", program);
                intent.putExtra("type", type);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
    }
}
