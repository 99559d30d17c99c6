/*
 * Carries one business-unit group code with three description strings and an int icon value, and
 * passes them between Android components through Parcelable. All fields are fixed at construction
 * and only read afterwards.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BuGroup implements Parcelable {
    private String buGroup, descName, descEng, descLog;
    private int icon;

    public BuGroup(String buGroup, String descName, String descEng, String descLog, int icon) {
        this.buGroup = buGroup;
        this.descName = descName;
        this.descEng = descEng;
        this.descLog = descLog;
        this.icon = icon;
    }

    public String getBuGroup() {
        return buGroup;
    }

    public String getDescName() {
        return descName;
    }

    public String getDescEng() {
        return descEng;
    }

    public String getDescLog() {
        return descLog;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Reads the four strings and then the icon in the same order writeToParcel writes them; since
     * a Parcel matches values by position only, the two methods must change together.
     */
    protected BuGroup(Parcel in) {
        buGroup = in.readString();
        descName = in.readString();
        descEng = in.readString();
        descLog = in.readString();
        icon = in.readInt();
    }

    public static final Creator<BuGroup> CREATOR = new Creator<BuGroup>() {
        @Override
        public BuGroup createFromParcel(Parcel in) {
            return new BuGroup(in);
        }

        @Override
        public BuGroup[] newArray(int size) {
            return new BuGroup[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buGroup);
        dest.writeString(descName);
        dest.writeString(descEng);
        dest.writeString(descLog);
        dest.writeInt(icon);
    }
}
