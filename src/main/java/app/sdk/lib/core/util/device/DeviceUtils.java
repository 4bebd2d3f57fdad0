/*
 * Reads device identifiers for the stats params from Android system services and Build fields. The
 * wifi and radio getters ask the system service anew on each call. They turn a null answer into an
 * empty string, and for IMEI and IMSI also a permission refusal.
 */
package app.sdk.lib.core.util.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device values for the stats params: "" where Android gives none or refuses.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getMacAddress(Context context) {
        final WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // getConnectionInfo may give null, and so may getMacAddress; both become an empty string.
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getImei());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
