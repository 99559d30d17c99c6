/*
 * Models one row of user-activity reporting, which takes one of five shapes. The shapes are a
 * server and region key, a region summary with plant and user counts, a region grouping a nested
 * list of per-service entries, a per-user login summary, or one logged program action. Each
 * constructor fills only its own fields and leaves the rest null or 0, so callers should read the
 * getters that match the shape they built. Counts, the child list and the last login time have
 * setters, so an entry can be updated after creation. The whole object, including the nested list
 * and both Date fields, moves through a Parcel with identical read and write orders.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class UserLog implements Parcelable {
    /**
     * Child entries of the same type, set by the grouping constructor or setServices and parceled
     * recursively through CREATOR.
     */
    private ArrayList<UserLog> services;
    private String descName;
    private int plantCount, userCount;

    /**
     * The dates in this group are kept as strings, unlike lastLoginTime and loginTime below.
     */
    private String region, regionName, service, programCode, programName, ldapServer, plantCode, plantName, userId, userNameEng, userNameLoc, userName, startDate, endDate, loginDate, userAction;
    private int iconFlag, logInCount;
    private Date lastLoginTime, loginTime;

    /**
     * Minimal key shape: every count stays 0 and every other reference stays null.
     */
    public UserLog(String ldapServer, String region, String service){
        this.ldapServer = ldapServer;
        this.region = region;
        this.service = service;
    }

    public UserLog(String descName, int plantCount, String region, int userCount, int iconFlag, String regionName, String service) {
        this.descName = descName;
        this.plantCount = plantCount;
        this.region = region;
        this.userCount = userCount;
        this.iconFlag = iconFlag;
        this.regionName = regionName;
        this.service = service;
    }

    /**
     * Parent shape: the list reference is stored as given, so later changes to that list show
     * through getServices.
     */
    public UserLog(ArrayList<UserLog> services, int plantCount, String region, int userCount, int iconFlag, String regionName) {
        this.services = services;
        this.plantCount = plantCount;
        this.region = region;
        this.userCount = userCount;
        this.iconFlag = iconFlag;
        this.regionName = regionName;
    }

    /**
     * Per-user summary: lastLoginTime and logInCount are set here, while loginTime stays null.
     */
    public UserLog(Date lastLoginTime, int logInCount, String region, String userId, String userName, String userNameEng, String userNameLoc, String startDate, String endDate, String service){
        this.lastLoginTime     = lastLoginTime;
        this.logInCount = logInCount;
        this.region = region;
        this.userId = userId;
        this.userName = userName;
        this.userNameEng = userNameEng;
        this.userNameLoc = userNameLoc;
        this.startDate = startDate;
        this.endDate = endDate;
        this.service = service;
    }

    /**
     * Single action record: loginTime is a Date and loginDate is a separate string; both are
     * stored as passed.
     */
    public UserLog(String plantCode, String plantName, String programCode, String programName, String userId
            , String userName, Date loginTime, String loginDate,String userAction) {
        this.plantCode      = plantCode;
        this.plantName      = plantName;
        this.programCode    = programCode;
        this.programName    = programName;
        this.userId         = userId;
        this.userName       = userName;
        this.loginTime      = loginTime;
        this.loginDate      = loginDate;
        this.userAction     = userAction;
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. Ints and strings share one
     * stream, so reading an int where a string was written would misalign every later field. A
     * null services list comes back null, because writeTypedList writes a null marker and
     * createTypedArrayList returns null for it.
     */
    protected UserLog(Parcel in) {
        services            = in.createTypedArrayList(UserLog.CREATOR);
        descName            = in.readString();
        ldapServer          = in.readString();
        logInCount          = in.readInt();
        plantCount          = in.readInt();
        plantCode           = in.readString();
        plantName           = in.readString();
        programCode         = in.readString();
        programName         = in.readString();
        region              = in.readString();
        userCount           = in.readInt();
        userId              = in.readString();
        userNameEng         = in.readString();
        userNameLoc         = in.readString();
        userName            = in.readString();
        iconFlag            = in.readInt();
        startDate           = in.readString();
        endDate             = in.readString();
        loginDate           = in.readString();
        regionName          = in.readString();
        service             = in.readString();
        userAction          = in.readString();
        // readSerializable returns Object, so this cast relies on the matching slot having been
        // written from a Date or null.
        lastLoginTime       = (Date) in.readSerializable();
        loginTime           = (Date) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each child is written with its own writeToParcel, so every level of nesting adds its
        // entries to the same parcel.
        dest.writeTypedList(services);
        dest.writeString(descName);
        dest.writeString(ldapServer);
        dest.writeInt(logInCount);
        dest.writeInt(plantCount);
        dest.writeString(plantCode);
        dest.writeString(plantName);
        dest.writeString(programCode);
        dest.writeString(programName);
        dest.writeString(region);
        dest.writeInt(userCount);
        dest.writeString(userId);
        dest.writeString(userNameEng);
        dest.writeString(userNameLoc);
        dest.writeString(userName);
        dest.writeInt(iconFlag);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(loginDate);
        dest.writeString(regionName);
        dest.writeString(service);
        dest.writeString(userAction);
        // Dates go in as Java-serialized objects; a null is written as a null marker and read back
        // as null.
        dest.writeSerializable(lastLoginTime);
        dest.writeSerializable(loginTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required static factory that Android uses to rebuild UserLog objects, including each nested
     * child read by createTypedArrayList.
     */
    public static final Creator<UserLog> CREATOR = new Creator<UserLog>() {
        @Override
        public UserLog createFromParcel(Parcel in) {
            return new UserLog(in);
        }

        @Override
        public UserLog[] newArray(int size) {
            return new UserLog[size];
        }
    };

    public ArrayList<UserLog> getServices() {
        return services;
    }

    /**
     * Replaces the child list by reference; passing null makes the parcel carry a null list.
     */
    public void setServices(ArrayList<UserLog> services) {
        this.services = services;
    }

    public String getDescName() {
        return descName;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public int getLogInCount() {
        return logInCount;
    }

    public int getPlantCount() {
        return plantCount;
    }

    public String getPlantCode() { return plantCode; }

    public String getPlantName() {
        return plantName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getRegion() {
        return region;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNameEng() {
        return userNameEng;
    }

    public String getUserNameLoc() {
        return userNameLoc;
    }

    public String getUserName() {
        return userName;
    }

    public int getIconFlag() { return iconFlag; }

    public String getStartDate() { return startDate; }

    public String getEndDate() { return endDate; }

    public Date getLoginTime() { return loginTime; }

    public String getLoginDate() { return loginDate; }

    /**
     * The count setters let a caller change counts after construction, since no constructor
     * recomputes them.
     */
    public void setPlantCount(int plantCount) { this.plantCount = plantCount; }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setLogInCount(int logInCount) {
        this.logInCount = logInCount;
    }

    public void setLastLoginTime(Date lastLoginTime) { this.lastLoginTime = lastLoginTime; }

    public String getRegionName() { return regionName; }

    public String getService() { return service; }

    public String getUserAction() { return userAction; }

    public String getProgramCode() { return programCode; }

}
