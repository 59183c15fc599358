/*
 * Drives the map screen's startup checks as a chain of dialogs, moving to the next step from each
 * dialog's click handler. Each dialog is shown only while a SharedPreferences flag says it is
 * still due. checkAll picks a path from the activity's ifOutCall flag and the application's widget
 * state. On the main path, accepting the service terms runs checkOtherState, which does the net
 * check, the new-features dialog, a one-time traffic snapshot and the offline data check, in that
 * order. dismissAllDialog closes whatever is open and marks dialogs that exist but are no longer
 * showing as handled, so later passes skip them. The class also builds the cached model list menu
 * (traffic toggle, screenshot share, GPS settings) and hands a screenshot file to the share
 * screen.
 */
package com.ellaza.android.mapbarmap1;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.user.RsfManageActivity;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.MyTrafficStatsUtil;
import com.ellaza.android.mapbarmap1.util.RsfManager;
import com.ellaza.android.mapbarmap1.util.ScreenShot;
import com.ellaza.android.mapbarmap1.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Vector;

public class MapViewStateInit {
	/**
	 * Message code posted to the activity's mHandler at the end of both showMotoServiceDetail and
	 * showServiceDetail.
	 */
	public static final int SHOW_SERVICE = 6;
	private MapViewActivity mapViewActivity;
	/**
	 * Carries the traffic choice from the single-choice item click to the OK button; it is seeded
	 * from the map's current traffic state each time that dialog opens.
	 */
	private boolean trafficOn = false;
	/**
	 * Built on the first getModelListView call and returned unchanged afterwards.
	 */
	private ListView mModelListView;
	//wifi GPS
	private static boolean gps, wifi;
	// 消息框
	private AlertDialog netSetDialog;
	/**
	 * Static, so it is shared by every instance and stays set for the life of the process; it
	 * becomes true when the net dialog's source -5 branch runs.
	 */
	public static boolean isSetGps = false;
	/**
	 * Set together with MapViewActivity.isSetOutCall when the net dialog's source -7 branch runs.
	 */
	public static boolean isSetOutCall = false;
	/**
	 * Cleared only when the service terms are accepted in showServiceDetail; nothing in this class
	 * reads it.
	 */
	public static boolean isAlreadyPop = true;
	private AlertDialog rsfUpdateDialog;
	private AlertDialog newFeturesDialog;
	/**
	 * Each of these three flags is set by dismissAllDialog when its dialog exists but is no longer
	 * showing. Once true, checkAll and checkOtherState skip that step, and nothing here resets
	 * them.
	 */
	private boolean isRsfUpdateDialogOperated =  false;
	private boolean isNewFeturesDialogOperated = false;
	private boolean isNetStateDialogOperated = false;
	private AlertDialog motoServiceDetail;
	private AlertDialog serviceDetailDialog;
	/**
	 * True after a dismissAllDialog call that closed at least one visible dialog.
	 */
	private boolean isDialogShow = false;
	
	/**
	 * True from checkAll until dismissAllDialog clears it.
	 */
	private boolean isCheckAll = false;
	public MapViewStateInit(MapViewActivity ctx){
		this.mapViewActivity = ctx;
	}


	/**
	 * 启动时检查各项状态
	 */

