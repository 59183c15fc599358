/*
 * Shows a cached splash image and asks the server whether a newer one exists. checkPng reads the
 * saved image name and end date from the default SharedPreferences. If the current time is before
 * the end of that day and the file lies under START_PNG_PATH, it decodes the image into the static
 * bitmap and uses it as the view's background. It then POSTs for start_bz.json without a cache. On
 * HTTP 200 it starts DownStartPngIntentService with the raw JSON when no valid date is saved, the
 * server's date is later or the file is missing, unless the running flag is set. savaDate is
 * static state shared between checkPng and its response listener.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.ellaza.android.net.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UpdateStartPng {

    public static final String BUNDLE_KEY_JSON_STR = "bundle_key_start_json_str";

    private static final String JSON_NAME = "start_bz.json";

    public static final String SHARED_KEY_START_PNG = "mapbar_start_png";

    public static final String SHARED_KEY_END_DATE  = "mapbar_start_png_end_date";

    public static final String START_PNG_PATH       = "/sdcard/mapbar/static/start/";

    public static final String START_PNG_HTTP_ADDRESS = "http://data.mapservice.example/map/static/start/";

    public static final String SHARED_KEY_IS_RUNNING  ="intent_is_running";

    /**
     * Kept in a static field so recycle can free the decoded bitmap later.
     */
    private static Bitmap bt;

    /**
     * The last second of the saved end day; null when no date is stored or it failed to parse.
     */
    private static Date savaDate = null;

    public static void checkPng(final Context mContext, View mView) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        String pngName = shared.getString(SHARED_KEY_START_PNG, "");
        String endDate = shared.getString(SHARED_KEY_END_DATE, "");
        try {
            if (!StringUtil.isNull(endDate)) {
                // Appending " 23:59:59" keeps the image valid through the whole stored day.
                savaDate = sdf.parse(endDate + " 23:59:59");
            } else {
                savaDate = null;
            }
            if (!StringUtil.isNull(pngName) && !StringUtil.isNull(endDate)) {
                Date mDate = new Date(System.currentTimeMillis());
                // The canonical-path check means a saved name such as "../x.png", which resolves
                // outside the start directory, is never decoded.
                if (mDate.before(savaDate) && isInStartPngDir(new File(START_PNG_PATH, pngName))) {
                    bt = BitmapFactory.decodeFile(START_PNG_PATH + pngName);
                    if (bt != null) {
                        mView.setBackgroundDrawable(new BitmapDrawable(bt));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure clears savaDate, so the response listener treats the saved image as
            // absent and can request a download.
            savaDate = null;
            e.printStackTrace();
        }

        final StringBuffer sb = new StringBuffer(START_PNG_HTTP_ADDRESS);
        sb.append(JSON_NAME);
        HttpHandler http = new MapHttpHandler(mContext);
        http.setRequest(sb.toString(), HttpHandler.HttpRequestType.POST);
        http.setCache(HttpHandler.CacheType.NOCACHE);
        http.setGzip(false);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

            @Override
            public void onResponse(int statusCode, String message, byte[] body) {
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    try {
                        String str = new String(body, "utf-8");
                        JSONObject json = new JSONObject(str);
                        String dateStr = json.getString("endDate");
                        String pngName = json.getString("pngName");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The server date gets the same end-of-day suffix, so both dates are
                        // compared at the same time of day.
                        Date date = sdf.parse(dateStr + " 23:59:59");
                        File rsfFile = new File(START_PNG_PATH, pngName);
                        if (!isInStartPngDir(rsfFile)) {
                            return;
                        }
                        // A download is requested when no valid date is saved, the server's end
                        // date is later or the named file does not exist on disk.
                        if ((savaDate == null) || (savaDate.before(date)) || !rsfFile.exists()) {
                            //增加判断条件，如果服务已经执行的时候就不需要再去启动服务。
                            boolean isRuning = shared.getBoolean(SHARED_KEY_IS_RUNNING, false);
                            if(!isRuning){
                                Intent intent = new Intent(mContext, DownStartPngIntentService.class);
                                // The full JSON text is passed on, not the parsed fields.
                                intent.putExtra(BUNDLE_KEY_JSON_STR, str);
                                mContext.startService(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        http.execute();
    }

    public static void recycle() {
        if (bt != null && !bt.isRecycled()) {
            bt.recycle();
        }
    }

    private static boolean isInStartPngDir(File file) throws IOException {
        // The trailing separator keeps a sibling directory such as ".../startX" from passing the
        // prefix test; canonical paths resolve ".." first, and getCanonicalPath can throw
        // IOException.
        String base = new File(START_PNG_PATH).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
