/*
 * Holds six string settings for an LDAP-style login choice and passes them between Android
 * components through a Parcel. Either constructor fills every field once, and since there are no
 * setters the values stay fixed afterwards. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, or values land in the wrong fields.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Ldap implements Parcelable {
    private String defaultLang;
    private String descName;
    private String ldapServer;
    private String region;
    private String authenMode;
    private String authenService;

    public Ldap(String defaultLang, String descName, String ldapServer, String region, String authenMode, String authenService) {
        this.defaultLang = defaultLang;
        this.descName = descName;
        this.ldapServer = ldapServer;
        this.region = region;
        this.authenMode = authenMode;
        this.authenService = authenService;
    }

    /**
     * Reads in exactly the order writeToParcel writes: defaultLang, descName, ldapServer, region,
     * authenMode, authenService.
     */
    protected Ldap(Parcel in) {
        defaultLang = in.readString();
        descName = in.readString();
        ldapServer = in.readString();
        region = in.readString();
        authenMode = in.readString();
        authenService = in.readString();
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public String getDescName() {
        return descName;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public String getRegion() {
        return region;
    }

    public String getAuthenMode() {
        return authenMode;
    }

    public String getAuthenService() {
        return authenService;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultLang);
        dest.writeString(descName);
        dest.writeString(ldapServer);
        dest.writeString(region);
        dest.writeString(authenMode);
        dest.writeString(authenService);
    }

    /**
     * Android looks up this static field by name to rebuild Ldap objects; newArray only allocates
     * an empty array of the given size.
     */
    public static final Creator<Ldap> CREATOR = new Creator<Ldap>() {
        @Override
        public Ldap createFromParcel(Parcel in) {
            return new Ldap(in);
        }

        @Override
        public Ldap[] newArray(int size) {
            return new Ldap[size];
        }
    };

}
