/*
 * Holds one poultry record as a Parcelable: quantities, weights, sick and stdSick figures, and
 * chick, farm and house codes and names. Each of the four public constructors fills its own subset
 * of the fields. They range from a chick-level summary, to a full record with house, sex and age,
 * to one built around carLicense, facTime and the fac and farm quantities; anything not passed
 * stays 0 or null. The class has getters only. The parcel carries just the codes, names,
 * carLicense, sex and the ints goodChickQty, badDeadQty and age, so every double, both Dates,
 * facTime, farmQty and facQty come back as defaults after a round trip.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Poultry implements Parcelable {
    /**
     * Every constructor sets crpFacAmtWeight, goodChickQty, avgWghFac, sick01, sick05, stdSick01
     * and stdSick05; all but the first also set sick04 and stdSick04.
     */
    private double crpFacAmtWeight;
    private int goodChickQty;
    private String carLicense;
    private int badDeadQty;
    private String facTime;
    private int farmQty;
    private double farmWgh;
    private double avgWghFarm;
    private int facQty;
    private double facWgh;
    private double percenDead;
    private double sick01;
    private double sick04;
    private double sick05;
    private Date dateTimeFacIn;
    private double stdSick01;
    private double stdSick04;
    private double stdSick05;
    private double avgWghFac;

    /**
     * The constructor that takes carLicense sets none of these, so an instance built with it has
     * null codes, names, crpDate and sex, and age 0.
     */
    private String chickCode;
    private Date crpDate;
    private String chickEngName;
    private String chickLocName;
    private String chickName;
    private String farmCode;
    private String farmEngName;
    private String farmLocName;
    private String farmName;
    private String houseCode;
    private String houseEngName;
    private String houseLocName;
    private String houseName;
    private String sex;
    private int age;



    /**
     * Chick-level summary with no farm, house, fac or carLicense fields; sick04 and stdSick04 stay
     * 0.
     */
    public Poultry(String chickCode, Date crpDate, double crpFacAmtWeight, int goodChickQty, String chickEngName, String chickLocName, String chickName, double sick01, double sick05, double stdSick01, double stdSick05, double avgWghFac) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.crpFacAmtWeight = crpFacAmtWeight;
        this.goodChickQty = goodChickQty;
        this.chickEngName = chickEngName;
        this.chickLocName = chickLocName;
        this.chickName = chickName;
        this.sick01 = sick01;
        this.sick05 = sick05;
        this.stdSick01 = stdSick01;
        this.stdSick05 = stdSick05;
        this.avgWghFac = avgWghFac;
    }

    /**
     * Adds the farm code and names, farmQty, farmWgh, avgWghFarm and the sick04 pair; the house
     * fields, sex and age stay null or 0.
     */
    public Poultry(String chickCode, Date crpDate, double crpFacAmtWeight, int goodChickQty, double avgWghFac, String chickEngName, String chickLocName, String chickName, String farmCode, String farmEngName, String farmLocName, String farmName, int farmQty, double farmWgh, double avgWghFarm, double sick01, double sick04, double sick05, double stdSick01, double stdSick04, double stdSick05) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.crpFacAmtWeight = crpFacAmtWeight;
        this.goodChickQty = goodChickQty;
        this.avgWghFac = avgWghFac;
        this.chickEngName = chickEngName;
        this.chickLocName = chickLocName;
        this.chickName = chickName;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.farmQty = farmQty;
        this.farmWgh = farmWgh;
        this.avgWghFarm = avgWghFarm;
        this.sick01 = sick01;
        this.sick04 = sick04;
        this.sick05 = sick05;
        this.stdSick01 = stdSick01;
        this.stdSick04 = stdSick04;
        this.stdSick05 = stdSick05;
    }

    /**
     * Takes the previous constructor's parameters, with the four house fields inserted after
     * avgWghFarm and sex and age appended. Many neighbouring parameters share a type, so a swapped
     * pair still compiles.
     */
    public Poultry(String chickCode, Date crpDate, double crpFacAmtWeight, int goodChickQty, double avgWghFac, String chickEngName, String chickLocName, String chickName, String farmCode, String farmEngName, String farmLocName, String farmName, int farmQty, double farmWgh, double avgWghFarm, String houseCode, String houseEngName, String houseLocName, String houseName, double sick01, double sick04, double sick05, double stdSick01, double stdSick04, double stdSick05, String sex, int age) {
        this.chickCode = chickCode;
        this.crpDate = crpDate;
        this.crpFacAmtWeight = crpFacAmtWeight;
        this.goodChickQty = goodChickQty;
        this.avgWghFac = avgWghFac;
        this.chickEngName = chickEngName;
        this.chickLocName = chickLocName;
        this.chickName = chickName;
        this.farmCode = farmCode;
        this.farmEngName = farmEngName;
        this.farmLocName = farmLocName;
        this.farmName = farmName;
        this.farmQty = farmQty;
        this.farmWgh = farmWgh;
        this.avgWghFarm = avgWghFarm;
        this.houseCode = houseCode;
        this.houseEngName = houseEngName;
        this.houseLocName = houseLocName;
        this.houseName = houseName;
        this.sick01 = sick01;
        this.sick04 = sick04;
        this.sick05 = sick05;
        this.stdSick01 = stdSick01;
        this.stdSick04 = stdSick04;
        this.stdSick05 = stdSick05;
        this.sex = sex;
        this.age = age;
    }

    /**
     * The only constructor that sets carLicense, badDeadQty, facTime, facQty, facWgh, percenDead
     * and dateTimeFacIn; it sets no chick, farm or house code or name.
     */
    public Poultry(double crpFacAmtWeight, int goodChickQty, String carLicense, int badDeadQty, String facTime, int farmQty, double farmWgh, double avgWghFarm, int facQty, double facWgh, double percenDead, double sick01, double sick04, double sick05, Date dateTimeFacIn, double stdSick01, double stdSick04, double stdSick05, double avgWghFac) {
        this.crpFacAmtWeight = crpFacAmtWeight;
        this.goodChickQty = goodChickQty;
        this.carLicense = carLicense;
        this.badDeadQty = badDeadQty;
        this.facTime = facTime;
        this.farmQty = farmQty;
        this.farmWgh = farmWgh;
        this.avgWghFarm = avgWghFarm;
        this.facQty = facQty;
        this.facWgh = facWgh;
        this.percenDead = percenDead;
        this.sick01 = sick01;
        this.sick04 = sick04;
        this.sick05 = sick05;
        this.dateTimeFacIn = dateTimeFacIn;
        this.stdSick01 = stdSick01;
        this.stdSick04 = stdSick04;
        this.stdSick05 = stdSick05;
        this.avgWghFac = avgWghFac;
    }





    /**
     * Reads the seventeen parceled values in the order writeToParcel wrote them: chickCode,
     * goodChickQty, carLicense, the chick, farm and house strings, badDeadQty, sex, age. Fields
     * not read keep their defaults, so getSick01 and getCrpDate on a rebuilt object return 0.0 and
     * null.
     */
    protected Poultry(Parcel in) {
        chickCode = in.readString();
        goodChickQty = in.readInt();
        carLicense = in.readString();
        chickEngName = in.readString();
        chickLocName = in.readString();
        chickName = in.readString();
        farmCode = in.readString();
        farmEngName = in.readString();
        farmLocName = in.readString();
        farmName = in.readString();
        houseCode = in.readString();
        houseEngName = in.readString();
        houseLocName = in.readString();
        houseName = in.readString();
        badDeadQty = in.readInt();
        sex = in.readString();
        age = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild Poultry objects and arrays from a Parcel.
     */
    public static final Creator<Poultry> CREATOR = new Creator<Poultry>() {
        @Override
        public Poultry createFromParcel(Parcel in) {
            return new Poultry(in);
        }

        @Override
        public Poultry[] newArray(int size) {
            return new Poultry[size];
        }
    };

    public String getChickCode() {
        return chickCode;
    }

    public Date getCrpDate() {
        return crpDate;
    }

    public double getCrpFacAmtWeight() {
        return crpFacAmtWeight;
    }

    public int getGoodChickQty() {
        return goodChickQty;
    }

    public String getCarLicense() {
        return carLicense;
    }

    public String getChickEngName() {
        return chickEngName;
    }

    public String getChickLocName() {
        return chickLocName;
    }

    public String getChickName() {
        return chickName;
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

    public int getBadDeadQty() {
        return badDeadQty;
    }

    /**
     * facTime is a String kept apart from the Date dateTimeFacIn; only the constructor that takes
     * carLicense sets either one.
     */
    public String getFacTime() {
        return facTime;
    }

    public int getFarmQty() {
        return farmQty;
    }

    public double getFarmWgh() {
        return farmWgh;
    }

    public double getAvgWghFarm() {
        return avgWghFarm;
    }

    public int getFacQty() {
        return facQty;
    }

    public double getFacWgh() {
        return facWgh;
    }

    /**
     * Returned as stored; nothing in this class derives it from badDeadQty or the quantities.
     */
    public double getPercenDead() {
        return percenDead;
    }

    public double getSick01() {
        return sick01;
    }

    public double getSick05() {
        return sick05;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it show up in this
     * Poultry.
     */
    public Date getDateTimeFacIn() {
        return dateTimeFacIn;
    }

    public double getStdSick01() {
        return stdSick01;
    }

    public double getStdSick05() {
        return stdSick05;
    }

    public double getAvgWghFac() {
        return avgWghFac;
    }

    public double getSick04() {
        return sick04;
    }

    public double getStdSick04() {
        return stdSick04;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }


    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three int writes are at positions two, fifteen and seventeen. A new field needs its
     * matching read at the same position in the Parcel constructor, or every later value is read
     * from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chickCode);
        dest.writeInt(goodChickQty);
        dest.writeString(carLicense);
        dest.writeString(chickEngName);
        dest.writeString(chickLocName);
        dest.writeString(chickName);
        dest.writeString(farmCode);
        dest.writeString(farmEngName);
        dest.writeString(farmLocName);
        dest.writeString(farmName);
        dest.writeString(houseCode);
        dest.writeString(houseEngName);
        dest.writeString(houseLocName);
        dest.writeString(houseName);
        dest.writeInt(badDeadQty);
        dest.writeString(sex);
        dest.writeInt(age);
    }
}
