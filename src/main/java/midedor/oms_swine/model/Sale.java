/*
 * Sale is an Android Parcelable value holder for one sales figure, tagged by document date,
 * channel, customer, product group, sub product group, product and document type. Each constructor
 * fills a different subset of fields, and the rest stay null, or 0 for saleQty. There are no
 * setters, so values change only through construction, either by a constructor or by rebuilding
 * from a Parcel. writeToParcel and the Parcel constructor must walk the fields in the same fixed
 * order, and CREATOR is the entry point Android uses to run that constructor.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * No method here computes or checks anything, so callers decide which of the sparsely filled
 * fields are meaningful for the constructor that made the object, and must null-check the Double
 * getters before unboxing.
 */
public class Sale implements Parcelable {
    /**
     * Boxed so it can be null: every constructor except the first sets it, and the parcel format
     * records whether it was null with a flag byte.
     */
    private Double netAmount;
    /**
     * Every constructor except the first two sets this, but neither writeToParcel nor the Parcel
     * constructor touches it, so a Sale rebuilt through CREATOR has salDocDate null while
     * salDocDateStr keeps its text.
     */
    private Date salDocDate;
    private String channelCode;
    /**
     * Names come in three forms (Eng, Loc and a plain one) for channel, customer, product group,
     * sub product group, product and document type; the class never chooses between them, so which
     * one to show is the caller's decision.
     */
    private String channelNameEng;
    private String channelNameLoc;
    private String channelName;
    private String customerCode;
    private String customerNameEng;
    private String customerNameLoc;
    private String customerName;
    private String dateMonth;
    private String productGroup;
    private String productGroupNameEng;
    private String productGroupNameLoc;
    private String productGroupName;
    /**
     * Primitive, so any constructor without a saleQty parameter leaves 0, which cannot be told
     * apart from a real quantity of zero; only the two longest constructors set it.
     */
    private int saleQty;
    private Double saleWgh;
    private String unitAmount;
    private String salDocType;
    private String docTypeNameEng;
    private String docTypeNameLoc;
    private String docTypeName;
    private String salDocDateStr;
    private String subProductGroup;
    private String subProductGroupNameEng;
    private String subProductGroupNameLoc;
    private String subProductGroupName;
    private String unitWgh;
    private String currency;
    /**
     * Set only by the constructor that takes channel and product group without customer; every
     * other construction path leaves it null.
     */
    private Double percentSale;
    private String productCode;
    private String productNameEng;
    private String productNameLoc;
    private String productName;
    /**
     * netAmount220 and netAmount320 are set only by the four-argument constructor, which in turn
     * leaves netAmount null.
     */
    private Double netAmount220;
    private Double netAmount320;

    /**
     * Fills only unitAmount, currency, netAmount220 and netAmount320; all other object fields stay
     * null and saleQty is 0.
     */
    public Sale(String unitAmount, String currency, Double netAmount220, Double netAmount320) {
        this.unitAmount = unitAmount;
        this.currency = currency;
        this.netAmount220 = netAmount220;
        this.netAmount320 = netAmount320;
    }

    /**
     * Sets amount, weight, units, currency and document type only; salDocDate, dateMonth and all
     * channel, customer and product fields stay null.
     */
    public Sale(Double netAmount, Double saleWgh, String unitAmount,
                String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName,
                String unitWgh, String currency) {
        this.netAmount = netAmount;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
        this.unitWgh = unitWgh;
        this.currency = currency;
    }

