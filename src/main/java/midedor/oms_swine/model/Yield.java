/*
 * Carries yield figures for one stock document date, together with the group and main-group labels
 * they belong to. The figures are stock weight, chick receipt and production quantities and
 * weights, and actual and standard yield. Four constructors fill different subsets, from a bare
 * date total to a full row with both group levels, and skipped fields stay null or 0. Yield values
 * arrive already computed; nothing here derives them from the weights. All seventeen fields travel
 * through a Parcel, with stkDocDate written last as a serialized Date.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Yield implements Parcelable {
    private double stockWgh, chickReceiptWeight, yield, stdYield, chickProductionWeight;
    private int chickReceiptQuantity, chickProductionQuantity;
    private Date stkDocDate;
    private String groupYield, groupYieldNameEng, groupYieldNameLoc, groupYieldName, reportName, mainGroupYield, mainGroupYieldNameEng, mainGroupYieldNameLoc, mainGroupYieldName;

    /**
     * Date-level total only: stdYield, both production figures and every label stay 0 or null.
     */
    public Yield(Date stkDocDate, double stockWgh, int chickReceiptQuantity, double chickReceiptWeight, double yield) {
        this.stkDocDate = stkDocDate;
        this.stockWgh = stockWgh;
        this.chickReceiptQuantity = chickReceiptQuantity;
        this.chickReceiptWeight = chickReceiptWeight;
        this.yield = yield;
    }

    /**
     * Adds the group labels, production figures and reportName; stdYield and the four main-group
     * fields stay 0 or null.
     */
    public Yield(Date stkDocDate, double stockWgh, int chickReceiptQuantity, double chickReceiptWeight, double yield, String groupYield, String groupYieldNameEng, String groupYieldNameLoc, String groupYieldName, int chickProductionQuantity, double chickProductionWeight, String reportName) {
        this.stkDocDate = stkDocDate;
        this.stockWgh = stockWgh;
        this.chickReceiptQuantity = chickReceiptQuantity;
        this.chickReceiptWeight = chickReceiptWeight;
        this.yield = yield;
        this.groupYield = groupYield;
        this.groupYieldNameEng = groupYieldNameEng;
        this.groupYieldNameLoc = groupYieldNameLoc;
        this.groupYieldName = groupYieldName;
        this.chickProductionQuantity = chickProductionQuantity;
        this.chickProductionWeight = chickProductionWeight;
        this.reportName = reportName;
    }

    /**
     * Row with both group levels and stdYield; reportName is the only field it leaves null.
     */
    public Yield(Date stkDocDate, double stockWgh, int chickReceiptQuantity, double chickReceiptWeight, double yield, double stdYield, String groupYield, String groupYieldNameEng, String groupYieldNameLoc, String groupYieldName, int chickProductionQuantity, double chickProductionWeight, String mainGroupYield, String mainGroupYieldNameEng, String mainGroupYieldNameLoc, String mainGroupYieldName) {
        this.stkDocDate = stkDocDate;
        this.stockWgh = stockWgh;
        this.chickReceiptQuantity = chickReceiptQuantity;
        this.chickReceiptWeight = chickReceiptWeight;
        this.yield = yield;
        this.stdYield = stdYield;
        this.groupYield = groupYield;
        this.groupYieldNameEng = groupYieldNameEng;
        this.groupYieldNameLoc = groupYieldNameLoc;
        this.groupYieldName = groupYieldName;
        this.chickProductionQuantity = chickProductionQuantity;
        this.chickProductionWeight = chickProductionWeight;
        this.mainGroupYield = mainGroupYield;
        this.mainGroupYieldNameEng = mainGroupYieldNameEng;
        this.mainGroupYieldNameLoc = mainGroupYieldNameLoc;
        this.mainGroupYieldName = mainGroupYieldName;
    }

    /**
     * Main-group summary: receipt figures, production figures and stdYield stay 0. Among the label
     * fields, only groupYield, mainGroupYield and mainGroupYieldName are set.
     */
    public Yield(Date stkDocDate, double stockWgh, double yield, String groupYield, String mainGroupYield, String mainGroupYieldName) {
        this.stkDocDate = stkDocDate;
        this.stockWgh = stockWgh;
        this.yield = yield;
        this.groupYield = groupYield;
        this.mainGroupYield = mainGroupYield;
        this.mainGroupYieldName = mainGroupYieldName;
    }

    /**
     * Reads doubles, ints and strings in exactly the writeToParcel order. Parcel stores values by
     * position, so one read of the wrong type or in the wrong place shifts every later value.
     */
    protected Yield(Parcel in) {
        stockWgh = in.readDouble();
        chickReceiptQuantity = in.readInt();
        chickReceiptWeight = in.readDouble();
        yield = in.readDouble();
        stdYield = in.readDouble();
        groupYield = in.readString();
        groupYieldNameEng = in.readString();
        groupYieldNameLoc = in.readString();
        groupYieldName = in.readString();
        chickProductionQuantity = in.readInt();
        chickProductionWeight = in.readDouble();
        reportName = in.readString();
        mainGroupYield = in.readString();
        mainGroupYieldNameEng = in.readString();
        mainGroupYieldNameLoc = in.readString();
        mainGroupYieldName = in.readString();
        // The cast holds because this slot is written from a Date; a null date is written and read
        // back as null.
        stkDocDate = (Date) in.readSerializable();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild Yield objects;
     * newArray returns an array whose every slot is null.
     */
    public static final Creator<Yield> CREATOR = new Creator<Yield>() {
        @Override
        public Yield createFromParcel(Parcel in) {
            return new Yield(in);
        }

        @Override
        public Yield[] newArray(int size) {
            return new Yield[size];
        }
    };

    public Date getStkDocDate() {
        return stkDocDate;
    }

    public double getStockWgh() {
        return stockWgh;
    }

    public int getChickReceiptQuantity() {
        return chickReceiptQuantity;
    }

    public double getChickReceiptWeight() {
        return chickReceiptWeight;
    }

    public double getYield() {
        return yield;
    }

    public double getStdYield() {
        return stdYield;
    }

    public String getGroupYield() {
        return groupYield;
    }

    public String getGroupYieldNameEng() {
        return groupYieldNameEng;
    }

    public String getGroupYieldNameLoc() {
        return groupYieldNameLoc;
    }

    public String getGroupYieldName() {
        return groupYieldName;
    }

    public int getChickProductionQuantity() {
        return chickProductionQuantity;
    }

    public double getChickProductionWeight() {
        return chickProductionWeight;
    }

    public String getReportName() {
        return reportName;
    }

    public String getMainGroupYield() {
        return mainGroupYield;
    }

    public String getMainGroupYieldNameEng() {
        return mainGroupYieldNameEng;
    }

    public String getMainGroupYieldNameLoc() {
        return mainGroupYieldNameLoc;
    }

    public String getMainGroupYieldName() {
        return mainGroupYieldName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep stkDocDate last here and in the Parcel constructor; moving it on one side only would
     * break reading of everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(stockWgh);
        dest.writeInt(chickReceiptQuantity);
        dest.writeDouble(chickReceiptWeight);
        dest.writeDouble(yield);
        dest.writeDouble(stdYield);
        dest.writeString(groupYield);
        dest.writeString(groupYieldNameEng);
        dest.writeString(groupYieldNameLoc);
        dest.writeString(groupYieldName);
        dest.writeInt(chickProductionQuantity);
        dest.writeDouble(chickProductionWeight);
        dest.writeString(reportName);
        dest.writeString(mainGroupYield);
        dest.writeString(mainGroupYieldNameEng);
        dest.writeString(mainGroupYieldNameLoc);
        dest.writeString(mainGroupYieldName);
        dest.writeSerializable(stkDocDate);
    }
}
