/*
 * Holds stock quantity, weight and capacity tied to a document date, optionally broken down by
 * location, product group, brand, lot and product, with room open and close dates kept both as
 * Date and as String, and passes them between Android components as a Parcelable. The first two
 * constructors store keyCondition upper-cased, and the other two leave it null. Only the two room
 * Date fields can change after construction. The Parcel form omits every Date field, so a rebuilt
 * object keeps only the string forms of the room dates.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Freeze implements Parcelable {

    private Date stkDocDate;
    private int stockQty;
    private double stockWgh;
    private int freezeCapacity;
    private Date openRoomDate;
    private Date closeRoomDate;
    private String locationCode;
    private String locationName;
    private String productGroup;
    private String productGroupName;
    private String brandCode;
    private String lotNo;
    private String productCode;
    private String productName;
    private int boxUsage;
    /**
     * Set independently of openRoomDate and closeRoomDate; the setters below change only the Date
     * fields and leave these strings as constructed.
     */
    private String openRoomDateStr;
    private String closeRoomDateStr;
    private String keyCondition;


    /**
     * Summary row; keyCondition is upper-cased here, so "abc" is stored as "ABC", and a null
     * keyCondition throws NullPointerException.
     */
    public Freeze(Date stkDocDate, int stockQty, double stockWgh, int freezeCapacity, String keyCondition) {
        this.stkDocDate = stkDocDate;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.freezeCapacity = freezeCapacity;
        this.keyCondition = keyCondition.toUpperCase();
    }

    /**
     * Adds location and room dates; keyCondition is upper-cased the same way and a null value
     * throws NullPointerException.
     */
    public Freeze(Date stkDocDate, int stockQty, double stockWgh, int freezeCapacity, Date openRoomDate,
                  Date closeRoomDate, String locationCode, String locationName, String openRoomDateStr, String closeRoomDateStr,
                  String keyCondition) {
        this.stkDocDate = stkDocDate;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.freezeCapacity = freezeCapacity;
        this.openRoomDate = openRoomDate;
        this.closeRoomDate = closeRoomDate;
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.openRoomDateStr = openRoomDateStr;
        this.closeRoomDateStr = closeRoomDateStr;
        this.keyCondition = keyCondition.toUpperCase();
    }

    /**
     * Adds product group with room dates; keyCondition is not a parameter and stays null.
     */
    public Freeze(Date stkDocDate, int stockQty, double stockWgh, int freezeCapacity, Date openRoomDate,
                  Date closeRoomDate, String locationCode, String locationName, String productGroup,
                  String productGroupName, String openRoomDateStr, String closeRoomDateStr) {
        this.stkDocDate = stkDocDate;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.freezeCapacity = freezeCapacity;
        this.openRoomDate = openRoomDate;
        this.closeRoomDate = closeRoomDate;
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.productGroup = productGroup;
        this.productGroupName = productGroupName;
        this.openRoomDateStr = openRoomDateStr;
        this.closeRoomDateStr = closeRoomDateStr;
    }

    /**
     * Product and lot row with boxUsage; room dates and their strings stay null, as does
     * keyCondition.
     */
    public Freeze(Date stkDocDate, int stockQty, double stockWgh, int freezeCapacity,
                  String locationCode, String locationName, String productGroup, String productGroupName,
                  String brandCode, String lotNo, String productCode, String productName, int boxUsage) {
        this.stkDocDate = stkDocDate;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.freezeCapacity = freezeCapacity;
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.productGroup = productGroup;
        this.productGroupName = productGroupName;
        this.brandCode = brandCode;
        this.lotNo = lotNo;
        this.productCode = productCode;
        this.productName = productName;
        this.boxUsage = boxUsage;
    }

    /**
     * Reads 15 fields in writeToParcel's order; stkDocDate, openRoomDate and closeRoomDate are not
     * in the parcel and come back null, so only the string forms of the room dates survive a round
     * trip.
     */
    protected Freeze(Parcel in) {
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        freezeCapacity = in.readInt();
        openRoomDateStr = in.readString();
        closeRoomDateStr = in.readString();
        locationCode = in.readString();
        locationName = in.readString();
        productGroup = in.readString();
        productGroupName = in.readString();
        brandCode = in.readString();
        lotNo = in.readString();
        productCode = in.readString();
        productName = in.readString();
        boxUsage = in.readInt();
        // Read back as written, so a value upper-cased by a constructor stays upper-case and no
        // case change is applied here.
        keyCondition = in.readString();
    }

    /**
     * Android looks up this CREATOR to rebuild Freeze objects and arrays from a Parcel.
     */
    public static final Creator<Freeze> CREATOR = new Creator<Freeze>() {
        @Override
        public Freeze createFromParcel(Parcel in) {
            return new Freeze(in);
        }

        @Override
        public Freeze[] newArray(int size) {
            return new Freeze[size];
        }
    };

    public Date getStkDocDate() {
        return stkDocDate;
    }

    public int getStockQty() {
        return stockQty;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public int getFreezeCapacity() {
        return freezeCapacity;
    }

    public Date getOpenRoomDate() {
        return openRoomDate;
    }

    public Date getCloseRoomDate() {
        return closeRoomDate;
    }

    /**
     * Replaces only the Date; openRoomDateStr keeps its constructed value.
     */
    public void setOpenRoomDate(Date openRoomDate) {
        this.openRoomDate = openRoomDate;
    }

    /**
     * Replaces only the Date; closeRoomDateStr keeps its constructed value.
     */
    public void setCloseRoomDate(Date closeRoomDate) {
        this.closeRoomDate = closeRoomDate;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public String getLotNo() {
        return lotNo;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getBoxUsage() {
        return boxUsage;
    }

    public String getOpenRoomDateStr() {
        return openRoomDateStr;
    }

    public String getCloseRoomDateStr() {
        return closeRoomDateStr;
    }

    public String getKeyCondition() {
        return keyCondition;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeInt(freezeCapacity);
        dest.writeString(openRoomDateStr);
        dest.writeString(closeRoomDateStr);
        dest.writeString(locationCode);
        dest.writeString(locationName);
        dest.writeString(productGroup);
        dest.writeString(productGroupName);
        dest.writeString(brandCode);
        dest.writeString(lotNo);
        dest.writeString(productCode);
        dest.writeString(productName);
        dest.writeInt(boxUsage);
        dest.writeString(keyCondition);
    }
}