    /**
     * Same fields as the previous constructor plus salDocDate and dateMonth, so it suits figures
     * grouped by date and document type.
     */
    public Sale(Double netAmount, Date salDocDate, String dateMonth, Double saleWgh,
                String unitAmount, String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName,
                String unitWgh, String currency) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.dateMonth = dateMonth;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
        this.unitWgh = unitWgh;
        this.currency = currency;
    }

    /**
     * Adds salDocDateStr but takes no unitWgh or currency, which therefore stay null.
     */
    public Sale(Double netAmount, Date salDocDate, String dateMonth,
                Double saleWgh, String unitAmount, String salDocDateStr,
                String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.dateMonth = dateMonth;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocDateStr = salDocDateStr;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
    }

    /**
     * Sets channel and product group with percentSale but no customer fields; saleQty stays 0 and
     * unitWgh and currency stay null.
     */
    public Sale(Double netAmount, Date salDocDate, String channelCode, String channelNameEng, String channelNameLoc,
                String channelName, String productGroup, String productGroupNameEng, String productGroupNameLoc,
                String productGroupName, String dateMonth, Double percentSale, Double saleWgh, String unitAmount,
                String salDocDateStr, String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName
    ) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.dateMonth = dateMonth;
        this.percentSale = percentSale;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocDateStr = salDocDateStr;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
    }

    /**
     * Like the previous constructor plus the four customer fields, but percentSale is not taken
     * and stays null.
     */
    public Sale(Double netAmount, Date salDocDate, String channelCode, String channelNameEng, String channelNameLoc,
                String channelName, String productGroup, String productGroupNameEng, String productGroupNameLoc,
                String productGroupName, String customerCode, String customerNameEng, String customerNameLoc,
                String customerName, String dateMonth, Double saleWgh, String unitAmount,
                String salDocDateStr, String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName
    ) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.customerCode = customerCode;
        this.customerNameEng = customerNameEng;
        this.customerNameLoc = customerNameLoc;
        this.customerName = customerName;
        this.dateMonth = dateMonth;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocDateStr = salDocDateStr;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
    }

    /**
     * Product-level constructor: sets saleQty and the product code and names, but no document type
     * or salDocDateStr, which stay null.
     */
    public Sale(Double netAmount, Date salDocDate, String channelCode, String channelNameEng, String channelNameLoc,
                String channelName, String customerCode, String customerNameEng, String customerNameLoc,
                String customerName, String dateMonth, String productGroup, String productGroupNameEng,
                String productGroupNameLoc, String productGroupName, int saleQty, Double saleWgh, String unitAmount,
                String productCode, String productNameEng, String productNameLoc, String productName) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.customerCode = customerCode;
        this.customerNameEng = customerNameEng;
        this.customerNameLoc = customerNameLoc;
        this.customerName = customerName;
        this.dateMonth = dateMonth;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.saleQty = saleQty;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.productCode = productCode;
        this.productNameEng = productNameEng;
        this.productNameLoc = productNameLoc;
        this.productName = productName;
    }

    /**
     * Widest constructor, adding sub product group and document type; productCode and its names,
     * percentSale, unitWgh and currency still stay null.
     */
    public Sale(Double netAmount, Date salDocDate, String channelCode, String channelNameEng, String channelNameLoc,
                String channelName, String customerCode, String customerNameEng, String customerNameLoc,
                String customerName, String dateMonth, String productGroup, String productGroupNameEng,
                String productGroupNameLoc, String productGroupName, int saleQty, Double saleWgh, String unitAmount,
                String salDocDateStr, String salDocType, String docTypeNameEng, String docTypeNameLoc, String docTypeName,
                String subProductGroup, String subProductGroupNameEng, String subProductGroupNameLoc, String subProductGroupName
    ) {
        this.netAmount = netAmount;
        this.salDocDate = salDocDate;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.customerCode = customerCode;
        this.customerNameEng = customerNameEng;
        this.customerNameLoc = customerNameLoc;
        this.customerName = customerName;
        this.dateMonth = dateMonth;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
        this.saleQty = saleQty;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.salDocDateStr = salDocDateStr;
        this.salDocType = salDocType;
        this.docTypeNameEng = docTypeNameEng;
        this.docTypeNameLoc = docTypeNameLoc;
        this.docTypeName = docTypeName;
        this.subProductGroup = subProductGroup;
        this.subProductGroupNameEng = subProductGroupNameEng;
        this.subProductGroupNameLoc = subProductGroupNameLoc;
        this.subProductGroupName = subProductGroupName;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * adding, removing or reordering a field in only one of the two methods shifts every later
     * read onto the wrong bytes.
     */
    protected Sale(Parcel in) {
        // A flag byte of 0 means the writer had null and no double follows; any other value means
        // a double follows, matching the 0 or 1 written in writeToParcel.
        if (in.readByte() == 0) {
            netAmount = null;
        } else {
            netAmount = in.readDouble();
        }
        channelCode = in.readString();
        channelNameEng = in.readString();
        channelNameLoc = in.readString();
        channelName = in.readString();
        customerCode = in.readString();
        customerNameEng = in.readString();
        customerNameLoc = in.readString();
        customerName = in.readString();
        dateMonth = in.readString();
        if (in.readByte() == 0) {
            percentSale = null;
        } else {
            percentSale = in.readDouble();
        }
        productGroup = in.readString();
        productGroupNameEng = in.readString();
        productGroupNameLoc = in.readString();
        productGroupName = in.readString();
        // saleQty is read with no flag because an int cannot be null, so the writer always emits
        // it.
        saleQty = in.readInt();
        if (in.readByte() == 0) {
            saleWgh = null;
        } else {
            saleWgh = in.readDouble();
        }
        // readString gives back null where writeString was given null, so null String fields
        // survive the round trip without flag bytes.
        unitAmount = in.readString();
        salDocDateStr = in.readString();
        productCode = in.readString();
        productNameEng = in.readString();
        productNameLoc = in.readString();
        productName = in.readString();
        salDocType = in.readString();
        docTypeNameEng = in.readString();
        docTypeNameLoc = in.readString();
        docTypeName = in.readString();
        subProductGroup = in.readString();
        subProductGroupNameEng = in.readString();
        subProductGroupNameLoc = in.readString();
        subProductGroupName = in.readString();
        unitWgh = in.readString();
        currency = in.readString();
        if (in.readByte() == 0) {
            netAmount220 = null;
        } else {
            netAmount220 = in.readDouble();
        }
        if (in.readByte() == 0) {
            netAmount320 = null;
        } else {
            netAmount320 = in.readDouble();
        }
    }

    /**
     * Writes the wire format that the Parcel constructor reads back; flags is not used. For
     * example, netAmount null writes the single byte 0, while netAmount 12.5 writes byte 1
     * followed by the double 12.5.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (netAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(netAmount);
        }
        dest.writeString(channelCode);
        dest.writeString(channelNameEng);
        dest.writeString(channelNameLoc);
        dest.writeString(channelName);
        dest.writeString(customerCode);
        dest.writeString(customerNameEng);
        dest.writeString(customerNameLoc);
        dest.writeString(customerName);
        dest.writeString(dateMonth);
        if (percentSale == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(percentSale);
        }
        dest.writeString(productGroup);
        dest.writeString(productGroupNameEng);
        dest.writeString(productGroupNameLoc);
        dest.writeString(productGroupName);
        // saleQty sits between the product group names and the saleWgh flag in both methods;
        // moving it in one method only would misread saleWgh and everything after it.
        dest.writeInt(saleQty);
        if (saleWgh == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(saleWgh);
        }
        dest.writeString(unitAmount);
        dest.writeString(salDocDateStr);
        dest.writeString(productCode);
        dest.writeString(productNameEng);
        dest.writeString(productNameLoc);
        dest.writeString(productName);
        dest.writeString(salDocType);
        dest.writeString(docTypeNameEng);
        dest.writeString(docTypeNameLoc);
        dest.writeString(docTypeName);
        dest.writeString(subProductGroup);
        dest.writeString(subProductGroupNameEng);
        dest.writeString(subProductGroupNameLoc);
        dest.writeString(subProductGroupName);
        dest.writeString(unitWgh);
        dest.writeString(currency);
        // netAmount220 and netAmount320 are the last two entries, so new fields appended after
        // them must also be read last in the Parcel constructor.
        if (netAmount220 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(netAmount220);
        }
        if (netAmount320 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(netAmount320);
        }
    }

    /**
     * 0 declares that the parcel holds no file descriptors, which holds here because every field
     * written is a string, number or flag byte.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel a Sale, which lets
     * the reading constructor stay protected.
     */
    public static final Creator<Sale> CREATOR = new Creator<Sale>() {
        @Override
        public Sale createFromParcel(Parcel in) {
            return new Sale(in);
        }

        @Override
        public Sale[] newArray(int size) {
            // The returned array has size slots that are all null; Android fills them itself.
            return new Sale[size];
        }
    };

    /**
     * Null for objects built by the four-argument constructor; unboxing the result into a double
     * without a check throws NullPointerException there.
     */
    public Double getNetAmount() {
        return netAmount;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference changes
     * this Sale as well; it is null after unparceling.
     */
    public Date getSalDocDate() {
        return salDocDate;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getDateMonth() {
        return dateMonth;
    }

    public String getProductGroup() {
        return productGroup;
    }

    /**
     * 0 both for a real zero and for objects built by constructors without a saleQty parameter.
     */
    public int getSaleQty() {
        return saleQty;
    }

    public Double getSaleWgh() {
        return saleWgh;
    }

    public String getUnitAmount() {
        return unitAmount;
    }

    /**
     * Unlike salDocDate, this text form is carried through a Parcel, so it is the date field still
     * available after passing a Sale between components.
     */
    public String getSalDocDateStr() {
        return salDocDateStr;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getProductGroupName() {
        return productGroupName;
    }

    public String getProductName() {
        return productName;
    }

    public String getSalDocType() {
        return salDocType;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public String getSubProductGroup() {
        return subProductGroup;
    }

    public String getSubProductGroupName() {
        return subProductGroupName;
    }

    public String getUnitWgh() {
        return unitWgh;
    }

    public String getCurrency() {
        return currency;
    }

    public String getChannelNameEng() {
        return channelNameEng;
    }

    public String getChannelNameLoc() {
        return channelNameLoc;
    }

    public String getCustomerNameEng() {
        return customerNameEng;
    }

    public String getCustomerNameLoc() {
        return customerNameLoc;
    }

    /**
     * Non-null only for objects built by the channel and product group constructor, or restored
     * from one through a Parcel.
     */
    public Double getPercentSale() {
        return percentSale;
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

    public String getDocTypeNameEng() {
        return docTypeNameEng;
    }

    public String getDocTypeNameLoc() {
        return docTypeNameLoc;
    }

    public String getSubProductGroupNameEng() {
        return subProductGroupNameEng;
    }

    public String getSubProductGroupNameLoc() {
        return subProductGroupNameLoc;
    }

    /**
     * This and getNetAmount320 are non-null only when the four-argument constructor supplied them.
     */
    public Double getNetAmount220() {
        return netAmount220;
    }

    public Double getNetAmount320() {
        return netAmount320;
    }
}
