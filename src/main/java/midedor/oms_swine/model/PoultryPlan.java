/*
 * Holds one poultry plan record (chick age, quantity and weight, plan date, farm and house names,
 * car license, the cFor fields, a count and an average weight) and lets Android carry it between
 * components as a Parcelable. Four public constructors each fill a different subset of fields. Any
 * field a constructor does not take keeps the Java default: 0, 0.0 or null. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order and with the same types.
 * After construction only the three chick values can be changed.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PoultryPlan  implements Parcelable {

    /**
     * The chick age, quantity and weight are the only fields with setters, so they are the only
     * values that can change after construction.
     */
    private int  chickAge;
    private int  chickQty;
    private double  chickWeight;

    private Date planDate;
    private String farmCode;
    private String farmEngName;
    private String farmLocName;
    private String farmName;
    private String queueTime;
    private String houseCode;
    private String houseEngName;
    private String houseLocName;
    private String houseName;
    private String carLicense;
    /**
     * Set only by the first two constructors; the other two leave count at 0 and avgWgh at 0.0.
     */
    private int count;
    private String cForCode;
    private String cForNameEng;
    private String cForNameLoc;
    private String cForName;
    private double  avgWgh;

    /**
     * Farm-level constructor; the house fields, car license and cFor fields stay null.
     */
    public PoultryPlan(int chickAge, int chickQty, double chickWeight, Date planDate, String farmCode, String farmEngName, String farmLocName, String farmName, String queueTime, int count, double avgWgh)
    {
        this.chickAge = chickAge;
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planDate = planDate;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.queueTime = queueTime;
        this.count = count;
        this.avgWgh = avgWgh;
    }

    /**
     * Like the farm-level constructor but with the cFor fields; the house fields and car license
     * stay null.
     */
    public PoultryPlan(int chickAge, int chickQty, double chickWeight, Date planDate, String farmCode, String farmEngName, String farmLocName, String farmName, String queueTime, int count, String cForCode, String cForNameEng, String cForNameLoc, String cForName,double avgWgh)
    {
        this.chickAge = chickAge;
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planDate = planDate;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.queueTime = queueTime;
        this.count = count;
        this.count = count;
        this.cForCode = cForCode;
        this.cForNameEng = cForNameEng;
        this.cForNameLoc = cForNameLoc;
        this.cForName = cForName;
        this.avgWgh = avgWgh;
    }
    /**
     * House and vehicle constructor; count and avgWgh stay 0 and the cFor fields stay null.
     */
    public PoultryPlan(int chickAge, int chickQty, double chickWeight, Date planDate, String farmCode, String farmEngName, String farmLocName, String farmName, String queueTime, String houseCode, String houseEngName, String houseLocName, String houseName, String carLicense)
    {
        this.chickAge = chickAge;
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planDate = planDate;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.queueTime = queueTime;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.carLicense = carLicense;
    }
    /**
     * House-only constructor; planDate, every farm field, queueTime, carLicense and the cFor
     * fields stay null, and count and avgWgh stay 0.
     */
    public PoultryPlan(int chickAge, int chickQty, double chickWeight, String houseCode, String houseEngName, String houseLocName, String houseName)
    {
        this.chickAge = chickAge;
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
    }
    public int getChickAge() {
        return chickAge;
    }

    public void setChickAge(int chickAge) {
        this.chickAge = chickAge;
    }

    public int getChickQty() {
        return chickQty;
    }

    public void setChickQty(int chickQty) {
        this.chickQty = chickQty;
    }

    public double getChickWeight() {
        return chickWeight;
    }

    public void setChickWeight(double chickWeight) {
        this.chickWeight = chickWeight;
    }

    public Date getPlanDate() {
        return planDate;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public String getFarmEngName() {
        return farmEngName;
    }

    public String getFarmLocName() {
        return farmLocName;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getQueueTime() {
        return queueTime;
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

    public String getCarLicense() {
        return carLicense;
    }

    public int getCount() {
        return count;
    }

    public String getcForCode() {
        return cForCode;
    }

    public String getcForNameEng() {
        return cForNameEng;
    }

    public String getcForNameLoc() {
        return cForNameLoc;
    }

    public String getcForName() {
        return cForName;
    }

    public double getAvgWgh() {
        return avgWgh;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Most fields are strings, so
     * swapping two reads gives no error and just swaps the values. Adding a field on only one side
     * shifts every later read.
     */
    protected PoultryPlan(Parcel in) {
        chickAge = in.readInt();
        chickQty = in.readInt();
        chickWeight = in.readDouble();
        // readSerializable returns a Serializable, so the cast restores the Date written by
        // writeSerializable.
        planDate = (Date) in.readSerializable();
        farmCode = in.readString();
        farmEngName = in.readString();
        farmLocName = in.readString();
        farmName = in.readString();
        queueTime = in.readString();
        houseCode = in.readString();
        houseEngName = in.readString();
        houseLocName = in.readString();
        houseName = in.readString();
        carLicense = in.readString();
        count = in.readInt();
        cForCode = in.readString();
        cForNameEng = in.readString();
        cForNameLoc = in.readString();
        cForName = in.readString();
        avgWgh = in.readDouble();
    }

    /**
     * Write order here is the contract for the Parcel constructor: three chick values, date, five
     * farm strings, five house and car strings, count, four cFor strings, then avgWgh.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chickAge);
        dest.writeInt(chickQty);
        dest.writeDouble(chickWeight);
        dest.writeSerializable(planDate);
        dest.writeString(farmCode);
        dest.writeString(farmEngName);
        dest.writeString(farmLocName);
        dest.writeString(farmName);
        dest.writeString(queueTime);
        dest.writeString(houseCode);
        dest.writeString(houseEngName);
        dest.writeString(houseLocName);
        dest.writeString(houseName);
        dest.writeString(carLicense);
        dest.writeInt(count);
        dest.writeString(cForCode);
        dest.writeString(cForNameEng);
        dest.writeString(cForNameLoc);
        dest.writeString(cForName);
        dest.writeDouble(avgWgh);
    }

    /**
     * 0 means the parcel holds no file descriptors; every field is a primitive, a String or a
     * Date.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field by name to rebuild objects; it must stay
     * public static final and keep the name CREATOR.
     */
    public static final Creator<PoultryPlan> CREATOR = new Creator<PoultryPlan>() {
        @Override
        public PoultryPlan createFromParcel(Parcel in) {
            return new PoultryPlan(in);
        }

        // Used when an array of PoultryPlan is read from a parcel; only the empty array is made
        // here, and the framework fills it.
        @Override
        public PoultryPlan[] newArray(int size) {
            return new PoultryPlan[size];
        }
    };
}
