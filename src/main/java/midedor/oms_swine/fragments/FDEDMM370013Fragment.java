/*
 * Shows live temperature rows from the "tempList" argument. onCreate first splits each station
 * into one row per detail, adding a standard-value label from that detail's first param, then
 * builds one Firestore document path per row from the detail's path template and groups the
 * resulting doc Stations by station id in gValue. setView draws the rows and attaches one snapshot
 * listener per path; each event for an existing document stores the reading, maps TEMP readings to
 * a warning status, colors the row from that status and redraws every row. Listeners are removed
 * in onPause and onStop and attached again in onResume.
 */
package midedor.oms_swine.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM37001Activity;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Color;
import midedor.oms_swine.model.Org;
import midedor.oms_swine.model.Param;
import midedor.oms_swine.model.Station;
import midedor.oms_swine.model.Warning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class FDEDMM370013Fragment extends Fragment {

    private static final String TAG = "ContentValues";

    /**
     * Handles of the live listeners; an empty list tells onResume to attach them again.
     */
    private List<ListenerRegistration> registrations;
    private ArrayList<Station> machineList = new ArrayList<>();
    private List<Station> docValues = new ArrayList<>();
    /**
     * Doc Stations keyed by station id, sharing their objects with the rows' doc lists, so the
     * color check reads values written by any listener of the same group.
     */
    private Map<String, List<Station>> gValue;

    private String currentDate;
    private Locale currentLocale;
    private SimpleDateFormat sdf;
    private Org org;

    public FDEDMM370013Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding "tempList" and a host of type FDEDMM37001Activity; a missing
        // list leaves machineList null and the split loop throws.
        machineList = getArguments().getParcelableArrayList("tempList");
        currentLocale = ((FDEDMM37001Activity)getActivity()).getMyLocale();
        sdf = Helper.getDateTimeFormatSec2(currentLocale);
        org = ((FDEDMM37001Activity)getActivity()).getOrg();
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Split every station into one row per detail
        ArrayList<Station> lobbyTmp = new ArrayList<>();
        // Each detail becomes its own row, and from here on every row holds exactly one detail.
        // The third constructor argument joins program code, station id and data sequence: "P",
        // "S1" and 2 give "PS1#2".
        for (int i = 0; i < machineList.size(); i++) {
            Station sItem = machineList.get(i);
            List<Station> lsDetail = sItem.getDetails();
            for (int j = 0; j < lsDetail.size(); j++) {
                List<Station> ls = new ArrayList<>();
                ls.add(lsDetail.get(j));
                // The new row copies plant code, program code, station type and image, starts with
                // the default color and passes empty strings for the trailing text fields.
                Station s = new Station(sItem.getPlantCode(), sItem.getProgramCode()
                        , sItem.getProgramCode() + sItem.getStationId() + "#" + lsDetail.get(j).getDataSeq(), lsDetail.get(j).getDescName()
                        , sItem.getStationType(), sItem.getImage(), Color.DEFAULT
                        , null, "", "", "", "", "", "", "");
                s.setDetails(ls);
                List<Param> lsp = lsDetail.get(j).getParams();
                // Only the first param feeds the label; a detail without params never calls
                // setStdValue, which leaves the label hidden in setRowEquip1 as long as it stays
                // empty.
                if(lsp.size() > 0) {
                    s.setStdValue("Std. " + lsp.get(0).getParamValue() + "  \u0e4dC");
                }
                lobbyTmp.add(s);
            }
        }
        // From here on machineList holds the split rows, so every later step and every redraw
        // works per detail.
        machineList = lobbyTmp;

        for (int i = 0; i < machineList.size(); i++) {
            Station sItem = machineList.get(i);
            List<Station> docListTmp = new ArrayList<>();
            for(int ii = 0; ii < sItem.getDetails().size(); ii++) {
                Station sItemDetail = sItem.getDetails().get(ii);
                // Known tokens are filled, {hours} becomes LAST and remaining braces are dropped;
                // no param substitution happens here, so each detail yields exactly one path.
                String tmpPath = sItemDetail.getFunctionName().replace("{OrgCode}", org.getOrgCode())
                        .replace("{StkDocDate}", currentDate).replace("{hours}", "LAST")
                        .replace("{", "").replace("}", "");
                docListTmp.add(new Station(sItemDetail.getDataId(), sItemDetail.getDescName(), tmpPath
                        , sItem.getStationId(), sItemDetail.getDataSeq(), sItemDetail.getWarning()));
            }
            // The row's doc list drives listener registration, and docValues collects the same
            // objects for grouping.
            sItem.setDocList(docListTmp);
            docValues.addAll(docListTmp);
        }
        gValue = docValues.stream().collect(Collectors.groupingBy(Station::getStationId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_fdedmm370011 layout; setView needs its program_view and empty views.
        View view = inflater.inflate(R.layout.fragment_fdedmm370011, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registrations = new ArrayList<>();
        setView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the listeners from onViewCreated are already stored, so this only
        // re-attaches after onPause or onStop emptied the list.
        if (registrations.isEmpty()) {
            setView();
        }
    }

    @Override
    public void onPause() {
        // Both onPause and onStop detach; listeners come back in onResume.
        for(int i = 0; i < registrations.size(); i++) {
            registrations.get(i).remove();
        }
        registrations = new ArrayList<>();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Runs after onPause, so the list is normally already empty here.
        for(int i = 0; i < registrations.size(); i++) {
            registrations.get(i).remove();
        }
        registrations = new ArrayList<>();
        super.onStop();
    }

    /**
     * Draws a row for every split station, then registers one listener per doc path and stores it
     * for removal; depends on getView(), so it must run while the view exists.
     */
    public void setView() {
        LinearLayout lv = getView().findViewById(R.id.program_view);
        lv.removeAllViews();
        // With no rows the empty view is shown and nothing is registered.
        if(machineList.size() > 0) {
            for (int i = 0; i < machineList.size(); i++) {
                lv.addView(setRowEquip1(machineList.get(i)));
            }
            for (int i = 0; i < machineList.size(); i++) {
                Station obj = machineList.get(i);
                for(int ii = 0; ii < obj.getDocList().size(); ii++) {
                    Station objDoc = obj.getDocList().get(ii);

                    ListenerRegistration reg = FirebaseFirestore.getInstance().document(objDoc.getDocRef())
                            .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot snapshot,
                                                    @Nullable FirebaseFirestoreException e) {
                                    // A listen error is logged and leaves values and rows
                                    // untouched.
                                    if (e != null) {
                                        Log.w(TAG, "Listen failed.", e);
                                        return;
                                    }

                                    // Only an existing document updates state; otherwise the
                                    // callback just logs.
                                    if (snapshot != null && snapshot.exists()) {
                                        String batchNo = snapshot.getId();
                                        Map<String, Object> mObj = snapshot.getData();

                                        double valx = 0;
                                        if(mObj.get("VALUE") != null) {
                                            try {
                                                // Any numeric VALUE, Double or Long, is read as a
                                                // double. VALUE takes
                                                // precedence over Data.
                                                valx = ((Number) mObj.get("VALUE")).doubleValue();
                                            } catch (NullPointerException | ClassCastException ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // Fallback when VALUE is absent: Data must be a
                                            // numeric string; a missing, non-string or unparseable
                                            // Data leaves valx at 0, which then shows as a 0
                                            // temperature.
                                            try {
                                                valx = Double.valueOf((String) mObj.get("Data"));
                                            } catch (NullPointerException | ClassCastException | NumberFormatException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        String valx2 = String.valueOf(valx);

                                        // Finds the first doc in this group with the same path,
                                        // normally objDoc itself, and stores the raw reading
                                        // before the TEMP case replaces it.
                                        Optional<Station> optGValDoc = gValue.get(objDoc.getStationId())
                                                .stream().filter(a -> a.getDocRef().equals(objDoc.getDocRef()))
                                                .findFirst();
                                        if(optGValDoc.isPresent()) {
                                            optGValDoc.get().setValue(valx);
                                        }

                                        String timeStamp = "";
                                        // RAW_UNIX_TIMESTAMP is cast to String and RawTime to
                                        // long, both read as epoch milliseconds; a value of
                                        // another type throws in the cast.
                                        if(mObj.get("RAW_UNIX_TIMESTAMP") != null) {
                                            timeStamp = (String) mObj.get("RAW_UNIX_TIMESTAMP");
                                        } else if(mObj.get("RawTime") != null) {
                                            timeStamp = String.valueOf((long) mObj.get("RawTime"));
                                        }
                                        if(timeStamp != null && !timeStamp.isEmpty()) {
                                            Date updateDate = new Date(Long.parseLong(timeStamp));
                                            obj.setUpdateDate(updateDate);
                                        }
                                        // Rows are cleared here and rebuilt at the end of this
                                        // callback, so all rows show current state.
                                        lv.removeAllViews();

                                        List<Warning> warn = objDoc.getWarning();
                                        switch (objDoc.getDataId()) {
                                            case "TEMP":
                                                // The shown temperature is the raw reading formatted
                                                // for the locale, taken before the stored value is
                                                // turned into a status.
                                                String vtmp = Helper.formatNumber(valx, currentLocale);
                                                obj.setTemp(vtmp + " C");
                                                if (optGValDoc.isPresent()) {
                                                    // Reset so the stored value never keeps the raw
                                                    // reading, which the color check would otherwise
                                                    // read as a status number.
                                                    optGValDoc.get().setValue(0d);
                                                }
                                                // With no warnings the value stays 0 and the row
                                                // gets the default color.
                                                if (warn != null) {
                                                    // Store the status of the first warning range that contains the value
                                                    for (int iii = 0; iii < warn.size(); iii++) {
                                                        // Ranges include both ends and the first match wins,
                                                        // so its status number replaces the raw reading.
                                                        // With no matching range the value stays 0, which
                                                        // the color check below
                                                        // treats as default.
                                                        if ((valx >= warn.get(iii).getStartValue()) && (valx <= warn.get(iii).getEndValue())) {
                                                            // Example: ranges 20–30 and 30–40 with a reading of
                                                            // 30 store the first range's status, and a reading
                                                            // of 45 matches neither and keeps 0.
                                                            if (optGValDoc.isPresent()) {
                                                                optGValDoc.get()
                                                                        .setValue(warn.get(iii).getStatus().toValue());
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                        }

                                        // Color comes from the first TEMP doc of the group: 3 red,
                                        // 2 yellow, 1 green, anything else default; e.g. a matched
                                        // status whose toValue() is 2 turns the row yellow.
                                        Optional<Station> opst = gValue.get(objDoc.getStationId())
                                                .stream().filter(o -> o.getDataId().equals("TEMP"))
                                                .findFirst();
                                        double gvalTmp = 0;
                                        if(opst.isPresent()) {
                                            gvalTmp = opst.get().getValue();
                                        }
                                        if (gvalTmp == 3) {
                                            obj.setBgColor(Color.RED);
                                        } else if (gvalTmp == 2) {
                                            obj.setBgColor(Color.YELLOW);
                                        } else if (gvalTmp == 1) {
                                            obj.setBgColor(Color.GREEN);
                                        } else {
                                            obj.setBgColor(Color.DEFAULT);
                                        }
                                        // Every row is rebuilt, not only the one whose document
                                        // changed.
                                        for (int i = 0; i < machineList.size(); i++) {
                                            Station station = machineList.get(i);
                                            View v = setRowEquip1(station);
                                            lv.addView(v);
                                        }
                                    } else {
                                        Log.d(TAG, "Current data: null");
                                    }
                                }
                            });
                    registrations.add(reg);
                }
            }
        } else {
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /*   STATION   */
    private View setRowEquip1(Station vLobby) {
        // Builds a fresh row from lv37002_cell on every call; rows are never reused between
        // redraws.
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.lv37002_cell, null);
        final StationHolder holder = new StationHolder();
        holder.bgView = view.findViewById(R.id.bgView);
        holder.image01 = view.findViewById(R.id.imageView01);
        holder.txt01 = view.findViewById(R.id.txt01);
        holder.txt02 = view.findViewById(R.id.txt02);
        holder.txt03 = view.findViewById(R.id.txt03);
        holder.txtDate = view.findViewById(R.id.txtDate);

        // The color's toValue() is used as a drawable resource id.
        holder.bgView.setBackground(getActivity().getDrawable(vLobby.getBgColor().toValue()));
        holder.image01.setImageResource(vLobby.getImage());
        holder.txt01.setText(vLobby.getDescName());

        // The standard label is hidden while empty, which holds for rows whose detail had no
        // params.
        if(vLobby.getStdValue().isEmpty()) {
            holder.txt03.setText("");
            holder.txt03.setVisibility(View.GONE);
        } else {
            holder.txt03.setText(vLobby.getStdValue());
            holder.txt03.setVisibility(View.VISIBLE);
        }
        // The temperature stays hidden until a TEMP event has set it.
        if(vLobby.getTemp().isEmpty()) {
            holder.txt02.setText("");
            holder.txt02.setVisibility(View.GONE);
        } else {
            holder.txt02.setText(vLobby.getTemp());
            holder.txt02.setVisibility(View.VISIBLE);
        }
        // The time shows only after an event carried a timestamp, formatted with the locale format
        // from onCreate.
        if(vLobby.getUpdateDate() != null) {
            holder.txtDate.setText(sdf.format(vLobby.getUpdateDate()));
        } else {
            holder.txtDate.setText("");
        }
        return view;
    }

    /**
     * Groups the views of one row while setRowEquip1 fills them; it is not kept after the row is
     * built.
     */
    static class StationHolder
    {
        LinearLayout bgView;
        ImageView image01;
        TextView txt01;
        TextView txt02;
        TextView txt03;
        TextView txtDate;
    }
}
