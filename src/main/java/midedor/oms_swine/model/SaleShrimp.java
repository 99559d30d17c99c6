/*
 * Carries one shrimp sales row between screens. The three value constructors chain: the
 * 20-argument form reorders its channel slots and calls the 22-argument form. That form first
 * calls the 12-argument form for the fields every row has, then fills in channel, product group,
 * percentage and weight unit. Parcelable support pairs writeToParcel with the Parcel constructor,
 * which reads fields in the same order, and CREATOR lets Android rebuild instances, for example
 * from Intent extras. Several getters are second names that return the same field.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Value object for one shrimp sales row. Slots 3-6 of the long constructor carry channel or
 * customer code and names, depending on the screen. Amount, weight and quantities are always set;
 * percentSale stays null for the 12-argument constructor.
 */
public class SaleShrimp implements Parcelable {
    /**
     * Boxed, yet each constructor fills it from a primitive double or from readDouble, so it is
     * never null and the unboxing in writeToParcel always has a value.
     */
    private Double netAmount;
    private Date salDoc;
    private String channelCode;
    private String channelNameEng;
    private String channelNameLoc;
    private String channelName;
    private String productGroup;
    private String productGroupNameEng;
    private String productGroupNameLoc;
    private String productGroupName;
    private String dateMonth;
    /**
     * The only boxed field that can be null, since the 12-argument constructor leaves it unset;
     * that is why it alone gets a presence byte in the parcel.
     */
    private Double percentSale;
    private Double saleWgh;
    private String unitAmount;
    private String salDocDateStr;
    private String salDocType;
    private String docTypeNameEng;
    private String docTypeNameLoc;
    private String docTypeName;
    private Double masterQty;
    private Double innerQty;
    private String unitWgh;

    /**
     * Monthly/daily list row: no channel, product group or weight unit.
     */
    public SaleShrimp(double netAmount, Date salDoc, String dateMonth, double saleWgh, String unitAmount,
                      String salDocDateStr, String salDocType, String docTypeNameEng, String docTypeNameLoc,
                      String docTypeName, double masterQty, double innerQty) {
        // Each double argument is boxed into its Double field here, so amount, weight and both
        // quantities are non-null on every construction path.
        this.netAmount = netAmount;
        this.salDoc = salDoc;
        this.dateMonth = dateMonth;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocDateStr = salDocDateStr;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
        this.masterQty = masterQty;
        this.innerQty = innerQty;
    }

    /**
     * Product group row under one channel: the channel name comes third, the channel code last.
     * No channel Eng/Loc names.
     */
    public SaleShrimp(double netAmount, Date salDoc, String channelName, String productGroup,
                      String productGroupNameEng, String productGroupNameLoc, String productGroupName,
                      String dateMonth, double percentSale, double saleWgh, String unitAmount, String salDocDateStr,
                      String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName,
                      double masterQty, double innerQty, String unitWgh, String channelCode) {
        // Maps its own order onto the 22-argument one: channelCode moves from the last slot to the
        // third, channelName goes to the sixth, and the two channel name variants are passed as
        // null.
        this(netAmount, salDoc, channelCode, null, null, channelName, productGroup, productGroupNameEng,
                productGroupNameLoc, productGroupName, dateMonth, percentSale, saleWgh, unitAmount, salDocDateStr,
                salDocType, docTypeNameEng, docTypeNameLoc, docTypeName, masterQty, innerQty, unitWgh);
    }

