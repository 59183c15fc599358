/*
 * Captures a MapView image on a background thread and writes it as a PNG into a fixed share
 * directory. Each shot gets a timestamped name stored in the static PNGSAVANAME field, and a
 * caller-supplied Handler then receives SHOT_FINISH.
 */
package com.ellaza.android.mapbarmap1.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;

import com.ellaza.android.maps.MapView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
	/**
	 * Rewritten by each shoot run before saving, so after SHOT_FINISH it names the latest file;
	 * delete reads the same field.
	 */
	public static String PNGSAVANAME = "mapBarMapShare.png";//png图片名字
	public static final String PNGSAVEPATH = "/sdcard/mapbar/share/";//保存文件位置--share file save here
	
	public static final int SHOT_FINISH = 555;// 截图完成
	
	/**
	 * 截图
	 * NAME shoot
	 */
	public static synchronized void shoot(final MapView mapView, final Handler handler) {
		if(mapView == null) return;

		// The synchronized lock covers only starting this thread; capture and save finish after
		// shoot has returned.
		new Thread(new Runnable() {//截图保存到sdcard
			@Override
				public void run() {
				// A Looper is needed before new Handler() can be built on this worker thread; the
				// posted runnable quits it, so Looper.loop() returns and the thread ends.
				Looper.prepare();
				Bitmap bitmap = mapView.getScreenshot();
				// 带时间的图片名字
				PNGSAVANAME = "mapBarMapShare" + DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis())+ ".png";
				savePic(bitmap, PNGSAVEPATH, PNGSAVANAME, handler);
				// Recycled only after savePic has finished compressing it into the file.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}).start();
	}

    /**
	 * 把图片以png格式保存到指定位置, 完成后通知handler
	 */
	private static void savePic(final Bitmap bitmap, String strFilePath, String fileName, final Handler handler) {
		
		File dirs = new File(strFilePath);
		if(!dirs.exists())dirs.mkdirs();
		FileOutputStream fos = null;
		try	{
			// Plain concatenation, so strFilePath must end with a separator, as PNGSAVEPATH does.
			fos = new FileOutputStream(strFilePath+fileName);
			if (null != fos && bitmap != null) {
				// For PNG, which is lossless, Android ignores the quality argument of 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try	{
					fos.close();
					fos = null;
				}catch (Exception e) {
				}
			}
		}
		// Boolean true rides as the message object; the receiver runs on the handler's own thread.
		if (handler!=null) handler.obtainMessage(SHOT_FINISH,true).sendToTarget();
	}
	//	删除截屏图片
	private static boolean delete() {
		boolean isDelete = false;
		try	{
			File shareFile = new File(PNGSAVEPATH
					+ PNGSAVANAME);
			if (shareFile.exists())	{
				isDelete = shareFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDelete;
	}
	
	/**
	 * 对View进行截屏
	 */
	@SuppressWarnings("unused")
	private static Bitmap takeScreenShot(View view){
		Bitmap bitmap = null;
		if (view == null) return bitmap;
		view.invalidate();//刷新view
        // 打开图像缓存
        view.setDrawingCacheEnabled(true);
        // 必须调用此方法，否则getDrawingCache方法返回的是null
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();
		return bitmap;
	}
}
