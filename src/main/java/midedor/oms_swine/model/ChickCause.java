/*
 * Records one defect finding against a truck load: voucher, vehicle, pen, cause and catching team,
 * the count of defective animals, the count loaded and their percentage. Each constructor derives
 * percentActual from the two counts when anything was loaded; there is no setter, so callers
 * cannot store the rate themselves. The three constructors differ only in how much delivery,
 * quarantine and team detail they fill. English and local name variants and carQueue have no
 * constructor parameter, so they arrive only through unparcelling. Parcelable moves the record
 * between Android components, and the Date fields travel as Serializable.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ChickCause implements Parcelable {
    /**
     * Each date stays null unless the constructor used takes it; allowDate is the only one that
     * all three constructors take.
     */
    private Date allowDate //卸載日期
                , crpFarmOutTime //Crp裝車時間
                , crpDate //回饋日期
                , dateTimeFacIn //轉入日期
                ;
    private String allowNo //傳票號碼
                , orgCode //物件
                , carLicense //車牌號
                , carQueue //車序
                , houseCode //欄位編號
                , houseEngName //欄位英文名
                , houseLocName //欄位當地語言
                , houseName //欄位名
                , crpCode //檢疫後青/紅章 AA,B
                , causeCode //缺失原因
                , causeNameEng //缺失原因英文名
                , causeNameLoc //缺失原因當地語言
                , causeName //缺失原因名
                , teamCatchCode //組別代號
                , teamCatchNameEng //組別代號
                , teamCatchNameLoc //組別代號
                , teamCatchName //組別代號
                ;
    /**
     * receiptQty is the divisor for percentActual; a value of 0 or less leaves the rate at 0.0
     * instead of dividing by zero.
     */
    private int  defectQty //缺失豬隻
                , receiptQty //裝車隻數
                ;
    /**
     * A percentage, not a fraction: 3 defects among 120 loaded gives 2.5.
     */
    private double percentActual; //異常率

    /**
     * Basic record without delivery times, quarantine stamp or catching team.
     */
    public ChickCause(Date allowDate, String allowNo, String orgCode, String carLicense,
                      String houseCode, String houseName, String causeCode, String causeName,
                      int defectQty, int receiptQty) {
        this.allowDate = allowDate;
        this.allowNo = allowNo;
        this.orgCode = orgCode;
        this.carLicense = carLicense;
        this.houseCode = houseCode;
        this.houseName = houseName;
        this.causeCode = causeCode;
        this.causeName = causeName;
        this.defectQty = defectQty;
        this.receiptQty = receiptQty;
        // Converting the counts to double before dividing keeps the fraction: 1 defect of 3 loaded
        // gives 33.33 rather than an integer 33.
        if(receiptQty > 0 )
            this.percentActual = (double) (  ( Double.valueOf(defectQty)*100 ) / Double.valueOf(receiptQty) );
    }

    /**
     * Adds farm-out and feedback times, catching team and factory-in time, but leaves crpCode
     * null.
     */
    public ChickCause(Date allowDate, String allowNo, String orgCode, String carLicense,
                      String houseCode, String houseName, Date crpFarmOutTime, Date crpDate,
                      String causeCode, String causeName, int defectQty, int receiptQty,
                      String teamCatchCode, String teamCatchName, Date dateTimeFacIn) {
        this.allowDate = allowDate;
        this.allowNo = allowNo;
        this.orgCode = orgCode;
        this.carLicense = carLicense;
        this.houseCode = houseCode;
        this.houseName = houseName;
        this.crpFarmOutTime = crpFarmOutTime;
        this.crpDate = crpDate;
        this.causeCode = causeCode;
        this.causeName = causeName;
        this.defectQty = defectQty;
        this.receiptQty = receiptQty;
        this.teamCatchCode = teamCatchCode;
        this.teamCatchName = teamCatchName;
        this.dateTimeFacIn = dateTimeFacIn;
        if(receiptQty > 0 )
            this.percentActual = (double) (  ( Double.valueOf(defectQty)*100 ) / Double.valueOf(receiptQty) );
    }

    /**
     * Same as the previous constructor plus crpCode, placed between crpFarmOutTime and crpDate, so
     * the two overloads differ by that single String argument.
     */
    public ChickCause(Date allowDate, String allowNo, String orgCode, String carLicense,
                      String houseCode, String houseName, Date crpFarmOutTime, String crpCode,
                      Date crpDate, String causeCode, String causeName, int defectQty, int receiptQty,
                      String teamCatchCode, String teamCatchName, Date dateTimeFacIn) {
        this.allowDate = allowDate;
        this.allowNo = allowNo;
        this.orgCode = orgCode;
        this.carLicense = carLicense;
        this.houseCode = houseCode;
        this.houseName = houseName;
        this.crpFarmOutTime = crpFarmOutTime;
        this.crpCode = crpCode;
        this.crpDate = crpDate;
        this.causeCode = causeCode;
        this.causeName = causeName;
        this.defectQty = defectQty;
        this.receiptQty = receiptQty;
        this.teamCatchCode = teamCatchCode;
        this.teamCatchName = teamCatchName;
        this.dateTimeFacIn = dateTimeFacIn;
        if(receiptQty > 0 )
            this.percentActual = (double) (  ( Double.valueOf(defectQty)*100 ) / Double.valueOf(receiptQty) );
    }

    public Date getAllowDate() {
        return allowDate;
    }
    public String getAllowNo() {
        return allowNo;
    }
    public String getOrgCode() {
        return orgCode;
    }
    public String getCarLicense() {
        return carLicense;
    }
    public String getCarQueue() {
        return carQueue;
    }
    public String getHouseCode() {
        return houseCode;
    }
    public String getHouseEngName() {
        return houseEngName;
    }
    public String getHouseLocName() {
        return houseLocName;
    }
    public String getHouseName() {
        return houseName;
    }
    public Date getCrpFarmOutTime() {
        return crpFarmOutTime;
    }
    public double getPercentActual() {
        return percentActual;
    }
    public String getCrpCode() {
        return crpCode;
    }
    public Date getCrpDate() {
        return crpDate;
    }
    public String getCauseCode() {
        return causeCode;
    }
    public String getCauseNameEng() {
        return causeNameEng;
    }
    public String getCauseNameLoc() {
        return causeNameLoc;
    }
    public String getCauseName() {
        return causeName;
    }
    public int getDefectQty() {
        return defectQty;
    }
    public int getReceiptQty() {
        return receiptQty;
    }

    public String getTeamCatchCode() {
        return teamCatchCode;
    }

    public String getTeamCatchNameEng() {
        return teamCatchNameEng;
    }

    public String getTeamCatchNameLoc() {
        return teamCatchNameLoc;
    }

    public String getTeamCatchName() {
        return teamCatchName;
    }

    public Date getDateTimeFacIn() {
        return dateTimeFacIn;
    }

    /**
     * Static accessor returning the CREATOR instance declared below.
     */
    public static Creator<ChickCause> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads in the exact order writeToParcel writes; percentActual is read back as stored, not
     * recomputed from the counts, and the four dates come last.
     */
    protected ChickCause(Parcel in) {
        allowNo = in.readString();
        orgCode = in.readString();
        carLicense = in.readString();
        carQueue = in.readString();
        houseCode = in.readString();
        houseEngName = in.readString();
        houseLocName = in.readString();
        houseName = in.readString();
        percentActual = in.readDouble();
        crpCode = in.readString();
        causeCode = in.readString();
        causeNameEng = in.readString();
        causeNameLoc = in.readString();
        causeName = in.readString();
        defectQty = in.readInt();
        receiptQty = in.readInt();
        teamCatchCode = in.readString();
        teamCatchNameEng = in.readString();
        teamCatchNameLoc = in.readString();
        teamCatchName = in.readString();
        // Each cast expects the Serializable written at this position to be a Date, so the date
        // order must match writeToParcel.
        allowDate = (Date) in.readSerializable();
        crpFarmOutTime = (Date) in.readSerializable();
        crpDate = (Date) in.readSerializable();
        dateTimeFacIn = (Date) in.readSerializable();
    }

    /**
     * Lets the platform rebuild ChickCause objects and arrays from a Parcel.
     */
    public static final Creator<ChickCause> CREATOR = new Creator<ChickCause>() {
        @Override
        public ChickCause createFromParcel(Parcel in) {
            return new ChickCause(in);
        }

        @Override
        public ChickCause[] newArray(int size) {
            return new ChickCause[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes strings and numbers first, then the four dates through writeSerializable; values
        // are matched by position only, so any change here must be mirrored in the Parcel
        // constructor.
        dest.writeString(allowNo);
        dest.writeString(orgCode);
        dest.writeString(carLicense);
        dest.writeString(carQueue);
        dest.writeString(houseCode);
        dest.writeString(houseEngName);
        dest.writeString(houseLocName);
        dest.writeString(houseName);
        dest.writeDouble(percentActual);
        dest.writeString(crpCode);
        dest.writeString(causeCode);
        dest.writeString(causeNameEng);
        dest.writeString(causeNameLoc);
        dest.writeString(causeName);
        dest.writeInt(defectQty);
        dest.writeInt(receiptQty);
        dest.writeString(teamCatchCode);
        dest.writeString(teamCatchNameEng);
        dest.writeString(teamCatchNameLoc);
        dest.writeString(teamCatchName);
        dest.writeSerializable(allowDate);
        dest.writeSerializable(crpFarmOutTime);
        dest.writeSerializable(crpDate);
        dest.writeSerializable(dateTimeFacIn);
    }
}
