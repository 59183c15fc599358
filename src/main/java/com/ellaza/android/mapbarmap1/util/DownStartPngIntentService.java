/*
 * Downloads a start-screen PNG, named in a JSON extra, into the start folder on external storage.
 * onHandleIntent parses the name and end date and rejects a name that resolves outside that
 * folder. It then records both values in default shared preferences, sets a running flag and hands
 * the download to a background thread. The thread writes to a temporary file whose name ends in an
 * underscore and retries attempts that make no progress. It renames the file only after a
 * successful read, and clears the running flag when it finishes.
 */
package com.ellaza.android.mapbarmap1.util;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownStartPngIntentService extends IntentService
{
    public DownStartPngIntentService()
    {
        super("DownStartPngIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Expects a JSON object with string keys pngName and endDate. A null extra, bad JSON or a
        // missing key throws, and the outer catch swallows it, so nothing is saved or downloaded.
        String jsonStr = intent.getStringExtra("bundle_key_start_json_str");
        try {
            final JSONObject json = new JSONObject(jsonStr);
            final String pngName = json.getString("pngName");
            String dateStr = json.getString("endDate");
            // The name check runs before anything is stored. A name such as ../x.png, which
            // resolves to the parent folder, ends the call with no preference change and no
            // request.
            if (!isInsideFolder(new File("/sdcard/mapbar/static/start/"), pngName)) {
                return;
            }
            
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("mapbar_start_png", pngName);
            ed.putString("mapbar_start_png_end_date", dateStr);
            // intent_is_running is set before the thread starts and removed only by that thread.
            // onHandleIntent returns right after start(), so the flag, not the service's life,
            // shows that a download is under way.
            ed.putBoolean("intent_is_running", true);
            ed.commit();
            
            new Thread()
            {
                public void run()
                {
                    boolean issuccess = false;
                    File rsfFile = null;
                    InputStream is = null;
                    RandomAccessFile fos = null;
                    
                    // reTryTime counts attempts in a row that read no data. It is reset to zero on
                    // every chunk written, so only three attempts without progress end the loop.
                    int reTryTime = 0;
                    File path = new File("/sdcard/mapbar/static/start/");
                    do
                    {
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        // Each attempt deletes any partial temporary file and starts from an empty
                        // one, so the final name is produced only by the rename after the loop.
                        rsfFile = new File(path, pngName + "_");
                        if (rsfFile.exists()) {
                            rsfFile.delete();
                        }
                        try
                        {
                            URL myURL = new URL("http://data.example/map/static/start/" + pngName);
                            HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
                            conn.setRequestProperty("Keep-Alive", "300");
                            conn.setRequestProperty("Connection", "keep-alive");
                            conn.setConnectTimeout(20000);
                            conn.setReadTimeout(20000);
                            conn.connect();
                            is = conn.getInputStream();
                            fos = new RandomAccessFile(rsfFile, "rw");
                            
                            fos.seek(0);
                            byte[] buf = new byte[1024];
                            int numread;
                            while ((numread = is.read(buf)) > 0)
                            {
                                fos.write(buf, 0, numread);
                                reTryTime = 0;
                            }
                            // Reached when read returns a non-positive count, which the loop
                            // treats as end of stream.
                            issuccess = true;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                            catch (Exception ignored) {}
                        }
                        // The counter is bumped before the success test, so after a third attempt
                        // without data the loop breaks even if that attempt set issuccess; the
                        // rename below still checks issuccess.
                        reTryTime++;
                        if (reTryTime >= 3) {
                            break;
                        }
                        // The one-second pause happens only between failed attempts, and not after
                        // the last one, because the break comes first.
                        if (!issuccess)
                        {
                            try
                            {
                                Thread.sleep(1000L);
                            }
                            catch (Exception ignored) {}
                        }
                    } while (!issuccess);
                    // Only a successful read is renamed to pngName; a failed download leaves the
                    // partial temporary file in the folder.
                    if ((issuccess) && (rsfFile != null))
                    {
                        File newFile = new File(path, pngName);
                        rsfFile.renameTo(newFile);
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DownStartPngIntentService.this);
                    // The flag is cleared after both success and failure, so it is present only
                    // while a download is in progress.
                    sp.edit().remove("intent_is_running").commit();
                }
            }.start();
        } catch (Exception ex) {}
    }
    
    /**
     * Compares canonical paths, which resolve . and .. segments, so the joined file must lie
     * strictly below base. With base /sdcard/mapbar/static/start, a.png gives .../start/a.png and
     * true, while ../a.png gives .../static/a.png and false. The trailing separator keeps a
     * sibling such as ../startX/a.png from passing. An IOException from canonicalisation goes to
     * the caller's catch.
     */
    private static boolean isInsideFolder(File base, String name) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = new File(base, name).getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }
}
