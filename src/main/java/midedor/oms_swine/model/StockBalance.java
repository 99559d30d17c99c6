/*
 * Holds one stock figure (location, optional product or lot, quantity, weight, aging fields and
 * capacity data) and can pass between Android components as a Parcelable. Seven public
 * constructors each fill a different subset of fields, and everything else stays null or 0. A few
 * aging and condition fields have setters and can change after construction. writeToParcel and the
 * Parcel constructor carry 24 values in matching order, and capacity is the one field left out.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockBalance implements Parcelable {

    private String locationCode;
    private String locationNameEng;
    private String locationNameLoc;
    private String locationName;
    private int stockQty;
    private double stockWgh;
    private String aging;
    private String agingCondition;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    private String lotNo;
    private String startAging;
    private String endAging;
    private double usage;
    private double available;
    private int stdAging;
    private String keyCondition;
    private String overStdAging;

    public double getStockWghOver() {
        return stockWghOver;
    }

    public double getStockWghUnder() {
        return stockWghUnder;
    }

    public String getStockUnit() {
        return stockUnit;
    }

    public String getUnitCapacity() {
        return unitCapacity;
    }

    /**
     * Set only by the eight-argument constructor that takes stockWgh as its third argument; 0
     * otherwise.
     */
    private double stockWghOver;
    private double stockWghUnder;

    /**
     * startAging, endAging, stdAging, agingCondition and keyCondition can be changed after
     * construction. These setters store whatever they are given, null included.
     */
    public void setStartAging(String startAging) {
        this.startAging = startAging;
    }

    public String getEndAging() {
        return endAging;
    }

    public void setEndAging(String endAging) {
        this.endAging = endAging;
    }

    public void setStdAging(int stdAging) {
        this.stdAging = stdAging;
    }

    public void setAgingCondition(String agingCondition) {
        this.agingCondition = agingCondition;
    }

    public void setKeyCondition(String keyCondition) {
        this.keyCondition = keyCondition;
    }

    /**
     * stockUnit is set by three constructors; unitCapacity and capacity are set only by the
     * nine-argument one.
     */
    private String stockUnit;
    private String unitCapacity;
    /**
     * A boxed Double, so it can be null. It is null unless the nine-argument constructor received
     * a non-null value. It is never parcelled, so a copy rebuilt from a parcel always has null.
     * Unboxing it into a double without a null check throws NullPointerException.
     */
    private Double capacity;

    public Double getCapacity() {
        return capacity;
    }

    /**
     * Location plus an aging range given as two strings; quantity and weight follow the strings.
     * Product, lot and condition fields stay null.
     */
    public StockBalance(String locationCode, String locationNameEng, String locationNameLoc, String locationName, String startAging, String endAging, int stockQty, double stockWgh) {
        this.locationCode = locationCode;
        this.locationNameEng = locationNameEng;
        this.locationNameLoc = locationNameLoc;
        this.locationName = locationName;
        this.startAging = startAging;
        this.endAging = endAging;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
    }

    /**
     * Location summary with aging condition, key condition, overStdAging text and the standard
     * aging as an int. Product and lot fields stay null.
     */
    public StockBalance(String locationCode, String locationNameEng, String locationNameLoc, String locationName, int stockQty, double stockWgh, String agingCondition, String keyCondition, String overStdAging, int stdAging) {
        this.locationCode = locationCode;
        this.locationNameEng = locationNameEng;
        this.locationNameLoc = locationNameLoc;
        this.locationName = locationName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.agingCondition = agingCondition;
        this.keyCondition = keyCondition;
        this.overStdAging = overStdAging;
        this.stdAging = stdAging;
    }

    /**
     * Location and product row; no aging or condition fields are set.
     */
    public StockBalance(String locationCode, String locationNameEng, String locationNameLoc, String locationName, String productCode, String productNameEng, String productNameLoc, String productName, int stockQty, double stockWgh) {
        this.locationCode = locationCode;
        this.locationNameEng = locationNameEng;
        this.locationNameLoc = locationNameLoc;
        this.locationName = locationName;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
    }

    /**
     * Lot row holding only lot number, quantity, weight, aging and aging condition. Location
     * fields stay null.
     */
    public StockBalance(String lotNo, int stockQty, double stockWgh, String aging, String agingCondition) {
        this.lotNo = lotNo;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.aging = aging;
        this.agingCondition = agingCondition;
    }

    /**
     * usage and available are stored as given and are not derived from capacity or stockWgh.
     * capacity may be passed as null.
     */
    public StockBalance(String locationCode, String locationName, int stockQty, double stockWgh, double usage, double available, String stockUnit, String unitCapacity, Double capacity) {
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.usage = usage;
        this.available = available;
        this.stockUnit = stockUnit;
        this.unitCapacity = unitCapacity;
        this.capacity = capacity;

    }

    /**
     * Three constructors take eight arguments, and the compiler tells them apart by type. Here the
     * third argument is stockWgh (double) and the fourth a String, whereas in the constructor
     * below the third is an int quantity and the fourth the weight. stockQty stays 0 here.
     */
    public StockBalance(String locationCode, String locationName, double stockWgh, String agingCondition, int stdAging, double stockWghOver, double stockWghUnder, String stockUnit) {
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.stockWgh = stockWgh;
        this.agingCondition = agingCondition;
        this.stdAging = stdAging;
        this.stockWghOver = stockWghOver;
        this.stockWghUnder = stockWghUnder;
        this.stockUnit = stockUnit;
    }

    /**
     * Like the constructor above, but it takes a quantity and overStdAging text instead of the
     * over and under weights, which stay 0.
     */
    public StockBalance(String locationCode, String locationName, int stockQty, double stockWgh, String agingCondition, String overStdAging, int stdAging, String stockUnit) {
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.agingCondition = agingCondition;
        this.overStdAging = overStdAging;
        this.stdAging = stdAging;
        this.stockUnit = stockUnit;

    }

    /**
     * Must mirror writeToParcel value by value. For example, stockQty is the fifth value, read
     * with readInt, and stdAging is the twentieth, also read with readInt. capacity is not read,
     * so it stays null.
     */
    protected StockBalance(Parcel in) {
        locationCode = in.readString();
        locationNameEng = in.readString();
        locationNameLoc = in.readString();
        locationName = in.readString();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        aging = in.readString();
        agingCondition = in.readString();
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        lotNo = in.readString();
        startAging = in.readString();
        endAging = in.readString();
        usage = in.readDouble();
        available = in.readDouble();
        keyCondition = in.readString();
        overStdAging = in.readString();
        stdAging = in.readInt();
        stockWghOver = in.readDouble();
        stockWghUnder = in.readDouble();
        stockUnit = in.readString();
        unitCapacity = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a parcel. newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<StockBalance> CREATOR = new Creator<StockBalance>() {
        @Override
        public StockBalance createFromParcel(Parcel in) {
            return new StockBalance(in);
        }

        @Override
        public StockBalance[] newArray(int size) {
            return new StockBalance[size];
        }
    };

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationNameEng() {
        return locationNameEng;
    }

    public String getLocationNameLoc() {
        return locationNameLoc;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getStockQty() {
        return stockQty;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public String getAging() {
        return aging;
    }

    public String getAgingCondition() {
        return agingCondition;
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

    public String getLotNo() {
        return lotNo;
    }

    public String getStartAging() {
        return startAging;
    }

    public double getUsage() {
        return usage;
    }

    public double getAvailable() {
        return available;
    }

    public int getStdAging() {
        return stdAging;
    }

    public String getKeyCondition() {
        return keyCondition;
    }

    public String getOverStdAging() {
        return overStdAging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 24 values in the order the Parcel constructor reads them, leaving out capacity; flags
     * is unused. A new field must go at the same position in both methods, and each writeInt or
     * writeDouble must be matched by readInt or readDouble there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationCode);
        dest.writeString(locationNameEng);
        dest.writeString(locationNameLoc);
        dest.writeString(locationName);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeString(aging);
        dest.writeString(agingCondition);
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeString(lotNo);
        dest.writeString(startAging);
        dest.writeString(endAging);
        dest.writeDouble(usage);
        dest.writeDouble(available);
        dest.writeString(keyCondition);
        dest.writeString(overStdAging);
        dest.writeInt(stdAging);
        dest.writeDouble(stockWghOver);
        dest.writeDouble(stockWghUnder);
        dest.writeString(stockUnit);
        dest.writeString(unitCapacity);
    }
}
