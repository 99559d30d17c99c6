/*
 * Holds one stock item's product, location, quantity, weight, aging and lot values, plus an
 * expired flag and production date, and moves it between Android components as a Parcelable. Three
 * constructors fill different subsets, and fields a constructor skips keep Java defaults. There
 * are no setters, so values are fixed once built. writeToParcel and the Parcel constructor share
 * one field order that differs from the declaration order, with productionDate and expired last.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Expire implements Parcelable {

    private Date productionDate;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    private String locationCode;
    private String locationNameEng;
    private String locationNameLoc;
    private String locationName;
    private int stockQty;
    private double stockWgh;
    private int aging;
    private String agingCondition;
    private int stdAging;
    private int warningAging;
    private String lotNo;
    /**
     * Set only by the second constructor; objects from the other two always report false.
     */
    private boolean expired;

    /**
     * Sets stdAging and warningAging but no location, lot or production date; expired stays false.
     */
    public Expire(String productCode, String productNameEng, String productNameLoc,
                  String productName, int stockQty, double stockWgh, int aging,
                  String agingCondition, int stdAging, int warningAging) {
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.aging = aging;
        this.agingCondition = agingCondition;
        this.stdAging = stdAging;
        this.warningAging = warningAging;
    }

    /**
     * The only constructor that sets expired; agingCondition, stdAging, warningAging, lotNo,
     * productionDate and the location fields stay unset.
     */
    public Expire(String productCode, String productNameEng, String productNameLoc,
                  String productName, int stockQty, double stockWgh, int aging, boolean expired) {
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.aging = aging;
        this.expired = expired;
    }

    /**
     * Carries location, lot and production date; stdAging stays 0 because it is not a parameter,
     * and expired stays false.
     */
    public Expire(Date productionDate, String productCode, String productNameEng, String productNameLoc,
                  String productName, String locationCode, String locationNameEng, String locationNameLoc,
                  String locationName, int stockQty, double stockWgh, int aging, String agingCondition,
                  int warningAging, String lotNo) {
        this.productionDate = productionDate;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.locationCode = locationCode;
        this.locationNameEng = locationNameEng;
        this.locationNameLoc = locationNameLoc;
        this.locationName = locationName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.aging = aging;
        this.agingCondition = agingCondition;
        this.warningAging = warningAging;
        this.lotNo = lotNo;
    }

    /**
     * Field order here must mirror writeToParcel; productionDate is read second to last even
     * though it is declared first, so moving it on one side alone breaks every read after it.
     */
    protected Expire(Parcel in) {
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        locationCode = in.readString();
        locationNameEng = in.readString();
        locationNameLoc = in.readString();
        locationName = in.readString();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        aging = in.readInt();
        agingCondition = in.readString();
        stdAging = in.readInt();
        warningAging = in.readInt();
        lotNo = in.readString();
        // Date goes through Java serialization; a null date round-trips as null.
        productionDate = (Date) in.readSerializable();
        // true is written as byte 1, and any nonzero byte reads back true.
        expired = in.readByte() != 0;
    }

    /**
     * Android looks up this CREATOR to rebuild Expire objects and arrays from a Parcel.
     */
    public static final Creator<Expire> CREATOR = new Creator<Expire>() {
        @Override
        public Expire createFromParcel(Parcel in) {
            return new Expire(in);
        }

        @Override
        public Expire[] newArray(int size) {
            return new Expire[size];
        }
    };

    public Date getProductionDate() {
        return productionDate;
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

    public int getAging() {
        return aging;
    }

    public String getAgingCondition() {
        return agingCondition;
    }

    public int getStdAging() {
        return stdAging;
    }

    public int getWarningAging() {
        return warningAging;
    }

    public String getLotNo() {
        return lotNo;
    }

    public boolean isExpired() {
        return expired;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeString(locationCode);
        dest.writeString(locationNameEng);
        dest.writeString(locationNameLoc);
        dest.writeString(locationName);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeInt(aging);
        dest.writeString(agingCondition);
        dest.writeInt(stdAging);
        dest.writeInt(warningAging);
        dest.writeString(lotNo);
        dest.writeSerializable(productionDate);
        dest.writeByte((byte) (expired ? 1 : 0));
    }
}
