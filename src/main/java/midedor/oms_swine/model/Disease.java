/*
 * Holds one row of cause, description, percentage, quantity, weight, plant, grade, farm and vet
 * values, and carries it between Android components as a Parcelable. Each public constructor fills
 * only the subset of fields one kind of row needs, so every other field keeps its Java default of
 * null, 0, 0.0 or false. A row can hold a list of child Disease rows in subList, and writeToParcel
 * and the Parcel constructor move that list recursively through CREATOR. Four setters for the
 * farm, vet and house fields are the only way to change values after construction.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Disease implements Parcelable {
    private String causeCode;
    private String descEng;
    private String descLoc;
    private String descName;
    private double percentTarget;
    private String plantCode;
    private double weightedValue;
    private int chickQty;
    private int chickRecQty;
    private double chickRecWgh;
    private double chickWgh;
    private double endPercent;
    private double grade;
    private double percentDefect;
    private String reportName;
    private double strPercent;
    private String plantName;
    private String plantShortName;
    private int plantSeq;
    private String gradeName;
    private String farmCode;
    private String farmName;
    private String vetLicense;
    /**
     * No constructor or setter assigns flock, so it stays null unless the object was rebuilt from
     * a Parcel that carried a value.
     */
    private String flock;
    private String house;
    /**
     * Child rows of the same type, set only by the cause and description constructor; a null list
     * stays null after a Parcel round trip, and each child carries its own subList.
     */
    private ArrayList<Disease> subList;
    /**
     * Set only by the subList constructor and the full plant constructor; objects built any other
     * way report false.
     */
    private boolean calculateFlag;

    /**
     * Plant and grade row; percentDefect stays 0.0, as do all cause, count and weight fields.
     */
    public Disease(String plantCode, double grade, String plantName, String plantShortName, int plantSeq, String gradeName) {
        this.plantCode = plantCode;
        this.grade = grade;
        this.plantName = plantName;
        this.plantShortName = plantShortName;
        this.plantSeq = plantSeq;
        this.gradeName = gradeName;
    }


    /**
     * Same plant and grade row as the constructor above, with percentDefect filled in as well.
     */
    public Disease(String plantCode, double grade, double percentDefect, String plantName, String plantShortName, int plantSeq, String gradeName) {
        this.plantCode = plantCode;
        this.grade = grade;
        this.percentDefect = percentDefect;
        this.plantName = plantName;
        this.plantShortName = plantShortName;
        this.plantSeq = plantSeq;
        this.gradeName = gradeName;
    }

    /**
     * Cause entry with nested children; the list reference is stored as given, so later changes to
     * the caller's list show through getSubList.
     */
    public Disease(String causeCode, String descName, double percentTarget, ArrayList<Disease> subList, boolean calculateFlag) {
        this.causeCode = causeCode;
        this.descName = descName;
        this.percentTarget = percentTarget;
        this.subList = subList;
        this.calculateFlag = calculateFlag;
    }

    /**
     * Counts, percentages and vet license without any plant or farm names; calculateFlag stays
     * false.
     */
    public Disease(double percentTarget, int chickQty, int chickRecQty, double grade, double percentDefect, String gradeName, String vetLicense, String causeCode) {
        this.percentTarget = percentTarget;
        this.chickQty = chickQty;
        this.chickRecQty = chickRecQty;
        this.grade = grade;
        this.percentDefect = percentDefect;
        this.gradeName = gradeName;
        this.vetLicense = vetLicense;
        this.causeCode = causeCode;
    }

    /**
     * Sets only causeCode, endPercent, grade, strPercent and gradeName; every count, weight and
     * name field keeps its default.
     */
    public Disease(String causeCode, double endPercent, double grade, double strPercent, String gradeName){
        this.causeCode = causeCode;
        this.endPercent = endPercent;
        this.grade = grade;
        this.strPercent = strPercent;
        this.gradeName = gradeName;
    }

    /**
     * Fills every plant field and calculateFlag but leaves reportName, farm, vet, flock, house and
     * subList unset.
     */
    public Disease(String causeCode, String descEng, String descLoc, String descName,
                   double percentTarget, String plantCode, double weightedValue,
                   int chickQty, int chickRecQty, double chickRecWgh, double chickWgh,
                   double endPercent, double grade, double percentDefect, double strPercent,
                   String plantName, String plantShortName, int plantSeq, String gradeName,boolean calculateFlag) {
        this.causeCode = causeCode;
        this.descEng = descEng;
        this.descLoc = descLoc;
        this.descName = descName;
        this.percentTarget = percentTarget;
        this.plantCode = plantCode;
        this.weightedValue = weightedValue;
        this.chickQty = chickQty;
        this.chickRecQty = chickRecQty;
        this.chickRecWgh = chickRecWgh;
        this.chickWgh = chickWgh;
        this.endPercent = endPercent;
        this.grade = grade;
        this.percentDefect = percentDefect;
        this.strPercent = strPercent;
        this.plantName = plantName;
        this.plantShortName = plantShortName;
        this.plantSeq = plantSeq;
        this.gradeName = gradeName;
        this.calculateFlag = calculateFlag;
    }

    /**
     * Fills farm and vet fields instead of plant names; plantName, plantShortName, plantSeq,
     * reportName, house, flock and subList stay default and calculateFlag is false.
     */
    public Disease(String causeCode, String descEng, String descLoc, String descName,
                   double percentTarget, String plantCode, double weightedValue,
                   int chickQty, int chickRecQty, double chickRecWgh, double chickWgh,
                   double endPercent, double grade, double percentDefect, double strPercent,
                   String gradeName, String farmCode, String farmName, String vetLicense) {
        this.causeCode = causeCode;
        this.descEng = descEng;
        this.descLoc = descLoc;
        this.descName = descName;
        this.percentTarget = percentTarget;
        this.plantCode = plantCode;
        this.weightedValue = weightedValue;
        this.chickQty = chickQty;
        this.chickRecQty = chickRecQty;
        this.chickRecWgh = chickRecWgh;
        this.chickWgh = chickWgh;
        this.endPercent = endPercent;
        this.grade = grade;
        this.percentDefect = percentDefect;
        this.strPercent = strPercent;
        this.gradeName = gradeName;
        this.farmCode = farmCode;
        this.farmName = farmName;
        this.vetLicense = vetLicense;
    }

    /**
     * The only constructor that sets reportName and house; descEng, descLoc and the plant name
     * fields stay null.
     */
    public Disease(String causeCode, String descName, double percentTarget, String plantCode, double weightedValue,
                   int chickQty,int chickRecQty, double chickRecWgh, double chickWgh,
                   double endPercent, double grade, double percentDefect, String reportName,
                   double strPercent, String gradeName, String farmCode, String farmName, String house,
                   String vetLicense) {
        this.causeCode = causeCode;
        this.descName = descName;
        this.percentTarget = percentTarget;
        this.plantCode = plantCode;
        this.weightedValue = weightedValue;
        this.chickQty = chickQty;
        this.chickRecQty = chickRecQty;
        this.chickRecWgh = chickRecWgh;
        this.chickWgh = chickWgh;
        this.endPercent = endPercent;
        this.grade = grade;
        this.percentDefect = percentDefect;
        this.reportName = reportName;
        this.strPercent = strPercent;
        this.gradeName = gradeName;
        this.farmCode = farmCode;
        this.farmName = farmName;
        this.house = house;
        this.vetLicense = vetLicense;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel values carry no names,
     * so adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong value.
     */
    protected Disease(Parcel in) {
        causeCode = in.readString();
        descEng = in.readString();
        descLoc = in.readString();
        descName = in.readString();
        percentTarget = in.readDouble();
        plantCode = in.readString();
        weightedValue = in.readDouble();
        chickQty = in.readInt();
        chickRecQty = in.readInt();
        chickRecWgh = in.readDouble();
        chickWgh = in.readDouble();
        endPercent = in.readDouble();
        grade = in.readDouble();
        percentDefect = in.readDouble();
        reportName = in.readString();
        strPercent = in.readDouble();
        plantName = in.readString();
        plantShortName = in.readString();
        plantSeq = in.readInt();
        gradeName = in.readString();
        farmCode = in.readString();
        farmName = in.readString();
        vetLicense = in.readString();
        flock = in.readString();
        house = in.readString();
        // Children are rebuilt through CREATOR, so nesting recurses to whatever depth the writer
        // produced.
        subList = in.createTypedArrayList(Disease.CREATOR);
        // Booleans travel as one byte: true is written as 1, and 1 != 0 reads back true; 0 reads
        // back false.
        calculateFlag = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel, and the
     * Parcel constructor also passes it to createTypedArrayList for subList.
     */
    public static final Creator<Disease> CREATOR = new Creator<Disease>() {
        @Override
        public Disease createFromParcel(Parcel in) {
            return new Disease(in);
        }

        @Override
        public Disease[] newArray(int size) {
            return new Disease[size];
        }
    };

    public String getCauseCode() {
        return causeCode;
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

    public double getPercentTarget() {
        return percentTarget;
    }

    public String getPlantCode() {
        return plantCode;
    }

    public double getWeightedValue() {
        return weightedValue;
    }

    public int getChickQty() {
        return chickQty;
    }

    public int getChickRecQty() {
        return chickRecQty;
    }

    public double getChickRecWgh() {
        return chickRecWgh;
    }

    public double getChickWgh() {
        return chickWgh;
    }

    public double getEndPercent() {
        return endPercent;
    }

    public double getGrade() {
        return grade;
    }

    public double getPercentDefect() {
        return percentDefect;
    }

    public String getReportName() {
        return reportName;
    }

    public double getStrPercent() {
        return strPercent;
    }

    public String getPlantName() {
        return plantName;
    }

    public String getPlantShortName() {
        return plantShortName;
    }

    public int getPlantSeq() {
        return plantSeq;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getVetLicense() {
        return vetLicense;
    }

    public String getFlock() {
        return flock;
    }

    public String getHouse() {
        return house;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it modifies this object's
     * children.
     */
    public ArrayList<Disease> getSubList() {
        return subList;
    }

    public boolean isCalculateFlag() {
        return calculateFlag;
    }

    /**
     * These four setters are the only way to change any field after construction.
     */
    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public void setVetLicense(String vetLicense) {
        this.vetLicense = vetLicense;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(causeCode);
        dest.writeString(descEng);
        dest.writeString(descLoc);
        dest.writeString(descName);
        dest.writeDouble(percentTarget);
        dest.writeString(plantCode);
        dest.writeDouble(weightedValue);
        dest.writeInt(chickQty);
        dest.writeInt(chickRecQty);
        dest.writeDouble(chickRecWgh);
        dest.writeDouble(chickWgh);
        dest.writeDouble(endPercent);
        dest.writeDouble(grade);
        dest.writeDouble(percentDefect);
        dest.writeString(reportName);
        dest.writeDouble(strPercent);
        dest.writeString(plantName);
        dest.writeString(plantShortName);
        dest.writeInt(plantSeq);
        dest.writeString(gradeName);
        dest.writeString(farmCode);
        dest.writeString(farmName);
        dest.writeString(vetLicense);
        dest.writeString(flock);
        dest.writeString(house);
        // Each child is written through its own writeToParcel, nesting the same layout.
        dest.writeTypedList(subList);
        dest.writeByte((byte) (calculateFlag ? 1 : 0));
    }
}
