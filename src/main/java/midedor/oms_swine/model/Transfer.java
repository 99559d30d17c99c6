/*
 * Holds one stock document row (plant, document date and type, weight, location, lot, product and
 * aging) and can nest further Transfer rows in transferList. It travels between Android components
 * through Parcel. writeToParcel and the Parcel constructor share a fixed field order. The nested
 * list is written and rebuilt with the same CREATOR, so children are parcelled recursively.
 * Constructors set only what they take, and transferList is filled only through setTransferList or
 * from a Parcel.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Transfer implements Parcelable {

    public static final Creator<Transfer> CREATOR = new Creator<Transfer>() {
        @Override
        public Transfer createFromParcel(Parcel in) {
            return new Transfer(in);
        }

        @Override
        public Transfer[] newArray(int size) {
            return new Transfer[size];
        }
    };
    private String plantCode;
    private Date stkDocDate;
    private String stkDocType;
    private double stockWgh;
    /**
     * A string form of the date kept beside stkDocDate. The two are set separately, and nothing
     * here keeps them in agreement.
     */
    private String stkDocDateStr;
    /**
     * Child rows of the same type. The field is null unless set, and setter and getter pass the
     * same list reference through without copying.
     */
    private List<Transfer> transferList;
    private String locationCode;
    private String locationName;
    private String lotNo;
    private String productCode;
    /**
     * A primitive double, so it reads 0 when no constructor set it, even though its accessors use
     * Double.
     */
    private double aging;
    private String productName;

    /**
     * Sets the five document fields. Location, lot and product stay null and aging stays 0.
     */
    public Transfer(String plantCode, Date stkDocDate, String stkDocType, double stockWgh, String stkDocDateStr){
        this.plantCode = plantCode;
        this.stkDocDate = stkDocDate;
        this.stkDocType = stkDocType;
        this.stockWgh = stockWgh;
        this.stkDocDateStr = stkDocDateStr;
    }

    public Transfer(String plantCode, Date stkDocDate, String stkDocType, double stockWgh, String stkDocDateStr,
                    String locationCode, String locationName){
        this.plantCode = plantCode;
        this.stkDocDate = stkDocDate;
        this.stkDocType = stkDocType;
        this.stockWgh = stockWgh;
        this.stkDocDateStr = stkDocDateStr;
        this.locationCode = locationCode;
        this.locationName = locationName;
    }

    /**
     * The full form. aging comes between productCode and productName here, while the Parcel stream
     * puts productName before aging.
     */
    public Transfer(String plantCode, Date stkDocDate, String stkDocType, double stockWgh, String stkDocDateStr,
                    String locationCode, String locationName, String lotNo, String productCode, double aging, String productName){
        this.plantCode = plantCode;
        this.stkDocDate = stkDocDate;
        this.stkDocType = stkDocType;
        this.stockWgh = stockWgh;
        this.stkDocDateStr = stkDocDateStr;
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.lotNo = lotNo;
        this.productCode = productCode;
        this.aging = aging;
        this.productName = productName;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected Transfer(Parcel in) {
        plantCode = in.readString();
        stkDocDate = (Date) in.readSerializable();
        stkDocType = in.readString();
        stockWgh = in.readDouble();
        stkDocDateStr = in.readString();
        // createTypedArrayList calls CREATOR once per child and returns null when a null list was
        // written, so transferList comes back as null or as a list.
        transferList = in.createTypedArrayList(CREATOR);
        locationCode = in.readString();
        locationName = in.readString();
        lotNo = in.readString();
        productCode = in.readString();
        productName = in.readString();
        aging = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plantCode);
        dest.writeSerializable(stkDocDate);
        dest.writeString(stkDocType);
        dest.writeDouble(stockWgh);
        dest.writeString(stkDocDateStr);
        // writeTypedList writes a marker for a null list and otherwise runs each child's
        // writeToParcel in turn.
        dest.writeTypedList(transferList);
        dest.writeString(locationCode);
        dest.writeString(locationName);
        dest.writeString(lotNo);
        dest.writeString(productCode);
        // productName comes before aging both here and in the reader. Moving either one in only
        // one method shifts the values that follow.
        dest.writeString(productName);
        dest.writeDouble(aging);
    }


    public String getPlantCode() {
        return plantCode;
    }

    public Date getStkDocDate() {
        return stkDocDate;
    }

    public String getStkDocType() {
        return stkDocType;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public void setPlantCode(String plantCode) {
        this.plantCode = plantCode;
    }

    public void setStkDocDate(Date stkDocDate) {
        this.stkDocDate = stkDocDate;
    }

    public void setStkDocType(String stkDocType) {
        this.stkDocType = stkDocType;
    }

    public void setStockWgh(double stockWgh) {
        this.stockWgh = stockWgh;
    }

    public List<Transfer> getTransferList() {
        return transferList;
    }

    public void setTransferList(List<Transfer> transferList) {
        this.transferList = transferList;
    }

    public String getStkDocDateStr() {
        return stkDocDateStr;
    }

    public void setStkDocDateStr(String stkDocDateStr) {
        this.stkDocDateStr = stkDocDateStr;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLotNo() {
        return lotNo;
    }

    public void setLotNo(String lotNo) {
        this.lotNo = lotNo;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Boxes the primitive field, so it never returns null.
     */
    public Double getAging() {
        return aging;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAging(Double aging) {
        this.aging = aging;
    }
}
