/*
 * Describes one menu entry with plant and program codes, English, local and display names, a page
 * type, a status and a sequence number, and passes it between Android components as a Parcelable.
 * Only status and seq can be changed after construction.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyDayMenu implements Parcelable {
    private String plantCode;
    private String programCode;
    private String descEng;
    private String descLoc;
    private String descName;
    private String pageType;
    private String status;
    private int seq;

    public MyDayMenu(String plantCode, String programCode, String descEng, String descLoc, String descName, String pageType, String status, int seq) {
        this.plantCode = plantCode;
        this.programCode = programCode;
        this.descEng = descEng;
        this.descLoc = descLoc;
        this.descName = descName;
        this.pageType = pageType;
        this.status = status;
        this.seq = seq;
    }

    /**
     * Reads the seven strings and then seq in the order writeToParcel writes them; changing either
     * method's order alone would make the fields swap values.
     */
    protected MyDayMenu(Parcel in) {
        plantCode = in.readString();
        programCode = in.readString();
        descEng = in.readString();
        descLoc = in.readString();
        descName = in.readString();
        pageType = in.readString();
        status = in.readString();
        seq = in.readInt();
    }

    public static final Creator<MyDayMenu> CREATOR = new Creator<MyDayMenu>() {
        @Override
        public MyDayMenu createFromParcel(Parcel in) {
            return new MyDayMenu(in);
        }

        @Override
        public MyDayMenu[] newArray(int size) {
            return new MyDayMenu[size];
        }
    };

    public String getPlantCode() {
        return plantCode;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getDescEng() {
        return descEng;
    }

    public String getDescLoc() {
        return descLoc;
    }

    public String getDescName() {
        return descName;
    }

    public String getPageType() {
        return pageType;
    }

    public String getStatus() {
        return status;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * The only setters; they change this object in place, and the new values are the ones
     * writeToParcel sends next.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight fields, seven strings followed by the int seq; keep this in step with the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plantCode);
        dest.writeString(programCode);
        dest.writeString(descEng);
        dest.writeString(descLoc);
        dest.writeString(descName);
        dest.writeString(pageType);
        dest.writeString(status);
        dest.writeInt(seq);
    }
}
