/*
 * Fetches one sales summary broken down by customer and shows it as a sortable list with weight
 * and amount totals. The host must be FDEDMM05004Activity: the fragment reads its locale, org,
 * selected Sale, type, program and index from it. onViewCreated wires the two sort buttons and
 * then calls loadData. loadData sends one OkHttp GET and parses the JSON reply on the UI thread
 * into the sales list and salesStar, fills the totals and calls setSales to bind the adapter. The
 * sort handlers reorder sales in place and call setSales again. Tapping a row opens
 * FDEDMM05005Activity with that row's Sale.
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
import midedor.oms_swine.activity.FDEDMM05005Activity;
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

public class FDEDMM050041Fragment extends Fragment {

    /**
     * Read once in onCreate. Its language picks English or local names for each row, and it is
     * passed to number formatting and to the adapter.
     */
    private Locale myLocale;
    /**
     * loadData creates a new dialog on each call. It is dismissed on failure, on detachment, on a
     * missing view, after a non-empty or empty result, and on a JSON error.
     */
    private ProgressDialog progress;
    /**
     * Null until the first non-empty reply and set to null again after an empty one. The sort
     * handlers, setSales and the row click all read it, and sorting reorders this same list
     * object.
     */
    private ArrayList<Sale> sales;
    /**
     * Holds the customer codes of the first ten rows in server order. Sorting never touches it, so
     * it keeps that original top-ten set whatever order the list shows.
     */
    private ArrayList<String> salesStar = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException unless the host is FDEDMM05004Activity. Every other host
        // lookup in this fragment makes the same cast.
        myLocale = ((FDEDMM05004Activity)getActivity()).getMyLocale();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_fdedmm050041, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view that onCreateView just built, so these lookups run against
        // the inflated layout. The same layout serves the product fragment, and only this title
        // differs.
        TextView title = (TextView) getView().findViewById(R.id.customerTitle);
        title.setText(R.string.customer);
        final ImageButton ascBtn = (ImageButton) getView().findViewById(R.id.sortAscButton);
        final ImageButton descBtn = (ImageButton) getView().findViewById(R.id.sortDescButton);
        // Comparing s1 to s2 puts the smallest net amount first, so amounts 300, 100, 200 become
        // 100, 200, 300. The handler then hides its own button and shows the other one, so the two
        // buttons take turns. setSales rebinds a new adapter over the reordered list.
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
        // The comparison is reversed, so the largest amount comes first: 100, 200, 300 become 300,
        // 200, 100. Button visibility then swaps back.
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

        // Runs after both handlers are attached. A click that arrives before the reply is stopped
        // by the null check on sales.
        loadData();

    }

    /**
     * Public, and each call builds a new dialog and a new client. The filter values come from the
     * host's selected Sale and type. The result comes back asynchronously through the callback
     * below.
     */
    public void loadData() {

        Org org = ((FDEDMM05004Activity)getActivity()).getOrg();
        Sale sale = ((FDEDMM05004Activity)getActivity()).getObjSale();
        String type = ((FDEDMM05004Activity)getActivity()).getType();

        // Sent as one path segment of the request URL.
        String date = sale.getSalDocDateStr();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Connect timeout is 120 seconds and read timeout is 100 seconds. The builder is built
        // into a new client on each load.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(100,TimeUnit.SECONDS);
        // The URL is serviceUrl + "/FDEDMM050004Customer/" + orgCode + "/" + date + "/" +
        // salDocType + "/" + channelCode + "/" + productGroup + "/" + type. Values are joined as
        // they are, so each one must form a single path segment.
        client.build().newCall(new Request.Builder()
                .url(org.getServiceUrl() + "/FDEDMM050004Customer" + "/" + org.getOrgCode()
                        + "/" + date + "/" + sale.getSalDocType()
                        + "/" + sale.getChannelCode() + "/" + sale.getProductGroup() + "/" + type).build())
                .enqueue(new Callback() {
                    // OkHttp calls both methods on a worker thread, so any work on views is posted
                    // through runOnUiThread.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        progress.dismiss();
                        e.printStackTrace();
                        // getActivity() is null once the fragment is detached. In that case no
                        // alert is shown.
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
                        // If Helper.body returns null, the callback returns at once and touches
                        // neither the dialog nor the views.
                        final String responseData = Helper.body(call, response, this);
                        if (responseData == null) {
                            return;
                        }
                        // A detached fragment has no views to fill, so the data is dropped after
                        // the dialog is closed.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            progress.dismiss();
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view can be destroyed between posting the runnable and
                                // running it, so it is checked again on the UI thread.
                                if (getView() == null) {
                                    progress.dismiss();
                                    return;
                                }
                                try {
                                    // Expects a top-level object with the rows in an array under
                                    // the result key. getString or getDouble on a missing or
                                    // wrongly typed field throws JSONException, which the catch
                                    // below handles.
                                    JSONObject json = new JSONObject(responseData);
                                    JSONArray jsonArray = json.getJSONArray("FDEDMM050004CustomerResult");
                                    // An empty array clears sales. The sort buttons then do
                                    // nothing and only the empty view is shown.
                                    if (jsonArray.length() > 0) {
                                        // Both lists are replaced rather than cleared, so an
                                        // adapter from an earlier load keeps its old list until
                                        // setSales binds a new one.
                                        sales = new ArrayList<>();
                                        salesStar = new ArrayList<>();
                                        // Without a Locale argument this formatter uses the device
                                        // default. It gives an eight-digit year-month-day string
                                        // that is stored on each Sale.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        // Both totals add up every row as doubles.
                                        double netAmountTotal = 0;
                                        double weightTotal = 0;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            String customerCode = obj.getString("CustomerCode");
                                            String customerNameEng = obj.getString("CustomerNameEng");
                                            String customerNameLoc = obj.getString("CustomerNameLoc");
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

                                            netAmountTotal += netAmount;
                                            weightTotal += saleWgh;

                                            // Only the local names are swapped for R.string.na
                                            // when a code is "NA". The English names stay as the
                                            // server sent them.
                                            if(channelCode.equals("NA")) {
                                                channelNameLoc = getString(R.string.na);
                                            }
                                            if(customerCode.equals("NA")) {
                                                customerNameLoc = getString(R.string.na);
                                            }
                                            if(productGroup1.equals("NA")) {
                                                productGroup1NameLoc = getString(R.string.na);
                                            }
                                            String channelName = "";
                                            String productGroupName = "";
                                            String customerName = "";
                                            String docTypeName = "";
                                            // Only the language "en" selects the English names.
                                            // Any other language, for example "th", uses the local
                                            // ones.
                                            if(myLocale.getLanguage().equals("en")) {
                                                channelName = channelNameEng;
                                                productGroupName = productGroup1NameEng;
                                                customerName = customerNameEng;
                                                docTypeName = docTypeNameEng;
                                            } else {
                                                channelName = channelNameLoc;
                                                productGroupName = productGroup1NameLoc;
                                                customerName = customerNameLoc;
                                                docTypeName = docTypeNameLoc;
                                            }
                                            // The four customer values fill the same constructor
                                            // slots that the product fragment fills with product
                                            // group 3 values, so the shared adapter finds either
                                            // breakdown in the same place.
                                            Sale s = new Sale(netAmount, salDocDate, channelCode, channelNameEng, channelNameLoc, channelName, productGroup1, productGroup1NameEng, productGroup1NameLoc, productGroupName,
                                                    customerCode, customerNameEng, customerNameLoc, customerName, dateMonth, saleWgh, unitAmount, salDocDateStr, salDocType, docTypeNameEng, docTypeNameLoc, docTypeName);
                                            sales.add(s);
                                            // Keeps the first ten rows as received: 25 rows give
                                            // 10 codes, and 4 rows give all 4.
                                            if (i < 10) {
                                                salesStar.add(customerCode);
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
                                        // The unit comes from the first row only and is appended
                                        // with no separator. For example, rows of 100.5 and 200
                                        // give a total of 300.5, shown as the formatted number
                                        // followed directly by the unit text.
                                        totalAmountText.setText(Helper.formatNumber(netAmountTotal, myLocale) + sales.get(0).getUnitAmount());
                                        amountTitle.setText(getString(R.string.amount) + "(" + sales.get(0).getUnitAmount() + ")");

                                        // Runs after the totals are filled and binds the list to
                                        // the new sales.
                                        setSales();

                                    } else {
                                        sales = null;
                                        // A ListView shows its empty view when its adapter is null
                                        // or empty. On a first load no adapter has been set yet.
                                        View emptyElement = getView().findViewById(R.id.empty);
                                        ListView listViewSale = (ListView) getView().findViewById(R.id.lv05003);
                                        listViewSale.setEmptyView(emptyElement);
                                    }

                                    // Reached after both the non-empty branch and the empty
                                    // branch.
                                    progress.dismiss();
                                } catch (JSONException e) {
                                    progress.dismiss();
                                    e.printStackTrace();
                                    // Any malformed field gives the same generic error1 alert.
                                    Helper.alert(getActivity(), getString(R.string.error1));
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Re-reads the host values on each call and captures them for the row listener. It builds a
     * new adapter over the current sales and salesStar, and it runs after each load and after each
     * sort.
     */
    private void setSales(){

        final Org org = ((FDEDMM05004Activity)getActivity()).getOrg();
        final String type = ((FDEDMM05004Activity)getActivity()).getType();
        final Menu program = ((FDEDMM05004Activity)getActivity()).getProgram();
        final int index = ((FDEDMM05004Activity)getActivity()).getIndex();

        ListView listViewSale = (ListView) getView().findViewById(R.id.lv05003);
        listViewSale.setAdapter(new FDEDMM05004Adapter(getActivity(), R.layout.lv05004_cell, sales, myLocale, salesStar));
        listViewSale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FDEDMM05005Activity.class);
                intent.putExtra("org", org);
                // position indexes the same list the adapter was built from, because sorting
                // reorders that list in place before rebinding. The cast selects the Parcelable
                // overload of putExtra, so Sale must implement Parcelable at runtime.
                intent.putExtra("sale", (Parcelable) sales.get(position));
                intent.putExtra("program", program);
                intent.putExtra("type", type);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
    }
}
