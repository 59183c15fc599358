/*
 * Static helpers that read device and environment facts for the statistics reports: telephony
 * identifiers, the Wi-Fi MAC address, connection type, last known location and the first line of
 * /proc/cpuinfo. Each lookup checks a permission with the inherited checkPermiss before it touches
 * a system service. Failures are caught and turned into an empty string, null or "Unknown", and
 * are logged only when MapbarStatistic.testMode is set. getID builds on getIMEI and getMacAdd to
 * give one hashed device identifier, and getLocInfo gates getLocation behind
 * MapbarStatistic.mUseLocationService.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 释义：收集客户端硬件资料
 * 
 */
public class CollHardInfo extends Collection{
    
    /**
     * Shared by all callers and reassigned on every getLocation call; nothing else in this class
     * reads it.
     */
    private static LocationManager locationManager;
    
    /**
     * 获取IMEI码
     * 
     * @return
     */
    public static String getIMEI(Context context) {

        // A null service is only logged here, because the lookup below runs inside the try and any
        // exception there leaves the result as the empty string.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No IMEI.");
            }
        }
        String imei = "";
        try {
            // Without READ_PHONE_STATE the lookup is skipped and the empty string is returned,
            // which getID treats like a missing IMEI.
            if (checkPermiss(context, "android.permission.READ_PHONE_STATE")) {
                imei = tm.getDeviceId();
            }

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No IMEI.");
                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * 获取MAC 地址
     * 
     * @return
     */
    public static String getMacAdd(Context context) {
        // Stays null when the Wi-Fi service, its connection info or the address is unavailable, or
        // when any step throws.
        String weifi = null;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            weifi = wifiInfo.getMacAddress();

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.i("MapbarStatistic",
                        "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
                        e);
            }
        }
        return weifi;
    }

    /**
     * 如果IMEI为空则获取mac地址并返回MD5值，否则返回IMEI的MD5值
     */
    public static String getID(Context context) {
        // getIMEI may return null or the empty string; TextUtils.isEmpty covers both, so either
        // case falls back to the MAC address.
        String imei = getIMEI(context);
        if (TextUtils.isEmpty(imei)) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No IMEI.");
            }
            imei = getMacAdd(context);
            // Only null stops the fallback, so an empty MAC string is still hashed below.
            if (imei == null) {
                if (MapbarStatistic.testMode) {
                    Log.w("MapbarStatistic", "Failed to take mac as IMEI.");
                }
                return null;
            }
        }
        // Whichever source was chosen is hashed to a 32-character lowercase hex string by getMD5,
        // so the raw identifier is not returned.
        return getMD5(imei);
    }

    /**
     * 获取网络类型
     * 
     * @param context
     * @return 网络类型
     */
    public static String[] getNetType(Context context) {
        // Index 0 holds the connection name and index 1 the mobile subtype; both start as
        // "Unknown" and keep that value for any case that does not set them.
        String[] netType = new String[] { "Unknown", "Unknown" };
        if (!checkPermiss(context, "android.permission.ACCESS_NETWORK_STATE")) {
            netType[0] = "Unknown";
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            netType[0] = "Unknown";
        } else {
            NetworkInfo info = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is
            // {"Wi-Fi", "Unknown"}.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                netType[0] = "Wi-Fi";
            } else {
                info = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    // For a connected mobile network, index 0 takes the network's extra info and
                    // index 1 its subtype name instead of fixed labels.
                    netType[0] = info.getExtraInfo();
                    netType[1] = info.getSubtypeName();
                }
            }
        }
        return netType;
    }
    
    /**
     *   获取坐标
     * @param context
     * @return
     */
    
    public static Location getLocInfo(Context context) {
        // When location use is switched off, no location lookup runs and null is returned.
        if(!MapbarStatistic.mUseLocationService){
            return null;
        }
        Location location = getLocation(context);

        return location;

    }

    /**
     * 获取地理位置坐标。GPS或Cell-id等定位的坐标
     * 
     * @param context
     * @return 最后已知的位置，获取不到时返回null
     */
    public static Location getLocation(Context context) {
        Location location = null;
        try {
            // The lookup below runs inside the try, so a missing service, a lookup failure or a
            // permission error ends in the null return at the bottom.
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // GPS is tried first and needs ACCESS_FINE_LOCATION; a stored GPS fix is returned
            // straight away without looking at the network provider.
            if (checkPermiss(context, "android.permission.ACCESS_FINE_LOCATION")) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {
                    if (MapbarStatistic.testMode) {
                        Log.i("MapbarStatistic",
                                "get location from gps:"
                                        + location.getLatitude() + ","
                                        + location.getLongitude());
                    }
                    return location;
                }
            }
            // Reached when fine permission is missing or GPS has no stored fix; the network
            // provider's last fix needs ACCESS_COARSE_LOCATION.
            if (checkPermiss(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    if (MapbarStatistic.testMode) {
                        Log.i("MapbarStatistic",
                                "get location from network:"
                                        + location.getLatitude() + ","
                                        + location.getLongitude());
                    }
                    return location;
                }
            }
           
            if (MapbarStatistic.testMode) {
                Log.i("MapbarStatistic",
                                "Could not get location from GPS or Cell-id, lack ACCESS_COARSE_LOCATION"
                                        + " or ACCESS_COARSE_LOCATION permission?");
            }
        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic", "getLocation error" + e.getMessage());
            }
        }
        // Reached when neither provider gave a stored fix or an exception was caught; no new fix
        // is requested, only last known ones are read.
        return null;
    }
    
    
    /**
     * 是否获取到了定位
     * 
     * @param context
     * @return
     */
    public static Boolean isHaveLocation(Context context) {

        // Reads stored coordinates from the update preferences rather than querying the location
        // service, so the answer reflects what was saved earlier.
        SharedPreferences shareUpdate = Prosess.getShareUpdate(context);
        // 获取上次坐标
        String lat = shareUpdate.getString("lat", null);
        String lon = shareUpdate.getString("lon", null);
        // Both keys must be present; a saved latitude without a longitude counts as no location.
        if (lat != null && lon != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取手机号。
     * 
     * @return
     */
    public static String getPhoneNum(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr == null) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "can't start phone serverice");
            }
        }
        // Keeps the empty string when the permission is missing or the call throws, matching
        // getIMEI's behaviour.
        String phoneNum = "";
        try {
            if (checkPermiss(context, "android.permission.READ_PHONE_STATE")) {
                phoneNum = phoneMgr.getLine1Number();
            }
        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No PhoneNum.");
                e.printStackTrace();
            }
        }
        return phoneNum;
    }

    /**
     * 获取IMSI
     * 
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr == null) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "can't start phone serverice");
            }
        }

        // Same pattern as getPhoneNum: empty string without READ_PHONE_STATE or on any exception.
        String imsi = "";
        try {
            if (checkPermiss(context, "android.permission.READ_PHONE_STATE")) {
                imsi = phoneMgr.getSubscriberId();
            }

        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No IMSI.");
                e.printStackTrace();
            }
        }
        return imsi;
    }

    /**
     * 获取IMSI和手机号，直接拼接。
     * 
     * @return
     */
    public static String getPhoneNumAndIMSI(Context context) {
        String imsi = getIMSI(context);
        String phone = getPhoneNum(context);
        // Java string concatenation writes a null part as the text "null", so the emptiness check
        // below only fires when both parts are empty strings.
        String phoneNumAndIMSI = imsi + phone;
        if (TextUtils.isEmpty(phoneNumAndIMSI)) {
            if (MapbarStatistic.testMode) {
                Log.w("MapbarStatistic", "No PhoneNumAndIMSI");
            }
        }
        return phoneNumAndIMSI;
    }

    /**
     * Returns the text after the first colon of the first line of /proc/cpuinfo, trimmed; for a
     * first line "Processor : X" the result is "X".
     */
    public static String getCupInfo() {
        String str = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // A missing file is only printed; the reader is still built from fr below.
            fr = new FileReader("/proc/cpuinfo");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // Only one line is read, so a 1024-character buffer is enough for this use.
        br = new BufferedReader(fr, 1024);

        try {
            str = br.readLine();
            br.close();
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (str != null) {
            // When the line has no colon, indexOf gives -1, start becomes 0 and the whole line is
            // kept before trimming.
            int start = str.indexOf(':') + 1;
            str = str.substring(start);
        }
        return str.trim();

    }

}
