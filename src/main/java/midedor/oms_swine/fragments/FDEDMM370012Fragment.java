/*
 * Shows a live list of stations from the "beltList" argument, one row per station, colored and
 * labeled from Firestore documents. onCreate turns each station detail's path template into one or
 * more document paths, wraps each path in a doc Station and groups these by station id in gValue.
 * The doc Stations in each station's doc list and in gValue are the same objects, so values
 * written through gValue are what the later color and mode checks read. setView draws the rows and
 * attaches one snapshot listener per path, and each event for an existing document updates values,
 * recomputes status text and color, then redraws all rows. Listeners are removed in onPause and
 * onStop and attached again in onResume.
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

public class FDEDMM370012Fragment extends Fragment {

    private static final String TAG = "ContentValues";

    /**
     * Handles of the live Firestore listeners; an empty list is the signal onResume uses to attach
     * them again.
     */
    private List<ListenerRegistration> registrations;
    private ArrayList<Station> machineList = new ArrayList<>();
    private List<Station> docValues = new ArrayList<>();
    /**
     * Doc Stations keyed by station id, built once in onCreate; each list holds the same objects
     * as the stations' doc lists, so a listener can read the current values of sibling docs from
     * it.
     */
    private Map<String, List<Station>> gValue;

    /**
     * Today's date as yyyy-MM-dd, fixed at creation and filled into {StkDocDate}; paths do not
     * move to a new day while the fragment lives.
     */
    private String currentDate;
    private Locale currentLocale;
    /**
     * Locale-dependent date-time format used only to print each row's update time.
     */
    private SimpleDateFormat sdf;
    private Org org;

    public FDEDMM370012Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding "beltList" and a host of type FDEDMM37001Activity; a missing
        // list leaves machineList null and the loop below throws.
        machineList = getArguments().getParcelableArrayList("beltList");
        currentLocale = ((FDEDMM37001Activity)getActivity()).getMyLocale();
        sdf = Helper.getDateTimeFormatSec2(currentLocale);
        org = ((FDEDMM37001Activity)getActivity()).getOrg();
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        for (int i = 0; i < machineList.size(); i++) {
            Station sItem = machineList.get(i);
            List<Station> docListTmp = new ArrayList<>();
            for(int ii = 0; ii < sItem.getDetails().size(); ii++) {
                Station sItemDetail = sItem.getDetails().get(ii);
                // Known tokens are filled first and only then are all remaining braces removed, so
                // a param replacement below matches the brace-free text, e.g. "X/{OrgCode}/{Line}"
                // with org code O1 becomes "X/O1/Line" and is matched by a param named Line.
                String tmpPath = sItemDetail.getFunctionName().replace("{OrgCode}", org.getOrgCode())
                        .replace("{StkDocDate}", currentDate).replace("{hours}", "LAST")
                        .replace("{", "").replace("}", "");
                // Decides which list is emitted for this detail: the expanded paths in tmpPaths or
                // the single tmpPath.
                boolean hasMultiValue = false;
                List<String> tmpPaths = new ArrayList<>();
                tmpPaths.add(tmpPath);
                // Only this program code gets param substitution; details of any other program
                // keep the base path with param names left in place.
                if(sItem.getProgramCode().equals("FDOMSDB0100")) {
                    // A comma-separated param value yields one document path per value
                    for (int iii = 0; iii < sItemDetail.getParams().size(); iii++) {
                        String[] valx = sItemDetail.getParams().get(iii).getParamValue().split(",");
                        if(valx.length > 1) {
                            List<String> expandedPaths = new ArrayList<>();
                            for(String basePath : tmpPaths) {
                                for(int x = 0; x < valx.length; x++) {
                                    // Each param name is replaced literally at every occurrence.
                                    // Example: "r/A/B" with A="1,2" and then B="x,y" gives r/1/B,
                                    // r/2/B after the first param and r/1/x, r/1/y, r/2/x, r/2/y
                                    // after the second.
                                    String tmpPath2 = basePath.replace(sItemDetail.getParams().get(iii).getParamName(), valx[x]);
                                    expandedPaths.add(tmpPath2);
                                }
                            }
                            tmpPaths = expandedPaths;
                            // Each multi-value parameter multiplies the paths built so far, and
                            // later parameters are filled into all of them.
                            hasMultiValue = true;
                        } else {
                            // A value with no comma splits into one element and lands here; it is
                            // written into tmpPath and into every expanded path, so both lists
                            // stay filled whichever one is emitted below.
                            tmpPath = tmpPath.replace(sItemDetail.getParams().get(iii).getParamName(), sItemDetail.getParams().get(iii).getParamValue());
                            for(int p = 0; p < tmpPaths.size(); p++) {
                                tmpPaths.set(p, tmpPaths.get(p).replace(sItemDetail.getParams().get(iii).getParamName(), sItemDetail.getParams().get(iii).getParamValue()));
                            }
                        }
                    }
                    // Each expanded path becomes its own doc Station with the same data id,
                    // description, sequence and warnings.
                    if(hasMultiValue) {
                        for(String tmpPath2 : tmpPaths) {
                            docListTmp.add(new Station(sItemDetail.getDataId(), sItemDetail.getDescName(), tmpPath2
                                    , sItem.getStationId(), sItemDetail.getDataSeq(), sItemDetail.getWarning()));
                        }
                    }
                }
                // Exactly one of the two branches adds docs for a detail, so a detail gives one
                // doc unless a multi-value param expanded it.
                if(!hasMultiValue) {
                    docListTmp.add(new Station(sItemDetail.getDataId(), sItemDetail.getDescName(), tmpPath
                            , sItem.getStationId(), sItemDetail.getDataSeq(), sItemDetail.getWarning()));
                }
            }
            // The station's doc list drives listener registration in setView, while docValues
            // collects the same objects across all stations for grouping.
            sItem.setDocList(docListTmp);
            docValues.addAll(docListTmp);
        }
        // A station whose details are empty has no docs and so no entry here, but it also
        // registers no listener that would look it up.
        gValue = docValues.stream().collect(Collectors.groupingBy(Station::getStationId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_fdedmm370011 layout; setView relies on its program_view and empty
        // views.
        View view = inflater.inflate(R.layout.fragment_fdedmm370011, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here and attached again in onResume after onPause removes them.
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
        // re-attaches after onPause or onStop cleared the list; with no docs the list stays empty
        // and each resume just redraws.
        if(registrations.isEmpty()) {
            setView();
        }
    }

    @Override
    public void onPause() {
        // Removing each registration stops its callbacks; the fresh empty list is what onResume
        // checks.
        for(int i = 0; i < registrations.size(); i++) {
            registrations.get(i).remove();
        }
        registrations = new ArrayList<>();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Runs after onPause, so the list is normally already empty and this loop does nothing.
        for(int i = 0; i < registrations.size(); i++) {
            registrations.get(i).remove();
        }
        registrations = new ArrayList<>();
        super.onStop();
    }

    /**
     * Draws one row per station from current state, then registers a snapshot listener for every
     * doc path of every station and stores it for removal. Uses getView(), so it only works while
     * the view exists.
     */
    public void setView() {
        LinearLayout lv = getView().findViewById(R.id.program_view);
        lv.removeAllViews();
        // With no stations the empty view is shown and no listener is registered.
        if(machineList.size() > 0) {
            for (int i = 0; i < machineList.size(); i++) {
                lv.addView(setRowEquip1(machineList.get(i)));
            }
            for (int i = 0; i < machineList.size(); i++) {
                Station obj = machineList.get(i);

                for(int ii = 0; ii < obj.getDocList().size(); ii++) {
                    Station objDoc = obj.getDocList().get(ii);
                    // Each listener captures its station (obj) and doc (objDoc); Firestore calls
                    // it with the current document and again on every change.
                    ListenerRegistration reg = FirebaseFirestore.getInstance().document(objDoc.getDocRef())
                            .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot snapshot,
                                                    @Nullable FirebaseFirestoreException e) {
                                    // A listen error is logged and leaves values and rows as they
                                    // were.
                                    if (e != null) {
                                        Log.w(TAG, "Listen failed.", e);
                                        return;
                                    }

                                    // A missing document is only logged; no value changes and no
                                    // redraw happen.
                                    if (snapshot != null && snapshot.exists()) {
                                        // The document id; STATUSMODE checks it for "VAL" to tell
                                        // valve documents apart.
                                        String batchNo = snapshot.getId();
                                        Map<String, Object> mObj = snapshot.getData();

                                        double valx = 0;
                                        if(mObj.get("VALUE") != null) {
                                            try {
                                                // Any numeric VALUE, Long or Double, is read as a
                                                // double. VALUE takes precedence over Data.
                                                valx = ((Number) mObj.get("VALUE")).doubleValue();
                                            } catch (NullPointerException | ClassCastException ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // Fallback when VALUE is absent: Data must be a
                                            // numeric string, so "12.5" gives 12.5, while a
                                            // missing, non-string or unparseable Data leaves valx
                                            // at 0.
                                            try {
                                                valx = Double.valueOf((String) mObj.get("Data"));
                                            } catch (NullPointerException | ClassCastException | NumberFormatException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        // Text of the double, e.g. 1.0 or 0.0, which STATUSRUN
                                        // matches as a substring.
                                        String valx2 = String.valueOf(valx);

                                        // Finds the first doc in this station with the same path,
                                        // normally objDoc itself because both lists share the
                                        // objects, and stores the raw reading on it.
                                        Optional<Station> optGValDoc = gValue.get(objDoc.getStationId())
                                                .stream().filter(a -> a.getDocRef().equals(objDoc.getDocRef()))
                                                .findFirst();
                                        if(optGValDoc.isPresent()) {
                                            optGValDoc.get().setValue(valx);
                                        }

                                        String timeStamp = "";
                                        // RAW_UNIX_TIMESTAMP is cast to String and RawTime to
                                        // long, and either is read by new Date(long) as
                                        // milliseconds since the epoch; a value of another type
                                        // throws in the cast, and a non-numeric string throws in
                                        // parseLong.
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
                                        // callback from machineList, so every row reflects the
                                        // latest state of all stations.
                                        lv.removeAllViews();

                                        List<Warning> warn = objDoc.getWarning();
                                        switch (objDoc.getDataId()) {
                                            // descName is expected as "match?flags:rest". When
                                            // flags contains VALUE=1 the stored value becomes 1 if
                                            // match contains valx2 and 0 otherwise, e.g.
                                            // "1.0?VALUE=1:Run" gives 1 for a reading of 1 and 0
                                            // for a reading of 0. Without that form the raw
                                            // reading stays.
                                            case "STATUSRUN":
                                                String[] descName = objDoc.getDescName().split(":");
                                                if(descName.length > 1) {
                                                    String[] descA = descName[0].split("\\?");
                                                    if(descA.length > 1) {
                                                        if(descA[0].contains(valx2)) {
                                                            if (descA[1].contains("VALUE=1")) {
                                                                if (optGValDoc.isPresent()) {
                                                                     optGValDoc.get().setValue(1);
                                                                }
                                                            }
                                                        } else {
                                                            if (descA[1].contains("VALUE=1")) {
                                                                if (optGValDoc.isPresent()) {
                                                                    optGValDoc.get().setValue(0);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            // statusValue is 1 when any doc of this station with
                                            // the same data sequence currently holds exactly 1,
                                            // else 0, and is then compared as the text "1" or "0".
                                            case "STATUSMODE":
                                                long statusValue = 0;
                                                List<Station> sGrpVales = gValue
                                                        .get(objDoc.getStationId())
                                                        .stream().filter(a -> a.getDataSeq() == objDoc.getDataSeq())
                                                        .collect(Collectors.toList());
                                                for(int iii = 0; iii < sGrpVales.size(); iii++) {
                                                    if(sGrpVales.get(iii).getValue() == 1) {
                                                        statusValue = 1;
                                                    }
                                                }
                                                String valBatch = String.valueOf(statusValue);

                                                // descName form "match?textA:textB": if match
                                                // contains valBatch, textA is chosen, otherwise
                                                // textB, with quotes removed; e.g.
                                                // '1?"Auto":"Manual"' gives Auto for 1 and Manual
                                                // for 0. textB ends at the next colon.
                                                String[] dName = objDoc.getDescName().split(":");
                                                if (dName.length > 1) {
                                                    String mValue = "";
                                                    String[] dA = dName[0].split("\\?");
                                                    if (dA.length > 1) {
                                                        if (dA[0].contains(valBatch)) {
                                                            mValue = dA[1].replaceAll("\"", "");
                                                            if (batchNo.contains("VAL")) {
                                                                obj.setStatusValve("OFF");
                                                            }
                                                        } else {
                                                            mValue = dName[1].replaceAll("\"", "");
                                                            if (batchNo.contains("VAL")) {
                                                                obj.setStatusValve("ON");
                                                            }
                                                        }
                                                        // Docs whose id contains VAL only set the valve, OFF
                                                        // on a match and ON otherwise, and leave the status
                                                        // mode unchanged; all other docs set the status
                                                        // mode.
                                                        if (!batchNo.contains("VAL")) {
                                                            obj.setStatusMode(mValue);
                                                        }
                                                    }
                                                }
                                                break;
                                        }

                                        // Color comes from the whole station: any ALARM doc at
                                        // exactly 1 makes it red, otherwise any STATUSRUN doc at
                                        // exactly 1 makes it green, otherwise default; values such
                                        // as 2 or 0.5 count as off.
                                        Optional<Station> om = gValue.get(objDoc.getStationId())
                                                .stream().filter(o -> (o.getDataId().equals("ALARM") && o.getValue() == 1)).findFirst();
                                        if(om.isPresent()) {
                                            obj.setBgColor(Color.RED);
                                        } else {
                                            om = gValue.get(objDoc.getStationId())
                                                    .stream().filter(o -> (o.getDataId().equals("STATUSRUN") && o.getValue() == 1)).findFirst();
                                            if(om.isPresent()) {
                                                obj.setBgColor(Color.GREEN);
                                            } else  {
                                                obj.setBgColor(Color.DEFAULT);
                                            }
                                        }
                                        // Every station gets a new row, not just the one that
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
        // Builds a fresh row view for one station each call; nothing is reused between redraws,
        // and the holder only groups the views looked up here.
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.lv37001_cell, null);
        final FDEDMM370011Fragment.StationHolder holder = new FDEDMM370011Fragment.StationHolder();
        holder.bgView = view.findViewById(R.id.bgView);
        holder.image01 = view.findViewById(R.id.imageView01);
        holder.image02 = view.findViewById(R.id.imageView02);
        holder.txt01 = view.findViewById(R.id.txt01);
        holder.txt02 = view.findViewById(R.id.txt02);
        holder.txt03 = view.findViewById(R.id.txt03);
        holder.txt04 = view.findViewById(R.id.txt04);
        holder.txt05 = view.findViewById(R.id.txt05);
        holder.txt06 = view.findViewById(R.id.txt06);
        holder.txtDate = view.findViewById(R.id.txtDate);

        // The color's toValue() is used as a drawable resource id for the row background.
        holder.bgView.setBackground(getActivity().getDrawable(vLobby.getBgColor().toValue()));
        holder.image01.setImageResource(vLobby.getImage());
        holder.txt01.setText(vLobby.getDescName());
        // This row shows only name, image, status mode and update time; the other fields of the
        // layout are hidden.
        holder.txt02.setVisibility(View.GONE);
        holder.txt04.setVisibility(View.GONE);
        holder.txt05.setVisibility(View.GONE);
        holder.txt06.setVisibility(View.GONE);
        holder.image02.setVisibility(View.GONE);

        // A status mode of "$" hides the status text instead of showing it.
        if(vLobby.getStatusMode().equals("$")) {
            holder.txt03.setText("");
            holder.txt03.setVisibility(View.GONE);
        } else {
            holder.txt03.setText(vLobby.getStatusMode());
            holder.txt03.setVisibility(View.VISIBLE);
        }
        // The time appears once a listener event has carried a timestamp; until then the field
        // stays blank.
        if(vLobby.getUpdateDate() != null) {
            holder.txtDate.setText(sdf.format(vLobby.getUpdateDate()));
        } else {
            holder.txtDate.setText("");
        }
        return view;
    }
}
