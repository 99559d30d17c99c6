/*
 * Holds one row of swine figures (counts, weights, yields, farm, grade and breeder names, and
 * three dates) and carries it between Android components through Parcel. Each public constructor
 * fills only the fields it takes, so every other int or double reads 0 and every other String or
 * Date reads null. A reader must know which constructor built an instance before trusting a
 * getter. writeToParcel and the Parcel constructor move all fields in one fixed sequence, and
 * CREATOR rebuilds the object from that stream. Only yield and avgWgh can change after
 * construction.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Swine implements Parcelable {

    /**
     * Android finds this field by the name CREATOR when unparcelling. createFromParcel hands the
     * Parcel to the protected constructor. newArray returns an array of nulls of the requested
     * size for the framework to fill.
     */
    public static final Creator<Swine> CREATOR = new Creator<Swine>() {
        @Override
        public Swine createFromParcel(Parcel in) {
            return new Swine(in);
        }

        @Override
        public Swine[] newArray(int size) {
            return new Swine[size];
        }
    };
    /**
     * Counts are int and weights, yields and averages are double. No constructor checks ranges, so
     * zero or negative values are stored unchanged.
     */
    private int swineQty;
    private double swineWgh;
    /**
     * Each Date is set only by the constructors that take it, so any of the three may be null on a
     * given instance.
     */
    private Date documentDate;
    private Date arriveDate;
    private String farmCode;
    private String farmEngName;
    private String farmLocName;
    private String farmName;
    private String swineGrade;
    private String queueInNo;
    private String startLairageNo;
    private String endLairageNo;
    private int chillQty;
    private double chillWgh;
    /**
     * Stored as passed in or replaced later through setYield. Nothing in this class computes it
     * from the weights it holds.
     */
    private double yield;
    private String carcassGrade;
    private Date receiveDate;
    /**
     * The totals are set only by the widest public constructor or by reading a Parcel.
     */
    private int totalSwineQty;
    private double totalSwineWgh;
    private int stockQty;
    private double stockWgh;
    private double yieldStock;
    private String gradeNameEng;
    private String gradeNameLoc;
    private String gradeName;
    private int headQty;
    private double headWgh;
    private int entrailsQty;
    private double entrailsWgh;
    private double yieldHead;
    private double yieldEntrails;
    private String breederCode;
    private String breederNameEng;
    private String breederNameLoc;
    private String breederName;
    /**
     * Taken as given or set through setAvgWgh. It is never derived here from swineWgh divided by
     * swineQty.
     */
    private double avgWgh;
    private String sex;

    /**
     * Sets only documentDate, swineQty and swineWgh. For example, new Swine(d, 10, 950.5) leaves
     * chillQty at 0 and farmName at null.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
    }

    /**
     * Adds the grade code and its three name variants to the date, count and weight. No farm,
     * chill or breeder fields are set.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, String swineGrade, String gradeNameEng,
                 String gradeNameLoc, String gradeName){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.swineGrade = swineGrade;
        this.gradeNameEng = gradeNameEng;
        this.gradeNameLoc = gradeNameLoc;
        this.gradeName = gradeName;
    }

    /**
     * Sets the queue, farm and lairage fields with arriveDate. documentDate stays null, so
     * getDocumentDate on such an instance returns null.
     */
    public Swine(int swineQty, double swineWgh, Date arriveDate, String queueInNo, String farmCode, String farmEngName,
                 String farmLocName, String farmName, String swineGrade, String startLairageNo, String endLairageNo, String gradeName){
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.arriveDate = arriveDate;
        this.queueInNo = queueInNo;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.swineGrade = swineGrade;
        this.startLairageNo = startLairageNo;
        this.endLairageNo = endLairageNo;
        this.gradeName = gradeName;
    }

    /**
     * Carries the date with the swine, chill, stock, head and entrails counts and weights and
     * their yields. Every name and grade field stays null.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, int chillQty, double chillWgh, double yield,
                 int stockQty, double stockWgh, double yieldStock, int headQty, double headWgh,
                 int entrailsQty, double entrailsWgh, double yieldHead, double yieldEntrails){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.yield = yield;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.yieldStock = yieldStock;
        this.headQty = headQty;
        this.headWgh = headWgh;
        this.entrailsQty = entrailsQty;
        this.entrailsWgh = entrailsWgh;
        this.yieldHead = yieldHead;
        this.yieldEntrails = yieldEntrails;
    }

    /**
     * The same as the fifteen-argument form plus breederName. breederCode and the other breeder
     * name variants stay null.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, int chillQty, double chillWgh, double yield,
                 int stockQty, double stockWgh, double yieldStock, int headQty, double headWgh,
                 int entrailsQty, double entrailsWgh, double yieldHead, double yieldEntrails, String breederName){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.yield = yield;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.yieldStock = yieldStock;
        this.headQty = headQty;
        this.headWgh = headWgh;
        this.entrailsQty = entrailsQty;
        this.entrailsWgh = entrailsWgh;
        this.yieldHead = yieldHead;
        this.yieldEntrails = yieldEntrails;
        this.breederName = breederName;
    }

    /**
     * The nine-argument variant without head and entrails, so those counts, weights and yields
     * read 0.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, int chillQty, double chillWgh, double yield,
                 int stockQty, double stockWgh, double yieldStock){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.yield = yield;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.yieldStock = yieldStock;

    }

    /**
     * carcassGrade comes first and documentDate fourth, unlike most other constructors. Positional
     * arguments must be checked against this exact signature.
     */
    public Swine(String carcassGrade, int chillQty, double chillWgh, Date documentDate, String gradeName){
        this.carcassGrade = carcassGrade;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.documentDate = documentDate;
        this.gradeName = gradeName;
    }

    /**
     * Takes carcassGrade where the similar dated form takes documentDate, so documentDate stays
     * null here.
     */
    public Swine(int swineQty, double swineWgh, int chillQty, double chillWgh, double yield,
                 String carcassGrade, int stockQty, double stockWgh, double yieldStock) {
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.yield = yield;
        this.carcassGrade = carcassGrade;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.yieldStock = yieldStock;
    }

    /**
     * The widest public form. It uses receiveDate rather than documentDate or arriveDate, and it
     * is the only public constructor that sets totalSwineQty and totalSwineWgh.
     */
    public Swine(String queueInNo, Date receiveDate, double yield, String farmCode, String farmEngName,
                 String farmLocName, String farmName, int swineQty,  double swineWgh, int chillQty,
                 double chillWgh, int totalSwineQty, double totalSwineWgh, int stockQty, double stockWgh,
                 double yieldStock, String carcassGrade, String gradeName, int headQty, double headWgh, int entrailsQty,
                 double entrailsWgh,  double yieldHead, double yieldEntrails){
        this.queueInNo = queueInNo;
        this.receiveDate = receiveDate;
        this.yield = yield;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.chillQty = chillQty;
        this.chillWgh = chillWgh;
        this.totalSwineQty = totalSwineQty;
        this.totalSwineWgh = totalSwineWgh;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.yieldStock = yieldStock;
        this.carcassGrade = carcassGrade;
        this.gradeName = gradeName;
        this.headQty = headQty;
        this.headWgh = headWgh;
        this.entrailsQty = entrailsQty;
        this.entrailsWgh = entrailsWgh;
        this.yieldHead = yieldHead;
        this.yieldEntrails = yieldEntrails;

    }


    /**
     * Sets breeder identity and avgWgh with the date, count, weight and yield. Chill, stock and
     * farm fields stay at defaults.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, double yield, String breederCode,
                 String breederNameEng, String breederNameLoc, String breederName, double avgWgh){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.yield = yield;
        this.breederCode = breederCode;
        this.breederNameEng = breederNameEng;
        this.breederNameLoc = breederNameLoc;
        this.breederName = breederName;
        this.avgWgh = avgWgh;
    }

    /**
     * The breeder form above with sex added.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, double yield, String breederCode,
                 String breederNameEng, String breederNameLoc, String breederName, double avgWgh, String sex){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.yield = yield;
        this.breederCode = breederCode;
        this.breederNameEng = breederNameEng;
        this.breederNameLoc = breederNameLoc;
        this.breederName = breederName;
        this.avgWgh = avgWgh;
        this.sex = sex;
    }

    /**
     * The compiler tells this apart from the other int, double, Date constructor by parameter
     * count and the trailing avgWgh and sex. queueInNo sits eighth here but fourth in that form,
     * so swapped strings would compile without error.
     */
    public Swine(int swineQty, double swineWgh, Date arriveDate, String farmCode, String farmEngName,
                 String farmLocName, String farmName, String queueInNo, String startLairageNo, String endLairageNo,
                 double avgWgh, String sex){
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.arriveDate = arriveDate;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.queueInNo = queueInNo;
        this.startLairageNo = startLairageNo;
        this.endLairageNo = endLairageNo;
        this.avgWgh = avgWgh;
        this.sex = sex;
    }

    /**
     * A breeder and sex form without yield or avgWgh, which read 0.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, String breederCode,
                 String breederNameEng, String breederNameLoc, String breederName, String sex){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.breederCode = breederCode;
        this.breederNameEng = breederNameEng;
        this.breederNameLoc = breederNameLoc;
        this.breederName = breederName;
        this.sex = sex;
    }

    /**
     * Sets stock, head and entrails figures with breeder names. Chill figures, yieldStock,
     * yieldHead and yieldEntrails stay 0.
     */
    public Swine(Date documentDate, int swineQty, double swineWgh, double yield, int stockQty, double stockWgh,
                 int headQty, double headWgh, int entrailsQty, double entrailsWgh, String breederCode, String breederNameEng,
                 String breederNameLoc, String breederName){
        this.documentDate = documentDate;
        this.swineQty = swineQty;
        this.swineWgh = swineWgh;
        this.yield = yield;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.headQty = headQty;
        this.headWgh = headWgh;
        this.entrailsQty = entrailsQty;
        this.entrailsWgh = entrailsWgh;
        this.breederCode = breederCode;
        this.breederNameEng = breederNameEng;
        this.breederNameLoc = breederNameLoc;
        this.breederName = breederName;

    }

    /**
     * A Parcel has no field names. Values must be read in exactly the order and with exactly the
     * type (int, double, String, Date) that writeToParcel uses. Any field added, removed or moved must
     * change both methods together, or every later value lands in the wrong field.
     */
    protected Swine(Parcel in) {
        // The stream starts with swineQty and swineWgh even though documentDate is the first field
        // most constructors take. The three Dates are read last.
        swineQty = in.readInt();
        swineWgh = in.readDouble();
        farmCode = in.readString();
        farmEngName = in.readString();
        farmLocName = in.readString();
        farmName = in.readString();
        swineGrade = in.readString();
        queueInNo = in.readString();
        startLairageNo = in.readString();
        endLairageNo = in.readString();
        chillQty = in.readInt();
        chillWgh = in.readDouble();
        yield = in.readDouble();
        carcassGrade = in.readString();
        totalSwineQty = in.readInt();
        totalSwineWgh = in.readDouble();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        yieldStock = in.readDouble();
        gradeNameEng = in.readString();
        gradeNameLoc = in.readString();
        gradeName = in.readString();
        headQty = in.readInt();
        headWgh = in.readDouble();
        entrailsQty = in.readInt();
        entrailsWgh = in.readDouble();
        yieldHead = in.readDouble();
        yieldEntrails = in.readDouble();
        breederCode = in.readString();
        breederNameEng = in.readString();
        breederNameLoc = in.readString();
        breederName = in.readString();
        avgWgh = in.readDouble();
        sex = in.readString();
        // readSerializable returns null for a Date written as null. The casts rely on
        // writeToParcel having written java.util.Date values in this same slot.
        documentDate = (Date) in.readSerializable();
        arriveDate = (Date) in.readSerializable();
        receiveDate = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // 0 because only primitives, Strings and Dates are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each call mirrors one read in the Parcel constructor. writeString accepts null and
        // readString returns it as null, so unset Strings round-trip.
        dest.writeInt(swineQty);
        dest.writeDouble(swineWgh);
        dest.writeString(farmCode);
        dest.writeString(farmEngName);
        dest.writeString(farmLocName);
        dest.writeString(farmName);
        dest.writeString(swineGrade);
        dest.writeString(queueInNo);
        dest.writeString(startLairageNo);
        dest.writeString(endLairageNo);
        dest.writeInt(chillQty);
        dest.writeDouble(chillWgh);
        dest.writeDouble(yield);
        dest.writeString(carcassGrade);
        dest.writeInt(totalSwineQty);
        dest.writeDouble(totalSwineWgh);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeDouble(yieldStock);
        dest.writeString(gradeNameEng);
        dest.writeString(gradeNameLoc);
        dest.writeString(gradeName);
        dest.writeInt(headQty);
        dest.writeDouble(headWgh);
        dest.writeInt(entrailsQty);
        dest.writeDouble(entrailsWgh);
        dest.writeDouble(yieldHead);
        dest.writeDouble(yieldEntrails);
        dest.writeString(breederCode);
        dest.writeString(breederNameEng);
        dest.writeString(breederNameLoc);
        dest.writeString(breederName);
        dest.writeDouble(avgWgh);
        dest.writeString(sex);
        // Parcel has no Date method, so each Date goes through writeSerializable, null included.
        dest.writeSerializable(documentDate);
        dest.writeSerializable(arriveDate);
        dest.writeSerializable(receiveDate);
    }

    /**
     * Null when the instance came from a constructor that does not take documentDate.
     */
    public Date getDocumentDate() {
        return documentDate;
    }

    public int getSwineQty() {
        return swineQty;
    }

    public double getSwineWgh() {
        return swineWgh;
    }

    public Date getArriveDate() {
        return arriveDate;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public String getFarmEngName() {
        return farmEngName;
    }

    public String getFarmLocName() {
        return farmLocName;
    }

    public String getFarmName() {
        return farmName;
    }

    public String getSwineGrade() {
        return swineGrade;
    }

    public String getQueueInNo() {
        return queueInNo;
    }

    public String getStartLairageNo() {
        return startLairageNo;
    }

    public String getEndLairageNo() {
        return endLairageNo;
    }

    public int getChillQty() {
        return chillQty;
    }

    public double getChillWgh() {
        return chillWgh;
    }

    public double getYield() {
        return yield;
    }

    public String getCarcassGrade() {
        return carcassGrade;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    /**
     * Can be non-zero only when the widest constructor built the instance or it was read back from
     * a Parcel.
     */
    public int getTotalSwineQty() {
        return totalSwineQty;
    }

    public double getTotalSwineWgh() {
        return totalSwineWgh;
    }

    public int getStockQty() {
        return stockQty;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public double getYieldStock() {
        return yieldStock;
    }

    public String getGradeNameEng() {
        return gradeNameEng;
    }

    public String getGradeNameLoc() {
        return gradeNameLoc;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getHeadQty() {
        return headQty;
    }

    public double getHeadWgh() {
        return headWgh;
    }

    public int getEntrailsQty() {
        return entrailsQty;
    }

    public double getEntrailsWgh() {
        return entrailsWgh;
    }

    public double getYieldHead() {
        return yieldHead;
    }

    public double getYieldEntrails() {
        return yieldEntrails;
    }

    public String getBreederCode() {
        return breederCode;
    }

    public String getBreederNameEng() {
        return breederNameEng;
    }

    public String getBreederNameLoc() {
        return breederNameLoc;
    }

    public String getBreederName() {
        return breederName;
    }

    public double getAvgWgh() {
        return avgWgh;
    }

    public String getSex() {
        return sex;
    }

    /**
     * One of two setters. It lets a caller store a yield worked out after construction, and
     * writeToParcel then sends the new value.
     */
    public void setYield(double yield) {
        this.yield = yield;
    }

    /**
     * Overwrites avgWgh whether a constructor set it or left it at 0.
     */
    public void setAvgWgh(double avgWgh) {
        this.avgWgh = avgWgh;
    }
}
