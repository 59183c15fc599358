/*
 * Base class for the collectors, holding shared helpers: connectivity checks, the manifest
 * meta-data values MAPBAR_APPKEY and MAPBAR_CHANNEL, permission checks and MD5 hashing. All but
 * getContext are static, so subclasses call them directly without an instance. getChannel caches
 * its result in MapbarStatistic.channel, so the manifest is read at most once per process unless
 * that field is cleared.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * 收集客户端信息，基类
 */
public class Collection {

    /**
     * 重用Context
     * @param context
     * @return
     */
    public  Context getContext(Context context) {
        // Returns the argument unchanged; a null context is passed through to the caller after the
        // log line.
        Context mContext = context;
        if (mContext == null) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic", "unexpected null context");
          }
            
        }
        return mContext;
    }


    /**
     * 检验网络可用性
     * 
     * @param context
     * @return
     */
    public static boolean hasNet(Context context) {
        // Mobile is checked before Wi-Fi, but either one being CONNECTED is enough for true; a
        // missing connectivity service gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            info = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取AndroidManifest.xml中的MAPBAR_APPKEY
     */
    public static String getAPPKey(Context context) {
        String appKey = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // The key is read as an int and turned into its decimal text, so 12345 becomes
                // "12345"; Bundle.getInt gives 0 for a missing key, which yields "0", and a null
                // metaData bundle throws into the catch and leaves null.
                String temp = new StringBuilder()
                        .append( applicationInfo.metaData.getInt("MAPBAR_APPKEY")).toString();
                if (temp != null) {
                    appKey = temp;
                } else {
                    if (MapbarStatistic.testMode) {
                        Log.e("MapbarStatistic",
                                "Could not read MAPBAR_APPKEY meta-data from AndroidManifest.xml.");
                    }
                }
            }
        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "Could not read MAPBAR_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        // Null stays null, so callers must handle a missing key without getting an exception here.
        return appKey == null ? null : appKey.trim();

    }


    /**
     * 检查应用是否拥有权限
     * @param context
     * @param permissionName
     * @return
     */

    public static boolean checkPermiss(Context context, String permissionName) {
        PackageManager packageManager = context.getPackageManager();
        // Asks the package manager about this package's own granted permissions; a permission not
        // declared in the manifest compares as not granted.
        boolean permission = (PackageManager.PERMISSION_GRANTED == packageManager
                .checkPermission(permissionName, context.getPackageName()));
            return permission;


     
    }


    /**
     * 功能：将str通过MessageDigest类中的MD5方法进行加密，加密后返回给新的字符串 当向MessageDigest对象中添加字节数据完成后
     * 可以通过digest方法获得加密后的字节数组 再字节数组转换成字符输出
     * 
     * @param str
     * @return String
     */
    public static String getMD5(String str) {
        MessageDigest md5 = null;
        try {
            // MD5 gives 16 bytes, which the loop below turns into 32 hex characters; the input is
            // encoded with the platform default charset.
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff undoes sign extension, so byte -1 becomes 255 and prints as
                // "ff" rather than a negative hex value.
                int val = ((int) bytes[i]) & 0xff;
                // Bytes below 16 keep their leading zero, so every byte gives two digits.
                if (val < 16) {
                    hexValue.append("0");
                }
                // Integer.toHexString writes lowercase, so byte 0x0A gives "0a" after the padding
                // above.
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            if (MapbarStatistic.testMode) {
                Log.i("MapbarStatistic", "getMD5 error");
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取合作渠道名称
     * 
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // A value stored by an earlier call, or set elsewhere, is returned without reading the
        // manifest again.
        if (MapbarStatistic.channel != null) {
            return MapbarStatistic.channel;
        }
        String channelInfo = "Unknown";

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null
                    && applicationInfo.metaData != null) {
                // Reading through get and toString accepts both string and numeric meta-data,
                // since Android stores a numeric manifest value as a number.
                Object object = applicationInfo.metaData.get("MAPBAR_CHANNEL");
                if (object != null) {
                    String temp = object.toString();
                    if (temp != null) {
                        channelInfo = temp;
                    } else {
                        if (MapbarStatistic.testMode) {
                            Log.i("MapbarStatistic",
                                    "Could not read MAPBAR_CHANNEL meta-data from AndroidManifest.xml.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (MapbarStatistic.testMode) {
                Log.i("MapbarStatistic",
                        "Could not read MAPBAR_CHANNEL meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }

        // The fallback "Unknown" is cached too, so a failed manifest read is not retried on later
        // calls.
        MapbarStatistic.channel = channelInfo;
        return channelInfo;
    }

}
