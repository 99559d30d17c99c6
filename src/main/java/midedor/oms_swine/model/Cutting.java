/*
 * Holds one row of cutting stock figures and passes it between Android components as a Parcelable.
 * A row has issued and received quantity and weight, yield, and product, product group, work
 * center and lot values. Each public constructor fills a different subset of fields and leaves the
 * rest at Java defaults (null, 0 or 0.0), so callers should read only the fields their constructor
 * set. writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds
 * instances through that constructor. stkDocDate is not in the parcel, so a rebuilt object has a
 * null date.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Cutting implements Parcelable {
    private Date stkDocDate;
    private int issStockQty;
    private double issStockWgh;
    private int recStockQty;
    private double recStockWgh;
    /**
     * Product group, product and work center each come as a code plus Eng, Loc and plain name or
     * description strings; the class does not choose between them.
     */
    private String productGroup;
    private String productGroupNameEng;
    private String productGroupNameLoc;
    private String productGroupName;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    private String workCenter;
    private String workCenterDescEng;
    private String workCenterDescLoc;
    private String workCenterDesc;
    /**
     * Stored as passed in; no constructor computes it from the issued and received weights.
     */
    private double yield;
    /**
     * Only the lot constructor sets this; every other constructor leaves it null.
     */
    private String lotNo;

    /**
     * Summary row with date, both quantity and weight pairs, and yield; all product, group, work
     * center and lot fields stay null.
     */
    public Cutting(Date stkDocDate, int issStockQty, double issStockWgh, int recStockQty, double recStockWgh,
                   double yield) {
        this.stkDocDate = stkDocDate;
        this.issStockQty = issStockQty;
        this.issStockWgh = issStockWgh;
        this.recStockQty = recStockQty;
        this.recStockWgh = recStockWgh;
        this.yield = yield;
    }

    /**
     * Summary row with work center added; product and group fields stay null.
     */
    public Cutting(Date stkDocDate, int issStockQty, double issStockWgh, int recStockQty, double recStockWgh,
                   String workCenter, String workCenterDescEng, String workCenterDescLoc, String workCenterDesc,
                   double yield) {
        this.stkDocDate = stkDocDate;
        this.issStockQty = issStockQty;
        this.issStockWgh = issStockWgh;
        this.recStockQty = recStockQty;
        this.recStockWgh = recStockWgh;
        this.workCenter = workCenter;
        this.workCenterDescEng = workCenterDescEng;
        this.workCenterDescLoc = workCenterDescLoc;
        this.workCenterDesc = workCenterDesc;
        this.yield = yield;
    }

    /**
     * Issue-side row: received quantity and weight stay 0 and yield stays 0.0, so getYield returns
     * 0.0 for objects built here.
     */
    public Cutting(Date stkDocDate, int issStockQty, double issStockWgh, String productCode,
                   String productNameEng, String productNameLoc, String productName,
                   String workCenter, String workCenterDescEng, String workCenterDescLoc, String workCenterDesc) {
        this.stkDocDate = stkDocDate;
        this.issStockQty = issStockQty;
        this.issStockWgh = issStockWgh;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.workCenter = workCenter;
        this.workCenterDescEng = workCenterDescEng;
        this.workCenterDescLoc = workCenterDescLoc;
        this.workCenterDesc = workCenterDesc;
    }

    /**
     * Receive-side row by product group, with quantity and weight placed before the date; issued
     * figures stay 0 and product and lot fields stay null.
     */
    public Cutting(int recStockQty, double recStockWgh, Date stkDocDate, String productGroup,
                   String productGroupNameEng, String productGroupNameLoc, String productGroupName,
                   String workCenter, String workCenterDescEng, String workCenterDescLoc, String workCenterDesc,
                   double yield) {
        this.recStockQty = recStockQty;
        this.recStockWgh = recStockWgh;
        this.stkDocDate = stkDocDate;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.workCenter = workCenter;
        this.workCenterDescEng = workCenterDescEng;
        this.workCenterDescLoc = workCenterDescLoc;
        this.workCenterDesc = workCenterDesc;
        this.yield = yield;

    }

    /**
     * Receive-side row carrying both product group and product; issued figures stay 0 and lotNo
     * stays null.
     */
    public Cutting(Date stkDocDate, int recStockQty, double recStockWgh, String productGroup,
                   String productGroupNameEng, String productGroupNameLoc, String productGroupName,
                   String productCode, String productNameEng, String productNameLoc, String productName,
                   String workCenter, String workCenterDescEng, String workCenterDescLoc, String workCenterDesc,
                   double yield) {
        this.stkDocDate = stkDocDate;
        this.recStockQty = recStockQty;
        this.recStockWgh = recStockWgh;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
        this.workCenter = workCenter;
        this.workCenterDescEng = workCenterDescEng;
        this.workCenterDescLoc = workCenterDescLoc;
        this.workCenterDesc = workCenterDesc;
        this.yield = yield;
    }

    /**
     * Reads in exactly the order writeToParcel writes, because Parcel values carry no names and a
     * field moved or added on one side only shifts every later read. stkDocDate is never read, so
     * it stays null.
     */
    protected Cutting(Parcel in) {
        issStockQty = in.readInt();
        issStockWgh = in.readDouble();
        recStockQty = in.readInt();
        recStockWgh = in.readDouble();
        productGroup = in.readString();
        productGroupNameEng = in.readString();
        productGroupNameLoc = in.readString();
        productGroupName = in.readString();
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        workCenter = in.readString();
        workCenterDescEng = in.readString();
        workCenterDescLoc = in.readString();
        workCenterDesc = in.readString();
        yield = in.readDouble();
        lotNo = in.readString();
    }

    /**
     * Lot row: date, received figures, yield and every name field stay unset.
     */
    public Cutting(String lotNo, int issStockQty, double issStockWgh) {
        this.lotNo = lotNo;
        this.issStockQty = issStockQty;
        this.issStockWgh = issStockWgh;
    }

    /**
     * Parcelable requires this field; the platform uses it to rebuild instances from a Parcel and
     * to create typed arrays.
     */
    public static final Creator<Cutting> CREATOR = new Creator<Cutting>() {
        @Override
        public Cutting createFromParcel(Parcel in) {
            return new Cutting(in);
        }

        @Override
        public Cutting[] newArray(int size) {
            return new Cutting[size];
        }
    };

    public Date getStkDocDate() {
        return stkDocDate;
    }

    public int getIssStockQty() {
        return issStockQty;
    }

    public double getIssStockWgh() {
        return issStockWgh;
    }

    public int getRecStockQty() {
        return recStockQty;
    }

    public double getRecStockWgh() {
        return recStockWgh;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getProductGroupNameEng() {
        return productGroupNameEng;
    }

    public String getProductGroupNameLoc() {
        return productGroupNameLoc;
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

    /**
     * Returns 0.0 for rows built with the issue-side or lot constructor.
     */
    public double getYield() {
        return yield;
    }

    public String getWorkCenter() {
        return workCenter;
    }

    public String getWorkCenterDescEng() {
        return workCenterDescEng;
    }

    public String getWorkCenterDescLoc() {
        return workCenterDescLoc;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getProductName() {
        return productName;
    }

    public String getWorkCenterDesc() {
        return workCenterDesc;
    }

    /**
     * Returns null unless the lot constructor built this object or it came from a parcel that held
     * a lot number.
     */
    public String getlotNo() {
        return lotNo;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors; only ints, doubles and strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format read back by Cutting(Parcel). writeString accepts null, so name
        // fields a constructor left unset come back as null. stkDocDate is not written.
        dest.writeInt(issStockQty);
        dest.writeDouble(issStockWgh);
        dest.writeInt(recStockQty);
        dest.writeDouble(recStockWgh);
        dest.writeString(productGroup);
        dest.writeString(productGroupNameEng);
        dest.writeString(productGroupNameLoc);
        dest.writeString(productGroupName);
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeString(workCenter);
        dest.writeString(workCenterDescEng);
        dest.writeString(workCenterDescLoc);
        dest.writeString(workCenterDesc);
        dest.writeDouble(yield);
        dest.writeString(lotNo);
    }
}
