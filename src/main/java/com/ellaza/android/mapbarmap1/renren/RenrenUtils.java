/*
 * Static helpers for the renren screens: distance between two coordinates, extracting a file name
 * and saving bytes under a fixed directory, converting between Bitmap and bytes, and making a
 * relative time label. formatDate formats the timestamp, then lets parseDate classify it as today,
 * yesterday or older before choosing the label.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RenrenUtils {

    /**
     * Earth radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /** 根据两个经纬度计算二点间的距离 */
    public static double getDistance(final double longitude1,final double latitude1,
            final double longitude2,final double latitude2) {
        // Converts degrees to radians, then applies the haversine formula.
        final double radLat1 = (latitude1 * Math.PI / 180.0);
        final double radLat2 = (latitude2 * Math.PI / 180.0);
        final double a = radLat1 - radLat2;
        final double b = (longitude1 * Math.PI / 180.0) - (longitude2 * Math.PI / 180.0);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places: 1234.567891 becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
    
    public static String getFilename(final String url) {
        String fn = "";
        if (TextUtils.isEmpty(url)) {
            return fn;
        }
        fn = url;
        final int indexOf = url.lastIndexOf("/");
        // Keeps the whole string when it has no slash or ends with one. For example, "a/b/c.jpg"
        // gives "c.jpg" and "a/b/" gives "a/b/".
        if (indexOf != -1 && indexOf != url.length() - 1) {
            fn = url.substring(indexOf + 1);
        }
        return fn;
    }
    
    public static void storeFile(final byte[] data , final String url ){
        String name = getFilename(url);
        name = "/sdcard/mapbar/share/user/headicon/" + name;
        final File dest = new File(name);
        // Writes only when no file with that name exists yet, so an existing file is kept. Any
        // exception is printed and not rethrown.
        if (!dest.exists()) {
            final File parentFile = dest.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                final FileOutputStream out = new FileOutputStream(dest);
                out.write(data);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static Bitmap getBitmap( final byte[] b ){
        // BitmapFactory returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
    
    public static byte[] getBytes( final Bitmap bitmap ){
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
        return baops.toByteArray();
    }
    
    public static String formatDate( final long create_time ){
        final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date d = new Date(create_time);
        final String t = sdf.format(d);
        // parseDate parses the formatted string again, so milliseconds are dropped before the day
        // is classified.
        final String date = parseDate(t) ;
        final long time = System.currentTimeMillis() - create_time;
        if( date.equalsIgnoreCase("今天") ){
            // For today, recent times get a relative label: 45000 ms gives 45 seconds ago, 150000
            // ms gives 2 minutes ago and 7200000 ms gives 2 hours ago. Three hours or more fall
            // through to the clock time.
            if( time < 60000 ){
                return String.valueOf( time/1000 ) + "秒前";
            }else if( 60000 <= time && time < 3600000 ){
                return String.valueOf( time/60000) + "分钟前";
            }else if( 3600000<= time && time < 10800000){
                return String.valueOf( time /3600000) + "小时前";
            }else{
                // The substring runs from the space to six characters later, which yields " HH:mm"
                // including its leading space.
                return date + " " + t.substring( t.indexOf(" "),t.indexOf(" ") +6  );
            }
        }else if( date.equalsIgnoreCase("昨天") ){
            return date + " " + t.substring( t.indexOf(" "),t.indexOf(" ") +6  );
        }else if( date.equalsIgnoreCase("其他") ){
            // Drops the trailing ":ss", leaving yyyy-MM-dd HH:mm.
            return t.substring( 0 , t.length() -3 );
        }
        
        return null;
    }
    
    /**
     * Returns null if createTime cannot be parsed.
     */
    private static String parseDate( final String createTime){
        String s = null;
        try {
            final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final long create = sdf.parse(createTime).getTime();
            final Calendar now = Calendar.getInstance();
            // Milliseconds elapsed since local midnight. At 10:00 this is 36,000,000.
            final long ms = (now.get(Calendar.HOUR_OF_DAY) * 3600+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND))*1000;
            final long ms_now = now.getTimeInMillis();
            // With now at 10:00, a time of 08:00 today (difference 7,200,000) is today. A time of
            // 20:00 yesterday (difference 50,400,000) is below 86,400,000 plus 36,000,000 and so
            // counts as yesterday. Anything older is other.
            if( ms_now - create < ms ){
                s="今天";
            }else if( ms_now - create < 86400000 + ms){
                s="昨天";
            }else{
                s="其他";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;        
      }
}
