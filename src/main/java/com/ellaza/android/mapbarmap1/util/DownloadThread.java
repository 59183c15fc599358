/*
 * Downloads one RsfObject's file in a background thread, resuming from any partial file under
 * RsfManager.rsf_path by asking the server for the remaining byte range. Progress updates the
 * object's local size and, when a management screen is attached, refreshes its list at each whole
 * percent. The loop ends on success or after three attempts in a row without data. A full-length
 * file is then renamed and the object marked finished, while a failure marks it paused and queues
 * a pause task. Each of those outcomes starts the next download through RsfManager and notifies
 * whichever screens are attached.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.pojo.RsfObject;
import com.ellaza.android.mapbarmap1.user.RsfManageActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadThread
  extends Thread
{
  /**
   * Either screen may be null. Every use checks for null, and the setters below let a screen
   * attach or detach while the thread runs.
   */
  private MapViewActivity mvActivity;
  private RsfManageActivity rsfActivity;
  private RsfObject mRsfObject;
  /**
   * Set by kill() and checked around each read; once it is true the loop stops writing and ends.
   */
  private boolean killThread;
  /**
   * Expected byte count, taken from the object's size or from Content-Length. It drives the
   * percentages and the completeness check.
   */
  private long totalSize;
  private final int retry_times = 3;
  private final int retry_delay_time = 10000;
  private final int timeout = 20000;
  
  public DownloadThread(MapViewActivity mapviewActivity, RsfManageActivity activity, RsfObject obj)
  {
    this.mvActivity = mapviewActivity;
    this.rsfActivity = activity;
    this.mRsfObject = obj;
    
    this.killThread = false;
  }
  
  public DownloadThread(RsfObject obj)
  {
    this(null, null, obj);
  }
  
  public void run()
  {
    String errMsg = "";
    boolean issuccess = false;
    File rsfFile = null;
    InputStream is = null;
    RandomAccessFile fos = null;
    long range;
    long fileStreamSize = 0L;
    
    File path = new File(RsfManager.rsf_path);
    
    this.totalSize = (this.mRsfObject != null ? this.mRsfObject.getFileSize() : 0L);
    
    int reTryTime = 0;
    do
    {
      try
      {
        if (!path.exists()) {
          path.mkdirs();
        }
        // The partial file is written under the download file name and renamed to getFileName()
        // only once its length matches totalSize.
        String localFileName = this.mRsfObject.getDownloadFileName();
        this.mRsfObject.setLocalFileName(localFileName);
        rsfFile = new File(path, localFileName);
        // An existing file's length becomes the resume offset: with 4096 bytes on disk, the
        // request asks for bytes=4096- and the writer seeks to 4096.
        if (rsfFile.exists()) {
          range = rsfFile.length();
        } else {
          range = 0L;
        }
        URL myURL = new URL(this.mRsfObject.getDownloadUrl());
        HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
        // With no known size, a first connection reads only the Content-Length header. A fresh
        // connection is then opened, because a connected HttpURLConnection no longer accepts the
        // request properties set below. A missing header makes parseLong throw, which counts as a
        // failed attempt.
        if (this.mRsfObject.getFileSize() <= 0L)
        {
          conn.connect();
          String header = conn.getHeaderField("Content-Length");
          fileStreamSize = Long.parseLong(header);
          this.mRsfObject.setFileSize(fileStreamSize);
          if (this.rsfActivity != null) {
            this.rsfActivity.updateList();
          }
          this.totalSize = fileStreamSize;
          conn.disconnect();
          conn = (HttpURLConnection)myURL.openConnection();
        }
        if (this.mRsfObject.getTitle().equals(""))
        {
          // Size in megabytes truncated to one decimal, since 104857.6 is a tenth of 1048576. For
          // example, 1,500,000 bytes gives 14.3 tenths, which truncates to 14 and then becomes
          // 1.4.
          float fileSize = (int)(this.totalSize / 104857.6D) / 10.0F;
          // The map screen keeps the size for the management screen while that one is closed.
          if (fileSize > 0.0F && (this.rsfActivity != null || this.mvActivity != null))
          {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                this.rsfActivity != null ? this.rsfActivity : this.mvActivity).edit();
            editor.putFloat("totalSize", fileSize);
            editor.commit();
          }
        }
        if (range > 0L)
        {
          conn.setRequestProperty("User-Agent", "");
          conn.setRequestProperty("RANGE", "bytes=" + range + "-");
        }
        conn.setRequestProperty("Keep-Alive", "300");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.connect();
        
        is = conn.getInputStream();
        fos = new RandomAccessFile(rsfFile, "rw");
        
        fos.seek(range);
        byte[] buf = new byte[1024];
        long curSize = range;
        // The loop ends on end of stream or on kill. A kill also leads to issuccess being set, but
        // the length check after the loop keeps the partial file from being renamed, so a later
        // run can resume it.
        while (!this.killThread)
        {
          int numread = is.read(buf);
          if (numread <= 0) {
            break;
          }
          long preSize = curSize;
          if (!this.killThread)
          {
            fos.write(buf, 0, numread);
            curSize += numread;
            if (this.mRsfObject != null) {
              this.mRsfObject.setLocalFileSize(curSize);
            }
            // Refreshes only when the whole percent goes up. With totalSize 1000, going from 5 to
            // 15 bytes moves 0 to 1 and refreshes, while 15 to 20 stays at 1.
            if ((this.rsfActivity != null) && ((int)(100L * curSize / this.totalSize) > (int)(100L * preSize / this.totalSize))) {
              this.rsfActivity.updateList();
            }
          }
          // Any data read resets the counter, so the three-attempt limit applies only to attempts
          // in a row that made no progress.
          reTryTime = 0;
        }
        issuccess = true;
      }
      catch (SocketException e)
      {
        issuccess = false;
        errMsg = "";
      }
      catch (SocketTimeoutException e)
      {
        issuccess = false;
        // Only a timeout carries a message; other socket and general errors leave errMsg empty for
        // the error report.
        errMsg = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6";
      }
      catch (Exception e)
      {
        e.printStackTrace();
        issuccess = false;
        errMsg = "";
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
      // Counted before the success check, so the loop breaks after the third attempt in a row
      // without data even if that attempt succeeded; issuccess still decides the outcome below.
      reTryTime++;
      if (reTryTime >= 3) {
        break;
      }
      if (!issuccess)
      {
        try
        {
          // A ten-second pause separates failed attempts; the break above comes first, so no pause
          // follows the last one.
          Thread.sleep(10000L);
        }
        catch (Exception ignored) {}
      }
    } while (!issuccess);
    if (issuccess) {
      try
      {
        // Completion requires the file's length to equal totalSize. A killed or short download
        // therefore ends with no state change, no next task started and no notice.
        if ((rsfFile != null) && (this.mRsfObject != null) && (rsfFile.length() == this.totalSize))
        {
          File newFile = new File(path, this.mRsfObject.getFileName());
          // Any old file with the final name is deleted first so the rename can take its place.
          if (newFile.exists()) {
            newFile.delete();
          }
          rsfFile.renameTo(newFile);
          this.mRsfObject.setLocalFileName(this.mRsfObject.getFileName());
          
          this.mRsfObject.setThread(null);
          
          this.mRsfObject.setFlag(3);
          
          RsfManager.startAnother();
          if (this.mvActivity != null)
          {
            // The intent is limited to this app's package, and the message is the title joined
            // with a fixed suffix.
            Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
            in.setPackage(this.mvActivity.getPackageName());
            in.putExtra("showMsg", true);
            in.putExtra("msg", this.mRsfObject.getTitle() + "\u6570\u636e\u4e0b\u8f7d\u5b8c\u6bd5");
            this.mvActivity.startService(in);
          }
          if (this.rsfActivity != null) {
            this.rsfActivity.onDownloadFinish(this.mRsfObject);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    } else {
      try
      {
        this.mRsfObject.setThread(null);
        
        // On failure the object is detached from this thread and given flag 4 before RsfManager
        // records the pause and starts the next task.
        this.mRsfObject.setFlag(4);
        
        RsfManager.addPauseTask();
        
        RsfManager.startAnother();
        if (this.mvActivity != null)
        {
          Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
          in.setPackage(this.mvActivity.getPackageName());
          in.putExtra("showMsg", true);
          in.putExtra("msg", this.mRsfObject.getTitle() + "" + errMsg + "");
          this.mvActivity.startService(in);
        }
        if (this.rsfActivity != null) {
          this.rsfActivity.onDownloadError(this.mRsfObject, errMsg);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void kill()
  {
    this.killThread = true;
  }
  
  public void setRsfObject(RsfObject obj)
  {
    this.mRsfObject = obj;
  }
  
  public void setMapViewActivity(MapViewActivity mapViewActivity)
  {
    this.mvActivity = mapViewActivity;
  }
  
  public void setActivity(RsfManageActivity activity)
  {
    this.rsfActivity = activity;
  }
}
