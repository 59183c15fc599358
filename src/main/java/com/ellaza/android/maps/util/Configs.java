/*
 * Process-wide map settings held in static fields: tile paths and sizes, image hosts, DPI scale,
 * per-zoom-level scales and the platform SDK level. updateDpiScale buckets a density factor and
 * rebuilds tilePath. selectFastestHost first restores the host index saved in preferences, then
 * pings every image host on its own thread. Through saveHost it switches imgHost to any host whose
 * average beats the best seen so far and persists that host's index.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class Configs {
	public static final String MAPLET_VERSION = "V5.2.88396";
	public static final String DEFAULT_STYLE_NAME="default";
	public static final String MAP_PROVIDER="ni";
	public static String dataHost;
	public static String styleHost;
	public static String layerHost;
	public static boolean pingEnabled = true;
	// the size of tile
	public static int tileSize = 256;
	public static int currentTileSize = 256;
	public static float DPI_SCALE = 2F;
	/**
	 * Screen pixels across which a tile spans getScaleMeters (x) and getScaleMetersAlt (y) of a
	 * level, as Camera3D's map width counts them.
	 */
	public static int scaleDivisorX = 256;
	public static int scaleDivisorY = 256;
	public static int offsetX = 0;
	public static int offsetY = 0;
	/**
	 * Computed once at class load by getSDKVer.
	 */
	public static final int sdkVersion = getSDKVer();
	private static boolean hostsProbed = true;
	private static String[] imgHosts = {
		"http://wimg1.maptiles.example",
		"http://wimg2.maptiles.example",
		"http://wimg3.maptiles.example",
		"http://img.maptiles.example"
	};
	/**
	 * Built at class load from tileSize: with 256 it is /maplite/mapbank/ni/cn/256/;
	 * updateDpiScale rebuilds it.
	 */
	public static String tilePath = "/maplite/mapbank/" + MAP_PROVIDER +"/cn/"+ tileSize +"/";
	public static String imgHost = imgHosts[0];
	public static String imgHostLabel = null;
	public static String extraLayerUrl = "http://wimg1.maptiles.example/maplite/mapbank/maplayer/extralayer/";
	public static String extraPath = "";
	/**
	 * 缩放尺度,按地图缩放级别索引
	 */
	private static final int[] scaleMeters = new int[] {4500000, 2000000, 1000000,
														500000, 250000, 100000,
														50000, 25000, 10000, 5000,
														2500, 1000, 500, 250, 100,
														50, 25};
	/**
	 * 缩放尺度,按地图缩放级别索引
	 */
	private static final int[] scaleMetersAlt = new int[] {3600000, 1600000, 800000,
														400000, 200000, 80000,
														40000, 20000, 8000, 4000,
														2000, 800, 400, 200, 80,
														40, 20};
	//扩展层比例尺
	private static final int[] scaleExtra = new int[17];
	/**
	 * The array is created filled with zeros; any index outside 0..16 throws
	 * ArrayIndexOutOfBoundsException, as with the two getters below.
	 */
	public static int getScaleExtra(int index) {
		return scaleExtra[index];
	}
	public static int getScaleMeters(int index) {
		return scaleMeters[index];
	}
	
	public static int getScaleMetersAlt(int index) {
		return scaleMetersAlt[index];
	}
	
	public static int getScaleCount() {
		return scaleMeters.length;
	}
	
	/**
	 * Starts at 3, takes the parsed Build.VERSION.SDK string, then prefers SDK_INT read by
	 * reflection; any Exception or Error keeps the last value reached.
	 */
	private static int getSDKVer() {
		int ver = 3;
		try {
			ver = Integer.parseInt(Build.VERSION.SDK);
			Build.VERSION pv = new Build.VERSION();
			Class cls = pv.getClass();
			if (cls != null) {
				Field fld = cls.getField("SDK_INT");
				if (fld != null) {
					ver = fld.getInt(pv);
				}
			}
		} catch (Error err) {
			
		} catch (Exception ex) {
		}
		return ver;
	}
	
	/**
	 * 文件DPI变化取每张图片的尺寸
	 */
	public static void updateDpiScale(double dpiScale) {
		// Buckets the factor: below 1 gives 1, 2 or more gives 2, and anything in between, e.g.
		// 1.3, gives 1.5.
		if (dpiScale < 1.0) {
			DPI_SCALE = 1F ;
		} else
			if (dpiScale >= 2.0) {
				DPI_SCALE = 2F;
			} else {
				DPI_SCALE = 1.5F;
			}
		currentTileSize = tileSize;
		//文件DPI变化取每张图片的尺寸
		tilePath = "/maplite/mapbank/" + MAP_PROVIDER +"/cn/"+ Configs.tileSize  +"/";
		String mobilePath = "/mobile/cn/" + Configs.tileSize +"/";
	}
	/**
	 * 通知ping命令线程返回一个最快的图片服务器
	 */
	public static void selectFastestHost(final Context context) {
		if (!hostsProbed) return;
		try {
			final SharedPreferences prefer = context.getSharedPreferences("MAPBAR_IMG_HOST", 0);
			if (prefer != null) {
				//读取配置文件中保存的最快词条
				int idx = prefer.getInt("index", 0);
				if (idx < imgHosts.length) {
					imgHost = imgHosts[idx];
				}
			}	
			final PingResult result = new PingResult();
			// The starting best average is 100000 ms, so the first host with three or more parsed
			// replies under that wins.
			result.setAverageMs(100000);
			// One thread per host; all threads share result and race to update it.
			for (int i=0;i<imgHosts.length;i++) {
				final String host = imgHosts[i];
				final int hostIndex = i;
				new Thread(new Runnable() {
					
					public void run() {
						Process process = null;
						try {
							String cmd = new StringBuffer()
							.append("ping -c 5 ")
							.append(host.replace("http://", ""))
							.toString();

							process = Runtime.getRuntime().exec(cmd);
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(process
											.getInputStream()),
							        1024);
							String line = null;
							double speed = 0;
							double averageMs = 0;
							int count = 0;
							int lineCount = 0;
							String target = "";
							// The first output line is read here, then the loop reads and parses
							// up to five more; if the output ends sooner, line is null and the
							// resulting exception ends this thread without a result.
							line = reader.readLine();
							while ( line != null) {
								if(lineCount < 5) {
									lineCount++;
									//ping耗费的时间
									line = reader.readLine();
									DebugLog.log("Configs",line);
									int index = line.indexOf("time=");
									if (index > 0) {
										int lastIndex = line.indexOf("ms", index);
										if (lastIndex > 0) {
											try {
												// For a line ending in time=12.3 ms, the text
												// between time= and ms trims to 12.3.
												speed = Double.parseDouble(line.substring(index + 5, lastIndex).trim());
												averageMs += speed;
												count ++;
											} catch(Exception ex) {
											}
										}
									}
									index = line.indexOf("from");
									if (index > 0) {
										int indexTo = line.indexOf(":", index);
										if (indexTo > 0) {
											try {
												// Keeps the text after from, up to the first colon,
												// as the label for logging and imgHostLabel.
												target = line.substring(index + 4, indexTo).trim();
											} catch(Exception ex) {
											}
										}
									}
								} else {
									break;
								}
							}
							// Needs at least three timed replies; for example, 10, 12 and 14 ms
							// average to 12.
							if (count > 2) {
								averageMs /= count;
								if (averageMs < (result.getAverageMs())) {
									result.setAverageMs(averageMs);
									saveHost(host, target, prefer, hostIndex);
									DebugLog.log("Configs","imgCurrentHost=" + imgHost + "; " + target + "; Average=" + averageMs + " ms");
								}
							}
						} catch(Exception ex) {
						} finally {
							if (process != null) {
								try {
									process.destroy();
								} catch(Throwable tex) {}
							}
						}
					}
				}
				).start();
			}
		} catch(Exception ex) {
		}
	}
	/**
	 * Synchronized on Configs; sets the live host and label, and stores the index that
	 * selectFastestHost reads back.
	 */
	synchronized static void saveHost(String host,String target,SharedPreferences prefer,int index) {
		imgHost = host;
		imgHostLabel = target;
		if (prefer != null) {
			SharedPreferences.Editor editor = prefer.edit();
			editor.putInt("index", index);
			editor.commit();
		}
	}
	static class PingResult {
		private double averageMs;
		public final double getAverageMs() {
			return averageMs;
		}

		public final void setAverageMs(double averageMs) {
			this.averageMs = averageMs;
		}
		
	}
}
