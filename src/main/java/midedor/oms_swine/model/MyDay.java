/*
 * Holds one row of a daily report as a flat set of counts, weights, amounts and nested detail
 * objects, and passes it between Android components as a Parcelable. Each public constructor fills
 * only the fields one kind of row needs, and every one of them sets programCode, documentDate and
 * pageType. The other fields stay at Java defaults (0, 0.0 or null). Getters return the stored
 * values and references directly, and only seq and descName can be changed afterwards.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * subList carries nested MyDay rows through that same mechanism recursively.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class MyDay implements Parcelable {

    /**
     * Every public constructor sets this, and it is the first value written to the parcel.
     */
    private String programCode;
    private Date processDate;
    private int chillQty;// Chill
    private double chillWgh;
    private int issStockQty;// Issue
    private double issStockWgh;
    private double netAmount;// Sale
    private int planQty;// Production
    private double planWgh;
    private String productCategory;
    private int recStockQty;// Receive
    private double recStockWgh;
    private String salDocType;
    private int saleQty;
    private double saleWgh;
    private String status;
    private int stockQty;// Stock
    private double stockWgh;
    private int swineQty;// Slaughters
    private double swineWgh;
    private String unitAmount;
    private String unitWgh;
    private int seq;
    private String descName;
    /**
     * stockDetail (StockBalanceInEx) and stockDetails (Shrimp) are separate fields of different
     * types whose names differ only by the trailing s, so choose by type when adding a constructor
     * or reading one.
     */
    private StockBalanceInEx stockDetail;
    private Shrimp stockDetails;
    /**
     * Stores the caller's list reference rather than a copy, so later edits to that list show
     * through getSales on the same object.
     */
    private List<Sale> sales;
    private Freeze freeze;
    private String saleCurrency;
    private int receiveQty;
    private double receiveWgh;
    private double yield;
    private int fail;

    private String pageType;
    private String orgCode;
    /**
     * Nested MyDay rows; parceling recurses through MyDay.CREATOR, so each nested row is written
     * and read with the same field order as its parent.
     */
    private List<MyDay> subList;
    private String buGroup;
    /**
     * viewType and seq are set only by the two constructors that take seq; every other constructor
     * leaves both at 0.
     */
    private int viewType;
    private Sale saleDetail;
    private Org org;

    /**
     * Row carrying a StockBalanceInEx detail; all counts and weights stay 0 and org stays null,
     * unlike the overload that also takes an Org.
     */
    public MyDay(String programCode, Date documentDate, StockBalanceInEx stockDetail, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.stockDetail = stockDetail;
        this.pageType = pageType;
    }

    /**
     * Holds a single Sale in saleDetail together with its Org; the sales list is left null in this
     * case.
     */
    public MyDay(String programCode, Date documentDate, String pageType, Sale saleDetail, Org org) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.pageType = pageType;
        this.saleDetail = saleDetail;
        this.org = org;
    }

    /**
     * Although it is declared after the constructors, this instance field is still null before any
     * constructor body runs, and every public constructor assigns it; it is parceled last, through
     * writeSerializable.
     */
    private Date documentDate;

    /**
     * Plan versus swine row with arguments in int, double, int, double order. A call such as
     * (code, date, 10, 2.5, 8, 2.0, type) binds here and not to the stockWgh overload, whose order
     * is double, int, double, double.
     */
    public MyDay(String programCode, Date documentDate, int planQty, double planWgh, int swineQty, double swineWgh,
                 String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.planQty = planQty;
        this.planWgh = planWgh;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.pageType = pageType;
    }


    /**
     * Here programCode comes first and documentDate fourth, unlike the other overloads; yield is
     * stored as passed in and is not derived from the weights.
     */
    public MyDay(String programCode, int chillQty, double chillWgh, Date documentDate, int stockQty,
                 double stockWgh, int swineQty, double swineWgh, double yield, String pageType) {
        this.programCode = programCode;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.documentDate = documentDate;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.yield = yield;
        this.pageType = pageType;
    }

    /**
     * Issue and receive stock row with a caller-supplied yield; the chill, stock and plan fields
     * stay 0.
     */
    public MyDay(String programCode, Date documentDate, int issStockQty, double issStockWgh, int recStockQty,
                 double recStockWgh, double yield, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.issStockQty = issStockQty;
        this.issStockWgh = issStockWgh;
        this.recStockQty = recStockQty;
        this.recStockWgh = recStockWgh;
        this.yield = yield;
        this.pageType = pageType;
    }

    /**
     * Sale summary row; saleQty is not an argument and stays 0, while the sales list and currency
     * come from the caller.
     */
    public MyDay(String programCode, Date documentDate, double netAmount, double saleWgh, String unitAmount,
                 String unitWgh, List<Sale> sales,
                 String saleCurrency, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.netAmount = netAmount;
        this.saleWgh = saleWgh;
        this.unitAmount = unitAmount;
        this.unitWgh = unitWgh;
        this.sales = sales;
        this.saleCurrency = saleCurrency;
        this.pageType = pageType;
    }

    /**
     * Only the Freeze detail is set here, so every numeric field stays 0.
     */
    public MyDay(String programCode, Date documentDate, Freeze freeze, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.freeze = freeze;
        this.pageType = pageType;
    }

    /**
     * Receive row with a fail count; a later overload takes the same arguments plus an Org, and
     * this one leaves org null.
     */
    public MyDay(String programCode, Date documentDate, int planQty, int receiveQty, double receiveWgh,
                 int fail, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.planQty = planQty;
        this.receiveQty = receiveQty;
        this.receiveWgh = receiveWgh;
        this.fail = fail;
        this.pageType = pageType;
    }

    /**
     * stockQty is not an argument, so it stays 0 even though stockWgh is set.
     */
    public MyDay(String programCode, Date documentDate, double stockWgh, int receiveQty, double receiveWgh,
                 double yield, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.stockWgh = stockWgh;
        this.receiveQty = receiveQty;
        this.receiveWgh = receiveWgh;
        this.yield = yield;
        this.pageType = pageType;
    }

    /**
     * Sets only planWgh and receiveWgh; planQty and receiveQty stay 0.
     */
    public MyDay(String programCode, Date documentDate, double planWgh, double receiveWgh, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.planWgh = planWgh;
        this.receiveWgh = receiveWgh;
        this.pageType = pageType;
    }

    /**
     * The Shrimp detail goes into stockDetails, not stockDetail.
     */
    public MyDay(String programCode, Date documentDate, Shrimp stockDetails, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.stockDetails = stockDetails;
        this.pageType = pageType;
    }

    /**
     * Text-described row: descName, salDocType and unitWgh strings plus stockWgh.
     */
    public MyDay(String programCode, Date documentDate, double stockWgh, String descName,
                 String salDocType, String unitWgh, String pageType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.stockWgh = stockWgh;
        this.descName = descName;
        this.salDocType = salDocType;
        this.unitWgh = unitWgh;
        this.pageType = pageType;
    }

    /**
     * Row that owns a nested subList and a buGroup, along with seq and viewType.
     */
    public MyDay(String programCode, Date documentDate, int seq, String descName, String pageType,
                 List<MyDay> subList, String buGroup, int viewType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.seq = seq;
        this.descName = descName;
        this.pageType = pageType;
        this.subList = subList;
        this.buGroup = buGroup;
        this.viewType = viewType;
    }

    /**
     * Minimal row holding seq and viewType beside the three common fields; descName can be filled
     * in later through setDescName.
     */
    public MyDay(String programCode, Date documentDate, int seq, String pageType, int viewType) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.seq = seq;
        this.pageType = pageType;
        this.viewType = viewType;
    }

    /**
     * This overload and the next two match earlier ones argument for argument, except that each
     * also stores org.
     */
    public MyDay(String programCode, Date documentDate, int planQty, int receiveQty, double receiveWgh, int fail, String pageType, Org org) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.planQty = planQty;
        this.receiveQty = receiveQty;
        this.receiveWgh = receiveWgh;
        this.fail = fail;
        this.pageType = pageType;
        this.org = org;
    }

    public MyDay(String programCode, Date documentDate, StockBalanceInEx stockDetail, String pageType, Org org) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.stockDetail = stockDetail;
        this.pageType = pageType;
        this.org = org;
    }

    public MyDay(String programCode, Date documentDate, int planQty, double planWgh, int swineQty, double swineWgh, String pageType, Org org) {
        this.programCode = programCode;
        this.documentDate = documentDate;
        this.planQty = planQty;
        this.planWgh = planWgh;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.pageType = pageType;
        this.org = org;
    }

    /**
     * Rebuilds a row in exactly the order writeToParcel used. Reading one field out of place
     * shifts every later value, for example by putting a double's bytes into an int field. Null
     * strings, Parcelables, typed lists and the Date come back as null because the matching write
     * calls record null markers.
     */
    protected MyDay(Parcel in) {
        programCode = in.readString();
        chillQty = in.readInt();
        chillWgh = in.readDouble();
        issStockQty = in.readInt();
        issStockWgh = in.readDouble();
        netAmount = in.readDouble();
        planQty = in.readInt();
        planWgh = in.readDouble();
        productCategory = in.readString();
        recStockQty = in.readInt();
        recStockWgh = in.readDouble();
        salDocType = in.readString();
        saleQty = in.readInt();
        saleWgh = in.readDouble();
        status = in.readString();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        swineQty = in.readInt();
        swineWgh = in.readDouble();
        unitAmount = in.readString();
        unitWgh = in.readString();
        seq = in.readInt();
        descName = in.readString();
        stockDetail = in.readParcelable(StockBalanceInEx.class.getClassLoader());
        stockDetails = in.readParcelable(Shrimp.class.getClassLoader());
        // createTypedArrayList builds a new ArrayList, so after unparceling, sales is a fresh list
        // and not the sender's.
        sales = in.createTypedArrayList(Sale.CREATOR);
        freeze = in.readParcelable(Freeze.class.getClassLoader());
        saleCurrency = in.readString();
        receiveQty = in.readInt();
        receiveWgh = in.readDouble();
        yield = in.readDouble();
        fail = in.readInt();
        pageType = in.readString();
        orgCode = in.readString();
        // Each nested row runs this same constructor, so a subList nested n levels deep is read
        // through n recursive calls.
        subList = in.createTypedArrayList(MyDay.CREATOR);
        buGroup = in.readString();
        viewType = in.readInt();
        saleDetail = in.readParcelable(Sale.class.getClassLoader());
        org = in.readParcelable(Org.class.getClassLoader());
        // Read last because writeToParcel writes documentDate last; readSerializable returns
        // Object, hence the cast to Date.
        documentDate = (Date) in.readSerializable();
    }

    /**
     * Android uses this to rebuild MyDay objects and arrays from a Parcel, including the nested
     * rows of subList.
     */
    public static final Creator<MyDay> CREATOR = new Creator<MyDay>() {
        @Override
        public MyDay createFromParcel(Parcel in) {
            return new MyDay(in);
        }

        @Override
        public MyDay[] newArray(int size) {
            return new MyDay[size];
        }
    };

    public String getProgramCode() {
        return programCode;
    }

    public int getChillQty() {
        return chillQty;
    }

    public double getChillWgh() {
        return chillWgh;
    }

    public Date getDocumentDate() {
        return documentDate;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public int getIssStockQty() {
        return issStockQty;
    }

    public double getIssStockWgh() {
        return issStockWgh;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public int getPlanQty() {
        return planQty;
    }

    public double getPlanWgh() {
        return planWgh;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public int getRecStockQty() {
        return recStockQty;
    }

    public double getRecStockWgh() {
        return recStockWgh;
    }

    public String getSalDocType() {
        return salDocType;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public double getSaleWgh() {
        return saleWgh;
    }

    public String getStatus() {
        return status;
    }

    public int getStockQty() {
        return stockQty;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public int getSwineQty() {
        return swineQty;
    }

    public double getSwineWgh() {
        return swineWgh;
    }

    public String getUnitAmount() {
        return unitAmount;
    }

    public String getUnitWgh() {
        return unitWgh;
    }

    public int getSeq() {
        return seq;
    }

    public String getDescName() {
        return descName;
    }

    public double getYield() {
        return yield;
    }

    public StockBalanceInEx getStockDetail() {
        return stockDetail;
    }

    public List<Sale> getSales() {
        return sales;
    }

    public Freeze getFreeze() {
        return freeze;
    }

    public String getSaleCurrency() {
        return saleCurrency;
    }

    public int getReceiveQty() {
        return receiveQty;
    }

    public double getReceiveWgh() {
        return receiveWgh;
    }

    public int getFail() {
        return fail;
    }

    public String getPageType() {
        return pageType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public List<MyDay> getSubList() {
        return subList;
    }

    public String getBuGroup() {
        return buGroup;
    }

    public int getViewType() {
        return viewType;
    }

    public Sale getSaleDetail() {
        return saleDetail;
    }

    public Org getOrg() {
        return org;
    }

    /**
     * seq and descName are the only fields with setters; every other field keeps the value the
     * constructor or the Parcel gave it.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }

    public Shrimp getStockDetails() {
        return stockDetails;
    }

    /**
     * 0 flags no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each parceled field in a fixed order that the Parcel constructor mirrors, and passes
     * flags on to nested Parcelables. A new field must be added at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programCode);
        dest.writeInt(chillQty);
        dest.writeDouble(chillWgh);
        dest.writeInt(issStockQty);
        dest.writeDouble(issStockWgh);
        dest.writeDouble(netAmount);
        dest.writeInt(planQty);
        dest.writeDouble(planWgh);
        dest.writeString(productCategory);
        dest.writeInt(recStockQty);
        dest.writeDouble(recStockWgh);
        dest.writeString(salDocType);
        dest.writeInt(saleQty);
        dest.writeDouble(saleWgh);
        dest.writeString(status);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeInt(swineQty);
        dest.writeDouble(swineWgh);
        dest.writeString(unitAmount);
        dest.writeString(unitWgh);
        dest.writeInt(seq);
        dest.writeString(descName);
        // writeParcelable records each object's class name, so the reader's class loader must be
        // able to find StockBalanceInEx and Shrimp.
        dest.writeParcelable(stockDetail, flags);
        dest.writeParcelable(stockDetails, flags);
        dest.writeTypedList(sales);
        dest.writeParcelable(freeze, flags);
        dest.writeString(saleCurrency);
        dest.writeInt(receiveQty);
        dest.writeDouble(receiveWgh);
        dest.writeDouble(yield);
        dest.writeInt(fail);
        dest.writeString(pageType);
        dest.writeString(orgCode);
        dest.writeTypedList(subList);
        dest.writeString(buGroup);
        dest.writeInt(viewType);
        dest.writeParcelable(saleDetail, flags);
        dest.writeParcelable(org, flags);
        // Date is Serializable, so it goes through Java serialization rather than as a long; it is
        // the only field sent this way.
        dest.writeSerializable(documentDate);
    }
}