    public SaleShrimp(double netAmount, Date salDoc, String channelCode, String channelNameEng, String channelNameLoc,
                      String channelName, String productGroup, String productGroupNameEng,
                      String productGroupNameLoc, String productGroupName, String dateMonth, double percentSale,
                      double saleWgh, String unitAmount, String salDocDateStr, String salDocType,
                      String docTypeNameEng, String docTypeNameLoc, String docTypeName, double masterQty,
                      double innerQty, String unitWgh) {
        // Setting the shared fields through the 12-argument constructor first keeps them in one
        // place; the assignments below only add what that form leaves unset.
        this(netAmount, salDoc, dateMonth, saleWgh, unitAmount, salDocDateStr, salDocType, docTypeNameEng,
                docTypeNameLoc, docTypeName, masterQty, innerQty);
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        // Comes from a primitive, so rows built by this constructor or the 20-argument one always
        // have a non-null percentage.
        this.percentSale = percentSale;
        this.unitWgh = unitWgh;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. salDoc is not written, so an
     * instance rebuilt here has it null and only salDocDateStr carries the date.
     */
    protected SaleShrimp(Parcel in) {
        // Any field added, removed or moved here must change the same way in writeToParcel;
        // otherwise every later read takes bytes meant for another field.
        netAmount = in.readDouble();
        channelCode = in.readString();
        channelNameEng = in.readString();
        channelNameLoc = in.readString();
        channelName = in.readString();
        productGroup = in.readString();
        productGroupNameEng = in.readString();
        productGroupNameLoc = in.readString();
        productGroupName = in.readString();
        dateMonth = in.readString();
        // percentSale is preceded by a presence byte: 0 means null.
        if (in.readByte() == 0) {
            percentSale = null;
        } else {
            percentSale = in.readDouble();
        }
        saleWgh = in.readDouble();
        unitAmount = in.readString();
        salDocDateStr = in.readString();
        salDocType = in.readString();
        docTypeNameEng = in.readString();
        docTypeNameLoc = in.readString();
        docTypeName = in.readString();
        masterQty = in.readDouble();
        innerQty = in.readDouble();
        unitWgh = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing netAmount, saleWgh, masterQty and innerQty here needs them non-null, which
        // every constructor ensures.
        dest.writeDouble(netAmount);
        dest.writeString(channelCode);
        dest.writeString(channelNameEng);
        dest.writeString(channelNameLoc);
        dest.writeString(channelName);
        dest.writeString(productGroup);
        dest.writeString(productGroupNameEng);
        dest.writeString(productGroupNameLoc);
        dest.writeString(productGroupName);
        dest.writeString(dateMonth);
        // A row from the 12-argument constructor writes byte 0 and no double here, so the reader
        // sets percentSale back to null and goes straight on to saleWgh.
        if (percentSale == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(percentSale);
        }
        dest.writeDouble(saleWgh);
        dest.writeString(unitAmount);
        dest.writeString(salDocDateStr);
        dest.writeString(salDocType);
        dest.writeString(docTypeNameEng);
        dest.writeString(docTypeNameLoc);
        dest.writeString(docTypeName);
        dest.writeDouble(masterQty);
        dest.writeDouble(innerQty);
        dest.writeString(unitWgh);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel;
     * createFromParcel just delegates to the protected constructor.
     */
    public static final Creator<SaleShrimp> CREATOR = new Creator<SaleShrimp>() {
        @Override
        public SaleShrimp createFromParcel(Parcel in) {
            return new SaleShrimp(in);
        }

        @Override
        public SaleShrimp[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new SaleShrimp[size];
        }
    };

    public Double getNetAmount() {
        return netAmount;
    }

    /**
     * Null for an instance created from a Parcel.
     */
    public Date getSalDoc() {
        return salDoc;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getDateMonth() {
        return dateMonth;
    }

    public Double getSaleWgh() {
        return saleWgh;
    }

    /**
     * The sale weight, as read by the monthly list.
     */
    public Double getWgh() {
        // Returns the very field getSaleWgh returns, so both names always agree.
        return saleWgh;
    }

    public String getUnitAmount() {
        return unitAmount;
    }

    /**
     * The amount unit, as read by the monthly list (the 12-argument rows carry no weight unit).
     */
    public String getUnit() {
        // Reads the same field as getUnitAmount.
        return unitAmount;
    }

    /**
     * The document date as yyyyMMdd text.
     */
    public String getSalDocDateStr() {
        return salDocDateStr;
    }

    /**
     * Second name for getSalDocDateStr; both read salDocDateStr, which, unlike salDoc, survives a
     * parcel round trip.
     */
    public String getSalDocStr() {
        return salDocDateStr;
    }

    public String getSalDocType() {
        return salDocType;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public Double getMasterQty() {
        return masterQty;
    }

    public Double getInnerQty() {
        return innerQty;
    }

    public String getUnitWgh() {
        return unitWgh;
    }
}
