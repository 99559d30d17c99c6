/*
 * Loads one sales breakdown for the host FDEDMM05002Activity from a web service and shows it as a
 * list with weight and amount totals. loadData reads the organisation, the selected sale, the
 * document date, the program and the type from the host. It fetches JSON on an OkHttp worker
 * thread, then returns to the UI thread to turn each row into a Sale and fill the ListView. The
 * sales field is rebuilt by each successful response and is read later by the row click listener,
 * which opens FDEDMM05003Activity for the tapped row.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM05002Activity;
import midedor.oms_swine.activity.FDEDMM05003Activity;
import midedor.oms_swine.adapter.FDEDMM05021Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Sale;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class FDEDMM050211Fragment extends Fragment {
    /**
     * Shared between loadData and its callbacks, which run on other threads; each loadData call
     * replaces it with a new dialog.
     */
    private ProgressDialog progress;
    /**
     * Taken from the host activity in onCreate; its language picks English or local names for each
     * row and drives number formatting.
     */
    private Locale myLocale;
    /**
     * Null until a response with at least one row arrives; the adapter is built on this same list,
     * so the click listener can index it by list position.
     */
    private ArrayList<Sale> sales;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires FDEDMM05002Activity as the host; any other host throws
        // ClassCastException here.
        myLocale = ((FDEDMM05002Activity) this.getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm0500211, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request runs each time the view is created, so a recreated view fetches the data
        // again.
        loadData();
    }

    public void loadData(){
        // Every request input comes from the host activity and is captured as a final so the
        // callbacks can use it.
        final Org org = ((FDEDMM05002Activity) getActivity()).getOrg();
        final Sale objSale = ((FDEDMM05002Activity) getActivity()).getObjSale();
        final String salDocDate = ((FDEDMM05002Activity) getActivity()).getSalDocDate();
        final Menu program = ((FDEDMM05002Activity) getActivity()).getProgram();
        final String type = ((FDEDMM05002Activity) getActivity()).getType();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Allows up to 120 seconds to connect and 100 seconds per read before onFailure is called.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        // The path is the service URL, then FDEDMM050002MainBy, then four segments in order: org
        // code, document date, the selected sale's document type, and type. For org code A, date
        // D, doc type T and type P it ends in /FDEDMM050002MainBy/A/D/T/P.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050002MainBy/" + org.getOrgCode() + "/" + salDocDate + "/" + objSale.getSalDocType() + "/" + type)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progress.dismiss();
                e.printStackTrace();
                // getActivity returns null once the fragment is detached, and then no alert can be
                // shown.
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
            public void onResponse(Call call, final Response response) throws IOException {
                // Helper.body turns the response into a string, and a null result ends the
                // callback with nothing more done here.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }
                // A detached fragment has no UI to update, so only the dialog is closed.
                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view can be destroyed between posting this Runnable and running it,
                        // so it is checked again on the UI thread.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            // Throws JSONException when the body is not an object holding this
                            // array, and the catch below handles it.
                            JSONArray jsonArray = new JSONObject(responseData).getJSONArray("FDEDMM050002MainByResult");
                            ListView lv05002 =(ListView) getView().findViewById(R.id.lv05002);
                            if (jsonArray.length() > 0) {
                                // A fresh list per response, so rows from an earlier load are not
                                // kept.
                                sales = new ArrayList<Sale>();
                                // Reformats each parsed SalDocDate into a compact year-month-day
                                // string that is stored on the Sale.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                double totalAmount = 0;
                                double totalWeight = 0;
                                for (int i = 0 ; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Date salDocDate = Helper.formatDate(obj.getString("SalDocDate"));
                                    String dateMonth = obj.getString("DateMonth");
                                    double netAmount = obj.getDouble("NetAmount");
                                    String productGroup1 = obj.getString("ProductGroup1");
                                    String productGroup1NameEng = obj.getString("ProductGroup1NameEng");
                                    String productGroup1NameLoc = obj.getString("ProductGroup1NameLoc");
                                    // PercentSale arrives as a string. A non-numeric value throws
                                    // NumberFormatException, caught below with the JSON errors.
                                    double percentSale = Double.parseDouble(obj.getString("PercentSale"));
                                    double saleWeight = obj.getDouble("SaleWgh");
                                    String unitAmount = obj.getString("UnitAmount");
                                    String saleDocDate = sdf.format(salDocDate);
                                    String salDocType = obj.getString("SalDocType");
                                    String docTypeNameEng= obj.getString("DocTypeNameEng");
                                    String docTypeNameLoc= obj.getString("DocTypeNameLoc");

                                    // An NA product group takes its local name from a string
                                    // resource, while the English name stays as the service sent
                                    // it.
                                    if (productGroup1.equals("NA")) {
                                        productGroup1NameLoc = getString(R.string.na);
                                    }
                                    // Only the language part of the locale is compared, so any
                                    // English region selects the English names and every other
                                    // language selects the local ones.
                                    String productGname = "";
                                    String docType = "";
                                    //Eng
                                    if (myLocale.getLanguage().equals("en")) {
                                        productGname = productGroup1NameEng;
                                        docType = docTypeNameEng;
                                    }
                                    //NonEng
                                    else {
                                        productGname = productGroup1NameLoc;
                                        docType = docTypeNameLoc;
                                    }

                                    // Both totals are summed across all rows, though the amount
                                    // total may be replaced below.
                                    totalAmount += netAmount;
                                    totalWeight += saleWeight;
                                    // The four empty strings fill Sale fields that this response
                                    // does not carry.
                                    Sale sale = new Sale(netAmount, salDocDate, "", "","","",productGroup1, productGroup1NameEng, productGroup1NameLoc, productGname,
                                            dateMonth, percentSale, saleWeight, unitAmount, saleDocDate, salDocType, docTypeNameEng, docTypeNameLoc, docType);
                                    sales.add(sale);
                                }
                                TextView totalWeightText = (TextView)getView().findViewById(R.id.totalWeightText);
                                TextView totalAmountText = (TextView)getView().findViewById(R.id.totalAmountText);
                                TextView amountTitle = (TextView) getView().findViewById(R.id.amountTitle);
                                TextView channelTitle = (TextView) getView().findViewById(R.id.channelTitle);
                                TextView weightTitle = (TextView) getView().findViewById(R.id.weightTitle);
                                TextView totalText = (TextView) getView().findViewById(R.id.totalText);
                                // The shared list layout is relabelled here: the name column holds
                                // the product group and weight is in tons.
                                channelTitle.setText(getString(R.string.product_group));
                                weightTitle.setText(getString(R.string.weight_ton));

                                FDEDMM05021Adapter adapter = new FDEDMM05021Adapter(getActivity(), R.layout.lv05002_cell, sales, myLocale);
                                lv05002.setAdapter(adapter);
                                totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
                                Sale sale = ((FDEDMM05002Activity) getActivity()).getObjSale();
                                // The first row's unit stands for the whole list. When it matches
                                // the selected sale's unit, that sale's own net amount is shown
                                // instead of the sum. For rows of 100 and 250 in unit X and a
                                // selected sale of 400 X, the text is 400X; if the selected sale's
                                // unit is Y, it is 350X.
                                if (sale.getUnitAmount().equals(sales.get(0).getUnitAmount())) {
                                    totalAmountText.setText(Helper.formatNumber(sale.getNetAmount(), myLocale) + sale.getUnitAmount());
                                }
                                else {
                                    totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());
                                }
                                amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                // get item from list view
                                lv05002.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Opens the detail screen for the tapped row, sending
                                        // index 0 here where the channel list sends 1.
                                        Intent intent = new Intent(getActivity(), FDEDMM05003Activity.class);
                                        intent.putExtra("org", org);
                                        // The cast selects the Parcelable overload of putExtra.
                                        intent.putExtra("sale", (Parcelable) sales.get(position));
                                        intent.putExtra("program", program);
                                        intent.putExtra("type", type);
                                        intent.putExtra("index", 0);
                                        startActivity(intent);
                                    }
                                });
                            }
                            else {
                                // When no rows arrive no adapter is set, so the ListView shows the
                                // empty view.
                                lv05002.setEmptyView(getView().findViewById(R.id.empty));
                            }
                            progress.dismiss();
                        }
                        catch (JSONException | NumberFormatException e) {
                            // Malformed JSON and a non-numeric PercentSale both end here, with the
                            // dialog closed and the generic error shown.
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(getActivity(), getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }
}
