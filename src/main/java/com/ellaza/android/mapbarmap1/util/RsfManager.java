/*
 * Tracks offline map data packages both on external storage and in a remote JSON catalogue,
 * keeping the lists, counters and activities in static fields shared across the app. loadLocalData
 * scans the package directory and an older directory on a background thread, and
 * loadDataFromServer parses the catalogue. Whichever of the two finishes last calls merge, which
 * pairs entries by name with the digits 0, 1 and 2 removed and sets each local entry's flag to
 * installed, paused or needing upgrade. startDownload limits how many downloads run at once and
 * marks the rest as waiting; startAnother starts the first waiting one. A separate path downloads,
 * sizes and extracts a nationwide zip package.
 */
package com.ellaza.android.mapbarmap1.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapViewActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.RsfObject;
import com.ellaza.android.mapbarmap1.user.RsfManageActivity;
import com.ellaza.android.net.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class RsfManager {
	public static final int MIN_FREE_SPACE = 758572132;
	/**
	 * Set by the scans when a file name starts with CHINA_FILENAME_CN; this package is kept out of
	 * the lists.
	 */
	public static RsfObject CHINA_RSFOBJECT_DATA_LOCAL;
	public static RsfObject CHINA_RSFOBJECT_DATA_SERVER;
	public static final int PROGRESS_UPZIP = 99;//解压文件时把进度设置成99，再解压完成是设置成100
	
	public static final String ALLMVF_FILENAME = "all";
	public static final String ALLMVF_FILENAME_DONE_UP = "_all";//下载完成解压后的全国包
	public static final String ALLMVF_SUFFIX =  ".zip";//全国包
	private static final String ALLMVF_URL="http://datamobile.example/3dmap/mvf/mvfFile/common/china/20120529/";//全国包下载地址
	public static final String ALLMVF_TITLE="全国数据包";//全国数据包名称
	
	public static final String RSF_DOWNLOADING_SUFFIX = ".down";
	/**
	 * Same value as RSF_DOWNLOADING_SUFFIX; the scans, merge and the nationwide-package code in
	 * this class use this private copy.
	 */
	private static final String rsf_downloading_suffix = ".down";
	/**
	 * Limit on entries with flag 1 (downloading) that startDownload checks before starting a new
	 * thread.
	 */
	private static int rsf_max_thread = 3;

	public static String rsf_suffix = ".pvf";
	public static String rsf_suffix_old = ".mvf";
	
	/**
	 * Directory scanned by loadLocalData and the target of merge's renames and of zip extraction;
	 * isInsideFolder keeps renames inside it.
	 */
	public static String rsf_path = "/sdcard/mapbar/cn/";
	public static String rsf_path_old = "/sdcard/mapbar/local/china/";
	private static String rsf_address = "http://datamobile.example/map/navigation/2011winter/jsn/jsn_20120705_pack/pack.jsn";

	/**
	 * Both lists are null until a load finds at least one entry, are kept sorted with
	 * Collections.sort, and are reset to null by destory.
	 */
	private static ArrayList<RsfObject> mServerList = null;
	private static ArrayList<RsfObject> mLocalList = null;
	
	/**
	 * Last resultStatus from the catalogue request, stored even when no data came back; read
	 * through getHttpState.
	 */
	private static int mHttpState = 0;
	
	/**
	 * merge resets both counters to zero and recounts them; the synchronized add and remove
	 * methods change them one at a time.
	 */
	private static int mUpgradeTask = 0;
	private static int mPauseTask = 0;
	
	/**
	 * Each load sets its flag while running, and a second call is dropped until it clears.
	 * Whichever load clears its flag while the other's is already false runs the merge.
	 */
	private static boolean mLocalDataLoading = false;
	private static boolean mServerDataLoading = false;
	
	/**
	 * Keeps merge from running twice at once; a second call made while it is set does nothing.
	 */
	private static boolean mMerging = false;
	
	//中国完整的文件名
	public static String CHINA_FILENAME_EN = "base";	
	/**
	 * Holds the same value as CHINA_FILENAME_EN, so in both scans any name starting with either
	 * also passes the inner CHINA_FILENAME_CN check and is stored as the China object.
	 */
	private static String CHINA_FILENAME_CN = "base";
	
	private static MapViewActivity mvActivity;
	private static RsfManageActivity rsfActivity;
	
	private static final String charset = "UTF-8";
	
    public static HashMap<String, String> DataCityMap = new HashMap<String, String>();
    public static HashMap<String, String> MapMvfToRsf = new HashMap<String, String>();//mvf命名与RSF命名映射
	
	/**
	 * Counters are guarded by the class monitor, the same lock startDownload and startAnother
	 * hold.
	 */
	public static synchronized int getPauseTaskCount() {
		return mPauseTask;
	}
	
	public static synchronized void addPauseTask() {
		mPauseTask++;
	}
	
	public static synchronized void removePauseTask() {
		mPauseTask--;
	}
	
	public static synchronized int getUpgradeTaskCount() {
		return mUpgradeTask;
	}
	
	public static synchronized void addUpgradeTask() {
		mUpgradeTask++;
	}
	
	public static synchronized void removeUpgradeTask() {
		mUpgradeTask--;
	}
	
	/**
	 * Resets counters, loading flags and lists only; the activities, the China objects and any
	 * running DownloadThread are left as they are.
	 */
	public static void destory() {
		mHttpState = 0;
		mUpgradeTask = 0;
		mPauseTask = 0;
		mLocalDataLoading = false;
		mServerDataLoading = false;
		if (mServerList != null) {
			mServerList.clear();
			mServerList = null;
		}
		if (mLocalList != null) {
			mLocalList.clear();
			mLocalList = null;
		} 
	}
	
	/**
	 * Also hands the new activity to the thread of every local entry that has one, so running
	 * downloads report to the current screen.
	 */
	public static void setMapViewActivity(MapViewActivity mapViewActivity) {
		mvActivity = mapViewActivity;
		if (mLocalList != null) {
			for (int i=0; i<mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null) {
					if (obj.getThread() != null) {
						obj.getThread().setMapViewActivity(mapViewActivity);
					}
				}
			}
		} 
	}
	
	public static void setRsfActivity(RsfManageActivity activity) {
		rsfActivity = activity;
		if (mLocalList != null) {
			for (int i=0; i<mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null) {
					if (obj.getThread() != null) {
						obj.getThread().setActivity(activity);
					}
				}
			}
		} 
	}
	
	//暂停某个下载
	public static void stopDownload(RsfObject obj) {
		// The thread is killed and unlinked in both directions so it can no longer update this
		// entry; a later startDownload creates a fresh thread.
		DownloadThread thread = obj.getThread();
		if (thread != null) {
			thread.kill();
			thread.setRsfObject(null);
			obj.setThread(null);
		}
		// Flag 4 lets startDownload accept the entry again, and it then decrements the pause
		// counter.
		obj.setFlag(4);//暂停
		addPauseTask();
	}
	
	//暂停全部下载
	public static void stopAllDownload() {
		if (mLocalList != null) {
			for (int i=0; i<mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null) {
					if (obj.getThread() != null) {
						stopDownload(obj);
					}
				}
			}
		}
	}
	
	//开始某个下载
	public static synchronized boolean startDownload(RsfObject obj, boolean bAlert) {
		// Returns true when there is nothing to do or a thread was started, and false only when
		// the entry was left waiting. Only flags 0 (upgrade), 2 (waiting) and 4 (paused) go
		// further.
		if (obj == null) 
			return true;
		if (obj.getFlag() != 0 
				&& obj.getFlag() != 2  //如果已经被放在任务条中则不操作
				&& obj.getFlag() != 4) {
			return true;
		}
			
		// Only entries in mLocalList count. For example, with three entries at flag 1 a fourth
		// request gets flag 2 instead of a thread.
		int aliveThreadCount = 0;
		if (mLocalList != null) {
			for (int i=0; i<mLocalList.size(); i++) {
				RsfObject o = mLocalList.get(i);
				if (o != null) {
					if (o.getFlag() == 1) {//下载中
						aliveThreadCount++;
					}
				}
			}
		}
		
		// The pause count drops even when the entry then ends up waiting rather than downloading.
		if (obj.getFlag() == 4) {
			removePauseTask();
		}
		
		if (aliveThreadCount < rsf_max_thread) {//最多只允许3个同时下载
			// Clears any earlier thread reference before the new thread is attached and started.
			obj.setThread(null);
			obj.setFlag(1);
			
			DownloadThread thread = new DownloadThread(mvActivity, rsfActivity, obj);
			obj.setThread(thread);
			
			thread.start();
			return true;
		} else {
			if (obj.getFlag() != 2) {
				obj.setFlag(2);//等待中
			}
			if (rsfActivity != null && bAlert) {
				Toast.makeText(rsfActivity, "最多下载任务数为"+rsf_max_thread+"个," +obj.getTitle()+"下载处于等待中", 2000).show();
			}
			return false;
		}
	}
	
	//按列表顺序从等待中开始下载列表
	public static synchronized void startAnother() {
		// Starts at most one entry, the first with flag 2 in the list's sorted order. Calling
		// startDownload here re-enters the same class monitor, which Java allows.
		if (mLocalList != null) {
			for (int i=0; i<mLocalList.size(); i++) {
				RsfObject obj = mLocalList.get(i);
				if (obj != null) {
					if (obj.getFlag() == 2) 
					{
						startDownload(obj, false);
						return;
					} 
				}
			}
		}	
	}
	
	//从本地文件目录加载数据
	public static void loadLocalData(final Context context, final File path, final boolean showUpgradeDialog) {
		// A call made while a scan is running is dropped together with its path and
		// showUpgradeDialog arguments.
		if (!mLocalDataLoading) {
			mLocalDataLoading = true;
			new Thread(new Runnable(){
				public void run() {
					try {
						ArrayList<RsfObject> list = new ArrayList<RsfObject>();
						RsfObject obj = null;
						if (path.exists()) {
							File[] children = path.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return filename.toLowerCase().endsWith(rsf_suffix)
											|| filename.toLowerCase().endsWith(rsf_downloading_suffix);
										}
									});
							if (children != null && children.length > 0) {
								for (int i=0; i<children.length; i++) {
									File f = children[i];
									String fName = f.getName();
									if (fName.endsWith(rsf_suffix)){
										// Swaps the suffix everywhere in the absolute path. If
										// both "ab.pvf" and "ab.down" exist, only the in-progress
										// file is listed.
										File f1 = new File(f.getAbsolutePath().replace(rsf_suffix, RsfManager.rsf_downloading_suffix));
										if (f1 != null && f1.exists()) { //存在对应的下载中文件时跳过
											continue;
										}
									}
									// getInfo strips the digits 0, 1 and 2 from the name, so later
									// name comparisons work on the stripped form.
									obj = getInfo(f);
									if (obj != null) {
										if (fName.startsWith(CHINA_FILENAME_CN)
												|| fName.startsWith(CHINA_FILENAME_EN)) {
											if (fName.startsWith(CHINA_FILENAME_CN)) {
												CHINA_RSFOBJECT_DATA_LOCAL = obj;
											}
										} else {
											// An in-progress nationwide file is rebuilt as a
											// paused entry. Its size comes from getAllMVFLength,
											// which makes a network request on this scan thread.
											if(obj.getLocalFileName().equals(ALLMVF_FILENAME+".down")){//全国数据包
												obj.setFileCode(0);
												obj.setDownloadUrl(ALLMVF_URL+ALLMVF_FILENAME+ALLMVF_SUFFIX);
												obj.setFileName(ALLMVF_FILENAME+ALLMVF_SUFFIX);
												obj.setFlag(4);
												obj.setTitle(ALLMVF_TITLE);
												obj.setFileSize(getAllMVFLength(obj.getDownloadUrl()));
											}
											list.add(obj);
										}
									}
								}
						    	// An empty scan leaves the previous mLocalList in place. The same
						    	// list object is reused and extended by the old-directory scan
						    	// below.
						    	if (list != null && !list.isEmpty()) {
						    		Collections.sort(list);
									mLocalList = list;
						    	}
							}
						} else {
							// Creates the missing package directory, then still scans the old
							// directory.
							path.mkdirs();
						}
						//装入老版本数据
						File oldRsfPath = new File(rsf_path_old);
						if (oldRsfPath.exists()) {//老版本mvf数据包是存在的
							File[] children = oldRsfPath.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String filename) {
									return  filename.toLowerCase().endsWith(rsf_suffix_old);
										}
									});
							if (children != null && children.length > 0) {
								for (int i=0; i<children.length; i++) {
									File f = children[i];
									String fName = f.getName();
									// Old packages whose name starts with "china" are never
									// listed.
									if(fName.startsWith("china")){
										//全国数据包mvf数据包不用显示
										continue;
									}
									
									//新版本目录中已存在对应的下载文件时跳过
									java.io.File fNew_Local = new java.io.File(rsf_path+f.getName().replace(rsf_suffix_old, RsfManager.rsf_downloading_suffix));
									java.io.File fNew_Server = new java.io.File(rsf_path+f.getName().replace(rsf_suffix_old, RsfManager.rsf_downloading_suffix).replaceAll("0", "").replaceAll("1", "").replaceAll("2", ""));
									if(f.getName().endsWith(rsf_suffix_old)&&(((fNew_Local)!=null&&fNew_Local.exists())
											||fNew_Server!=null&&fNew_Server.exists())){
										continue;//存在相同的新版本数据包时不加载老版本的数据包
									}
									
									obj = getInfo(f);
									boolean bExist = false;
									// Compares names without extension and digits. Old "ab2.mvf"
									// and a listed "ab.pvf" both become "ab", so the old file is
									// skipped.
									for (RsfObject mvfObj : list) {
										String oldName = RsfManager.trimExtension(f.getName()).replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
										String newName = RsfManager.trimExtension(mvfObj.getLocalFileName()).replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
										if (oldName.equals(newName)) {
											bExist = true;
											break;
										}
									}
									if (!bExist 
											&& obj != null
											) {
										obj.setOldRsf(true);
										list.add(obj);
									}
								}
						    	if (list != null && !list.isEmpty()) {
						    		Collections.sort(list);
									mLocalList = list;
						    	}
							}
						}
					} catch(Exception e) {
						// An exception is only printed; the loading flag is still cleared and the
						// merge still runs on whatever lists exist.
						System.out.println(e);
					}
					// If the server load is still running it will do the merge, so this thread
					// does not.
					mLocalDataLoading = false;
					if (!mServerDataLoading) {
						merge(context, mLocalList, mServerList, showUpgradeDialog);
						if (rsfActivity != null) {
							rsfActivity.setupList();
						}
					}
				}
			}, "LocalDataThread").start();
		}
	}
	
	public static void notifyMapReload() {
		// Does nothing without a registered map activity; otherwise it asks the service in the
		// app's own package to reload the map through the reloadMap extra.
		if(mvActivity == null) 
			return; 
		Intent in= new Intent("com.ellaza.android.map.sms.SmsAttentionService"); 
        in.putExtra("reloadMap", true); 
        in.setPackage(mvActivity.getPackageName());
        mvActivity.startService(in);
	}
	
	public static String readFile(String name) throws IOException {
		// Reads a classpath resource line by line with the platform default charset. Every line
		// gets "\n" appended, so non-empty output always ends with a newline.
		InputStream is = RsfManager.class.getResourceAsStream(name);
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
				}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	//从服务器加载数据
	public static void loadDataFromServer(final Context context, final boolean showUpgradeDialog) {
		// A call made while a request is in flight is dropped together with its showUpgradeDialog
		// argument.
		if (!mServerDataLoading) {
			String url = rsf_address;
			mServerDataLoading = true;
			HttpHandler http = new MapHttpHandler(context);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setCache(HttpHandler.CacheType.NOCACHE);
			http.setGzip(false);
			http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener(){
				public void onResponse(int resultStatus, String error, byte[] data) {
					mHttpState = resultStatus;
					if (data != null) {
						try {
							ArrayList<RsfObject> list = new ArrayList<RsfObject>();
							RsfObject obj = null;
							String json = "";
							// Removes a UTF-8 byte order mark (EF BB BF) before decoding. Only
							// payloads longer than three bytes are checked.
							if (data.length > 3 
									&& data[0] == (byte)0xef 
									&& data[1] == (byte)0xbb 
									&& data[2] == (byte)0xbf) {
								json = new String(data, 3, data.length - 3, "utf-8");
							} else {
								json = new String(data, "utf-8");
							}
							JSONArray allList = new JSONArray(json);
							// Index into the parallel arrays files, urls, versions and datalens: 2
							// for the entry named 中国, 1 for every other entry.
							int pos = 1;
							for (int i=0; i<allList.length(); i++) {
								String cityName = ((JSONObject)allList.get(i)).optString("name");
								if (cityName.equals("中国")) {
									pos = 2;
								} else {
									pos = 1;
								}
								String fileName = ((JSONObject)allList.get(i)).getJSONArray("files").getString(pos);
								String downloadUrl = ((JSONObject)allList.get(i)).getJSONArray("urls").getString(pos);
								// Drops a fixed text prefix and the dots, so a remaining "1.2.3"
								// becomes 123. Any other character makes parseInt throw, and the
								// catch then discards the whole parsed list.
								int version = Integer.parseInt(((JSONObject)allList.get(i)).getJSONArray("versions").getString(pos).replace("Mapbar", "").replace(".", ""));
								long fileSize = (long)((JSONObject)allList.get(i)).getJSONArray("datalens").getInt(pos);
								int fileCode = version;
								obj = new RsfObject();
								obj.setTitle(cityName);
								obj.setDownloadUrl(downloadUrl);
								// The stored name has its digits removed to match the local names;
								// the China check below uses the unstripped fileName.
								obj.setFileName(fileName.replace("0", "").replace("1", "").replace("2", ""));
								obj.setFileSize(fileSize);
								obj.setVersion(version);
								obj.setFileCode(fileCode);
								if (fileName.startsWith(CHINA_FILENAME_CN)
										|| fileName.startsWith(CHINA_FILENAME_EN)) {
									if (fileName.startsWith(CHINA_FILENAME_CN)) {
										CHINA_RSFOBJECT_DATA_SERVER = obj;
									}
								} else {
									list.add(obj);
								}
							}
					    	// When nothing parsed, or parsing failed, the previous mServerList
					    	// stays.
					    	if (list != null && !list.isEmpty()) {
					    		Collections.sort(list);
								mServerList = list;
					    	}
						} catch(Exception e) {
							e.printStackTrace();
						}
					} 
					// Cleared even when data is null or parsing failed, so a failed request still
					// lets the merge run.
					mServerDataLoading = false;
					// Whichever of the local and server loads finishes last runs the merge.
					// HANDLER_MSG_UPZIP_ASKUP is sent when a downloaded all.zip has not been extracted yet.
					if (!mLocalDataLoading) {
						merge(context, mLocalList, mServerList, showUpgradeDialog);
						if (rsfActivity != null) {
							rsfActivity.setupList();
							if(isNoUpAllZip()){//检测到有全国包沒解壓功能
								rsfActivity.getZipHandler().sendEmptyMessage(RsfManageActivity.HANDLER_MSG_UPZIP_ASKUP);
							}
						}
					}
				}
			});
			http.execute();
		}
	}
	
	//从本地目录和服务器合并数据
	public static void merge(final Context context, ArrayList<RsfObject> localList, ArrayList<RsfObject> serverList, boolean showUpgradeDialog) {
		// Not synchronized; mMerging alone keeps a second caller out while a merge runs.
		if (!mMerging) {
			mMerging = true;
			mPauseTask = 0;
			mUpgradeTask = 0;
			// Unless both lists have entries, only the counters are reset and no flags change.
			if (localList != null && !localList.isEmpty() 
					&& serverList != null && !serverList.isEmpty()
					) {
				try {
					ArrayList<RsfObject> l1 = localList;
					ArrayList<RsfObject> l2 = serverList;
					for (int i=0; i<l1.size(); i++) {
						RsfObject o1 = l1.get(i);
						if (o1 != null) {
							String name1 = o1.getLocalFileName();
							if(name1==null)
								continue;//避免空指针异常
							// Builds the matching key. Local "ab.down" (from "ab1.down") and
							// server "ab.pvf" both become "ab".
							name1 = name1.replace(RsfManager.rsf_suffix, "").replace(RsfManager.rsf_downloading_suffix, "").replace(RsfManager.rsf_suffix_old, "");
							name1 = name1.replace("0", "").replace("1", "").replace("2", "");//去掉文件名中的0、1、2
							for (int j=0; j<l2.size(); j++) {
								RsfObject o2 = l2.get(j);
								if (o2 != null) {
									String name2 = o2.getFileName();
									if(name2==null)
										continue;
									name2 = name2.replace(RsfManager.rsf_suffix, "").replace(RsfManager.rsf_downloading_suffix, "").replace(RsfManager.rsf_suffix_old, "");
									name2 = name2.replace("0", "").replace("1", "").replace("2", "");//去掉文件名中的0、1、2
									if (name1.equals(name2)) {//本地RSF文件和服务器上RSF匹配
										// Fills in a missing local version or file code from the
										// server entry before the versions are compared.
										if (o1.getLocalVersion() == 0) {
											o1.setLocalVersion(o2.getVersion());
										}
										if (o1.getFileCode() == 0) {
											o1.setFileCode(o2.getFileCode());
										}
										MapbarLog.i("引用是否一样:"+(o1==o2));
										MapbarLog.i("本地数据版本:"+o1.getLocalVersion()+",服务器数据版本"+o2.getVersion());
										//本地版本不低于服务器版本，且为pvf或下载中的文件
										if (o1.getLocalVersion() >= o2.getVersion() && (
												( o1.getLocalFileName().endsWith(RsfManager.rsf_suffix) ||
												o1.getLocalFileName().endsWith(RsfManager.rsf_downloading_suffix))
												)
												) {
											// Size decides completeness. For example, a local file
											// of 50 MB against a server size of 80 MB is marked
											// paused (flag 4).
											if (o1.getLocalFileSize() >= o2.getFileSize()) {//本地已下载完更新包直接显示为已安装
												o1.setFileName(o2.getFileName());
												o1.setDownloadUrl(o2.getDownloadUrl());
												o1.setFileSize(o1.getLocalFileSize());
												o1.setTitle(o2.getTitle());
												o1.setVersion(o1.getLocalVersion());	
												o1.setFlag(3);//已安装
												// Renames the finished in-progress file to the
												// server's name. If that target resolves outside
												// rsf_path the rename is skipped and the local name
												// stays unchanged.
												if(o1.getLocalFileName().endsWith(RsfManager.rsf_downloading_suffix)){//已下载完成的下载文件改名为正式文件名
													File f1 = new File(rsf_path, o1.getLocalFileName());
													File f2 = new File(rsf_path, o2.getFileName());
													if(isInsideFolder(new File(rsf_path), f2)){
														if(f2.exists()){
															f2.delete();//删除已存在的同名文件
														}
														f1.renameTo(f2);
														o1.setLocalFileName(o2.getFileName());
														notifyMapReload();
													}
												}
											} else {//本地文件没下完，显示为暂停 
												o1.setFileName(o2.getFileName());
												o1.setDownloadUrl(o2.getDownloadUrl());
												o1.setFileSize(o2.getFileSize());
												o1.setTitle(o2.getTitle());
												o1.setVersion(o2.getVersion());
												o1.setFlag(4);
												addPauseTask();
												
												// Resumes automatically only when isWifiConnected
												// reports true and there is room for the remaining
												// bytes, server size minus local size.
												if (RsfManager.isWifiConnected(context)) {
													long mustSize = o2.getFileSize() - o1.getLocalFileSize();
													if (RsfManager.checkSdAvailable() 
															&& RsfManager.checkFreeSpace(RsfManager.rsf_path, mustSize)) {
														RsfManager.startDownload(o1, false);
													}
												}
											}
										} else {//本地版本较旧或为老版本mvf数据
											// Local version is older, or the file is an old .mvf;
											// the entry is marked as needing upgrade (flag 0).
											o1.setFileName(o2.getFileName());
											o1.setDownloadUrl(o2.getDownloadUrl());
											o1.setFileSize(o2.getFileSize());
											o1.setTitle(o2.getTitle());
											o1.setVersion(o2.getVersion());
											o1.setFlag(0);//需要升级
											addUpgradeTask();
											
											// An old .mvf is given the server version and a size
											// of zero, so its download counts from nothing.
											if(o1.getLocalFileName().endsWith(RsfManager.rsf_suffix_old)){
												o1.setLocalVersion(o2.getVersion());
												o1.setLocalFileSize(0);//本地文件大小设置为0			
											}
											if (RsfManager.isWifiConnected(context)) {
												long mustSize = o2.getFileSize();
												if (RsfManager.checkSdAvailable() 
														&& RsfManager.checkFreeSpace(RsfManager.rsf_path, mustSize)) {
													o1.setLocalVersion(o2.getVersion());
													o1.setLocalFileSize(0);//本地文件大小设置为0			
													RsfManager.startDownload(o1, false);
												}
											}
										}
										// Removes the matched server entry. Callers pass
										// mServerList itself, so afterwards the shared list holds
										// only packages with no local counterpart.
										l2.remove(j);
										break;
									}
								}
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} 
			if (mUpgradeTask > 0) {
				if (showUpgradeDialog && mvActivity != null){
				}
			}
			mMerging = false;
		}
	}
	
	//检查文件是否位于指定目录之下
	private static boolean isInsideFolder(File base, File file) {
		// Canonical paths resolve ".." and links. The appended separator stops
		// "/sdcard/mapbar/cnx/a" from counting as inside "/sdcard/mapbar/cn".
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	//取一个文件的相关属性值
	public static RsfObject getInfo(File file) {
		// Removes every 0, 1 and 2, so "a10b2.pvf" becomes "ab.pvf". Only the name and the actual
		// byte length are filled in.
		RsfObject obj = new RsfObject();
		obj.setLocalFileName(file.getName().replace("0", "").replace("1", "").replace("2", ""));//去掉文件名中的0、1、2
		obj.setLocalFileSize(file.length());
		if (file.getName().endsWith(RsfManager.rsf_downloading_suffix)) {
			
		}
		return obj;
	}
	
	//检查SD卡是否可用
	public static boolean checkSdAvailable() {
		// True only in the mounted read-write state; MEDIA_MOUNTED_READ_ONLY counts as
		// unavailable.
		boolean ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return ret;
	}
	
	//获取path路径所在的磁盘的剩余空间大小
	public static long getFreeSpace(String path) {
		// Returns available blocks times block size in long arithmetic, or 0 when StatFs fails.
		long length = 0;
		try {
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			length = freeBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
	
	//检查磁盘剩余空间是否够指定的长度(最小多预留出10M)
	public static boolean checkFreeSpace(String path, long mustSize) {
		// Needs strictly more than mustSize plus 10 MiB free; for 100 MiB that means more than 110
		// MiB. Paths under /data are checked on /data, and any failure returns false.
		try {
			String s = path;
			//取存放下载文件的磁盘空间，当文件放在/data目录下时，实际的文件路径跟 /data/本来就是在同一个目录
			if (s.startsWith("/data")) {
				s = "/data";
			} 
			StatFs sf = new StatFs(s);
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();	
			long freeSize = freeBlocks * blockSize;
			if (mustSize + 10 * 1024 * 1024 < freeSize){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//wifi检测未启用，始终返回false
	private static boolean isWifiConnected(Context context) {
		return false;
	}
	
	//按bytes数组的[offset, offset+len]的区域转化为按bit1位在高位排列(大端模式)的整数
	private static int bytes2Int(byte[] bytes) {
		// Converts the whole array, first byte most significant.
		return bytes2Int(bytes, 0, bytes.length);
	}
	
	/**
	 * Bytes are masked with 0xff so they are not sign-extended. For example, {0x01, 0x02} gives
	 * 0x0102 = 258.
	 */
	private static int bytes2Int(byte[] bytes, int offset, int len) {
		int value = 0;
		for (int i=len-1; i>=0; i--) {
			int b = bytes[offset+i] & 0xff;
			int shift = (len-1-i) * 8;
			value |= b << shift;
		}
		return value;
	}
	
	//检查中国整套数据文件是否存在
	public static boolean ifChinaFileExist(){
		// Checks only for base.pvf in rsf_path, independent of the loaded lists.
		File f = new File(rsf_path+CHINA_FILENAME_EN+rsf_suffix);
		if(f != null && f.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	public static int getHttpState() {
		return mHttpState;
	}

	/**
	 * Returns the shared list itself, not a copy, and it may be null.
	 */
	public static ArrayList<RsfObject> getLocalDatas() {
		return mLocalList;
	}

	public static void setLocalDatas(ArrayList<RsfObject> datas) {
		mLocalList = datas;
	}

	public static ArrayList<RsfObject> getServerDatas() {
		return mServerList;
	}

	public static void setServerDatas(ArrayList<RsfObject> datas) {
		mServerList = datas;
	}
	
	/**
	 * 检查是否有全国数据包
	 * @return 
	 */
	public static boolean allIsIn() {
		// Matches any name containing "all.zip", so the extracted marker "_all.zip" also counts. A
		// missing directory gives null and so false.
		File n=new File(rsf_path);
		File[] children = n.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.contains(ALLMVF_FILENAME+ALLMVF_SUFFIX);
				}
			});
		return children != null && children.length > 0;
	}
	/***
	 * 检查是否有全国包沒进行解压
	 * @return true 存在一个未解压的全国包
	 */
	public static boolean isNoUpAllZip() {
		// Only the unextracted "all.zip" counts; upAllZip renames it to "_all.zip" once extraction
		// succeeds.
		File n=new File(rsf_path+ALLMVF_FILENAME+ALLMVF_SUFFIX);
		if(n.exists()){
			return true;
		}
		return false;
	}
	/**
	 * 
	 * 下载全國包
	 * @param rsfManageActivity
	 */
	public static void downAllMvf(RsfManageActivity rsfManageActivity) {
		
		// Does nothing when an entry with the nationwide title is already listed. Otherwise stale
		// zips are deleted so the download and extraction state start fresh.
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				if(ALLMVF_TITLE.equals(mLocalList.get(i).getTitle())){
					return;
				}
			}
		}
		File n = new File(rsf_path+ALLMVF_FILENAME+ALLMVF_SUFFIX);
		if(n.exists()){
			n.delete();
		}
		File n1=new File(rsf_path+ALLMVF_FILENAME_DONE_UP+ALLMVF_SUFFIX);
		if(n1.exists()){
			n1.delete();
		}
		RsfObject obj = new RsfObject();
		obj.setFileCode(0);
		obj.setDownloadUrl(ALLMVF_URL+ALLMVF_FILENAME+ALLMVF_SUFFIX);
		obj.setFileName(ALLMVF_FILENAME+ALLMVF_SUFFIX);
		obj.setLocalFileName(ALLMVF_FILENAME+rsf_downloading_suffix);
		// Only the final flag 0 matters; startDownload accepts 0 and then sets 1 or 2 itself.
		obj.setFlag(1);
		obj.setTitle(ALLMVF_TITLE);
		obj.setFlag(0);
		startDownload(obj, true);
		// Runs after startDownload, so the concurrency count that call made did not include this
		// entry.
		addLocalFile(obj,rsfManageActivity);
		
	}
	

	/**
	 * 获得全国包RsfObject
	 * @return
	 */
	public static RsfObject getAllRsfObject() {
		// Carries only the nationwide title, which allMVFExist and downAllMvf use to recognise the
		// package.
		RsfObject obj=new RsfObject();
		obj.setTitle(ALLMVF_TITLE);
		return obj;
	}
	/***
	 * 获得本地全国包大小
	 * @return
	 */
	public static long getAllMVFLocalLength() {
		// Size of the in-progress nationwide file, or 0 when it does not exist.
		long length=0;
		File n = new File(rsf_path+ALLMVF_FILENAME+rsf_downloading_suffix);
		if(n.exists()){
			length=n.length();
		}
		return length;
	}


	/***
	 * 获取远程全国包的大小
	 * @param strUrl
	 * @return
	 */
	public static long getAllMVFLength(String strUrl) {
		// Opens a connection and reads Content-Length, which is -1 when the server omits it; an
		// exception gives 0. This blocks the calling thread.
		URL url;
		long length=0;
		try {
			url = new URL(strUrl);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.connect();
			//返回内容长度
			length=conn.getContentLength();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}
	/***
	 * 解压
	 * @param rsfManageActivity
	 */
	public static boolean upAllZip(RsfManageActivity rsfManageActivity){
		// Total uncompressed size of all entries, used for the space check before extraction.
		int sumlens = 0;
		try {
			File n = new File(rsf_path+ALLMVF_FILENAME+ALLMVF_SUFFIX);
			File n1 = null;
			// Falls back to the already extracted "_all.zip", so extraction can be repeated.
			if(!n.exists()){//如果all.zip不存在则查找_all.zip
				n1 = new File(rsf_path+ALLMVF_FILENAME_DONE_UP+ALLMVF_SUFFIX);
			}
			if(n!=null&&n.exists()||n1!=null&&n1.exists()){
				n=n!=null&&n.exists()?n:n1;
		    	ZipFile zf = new ZipFile(n);
				Enumeration<?> e = zf.entries();
				while (e.hasMoreElements()) {
		  		  ZipEntry ze = (ZipEntry) e.nextElement();
		  		  sumlens += ze.getSize();
				}
				if(checkFreeSpace(rsf_path,sumlens)){
						// Collects the digit-stripped names of installed entries (flag 3) and
						// passes them to ZipUtil.upZipFile with the archive.
						ArrayList<String> listRsfName = new ArrayList<String>();//已安装的数据包文件名
						if(mLocalList!=null){
							for(int i =0;i<mLocalList.size();i++){
								if(mLocalList.get(i).getFlag() == 3){
								String fileName;
									// Uses the server file name, falling back to the local name
									// when it is empty.
									if(StringUtil.isNull(mLocalList.get(i).getFileName()))
										fileName = mLocalList.get(i).getLocalFileName();
									else
										fileName = mLocalList.get(i).getFileName();
									if(!StringUtil.isNull(fileName)){
										String name = fileName.replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
										listRsfName.add(name);
									}
								}
							}
						}
		        	  ZipUtil.upZipFile(n, rsf_path,listRsfName);
		        	  // The list is refreshed before the rename; the rename then marks the archive
		        	  // as extracted for isNoUpAllZip.
		        	  rsfManageActivity.updateList();
		        	  //解压完成后改名为_all.zip
		        	  File n2 = new File(rsf_path+ALLMVF_FILENAME_DONE_UP+ALLMVF_SUFFIX);
		        	  n.renameTo(n2);
		        	  return true;
				}else{
					 // The status message is sent after a one-second pause.
					 Thread.sleep(1000);
					 if(rsfManageActivity!=null)
						 rsfManageActivity.getZipHandler().sendEmptyMessage(RsfManageActivity.HANDLER_MSG_UPZIP_ERROR_NOSPACE);//空间不足
				}
			}
		} catch (Exception e) {
			// Any failure is reported through the zip handler after a one-second pause, and the
			// method returns false.
			try {
				Thread.sleep(1000);
				if(rsfManageActivity!=null)
					rsfManageActivity.getZipHandler().sendEmptyMessage(RsfManageActivity.HANDLER_MSG_UPZIP_ERROR);//解压出错
			} catch (Exception e1) {}
			e.printStackTrace();
		}
		return false;
	}
	/***
	 *下载完成后需要更新下载列表里相对应的项目
	 * @param obj
	 * @param mActivity
	 */
	public static void addLocalFile(RsfObject obj,RsfManageActivity mActivity) {
		// By operator precedence this means obj is null, or obj is the nationwide package and it
		// is already listed.
		if(obj==null||ALLMVF_TITLE.equals(obj.getTitle())&&allMVFExist()){
			return ;//全国数据包已在列表中
		}
		boolean bFind = false;
		ArrayList<RsfObject> rsfList = getServerDatas();
		if(rsfList!=null){
			for (int i = 0; i < rsfList.size(); i++) {
				// Removes the matching server entry. If exactly one entry remains after that, the
				// server list is cleared as well.
				if(obj.getFileName().equals(getServerDatas().get(i).getFileName())){
					bFind = true;
					getServerDatas().remove(i);
					if (getServerDatas().size() == 1) {
						getServerDatas().clear();
					}
					break;
				}
			}
		}
		if(getLocalDatas() == null){
			setLocalDatas(new ArrayList<RsfObject>());
		}
		// An empty local list first gets a title row (flag -1) so it appears before the data
		// entries.
		if (getLocalDatas().size() == 0) {
			RsfObject title = new RsfObject();
			title.setFlag(-1);//标题项
			title.setTitle(mActivity.getResources().getString(R.string.rsf_finished_download_data));
			getLocalDatas().add(title);
		}
		//全国包直接加入
		if(obj.getFileName().endsWith(ALLMVF_SUFFIX)){
			bFind=true;
		}
		// Only entries that were found are added; the list is re-sorted and the local version is
		// set to the entry's version.
		if(bFind){
			getLocalDatas().add(obj);
			Collections.sort(getLocalDatas());
			obj.setLocalVersion(obj.getVersion());
			mActivity.updateList();
		}
	}//end addLocalFile
	/****
	 * 检查是否存在全国包
	 * @return
	 */
	public static boolean allMVFExist() {
		// Recognises the nationwide package by its title alone.
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				if(ALLMVF_TITLE.equals(mLocalList.get(i).getTitle())){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 获取文件名
	 * @param imgurl
	 * @return
	 */
	public static String getFileName(String imgurl){
		// The regex "\/" matches "/", so "a/b/c.png" gives "c.png".
		return (getAfterLastTagString(imgurl, "\\/", false));
	}
	
	public static String getAfterLastTagString(String str,String tag,boolean isContainTag){
		// Returns "" for a null or blank string and for a null or empty tag. The tag is used as a
		// split regex but prepended literally, and split drops trailing empty parts, so "a/b/"
		// with "/" gives "b".
		if(str == null){
			return "";
		}
		if("".equals(str.trim())){
			return "";
		}
		if(tag == null){
			return "";
		}
		if(tag.equals("")){
			return "";
		}
		String[] str_arr = str.split(tag);
		if(str_arr!=null && str_arr.length>1){
			if(isContainTag){
				return tag + str_arr[str_arr.length-1];
			}else{
				return str_arr[str_arr.length-1];
			}
		}else{
			return str;
		}
	}
	
	/**
	 * 删除文件的后缀名。
	 * <p>
	 * 例如：字符串 StrForTest.txt 删除后缀名后得到 StrForTest。
	 * @param filename
	 * @return
	 */
	public static String trimExtension(String filename) {
		// Cuts at the last dot: "a.b.txt" gives "a.b" and ".hidden" gives "". Null, empty or
		// dotless input is returned unchanged.
		if (filename != null && filename.length() > 0) {
			int i = filename.lastIndexOf(".");
			if (i > -1 && i < (filename.length())) {
				return filename.substring(0, i);
			}else{
				return filename;
			}
		}else{
			return filename;
		}
	}

}
