/*
 * Lists recent notifications loaded from Firestore, one query per org/program pair in the host's
 * MenuNoti list, shown newest first. onCreate reads the last-seen time stored under
 * "notiTime"+appCode and at once overwrites it with the current time, so the next visit asks only
 * for newer items. loadNoti builds the queries into taskList and loadNoti2 waits for them all,
 * then merges the documents into notiViews. setLayout then binds them to the list. If the results
 * arrive while the fragment is not resumed, the layout is deferred to onResume through
 * isLayoutPending. Tapping an OrderShrimp or ShrimpStockAging row opens that program's activity
 * for the matching org and menu.
 */
package midedor.oms_swine.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.google.firebase.firestore.ListenerRegistration;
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

public class Noti02Fragment extends Fragment {
    private String orgCodeFromNoti;
    private String programCodeFromNoti;
    /**
     * Lower bound, in epoch milliseconds, for the rawUnixTimestamp filter. 0 means no time was
     * stored before.
     */
    private long time;
    private boolean isNoti;
    private String appCode;
    private Org org;
    private ArrayList<Menu> menuList;
    private List<ListenerRegistration> registrations;
    private String userId;
    private Ldap ldap;
    private Locale myLocale;
    private ArrayList<Org> orgList;
    private ArrayList<NotiView> notiViews;
    private List<String> orgNotiList;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True only between onResume and onPause, so the list is only laid out while the fragment is
     * resumed.
     */
    private boolean isResume = false;
    /**
     * Set when query results arrive while the fragment is not resumed, so onResume can lay them
     * out afterwards.
     */
    private boolean isLayoutPending = false;
    /**
     * Rebuilt on each load. loadNoti2 matches its completed results to it by index.
     */
    private ArrayList<Task<QuerySnapshot>> taskList = new ArrayList<>();
    private int badgeCount = 0;

    private ArrayList<MenuNoti> menuNotis = new ArrayList<>();

    public Noti02Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCode = ((MenuTabBarActivity)getActivity()).getAppCode();
        menuList = ((MenuTabBarActivity)getActivity()).getMenus();
        userId  = ((MenuTabBarActivity)getActivity()).getUserId_2();
        myLocale = ((MenuTabBarActivity)getActivity()).getMyLocale();
        orgList = OrgHolder.getInstance().getOrgs();
        isNoti = ((MenuTabBarActivity)getActivity()).isNoti();
        orgCodeFromNoti = ((MenuTabBarActivity)getActivity()).getOrgCodeFromNoti();
        programCodeFromNoti = ((MenuTabBarActivity)getActivity()).getProgramCodeFromNoti();
        menuNotis = ((MenuTabBarActivity)getActivity()).getMenuNotis();
        Bundle tempBundle= getArguments();
        // Comes from Noti01Fragment's arguments. The value is 0 when the key is absent.
        badgeCount = tempBundle.getInt("noti_count");

        SharedPreferences shared_Preference = this.getActivity().getSharedPreferences("notificationCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_Preference.edit();
        // A recreated fragment keeps the time it read on its first creation.
        time = (savedInstanceState != null) ? savedInstanceState.getLong("notiTime", 0) : shared_Preference.getLong("notiTime" + appCode, 0);

        long currentTime = new java.util.Date().getTime();
        // The current time is stored before anything loads. With a stored value of 1000, this
        // visit queries for timestamps above 1000 while the preference already holds now.
        editor.putLong("notiTime" + appCode, currentTime);
        // commit() writes synchronously, so the new time is saved before loading starts.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noti02, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the list and issues the queries again through loadNoti.
                notiViews = new ArrayList<>();
                loadNoti();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The spinner stays on until loadNoti or setLayout turns it off.
        swipeContainer.setRefreshing(true);

        notiViews = new ArrayList<>();
        loadNoti();
    }

