/*
 * Holds one purchase-efficiency record for a farm house, or a summary row that groups such records
 * under a date and grade. The seventeen-argument constructor stores the raw values and derives the
 * date strings and grouping keys from them. The seven-argument constructor builds summary rows
 * with an optional child list. Instances travel between Android components as Parcelables:
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Setters
 * only assign their own field and never rebuild the derived values.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PurchaseEfficiency implements Parcelable {

    private String chickCode;
    private Date crpDate;
    private String crpRefDocNo;
    private double avgWghFac;
    private double avgWghFarm;
    private String chickName;
    private double diffPrice;
    private double facWgh;
    private String farmCode;
    private String farmName;
    private double farmWgh;
    private String houseCode;
    private String overPriceComment;
    private double plantPrice;
    private double priceZ;
    private double purPrice;
    private String grade;
    private double detailFacWgh;
    private double percent;
    /**
     * Child records under a summary row; it is parcelled recursively through CREATOR, so each
     * child's fields are written inside the parent's data.
     */
    private List<PurchaseEfficiency> purchaseEfficiencyList;

    /**
     * crpMonth and crpDateStr are set from crpDate in the detail constructor. They are passed in
     * directly for summary rows.
     */
    private String crpMonth;
    private String crpDateStr;
    private String farmHouse;
    private double amount;

    /**
     * farmHouseSize and docFarm are not part of the Parcel, so an instance rebuilt from a Parcel
     * has both set to null. crpDate is also left null in that case.
     */
    private String farmHouseSize;
    private String docFarm;

    /**
     * Detail-row constructor: after copying the arguments it derives crpDateStr, crpMonth and the
     * three grouping keys. Because those keys are built here once, they reflect the values as
     * passed at construction time.
     */
    public PurchaseEfficiency(String chickCode, Date crpDate, String crpRefDocNo, double avgWghFac, double avgWghFarm, String chickName, double diffPrice, double facWgh, String farmCode, String farmName, double farmWgh, String houseCode, String overPriceComment, double plantPrice, double priceZ, double purPrice, String grade) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.crpRefDocNo = crpRefDocNo;
        this.avgWghFac = avgWghFac;
        this.avgWghFarm = avgWghFarm;
        this.chickName = chickName;
        this.diffPrice = diffPrice;
        this.facWgh = facWgh;
        this.farmCode = farmCode;
        this.farmName = farmName;
        this.farmWgh = farmWgh;
        this.houseCode = houseCode;
        this.overPriceComment = overPriceComment;
        this.plantPrice = plantPrice;
        this.priceZ = priceZ;
        this.purPrice = purPrice;
        this.grade = grade;

        // New formatters are made on each call and use the default locale. crpDate must be
        // non-null, because formatting a null Date throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy");

        crpDateStr = dateFormat.format(crpDate);
        crpMonth = monthFormat.format(crpDate);
        // Composite keys used to group records by farm/house/chick and by document
        farmHouse = farmCode + houseCode + chickCode;
        // String concatenation turns the double into text. For example, farmCode "F01", houseCode
        // "H2", chickCode "C3" and avgWghFarm 2.5 give "F01H2C32.5", so records differing only in
        // average farm weight fall into separate groups. A null code becomes the text "null".
        farmHouseSize = farmCode + houseCode + chickCode + avgWghFarm;
        // Example: crpRefDocNo "D100" with avgWghFarm 2.5 gives "D1002.5".
        docFarm = crpRefDocNo + avgWghFarm;

    }

    /**
     * Summary-row constructor: crpDate, the farm and price fields and all grouping keys stay null
     * or zero. Code reading those fields from a summary row gets defaults.
     */
    public PurchaseEfficiency(String crpDateStr, double facWgh, String grade, double detailFacWgh, double percent, List<PurchaseEfficiency> purchaseEfficiencyList, double amount) {
        this.crpDateStr = crpDateStr;
        this.facWgh = facWgh;
        this.grade = grade;
        this.detailFacWgh = detailFacWgh;
        this.percent = percent;
        this.purchaseEfficiencyList = purchaseEfficiencyList;
        this.amount = amount;
    }

    /**
     * The reads must follow exactly the order used in writeToParcel; adding, removing or
     * reordering a field on one side without the other misaligns every value after it.
     */
    protected PurchaseEfficiency(Parcel in) {
        chickCode = in.readString();
        crpRefDocNo = in.readString();
        avgWghFac = in.readDouble();
        avgWghFarm = in.readDouble();
        chickName = in.readString();
        diffPrice = in.readDouble();
        facWgh = in.readDouble();
        farmCode = in.readString();
        farmName = in.readString();
        farmWgh = in.readDouble();
        houseCode = in.readString();
        overPriceComment = in.readString();
        plantPrice = in.readDouble();
        priceZ = in.readDouble();
        purPrice = in.readDouble();
        grade = in.readString();
        detailFacWgh = in.readDouble();
        percent = in.readDouble();
        // Rebuilds the child list by calling CREATOR once for each element. If null was written
        // for the list, this read gives null.
        purchaseEfficiencyList = in.createTypedArrayList(PurchaseEfficiency.CREATOR);
        crpDateStr = in.readString();
        crpMonth = in.readString();
        farmHouse = in.readString();
        amount = in.readDouble();
    }

    /**
     * Android uses this field to recreate instances and arrays from a Parcel. It must stay public
     * static final and be named CREATOR.
     */
    public static final Creator<PurchaseEfficiency> CREATOR = new Creator<PurchaseEfficiency>() {
        @Override
        public PurchaseEfficiency createFromParcel(Parcel in) {
            return new PurchaseEfficiency(in);
        }

        @Override
        public PurchaseEfficiency[] newArray(int size) {
            return new PurchaseEfficiency[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are carried in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chickCode);
        dest.writeString(crpRefDocNo);
        dest.writeDouble(avgWghFac);
        dest.writeDouble(avgWghFarm);
        dest.writeString(chickName);
        dest.writeDouble(diffPrice);
        dest.writeDouble(facWgh);
        dest.writeString(farmCode);
        dest.writeString(farmName);
        dest.writeDouble(farmWgh);
        dest.writeString(houseCode);
        dest.writeString(overPriceComment);
        dest.writeDouble(plantPrice);
        dest.writeDouble(priceZ);
        dest.writeDouble(purPrice);
        dest.writeString(grade);
        dest.writeDouble(detailFacWgh);
        dest.writeDouble(percent);
        // writeTypedList records a null list as a marker that createTypedArrayList reads back as
        // null, so summary rows without children survive the round trip.
        dest.writeTypedList(purchaseEfficiencyList);
        dest.writeString(crpDateStr);
        dest.writeString(crpMonth);
        dest.writeString(farmHouse);
        dest.writeDouble(amount);
    }

    public String getChickCode() {
        return chickCode;
    }

    public void setChickCode(String chickCode) {
        this.chickCode = chickCode;
    }

    public Date getCrpDate() {
        return crpDate;
    }

    /**
     * Only replaces crpDate. crpDateStr and crpMonth keep the text formatted at construction, so
     * update them too when the date changes.
     */
    public void setCrpDate(Date crpDate) {
        this.crpDate = crpDate;
    }

    public String getCrpRefDocNo() {
        return crpRefDocNo;
    }

    public void setCrpRefDocNo(String crpRefDocNo) {
        this.crpRefDocNo = crpRefDocNo;
    }

    public double getAvgWghFac() {
        return avgWghFac;
    }

    public void setAvgWghFac(double avgWghFac) {
        this.avgWghFac = avgWghFac;
    }

    public double getAvgWghFarm() {
        return avgWghFarm;
    }

    public void setAvgWghFarm(double avgWghFarm) {
        this.avgWghFarm = avgWghFarm;
    }

    public String getChickName() {
        return chickName;
    }

    public void setChickName(String chickName) {
        this.chickName = chickName;
    }

    public double getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(double diffPrice) {
        this.diffPrice = diffPrice;
    }

    public double getFacWgh() {
        return facWgh;
    }

    public void setFacWgh(double facWgh) {
        this.facWgh = facWgh;
    }

    public String getFarmCode() {
        return farmCode;
    }

    /**
     * Changing farmCode here, or houseCode or chickCode through their setters, does not rebuild
     * farmHouse or farmHouseSize. Those keys keep their old values unless set explicitly.
     */
    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public double getFarmWgh() {
        return farmWgh;
    }

    public void setFarmWgh(double farmWgh) {
        this.farmWgh = farmWgh;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public String getOverPriceComment() {
        return overPriceComment;
    }

    public void setOverPriceComment(String overPriceComment) {
        this.overPriceComment = overPriceComment;
    }

    public double getPlantPrice() {
        return plantPrice;
    }

    public void setPlantPrice(double plantPrice) {
        this.plantPrice = plantPrice;
    }

    public double getPriceZ() {
        return priceZ;
    }

    public void setPriceZ(double priceZ) {
        this.priceZ = priceZ;
    }

    public double getPurPrice() {
        return purPrice;
    }

    public void setPurPrice(double purPrice) {
        this.purPrice = purPrice;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public double getDetailFacWgh() {
        return detailFacWgh;
    }

    public void setDetailFacWgh(double detailFacWgh) {
        this.detailFacWgh = detailFacWgh;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public List<PurchaseEfficiency> getPurchaseEfficiencyList() {
        return purchaseEfficiencyList;
    }

    public void setPurchaseEfficiencyList(List<PurchaseEfficiency> purchaseEfficiencyList) {
        this.purchaseEfficiencyList = purchaseEfficiencyList;
    }

    public String getCrpMonth() {
        return crpMonth;
    }

    public void setCrpMonth(String crpMonth) {
        this.crpMonth = crpMonth;
    }

    public String getCrpDateStr() {
        return crpDateStr;
    }

    public void setCrpDateStr(String crpDateStr) {
        this.crpDateStr = crpDateStr;
    }

    public String getFarmHouse() {
        return farmHouse;
    }

    /**
     * Overwrites the grouping key directly, bypassing the farmCode + houseCode + chickCode
     * composition done in the detail constructor.
     */
    public void setFarmHouse(String farmHouse) {
        this.farmHouse = farmHouse;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getFarmHouseSize() {
        return farmHouseSize;
    }

    public void setFarmHouseSize(String farmHouseSize) {
        this.farmHouseSize = farmHouseSize;
    }

    /**
     * Null for summary rows and for any instance read back from a Parcel, since docFarm is set
     * only by the detail constructor or this class's setter.
     */
    public String getDocFarm() {
        return docFarm;
    }

    public void setDocFarm(String docFarm) {
        this.docFarm = docFarm;
    }
}
