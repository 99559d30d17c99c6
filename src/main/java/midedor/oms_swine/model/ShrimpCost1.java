/*
 * Holds one record of codes, English, local and plain name variants, cost figures and weights, and
 * lets it pass between Android components as a Parcelable. The 23 constructor values cannot change
 * after construction; only act and diff have setters. writeToParcel and the Parcel constructor
 * must list fields in the same order and with the same value types, because a Parcel is a flat
 * stream with no field names.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShrimpCost1 implements Parcelable {
    private String abCode;
    private String abNameEng;
    private String abNameLoc;
    private String abName;
    private double costAmount;
    private String costDescription;
    private String costDescriptionName;
    private String costType;
    private String costTypeName;
    private double netWeight;
    private String orgCode;
    private String pg;
    private String pgNameEng;
    private String pgNameLoc;
    private String pgName;
    private String period;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    private double rmSize;
    private double stdCost;
    private double weight;
    /**
     * act and diff start at 0. They are not written to the parcel, so a copy rebuilt through
     * CREATOR has both back at 0, whatever was set before.
     */
    private double act = 0;

    public double getAct() {
        return act;
    }

    public void setAct(double act) {
        this.act = act;
    }

    public double getDiff() {
        return diff;
    }

    public void setDiff(double diff) {
        this.diff = diff;
    }

    /**
     * Declared after its accessors. Like act, it defaults to 0 and is not part of the parcel.
     */
    private double diff = 0;

    /**
     * Sets every parcelled field at once. Apart from the Parcel constructor, this is the only way
     * to give these fields values. Arguments are positional, so swapping two of the same type
     * still compiles; netWeight and rmSize, both double, are an example.
     */
    public ShrimpCost1(String abCode, String abNameEng, String abNameLoc, String abName,
                       double costAmount, String costDescription, String costDescriptionName,
                       String costType, String costTypeName, double netWeight, String orgCode,
                       String pg, String pgNameEng, String pgNameLoc, String pgName, String period,
                       String productCode, String productNameEng, String productNameLoc,
                       String productName, double rmSize, double stdCost, double weight) {
        this.abCode = abCode;
        this.abNameEng = abNameEng;
        this.abNameLoc = abNameLoc;
        this.abName = abName;
        this.costAmount = costAmount;
        this.costDescription = costDescription;
        this.costDescriptionName = costDescriptionName;
        this.costType = costType;
        this.costTypeName = costTypeName;
        this.netWeight = netWeight;
        this.orgCode = orgCode;
        this.pg = pg;
        this.pgNameEng = pgNameEng;
        this.pgNameLoc = pgNameLoc;
        this.pgName = pgName;
        this.period = period;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.rmSize = rmSize;
        this.stdCost = stdCost;
        this.weight = weight;
    }

    /**
     * Rebuilds an instance from a stream written by writeToParcel. Each read must match the write
     * at the same position in type and order. For example, the fifth value is costAmount, read
     * with readDouble, so inserting a field in only one method shifts every later value. act and
     * diff are not read and keep their initial 0.
     */
    protected ShrimpCost1(Parcel in) {
        abCode = in.readString();
        abNameEng = in.readString();
        abNameLoc = in.readString();
        abName = in.readString();
        costAmount = in.readDouble();
        costDescription = in.readString();
        costDescriptionName = in.readString();
        costType = in.readString();
        costTypeName = in.readString();
        netWeight = in.readDouble();
        orgCode = in.readString();
        pg = in.readString();
        pgNameEng = in.readString();
        pgNameLoc = in.readString();
        pgName = in.readString();
        period = in.readString();
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        rmSize = in.readDouble();
        stdCost = in.readDouble();
        weight = in.readDouble();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and arrays.
     * newArray only allocates, leaving every slot null.
     */
    public static final Creator<ShrimpCost1> CREATOR = new Creator<ShrimpCost1>() {
        @Override
        public ShrimpCost1 createFromParcel(Parcel in) {
            return new ShrimpCost1(in);
        }

        @Override
        public ShrimpCost1[] newArray(int size) {
            return new ShrimpCost1[size];
        }
    };

    /**
     * Leaves all strings null and all doubles 0. Because those fields have no setters, only act
     * and diff can be filled in afterwards.
     */
    public ShrimpCost1() {

    }

    public String getAbCode() {
        return abCode;
    }

    public String getAbNameEng() {
        return abNameEng;
    }

    public String getAbNameLoc() {
        return abNameLoc;
    }

    public String getAbName() {
        return abName;
    }

    public double getCostAmount() {
        return costAmount;
    }

    public String getCostDescription() {
        return costDescription;
    }

    public String getCostDescriptionName() {
        return costDescriptionName;
    }

    public String getCostType() {
        return costType;
    }

    public String getCostTypeName() {
        return costTypeName;
    }

    public double getNetWeight() {
        return netWeight;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getPg() {
        return pg;
    }

    public String getPgNameEng() {
        return pgNameEng;
    }

    public String getPgNameLoc() {
        return pgNameLoc;
    }

    public String getPgName() {
        return pgName;
    }

    public String getPeriod() {
        return period;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductNameEng() {
        return productNameEng;
    }

    public String getProductNameLoc() {
        return productNameLoc;
    }

    public String getProductName() {
        return productName;
    }

    public double getRmSize() {
        return rmSize;
    }

    public double getStdCost() {
        return stdCost;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Writes the 23 constructor values in the exact order the Parcel constructor reads them; flags
     * is not used. Any field added here must be read back at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abCode);
        dest.writeString(abNameEng);
        dest.writeString(abNameLoc);
        dest.writeString(abName);
        dest.writeDouble(costAmount);
        dest.writeString(costDescription);
        dest.writeString(costDescriptionName);
        dest.writeString(costType);
        dest.writeString(costTypeName);
        dest.writeDouble(netWeight);
        dest.writeString(orgCode);
        dest.writeString(pg);
        dest.writeString(pgNameEng);
        dest.writeString(pgNameLoc);
        dest.writeString(pgName);
        dest.writeString(period);
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeDouble(rmSize);
        dest.writeDouble(stdCost);
        dest.writeDouble(weight);
    }
}