    @Override
    public void onResume() {
        isResume = true;
        super.onResume();
        // Lays out results that arrived while the fragment was paused.
        if (isLayoutPending) {
            isLayoutPending = false;
            setLayout();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the time read at creation lets a recreated fragment keep its query bound, since
        // the preference already holds the newer time.
        outState.putLong("notiTime", time);
    }

    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadNoti(){
        try {
            ListView layout = (ListView) getView().findViewById(R.id.lv_noti01);
            // With no org/program pairs no query is made: the empty view is shown and the spinner
            // stops.
            if(menuNotis.size() == 0){
                swipeContainer.setRefreshing(false);
                layout.setEmptyView(getView().findViewById(R.id.empty));
                return;
            }

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            taskList = new ArrayList<>();
            for (int i = 0; i < menuNotis.size(); i++) {
                MenuNoti tempMenuNoti = menuNotis.get(i);

                String org = tempMenuNoti.getOrgCode();
                String program = tempMenuNoti.getProgramCode();

                // Default query, used when a time was stored: only documents newer than the last
                // visit.
                Task<QuerySnapshot> tempTask = db.collection("notification").document(org).collection(program).whereGreaterThan("rawUnixTimestamp", time).get();
                // time 0 means no time was stored for this app code.
                if (time == 0) {
                    if (badgeCount == 0) {
                        //if have no noti, no load noti
                        tempTask = db.collection("notification").document(org).collection(program).whereGreaterThan("rawUnixTimestamp", new Date().getTime()).get();
                        taskList.add(tempTask);
                    } else {
                        // Fetches the newest badgeCount documents per pair whatever their age.
                        // With badgeCount 3 and two pairs, up to six documents are returned.
                        tempTask = db.collection("notification").document(org).collection(program)
                                .orderBy("rawUnixTimestamp", Query.Direction.DESCENDING)
                                .limit(badgeCount)
                                .get();
                        taskList.add(tempTask);
                    }
                }else{
                    taskList.add(tempTask);
                }
            }
            loadNoti2();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void loadNoti2()
    {
        // Results come back in taskList order. Failed queries are skipped and the others are shown.
        Tasks.whenAllComplete(taskList).addOnSuccessListener(t -> {

            // t holds one completed Task per taskList entry in the same order, so t.get(i) is the
            // result of query i.
            for (int i = 0; i < taskList.size(); i++) {
                if (!t.get(i).isSuccessful())
                    continue;
                QuerySnapshot querySnapshot = (QuerySnapshot) t.get(i).getResult();
                if (!querySnapshot.isEmpty()) {
                    for (DocumentSnapshot document : querySnapshot.getDocuments()) {
                        // A document path has the form notification/<org>/<program>/<docId>, so
                        // keys[1] is the org code and keys[2] the program code.
                        String[] keys = document.getReference().getPath().split("/");
                        String orgCode = keys[1];
                        String programCode = keys[2];

                        // Missing text fields become empty strings.
                        String title = (document.get("title") != null) ? document.getString("title") : "";
                        String subTitle = (document.get("subTitle") != null) ? document.getString("subTitle") : "";
                        String body = (document.get("body") != null) ? document.getString("body") : "";
                        // Documents without rawUnixTimestamp are skipped.
                        if (document.get("rawUnixTimestamp") != null) {
                            long time = document.getLong("rawUnixTimestamp");
                            Date createDate = new Date(time);

                            String menuName = "";
                            int imageResource = 0;
                            String program = programCode;
                            // Only OrderShrimp rows get a menu name and image. Other programs keep
                            // "" and 0.
                            if (program.equals(ProgramCode.OrderShrimp.toString())) {
                                Optional<Menu> filteredMenu = menuList.stream().filter(m -> m.getMenuCode().equals(programCode)).findFirst();
                                if (filteredMenu.isPresent())
                                    menuName = filteredMenu.get().getMenuName();
                                imageResource = R.drawable.cp_pacific;
                            }
                            NotiView tempNotiView = new NotiView(orgCode, program, menuName, body, createDate, imageResource, title, subTitle);
                            // Rows are de-duplicated by creation time: a second document with the
                            // same millisecond timestamp, from any org or program, is not added.
                            if (notiViews.stream().filter(x -> x.getCreateDate().getTime() == time).count() == 0)
                                notiViews.add(tempNotiView);
                        }
                    }
                }
            }
            // When paused, the layout is deferred and onResume performs it.
            if(isResume)
                setLayout();
            else
                isLayoutPending = true;
            // When not resumed, the spinner is left on here; setLayout turns it off later.
            if(isResume)
                swipeContainer.setRefreshing(false);
        });
    }

    private void getNotiRealtime(FirebaseFirestore db, String orgCodeNoti, String programCodeNoti)
    {
    }

    private void setLayout()
    {
        ListView layout = (ListView) getView().findViewById(R.id.lv_noti01);
        // With no rows the empty view is shown instead of an adapter.
        if(notiViews.size() == 0){
            layout.setEmptyView(getView().findViewById(R.id.empty));
            swipeContainer.setRefreshing(false);
            return;
        }

        // Sorted newest first. The click listener uses this same sortedList, so row i maps to
        // sortedList.get(i).
        List<NotiView> sortedList = notiViews.stream().sorted(Comparator.comparingLong(NotiView::getRawCreateDate).reversed()).collect(Collectors.toList());
        Noti01Adapter adapter = new Noti01Adapter(getActivity(), R.layout.lv_noti01_cell, sortedList, myLocale);
        layout.setAdapter(adapter);
        layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NotiView selectedNotiView = sortedList.get(i);
                if(selectedNotiView.getProgramCode().equals(ProgramCode.OrderShrimp.toString())){
                    // The plant code picks the org and the program code picks the menu; the first
                    // match of each is used. If either has no match, the tap does nothing.
                    List<Org> orgList1 = orgList.stream().filter(o -> o.getOrgCode().equals(selectedNotiView.getPlantCode())).collect(Collectors.toList());
                    if(orgList1.size() > 0) {
                        List<Menu> menuList1 = menuList.stream().filter(o -> o.getMenuCode().equals(selectedNotiView.getProgramCode())).collect(Collectors.toList());
                        if(menuList1.size() > 0){
                            Intent intent = new Intent(getActivity(), FDEDMM30001Activity.class);
                            intent.putExtra("org", (Parcelable) orgList1.get(0));
                            intent.putExtra("program", (Parcelable) menuList1.get(0));
                            startActivity(intent);
                        }
                    }

                }else if(selectedNotiView.getProgramCode().equals(ProgramCode.ShrimpStockAging.toString())){
                    // Same lookup as for OrderShrimp, but this opens FDEDMM50001Activity.
                    List<Org> orgList1 = orgList.stream().filter(o -> o.getOrgCode().equals(selectedNotiView.getPlantCode())).collect(Collectors.toList());
                    if(orgList1.size() > 0) {
                        List<Menu> menuList1 = menuList.stream().filter(o -> o.getMenuCode().equals(selectedNotiView.getProgramCode())).collect(Collectors.toList());
                        if(menuList1.size() > 0){
                            Intent intent = new Intent(getActivity(), FDEDMM50001Activity.class);
                            intent.putExtra("org", (Parcelable) orgList1.get(0));
                            intent.putExtra("program", (Parcelable) menuList1.get(0));
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The spinner is turned off here for any list that has rows.
        swipeContainer.setRefreshing(false);
    }
}
