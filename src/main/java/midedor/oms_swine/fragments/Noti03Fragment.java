/*
 * Shows recent notifications from Firestore for each entry of the menu notification list supplied
 * by the hosting MenuTabBarActivity. onCreate copies the activity's data into fields.
 * onViewCreated wires pull-to-refresh and runs the first load. loadNoti runs one query per entry,
 * merges and sorts the results, and binds them to the list with a click handler that opens a
 * program screen. The isResume and reloadOnResume flags, set by onResume, onPause and the
 * callbacks, decide whether finished results are shown now or the load is repeated on the next
 * resume.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM30001Activity;
import midedor.oms_swine.activity.FDEDMM50001Activity;
import midedor.oms_swine.activity.MenuTabBarActivity;
import midedor.oms_swine.adapter.Noti01Adapter;
import midedor.oms_swine.dataHolder.OrgHolder;
import midedor.oms_swine.model.Ldap;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.MenuNoti;
import midedor.oms_swine.model.NotiView;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.ProgramCode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class Noti03Fragment extends Fragment {

    /**
     * True only between onResume and onPause; the Firestore callbacks in loadNoti check it before
     * touching any view.
     */
    private boolean isResume = false;
    /**
     * Set by a callback that finished while the fragment was paused, so onResume runs loadNoti
     * once and clears it.
     */
    private boolean reloadOnResume = false;
    private Locale myLocale;
    private boolean isNoti;
    private String orgCodeFromNoti, programCodeFromNoti;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Replaced in onCreate by the activity's list; each entry's org code and program code select
     * one Firestore subcollection to query.
     */
    private ArrayList<MenuNoti> menuNotis = new ArrayList<>();
    private String appCode;
    private String userId;
    private Ldap ldap;
    private Org org;
    ArrayList<Org> orgList;
    ArrayList<Menu> menuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values are read once here and reused by every refresh; the casts need the host to
        // be a MenuTabBarActivity, or they throw ClassCastException.
        appCode = ((MenuTabBarActivity)getActivity()).getAppCode();
        menuList = ((MenuTabBarActivity)getActivity()).getMenus();
        userId = ((MenuTabBarActivity)getActivity()).getUserId_2();
        myLocale = ((MenuTabBarActivity)getActivity()).getMyLocale();
        orgList = OrgHolder.getInstance().getOrgs();
        isNoti = ((MenuTabBarActivity)getActivity()).isNoti();
        orgCodeFromNoti = ((MenuTabBarActivity)getActivity()).getOrgCodeFromNoti();
        programCodeFromNoti = ((MenuTabBarActivity)getActivity()).getProgramCodeFromNoti();
        menuNotis =  ((MenuTabBarActivity)getActivity()).getMenuNotis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noti02, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Swipes and the initial load share loadNoti, which turns the spinner off when it shows
        // results or the empty view.
        swipeContainer = getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNoti();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A swipe shows the spinner by itself, but this first load is started from code and must
        // turn it on by hand.
        swipeContainer.setRefreshing(true);
        loadNoti();
    }

    @Override
    public void onResume() {
        // The Firestore callback checks this flag, so results that arrive while the fragment is
        // paused are dropped and loaded again here.
        isResume = true;
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadNoti();
        }
    }

    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    /**
     * Each query asks for the newest 50 documents of notification/{orgCode}/{programCode}, ordered
     * by rawUnixTimestamp, and all queries are awaited together. Only the synchronous setup sits
     * inside the try; the listeners run later, so an exception thrown inside them is not caught
     * here.
     */
    private void loadNoti() {
        //Load Noti
        try {
            ListView listView = getView().findViewById(R.id.lv_noti01);
            //No Noti
            if(menuNotis.size() == 0) {
                swipeContainer.setRefreshing(false);
                listView.setEmptyView(getView().findViewById(R.id.empty));
            } else {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                ArrayList<Task<QuerySnapshot>> tasks = new ArrayList<>();
                ArrayList<NotiView> notiViewList = new ArrayList<>();
                //Query All Noti
                for (int position = 0; position < menuNotis.size(); position++) {
                    MenuNoti menuNoti = menuNotis.get(position);
                    tasks.add(db.collection("notification")
                            .document(menuNoti.getOrgCode())
                            .collection(menuNoti.getProgramCode())
                            .orderBy("rawUnixTimestamp", Query.Direction.DESCENDING)
                            .limit(50)
                            .get());
                }
                // whenAllSuccess returns the results in the same order as tasks, which the index
                // loop relies on. If any one query fails, the failure listener runs and no partial
                // results are shown.
                Tasks.whenAllSuccess(tasks).addOnSuccessListener(querySnapshotListLoad -> {
                    //Gather Query Result
                    for (int position = 0; position < tasks.size(); position++) {
                        QuerySnapshot myTask = (QuerySnapshot) querySnapshotListLoad.get(position);
                        if (!myTask.isEmpty()) {
                            for (DocumentSnapshot document : myTask.getDocuments()) {
                                // A document path has the form
                                // notification/{orgCode}/{programCode}/{documentId}, so splitting
                                // it on slashes gives parts[1] as the org code and parts[2] as the
                                // program code; for example, notification/P1/X/abc yields P1 and
                                // X.
                                String[] parts = document.getReference().getPath().split("/");
                                String orgCode = parts[1];
                                String programCode = parts[2];
                                String title = "";
                                // Missing text fields stay empty strings rather than null.
                                if (document.get("title") != null)
                                    title = document.getString("title");
                                String subTitle = "";
                                if (document.get("subTitle") != null)
                                    subTitle = document.getString("subTitle");
                                String body = "";
                                if (document.get("body") != null)
                                    body = document.getString("body");
                                // Documents without rawUnixTimestamp are skipped, since each row
                                // needs a date.
                                if (document.get("rawUnixTimestamp") != null) {
                                    // The stored number is taken as milliseconds since the epoch.
                                    long rawCreateDate = document.getLong("rawUnixTimestamp");
                                    Date createDate = new Date(rawCreateDate);
                                    String programName = "";
                                    int programImg = 0;

                                    //Check Program Code
                                    if (programCode.equals(ProgramCode.OrderShrimp.toString())) {
                                        Optional<Menu> matchingObject = menuList.stream().
                                                filter(o -> o.getMenuCode().equals(programCode)).findFirst();
                                        if (matchingObject.isPresent()) {
                                            programName = matchingObject.get().getMenuName();
                                        }
                                        programImg = R.drawable.cp_pacific;
                                    }

                                    NotiView notiView = new NotiView(
                                            orgCode,
                                            programCode, programName, body, createDate, programImg, title, subTitle);
                                    notiViewList.add(notiView);
                                }
                            }
                        }
                    }

                    // Views are touched only while the fragment is resumed; otherwise these
                    // results are dropped and onResume repeats the whole load.
                    if (isResume) {
                        //No Results
                        if (notiViewList.size() == 0) {
                            swipeContainer.setRefreshing(false);
                            listView.setEmptyView(getView().findViewById(R.id.empty));
                        } else {
                            //Sort
                            List<NotiView> sortedList = notiViewList.stream()
                                    .sorted(Comparator.comparingLong(NotiView::getRawCreateDate).reversed())
                                    .collect(Collectors.toList());
                            //Context, Resource ID, Data Objects, Locale
                            Noti01Adapter adapter = new Noti01Adapter(getActivity(), R.layout.lv_noti01_cell, sortedList, myLocale);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The click position indexes the same sortedList the adapter
                                    // was built from, so each tapped row matches its data.
                                    NotiView notiView = sortedList.get(position);

                                    if (notiView.getProgramCode().equals(ProgramCode.OrderShrimp.toString())) {
                                        // The screen opens only when the plant code is found in
                                        // orgList and the program code is found in menuList. The
                                        // first match of each is sent as the org and program
                                        // extras; if either lookup finds nothing, the tap does
                                        // nothing.
                                        List<Org> orgList2 = orgList.stream().filter(o -> o.getOrgCode().equals(notiView.getPlantCode())).collect(Collectors.toList());
                                        if (orgList2.size() > 0) {
                                            List<Menu> menuList2 = menuList.stream().filter(o -> o.getMenuCode().equals(notiView.getProgramCode())).collect(Collectors.toList());
                                            if (menuList2.size() > 0) {
                                                final Intent myIntent = new Intent(getActivity(), FDEDMM30001Activity.class);
                                                myIntent.putExtra("org", orgList2.get(0));
                                                myIntent.putExtra("program", menuList2.get(0));
                                                startActivity(myIntent);
                                            }
                                        }
                                    } else if (notiView.getProgramCode().equals(ProgramCode.ShrimpStockAging.toString())) {
                                        List<Org> orgList2 = orgList.stream().filter(o -> o.getOrgCode().equals(notiView.getPlantCode())).collect(Collectors.toList());
                                        if (orgList2.size() > 0) {
                                            List<Menu> menuList2 = menuList.stream().filter(o -> o.getMenuCode().equals(notiView.getProgramCode())).collect(Collectors.toList());
                                            if (menuList2.size() > 0) {
                                                final Intent myIntent = new Intent(getActivity(), FDEDMM50001Activity.class);
                                                myIntent.putExtra("org", orgList2.get(0));
                                                myIntent.putExtra("program", menuList2.get(0));
                                                startActivity(myIntent);
                                            }
                                        }
                                    }
                                }
                            });

                            swipeContainer.setRefreshing(false);
                        }

                    } else {
                        reloadOnResume = true;
                    }
                }).addOnFailureListener(failure -> {
                    // On failure the list shows the empty view; if the fragment is paused, the
                    // load is deferred to the next resume, as after a success.
                    if (isResume) {
                        swipeContainer.setRefreshing(false);
                        listView.setEmptyView(getView().findViewById(R.id.empty));
                    } else {
                        reloadOnResume = true;
                    }
                });


                }
        } catch (Exception e) {
            // Catches setup errors, such as getView returning null once the view is gone. The
            // error is only printed, and the spinner may be left running.
            e.printStackTrace();
        }
    }
}