	public void checkAll(){
		isCheckAll = true;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mapViewActivity);
		MapApplication app = (MapApplication) mapViewActivity.getApplication();
		// An out-call start goes through the service terms dialog, and accepting it runs the
		// remaining checks. A widget start (nearby search or route) runs only the net check and
		// the traffic snapshot, and leaves clickability as it is. A normal start does the same two
		// steps and then enables clicks.
		if (MapViewActivity.ifOutCall) {
			showServiceDetail();
		} else if (app.isWidgetNearbySearch() || app.isWidgetRoute()) {
				if (!isNetStateDialogOperated) {
					checkNetState();
				}
				saveTrafficStats(sp);
		} else {
			if (!isNetStateDialogOperated) {
				checkNetState();
			}
			saveTrafficStats(sp);
			MapViewActivity.setOnClickable(true);
		}
	}
	/**
	 *  检查数据更新
	 */
	private void checkRsfUpdate(Context context) {
		// Asks for an update only when the old-format directory yields a name list and the new
		// directory yields none. Only whether each list exists decides this; the names themselves
		// are never compared.
		boolean bNeedUpdate = false;
		String[] oldFilsNames = null;
		String[] newFileNames = null;
		File oldFilePath = new File(RsfManager.rsf_path_old);
		File newFilePath = new File(RsfManager.rsf_path);

		// The first list() call only tests that the directory is not empty. A non-empty directory
		// whose files all fail the filter still gives an empty, non-null array, and that counts as
		// old data present.
		if (oldFilePath.isDirectory() && oldFilePath.list().length > 0) {
			oldFilsNames = oldFilePath.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(RsfManager.rsf_suffix_old) && !filename.equals("china.mvf");
				}
			});
			for (int i = 0; i < oldFilsNames.length; i++) {
				// Each name has its extension trimmed and every 0, 1 and 2 removed, e.g. "city012"
				// becomes "city".
				oldFilsNames[i] = RsfManager.trimExtension(oldFilsNames[i]).replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
			}
			System.out.println(Arrays.toString(oldFilsNames));
		}
		// The new list stays null when the new path is not a directory or is empty. Files that
		// exist without the new suffix give an empty array instead, and then no dialog is shown.
		if (newFilePath.isDirectory() && newFilePath.list().length > 0) {
			newFileNames = newFilePath.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(RsfManager.rsf_suffix);
				}
			});
			for (int i = 0; i < newFileNames.length; i++) {
				newFileNames[i] = RsfManager.trimExtension(newFileNames[i]).replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
			}
			System.out.println(Arrays.toString(newFileNames));
		}

		if (oldFilsNames != null && newFileNames == null) {
			bNeedUpdate = true;
		}

		if (bNeedUpdate)
			showRsfUpdateDialog(context);
	}

	
	/**
	 * 数据更新提示
	 */
	private void showRsfUpdateDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("数据更新重要提示");// 标题
		builder.setMessage("\t\t您的离线地图数据有更新,是否下载最新数据?\n\t\t5.9版图吧地图不支持旧版数据,建议删除旧版离线数据包(删除根目录下mapbar中local文件夹)");
		// Casts the context to MapBaseActivity to navigate to RsfManageActivity; any other context
		// type would throw ClassCastException here.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MapBaseActivity)context).goTo(context, new Intent(context, RsfManageActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Kept in a field so dismissAllDialog can close it, or mark it handled once it has gone.
		rsfUpdateDialog = builder.create();
		rsfUpdateDialog.show();
	}
	/**
	 * 显示服务条款的摩托版本
	 */
	public void showMotoServiceDetail() {
		// STARTUP_MOTO defaults to 1, so a fresh install shows the moto terms. Source -5 stores 0
		// and continues to showServiceDetail; source -7 or the dialog's key listener finishes the
		// activity.
		if (1 == PreferenceManager.getDefaultSharedPreferences(mapViewActivity).getInt("STARTUP_MOTO", 1)) {
			View item = LayoutInflater.from(mapViewActivity).inflate(R.layout.layer_startup, null, false);
			TextView tw = (TextView) item.findViewById(R.id.start_message);
			tw.setText(mapViewActivity.getResources().getString(R.string.service_detail_moto));

			DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog, int whichButton,
						int source) {
					if (source == -5) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mapViewActivity);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("STARTUP_MOTO", 0);
						editor.commit();

						showServiceDetail();
					} else if (source == -7) {
						mapViewActivity.finish();
					}
				}
			};
			DialogUtil.DialogOnKeyListener myOnKeyListener = new DialogUtil.DialogOnKeyListener() {
				@Override
				public void onKeyClick() {
					mapViewActivity.finish();
				}
			};

			motoServiceDetail = DialogUtil.dialogCustom(mapViewActivity, mapViewActivity.getResources().getString(R.string.moto_service_title), item, mapViewActivity.getString(R.string.alert_approve), mapViewActivity.getString(R.string.dialog_btn_exit), myOnClickListerner, myOnKeyListener);
			motoServiceDetail.show();
		} else {
			showServiceDetail();
		}

		// Sent right after the dialog is shown, without waiting for a click. When the moto terms
		// were already accepted, showServiceDetail has just sent the same message, so the handler
		// receives it twice on that path.
		mapViewActivity.mHandler.sendEmptyMessage(MapViewStateInit.SHOW_SERVICE);

	}
	
	public void showServiceDetail() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mapViewActivity);
		// Same pattern as the moto terms, using STARTUP_SHOW_TIP. Acceptance stores 0 and runs
		// checkOtherState; declining or the key listener finishes the activity.
		if (1 == sp.getInt("STARTUP_SHOW_TIP", 1)) {
			View item = LayoutInflater.from(mapViewActivity).inflate(R.layout.layer_startup, null, false);
			
			TextView tw = (TextView) item.findViewById(R.id.start_message);
			tw.setText(mapViewActivity.getResources().getString(R.string.service_detail));

			DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog,
						int whichButton, int source) {
					if (source == -5) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mapViewActivity);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("STARTUP_SHOW_TIP", 0);
						editor.commit();
						MapViewStateInit.isAlreadyPop = false;
						checkOtherState(sp);
					} else if (source == -7) {
						mapViewActivity.finish();
					}
				}
			};
			DialogUtil.DialogOnKeyListener myOnKeyListener = new DialogUtil.DialogOnKeyListener() {
				@Override
				public void onKeyClick() {
					mapViewActivity.finish();
				}
			};
			
			serviceDetailDialog = DialogUtil.dialogCustom(mapViewActivity,
							mapViewActivity.getResources().getString(R.string.service_title),
							item, 
							mapViewActivity.getString(R.string.alert_approve),
							mapViewActivity.getString(R.string.alert_reject),
							myOnClickListerner, myOnKeyListener);
			
			serviceDetailDialog.show();
		} else {
			checkOtherState(sp);
		}
		
		mapViewActivity.mHandler.sendEmptyMessage(MapViewStateInit.SHOW_SERVICE);

	}
	
	/**
	 * checkNetState must run before showNewFeatures, because it sets isPop synchronously and
	 * showNewFeatures reads it to decide whether to call outCall. Clicks are enabled last, after
	 * every check has been started.
	 */
	private void checkOtherState(SharedPreferences sp) {
		if (!isNetStateDialogOperated ) {
			checkNetState();
		}
		if (!isNewFeturesDialogOperated) {
			showNewFeatures();
		}
		saveTrafficStats(sp);
		if (!isRsfUpdateDialogOperated) {
			checkRsfUpdate(mapViewActivity);
		}
		MapViewActivity.setOnClickable(true);
	}
	
	private void saveTrafficStats(SharedPreferences sp) {
		// 获取累计流量
		long totalRxBytes = 0;
		long totalTxBytes = 0;
		// Runs only on API level 8 and above, and only while FirstCreated is still true (its
		// default), so a successful save happens once per install.
		if (Build.VERSION.SDK_INT >= 8) { // 流量统计API在2.2后实现
			if (sp.getBoolean("FirstCreated", true)) { // 流量统计：如果第一次就保存第一次运行时的流量值 流量统计API支持2.2以上
				int uid = 0;
				try {
					uid = mapViewActivity.getPackageManager().getPackageInfo(
							"com.ellaza.android.mapbarmap1", 1).applicationInfo.uid;

					// Reads this app's per-uid TCP receive and send counters from the
					// /proc/uid_stat files through MyTrafficStatsUtil.
					totalRxBytes = MyTrafficStatsUtil
							.getCurrentNetFlow("/proc/uid_stat/" + uid + "/tcp_rcv");
					totalTxBytes = MyTrafficStatsUtil
							.getCurrentNetFlow("/proc/uid_stat/" + uid + "/tcp_snd");
					// Saves when at least one read is not -1, so a single failed read is stored
					// and summed as -1. For example, rx 5000 and tx -1 store totalBytes 4999.
					if (totalRxBytes != -1 || totalTxBytes != -1) {
						long totalBytes = totalRxBytes + totalTxBytes;// 总的收发字节数
						long prevTotalRxBytes = sp.getLong("totalRxBytes", 0);
						long prevTotalTxBytes = sp.getLong("totalTxBytes", 0);

						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("FirstCreated", false);
						editor.putLong("totalBytes", totalBytes);
						editor.putLong("totalTxBytes", totalTxBytes);
						editor.putLong("totalRxBytes", totalRxBytes);
						editor.commit();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 显示新功能介绍
	 */
	protected void showNewFeatures() {
		View newFeaturesView = LayoutInflater.from(mapViewActivity).inflate(R.layout.dialog_newfeatures,
				null);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mapViewActivity);
		// Shown while SHOW_NEWFEATURES_59 is false, which is its default. Any click on the dialog
		// stores true and then calls outCall when isPop is set.
		boolean newFeatures = sp.getBoolean("SHOW_NEWFEATURES_59", false);// 5.9版本显示新功能

		if (!newFeatures) { // 如果没有显示 则显示
			DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
				@Override
				public void onDialogClick(DialogInterface dialog,
						int whichButton, int source) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("SHOW_NEWFEATURES_59", true);
					editor.commit();
					
					if (isPop) {
						mapViewActivity.outCall(mapViewActivity.getIntent());
					}
					
				}
			};

			// Built with a single button label and a null second label, with the click listener
			// passed as the last argument.
			newFeturesDialog = DialogUtil.dialogCustom(mapViewActivity,
							mapViewActivity.getResources().getString(R.string.dialog_title_newfeatures),
							newFeaturesView, 
							mapViewActivity.getString(R.string.button_text_know),
							null,
							null, myOnClickListerner);
			newFeturesDialog.show();
		} else if (isPop) {
			// 新功能已看过：不再弹框，直接处理外部调用
			mapViewActivity.outCall(mapViewActivity.getIntent());
		}
	}
	
	
	//检测快捷方式
	private boolean hasShortcut() {
		// Queries the stock launcher's favorites provider for rows titled with the trimmed app
		// name. Any match means a shortcut exists; a null cursor or zero rows gives false.
		final String AUTHORITY = "com.android.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		boolean isInstallShortcut = false;
		final ContentResolver cr = mapViewActivity.getContentResolver();
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { mapViewActivity.getString(R.string.app_name).trim() }, null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}	
		return isInstallShortcut;
	}
	
	private boolean checkShortCut() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mapViewActivity);
		// Returns the value stored before this call and then makes sure it is true. Only the very
		// first call returns false: the first run reads false, writes true and returns false, and
		// every later run returns true.
		boolean never_check_shortCut = sp.getBoolean("never_check_shortCut",
				false);
		if (!never_check_shortCut) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("never_check_shortCut", true);
			editor.commit();
		}

		return never_check_shortCut;
	}
		
	public void addShortCut() {
		// Asks the launcher through a broadcast to install a shortcut that relaunches this
		// activity's class. The "duplicate" extra is false so the launcher is asked not to add a
		// second copy.
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mapViewActivity.getString(R.string.app_name).trim());
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 点击后的启动类
		Intent intent2 = new Intent(Intent.ACTION_MAIN);
		intent2.setClassName(mapViewActivity, mapViewActivity.getClass().getName());
		intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(mapViewActivity, R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// 广播方式发送
		mapViewActivity.sendBroadcast(shortcutIntent);
		// The toast is shown right after the broadcast is sent; there is no check that the
		// launcher handled it.
		DialogUtil.showToast(mapViewActivity, R.string.map_alert_shortuct_add);
	}
	
	/**
	 * Installs the launcher shortcut at most once: only on the first call ever, and only if
	 * hasShortcut finds no existing entry.
	 */
	private void checkUpdate() {
		boolean is_have_shortcut = checkShortCut();
		if (!is_have_shortcut) {
			if (!hasShortcut()) {
				addShortCut();
			}
		}
		
	}
	
	private void checkNetState() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mapViewActivity);
		SharedPreferences.Editor editor = sp.edit();
		// A stored 0, written when the net dialog's checkbox is ticked, skips the wifi and GPS
		// probe and goes straight to the shortcut check. isPop is not set on that path.
		if (sp.getInt("STARTUP_SHOW_NET_CHECK", 1) == 0) {
			checkUpdate();
		} else {
			// The local wifi and gps hide the static fields of the same names; the statics are
			// updated only in showNetSetDialog.
			WifiManager wifiManager = ((WifiManager) mapViewActivity.getSystemService(Context.WIFI_SERVICE));
			boolean wifi = false;
			boolean gps = false;

			// The current radio states are written to isWifiOpen and isGpsOpen on every probe,
			// whichever way they turn out.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifi = true;
				editor.putBoolean("isWifiOpen", true);
				editor.commit();
			} else {
				editor.putBoolean("isWifiOpen", false);
				editor.commit();
			}

			LocationManager locationManager = (LocationManager) mapViewActivity.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gps = true;
				editor.putBoolean("isGpsOpen", true);
				editor.commit();
			} else {
				editor.putBoolean("isGpsOpen", false);
				editor.commit();
			}

			if (wifi && gps) {
				// isPop is read by showNewFeatures: only when both are on does closing that dialog
				// (or, once it was seen, showNewFeatures itself) call outCall. Otherwise the net dialog's skip button (source -7)
				// calls it instead.
				isPop = true;
			} else {
				showNetSetDialog(wifi, gps);
			}
			// 有网络时检查桌面快捷方式
			if (wifi || CommonUtils.checkNet(mapViewActivity)) {
				checkUpdate();
			}
		}
	}
	
	/**
	 * Set to true only in checkNetState, and never cleared in this class.
	 */
	private boolean isPop = false;
	/**
	 * wifi和GPS是否都开启公用方法
	 * 
	 * @param wifi
	 * @param gps
	 */
	private void showNetSetDialog(boolean wifi, boolean gps) {
		// Copied into the static fields because the click listener built below runs later and
		// needs the state seen when the dialog was created.
		MapViewStateInit.gps = gps;
		MapViewStateInit.wifi = wifi;
		View item = LayoutInflater.from(mapViewActivity).inflate(R.layout.layer_check_location, null, false);
		TextView text_wifi = (TextView) item.findViewById(R.id.wifi_message);
		// Each warning line is visible only for a radio that is off.
		if (wifi == false) {
			text_wifi.setVisibility(View.VISIBLE);
		} else {
			text_wifi.setVisibility(View.GONE);
		}
		TextView text_gps = (TextView) item.findViewById(R.id.gps_message);
		if (gps == false) {
			text_gps.setVisibility(View.VISIBLE);
		} else {
			text_gps.setVisibility(View.GONE);
		}
		
		final CheckBox check = (CheckBox) item.findViewById(R.id.checkbox1);
		TextView textCheck = (TextView) item.findViewById(R.id.textCheck);
		// Tapping the label toggles the checkbox, so the text works as part of its touch target.
		textCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});

		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mapViewActivity);
				SharedPreferences.Editor editor = sp.edit();
				// A ticked checkbox, on either button, turns off future net checks and records
				// both radios as on. The source -5 branch below then overwrites those radio values
				// with their real state.
				if (check.isChecked()) {
					editor.putInt("STARTUP_SHOW_NET_CHECK", 0);
					editor.putBoolean("isGpsOpen", true);
					editor.putBoolean("isWifiOpen", true);
					editor.commit();
				}
				
				// Source -5 re-reads both radios into preferences and opens one settings screen.
				// GPS comes first: if both were off, only the location settings open. Both screens
				// use getGpsFlag as the request code.
				if (source == -5) {
					isSetGps = true;
					LocationManager locationManager = (LocationManager) mapViewActivity.getSystemService(Context.LOCATION_SERVICE);
					// 检查GPS是否开启
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						editor.putBoolean("isGpsOpen", true);
						editor.commit();
					} else {
						editor.putBoolean("isGpsOpen", false);
						editor.commit();
					}
					
					WifiManager wifiManager = ((WifiManager) mapViewActivity.getSystemService(Context.WIFI_SERVICE));
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						editor.putBoolean("isWifiOpen", true);
						editor.commit();
					} else {
						editor.putBoolean("isWifiOpen", false);
						editor.commit();
					}

					if (!MapViewStateInit.gps) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mapViewActivity.startActivityForResult(intent, mapViewActivity.getGpsFlag());
					} else if (!MapViewStateInit.wifi) {
						Intent intent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mapViewActivity.startActivityForResult(intent, mapViewActivity.getGpsFlag());
					}
				}

				if (source == -7) {
					isSetOutCall = true;
					MapViewActivity.isSetOutCall = true;
					mapViewActivity.outCall(mapViewActivity.getIntent());// 将上一个activity的intent传进来
				}
			}
		};
		
		// Built with labels for the settings and skip actions and a null middle label.
		netSetDialog = DialogUtil.dialogCustom(mapViewActivity,
					mapViewActivity.getResources().getString(R.string.mapbar_alert_location_title),
					item, 
					mapViewActivity.getString(R.string.net_setting),
					null,
					mapViewActivity.getString(R.string.net_skip),
					myOnClickListerner, false);
		netSetDialog.show();
	}

	/**
	 * TMC装配列表
	 * 
	 * @return
	 */
	public ListView getModelListView() {
		// The list, its adapter and its click listener are created once; later calls return the
		// same view.
		if (mModelListView == null) {
			mModelListView = (ListView) View.inflate(mapViewActivity, R.layout.dialog_list, null);
			ResultAdapter emAdapter = new ResultAdapter(mapViewActivity);
			mModelListView.setAdapter(emAdapter);
			final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					// Dismisses the activity-managed dialog with id 100 before handling the chosen
					// row.
					mapViewActivity.dismissDialog(100);
					if (position == 2) {// 打开GPS
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mapViewActivity.startActivityForResult(intent, mapViewActivity.getGpsFlag());
					} else if (position == 1) {// 截图分享
						mapViewActivity.jump2screen(mapViewActivity);
					} else if (position == 0) {// 路况开关
						final String[] str = { mapViewActivity.getString(R.string.open_tmc), mapViewActivity.getString(R.string.shut_tmc) };
						AlertDialog.Builder builder = new AlertDialog.Builder(mapViewActivity);
						builder.setTitle(mapViewActivity.getString(R.string.set_tmc));
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == 84)// 搜索键
									return true;
								return false;
							}
						});

						// The second option is preselected when the map's traffic layer is off,
						// otherwise the first. For example, traffic on gives rid 0 and trafficOn
						// true.
						int rid = 0;
						if (!mapViewActivity.getMapView().isTraffic()) {
							rid = 1;
						}
						trafficOn = (rid == 0);
						// Picking an item changes the traffic button's background and pressed tag
						// at once. The map and the stored preference change only when OK is
						// pressed.
						builder.setSingleChoiceItems(str, rid, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								switch (whichButton) {
								case 0:
									trafficOn = true;
									mapViewActivity.getUiController().getBtn_traffic().setBackgroundResource(R.drawable.btn_traffic_open);
									mapViewActivity.getUiController().setPressedTagTMC(trafficOn);
									break;
								case 1:
									trafficOn = false;
									mapViewActivity.getUiController().setPressedTagTMC(trafficOn);
									mapViewActivity.getUiController().getBtn_traffic().setBackgroundResource(R.drawable.btn_traffic_normal);

									break;
								}
							}
						});
						builder.setPositiveButton(mapViewActivity.getString(R.string.button_text_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Applies the item picked in this dialog, or the
										// preselected state when none was picked.
										mapViewActivity.getMapView().setTraffic(trafficOn);
										SharedPreferences sp = PreferenceManager
												.getDefaultSharedPreferences(mapViewActivity);
										SharedPreferences.Editor editor = sp.edit();
										editor.putBoolean(
												mapViewActivity.getString(R.string.sharedPreferences_key_tmc),
												trafficOn);
										editor.commit();
									}
								});
						builder.show();
					}

				}
			};
			mModelListView.setOnItemClickListener(listener);
		}
		return mModelListView;
	}

	/**
	 * Rows come from the application's model vector. Each entry is cast to String[], where [0] is
	 * a drawable resource id in text form and [1] is the label.
	 */
	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<Object> modelVt;
		private int mCount;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			MapApplication app = (MapApplication) mapViewActivity.getApplicationContext();
			modelVt = app.getModelHm();

			// The count is fixed at construction; a null vector gives zero rows, and later changes
			// to the vector are not reflected in getCount.
			if (modelVt != null)
				mCount = modelVt.size();
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return modelVt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_model_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.icon_model);
				holder.model_name = (TextView) convertView.findViewById(R.id.model_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			if (modelVt != null && position < modelVt.size()) {
				String[] strObject = (String[]) modelVt.get(position);
				String icon = strObject[0];
				String name = strObject[1];

				// The icon text is trimmed and turned into a resource id by StringUtil.str2Int
				// before it is looked up.
				holder.img.setImageDrawable(mapViewActivity.getResources().getDrawable(
						StringUtil.str2Int(icon.trim())));
				holder.model_name.setText(name);
			}
			// Each row view's id is set to its list position.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView model_name;
		}
	}

	/***
	 * 分享内容查看
	 */
	void toShare() {
		// Only with mounted external storage is the screenshot path under /sdcard/mapbar/share
		// wrapped as an EXTRA_STREAM Uri. That bundle is stored on the application and also passed
		// to ScreenShotActivity; otherwise a failure toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File("/sdcard/mapbar/share/" + ScreenShot.PNGSAVANAME);

			
			Bundle bundle = new Bundle();
            bundle.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(file));
            //通过Application进行全局传值
            
            MapApplication app = (MapApplication)mapViewActivity.getApplication();
            app.setPutShare(bundle);
			mapViewActivity.goTo(mapViewActivity, ScreenShotActivity.class,bundle);
            //滑屏动画
			mapViewActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			DialogUtil.showToast(mapViewActivity, mapViewActivity.getResources().getString(R.string.toast_softshare_sharefail));
			return;
		}
	}
	
	/**
	 * Only dialogs that are showing are dismissed, nulled and counted. A created dialog that has
	 * already gone is marked handled instead, for the update, new-features and net dialogs only.
	 * The two terms dialogs are never marked. Example: net dialog already closed and new-features
	 * dialog visible gives n = 1 and isDialogShow true, and checkNetState is skipped on the next
	 * pass.
	 */
	public void dismissAllDialog() {
		isCheckAll = false;
		int n = 0;
		if (motoServiceDetail != null && motoServiceDetail.isShowing()) {
			motoServiceDetail.dismiss();
			motoServiceDetail = null;
			++n;
		}
		if (serviceDetailDialog != null && serviceDetailDialog.isShowing()) {
			serviceDetailDialog.dismiss();
			serviceDetailDialog = null;
			++n;
		}
		if (rsfUpdateDialog != null) {
			if (rsfUpdateDialog.isShowing()) {
				rsfUpdateDialog.dismiss();
				rsfUpdateDialog = null;
				++n;
			} else {
				isRsfUpdateDialogOperated = true;
			}
		}
		
		if (newFeturesDialog != null) {
			if (newFeturesDialog.isShowing()) {
				newFeturesDialog.dismiss();
				newFeturesDialog = null;
				++n;
			} else {
				isNewFeturesDialogOperated = true;
			}
		}
		
		if (netSetDialog != null) {
			if (netSetDialog.isShowing()) {
				netSetDialog.dismiss();
				netSetDialog = null;
				++n;
			} else {
				isNetStateDialogOperated = true;
			}
		}
		
		// isDialogShow records whether anything visible was just closed; it is false when nothing
		// was showing.
		if (0 != n) {
			isDialogShow = true;
		} else {
			isDialogShow = false;
		}
	}


	public boolean isDialogShow() {
		return isDialogShow;
	}

	public void setDialogShow(boolean isDialogShow) {
		this.isDialogShow = isDialogShow;
	}


	public boolean isCheckAll() {
		return isCheckAll;
	}


	public void setCheckAll(boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
	}


	
}
