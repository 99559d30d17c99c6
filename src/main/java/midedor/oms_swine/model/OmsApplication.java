/*
 * Describes one selectable application with a code, English, local and display descriptions and an
 * appImage int, and passes it between Android components as a Parcelable. Every field has a
 * setter, so an instance can be changed after construction.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OmsApplication implements Parcelable {
    private String applicationCode;
    private String descEng;
    private String descLoc;
    private String descName;
    private int appImage;

    public OmsApplication(String applicationCode, String descEng, String descLoc, String descName, int appImage) {
        this.applicationCode = applicationCode;
        this.descEng = descEng;
        this.descLoc = descLoc;
        this.descName = descName;
        this.appImage = appImage;
    }

    /**
     * Reads four strings and then appImage, mirroring the order in writeToParcel.
     */
    protected OmsApplication(Parcel in) {
        applicationCode = in.readString();
        descEng = in.readString();
        descLoc = in.readString();
        descName = in.readString();
        appImage = in.readInt();
    }

    public static final Creator<OmsApplication> CREATOR = new Creator<OmsApplication>() {
        @Override
        public OmsApplication createFromParcel(Parcel in) {
            return new OmsApplication(in);
        }

        @Override
        public OmsApplication[] newArray(int size) {
            return new OmsApplication[size];
        }
    };

    public String getApplicationCode() {
        return applicationCode;
    }

    /**
     * Setters change this instance in place, and the values set before writeToParcel are the ones
     * parceled.
     */
    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getDescEng() {
        return descEng;
    }

    public void setDescEng(String descEng) {
        this.descEng = descEng;
    }

    public String getDescLoc() {
        return descLoc;
    }

    public void setDescLoc(String descLoc) {
        this.descLoc = descLoc;
    }

    public String getDescName() {
        return descName;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }

    public int getAppImage() {
        return appImage;
    }

    public void setAppImage(int appImage) {
        this.appImage = appImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay applicationCode, descEng, descLoc, descName, appImage to match the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationCode);
        dest.writeString(descEng);
        dest.writeString(descLoc);
        dest.writeString(descName);
        dest.writeInt(appImage);
    }
}
