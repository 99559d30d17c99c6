/*
 * Holds one row of shrimp report data and passes it between Android components through the
 * Parcelable mechanism. Each public constructor fills only the fields that one report shape
 * supplies. The rest stay null for wrapper and reference fields, or 0 for primitive ones, and the
 * getters simply expose them. The Parcel constructor and writeToParcel are a matched pair: every
 * field is written and read in one fixed order, and nullable wrappers and dates are prefixed by a
 * presence byte. A field added on one side must be added at the same position on the other.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Shrimp implements Parcelable {

    // Master + Pien
    private Double wghIN, masterIN, innerIN, wghEX, masterEX, innerEX;
    private String productGroup, typeIN, typeEX, productName;

    private String unitWgh, page;
    private String pondNo;
    private Double crpNo;
    private String carLincense;
    private String farmCode;
    /**
     * Primitive fields, so they read as 0 rather than null when a constructor leaves them out, and
     * they are parcelled without a presence byte.
     */
    private double diffSize;
    private double facSize;
    private double farmSize;
    private double farmWgh;
    private double facWgh;
    private double diffWgh;
    private String chickName;
    private String chickCode;
    private String farmName;
    private String houseCode;
    private String houseName;

    private String typeName, docType;
    /**
     * These stay null unless a constructor assigns them; writeToParcel marks a null with a lone 0
     * byte.
     */
    private Double wgh, masterQty, innerQty;
    private String groupName;

    private String productNo;

    private String orgCode;
    private Double stockWgh;
    private String warehouseType;

    private String reportName, agingCondition;

    private String agin;
    private Integer agingSeq;

    private String locationCode, locationName;

    private String stkDocDate, endDocDate;

    private String crpDateStr, crpMonth;
    /**
     * Defaults to 0 and changes only through setStatus or when read back from a Parcel; no public
     * constructor assigns it.
     */
    private int status = 0;

    private String productCode;

    private String agingStr;

    /**
     * Set only by the constructor that also takes carLincense and pondNo, and by the Parcel
     * constructor.
     */
    private Date DateTimeFacIn;

    private Date documentDate;

    /**
     * Minimal product row with weight, master and inner quantities plus product name, number and
     * group. Every other field stays null or 0.
     */
    public Shrimp(Double wgh, Double masterQty, Double innerQty, String productName, String productNo, String productGroup) {
        this.wgh = wgh;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
        this.productName = productName;
        this.productNo = productNo;
        this.productGroup = productGroup;
    }

    /**
     * Stock-aging row keyed by product. It holds quantities, stockWgh, the aging fields agin,
     * agingSeq, agingCondition and agingStr, and both productCode and productName.
     */
    public Shrimp(Double masterQty, Double innerQty, String productGroup, String groupName, String orgCode, Double stockWgh, String agin, Integer agingSeq, String productCode, String productName, String agingCondition, String agingStr) {
        this.masterQty = masterQty;
        this.innerQty = innerQty;
        this.productGroup = productGroup;
        this.groupName = groupName;
        this.orgCode = orgCode;
        this.stockWgh = stockWgh;
        this.agin = agin;
        this.agingSeq = agingSeq;
        this.productCode = productCode;
        this.productName = productName;
        this.agingCondition = agingCondition;
        this.agingStr = agingStr;
    }

    /**
     * Takes primitive doubles, so stockWgh, masterQty and innerQty are always non-null after this
     * constructor, unlike with the Double-typed overloads.
     */
    public Shrimp(String orgCode, double stockWgh, double masterQty, double innerQty, String warehouseType, String productName, String productGroup, String agingCondition) {
        this.masterQty = masterQty;
        this.innerQty = innerQty;

        this.productName = productName;
        this.orgCode = orgCode;
        this.stockWgh = stockWgh;
        this.warehouseType = warehouseType;

        this.productGroup = productGroup;
        this.agingCondition = agingCondition;
    }

    /**
     * Location-based variant of the stock row, which also carries reportName. The int agingSeq is
     * autoboxed, so getAgingSeq never returns null for objects built here.
     */
    public Shrimp(String orgCode, double stockWgh, double masterQty, double innerQty, String warehouseType, String locationName, String reportName, String agingCondition, String agin, int agingSeq, String locationCode) {
        this.orgCode = orgCode;
        this.stockWgh = stockWgh;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
        this.warehouseType = warehouseType;

        this.locationName = locationName;
        this.reportName = reportName;
        this.agingCondition = agingCondition;

        this.agin = agin;
        this.agingSeq = agingSeq;
        this.locationCode = locationCode;
    }

    /**
     * Document-range row. stkDocDate and endDocDate are kept as the strings passed in, with no
     * parsing, alongside the group and type names.
     */
    public Shrimp(String stkDocDate, String endDocDate, double wgh, double masterQty, double innerQty, String productGroup, String groupName, String typeName, String docType) {
        this.stkDocDate = stkDocDate;
        this.endDocDate = endDocDate;

        this.wgh = wgh;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
        this.productGroup = productGroup;
        this.groupName = groupName;
        this.typeName = typeName;
        this.docType = docType;
    }

    /**
     * Differs from the previous overload in argument order and in taking wgh as a Double. A null
     * weight passed here stays null and is parcelled as a lone 0 byte, while masterQty and
     * innerQty are autoboxed and non-null.
     */
    public Shrimp(String stkDocDate, String endDocDate, String typeName, String docType, Double wgh, double masterQty, double innerQty) {
        this.stkDocDate = stkDocDate;
        this.endDocDate = endDocDate;
        this.typeName = typeName;
        this.docType = docType;
        this.wgh = wgh;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
    }

    /**
     * Farm-versus-factory comparison row with sizes, weights, their differences and the delivery
     * identifiers. diffSize and diffWgh are stored as passed, not computed from the farm and
     * factory values.
     */
    public Shrimp(Date dateTimeFacIn,double farmWgh, double facWgh, double farmSize, double facSize, double diffSize, double diffWgh, String carLincense, Double crpNo, String pondNo) {
        this.crpNo = crpNo;
        this.carLincense = carLincense;
        this.diffSize = diffSize;
        this.facSize = facSize;
        this.farmSize = farmSize;
        this.DateTimeFacIn = dateTimeFacIn;
        this.farmWgh = farmWgh;
        this.facWgh = facWgh;
        this.diffWgh = diffWgh;
        this.pondNo = pondNo;

    }

    /**
     * Same comparison figures as the previous constructor, but keyed by documentDate, farm, house
     * and chick code instead of delivery details.
     */
    public Shrimp(Date documentDate, double farmWgh, double facWgh, double diffWgh ,String farmName, double farmSize, double facSize, double diffSize, String houseCode, String farmCode, String chickCode) {
        this.documentDate = documentDate;
        this.farmWgh = farmWgh;
        this.facWgh = facWgh;
        this.diffWgh = diffWgh;
        this.farmName = farmName;
        this.farmSize = farmSize;
        this.facSize = facSize;
        this.diffSize = diffSize;
        this.houseCode = houseCode;
        this.farmCode = farmCode;
        this.chickCode = chickCode;
    }

    /**
     * The only constructor that fills crpDateStr and crpMonth. Both are derived from documentDate
     * once, at construction, and are not refreshed later because no setter changes documentDate.
     */
    public Shrimp(Date documentDate, double farmWgh, double facWgh, double diffWgh, String chickName, String chickCode) {
        this.documentDate = documentDate;
        this.farmWgh = farmWgh;
        this.facWgh = facWgh;
        this.diffWgh = diffWgh;
        this.chickName = chickName;
        this.chickCode = chickCode;

        // These patterns use the device's default locale and time zone, so the same Date can give
        // a different day string on devices set to different time zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM/yyyy");

        // crpDateStr keeps a two-digit day, two-digit month and four-digit year; crpMonth drops
        // the day. Any two documents from the same month therefore share the same crpMonth text
        // and can be grouped by it.
        this.crpDateStr = simpleDateFormat.format(documentDate);
        this.crpMonth = simpleDateFormatMonth.format(documentDate);
    }

    /**
     * Stock summary row that also carries the page and unitWgh labels as plain strings.
     */
    public Shrimp(Date documentDate, double stockWgh, double masterQty, double innerQty, String productGroup,String groupName,String typeName,String page,String unitWgh){
        this.documentDate = documentDate;
        this.stockWgh = stockWgh;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
        this.productGroup = productGroup;
        this.groupName = groupName;
        this.typeName = typeName;
        this.page = page;
        this.unitWgh = unitWgh;
    }

    /**
     * Sets wghEX and wghIN without the matching master and inner counts, which stay null.
     */
    public Shrimp(Date documentDate, double stockWgh, String warehouseType, double wghEX, double wghIN,String productName){
        this.documentDate = documentDate;
        this.stockWgh = stockWgh;
        this.warehouseType = warehouseType;
        this.wghEX = wghEX;
        this.wghIN = wghIN;
        this.productName = productName;

    }

    /**
     * Weight-only document row with no quantities, so masterQty and innerQty stay null.
     */
    public Shrimp(Date documentDate, double stockWgh, String unitWgh, String typeName, String docType, String page) {
        this.documentDate = documentDate;
        this.stockWgh = stockWgh;
        this.unitWgh = unitWgh;
        this.typeName = typeName;
        this.docType = docType;
        this.page = page;
    }

    /**
     * IN/EX movement row. The primitive arguments are autoboxed, so all six IN/EX values are
     * non-null for objects built here.
     */
    public Shrimp(double wghIN, double masterIN, double innerIN, double wghEX, double masterEX, double innerEX, String productGroup, String typeIN, String typeEX, String productName) {
        this.wghIN = wghIN;
        this.masterIN = masterIN;
        this.innerIN = innerIN;
        this.wghEX = wghEX;
        this.masterEX = masterEX;
        this.innerEX = innerEX;
        this.productGroup = productGroup;
        this.typeIN = typeIN;
        this.typeEX = typeEX;
        this.productName = productName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reading any value out of place
     * shifts every later read onto the wrong bytes.
     */
    protected Shrimp(Parcel in) {
        unitWgh = in.readString();
        page = in.readString();
        pondNo = in.readString();
        // A 0 byte means the writer had null and no double follows; otherwise a double follows.
        // The flag and its value must always be consumed together.
        if (in.readByte() == 0) {
            crpNo = null;
        } else {
            crpNo = in.readDouble();
        }
        carLincense = in.readString();
        farmCode = in.readString();
        diffSize = in.readDouble();
        facSize = in.readDouble();
        farmSize = in.readDouble();
        farmWgh = in.readDouble();
        facWgh = in.readDouble();
        diffWgh = in.readDouble();
        chickName = in.readString();
        chickCode = in.readString();
        farmName = in.readString();
        houseCode = in.readString();
        houseName = in.readString();
        typeName = in.readString();
        docType = in.readString();
        if (in.readByte() == 0) {
            wgh = null;
        } else {
            wgh = in.readDouble();
        }
        if (in.readByte() == 0) {
            masterQty = null;
        } else {
            masterQty = in.readDouble();
        }
        if (in.readByte() == 0) {
            innerQty = null;
        } else {
            innerQty = in.readDouble();
        }
        productGroup = in.readString();
        groupName = in.readString();
        productName = in.readString();
        productNo = in.readString();
        orgCode = in.readString();
        if (in.readByte() == 0) {
            stockWgh = null;
        } else {
            stockWgh = in.readDouble();
        }
        warehouseType = in.readString();
        reportName = in.readString();
        agingCondition = in.readString();
        agin = in.readString();
        if (in.readByte() == 0) {
            agingSeq = null;
        } else {
            agingSeq = in.readInt();
        }
        locationCode = in.readString();
        locationName = in.readString();
        if (in.readByte() == 0) {
            wghIN = null;
        } else {
            wghIN = in.readDouble();
        }
        if (in.readByte() == 0) {
            wghEX = null;
        } else {
            wghEX = in.readDouble();
        }
        if (in.readByte() == 0) {
            masterIN = null;
        } else {
            masterIN = in.readDouble();
        }
        if (in.readByte() == 0) {
            masterEX = null;
        } else {
            masterEX = in.readDouble();
        }
        if (in.readByte() == 0) {
            innerIN = null;
        } else {
            innerIN = in.readDouble();
        }
        if (in.readByte() == 0) {
            innerEX = null;
        } else {
            innerEX = in.readDouble();
        }
        typeIN = in.readString();
        typeEX = in.readString();
        stkDocDate = in.readString();
        endDocDate = in.readString();
        crpDateStr = in.readString();
        crpMonth = in.readString();
        status = in.readInt();
        productCode = in.readString();
        agingStr = in.readString();
        // Dates travel as epoch milliseconds after a presence byte, so the rebuilt Date is a new
        // object holding the same instant.
        documentDate = in.readByte() == 0 ? null : new Date(in.readLong());
        DateTimeFacIn = in.readByte() == 0 ? null : new Date(in.readLong());
    }


    public Date getDocumentDate() {
        return documentDate;
    }

    public String getChickName() {
        return chickName;
    }

    public double getFarmWgh() {
        return farmWgh;
    }

    public double getFacWgh() {
        return facWgh;
    }

    public String getChickCode() {
        return chickCode;
    }

    public String getFarmName() {
        return farmName;
    }

    public double getDiffWgh() {
        return diffWgh;
    }

    public double getFarmSize() {
        return farmSize;
    }

    public double getFacSize() {
        return facSize;
    }

    public double getDiffSize() {
        return diffSize;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public String getCarLincense() {
        return carLincense;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public Date getDateTimeFacIn() {
        return DateTimeFacIn;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getPondNo() { return pondNo; }

    public String getTypeName() { return typeName; }

    public String getDocType() { return docType; }

    public Double getWgh() { return wgh; }

    public Double getMasterQty() { return masterQty; }

    public Double getInnerQty() { return innerQty; }

    public String getProductGroup() { return productGroup; }

    public String getGroupName() { return groupName; }

    public String getProductName() { return productName; }

    public String getProductNo() { return productNo; }

    public String getOrgCode() { return orgCode; }

    public Double getStockWgh() { return stockWgh; }

    public String getWarehouseType() { return warehouseType; }

    public String getReportName() { return reportName; }

    public String getAgingCondition() { return agingCondition; }

    public String getAgin() { return agin; }

    public Integer getAgingSeq() { return agingSeq; }

    public String getLocationCode() { return locationCode; }

    public String getLocationName() { return locationName; }

    public Double getWghIN() { return wghIN; }

    public Double getWghEX() { return wghEX; }

    public Double getMasterIN() { return masterIN; }

    public Double getMasterEX() { return masterEX; }

    public Double getInnerIN() { return innerIN; }

    public Double getInnerEX() {
        return innerEX;
    }

    public String getTypeIN() { return typeIN; }

    public String getTypeEX() { return typeEX; }

    public String getUnitWgh() { return unitWgh; }

    public String getPage() { return page; }

    public Double getCrpNo() {
        return crpNo;
    }

    public String getStkDocDate() {
        return stkDocDate;
    }

    public String getEndDocDate() {
        return endDocDate;
    }

    public String getCrpDateStr() {
        return crpDateStr;
    }

    public String getCrpMonth() {
        return crpMonth;
    }

    public int getStatus() {
        return status;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAgingStr() {
        return agingStr;
    }

    public void setAgingStr(String agingStr) {
        this.agingStr = agingStr;
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances. newArray only
     * allocates an array of null slots.
     */
    public static final Creator<Shrimp> CREATOR = new Creator<Shrimp>() {
        @Override
        public Shrimp createFromParcel(Parcel in) {
            return new Shrimp(in);
        }

        @Override
        public Shrimp[] newArray(int size) {
            return new Shrimp[size];
        }
    };


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including those the chosen constructor left null or 0, so every Shrimp
     * has the same layout whatever report it came from. This order is the contract the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitWgh);
        dest.writeString(page);
        dest.writeString(pondNo);

        // The null-safe pattern used for every wrapper: a lone 0 byte for null, or a 1 byte
        // followed by the unboxed value. Passing a null Double straight to writeDouble would throw
        // while unboxing.
        if (crpNo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(crpNo);
        }

        dest.writeString(this.carLincense);
        dest.writeString(this.farmCode);
        // Primitive doubles need no presence byte because they cannot be null.
        dest.writeDouble(this.diffSize);
        dest.writeDouble(this.facSize);
        dest.writeDouble(this.farmSize);
        dest.writeDouble(this.farmWgh);
        dest.writeDouble(this.facWgh);
        dest.writeDouble(this.diffWgh);
        dest.writeString(this.chickName);
        dest.writeString(this.chickCode);
        dest.writeString(this.farmName);
        dest.writeString(this.houseCode);
        dest.writeString(this.houseName);
        dest.writeString(this.typeName);
        dest.writeString(this.docType);


        if (wgh == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(wgh);
        }

        if (masterQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(masterQty);
        }

        if (innerQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(innerQty);
        }

        dest.writeString(this.productGroup);
        dest.writeString(this.groupName);
        dest.writeString(this.productName);
        dest.writeString(this.productNo);

        dest.writeString(orgCode);
        if (stockWgh == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(stockWgh);
        }

        dest.writeString(warehouseType);
        dest.writeString(reportName);
        dest.writeString(agingCondition);
        dest.writeString(agin);

        if (agingSeq == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(agingSeq);
        }

        dest.writeString(locationCode);
        dest.writeString(locationName);

        if (wghIN == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(wghIN);
        }

        if (wghEX == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(wghEX);
        }

        if (masterIN == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(masterIN);
        }

        if (masterEX == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(masterEX);
        }

        if (innerIN == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(innerIN);
        }

        if (innerEX == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(innerEX);
        }

        dest.writeString(typeIN);
        dest.writeString(typeEX);

        dest.writeString(stkDocDate);
        dest.writeString(endDocDate);
        dest.writeString(crpDateStr);
        dest.writeString(crpMonth);
        // Written unconditionally because status is a primitive with a default of 0.
        dest.writeInt(status);
        dest.writeString(productCode);
        dest.writeString(agingStr);
        // Same presence-byte scheme as the wrappers, but the value is getTime in milliseconds,
        // matching new Date(long) on the read side.
        dest.writeByte((byte) (documentDate == null ? 0 : 1));
        if (documentDate != null) dest.writeLong(documentDate.getTime());
        dest.writeByte((byte) (DateTimeFacIn == null ? 0 : 1));
        if (DateTimeFacIn != null) dest.writeLong(DateTimeFacIn.getTime());
    }
}
