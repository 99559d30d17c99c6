/*
 * Carries one station's data: identity codes, readings held as text, display colours, nested lists
 * of further Station objects, and parameter and warning lists. It can pass between Android
 * components as a Parcelable. Three public constructors each fill a different subset of fields and
 * leave the rest null or 0, while setters cover the readings, colours, status and nested lists.
 * writeToParcel and the Parcel constructor carry 24 values in matching order, including the three
 * nested lists. They do not carry status, stationType, the five colours, updateDate, params or
 * warning, which all come back null.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Station implements Parcelable {

    private String plantCode;
    private String programCode;
    private String stationId;
    private String descName;
    private int image;

    private String dataId;
    private long dataSeq;

    private int icon;
    private List<Station> details;

    /**
     * Fills only dataId, descName, docRef, stationId, dataSeq and warning. plantCode, programCode
     * and stationType stay null, so getStationType must not be called on such an object.
     */
    public Station(String dataId, String descName, String docRef, String stationId,
                   long dataSeq, List<Warning> warning) {
        this.dataId = dataId;
        this.descName = descName;
        this.docRef = docRef;
        this.stationId = stationId;
        this.dataSeq = dataSeq;
        this.warning = warning;
    }

    /**
     * Not parcelled, so a Station rebuilt from a parcel has a null status until setStatus is
     * called.
     */
    private Status status;

    /**
     * No constructor or setter assigns serviceURL. It only gets a value in the Parcel constructor,
     * which reads back whatever writeToParcel wrote.
     */
    public String getServiceURL() {
        return serviceURL;
    }

    private String serviceURL;
    private String functionName;

    private StationType stationType;
    /**
     * The five colours have setters but are never parcelled. Only bgColor is set by a constructor.
     */
    private Color bgColor, textCountColor, textTempColor, textGasColor, textPressureColor;
    private Date updateDate;

    /**
     * id, like icon and serviceURL, has no setter and no constructor argument.
     */
    private String id;
    private List<Station> docList;

    public List<Station> getValues() {
        return values;
    }

    public void setValues(List<Station> values) {
        this.values = values;
    }

    /**
     * values, docList and details hold nested Station objects. They are parcelled recursively,
     * each element through its own writeToParcel.
     */
    private List<Station> values;
    private String stdValue;
    private String docRef;
    private double value;
    private String statusMode;
    private String statusRun;
    private String statusValve;
    private String counter;
    private String temp;
    private String gas;
    private String pressure;


    /**
     * params and warning are set only by constructors, have no setters and are not parcelled.
     */
    private List<Param> params;
    private List<Warning> warning;

    /**
     * The long passed as stationType is stored in dataSeq, the value getDataSeq returns, and the
     * stationType field stays null. This is the only constructor that sets functionName and
     * params.
     */
    public Station(String plantId, String programCode, String stationId, String stationDescp, long stationType, String dataId, String functionName, List<Param> params, List<Warning> warning) {
        this.plantCode = plantId;
        this.programCode = programCode;
        this.stationId = stationId;
        this.descName = stationDescp;
        this.dataSeq = stationType;
        this.dataId = dataId;
        this.functionName = functionName;
        this.params = params;
        this.warning = warning;
    }

    /**
     * The only constructor that sets stationType. The string goes through StationType.forValue, so
     * "B", "S" and "T" map to their constants, any other text such as "X" becomes T, and a null
     * string throws NullPointerException. status, run and valve go to statusMode, statusRun and
     * statusValve.
     */
    public Station(String plantId, String programCode, String stationId, String stationDescp,
                   String stationType, int imageResource,
                   Color bgColor, Date date,
                   String status, String run, String valve, String counter,
                   String temp, String gas, String pressure) {

        this.plantCode = plantId;
        this.programCode = programCode;
        this.stationId = stationId;
        this.descName = stationDescp;
        this.image = imageResource;
        this.stationType = StationType.forValue(stationType);
        this.bgColor = bgColor;
        this.updateDate = date;
        this.statusMode = status;
        this.statusRun = run;
        this.statusValve = valve;
        this.counter = counter;
        this.temp = temp;
        this.gas = gas;
        this.pressure = pressure;
    }

    public String getPlantCode() {
        return plantCode;
    }


    public String getProgramCode() {
        return programCode;
    }

    public String getStationId() {
        return stationId;
    }

    public String getDescName() {
        return descName;
    }

    /**
     * Returns the letter of stationType. On objects built by the other two constructors, or read
     * from a parcel, stationType is null and this throws NullPointerException.
     */
    public String getStationType() {
        return stationType.toValue();
    }

    public int getImage() {
        return image;
    }

    public long getDataSeq() {
        return dataSeq;
    }

    public String getDataId() {
        return dataId;
    }

    public int getIcon() {
        return icon;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getId() {
        return id;
    }

    public List<Param> getParams() {
        return params;
    }

    public List<Warning> getWarning() {
        return warning;
    }

    public List<Station> getDetails() {
        return details;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setDetails(List<Station> details) {
        this.details = details;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(String status) {
        this.statusMode = status;
    }

    public String getStatusRun() {
        return statusRun;
    }

    public void setStatusRun(String run) {
        this.statusRun = run;
    }

    public String getStatusValve() {
        return statusValve;
    }

    public void setStatusValve(String valve) {
        this.statusValve = valve;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public List<Station> getDocList() {
        return docList;
    }

    public void setDocList(List<Station> docList) {
        this.docList = docList;
    }

    public String getDocRef() {
        return docRef;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public Color getTextCountColor() {
        return textCountColor;
    }

    public void setTextCountColor(Color textCountColor) {
        this.textCountColor = textCountColor;
    }

    public Color getTextTempColor() {
        return textTempColor;
    }

    public void setTextTempColor(Color textTempColor) {
        this.textTempColor = textTempColor;
    }

    public Color getTextGasColor() {
        return textGasColor;
    }

    public void setTextGasColor(Color textGasColor) {
        this.textGasColor = textGasColor;
    }

    public Color getTextPressureColor() {
        return textPressureColor;
    }

    public void setTextPressureColor(Color textPressureColor) {
        this.textPressureColor = textPressureColor;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getStdValue() {
        return stdValue;
    }

    public void setStdValue(String stdValue) {
        this.stdValue = stdValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 24 values in the order the Parcel constructor reads them; flags is unused.
     * writeTypedList records the list size (-1 for a null list) and then writes each element
     * through its own writeToParcel, so nested stations are flattened the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plantCode);
        dest.writeString(programCode);
        dest.writeString(stationId);
        dest.writeString(descName);
        dest.writeInt(image);
        dest.writeLong(dataSeq);
        dest.writeString(dataId);
        dest.writeInt(icon);
        dest.writeString(serviceURL);
        dest.writeString(functionName);
        dest.writeString(id);
        dest.writeTypedList(details);
        dest.writeString(statusMode);
        dest.writeString(statusRun);
        dest.writeString(statusValve);
        dest.writeString(counter);
        dest.writeString(temp);
        dest.writeString(gas);
        dest.writeString(pressure);
        dest.writeTypedList(docList);
        dest.writeString(docRef);
        dest.writeDouble(value);
        dest.writeTypedList(values);
        dest.writeString(stdValue);
    }

    /**
     * Must mirror writeToParcel position by position. For example, image is the fifth value and is
     * read with readInt, and dataSeq is the sixth and is read with readLong. The three lists come
     * back as new lists built by CREATOR, or null if null was written. Fields that were never
     * written stay null or 0.
     */
    protected Station(Parcel in) {
        plantCode = in.readString();
        programCode = in.readString();
        stationId = in.readString();
        descName = in.readString();
        image = in.readInt();
        dataSeq = in.readLong();
        dataId = in.readString();
        icon = in.readInt();
        serviceURL = in.readString();
        functionName = in.readString();
        id = in.readString();
        details = in.createTypedArrayList(Station.CREATOR);
        statusMode = in.readString();
        statusRun = in.readString();
        statusValve = in.readString();
        counter = in.readString();
        temp = in.readString();
        gas = in.readString();
        pressure = in.readString();
        docList = in.createTypedArrayList(CREATOR);
        docRef = in.readString();
        value = in.readDouble();
        values = in.createTypedArrayList(CREATOR);
        stdValue = in.readString();
    }

    /**
     * Android uses this when unparcelling a Station, and the Parcel constructor uses it to rebuild
     * the nested lists.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };


}
