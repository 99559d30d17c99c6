/*
 * Holds shrimp cost rows keyed by crop date, chick, farm and house, and can nest a list of its own
 * rows to form a two-level grouping. Rows built with chickName come without children, while the
 * list-taking constructors build a parent around its children, either by date or by farm and
 * house. Parcelling writes and reads fields in one shared order and recurses into the nested list,
 * so whole trees pass between Android components.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class ShrimpCost implements Parcelable {
    /**
     * Combined key set by string concatenation in the two constructors that take farmCode and
     * houseCode. For example, "F1" and "H2" give "F1H2", and a null part is appended as the text
     * "null".
     */
    private String farmHouse;
    private String farmCode, farmName, houseCode;

    private String chickCode;
    private Date crpDate;
    private String chickName;
    private double expenseAmount;
    private double farmWgh;
    private double stdExpense;

    /**
     * Children of a grouped row; null on rows built by constructors that take no list.
     */
    private List<ShrimpCost> shrimpCostList;

    public ShrimpCost(String chickCode, Date crpDate, String chickName, double expenseAmount, double farmWgh, double stdExpense) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.chickName = chickName;
        this.expenseAmount = expenseAmount;
        this.farmWgh = farmWgh;
        this.stdExpense = stdExpense;
    }

    /**
     * Group by crpDate. expenseAmount and farmWgh are stored as passed alongside the child list;
     * no totals are computed from the children here.
     */
    public ShrimpCost(Date crpDate, double expenseAmount, double farmWgh, List<ShrimpCost> shrimpCostList) {
        this.crpDate = crpDate;
        this.expenseAmount = expenseAmount;
        this.farmWgh = farmWgh;
        this.shrimpCostList = shrimpCostList;
    }

    public ShrimpCost(String chickCode, Date crpDate, String chickName, double expenseAmount, double farmWgh, double stdExpense, String farmCode, String farmName, String houseCode) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.chickName = chickName;
        this.expenseAmount = expenseAmount;
        this.farmWgh = farmWgh;
        this.stdExpense = stdExpense;
        this.farmCode = farmCode;
        this.farmName = farmName;
        this.houseCode = houseCode;
        this.farmHouse = farmCode + houseCode;
    }

    /**
     * Group by farm and house. It takes a weight and a child list but no expense, so expenseAmount
     * stays 0 unless set later.
     */
    public ShrimpCost(double farmWgh, List<ShrimpCost> shrimpCostList, String farmCode, String farmName, String houseCode) {
        this.farmWgh = farmWgh;
        this.shrimpCostList = shrimpCostList;
        this.farmCode = farmCode;
        this.farmName = farmName;
        this.houseCode = houseCode;
        this.farmHouse = farmCode + houseCode;
    }

    public ShrimpCost(String chickName, double expenseAmount, double farmWgh, double stdExpense) {
        this.chickName = chickName;
        this.expenseAmount = expenseAmount;
        this.farmWgh = farmWgh;
        this.stdExpense = stdExpense;
    }

    /**
     * Mirrors the writeToParcel order exactly. The nested list is rebuilt element by element
     * through CREATOR, recursing into each child's own list, and crpDate comes back through Java
     * serialization.
     */
    protected ShrimpCost(Parcel in) {
        chickCode = in.readString();
        chickName = in.readString();
        expenseAmount = in.readDouble();
        farmWgh = in.readDouble();
        stdExpense = in.readDouble();
        shrimpCostList = in.createTypedArrayList(ShrimpCost.CREATOR);
        farmCode = in.readString();
        farmName = in.readString();
        houseCode = in.readString();
        crpDate = (Date) in.readSerializable();
        farmHouse = in.readString();
    }

    public static final Creator<ShrimpCost> CREATOR = new Creator<ShrimpCost>() {
        @Override
        public ShrimpCost createFromParcel(Parcel in) {
            return new ShrimpCost(in);
        }

        @Override
        public ShrimpCost[] newArray(int size) {
            return new ShrimpCost[size];
        }
    };

    public String getChickCode() {
        return chickCode;
    }

    public void setChickCode(String chickCode) {
        this.chickCode = chickCode;
    }

    public Date getCrpDate() {
        return crpDate;
    }

    public void setCrpDate(Date crpDate) {
        this.crpDate = crpDate;
    }

    public String getChickName() {
        return chickName;
    }

    public void setChickName(String chickName) {
        this.chickName = chickName;
    }

    public double getExpenseAmount() {
        return expenseAmount;
    }

    public void setExpenseAmount(double expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public double getFarmWgh() {
        return farmWgh;
    }

    public void setFarmWgh(double farmWgh) {
        this.farmWgh = farmWgh;
    }

    public double getStdExpense() {
        return stdExpense;
    }

    public void setStdExpense(double stdExpense) {
        this.stdExpense = stdExpense;
    }

    public List<ShrimpCost> getShrimpCostList() {
        return shrimpCostList;
    }

    public void setShrimpCostList(List<ShrimpCost> shrimpCostList) {
        this.shrimpCostList = shrimpCostList;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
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

    public String getFarmHouse() {
        return farmHouse;
    }

    /**
     * Overwrites the combined key on its own. setFarmCode and setHouseCode do not refresh it, so
     * changing only the codes leaves farmHouse holding the old combination.
     */
    public void setFarmHouse(String farmHouse) {
        this.farmHouse = farmHouse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chickCode);
        dest.writeString(chickName);
        dest.writeDouble(expenseAmount);
        dest.writeDouble(farmWgh);
        dest.writeDouble(stdExpense);
        // Writes each child through its own writeToParcel, so every extra level of nesting adds
        // that level's rows to the parcel.
        dest.writeTypedList(shrimpCostList);
        dest.writeString(farmCode);
        dest.writeString(farmName);
        dest.writeString(houseCode);
        // The date goes through Java serialization here, rather than as milliseconds after a
        // presence byte as the Shrimp model does.
        dest.writeSerializable(crpDate);
        dest.writeString(farmHouse);
    }
}
