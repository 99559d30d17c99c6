/*
 * Holds one row of stock figures (quantities, weights split by in/ex and by chill, frozen and
 * freezing, the tg flags, target values and plant order) and passes it between Android components
 * as a Parcelable. Each public constructor fills only the fields for one kind of figure set, and
 * every field it skips keeps its Java default: null, 0, 0.0 or false. writeToParcel and the Parcel
 * constructor handle all 32 fields, and they must do so in the same order because Parcel reads are
 * positional. There are no setters, so values are fixed once the object is built or read back.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StockBalanceInEx implements Parcelable {
    private String orgCode;
    private String orgName;
    private int stockQty;
    private double stockWgh;
    private String productCat;
    private String productCatName;
    private double stockTarget;
    private String warehouseType;
    private double wghIn;
    private double wghEx;
    private double wghChill;
    private double wghFrozen;
    private double wghFreezing;
    private double wghInChill;
    private double wghInFrozen;
    private double wghInFreezing;
    private double wghExChill;
    private double wghExFrozen;
    private double wghExFreezing;
    private boolean tgInChill;
    private boolean tgInFrozen;
    private boolean tgInFreezing;
    private boolean tgExChill;
    private boolean tgExFrozen;
    private String processType;
    private double wghRM;
    private double wghFG;
    private double wghTotal;
    private String productGroup;
    private String productGroupName;
    private int seqPlant;
    private double stockTargetExFrozen;

    /**
     * Sets the organisation, quantity, weight, category, target, warehouse type and seqPlant. The
     * in/ex and per-temperature weights, the flags, processType and the product group fields stay
     * at their defaults.
     */
    public StockBalanceInEx(String orgCode, String orgName, int stockQty, double stockWgh, String productCat, String productCatName, double stockTarget, String warehouseType, int seqPlant) {
        this.orgCode = orgCode;
        this.orgName = orgName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.productCat = productCat;
        this.productCatName = productCatName;
        this.stockTarget = stockTarget;
        this.warehouseType = warehouseType;
        this.seqPlant = seqPlant;
    }

    /**
     * Fills the in/ex weight breakdown by chill, frozen and freezing, plus five tg flags.
     * stockQty, stockWgh, stockTarget, productCat and warehouseType are left at 0, 0.0 or null, so
     * their getters return defaults on objects built here.
     */
    public StockBalanceInEx(String orgCode, String orgName, double wghIn, double wghEx, double wghChill,
                            double wghFrozen, double wghFreezing, double wghInChill, double wghInFrozen,
                            double wghInFreezing, double wghExChill, double wghExFrozen, double wghExFreezing,
                            boolean tgInChill, boolean tgInFrozen, boolean tgInFreezing,
                            boolean tgExChill, boolean tgExFrozen, int seqPlant) {
        this.orgCode = orgCode;
        this.orgName = orgName;
        this.wghIn = wghIn;
        this.wghEx = wghEx;
        this.wghChill = wghChill;
        this.wghFrozen = wghFrozen;
        this.wghFreezing = wghFreezing;
        this.wghInChill = wghInChill;
        this.wghInFrozen = wghInFrozen;
        this.wghInFreezing = wghInFreezing;
        this.wghExChill = wghExChill;
        this.wghExFrozen = wghExFrozen;
        this.wghExFreezing = wghExFreezing;
        this.tgInChill = tgInChill;
        this.tgInFrozen = tgInFrozen;
        this.tgInFreezing = tgInFreezing;
        this.tgExChill = tgExChill;
        this.tgExFrozen = tgExFrozen;
        this.seqPlant = seqPlant;
    }

    /**
     * Fills wghRM, wghFG and wghTotal along with orgCode, the target and the type fields. orgName
     * and productCatName stay null, and stockQty stays 0.
     */
    public StockBalanceInEx(String orgCode, double stockWgh, String productCat, double stockTarget, String warehouseType, String processType, double wghRM, double wghFG, double wghTotal) {
        this.orgCode = orgCode;
        this.stockWgh = stockWgh;
        this.productCat = productCat;
        this.stockTarget = stockTarget;
        this.warehouseType = warehouseType;
        this.processType = processType;
        this.wghRM = wghRM;
        this.wghFG = wghFG;
        this.wghTotal = wghTotal;
    }

    /**
     * Carries the product group code and name with quantity and weight. No orgCode or target is
     * set, so getOrgCode returns null and getStockTarget returns 0.0.
     */
    public StockBalanceInEx(int stockQty, double stockWgh, String productCat, String warehouseType, String processType, String productGroup, String productGroupName) {
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.productCat = productCat;
        this.warehouseType = warehouseType;
        this.processType = processType;
        this.productGroup = productGroup;
        this.productGroupName = productGroupName;
    }

    /**
     * This is the only public constructor that sets stockTargetExFrozen. Objects from any other
     * constructor report 0.0 for it.
     */
    public StockBalanceInEx(double stockTarget, double wghChill, double wghFrozen,
                            double wghInChill, double wghInFrozen, double wghExChill, double wghExFrozen,double stockTargetExFrozen) {
        this.stockTarget = stockTarget;
        this.wghChill = wghChill;
        this.wghFrozen = wghFrozen;
        this.wghInChill = wghInChill;
        this.wghInFrozen = wghInFrozen;
        this.wghExChill = wghExChill;
        this.wghExFrozen = wghExFrozen;
        this.stockTargetExFrozen = stockTargetExFrozen;
    }

    /**
     * Same category and target fields as the nine-argument constructor, but without organisation
     * or seqPlant, which stay null and 0.
     */
    public StockBalanceInEx(int stockQty, double stockWgh, String productCat, String productCatName, double stockTarget, String warehouseType) {
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.productCat = productCat;
        this.productCatName = productCatName;
        this.stockTarget = stockTarget;
        this.warehouseType = warehouseType;
    }

    /**
     * Sets only the chill and frozen weights. Every other field is left at its default.
     */
    public StockBalanceInEx(double wghChill, double wghFrozen){
        this.wghChill = wghChill;
        this.wghFrozen = wghFrozen;
    }

    /**
     * Rebuilds an object by reading values in exactly the order writeToParcel wrote them. Adding,
     * removing or reordering a read here without the matching write leaves every later value read
     * from the wrong position.
     */
    protected StockBalanceInEx(Parcel in) {
        orgCode = in.readString();
        orgName = in.readString();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        productCat = in.readString();
        productCatName = in.readString();
        stockTarget = in.readDouble();
        warehouseType = in.readString();
        wghIn = in.readDouble();
        wghEx = in.readDouble();
        wghChill = in.readDouble();
        wghFrozen = in.readDouble();
        wghFreezing = in.readDouble();
        wghInChill = in.readDouble();
        wghInFrozen = in.readDouble();
        wghInFreezing = in.readDouble();
        wghExChill = in.readDouble();
        wghExFrozen = in.readDouble();
        wghExFreezing = in.readDouble();
        // Each boolean arrives as one byte. Any non-zero byte becomes true, which matches the 1 or
        // 0 written by writeToParcel.
        tgInChill = in.readByte() != 0;
        tgInFrozen = in.readByte() != 0;
        tgInFreezing = in.readByte() != 0;
        tgExChill = in.readByte() != 0;
        tgExFrozen = in.readByte() != 0;
        processType = in.readString();
        wghRM = in.readDouble();
        wghFG = in.readDouble();
        wghTotal = in.readDouble();
        productGroup = in.readString();
        productGroupName = in.readString();
        seqPlant = in.readInt();
        stockTargetExFrozen = in.readDouble();
    }

    /**
     * Parcelable requires this public static CREATOR. Android uses it to unmarshal single objects
     * through the Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<StockBalanceInEx> CREATOR = new Creator<StockBalanceInEx>() {
        @Override
        public StockBalanceInEx createFromParcel(Parcel in) {
            return new StockBalanceInEx(in);
        }

        @Override
        public StockBalanceInEx[] newArray(int size) {
            // The returned array's elements start as null.
            return new StockBalanceInEx[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 32 fields, including those the building constructor left at defaults, so the
        // layout is identical for every instance. This order is the format the Parcel constructor
        // reads back.
        dest.writeString(orgCode);
        dest.writeString(orgName);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeString(productCat);
        dest.writeString(productCatName);
        dest.writeDouble(stockTarget);
        dest.writeString(warehouseType);
        dest.writeDouble(wghIn);
        dest.writeDouble(wghEx);
        dest.writeDouble(wghChill);
        dest.writeDouble(wghFrozen);
        dest.writeDouble(wghFreezing);
        dest.writeDouble(wghInChill);
        dest.writeDouble(wghInFrozen);
        dest.writeDouble(wghInFreezing);
        dest.writeDouble(wghExChill);
        dest.writeDouble(wghExFrozen);
        dest.writeDouble(wghExFreezing);
        // Booleans are encoded as a single byte, 1 for true and 0 for false, because the read side
        // decodes them with readByte.
        dest.writeByte((byte) (tgInChill ? 1 : 0));
        dest.writeByte((byte) (tgInFrozen ? 1 : 0));
        dest.writeByte((byte) (tgInFreezing ? 1 : 0));
        dest.writeByte((byte) (tgExChill ? 1 : 0));
        dest.writeByte((byte) (tgExFrozen ? 1 : 0));
        dest.writeString(processType);
        dest.writeDouble(wghRM);
        dest.writeDouble(wghFG);
        dest.writeDouble(wghTotal);
        dest.writeString(productGroup);
        dest.writeString(productGroupName);
        dest.writeInt(seqPlant);
        dest.writeDouble(stockTargetExFrozen);
    }

    /**
     * The getters return fields as stored. A field that the building constructor did not set
     * returns null, 0, 0.0 or false, not an error.
     */
    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getStockQty() {
        return stockQty;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public String getProductCat() {
        return productCat;
    }

    public String getProductCatName() {
        return productCatName;
    }

    public double getStockTarget() {
        return stockTarget;
    }

    public String getWarehouseType() {
        return warehouseType;
    }

    public double getWghIn() {
        return wghIn;
    }

    public double getWghEx() {
        return wghEx;
    }

    public double getWghChill() {
        return wghChill;
    }

    public double getWghFrozen() {
        return wghFrozen;
    }

    public double getWghFreezing() {
        return wghFreezing;
    }

    public double getWghInChill() {
        return wghInChill;
    }

    public double getWghInFrozen() {
        return wghInFrozen;
    }

    public double getWghInFreezing() {
        return wghInFreezing;
    }

    public double getWghExChill() {
        return wghExChill;
    }

    public double getWghExFrozen() {
        return wghExFrozen;
    }

    public double getWghExFreezing() {
        return wghExFreezing;
    }

    /**
     * Each tg flag is set only by the nineteen-argument constructor or by the parcel; every other
     * constructor leaves it false.
     */
    public boolean isTgInChill() {
        return tgInChill;
    }

    public boolean isTgInFrozen() {
        return tgInFrozen;
    }

    public boolean isTgInFreezing() {
        return tgInFreezing;
    }

    public boolean isTgExChill() {
        return tgExChill;
    }

    public boolean isTgExFrozen() {
        return tgExFrozen;
    }

    public String getProcessType() {
        return processType;
    }

    public double getWghRM() {
        return wghRM;
    }

    public double getWghFG() {
        return wghFG;
    }

    public double getWghTotal() {
        return wghTotal;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    /**
     * seqPlant is set only by the nine- and nineteen-argument constructors; the others leave it at
     * 0.
     */
    public int getSeqPlant() {
        return seqPlant;
    }

    public double getStockTargetExFrozen() {
        return stockTargetExFrozen;
    }
}
