/*
 * Holds one plan entry as a Parcelable: the chick age, quantity and weight, the plan week, dates,
 * and farm and cf description names. Each of the three public constructors fills a different group
 * of fields. The first sets the detail and name fields, the second sets capacity with a min/max
 * date range, and the third sets a single planDate with capacity; numbers not set stay 0 and
 * references stay null. Only the int, double and String fields go into the parcel, so a Plan
 * rebuilt from one has planDate, minPlanDate and maxPlanDate null. There are no setters, so values
 * are fixed once built.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Plan implements Parcelable {
    private int chickAge;
    private int chickQty;
    private int chickWeight;
    private int planWeek;
    private Date planDate;
    private double avgWgh;
    private int capacity;
    private String cfDescEng;
    private String cfDescLoc;
    private String cfDescName;
    private String farmEngName;
    private String farmLocName;
    private String farmName;
    private Date minPlanDate;
    private Date maxPlanDate;



    /**
     * capacity is not a parameter here and stays 0; minPlanDate and maxPlanDate stay null.
     */
    public Plan(int chickAge, int chickQty, int chickWeight, int planWeek, Date planDate, double avgWgh, String cfDescEng, String cfDescLoc, String cfDescName, String farmEngName, String farmLocName, String farmName) {
        this.chickAge = chickAge;
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planWeek = planWeek;
        this.planDate = planDate;
        this.avgWgh = avgWgh;
        this.cfDescEng = cfDescEng;
        this.cfDescLoc = cfDescLoc;
        this.cfDescName = cfDescName;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
    }

    /**
     * planDate stays null, and chickAge, avgWgh and every name field keep their defaults.
     */
    public Plan(int chickQty, int chickWeight, int planWeek, int capacity, Date minPlanDate, Date maxPlanDate) {
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planWeek = planWeek;
        this.capacity = capacity;
        this.minPlanDate = minPlanDate;
        this.maxPlanDate = maxPlanDate;
    }

    /**
     * Like the previous constructor, but with one planDate in place of a range, so minPlanDate and
     * maxPlanDate stay null.
     */
    public Plan(int chickQty, int chickWeight, int planWeek, Date planDate, int capacity) {
        this.chickQty = chickQty;
        this.chickWeight = chickWeight;
        this.planWeek = planWeek;
        this.planDate = planDate;
        this.capacity = capacity;
    }


    /**
     * The order must mirror writeToParcel: four ints, avgWgh as a double, capacity, then six
     * strings. Reading avgWgh with readInt, for example, would misalign every field after it.
     */
    protected Plan(Parcel in) {
        chickAge = in.readInt();
        chickQty = in.readInt();
        chickWeight = in.readInt();
        planWeek = in.readInt();
        avgWgh = in.readDouble();
        capacity = in.readInt();
        cfDescEng = in.readString();
        cfDescLoc = in.readString();
        cfDescName = in.readString();
        farmEngName = in.readString();
        farmLocName = in.readString();
        farmName = in.readString();
    }

    /**
     * Android looks up this field by name to recreate Plan objects and arrays from a Parcel.
     */
    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    public int getChickAge() {
        return chickAge;
    }

    public int getChickQty() {
        return chickQty;
    }

    public int getChickWeight() {
        return chickWeight;
    }

    public int getPlanWeek() {
        return planWeek;
    }

    public Date getPlanDate() {
        return planDate;
    }

    public double getAvgWgh() {
        return avgWgh;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getCfDescEng() {
        return cfDescEng;
    }

    public String getCfDescLoc() {
        return cfDescLoc;
    }

    public String getCfDescName() {
        return cfDescName;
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

    public Date getMinPlanDate() {
        return minPlanDate;
    }

    public Date getMaxPlanDate() {
        return maxPlanDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no Date field, so a Plan rebuilt by CREATOR has null dates even when the sender set
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chickAge);
        dest.writeInt(chickQty);
        dest.writeInt(chickWeight);
        dest.writeInt(planWeek);
        dest.writeDouble(avgWgh);
        dest.writeInt(capacity);
        dest.writeString(cfDescEng);
        dest.writeString(cfDescLoc);
        dest.writeString(cfDescName);
        dest.writeString(farmEngName);
        dest.writeString(farmLocName);
        dest.writeString(farmName);
    }
}
