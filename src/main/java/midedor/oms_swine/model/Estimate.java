/*
 * Holds a product group row or a product row of order, production and stock weights, with an
 * optional stock document date and a nested list of child Estimate rows, and passes it between
 * Android components as a Parcelable. One constructor fills the group fields and the date, the
 * other fills the product fields. estimateList is set only through its setter and is parceled
 * recursively.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Estimate implements Parcelable {

    private String PG2;
    private String PG2Name;
    private String productName;
    private String productCode;
    private double orderWgh;
    private double productionWgh;
    private double stockWgh;
    private Date stockDocDate;
    private List<Estimate> estimateList;

    public Estimate(String PG2, String PG2Name, double orderWgh, double productionWgh, Date stockDocDate, double stockWgh) {
        this.PG2 = PG2;
        this.PG2Name = PG2Name;
        this.orderWgh = orderWgh;
        this.productionWgh = productionWgh;
        this.stockDocDate = stockDocDate;
        this.stockWgh = stockWgh;
    }

    /**
     * Product row: PG2, PG2Name and stockDocDate stay null.
     */
    public Estimate(String productCode,String productName,double orderWgh,double productionWgh,double stockWgh) {
        this.productCode = productCode;
        this.orderWgh = orderWgh;
        this.productionWgh = productionWgh;
        this.stockWgh = stockWgh;
        this.productName = productName;
    }

    /**
     * Field order must mirror writeToParcel exactly, or every later read lands on the wrong value.
     */
    protected Estimate(Parcel in) {
        PG2 = in.readString();
        PG2Name = in.readString();
        productName = in.readString();
        productCode = in.readString();
        orderWgh = in.readDouble();
        productionWgh = in.readDouble();
        stockWgh = in.readDouble();
        // Date is not a Parcel primitive, so it goes through Java serialization; a null date reads
        // back as null.
        stockDocDate = (Date) in.readSerializable();
        estimateList = in.createTypedArrayList(Estimate.CREATOR);
    }

    public static final Creator<Estimate> CREATOR = new Creator<Estimate>() {
        @Override
        public Estimate createFromParcel(Parcel in) {
            return new Estimate(in);
        }

        @Override
        public Estimate[] newArray(int size) {
            return new Estimate[size];
        }
    };

    public String getPG2() {
        return PG2;
    }

    public String getPG2Name() {
        return PG2Name;
    }

    /**
     * The weight getters box the stored primitive into Double, so they never return null and an
     * unset weight comes back as 0.0.
     */
    public Double getOrderWgh() {
        return orderWgh;
    }

    public Double getProductionWgh() {
        return productionWgh;
    }

    public Double getStockWgh() {
        return stockWgh;
    }

    public Date getStockDocDate() {
        return stockDocDate;
    }

    public List<Estimate> getEstimateList() {
        return estimateList;
    }

    public void setEstimateList(List<Estimate> estimateList) {
        this.estimateList = estimateList;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PG2);
        dest.writeString(PG2Name);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeDouble(orderWgh);
        dest.writeDouble(productionWgh);
        dest.writeDouble(stockWgh);
        dest.writeSerializable(stockDocDate);
        dest.writeTypedList(estimateList);
    }
}
