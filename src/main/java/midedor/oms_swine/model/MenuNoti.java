/*
 * Holds app and org codes plus either a list of program codes or a single program code and name,
 * and passes it between Android components through a Parcel. Each constructor fills one of those
 * two shapes and leaves the other fields null, and setters can fill or replace any field later.
 * The Parcel writes and reads all five fields in one shared order, whichever shape the object has.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MenuNoti implements Parcelable {
    private String appCode;
    private String orgCode;
    private List<String> programList;
    private String programCode;
    private String programName;

    /**
     * List form: programCode and programName stay null. The list is kept as passed, so later
     * changes to it show through getProgramList.
     */
    public MenuNoti(String appCode, String orgCode, List<String> programList) {
        this.appCode = appCode;
        this.orgCode = orgCode;
        this.programList = programList;
    }
    /**
     * Single-program form: programList stays null.
     */
    public MenuNoti(String appCode, String orgCode, String programCode, String programName) {
        this.appCode = appCode;
        this.orgCode = orgCode;
        this.programCode = programCode;
        this.programName = programName;
    }

    protected MenuNoti(Parcel in) {
        appCode = in.readString();
        orgCode = in.readString();
        // createStringArrayList returns a new ArrayList, or null when a null list was written, so
        // both constructor shapes survive the round trip.
        programList = in.createStringArrayList();
        programCode = in.readString();
        programName = in.readString();
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public List<String> getProgramList() {
        return programList;
    }

    public void setProgramList(List<String> programList) {
        this.programList = programList;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCode);
        dest.writeString(orgCode);
        // writeStringList accepts null, so single-program objects can be written without a list.
        dest.writeStringList(programList);
        dest.writeString(programCode);
        dest.writeString(programName);
    }

    /**
     * Android uses this CREATOR to rebuild MenuNoti through the protected constructor.
     */
    public static final Creator<MenuNoti> CREATOR = new Creator<MenuNoti>() {
        @Override
        public MenuNoti createFromParcel(Parcel in) {
            return new MenuNoti(in);
        }

        @Override
        public MenuNoti[] newArray(int size) {
            return new MenuNoti[size];
        }
    };
}
