/*
 * Fetches user login records for one date range from a web service, then shows them sorted by
 * login count, filtered by the search box and opening a detail screen on tap. onCreate reads the
 * host activity's locale and the startDate and endDate arguments, so the fragment needs an
 * arguments bundle and an FDEDMM13002Activity host. onViewCreated builds the adapter over
 * logArrayList, starts loadUserLog when the list is empty and calls setData to bind the list view.
 * loadUserLog requests in the background, and its response handler parses on the UI thread,
 * appends to logArrayList, sorts and calls setData again.
 */
package midedor.oms_swine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM13002Activity;
import midedor.oms_swine.adapter.FDEDMM13002Adapter;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.UserLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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

public class FDEDMM130021Fragment extends Fragment {
    private List<String> services;
    /**
     * The adapter and the loader both use this list: loadUserLog appends parsed rows and sorts
     * them here, and the adapter is built over it.
     */
    private ArrayList<UserLog> logArrayList = new ArrayList<>();
    private String startDate, endDate;
    private ListView list;
    private ProgressDialog progress;
    private FDEDMM13002Adapter adapter;
    private SearchView mSearchView;
    private Locale myLocale;
    private Typeface font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myLocale = ((FDEDMM13002Activity)getActivity()).getMyLocale();
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL244pro.otf");
        Bundle bundle = this.getArguments();
        startDate = bundle.getString("startDate", "");
        endDate  =bundle.getString("endDate", "");
        // Emptying the list on each create makes a new fragment instance fetch again in
        // onViewCreated, while a view rebuilt without onCreate keeps its rows and skips the
        // request.
        logArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fdedmm130021, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new FDEDMM13002Adapter(getActivity(), R.layout.lv13002_cell, logArrayList, myLocale);
        mSearchView = (SearchView) view.findViewById(R.id.searcView13002);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, so the list narrows as the user types.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        // The request is sent only when no rows are held yet.
        if (logArrayList.size() == 0)
            loadUserLog();

        // Binding right away makes the empty view show while the request is still running.
        setData();
    }

    private void loadUserLog(){
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        final UserLog userLog = ((FDEDMM13002Activity) getActivity()).getUserLog();
        final String appCode = ((FDEDMM13002Activity) getActivity()).getAppCode();
        // The path is built from base service, app code, region, start and end dates in that
        // order, each joined as-is with "/".
        String url = userLog.getService() +
                "/GetUserLog02/" +
                appCode + "/" +
                userLog.getRegion() + "/" +
                startDate + "/" +
                endDate;

        // A new client is built on each load, with a 120-second connect timeout and a 100-second
        // read timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                e.printStackTrace();
                final Activity activity = getActivity();
                // A detached fragment has no activity to show the alert on, so the failure ends
                // here.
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
                final String responseData = Helper.body(call, response, this);
                // A null body stops the handler before the activity or the dialog is touched.
                if (responseData == null) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    progress.dismiss();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setData calls getView, so rows are not parsed once the view is gone.
                        if (getView() == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            JSONObject array = new JSONObject(responseData);
                            JSONArray arr = array.getJSONArray("GetUserLog02Result");
                            for (int i=0; i<arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                String userCode = obj.getString("UserId");
                                // A date that fails to parse ends the loop and shows the error.
                                // Rows added before it stay in the list.
                                Date lastLoginTime = Helper.formatDate2(obj.getString("LastLoginTime"));
                                int logInCount = obj.getInt("LogInCount");
                                String userNameEng = obj.getString("UserNameEng");
                                String userNameLoc = obj.getString("UserNameLoc");
                                // Only an "en" locale language shows the English name, and any
                                // other language shows the local name.
                                String userName = myLocale.getLanguage().equals("en") ? userNameEng : userNameLoc;
                                UserLog log = new UserLog(lastLoginTime, logInCount, userLog.getRegion(), userCode, userName, userNameEng, userNameLoc, startDate, endDate, userLog.getService());
                                logArrayList.add(log);
                            }

                            //sort
                            Collections.sort(logArrayList, new Comparator<UserLog>() {
                                @Override
                                public int compare(UserLog o1, UserLog o2) {
                                    // The order is descending by count: with counts 5 and 12, the
                                    // user with 12 comes first.
                                    return o2.getLogInCount() - o1.getLogInCount();
                                }
                            });

                            // The adapter is bound again after the rows have been added and
                            // sorted.
                            setData();
                            progress.dismiss();
                        } catch (JSONException | ParseException e) {
                            progress.dismiss();
                            e.printStackTrace();
                            Helper.alert(getActivity(), getString(R.string.error1));
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the adapter, empty view and tap handler to the list view, and needs both a live view
     * and an FDEDMM13002Activity host.
     */
    private void setData() {
        final UserLog userLog = ((FDEDMM13002Activity) getActivity()).getUserLog();
        final String appCode = ((FDEDMM13002Activity) getActivity()).getAppCode();

        list = (ListView) getView().findViewById(R.id.lv13002);
        list.setAdapter(adapter);

        View emptyView = getView().findViewById(R.id.empty);
        list.setEmptyView(emptyView);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), midedor.oms_swine.activity.FDEDMM13003Activity.class);
                // The tapped row is looked up through the adapter, so its position follows what
                // the adapter shows.
                intent.putExtra("userLog", adapter.getItem(position));
                intent.putExtra("oldUserLog", userLog);
                intent.putExtra("appCode", appCode);
                startActivity(intent);
            }
        });
    }
}
