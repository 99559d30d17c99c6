/*
 * Holds a record of allow number, car, farm and house identifiers and names, queue data, a
 * delivery status, a duration and a set of planned and actual timing dates, and passes it between
 * Android components through a Parcel. Two constructors cover different data sets: the shorter one
 * fills the identifiers, lineNo and two factory-in dates, and the longer one adds the farm timing
 * and plan dates but leaves lineNo unset. Fields not given stay at Java defaults (null, 0 or
 * false) until a setter runs. writeToParcel and the Parcel constructor share one fixed field
 * order, so a field added to one must be added to the other at the same spot.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Livestock implements Parcelable {
    private Date allowDate;
    private String allowNo;
    private String orgCode;
    private String carLicense;
    private String carQueue;
    private String farmCode;
    private String farmEngName;
    private String farmLocName;
    private String farmName;
    private String houseCode;
    private String houseEngName;
    private String houseLocName;
    private String houseName;
    private String lineNo;
    private Date planDateTimeFacIn;
    private String queueTime;
    private Date crpFarmEndCatchTime;
    private Date crpFarmEntryTime;
    private Date crpFarmOutTime;
    private Date crpFarmStartCatchTime;
    /**
     * Set only through setDeliveryStatus or the Parcel; both constructors leave it null.
     */
    private DeliveryStatus deliveryStatus;
    /**
     * Starts at 0 from both constructors and is set only by setDurationSec or the Parcel; nothing
     * here computes it from the timing dates.
     */
    private long durationSec;
    /**
     * The explicit false matches the Java default; outside the Parcel, only setPlan changes it.
     */
    private boolean isPlan = false;
    /**
     * The five planTime dates have getters but no setters, so only the long constructor and the
     * Parcel can fill them; the short constructor fills planTimeFacIn alone.
     */
    private Date planTimeFacIn;
    private Date planTimeDepartFarm;
    private Date planTimeStartCatch;
    private Date planTimeEndCatch;
    private Date planTimeAririvedFarm;
    /**
     * Stays false unless setMultiHouse runs or the Parcel carries a non-zero byte for it.
     */
    private boolean multiHouse;

    /**
     * Mirrors writeToParcel: fourteen strings, then deliveryStatus, durationSec and isPlan as a
     * byte, then the dates as serializables and multiHouse as a byte.
     */
    protected Livestock(Parcel in) {
        allowNo = in.readString();
        orgCode = in.readString();
        carLicense = in.readString();
        carQueue = in.readString();
        farmCode = in.readString();
        farmEngName = in.readString();
        farmLocName = in.readString();
        farmName = in.readString();
        houseCode = in.readString();
        houseEngName = in.readString();
        houseLocName = in.readString();
        houseName = in.readString();
        lineNo = in.readString();
        queueTime = in.readString();
        // Passing DeliveryStatus's class loader lets the Parcel find that class while
        // unmarshalling; a null written by writeParcelable reads back as null.
        deliveryStatus = in.readParcelable(DeliveryStatus.class.getClassLoader());
        durationSec = in.readLong();
        // Booleans travel as one byte, with 1 for true and 0 for false; any non-zero byte reads as
        // true.
        isPlan = in.readByte() != 0;
        // Each Date comes back through Java serialization; a null written by writeSerializable
        // reads back as null, so unset dates survive the round trip.
        allowDate = (Date) in.readSerializable();
        planDateTimeFacIn = (Date) in.readSerializable();
        crpFarmEndCatchTime = (Date) in.readSerializable();
        crpFarmEntryTime = (Date) in.readSerializable();
        crpFarmOutTime = (Date) in.readSerializable();
        crpFarmStartCatchTime = (Date) in.readSerializable();
        planTimeFacIn = (Date) in.readSerializable();
        planTimeDepartFarm = (Date) in.readSerializable();
        planTimeStartCatch = (Date) in.readSerializable();
        planTimeEndCatch = (Date) in.readSerializable();
        planTimeAririvedFarm = (Date) in.readSerializable();
        multiHouse = in.readByte() != 0;
    }
    /**
     * Short form: sets multiHouse to false and leaves the farm timing dates, the four later plan
     * dates, deliveryStatus (null), durationSec (0) and isPlan (false) at their defaults.
     */
    public Livestock(Date allowDate, String allowNo, String orgCode, String carLicense, String carQueue, String farmCode, String farmEngName, String farmLocName, String farmName, String houseCode, String houseEngName, String houseLocName, String houseName, String lineNo, Date planDateTimeFacIn, String queueTime, Date planTimeFacIn) {
        this.allowDate = allowDate;
        this.allowNo = allowNo;
        this.orgCode = orgCode;
        this.carLicense = carLicense;
        this.carQueue = carQueue;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.lineNo = lineNo;
        this.planDateTimeFacIn = planDateTimeFacIn;
        this.queueTime = queueTime;
        this.planTimeFacIn = planTimeFacIn;
        this.multiHouse = false;
    }
    /**
     * Long form: the parameter order puts planTimeEndCatch before planTimeStartCatch, the reverse
     * of the field order, so callers must pass them in this order. lineNo is not a parameter and
     * stays null; multiHouse, isPlan, durationSec and deliveryStatus keep their defaults.
     */
    public Livestock(Date allowDate, String allowNo, String orgCode, String carLicense, String carQueue, String farmCode, String farmEngName, String farmLocName, String farmName, String houseCode, String houseEngName, String houseLocName, String houseName, Date planDateTimeFacIn, String queueTime, Date crpFarmEndCatchTime, Date crpFarmEntryTime, Date crpFarmOutTime, Date crpFarmStartCatchTime, Date planTimeFacIn, Date planTimeDepartFarm, Date planTimeEndCatch, Date planTimeStartCatch, Date planTimeAririvedFarm) {
        this.allowDate = allowDate;
        this.allowNo = allowNo;
        this.orgCode = orgCode;
        this.carLicense = carLicense;
        this.carQueue = carQueue;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.planDateTimeFacIn = planDateTimeFacIn;
        this.queueTime = queueTime;
        this.crpFarmEndCatchTime = crpFarmEndCatchTime;
        this.crpFarmEntryTime = crpFarmEntryTime;
        this.crpFarmOutTime = crpFarmOutTime;
        this.crpFarmStartCatchTime = crpFarmStartCatchTime;
        this.planTimeFacIn = planTimeFacIn;
        this.planTimeDepartFarm = planTimeDepartFarm;
        this.planTimeEndCatch = planTimeEndCatch;
        this.planTimeStartCatch = planTimeStartCatch;
        this.planTimeAririvedFarm = planTimeAririvedFarm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings first rather than following field declaration order: allowDate,
        // though declared first, goes out with the dates after isPlan. The Parcel constructor must
        // read everything back in exactly this sequence.
        dest.writeString(allowNo);
        dest.writeString(orgCode);
        dest.writeString(carLicense);
        dest.writeString(carQueue);
        dest.writeString(farmCode);
        dest.writeString(farmEngName);
        dest.writeString(farmLocName);
        dest.writeString(farmName);
        dest.writeString(houseCode);
        dest.writeString(houseEngName);
        dest.writeString(houseLocName);
        dest.writeString(houseName);
        dest.writeString(lineNo);
        dest.writeString(queueTime);
        // DeliveryStatus must implement Parcelable for this call; flags are passed through
        // unchanged.
        dest.writeParcelable(deliveryStatus, flags);
        dest.writeLong(durationSec);
        // Encodes isPlan as 1 or 0 to match the readByte check in the Parcel constructor.
        dest.writeByte((byte) (isPlan ? 1 : 0));
        dest.writeSerializable(allowDate);
        dest.writeSerializable(planDateTimeFacIn);
        dest.writeSerializable(crpFarmEndCatchTime);
        dest.writeSerializable(crpFarmEntryTime);
        dest.writeSerializable(crpFarmOutTime);
        dest.writeSerializable(crpFarmStartCatchTime);
        dest.writeSerializable(planTimeFacIn);
        dest.writeSerializable(planTimeDepartFarm);
        // planTimeStartCatch comes before planTimeEndCatch here and in the reader; swapping only
        // one side would exchange the two values.
        dest.writeSerializable(planTimeStartCatch);
        dest.writeSerializable(planTimeEndCatch);
        dest.writeSerializable(planTimeAririvedFarm);
        // multiHouse is last in the stream, so it must stay last in the reader too.
        dest.writeByte((byte) (multiHouse ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild Livestock from a Parcel through the protected
     * constructor; newArray only allocates an empty array.
     */
    public static final Creator<Livestock> CREATOR = new Creator<Livestock>() {
        @Override
        public Livestock createFromParcel(Parcel in) {
            return new Livestock(in);
        }

        @Override
        public Livestock[] newArray(int size) {
            return new Livestock[size];
        }
    };

    public Date getAllowDate() {
        return allowDate;
    }

    public void setAllowDate(Date allowDate) {
        this.allowDate = allowDate;
    }

    public String getAllowNo() {
        return allowNo;
    }

    public void setAllowNo(String allowNo) {
        this.allowNo = allowNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getCarLicense() {
        return carLicense;
    }

    public void setCarLicense(String carLicense) {
        this.carLicense = carLicense;
    }

    public String getCarQueue() {
        return carQueue;
    }

    public void setCarQueue(String carQueue) {
        this.carQueue = carQueue;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
    }

    public String getFarmEngName() {
        return farmEngName;
    }

    public void setFarmEngName(String farmEngName) {
        this.farmEngName = farmEngName;
    }

    public String getFarmLocName() {
        return farmLocName;
    }

    public void setFarmLocName(String farmLocName) {
        this.farmLocName = farmLocName;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public String getHouseEngName() {
        return houseEngName;
    }

    public void setHouseEngName(String houseEngName) {
        this.houseEngName = houseEngName;
    }

    public String getHouseLocName() {
        return houseLocName;
    }

    public void setHouseLocName(String houseLocName) {
        this.houseLocName = houseLocName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public Date getPlanDateTimeFacIn() {
        return planDateTimeFacIn;
    }

    public void setPlanDateTimeFacIn(Date planDateTimeFacIn) {
        this.planDateTimeFacIn = planDateTimeFacIn;
    }

    public String getQueueTime() {
        return queueTime;
    }

    public void setQueueTime(String queueTime) {
        this.queueTime = queueTime;
    }

    public Date getCrpFarmEndCatchTime() {
        return crpFarmEndCatchTime;
    }

    public void setCrpFarmEndCatchTime(Date crpFarmEndCatchTime) {
        this.crpFarmEndCatchTime = crpFarmEndCatchTime;
    }

    public Date getCrpFarmEntryTime() {
        return crpFarmEntryTime;
    }

    public void setCrpFarmEntryTime(Date crpFarmEntryTime) {
        this.crpFarmEntryTime = crpFarmEntryTime;
    }

    public Date getCrpFarmOutTime() {
        return crpFarmOutTime;
    }

    public void setCrpFarmOutTime(Date crpFarmOutTime) {
        this.crpFarmOutTime = crpFarmOutTime;
    }

    public Date getCrpFarmStartCatchTime() {
        return crpFarmStartCatchTime;
    }

    public void setCrpFarmStartCatchTime(Date crpFarmStartCatchTime) {
        this.crpFarmStartCatchTime = crpFarmStartCatchTime;
    }

    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public long getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(long durationSec) {
        this.durationSec = durationSec;
    }

    public boolean isPlan() {
        return isPlan;
    }

    public void setPlan(boolean plan) {
        isPlan = plan;
    }

    /**
     * The Date getters return the stored object itself, so a caller that mutates it changes this
     * record too.
     */
    public Date getPlanTimeFacIn() {
        return planTimeFacIn;
    }

    public Date getPlanTimeDepartFarm() {
        return planTimeDepartFarm;
    }

    public Date getPlanTimeEndCatch() {
        return planTimeEndCatch;
    }

    public Date getPlanTimeStartCatch() {
        return planTimeStartCatch;
    }

    public Date getPlanTimeAririvedFarm() {
        return planTimeAririvedFarm;
    }

    public boolean isMultiHouse() {
        return multiHouse;
    }

    public void setMultiHouse(boolean multiHouse) {
        this.multiHouse = multiHouse;
    }
}
