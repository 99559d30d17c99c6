/*
 * Carries a delivery job's status and passes it between Android components as a Parcelable. The
 * job shape holds order, vehicle and driver values, destination and current coordinates, branch,
 * interface status and job timestamps. The GPS snapshot shape holds driving status, speed,
 * temperature and last GPS time. The two public constructors fill disjoint field sets and leave
 * the other shape's fields null or 0. writeToParcel and the Parcel constructor share one field
 * order, and no Date field is parceled, so after a round trip only gpsLastDateStr still holds a
 * time.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DeliveryStatus implements Parcelable {
    private String docNumber; // Order No.
    private String licensePlate;
    private String provinceCode;
    private String gpsProvider;
    private String driverName;
    private String personalId;
    /**
     * Coordinates are kept as strings exactly as passed in; nothing here parses or checks them.
     */
    private String destLatitude;
    private String destLongitude;
    private String currentLatitude;
    private String currentLongitude;
    private String currentAddress;
    private String shipTo; // รหัสสาขา
    private String shipToName; // ชื่อสาขา
    private String interfaceStatus;
    private Date statusTime;
    /**
     * acceptJobDate, checkInTime and checkOutTime can be set only through the job constructor; no
     * setters exist for them.
     */
    private Date acceptJobDate;
    // Check in time
    private Date checkInTime;
    // Check out time
    private Date checkOutTime;

    private Date gpsLastDate; // time for update gps
    /**
     * Raw status code kept beside its description; the class does not map one to the other.
     */
    private int drivingStatus;
    private String drivingStatusDesc;
    private int speed;
    private int temp;
    /**
     * Set separately from gpsLastDate, and the only GPS time that survives parceling because
     * gpsLastDate is not written.
     */
    private String gpsLastDateStr; // time for update gps

    /**
     * Job shape: the GPS snapshot fields stay null and the int fields stay 0.
     */
    public DeliveryStatus(String docNumber, String licensePlate, String provinceCode,
                          String gpsProvider, String driverName, String personalId,
                          String destLatitude, String destLongitude, String currentLatitude,
                          String currentLongitude, String currentAddress, String shipTo,
                          String shipToName, String interfaceStatus, Date statusTime,
                          Date acceptJobDate, Date checkInTime, Date checkOutTime) {
        this.docNumber = docNumber;
        this.licensePlate = licensePlate;
        this.provinceCode = provinceCode;
        this.gpsProvider = gpsProvider;
        this.driverName = driverName;
        this.personalId = personalId;
        this.destLatitude = destLatitude;
        this.destLongitude = destLongitude;
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
        this.currentAddress = currentAddress;
        this.shipTo = shipTo;
        this.shipToName = shipToName;
        this.interfaceStatus = interfaceStatus;
        this.statusTime = statusTime;
        this.acceptJobDate = acceptJobDate;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
    }

    /**
     * GPS snapshot shape: docNumber and every other job field stay null, so callers must know
     * which shape they hold.
     */
    public DeliveryStatus(Date gpsLastDate, String gpsLastDateStr, int drivingStatus, String drivingStatusDesc,
                          int speed, int temp) {
        this.gpsLastDate = gpsLastDate;
        this.gpsLastDateStr = gpsLastDateStr;
        this.drivingStatus = drivingStatus;
        this.drivingStatusDesc = drivingStatusDesc;
        this.speed = speed;
        this.temp = temp;
    }

    /**
     * Mirrors the writeToParcel order exactly. All five Date fields are skipped on both sides, so
     * a rebuilt object has them null.
     */
    protected DeliveryStatus(Parcel in) {
        docNumber = in.readString();
        licensePlate = in.readString();
        provinceCode = in.readString();
        gpsProvider = in.readString();
        driverName = in.readString();
        personalId = in.readString();
        destLatitude = in.readString();
        destLongitude = in.readString();
        currentLatitude = in.readString();
        currentLongitude = in.readString();
        currentAddress = in.readString();
        shipTo = in.readString();
        shipToName = in.readString();
        interfaceStatus = in.readString();
        drivingStatus = in.readInt();
        drivingStatusDesc = in.readString();
        speed = in.readInt();
        temp = in.readInt();
        gpsLastDateStr = in.readString();
    }

    /**
     * Parcelable requires this field; the platform uses it to rebuild instances from a Parcel and
     * to create typed arrays.
     */
    public static final Creator<DeliveryStatus> CREATOR = new Creator<DeliveryStatus>() {
        @Override
        public DeliveryStatus createFromParcel(Parcel in) {
            return new DeliveryStatus(in);
        }

        @Override
        public DeliveryStatus[] newArray(int size) {
            return new DeliveryStatus[size];
        }
    };

    public String getDocNumber() {
        return docNumber;
    }

    /**
     * Setters cover the job fields from docNumber through statusTime; later fields are fixed once
     * the object is built.
     */
    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getGpsProvider() {
        return gpsProvider;
    }

    public void setGpsProvider(String gpsProvider) {
        this.gpsProvider = gpsProvider;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public String getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(String destLatitude) {
        this.destLatitude = destLatitude;
    }

    public String getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(String destLongitude) {
        this.destLongitude = destLongitude;
    }

    public String getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(String currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public String getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getShipToName() {
        return shipToName;
    }

    public void setShipToName(String shipToName) {
        this.shipToName = shipToName;
    }

    public String getInterfaceStatus() {
        return interfaceStatus;
    }

    public void setInterfaceStatus(String interfaceStatus) {
        this.interfaceStatus = interfaceStatus;
    }

    public Date getStatusTime() {
        return statusTime;
    }

    /**
     * statusTime is not parceled, so a value set here is lost when the object is passed through a
     * Parcel.
     */
    public void setStatusTime(Date statusTime) {
        this.statusTime = statusTime;
    }

    public Date getAcceptJobDate() {
        return acceptJobDate;
    }

    public Date getCheckInTime() {
        return checkInTime;
    }

    public Date getCheckOutTime() {
        return checkOutTime;
    }

    public Date getGpsLastDate() {
        return gpsLastDate;
    }

    public int getDrivingStatus() {
        return drivingStatus;
    }

    public String getDrivingStatusDesc() {
        return drivingStatusDesc;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTemp() {
        return temp;
    }

    /**
     * Returns the string as passed in; it is not derived from gpsLastDate.
     */
    public String getGpsLastDateStr() {
        return gpsLastDateStr;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format read back by DeliveryStatus(Parcel). drivingStatus sits between
        // interfaceStatus and drivingStatusDesc on both sides, and speed and temp are both plain
        // ints, so swapping them on one side would go unnoticed.
        dest.writeString(docNumber);
        dest.writeString(licensePlate);
        dest.writeString(provinceCode);
        dest.writeString(gpsProvider);
        dest.writeString(driverName);
        dest.writeString(personalId);
        dest.writeString(destLatitude);
        dest.writeString(destLongitude);
        dest.writeString(currentLatitude);
        dest.writeString(currentLongitude);
        dest.writeString(currentAddress);
        dest.writeString(shipTo);
        dest.writeString(shipToName);
        dest.writeString(interfaceStatus);
        dest.writeInt(drivingStatus);
        dest.writeString(drivingStatusDesc);
        dest.writeInt(speed);
        dest.writeInt(temp);
        dest.writeString(gpsLastDateStr);
    }
}
