/*
 * Holds one vehicle trip record as plain fields and passes it between Android components as a
 * Parcelable. Three public constructors each fill a different subset of fields: a summary by car
 * and round, the same with house and transport length details, or a full timeline of farm, catch,
 * factory and hang timestamps. Every field a constructor leaves out keeps its default of null or
 * 0. There are getters but no setters, so content is fixed once built. writeToParcel and the
 * Parcel constructor must stay in step, because a parcel carries values by position, not by name.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Transport implements Parcelable{
    private String carOwner, carEngName, carLocName, carName, dateMonth, houseCode, houseEngName, houseLocName, houseName, carLicence;
    /**
     * All three constructors set allowDate; the other timestamps are filled only by the longest
     * constructor.
     */
    private Date allowDate, farmIn, startCatch, endCatch, outFarm, facIn, startHang, endHang, queueTime;
    /**
     * round is set by the first two constructors only and stays 0 after the longest one; all three
     * set fail.
     */
    private int round, fail;
    /**
     * Set only by the second constructor, so both are null otherwise.
     */
    private String transportLengthCode, transportLengthName;

    public Transport(Date allowDate, String carOwner, String carEngName, String carLocName, String carName, String dateMonth, int round, int fail) {
        this.allowDate = allowDate;
        this.carOwner = carOwner;
        this.carEngName = carEngName;
        this.carLocName = carLocName;
        this.carName = carName;
        this.dateMonth = dateMonth;
        this.round = round;
        this.fail = fail;
    }

    public Transport(Date allowDate, String carOwner, String carEngName, String carLocName, String carName, String dateMonth, int round, String houseCode, String houseEngName,
                     String houseLocName, String houseName, int fail, String transportLengthCode, String transportLengthName) {
        this.allowDate = allowDate;
        this.carOwner = carOwner;
        this.carEngName = carEngName;
        this.carLocName = carLocName;
        this.carName = carName;
        this.dateMonth = dateMonth;
        this.round = round;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.fail = fail;
        this.transportLengthCode = transportLengthCode;
        this.transportLengthName = transportLengthName;
    }

    /**
     * Timeline shape; carLicence and all the timestamps apart from allowDate are set only here.
     */
    public Transport(Date allowDate, String carOwner, String carEngName, String carLocName, String carName, String dateMonth, String houseCode, String houseEngName, String houseLocName, String houseName, String carLicence, Date farmIn, Date startCatch, Date endCatch, Date outFarm, Date facIn, Date startHang, Date endHang, int fail, Date queueTime) {
        this.allowDate = allowDate;
        this.carOwner = carOwner;
        this.carEngName = carEngName;
        this.carLocName = carLocName;
        this.carName = carName;
        this.dateMonth = dateMonth;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.carLicence = carLicence;
        this.farmIn = farmIn;
        this.startCatch = startCatch;
        this.endCatch = endCatch;
        this.outFarm = outFarm;
        this.facIn = facIn;
        this.startHang = startHang;
        this.endHang = endHang;
        this.fail = fail;
        this.queueTime = queueTime;
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel wrote them; a swapped read would
     * put, say, the owner text into carEngName. The Date fields, round, fail and the transport
     * length fields are not read, so they are null or 0 in the rebuilt object.
     */
    protected Transport(Parcel in) {
        carOwner = in.readString();
        carEngName = in.readString();
        carLocName = in.readString();
        carName = in.readString();
        dateMonth = in.readString();
        houseCode = in.readString();
        houseEngName = in.readString();
        houseLocName = in.readString();
        houseName = in.readString();
        carLicence = in.readString();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild Transport
     * objects and arrays from a parcel. newArray only allocates the array, with every slot null.
     */
    public static final Creator<Transport> CREATOR = new Creator<Transport>() {
        @Override
        public Transport createFromParcel(Parcel in) {
            return new Transport(in);
        }

        @Override
        public Transport[] newArray(int size) {
            return new Transport[size];
        }
    };

    public Date getAllowDate() {
        return allowDate;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public String getCarEngName() {
        return carEngName;
    }

    public String getCarLocName() {
        return carLocName;
    }

    public String getCarName() {
        return carName;
    }

    public String getDateMonth() {
        return dateMonth;
    }

    public int getRound() {
        return round;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public String getHouseEngName() {
        return houseEngName;
    }

    public String getHouseLocName() {
        return houseLocName;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getCarLicence() {
        return carLicence;
    }

    public Date getFarmIn() {
        return farmIn;
    }

    public Date getStartCatch() {
        return startCatch;
    }

    public Date getEndCatch() {
        return endCatch;
    }

    public Date getOutFarm() {
        return outFarm;
    }

    public Date getFacIn() {
        return facIn;
    }

    public Date getStartHang() {
        return startHang;
    }

    public Date getEndHang() {
        return endHang;
    }

    public int getFail() {
        return fail;
    }

    public Date getQueueTime() {
        return queueTime;
    }

    public String getTransportLengthCode() {
        return transportLengthCode;
    }

    public String getTransportLengthName() {
        return transportLengthName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the String fields. Any field added to the parcel must go here and into the
     * Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carOwner);
        dest.writeString(carEngName);
        dest.writeString(carLocName);
        dest.writeString(carName);
        dest.writeString(dateMonth);
        dest.writeString(houseCode);
        dest.writeString(houseEngName);
        dest.writeString(houseLocName);
        dest.writeString(houseName);
        dest.writeString(carLicence);
    }
}
