package midedor.oms_swine.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Where the app's services are and what it tells them about itself. The centre URL and the
 * logistic settings are Java system properties (oms.urlCenter, oms.logisticCode, oms.lgClientId,
 * oms.lgClientSecret, oms.lgUrlToken) whose defaults point at the OMS stand-in on this machine.
 * URLs carry no trailing slash: callers append "/GetLDAPConfigALL" and the like.
 */
public class Setting {

    public Setting() {
    }

    public String getUrlCenter() {
        return System.getProperty("oms.urlCenter", "http://127.0.0.1:8787/center");
    }

    /**
     * Application code of the logistic service looked up by GetApplicationService.
     */
    public String getLogisticCode() {
        return System.getProperty("oms.logisticCode", "LOGISTIC");
    }

    public String getLgClientId() {
        return System.getProperty("oms.lgClientId", "oms");
    }

    public String getLgClientSecret() {
        return System.getProperty("oms.lgClientSecret", "oms");
    }

    /**
     * Full URL of the logistic service's client-credentials token.
     */
    public String getLgUrlToken() {
        return System.getProperty("oms.lgUrlToken", "http://127.0.0.1:8787/logistic/token");
    }

    /**
     * versionName of the installed app, or "" when it has none.
     */
    public String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
