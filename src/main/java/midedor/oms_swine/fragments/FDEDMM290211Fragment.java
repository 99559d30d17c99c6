/*
 * Fetches product group sales for one organisation, date, document type and type from a web
 * service, and lists them sorted by product group with totals and unit labels in the header.
 * onViewCreated starts loadData, which shows a progress dialog and sends an asynchronous OkHttp
 * request. The response is parsed on the UI thread into SaleShrimp rows whose display names and
 * weight unit depend on the language of the host activity's locale. The rows feed the adapter and
 * sum into totals for amount, weight, inner and master quantity. Tapping a row opens
 * FDEDMM29003Activity with that row and index 0.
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
import midedor.oms_swine.activity.FDEDMM29002Activity;
import midedor.oms_swine.activity.FDEDMM29003Activity;
import midedor.oms_swine.adapter.FDEDMM290021Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.SaleShrimp;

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

public class FDEDMM290211Fragment extends Fragment {
    /**
     * Locale from the host activity; its language chooses between the local and English names and
     * decides the weight unit label.
     */
    private Locale myLocale;
    /**
     * Rebuilt by each successful, non-empty response and read later by the row click listener, so
     * a list position maps straight into this sorted list.
     */
    private ArrayList<SaleShrimp> sales;
    /**
     * Shown when loading starts and dismissed on the failure, detached-fragment, missing-view,
     * success and parse-error paths.
     */
    private ProgressDialog progress;

    public FDEDMM290211Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be an FDEDMM29002Activity, or this cast throws.
        myLocale = ((FDEDMM29002Activity) getActivity()).getMyLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm290211, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public void loadData() {
        // The request parameters and the extras passed on a row click are all read from the host
        // activity at the start of loading, and the final copies are captured by the callbacks.
        final Org org = ((FDEDMM29002Activity) getActivity()).getOrg();
        final SaleShrimp objSale = ((FDEDMM29002Activity) getActivity()).getObjSale();
        final String salDocDate = ((FDEDMM29002Activity) getActivity()).getSalDocDate();
        final Menu program = ((FDEDMM29002Activity) getActivity()).getProgram();
        final String type = ((FDEDMM29002Activity) getActivity()).getType();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Long timeouts (120 s to connect, 100 s to read) are set for this request only, since a
        // new client is built on each call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // The URL path is the organisation's service URL, then the service name, org code, sale
        // document date, the document type of the activity's selected sale and the type, each
        // joined with a slash.
        Request request = new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM290002AquaSalePG/" + org.getOrgCode() + "/" + salDocDate + "/" + objSale.getSalDocType() + "/" + type)
                .build();
        // OkHttp runs these callbacks on a background thread, so every view change below is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();

                // The fragment may already be detached when the call fails; without an activity
                // there is nowhere to show the alert.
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
                // Helper.body yields the response body text, or null when this callback should
                // stop without further work.
                final String responseData = Helper.body(call, response, this);
                if (responseData == null) {
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                // Parsing and view updates happen on the UI thread; getView() is checked again
                // there, because the view can be destroyed before the runnable runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {

                            JSONObject jsonObj = new JSONObject(responseData);
                            // The result rows sit in the array under the
                            // FDEDMM290002AquaSalePGResult key; a missing key or field throws
                            // JSONException, which is caught below.
                            JSONArray jsonArr = jsonObj.getJSONArray("FDEDMM290002AquaSalePGResult");
                            ListView lv = (ListView) getView().findViewById(R.id.lv29002);

                            // An empty array leaves the list empty and shows the empty view; the
                            // totals and header labels keep their layout defaults.
                            if (jsonArr.length() > 0) {
                                sales = new ArrayList<>();
                                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

                                double totalMaster = 0;
                                double totalInner = 0;
                                double totalWeight = 0;
                                double totalAmount = 0;
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject obj = jsonArr.getJSONObject(i);

                                    // The service date is parsed by Helper.formatDate and then
                                    // stored again as a yyyyMMdd string alongside the Date.
                                    Date date = Helper.formatDate(obj.getString("SalDocDate"));
                                    String month = obj.getString("DateMonth");
                                    double net_amount = obj.getDouble("NetAmount");
                                    String pg = obj.getString("ProductGroup");
                                    String pgname_eng = obj.getString("ProductGroupNameEng");
                                    String pgname_loc = obj.getString("ProductGroupNameLoc");
                                    // A JSON null read with getString comes back as the text
                                    // "null", so it is replaced by "0" before parsing; any other
                                    // non-numeric text throws NumberFormatException.
                                    String percentStr = obj.getString("PercentSale").equals("null") ? "0" : obj.getString("PercentSale");

                                    double percentSale = Double.parseDouble(percentStr);
                                    double sale_wgh = obj.getDouble("SaleWgh");
                                    String unit_amount = obj.getString("UnitAmount");
                                    String SaleDocDate = format.format(date);
                                    String doctype = obj.getString("SalDocType");
                                    String doctype_eng = obj.getString("DocTypeNameEng");
                                    String doctype_loc = obj.getString("DocTypeNameLoc");
                                    double master_qty = obj.getDouble("MasterQty");
                                    double inner_qty = obj.getDouble("InnerQty");
                                    String unit_wgh = obj.getString("UnitWgh");
                                    // unit_wgh keeps "Kg", any other unit moves to unit_wgh2
                                    String unit_wgh2;
                                    if (unit_wgh.equals("Kg")) {
                                        unit_wgh2 = "null";
                                    } else {
                                        unit_wgh2 = unit_wgh;
                                        unit_wgh = "null";
                                    }
                                    // For the NA product group only the local name is replaced by
                                    // a localized string, so the change shows in Thai, where
                                    // pg_name uses the local name.
                                    if (pg.equals("NA")) {
                                        pgname_loc = getString(R.string.na);
                                    }
                                    String pg_name = pgname_eng;
                                    String doc_name = doctype_eng;
                                    // In Thai the unit becomes one of two fixed Thai labels,
                                    // picked by whether the service unit was Kg; in other
                                    // languages Kg stays Kg and any other unit is restored from
                                    // unit_wgh2.
                                    if (myLocale.getLanguage().equals("th")) {
                                        pg_name = pgname_loc;
                                        doc_name = doctype_loc;
                                        unit_wgh = unit_wgh.equals("null") ? "ตัน" : "กก.";
                                    } else {
                                        unit_wgh = unit_wgh.equals("null") ? unit_wgh2 : unit_wgh;
                                    }
                                    // Totals sum every row in service order, before sorting, so
                                    // they cover all returned rows.
                                    totalAmount += net_amount;
                                    totalWeight += sale_wgh;
                                    totalMaster += master_qty;
                                    totalInner += inner_qty;
                                    String store_brch = "";
                                    String al_sts = "";
                                    String salDocNum = "";

                                    // Store branch, allocation status and document number are left
                                    // empty, and the fifth argument is an empty string, for rows
                                    // built from this service.
                                    SaleShrimp sale = new SaleShrimp(net_amount, date, store_brch, al_sts, "", salDocNum, pg, pgname_eng, pgname_loc, pg_name, month, percentSale, sale_wgh, unit_amount, SaleDocDate, doctype, doctype_eng, doctype_loc, doc_name, master_qty, inner_qty, unit_wgh);
                                    sales.add(sale);
                                }

                                TextView totalWeightText = (TextView) getView().findViewById(R.id.totalWeightText);
                                TextView totalAmountText = (TextView) getView().findViewById(R.id.totalAmountText);
                                TextView amountTitle = (TextView) getView().findViewById(R.id.amountTitle);
                                TextView channelTitle = (TextView) getView().findViewById(R.id.channelTitle);
                                TextView weightTitle = (TextView) getView().findViewById(R.id.weightTitle);
                                TextView totalText = (TextView) getView().findViewById(R.id.totalText);
                                TextView totalInnerText = (TextView) getView().findViewById(R.id.totalInner);
                                TextView totalMasterText = (TextView) getView().findViewById(R.id.totalMaster);

                                // Sort by product group
                                Collections.sort(sales, new Comparator<SaleShrimp>() {
                                    @Override
                                    public int compare(SaleShrimp s1, SaleShrimp s2) {
                                        // assuming that s1 and s2 are not null
                                        return s1.getProductGroup().compareTo(s2.getProductGroup());
                                    }
                                });

                                // The adapter is built from the sorted list, so row positions
                                // match the sales field used by the click listener.
                                FDEDMM290021Adapter adapter = new FDEDMM290021Adapter(getActivity(), R.layout.lv29002_cell, sales, myLocale);
                                lv.setAdapter(adapter);
                                totalWeightText.setText(Helper.formatNumber(totalWeight, myLocale));
                                totalInnerText.setText(Helper.formatNumber2(totalInner, myLocale));
                                totalMasterText.setText(Helper.formatNumber2(totalMaster, myLocale));
                                SaleShrimp objSale = ((FDEDMM29002Activity) getActivity()).getObjSale();
                                // The header units come from the first row after sorting, e.g. a
                                // total of 1234.5 is followed by that row's amount unit.
                                totalAmountText.setText(Helper.formatNumber(totalAmount, myLocale) + sales.get(0).getUnitAmount());
                                amountTitle.setText(getString(R.string.amount) + "\n(" + sales.get(0).getUnitAmount() + ")");
                                channelTitle.setText(getString(R.string.product_group));
                                weightTitle.setText(getString(R.string.weight) + "\n(" + sales.get(0).getUnitWgh() + ")");
                                // Each tap opens the detail screen for the tapped row; SaleShrimp
                                // must be Parcelable for the cast and extra to work.
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        Intent intent = new Intent(getActivity(), FDEDMM29003Activity.class);
                                        intent.putExtra("org", org);
                                        intent.putExtra("sale", (Parcelable) sales.get(position));
                                        intent.putExtra("program", program);
                                        intent.putExtra("type", type);
                                        // Index 0 is passed to FDEDMM29003Activity, where
                                        // FDEDMM290212Fragment passes index 1 to
                                        // FDEDMM29004Activity.
                                        intent.putExtra("index", 0);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                lv.setEmptyView(getView().findViewById(R.id.empty));
                            }

                            progress.dismiss();

                        } catch (JSONException | NumberFormatException e) {
                            // A malformed response or a bad number ends loading with the generic
                            // error alert and no list.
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
