/*
 * Holds one row of accounting report data as a Parcelable so it can be passed between Android
 * components. Each constructor fills a different subset of fields, and the fields it skips stay at
 * their defaults of null, 0.0 or 0. Callers should therefore read only the getters that match the
 * constructor they used. writeToParcel and the protected Parcel constructor must handle fields in
 * the same order. CREATOR links the two and also rebuilds the nested rows in subList. stockWgh is
 * the only field with a setter.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Accounting implements Parcelable {
    private String plantCode;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    private double stockWgh;
    private String reportName;
    private double netAmount;
    private String costMonth;
    private double costPrice;
    private String dateMonth;
    private double maxUnitPrice;
    private double minUnitPrice;
    private String unitAmount;
    private double unitPrice;
    private Date startDate;
    private Date endDate;
    /**
     * No constructor sets this, so it stays null unless the object was rebuilt from a parcel that
     * carried a list.
     */
    private List<Accounting> subList;
    private double costAmount;
    private double profitAmount;
    private String warehouseType;
    private String agingCondition;
    private int startAging;
    private int endAging;
    private String productGroupCode;
    private String productGroupNameEng;
    private String productGroupNameLoc;
    private String productGroupName;
    private String productCategory;

    /**
     * Builds a product stock row tied to a product group and category; report, price, date and
     * aging fields stay unset.
     */
    public Accounting(String plantCode, String productCode, String productNameEng, String productNameLoc, String productName,
                      double stockWgh, String productGroupCode, String productGroupNameEng, String productGroupNameLoc, String productGroupName,
                      String productCategory) {
        this.plantCode = plantCode;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.stockWgh = stockWgh;
        this.productGroupCode = productGroupCode;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.productCategory = productCategory;
    }

    /**
     * Builds a per-month report row with a unit price range, cost and profit; product and date
     * fields stay null.
     */
    public Accounting(String reportName, double netAmount, String dateMonth, double maxUnitPrice, double minUnitPrice,
                      String unitAmount, double costAmount, double profitAmount) {
        this.reportName = reportName;
        this.netAmount = netAmount;
        this.dateMonth = dateMonth;
        this.maxUnitPrice = maxUnitPrice;
        this.minUnitPrice = minUnitPrice;
        this.unitAmount = unitAmount;
        this.costAmount = costAmount;
        this.profitAmount = profitAmount;
    }

    /**
     * Builds a report row holding one unit price for the span from startDate to endDate.
     */
    public Accounting(String reportName, double unitPrice, Date startDate, Date endDate) {
        this.reportName = reportName;
        this.unitPrice = unitPrice;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Builds a row like the four-argument date constructor, adding a cost month and cost price.
     */
    public Accounting(String reportName, String costMonth, double costPrice, double unitPrice, Date startDate, Date endDate) {
        this.reportName = reportName;
        this.costMonth = costMonth;
        this.costPrice = costPrice;
        this.unitPrice = unitPrice;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Builds a row holding only a report name with a cost month and price; unitPrice and both
     * dates stay at their defaults.
     */
    public Accounting(String reportName, String costMonth, double costPrice) {
        this.reportName = reportName;
        this.costMonth = costMonth;
        this.costPrice = costPrice;
    }

    /**
     * Builds a product stock row with warehouse type and an aging condition bounded by startAging
     * and endAging; product group fields stay null.
     */
    public Accounting(String plantCode, String productCode, String productNameEng, String productNameLoc, String productName, double stockWgh,
                      String warehouseType, String agingCondition, int startAging, int endAging) {
        this.plantCode = plantCode;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.stockWgh = stockWgh;
        this.warehouseType = warehouseType;
        this.agingCondition = agingCondition;
        this.startAging = startAging;
        this.endAging = endAging;
    }

    /**
     * Builds an aging row with a weight and aging bounds but no product or plant identity, so
     * every string getter except getAgingCondition returns null.
     */
    public Accounting(double stockWgh, String agingCondition, int startAging, int endAging) {
        this.stockWgh = stockWgh;
        this.agingCondition = agingCondition;
        this.startAging = startAging;
        this.endAging = endAging;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Swapping two readDouble calls
     * would quietly swap values, and swapping a string read with a double read would misread every
     * later field.
     */
    protected Accounting(Parcel in) {
        plantCode = in.readString();
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        stockWgh = in.readDouble();
        reportName = in.readString();
        netAmount = in.readDouble();
        costMonth = in.readString();
        costPrice = in.readDouble();
        dateMonth = in.readString();
        maxUnitPrice = in.readDouble();
        minUnitPrice = in.readDouble();
        unitAmount = in.readString();
        unitPrice = in.readDouble();
        // Rebuilds each nested row through this class's own CREATOR, so a nested subList is read
        // recursively with this same constructor.
        subList = in.createTypedArrayList(Accounting.CREATOR);
        costAmount = in.readDouble();
        profitAmount = in.readDouble();
        warehouseType = in.readString();
        agingCondition = in.readString();
        startAging = in.readInt();
        endAging = in.readInt();
        productGroupCode = in.readString();
        productGroupNameEng = in.readString();
        productGroupNameLoc = in.readString();
        productGroupName = in.readString();
        productCategory = in.readString();
    }

    public String getPlantCode() {
        return plantCode;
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

    public double getStockWgh() {
        return stockWgh;
    }

    public String getReportName() {
        return reportName;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public String getCostMonth() {
        return costMonth;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public String getDateMonth() {
        return dateMonth;
    }

    public double getMaxUnitPrice() {
        return maxUnitPrice;
    }

    public double getMinUnitPrice() {
        return minUnitPrice;
    }

    public String getUnitAmount() {
        return unitAmount;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Null unless the object was made with one of the constructors that take dates.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object; it may
     * be null.
     */
    public List<Accounting> getSubList() {
        return subList;
    }

    public double getCostAmount() {
        return costAmount;
    }

    public double getProfitAmount() {
        return profitAmount;
    }

    public String getWarehouseType() {
        return warehouseType;
    }

    public String getAgingCondition() {
        return agingCondition;
    }

    public int getStartAging() {
        return startAging;
    }

    public int getEndAging() {
        return endAging;
    }

    public String getProductGroupCode() {
        return productGroupCode;
    }

    public String getProductGroupNameEng() {
        return productGroupNameEng;
    }

    public String getProductGroupNameLoc() {
        return productGroupNameLoc;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getProductCategory() {
        return productCategory;
    }

    /**
     * The only mutator, so a row's weight can be changed after construction while every other
     * field stays fixed.
     */
    public void setStockWgh(double stockWgh) {
        this.stockWgh = stockWgh;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read at the same position in the Parcel constructor. Adding
        // a field means adding it at the same spot in both places.
        dest.writeString(plantCode);
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeDouble(stockWgh);
        dest.writeString(reportName);
        dest.writeDouble(netAmount);
        dest.writeString(costMonth);
        dest.writeDouble(costPrice);
        dest.writeString(dateMonth);
        dest.writeDouble(maxUnitPrice);
        dest.writeDouble(minUnitPrice);
        dest.writeString(unitAmount);
        dest.writeDouble(unitPrice);
        // Writes each element through its own writeToParcel, so nested rows are serialized
        // recursively in the same field order.
        dest.writeTypedList(subList);
        dest.writeDouble(costAmount);
        dest.writeDouble(profitAmount);
        dest.writeString(warehouseType);
        dest.writeString(agingCondition);
        dest.writeInt(startAging);
        dest.writeInt(endAging);
        dest.writeString(productGroupCode);
        dest.writeString(productGroupNameEng);
        dest.writeString(productGroupNameLoc);
        dest.writeString(productGroupName);
        dest.writeString(productCategory);
    }

    /**
     * Required by the Parcelable contract. Parcel uses it to rebuild rows, and the Parcel
     * constructor also uses it for subList elements.
     */
    public static final Creator<Accounting> CREATOR = new Creator<Accounting>() {
        @Override
        public Accounting createFromParcel(Parcel in) {
            return new Accounting(in);
        }

        @Override
        public Accounting[] newArray(int size) {
            // Lets Parcel allocate a typed array of the requested size when reading arrays of this
            // class.
            return new Accounting[size];
        }
    };
}
