/*
 * Shows a live monitoring list with one row per station, and refreshes the rows whenever a
 * Firestore document behind a station changes. onCreate turns each station's detail entries into
 * document paths by filling placeholders, stores them as the station's doc list, and groups the
 * new entries by station id in stationsById. setView draws every row, then attaches one snapshot
 * listener per document path. Each event writes the reading into the matching entry and the
 * station's display fields, works out the row background from the entries of that station, and
 * redraws all rows. onPause and onStop remove the listeners and empty the registration list, so
 * onResume attaches them again.
 */
package midedor.oms_swine.fragments;

import static android.content.ContentValues.TAG;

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

import com.google.firebase.firestore.DocumentReference;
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

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class FDEDMM370011Fragment extends Fragment {
  /**
   * Stations passed in the arguments under "machineList". The listeners change the display fields
   * on these same objects, and every redraw reads from them.
   */
  private ArrayList<Station> machineList = new ArrayList<>();
  private SimpleDateFormat sdf;
  private Locale currentLocale;
  private Org org;
  private String currentDate;
  /**
   * Views of one inflated row. setRowEquip1 makes a new holder for each row it builds.
   */
  static class StationHolder {
    LinearLayout bgView;
    ImageView image01;
    ImageView image02;
    TextView txt01;
    TextView txt02;
    TextView txt03;
    TextView txt04;
    TextView txt05;
    TextView txt06;
    TextView txtDate;
  }

  /**
   * The doc entries created in onCreate, one per document path, across all stations.
   */
  private List<Station> docValues = new ArrayList<>();
  /**
   * Holds one registration per attached snapshot listener. onViewCreated creates it before setView
   * runs. It is empty after onPause or onStop, and onResume checks for that.
   */
  private List<ListenerRegistration> registrations;
  /**
   * Station id mapped to that station's doc entries. Listeners use it to find an entry by path and
   * to read the values of the other entries of the same station.
   */
  private Map<String, List<Station>> stationsById;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The host activity is cast to FDEDMM37001Activity on the next lines, so this fragment needs
    // that activity as its host.
    machineList = getArguments().getParcelableArrayList("machineList");
    currentLocale = ((FDEDMM37001Activity)getActivity()).getMyLocale();
    sdf = Helper.getDateTimeFormatSec2(currentLocale);
    org = ((FDEDMM37001Activity)getActivity()).getOrg();
    Format formatter = new SimpleDateFormat("yyyy-MM-dd");
    currentDate = formatter.format(new Date());

    for (int i = 0; i < machineList.size(); i++) {
      Station obj = machineList.get(i);
      List<Station> docList = new ArrayList<>();
      for (int j = 0; j < obj.getDetails().size(); j++) {
        boolean isFound = false;
        Station objDetail = obj.getDetails().get(j);
        // Known placeholders are filled first, then any brace left over is removed, so other
        // placeholders stay as bare names that the param loop below can replace. For example
        // "a/{OrgCode}/{hours}/{P1}" with org code ORG becomes "a/ORG/LAST/P1".
        String functionName = objDetail.getFunctionName()
            .replace("{OrgCode}", org.getOrgCode())
            .replace("{StkDocDate}", currentDate)
            .replace("{hours}", "LAST")
            .replace("{", "")
            .replace("}", "");

        // Params are substituted only for this program code. For other codes the path keeps any
        // bare placeholder names.
        if (obj.getProgramCode().equals("FDOMSDB0100")) {
          // A comma-separated param value yields one document path per value
          for (int k = 0; k < objDetail.getParams().size(); k++) {
            Param param = objDetail.getParams().get(k);
            String[] parts = param.getParamValue().split(",");
            // Example: params P1="A,B" and P2="C". For P1 this adds two entries, with P1 replaced
            // by A and by B and P2 replaced by C in both. When the loop reaches P2, only
            // functionName changes, and because isFound is already true no extra entry is added
            // from it. The inner loop replaces only the params after k. Single-valued params
            // before k were already applied to functionName in the else branch.
            if (parts.length > 1) {
              isFound = true;
              for (int l = 0; l < parts.length; l++) {
                String temp = functionName.replace(param.getParamName(), parts[l]);
                for (int m = k + 1; m < objDetail.getParams().size(); m++) {
                  Param next = objDetail.getParams().get(m);
                  if (next.getParamValue().split(",").length <= 1) {
                    temp = temp.replace(next.getParamName(), next.getParamValue());
                  }
                }
                docList.add(new Station(objDetail.getDataId(), objDetail.getDescName(),
                    temp, obj.getStationId(), objDetail.getDataSeq(), objDetail.getWarning()));
              }
            } else {
              functionName = functionName.replace(param.getParamName(), param.getParamValue());
            }
          }
        }
        // With no multi-valued param, the detail yields exactly one entry, using the fully
        // substituted path.
        if (!isFound) {
          docList.add(new Station(objDetail.getDataId(), objDetail.getDescName(), functionName,
              obj.getStationId(), objDetail.getDataSeq(), objDetail.getWarning()));
        }
      }
      obj.setDocList(docList);
      docValues.addAll(docList);
    }
    // Each entry carries its parent's station id, so the list for a station holds the entries
    // built from that station's details.
    stationsById = docValues.stream().collect(Collectors.groupingBy(Station::getStationId));
  }

  @Override
  public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_fdedmm370011, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Reset before setView. If setView attaches any listener, the onResume that follows finds a
    // non-empty list and does not attach a second set.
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
    // Runs after onPause has cleared the list. It also runs when no documents exist, and then it
    // only redraws the rows.
    if (registrations.isEmpty()) {
      setView();
    }
  }

  @Override
  public void onPause() {
    // Stops events while paused. Replacing the list lets onResume detect this. onStop repeats the
    // loop, which does nothing if onPause already emptied the list.
    for (int i = 0; i < registrations.size(); i++) {
      registrations.get(i).remove();
    }
    registrations = new ArrayList<>();
    super.onPause();
  }

  @Override
  public void onStop() {
    for (int i = 0; i < registrations.size(); i++) {
      registrations.get(i).remove();
    }
    registrations = new ArrayList<>();
    super.onStop();
  }

  public void setView() {
    // getView is non-null only while the view exists. This method is called from onViewCreated and
    // onResume.
    LinearLayout linear = getView().findViewById(R.id.program_view);
    // Cleared so that repeated calls don't stack duplicate rows.
    linear.removeAllViews();
    if (machineList.size() > 0) {
      // The first pass draws every row from its current state before any snapshot arrives.
      for (int i = 0; i < machineList.size(); i++) {
        Station obj = machineList.get(i);
        View rowView = setRowEquip1(obj);
        linear.addView(rowView);
      }
      for (int i = 0; i < machineList.size(); i++) {
        Station obj = machineList.get(i);
        List<Station> docList = obj.getDocList();
        for (int j = 0; j < docList.size(); j++) {
          Station objDoc = docList.get(j);
          // Firestore's document() needs a valid document path, so each built doc path must have
          // an even number of segments.
          final DocumentReference doc = FirebaseFirestore.getInstance().document(objDoc.getDocRef());
          // Firestore calls the listener with the current document state first, and then again on
          // every change.
          ListenerRegistration registration = doc.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
              if (e != null) {
                Log.w(TAG, "Listen failed.", e);
                return;
              }
              // A missing document is only logged, and the rows stay as they were.
              if (snapshot != null && snapshot.exists()) {
                boolean isDouble = false;
                double val = 0;
                String id = snapshot.getId();
                Map data = snapshot.getData();
                String strVal;
                // A numeric "VALUE" is read as a number, whether Firestore returns it as Long or
                // Double; a non-numeric value fails the cast and falls back to 0. Without "VALUE", the string
                // field "Data" is parsed instead and isDouble records that. strVal is the text of
                // a double, so a VALUE of 1 becomes "1.0".
                if (data.get("VALUE") != null) {
                  try {
                    val = ((Number)data.get("VALUE")).doubleValue();
                    strVal = val + "";
                  } catch (NullPointerException | ClassCastException ex) {
                    ex.printStackTrace();
                    val = 0;
                    strVal = val + "";
                  }
                } else {
                  try {
                    val = Double.valueOf((String)data.get("Data"));
                    isDouble = true;
                    strVal = val + "";
                  } catch (NullPointerException | ClassCastException | NumberFormatException ex) {
                    ex.printStackTrace();
                    val = 0;
                    strVal = val + "";
                  }
                }

                // Finds the entry through stationsById by its path, not by using objDoc. If two
                // entries of a station share a path, only the first one gets the value.
                List<Station> stationList = stationsById.get(objDoc.getStationId());
                Optional<Station> optStValue = stationList.stream()
                    .filter(station -> station.getDocRef().equals(objDoc.getDocRef()))
                    .findFirst();
                if (optStValue.isPresent()) {
                  optStValue.get().setValue(val);
                }

                // The update time comes from RAW_UNIX_TIMESTAMP as a string or from RawTime as a
                // long, and is read as milliseconds since the epoch. It is stored on the station,
                // so the latest event from any of its documents sets the displayed date.
                String updatedDate = "";
                if (data.get("RAW_UNIX_TIMESTAMP") != null) {
                  updatedDate = (String)data.get("RAW_UNIX_TIMESTAMP");
                } else if (data.get("RawTime") != null) {
                  long now = (long)data.get("RawTime");
                  updatedDate = now + "";
                }

                if (updatedDate != null && !updatedDate.isEmpty()) {
                  Date date = new Date(Long.parseLong(updatedDate));
                  obj.setUpdateDate(date);
                }
                // All rows are rebuilt at the end of every event, because the row views hold no
                // link back to their stations.
                linear.removeAllViews();

                List<Warning> listWarning = objDoc.getWarning();
                // For TEMP, GAS and PRESSURE, the unit is the text after "+" in descName with its
                // quotes removed. The entry's value is then replaced by a status code: 0, or the
                // status of the first warning range with start <= val <= end, both ends inclusive.
                // Example: descName `Temp+"C"` with reading 25.5 gives the formatted number
                // followed by C.
                switch (objDoc.getDataId()) {
                  case "TEMP":
                    String[] tempParts = objDoc.getDescName().split("\\+");
                    if (tempParts.length > 1) {
                      String temp = tempParts[1].replaceAll("\"", "");
                      String newval = Helper.formatNumber(val, currentLocale);
                      obj.setTemp(newval + "" + temp);
                    }
                    if (optStValue.isPresent()) {
                      optStValue.get().setValue(0);
                    }
                    if (listWarning != null) {
                      for (int k = 0; k < listWarning.size(); k++) {
                        if (val >= listWarning.get(k).getStartValue() && val <= listWarning.get(k).getEndValue()) {
                          Color color = listWarning.get(k).getColor();
                          obj.setTextTempColor(color);
                          if (optStValue.isPresent()) {
                            optStValue.get().setValue(listWarning.get(k).getStatus().toValue());
                          }
                          break;
                        }
                      }
                    }
                    break;
                  // Unlike TEMP, the gas text uses strVal unformatted, so a reading of 12 shows as
                  // "12.0" followed by the unit.
                  case "GAS":
                    String[] gasParts = objDoc.getDescName().split("\\+");
                    if (gasParts.length > 1) {
                      String gas = gasParts[1].replaceAll("\"", "");
                      obj.setGas(strVal + "" + gas);
                    }
                    if (optStValue.isPresent()) {
                      optStValue.get().setValue(0);
                    }
                    if (listWarning != null) {
                      for (int k = 0; k < listWarning.size(); k++) {
                        if (val >= listWarning.get(k).getStartValue() && val <= listWarning.get(k).getEndValue()) {
                          Color color = listWarning.get(k).getColor();
                          obj.setTextGasColor(color);
                          if (optStValue.isPresent()) {
                            optStValue.get().setValue(listWarning.get(k).getStatus().toValue());
                          }
                          break;
                        }
                      }
                    }
                    break;
                  case "PRESSURE":
                    String[] pressureParts = objDoc.getDescName().split("\\+");
                    if (pressureParts.length > 1) {
                      String pressure = pressureParts[1].replaceAll("\"", "");
                      obj.setPressure(strVal + "" + pressure);
                    }
                    if (optStValue.isPresent()) {
                      optStValue.get().setValue(0);
                    }
                    if (listWarning != null) {
                      for (int k = 0; k < listWarning.size(); k++) {
                        if (val >= listWarning.get(k).getStartValue() && val <= listWarning.get(k).getEndValue()) {
                          Color color = listWarning.get(k).getColor();
                          obj.setTextPressureColor(color);
                          if (optStValue.isPresent()) {
                            optStValue.get().setValue(listWarning.get(k).getStatus().toValue());
                          }
                          break;
                        }
                      }
                    }
                    break;
                  // The entry keeps the raw reading here. The warning range only picks the
                  // counter's text color.
                  case "COUNTER":
                    String[] counterParts = objDoc.getDescName().split("\\+");
                    if (counterParts.length > 1) {
                      String counter = counterParts[1].replaceAll("\"", "");
                      // Counter text is only set for readings from "VALUE". A reading parsed
                      // from "Data" leaves the previous text.
                      if (!isDouble) {
                        String newval = Helper.formatNumber2(val, currentLocale);
                        obj.setCounter(newval + "" + counter);
                      }
                    }
                    if (listWarning != null) {
                      for (int k = 0; k < listWarning.size(); k++) {
                        if (val >= listWarning.get(k).getStartValue() && val <= listWarning.get(k).getEndValue()) {
                          Color color = listWarning.get(k).getColor();
                          obj.setTextCountColor(color);
                          break;
                        }
                      }
                    }
                    break;
                  // descName is read as `X?Y:Z`. If X contains strVal and Y contains "VALUE=1",
                  // the entry's value becomes 1. If X does not contain strVal, it becomes 0.
                  // Example: descName `1.0?VALUE=1:"Stop"` with reading 1 gives strVal "1.0",
                  // which is found, so the value is 1, while reading 0 gives "0.0", so the value
                  // is 0. If Y lacks "VALUE=1", the raw reading stays.
                  case "STATUSRUN":
                    String[] statusRunParts = objDoc.getDescName().split(":");
                    if (statusRunParts.length > 1) {
                      String[] statusRunParts2 = statusRunParts[0].split("\\?");
                      if (statusRunParts2.length > 1) {
                        if (statusRunParts2[0].contains(strVal)) {
                          if (statusRunParts2[1].contains("VALUE=1") && optStValue.isPresent()) {
                            optStValue.get().setValue(1);
                          }
                        } else {
                          if (statusRunParts2[1].contains("VALUE=1") && optStValue.isPresent()) {
                            optStValue.get().setValue(0);
                          }
                        }
                      }
                    }
                    break;
                  // value is 1 when any entry of the station with the same dataSeq holds 1, for
                  // example a STATUSRUN entry set above. strVal then becomes "1" or "0", without
                  // ".0". Example: descName `1?"Run":"Stop"` with value 1 gives "Run", and with
                  // value 0 gives "Stop", taken from the text after the first ":". For ids
                  // containing "VAL", the match sets the valve state instead of the mode text.
                  case "STATUSMODE":
                    long value = 0L;
                    List<Station> stationList2 = stationsById.get(objDoc.getStationId());
                    List<Station> stList = stationList2.stream().filter(station -> station.getDataSeq() == objDoc.getDataSeq()).collect(Collectors.toList());
                    for (int k = 0; k < stList.size(); k++) {
                      if (stList.get(k).getValue() == 1) {
                        value = 1L;
                      }
                    }
                    strVal = value + "";
                    String[] statusModeParts = objDoc.getDescName().split(":");
                    if (statusModeParts.length > 1) {
                      String[] statusModeParts2 = statusModeParts[0].split("\\?");
                      if (statusModeParts2.length > 1) {
                        String status = "";
                        if (statusModeParts2[0].contains(strVal)) {
                          status = statusModeParts2[1].replaceAll("\"", "");
                          if (id.contains("VAL")) {
                            obj.setStatusValve("OFF");
                          }
                        } else {
                          status = statusModeParts[1].replaceAll("\"", "");
                          if (id.contains("VAL")) {
                            obj.setStatusValve("ON");
                          }
                        }
                        if (!id.contains("VAL")) {
                          obj.setStatusMode(status);
                        }
                      }
                    }

                  // The STATUSMODE case reaches here with no break of its own, and default only
                  // breaks.
                  default:
                    break;
                }

                // Row background: alarm or status 3 is red, status 2 yellow, status 1 or running green
                List<Station> stationList2 = stationsById.get(objDoc.getStationId());
                if (stationList2.stream().filter(st -> st.getDataId().equals("ALARM") && st.getValue() == 1).findFirst().isPresent()) {
                  obj.setBgColor(Color.RED);
                } else {
                  // The TEMP, GAS and PRESSURE values here are the status codes written above.
                  // Only the first entry of each type counts, and a type with no entry counts as
                  // 0. Code 3 outranks 2, and 2 outranks 1.
                  Optional<Station> optTemp = stationList2.stream().filter(st -> st.getDataId().equals("TEMP")).findFirst();
                  double tempVal = 0;
                  if (optTemp.isPresent()) {
                    tempVal = optTemp.get().getValue();
                  }
                  Optional<Station> optGas = stationList2.stream().filter(st -> st.getDataId().equals("GAS")).findFirst();
                  double gasVal = 0;
                  if (optGas.isPresent()) {
                    gasVal = optGas.get().getValue();
                  }
                  Optional<Station> optPressure = stationList2.stream().filter(st -> st.getDataId().equals("PRESSURE")).findFirst();
                  double pressureVal = 0;
                  if (optPressure.isPresent()) {
                    pressureVal = optPressure.get().getValue();
                  }
                  if (tempVal == 3 || gasVal == 3 || pressureVal == 3) {
                    obj.setBgColor(Color.RED);
                  } else if (tempVal == 2 || gasVal == 2 || pressureVal == 2) {
                    obj.setBgColor(Color.YELLOW);
                  } else {
                    Optional<Station> optRun = stationList2.stream().filter(st -> st.getDataId().equals("STATUSRUN") && st.getValue() == 1).findFirst();
                    if (tempVal == 1 || gasVal == 1 || pressureVal == 1 || optRun.isPresent()) {
                      obj.setBgColor(Color.GREEN);
                    } else {
                      obj.setBgColor(Color.DEFAULT);
                    }
                  }
                }
                // Every row is rebuilt from the stations' current fields after the clear above.
                for (int k = 0; k < machineList.size(); k++) {
                  Station obj = machineList.get(k);
                  View rowView = setRowEquip1(obj);
                  linear.addView(rowView);
                }

              } else {
                Log.d(TAG, "Current data: null");
              }
            }
          });
          registrations.add(registration);
        }
      }
    } else {
      // The empty placeholder appears only when there are no stations, and then no listeners are
      // attached.
      getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Inflates a fresh row each call and copies the station's display fields into it.
   */
  private View setRowEquip1(Station st) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.lv37001_cell, null);
    StationHolder holder = new StationHolder();
    holder.bgView = (LinearLayout)rowView.findViewById(R.id.bgView);
    holder.image01 = (ImageView) rowView.findViewById(R.id.imageView01);
    holder.image02 = (ImageView) rowView.findViewById(R.id.imageView02);
    holder.txt01 = (TextView) rowView.findViewById(R.id.txt01);
    holder.txt02 = (TextView) rowView.findViewById(R.id.txt02);
    holder.txt03 = (TextView) rowView.findViewById(R.id.txt03);
    holder.txt04 = (TextView) rowView.findViewById(R.id.txt04);
    holder.txt05 = (TextView) rowView.findViewById(R.id.txt05);
    holder.txt06 = (TextView) rowView.findViewById(R.id.txt06);
    holder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);

    // Station colors map to resources through toValue for the background and through toTextValue
    // for the text colors.
    holder.bgView.setBackground(getActivity().getDrawable(st.getBgColor().toValue()));
    holder.image01.setImageResource(st.getImage());
    holder.txt01.setText(st.getDescName());
    // Each text field is hidden when its value is empty. The mode text uses "$" as its hidden
    // marker instead.
    if (!st.getCounter().isEmpty()) {
      holder.txt02.setText(st.getCounter());
      holder.txt02.setTextColor(getActivity().getColor(st.getTextCountColor().toTextValue()));
      holder.txt02.setVisibility(View.VISIBLE);
    } else {
      holder.txt02.setText("");
      holder.txt02.setVisibility(View.GONE);
    }
    if (!st.getStatusMode().equals("$")) {
      holder.txt03.setText(st.getStatusMode());
      holder.txt03.setVisibility(View.VISIBLE);
    } else {
      holder.txt03.setText("");
      holder.txt03.setVisibility(View.GONE);
    }
    if (!st.getTemp().isEmpty()) {
      holder.txt04.setText(st.getTemp());
      holder.txt04.setTextColor(getActivity().getColor(st.getTextTempColor().toTextValue()));
      holder.txt04.setVisibility(View.VISIBLE);
    } else {
      holder.txt04.setText("");
      holder.txt04.setVisibility(View.GONE);
    }
    if (!st.getGas().isEmpty()) {
      holder.txt05.setText(st.getGas());
      holder.txt05.setTextColor(getActivity().getColor(st.getTextGasColor().toTextValue()));
      holder.txt05.setVisibility(View.VISIBLE);
    } else {
      holder.txt05.setText("");
      holder.txt05.setVisibility(View.GONE);
    }
    if (!st.getPressure().isEmpty()) {
      holder.txt06.setText(st.getPressure());
      holder.txt06.setTextColor(getActivity().getColor(st.getTextPressureColor().toTextValue()));
      holder.txt06.setVisibility(View.VISIBLE);
    } else {
      holder.txt06.setText("");
      holder.txt06.setVisibility(View.GONE);
    }
    // "ON" or "OFF" picks the valve icon. Any other value hides the second image.
    switch (st.getStatusValve()) {
      case "ON":
        holder.image02.setImageDrawable(getActivity().getDrawable(R.drawable.valve_on));
        holder.image02.setVisibility(View.VISIBLE);
        break;
      case "OFF":
        holder.image02.setImageDrawable(getActivity().getDrawable(R.drawable.valve_off));
        holder.image02.setVisibility(View.VISIBLE);
        break;
      default:
        holder.image02.setVisibility(View.GONE);
        break;
    }
    // Formatted with the locale's seconds pattern from Helper. The date stays blank until an event
    // with a timestamp sets it.
    if (st.getUpdateDate() != null) {
      holder.txtDate.setText(sdf.format(st.getUpdateDate()));
    } else {
      holder.txtDate.setText("");
    }

    return rowView;
  }
}
