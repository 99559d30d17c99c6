/*
 * Holds one organisation record, optionally tagged with a buGroup, and passes it between Android
 * components as a Parcelable. Each of the four public constructors fills a different subset of the
 * thirteen fields, and anything it skips stays null, or 0 for seq. writeToParcel and the Parcel
 * constructor work as a pair: they must list the fields in the same order and with the same types,
 * because a Parcel stores values by position, not by name. After construction only orgCode,
 * shortName, buGroupName and seq can be changed.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Org implements Parcelable {
    private String orgCode;
    private int seq;
    private String orgNameEng;
    private String orgNameLoc;
    private String orgName;
    private String shortNameEng;
    private String shortNameLoc;
    private String shortName;
    private String serviceUrl;
    private String buGroup;
    private String buGroupNameEng;
    private String buGroupNameLoc;
    private String buGroupName;



    /**
     * Fills the organisation names and serviceUrl but none of the four buGroup fields, so those
     * stay null.
     */
    public Org(String orgCode, String orgNameEng, String orgNameLoc, String orgName, String shortNameEng, String shortNameLoc, String shortName, String serviceUrl, int seq) {
        this.orgCode = orgCode;
        this.orgNameEng = orgNameEng;
        this.orgNameLoc = orgNameLoc;
        this.orgName = orgName;
        this.shortNameEng = shortNameEng;
        this.shortNameLoc = shortNameLoc;
        this.shortName = shortName;
        this.serviceUrl = serviceUrl;
        this.seq = seq;
    }

    /**
     * Fills every field; the first nine parameters keep the same order as the previous
     * constructor.
     */
    public Org(String orgCode, String orgNameEng, String orgNameLoc, String orgName, String shortNameEng, String shortNameLoc, String shortName, String serviceUrl, int seq, String buGroup, String buGroupNameEng, String buGroupNameLoc, String buGroupName) {
        this.orgCode = orgCode;
        this.orgNameEng = orgNameEng;
        this.orgNameLoc = orgNameLoc;
        this.orgName = orgName;
        this.shortNameEng = shortNameEng;
        this.shortNameLoc = shortNameLoc;
        this.shortName = shortName;
        this.serviceUrl = serviceUrl;
        this.seq = seq;
        this.buGroup = buGroup;
        this.buGroupNameEng = buGroupNameEng;
        this.buGroupNameLoc = buGroupNameLoc;
        this.buGroupName = buGroupName;
    }

    /**
     * Only the code, short name, seq and group are set, so getOrgName, getServiceUrl and the other
     * name getters return null on such an instance.
     */
    public Org(String orgCode, String shortName, int seq, String buGroup) {
        this.orgCode = orgCode;
        this.shortName = shortName;
        this.seq = seq;
        this.buGroup = buGroup;
    }

    /**
     * Builds a group-only entry in which orgCode and every name except buGroupName stay null.
     */
    public Org(int seq, String buGroup, String buGroupName ) {
        this.seq = seq;
        this.buGroup = buGroup;
        this.buGroupName = buGroupName;
    }



    /**
     * Reads in exactly the order writeToParcel writes: eight strings, the seq int, then four group
     * strings. Adding or moving a field on one side only would shift every later value into the
     * wrong field.
     */
    protected Org(Parcel in) {
        orgCode = in.readString();
        orgNameEng = in.readString();
        orgNameLoc = in.readString();
        orgName = in.readString();
        shortNameEng = in.readString();
        shortNameLoc = in.readString();
        shortName = in.readString();
        serviceUrl = in.readString();
        seq = in.readInt();
        buGroup = in.readString();
        buGroupNameEng = in.readString();
        buGroupNameLoc = in.readString();
        buGroupName = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild Org objects, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<Org> CREATOR = new Creator<Org>() {
        @Override
        public Org createFromParcel(Parcel in) {
            return new Org(in);
        }

        @Override
        public Org[] newArray(int size) {
            return new Org[size];
        }
    };

    public String getOrgCode() {
        return orgCode;
    }
    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
    public String getOrgNameEng() {
        return orgNameEng;
    }

    public String getOrgNameLoc() {
        return orgNameLoc;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getShortNameEng() {
        return shortNameEng;
    }

    public String getShortNameLoc() {
        return shortNameLoc;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getSeq() {
        return seq;
    }

    public String getBuGroup() {
        return buGroup;
    }

    public String getBuGroupNameEng() {
        return buGroupNameEng;
    }

    public String getBuGroupNameLoc() {
        return buGroupNameLoc;
    }
    public String getBuGroupName() {
        return buGroupName;
    }

    public void setBuGroupName(String buGroupName) {
        this.buGroupName = buGroupName;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null here: Parcel.writeString accepts null and readString gives null back, so
     * instances from the shorter constructors survive the round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgCode);
        dest.writeString(orgNameEng);
        dest.writeString(orgNameLoc);
        dest.writeString(orgName);
        dest.writeString(shortNameEng);
        dest.writeString(shortNameLoc);
        dest.writeString(shortName);
        dest.writeString(serviceUrl);
        dest.writeInt(seq);
        dest.writeString(buGroup);
        dest.writeString(buGroupNameEng);
        dest.writeString(buGroupNameLoc);
        dest.writeString(buGroupName);
    }
}
