/*
 * Lists the map data packages that are on the device and those the server offers, and lets the
 * user download, cancel, update or delete each one, fetch the whole-country data and unzip it.
 * Both lists live in RsfManager as shared static state: the adapter shows the local list first and
 * then the server list, and processingList puts a header item with flag -1 at the front of each.
 * List rebuilds and refreshes go through mHandler, and the unzip flow goes through zipHandler.
 * Background threads post to these handlers, so views are changed only on the thread that built
 * the activity.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.RsfObject;
import com.ellaza.android.mapbarmap1.util.CommonUtils;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.RsfManager;
import com.ellaza.android.mapbarmap1.util.UpZipBroadcastReceiver;
import com.ellaza.android.maps.vector.local.MVFReader;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements View.OnClickListener only for the whole-country button; every other view gets its own
 * listener.
 */
public class RsfManageActivity extends MapJumpActivity implements View.OnClickListener{
	/**最里面的ListView*/
	private ListView lv_list;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	private ImageButton btn_return,btn_refresh;
	/** 切换到全图下载  */
	private Button down_global;
	/** 无数据时的提示 */
	private TextView tv_no_info;
	/**
	 * Loading dialog made and reused by showProgressDialog and closed by setupList or onPause; it
	 * is separate from progressDialog below.
	 */
	private ProgressDialog mProgressDialog;
	private String mSdUnavailableMessage;
	private String mSdFreeSpaceMessage;
	private String updateBtnTitle;
	//rsf解压广播接收者
	private UpZipBroadcastReceiver myReceiver;
	/**
	 * Unzip progress dialog made by upZip, and closed by zipHandler or by a list rebuild in
	 * mHandler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Message codes handled by zipHandler; they are public because getZipHandler exposes the
	 * handler to other code.
	 */
	public final static int HANDLER_MSG_UPZIP_SUCCESS=3;
	public final static int HANDLER_MSG_UPZIP_ERROR=4;
	public final static int HANDLER_MSG_UPZIP_ERROR_NOSPACE=5;
	public final static int HANDLER_MSG_UPZIP_ASKUP=6;
	/**
	 * Item to act on once the list has been rebuilt; case 1 of mHandler consumes it and sets it
	 * back to null, so the action runs only once.
	 */
	private RsfObject tempRsfObject = null;
	/**
	 * Static, so it outlives this activity; while a country file download thread runs,
	 * downloadChinaFile returns at once, even when called from a new instance.
	 */
	private static boolean ifChinaDownloading = false;
	private TextView seeMore;
	//包含下载全国mvf包的布局
	private LinearLayout ll_chinadata;
	private TextView chinasize;
	//进度显示框
	private LinearLayout ll_progressbar_rsfManager;

	private String[] itemText;

	/**
	 * Made with no Looper argument during field setup, so it runs on the thread that builds the
	 * activity, and the unzip thread can hand results back to it.
	 */
	private Handler zipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Unzip finished: reload both lists, put the headers back, redraw, and then ask
				// the user about the archive.
				case HANDLER_MSG_UPZIP_SUCCESS:
					// Order matters here. Both lists are emptied before they are reloaded: the
					// reloads run on their own threads, and emptying the server list after them
					// could empty the new list before the merge reads it.
					RsfManager.getLocalDatas().clear();
					RsfManager.getServerDatas().clear();
					RsfManager.loadDataFromServer(RsfManageActivity.this, false);
					RsfManager.loadLocalData(RsfManageActivity.this, new File(
							RsfManager.rsf_path), false);
					// Puts the header items back at index 0 of both lists, because the lists were
					// emptied above.
					processingList();
					if (lv_list != null) {
						try {
							ResultAdapter sAdapter = (ResultAdapter) lv_list.getAdapter();
							if (sAdapter != null) {
								sAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DialogUtil.dialogList(RsfManageActivity.this,
							getString(R.string.prompt),
							new String[] {
								getString(R.string.map_layout_rsf_alert_download_all_success)
							}, getString(R.string.button_text_yes),
							getString(R.string.button_text_no), null,
							new DialogUtil.DialogOnClickListener() {
								@Override
								public void onDialogClick(
										DialogInterface dialog, int whichButton,
										int source) {
									switch (whichButton) {
									// Only the neutral button, as DialogUtil reports it, deletes
									// the archive at rsf_path plus "_all.zip" and redraws the
									// list; any other answer keeps the file.
									case DialogInterface.BUTTON_NEUTRAL:
										File newFile = new File(RsfManager.rsf_path
												+ "_all.zip");
										newFile.delete();
										updateList();
										break;
									}
								}
							});
					break;
				// The error cases only close the unzip dialog and show a toast; the lists are left
				// as they were.
				case HANDLER_MSG_UPZIP_ERROR:
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DialogUtil
							.showToast(
									RsfManageActivity.this,
									R.string.map_layout_rsf_alert_download_all_up_fail);
					break;
				case HANDLER_MSG_UPZIP_ERROR_NOSPACE:
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DialogUtil.showToast(RsfManageActivity.this,
							R.string.sd_nospace_fail);
					break;
				// Closes any unzip dialog and asks whether to unzip; on confirm, a package-scoped
				// "com.ellaza.rsf.upzip" broadcast goes to the receiver registered in onStart.
				case HANDLER_MSG_UPZIP_ASKUP:
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DialogUtil.dialogList(RsfManageActivity.this,
							getString(R.string.prompt),
							new String[] { getString(R.string.map_layout_rsf_alert_download_all_up_confirm)},
							getString(R.string.btn_download_upzip),
							getString(R.string.button_text_cancel), null,
							new DialogUtil.DialogOnClickListener() {
								@Override
								public void onDialogClick(
										DialogInterface dialog, int whichButton,
										int source) {
									switch (whichButton) {
									case DialogInterface.BUTTON_POSITIVE:
										Intent intent = new Intent(
												"com.ellaza.rsf.upzip");
										intent.setPackage(getPackageName());
										// Adds an immutable PendingIntent, whose intent sets only
										// this package, under the extra key the receiver is given.
										intent.putExtra(
												"mapbarTargetPackage",
												PendingIntent
														.getBroadcast(
																RsfManageActivity.this,
																0,
																new Intent().setPackage(getPackageName()),
																PendingIntent.FLAG_IMMUTABLE));
										sendBroadcast(intent);
										break;
									default:
										if (dialog != null) {
											dialog.dismiss();
										}
										break;
									}
								}
							});
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_rsf_list);
		mInflater = LayoutInflater.from(this);

		lv_list = (ListView) findViewById(R.id.lv_rsf_list);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		chinasize = (TextView)findViewById(R.id.chinasize);
		ll_progressbar_rsfManager = (LinearLayout)findViewById(R.id.ll_progressbar_rsfManager);
		ll_chinadata = (LinearLayout)findViewById(R.id.ll_chinadata);

		// The error texts are read once so the update button handler can show them without looking
		// up resources again.
		mSdUnavailableMessage = getResources().getString(
				R.string.sd_unavailable_fail);
		mSdFreeSpaceMessage = getResources().getString(R.string.sd_nospace_fail);

		updateBtnTitle = getResources().getString(R.string.rsf_button_update);

		btn_return = (ImageButton) findViewById(R.id.btn_return);
		btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
		down_global = (Button) findViewById(R.id.down_global);
		down_global.setOnClickListener(this);
		seeMore = (TextView)findViewById(R.id.data_down_info_titleend);
		//添加下划线
		seeMore.getPaint().setUnderlineText(true);
		// The underlined link opens dialog id 1, which onCreateDialog builds from
		// layer_rsf_dialog.
		seeMore.setOnClickListener(new View.OnClickListener() {
			/**
			 * 显示电脑下载说明对话框
			 */
			@Override
			public void onClick(View v) {
				 showDialog(1);
			}
		});
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(RsfManageActivity.this);
			}
		});
		// Same sequence as refreshListItem: show the loading dialog, detach the adapter so no
		// stale rows are drawn, stop and reset all downloads, then reload local data and then
		// server data.
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {									
				showProgressDialog(null, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_rsf_info));
				lv_list.setAdapter(null);
				RsfManager.stopAllDownload();
				RsfManager.destory();
				RsfManager.loadLocalData(RsfManageActivity.this,
						new File(RsfManager.rsf_path), false);
				RsfManager.loadDataFromServer(RsfManageActivity.this, false);
			}
		});
		// Shows the stored "totalSize" preference in megabytes, e.g. 512.5 gives "(512.5MB)"; when
		// it is missing or 0, the fixed text is shown.
		float totalSize = PreferenceManager
				.getDefaultSharedPreferences(this).getFloat("totalSize", 0);
		if (totalSize > 0) {
			chinasize.setText("(" + totalSize + "MB)");
		}else{
			chinasize.setText("(482.3MB)");
		}
	}
	/**
	 * 更新列表
	 */
	private void refreshList() {
		// Registers this activity with RsfManager; onDestroy clears it again with null.
		RsfManager.setRsfActivity(this);
		// If either list was never loaded, only the loads are started here and nothing is drawn;
		// the list is built only when both lists already exist.
		if (RsfManager.getLocalDatas() == null
				|| RsfManager.getServerDatas() == null) {
			if (RsfManager.getLocalDatas() == null) {
				RsfManager.loadLocalData(this,
						new File(RsfManager.rsf_path), false);
			}
			if (RsfManager.getServerDatas() == null) {
				RsfManager.loadDataFromServer(this, false);
			}
		} else {
			setupList();
			// Asks about unzipping at once when RsfManager reports a whole-country archive that
			// has not been unzipped.
			if (RsfManager.isNoUpAllZip()) {
				zipHandler.sendEmptyMessage(HANDLER_MSG_UPZIP_ASKUP);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
		// Forgets the recorded local country file when its file is gone from rsf_path, so the
		// download and update paths that test CHINA_RSFOBJECT_DATA_LOCAL for null will fetch it
		// again.
		if(RsfManager.CHINA_RSFOBJECT_DATA_LOCAL != null)
		{
			String china_fileName = RsfManager.CHINA_RSFOBJECT_DATA_LOCAL.getFileName();
			if(china_fileName != null)
			{
				File china_downFile = new File(RsfManager.rsf_path, china_fileName);
				if(!china_downFile.exists())
				{
					RsfManager.CHINA_RSFOBJECT_DATA_LOCAL = null;
					System.out.println("it's really here");
				}
			}
		}
		MapbarExternal.onResume(this);
	}
	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown, so RsfManager stops holding this activity.
		RsfManager.setRsfActivity(null);
		super.onDestroy();
	}
	/**点击刷新后进入进度框*/
	private void refreshListItem(){
		// Used by switchSavePath after the storage path changes; it repeats the refresh button's
		// sequence.
		showProgressDialog(null, getResources().getString(R.string.progress_title_wait_please), getResources().getString(R.string.progress_content_get_rsf_info));
		lv_list.setAdapter(null);
		RsfManager.stopAllDownload();
		RsfManager.destory();
		RsfManager.loadLocalData(RsfManageActivity.this,
				new File(RsfManager.rsf_path), false);
		RsfManager.loadDataFromServer(RsfManageActivity.this, false);
	}

	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Counts local items with flag 1 so the user is told how many downloads keep running
			// after the screen closes; e.g. two such items give a toast formatted with 2.
			int nDownloading = 0;
			if (RsfManager.getLocalDatas() != null) {
				for (int i=0; i<RsfManager.getLocalDatas().size(); ++i) {
					RsfObject obj = RsfManager.getLocalDatas().get(i);
					if (obj != null && obj.getFlag() == 1){
						nDownloading++;
					}
				}
			}
			
			if (nDownloading > 0) {
				String word = String.format(getResources().getString(R.string.rsf_background_download), nDownloading );
				Toast.makeText(this, word, Toast.LENGTH_LONG).show();
			}
			// Back is always consumed here: navigate with goBack, finish this activity, and return
			// true. Other keys go to the superclass.
			goBack(RsfManageActivity.this);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/** 设置list
	 */
	public void setupList() {
		try {
			// Closes the loading dialog before the rebuild; any error from a dialog that is
			// already gone is ignored.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		// Dropping a pending message before sending merges many rebuild requests into one;
		// updateList does the same with message 2.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}
	/** 更新下载进度等
	 */
	public void updateList() {
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessage(2);
	}
	/** 处理列表初始化和刷新的Handler
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			// 初始化listview数据
			case 1:
				// Case 1 rebuilds the list: headers first, then one of three screens. It shows
				// data when either list has items, a network message when the last HTTP state was
				// not 200, and otherwise a no-data message.
				processingList();
				// 加载列表
				if ((RsfManager.getServerDatas() != null
						&& !RsfManager.getServerDatas().isEmpty())
						|| (RsfManager.getLocalDatas() != null
						&& !RsfManager.getLocalDatas().isEmpty())) {
					// Each row gets its own view type before the adapter is set, so the types
					// match getViewTypeCount at the moment the ListView reads it.
					initItemViewType();
					lv_list.setVisibility(View.VISIBLE);
					lv_list.setAdapter(new ResultAdapter(RsfManageActivity.this));
					tv_no_info.setVisibility(View.GONE);
					
					//如果全国数据包没有下载就显示全国地图包
					if(!RsfManager.allMVFExist()){
						ll_chinadata.setVisibility(View.VISIBLE);
					}
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (RsfManager.getHttpState() != 200) {
					lv_list.setAdapter(null);
					lv_list.setVisibility(View.GONE);
					tv_no_info.setVisibility(View.VISIBLE);
					ll_chinadata.setVisibility(View.GONE);
					tv_no_info.setText(getResources().getString(
							R.string.rsf_checkout_net));
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					lv_list.setAdapter(null);
					lv_list.setVisibility(View.GONE);
					tv_no_info.setVisibility(View.VISIBLE);
					ll_chinadata.setVisibility(View.GONE);
					tv_no_info.setText(getResources().getString(
							R.string.rsf_without_info));
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if(tempRsfObject != null){
					// The pending item is compared with a fixed title literal, the same one the
					// cancel and delete handlers test, to choose between the whole-country
					// download and the single-package download.
					if(tempRsfObject.getTitle().equals("全国数据包")){
						downAllData();
					}else{
						downProvinceMVFData(tempRsfObject);
					}
					tempRsfObject = null;
				}
				
				break;
			// Case 2 only redraws the current adapter, e.g. for progress; the lists are not
			// re-sorted and headers are not rebuilt.
			case 2:
				// 更新下载进度
				if (lv_list != null) {
					try {
						ResultAdapter sAdapter = (ResultAdapter) lv_list.getAdapter();
						if (sAdapter != null) {
							sAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 处理列表中的值，给本地和服务器数据列表加上标题
	 */
	private void processingList(){
		//如果全国数据包没有下载就显示全国地图包
		if(!RsfManager.allMVFExist()){
			ll_chinadata.setVisibility(View.VISIBLE);
		}else{
			ll_chinadata.setVisibility(View.GONE);
		}
		ll_progressbar_rsfManager.setVisibility(View.GONE);
		//本地地图数据的第一个元素作为“已下载”标题
		if(RsfManager.getLocalDatas() != null && !RsfManager.getLocalDatas().isEmpty()){
			// A header is only added when index 0 is not already one (flag -1); otherwise its
			// title is reset. This makes repeated calls safe and avoids a second header.
			if(RsfManager.getLocalDatas().get(0).getFlag() != -1){
				RsfObject obj = new RsfObject();
				obj.setFlag(-1);
				obj.setTitle(getResources().getString(R.string.rsf_finished_download_data));
				RsfManager.getLocalDatas().add(0, obj);
			}else{
				RsfManager.getLocalDatas().get(0).setTitle(getResources().getString(R.string.rsf_finished_download_data));
			}
		}
		//服务器地图数据的第一个元素作为“更多下载”标题
		if(RsfManager.getServerDatas() != null && !RsfManager.getServerDatas().isEmpty() && RsfManager.getServerDatas().size() > 0){
			if(RsfManager.getServerDatas().get(0).getFlag() != -1){
				RsfObject obj = new RsfObject();
				obj.setFlag(-1);
				obj.setTitle(getResources().getString(R.string.rsf_more_download_data));
				RsfManager.getServerDatas().add(0, obj);
			}else{
				RsfManager.getServerDatas().get(0).setTitle(getResources().getString(R.string.rsf_more_download_data));
			}
		}else{
			// With no server items and a last HTTP state other than 200, a network hint toast is
			// shown; a lookup failure for the string is only printed.
			if(RsfManager.getHttpState() != 200){
				try {
					Toast.makeText(this, R.string.rsf_checkout_net, Toast.LENGTH_LONG).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** 删除旧版本地图文件
	 * @param obj 下载完成对象
	 */
	private void deleteOldRsf(RsfObject obj){
		String fileName = null;
		// Works out the old-version file name in rsf_path_old: a fixed name for local files
		// starting with "china", otherwise the part of the download URL from its last slash
		// onward.
		if(obj.getLocalFileName().startsWith("china")){
			fileName = "china.mvf";
		}else{
			fileName = obj.getDownloadUrl().substring(obj.getDownloadUrl().lastIndexOf("/"));
		}
		File localFile1 = new File(RsfManager.rsf_path_old,fileName);
		if(localFile1.exists()){
			localFile1.delete();
		}else{
			// When that name is not found, it tries again with every 0, 1 and 2 character removed,
			// e.g. "/ab102.mvf" becomes "/ab.mvf", and deletes that file instead if it exists.
			File localFile2 = new File(RsfManager.rsf_path_old,fileName.replaceAll("0", "").replaceAll("1", "").replaceAll("2", ""));
			if(localFile2.exists()){
				localFile2.delete();
			}
		}
	}
	
	/** 下载完成回调函数
	 * @param obj 下载完成对象
	 */
	public void onDownloadFinish(RsfObject obj){
		// A finished .zip download only prompts for unzipping, and any earlier pending prompt is
		// dropped so just one dialog appears. Any other file replaces its old version and is
		// loaded into MVFReader by absolute path. The map is told to reload in both cases.
		if(obj.getFileName().endsWith(".zip")){
			zipHandler.removeMessages(HANDLER_MSG_UPZIP_ASKUP);
			zipHandler.sendEmptyMessage(HANDLER_MSG_UPZIP_ASKUP);
		}else{
			deleteOldRsf(obj);
			updateList();
			MVFReader.loadDataFile(new File(RsfManager.rsf_path, obj.getFileName()).getAbsolutePath());
		}
		RsfManager.notifyMapReload();
	}
	/**
	 * 下载失败回调函数
	 * @param obj 下载对象
	 * @param errMsg 失败信息
	 */
	public void onDownloadError(RsfObject obj, String errMsg) {
		// Failures only trigger a redraw; the item's own state, as left by the download code,
		// decides how its row looks.
		updateList();
	}
	/**下载/更新mvf包的操作。
	 * 1.检查freespace是否够
	 * 2.未开启wifi时提示用户，可跳转到设备自带的wifi设置界面进行打开或继续下载
	 * 3.开始下载后，如果中国包未下载，就一并下载中国包
	 * @param obj 下载对象
	 */
	private void downProvinceMVFData(final RsfObject obj){
		long fileSize = obj.getFileSize();
		// Only the missing bytes must fit, e.g. a 20,000,000-byte package with 5,000,000 already
		// on disk checks for 15,000,000 free bytes.
		long downSize = fileSize - obj.getLocalFileSize();
		if(!RsfManager.checkFreeSpace(RsfManager.rsf_path, downSize)){
			showSpaceNoEnoughDialog(downSize);
		}else if(!checkWiFiState()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.rsf_button_download));
			builder.setMessage(getResources().getString(R.string.dataload_tip));
			builder.setPositiveButton(getResources().getString(R.string.mapbar_alert_data_wifi_open),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null){
								dialog.dismiss();
							}
							Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent, 100);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.mapbar_alert_data_download_continue),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null){
								dialog.dismiss();
							}
							// "Continue" checks the network again before it starts the download,
							// records the local file, and starts the country file download when
							// the server offers one and none is recorded locally.
							if(CommonUtils.checkNet(getApplicationContext())){
								RsfManager.startDownload(obj , true);
								RsfManager.addLocalFile(obj, RsfManageActivity.this);
								//中国包未下载的话，就开启下载中国包
								if(RsfManager.CHINA_RSFOBJECT_DATA_SERVER != null && RsfManager.CHINA_RSFOBJECT_DATA_LOCAL == null){
									downloadChinaFile();
								}
							}else{
								Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.create().show();
		}else{
			// With Wi-Fi on, the download starts at once, and the country file follows under the
			// same condition as the continue branch.
			RsfManager.startDownload(obj , true);
			RsfManager.addLocalFile(obj, this);
			//中国包未下载的话，就开启下载中国包
			if(RsfManager.CHINA_RSFOBJECT_DATA_SERVER != null && RsfManager.CHINA_RSFOBJECT_DATA_LOCAL == null){
				downloadChinaFile();
			}
		}
	}
	
	/**
	 * 中国包下载方法
	 */
	private synchronized void downloadChinaFile(){
		// Synchronized and guarded by the static flag, so repeated taps start at most one thread.
		// It also returns when RsfManager reports that the country file is already there.
		if(ifChinaDownloading || RsfManager.ifChinaFileExist()){
			return;
		}
		// Removes the partial download file before starting; its path is built by joining rsf_path
		// and the name with no separator added.
		File f = new File(RsfManager.rsf_path + RsfManager.CHINA_FILENAME_EN + ".down");
		if(f.exists()){
			f.delete();
		}
		ifChinaDownloading = true;
		new Thread(new Runnable() {
			// These field initializers run on the calling thread when the Runnable is created, so
			// the server object and the expected total size are taken before the thread starts.
			RsfObject mRsfObject = RsfManager.CHINA_RSFOBJECT_DATA_SERVER;
			String errMsg = "i'm ok";
			InputStream is = null;
			RandomAccessFile fos = null;
			File rsfFile = null;
			File path = new File(RsfManager.rsf_path);
			long totalSize = (mRsfObject != null ? mRsfObject.getFileSize() : 0);
			boolean bSuccess = true;
			@Override
			public void run() {
				try {
					String localFileName = mRsfObject.getDownloadFileName();
					mRsfObject.setLocalFileName(localFileName);
					rsfFile = new File(path, localFileName);
					// Resumes from whatever is already in the local download file, e.g. 4096
					// existing bytes send "Range: bytes=4096-", seek to 4096, and start the count
					// at 4096.
					long range = 0;
					if (rsfFile.exists()) {
						range = rsfFile.length();
					}
					URL myURL = new URL(mRsfObject.getDownloadUrl());
					HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
					conn.setRequestProperty("Keep-Alive", "300");
					conn.setRequestProperty("Connection", "keep-alive");
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					if (range > 0) {
						conn.setRequestProperty("Range", "bytes=" + range + "-");
					}
					conn.connect();
					is = conn.getInputStream();
					fos = new RandomAccessFile(rsfFile, "rw");
					fos.seek(range);
					byte buf[] = new byte[1024];
					long numread = range;
					
					// range is reused to hold each read's byte count, and numread keeps the
					// running file length that is copied into the object's local size for the
					// progress display.
					while ((range = is.read(buf)) > 0) {
						fos.write(buf, 0, (int)range);
						numread += range;
						if (mRsfObject != null) {
							mRsfObject.setLocalFileSize(numread);
						}
					} 
				}catch(SocketException e){
					bSuccess = false;
					errMsg = "网络连接失败";
				}catch ( SocketTimeoutException e) {
					bSuccess = false;
					errMsg = "网络连接超时";
				} catch (Exception ex) {
					bSuccess = false;
					ex.printStackTrace();
					errMsg = "异常";
				} finally {
					try {
						System.out.println(errMsg);
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
						
					} catch (Exception ex) {
					}
				}
				
				try {
					if (bSuccess) {
						if ((rsfFile != null) && mRsfObject != null) {
							// The file is only promoted when its length equals the expected size:
							// an existing final file is replaced, the local country record is set
							// to the server one, and the old-version file is deleted.
							if (rsfFile.length() == totalSize) {
								File newFile = new File(path, mRsfObject.getFileName());
								if (newFile.exists()) {
									newFile.delete();
								}
								rsfFile.renameTo(newFile);
								RsfManager.CHINA_RSFOBJECT_DATA_LOCAL = RsfManager.CHINA_RSFOBJECT_DATA_SERVER;
								deleteOldRsf(mRsfObject);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				finally{
					// Cleared even after a failure, so a later call can try again.
					ifChinaDownloading = false;
				}
			}
		}).start();
	}
	
	/**
	 * 删除本地的rsf文件。如果有老文件就加上老文件
	 * @param obj   删除对象
	 * @param bReloadData 是否重新加载地图
	 */
	private void deleteLocalFile(RsfObject obj,boolean bReloadData) {
		// When the item had a local file, that file is deleted and the map reload is optional. If
		// an old-version file exists in rsf_path_old, the item falls back to that old data and
		// stays in the local list. Otherwise it is removed from the local list and, unless it is a
		// zip, goes back to the server list.
		obj.setLocalFileSize(0);
		String name1 = null;
		if(obj.getLocalFileName() != null){
			name1 = obj.getLocalFileName();
			File localFile = new File(RsfManager.rsf_path,name1);
			if(localFile.exists()){
				localFile.delete();
				if(bReloadData){
					RsfManager.notifyMapReload();
				}
			}
			if(obj.getFileName() != null){
				String fileName = obj.getDownloadUrl().substring(obj.getDownloadUrl().lastIndexOf("/"));
				File oldVersionFile1 = new File(RsfManager.rsf_path_old,fileName);
				File oldVersionFile2 = new File(RsfManager.rsf_path_old,fileName.replaceAll("0", "").replaceAll("1", "").replaceAll("2", ""));
				// Either the exact old name or the name with 0, 1 and 2 removed is accepted; the
				// name that exists is read back through RsfManager.getInfo.
				if(oldVersionFile1.exists() || oldVersionFile2.exists()){
					if(!oldVersionFile1.exists()){
						oldVersionFile1 = oldVersionFile2;
					}
					RsfObject oldObj = RsfManager.getInfo(oldVersionFile1);
					obj.setLocalFileName(oldObj.getLocalFileName());
					obj.setLocalFileSize(oldObj.getLocalFileSize());
					obj.setLocalVersion(oldObj.getLocalVersion());
					obj.setOldRsf(true);
					// A server version newer than the restored old one queues an upgrade task, so
					// the row then shows the update button.
					if(obj.getVersion() > obj.getLocalVersion()){
						RsfManager.addUpgradeTask();
					}
					updateList();
					return;
				}
			}
		}else{
			name1 = obj.getFileName();
		}
		boolean bFind = false;
		for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
			RsfObject obj2 = RsfManager.getLocalDatas().get(i);
			String name2 = null;
			if(obj2.getLocalFileName() != null){
				name2 = obj2.getLocalFileName();
			}else{
				name2 = obj2.getFileName();
			}
			// Items are matched by local file name, or by file name when there is no local name;
			// only the first match is removed.
			if (name1 != null && name1.equals(name2)) {
				bFind = true;
				RsfManager.getLocalDatas().remove(i);
				// When only the header is left after the removal, the list is emptied so no header
				// is shown with nothing under it.
				if(RsfManager.getLocalDatas().size() == 1){
					RsfManager.getLocalDatas().clear();
				}
				break;
			}
		}
		if(obj.getFileName() != null && bFind){
			if(!obj.getFileName().contains(".zip")){
				if(RsfManager.getServerDatas() == null){
					RsfManager.setServerDatas(new ArrayList<RsfObject>());
				}
				// An empty or missing server list first gets its header item, then the item is
				// added and the list is sorted with RsfObject's own ordering. The item is reset to
				// the server version with zero local bytes.
				if(RsfManager.getServerDatas().size() == 0){
					RsfObject title = new RsfObject();
					title.setFlag(-1);
					title.setTitle(getResources().getString(R.string.rsf_more_download_data));
					RsfManager.getServerDatas().add(title);
				}
				RsfManager.getServerDatas().add(obj);
				Collections.sort(RsfManager.getServerDatas());
				obj.setLocalVersion(obj.getVersion());
				obj.setLocalFileSize(0);
			}
		}
		updateList();
	}

	/**
	 * 给每个条目依次设置不同的视图类型
	 */
	private void initItemViewType(){
		// Numbers the rows without gaps across both lists in adapter order, e.g. 3 local items get
		// types 0 to 2 and 4 server items get 3 to 6. This matches getViewTypeCount, which returns
		// the total item count.
		int type = 0;
		if (RsfManager.getLocalDatas() != null) {
			// 根据size 初始化type
			if (!RsfManager.getLocalDatas().isEmpty()) {
				for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
					RsfObject obj = RsfManager.getLocalDatas().get(i);
					obj.setViewType(type);
					type++;
				}
			}
		}
		
		if (RsfManager.getServerDatas() != null) {
			if (!RsfManager.getServerDatas().isEmpty()) {
				for (int i = 0; i < RsfManager.getServerDatas().size(); i++) {
					RsfObject obj = RsfManager.getServerDatas().get(i);
					obj.setViewType(type);
					type++;
				}
			}
		}
	}

	/**
	 * 展示进度（进度框简单含有title和content）
	 * @param http http操作类
	 * @param title 标题
	 * @param msg 显示信息
	 */
	private void showProgressDialog(final HttpHandler http,
			String title, String msg) {
		// The dialog is made once and reused. A null message returns before anything is shown, and
		// a blank or null title keeps the previous title.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(RsfManageActivity.this);
		}
		if (msg == null) {
			return;
		}
		if (title != null) {
			if (!"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				// Back cancels the given HTTP task if there is one, navigates away, and returns
				// false so the dialog still handles the key itself. Search is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (http != null) {
						http.cancel(true);
					}
					goBack(RsfManageActivity.this);
					return false;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		mProgressDialog.show();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		//  更多下载按钮，跳转至pc下载向导对话框
		case 1:
			LayoutInflater infalter = LayoutInflater.from(this);
			View layout = infalter.inflate(R.layout.layer_rsf_dialog, null, false);
			return new AlertDialog.Builder(this).setTitle(
					R.string.map_alert_update_pcdownload)
					.setView(layout).setPositiveButton(R.string.button_text_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return null;
	}

	@Override
	protected void onPause() {
		// Closes the loading dialog whenever the screen leaves the foreground, so it is not left
		// attached.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onPause();
		MapbarExternal.onPause(this);
	}
	
	/**
	 * 文字列表的适配器
	 */
	private class listAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemText.length;
		}

		@Override
		public Object getItem(int position) {
			return itemText[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(
					R.layout.dialog_citychange_list_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.itemcontent);
			textView.setText(itemText[position]);
			return view;
		}
	}
	/** 本地和服务器数据列表的适配器
	 */
	private class ResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResultAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// The count includes both header items, because they sit inside the two lists.
			int count = 0;
			if (RsfManager.getLocalDatas() != null) {
				count += RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				count += RsfManager.getServerDatas().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			int localSize = 0;
			int serverSize = 0;
			RsfObject obj = null;
			if (RsfManager.getLocalDatas() != null) {
				localSize = RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				serverSize = RsfManager.getServerDatas().size();
			}
			if (position < localSize + serverSize) {
				if (position < localSize) {
					obj = RsfManager.getLocalDatas().get(position);
				} else {
					if (position < localSize + serverSize) {
						obj = RsfManager.getServerDatas().get(
								position - localSize);
					}
				}
			}
			return obj != null ? obj.getViewType() : 0;
		}

		@Override
		public int getViewTypeCount() {
			int count = 0;
			if (RsfManager.getLocalDatas() != null) {
				count += RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				count += RsfManager.getServerDatas().size();
			}
			return count;
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RsfObject obj;
			boolean bLocalFile;
			int localSize = 0;
			int serverSize = 0;
			if (RsfManager.getLocalDatas() != null) {
				localSize = RsfManager.getLocalDatas().size();
			}
			if (RsfManager.getServerDatas() != null) {
				serverSize = RsfManager.getServerDatas().size();
			}
			// Local positions come first and then server positions, e.g. with 3 local and 4 server
			// items, position 5 is server index 2.
			if (position < localSize + serverSize) {
				if (position < localSize) {
					obj = RsfManager.getLocalDatas().get(position);
					bLocalFile = true;
				} else if (position < localSize + serverSize) {
					obj = RsfManager.getServerDatas().get(position - localSize);
					bLocalFile = false;
				} else {
					return convertView;
				}

				// Header items (flag -1) use the title layout; a recycled view is only reused when
				// its tag holder has the matching type.
				if (obj.getFlag() == -1) {
					String title;
					final ViewTextHolder holder;
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewTextHolder) {
						holder = (ViewTextHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(R.layout.layer_rsf_title_item, null);
						holder = new ViewTextHolder();
						holder.text1 = (TextView) convertView.findViewById(R.id.text1);
						convertView.setTag(holder);
					}
					title = obj.getTitle();
					holder.text1.setText(title);
				}else{
					final String title;
					final ViewHolder holder;
					title = obj.getTitle();
					if (convertView != null && convertView.getTag() != null
							&& convertView.getTag() instanceof ViewHolder) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(R.layout.layer_rsf_list_item, null);
						holder = new ViewHolder();
						holder.text1 = (TextView) convertView.findViewById(R.id.text1);
						holder.text2 = (TextView) convertView.findViewById(R.id.text2);
						holder.btnAction = (Button) convertView.findViewById(R.id.btn_action);
						holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
						convertView.setTag(holder);
					}

					float fileSize = 0f;
					float localFileSize = 0f;
					String localUnit = "MB";
					String serverUnit = "MB";
					int progress = 0;

					// 104857.6 is a tenth of 1,048,576, so cutting to int and dividing by 10 keeps
					// one decimal, e.g. 5,300,000 bytes gives 50 and then 5.0 MB. Below 0.1 MB it
					// switches to KB the same way, e.g. 50,000 bytes gives 48.8 KB.
					fileSize = (((int) (obj.getFileSize() / 104857.6)) / 10f);
					if (fileSize < 0.1) {
						fileSize = (((int) (obj.getFileSize() / 102.4)) / 10f);
						serverUnit = "KB";
					}
					localFileSize = (((int) (obj.getLocalFileSize() / 104857.6)) / 10f);
					if (localFileSize < 0.1) {
						localFileSize = (((int) (obj.getLocalFileSize() / 102.4)) / 10f);
						localUnit = "KB";
					}
					holder.text1.setTextColor(Color.BLACK);
					holder.text1.setText(title);
					RsfObject object;
					if (bLocalFile) {
						// 如果有更新则显示刷新按钮
						if ((obj.getLocalVersion() >= 0 
								&& obj.getLocalVersion() < obj.getVersion())
								|| (obj.getLocalFileName() != null
								&& obj.isOldRsf()
								&& obj.getFileSize() > 0)) {
							holder.text2.setText("(" + fileSize + serverUnit + ")");
							holder.btnAction.setTag("update");
							holder.btnAction.setBackgroundResource(R.drawable.btn_user_refresh_state);
							holder.progressBar.setVisibility(View.GONE);
							holder.btnAction.setHeight(37);
							holder.btnAction.setWidth(37);
						} else if (obj.getLocalFileSize() >= obj.getFileSize()) {  
							// 显示删除按钮
							holder.text2.setText("(" + localFileSize + localUnit	+ ")");
							holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_del));
							holder.btnAction.setHeight(37);
							holder.btnAction.setWidth(37);
							holder.progressBar.setVisibility(View.GONE);
							holder.btnAction.setText(null);
							holder.btnAction.setTag("del");
						} else { 
							// 显示进度条和下载状态
							if (obj.getFlag() == 1) {
								holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_del));
								holder.btnAction.setWidth(37);
								holder.btnAction.setHeight(37);
								holder.btnAction.setTag("cancel");
							} else if (obj.getFlag() == 2) {
								holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_del));
								holder.btnAction.setWidth(37);
								holder.btnAction.setHeight(37);
								holder.btnAction.setTag("cancel");
							} else {
								holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
								holder.btnAction.setHeight(37);
								holder.btnAction.setWidth(37);
							}

							holder.text2.setText("(" + localFileSize	+ localUnit + " / " + fileSize + serverUnit + ")");
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.progressBar.setBackgroundColor(Color.parseColor("#cacaca"));
							// Percent done, multiplied in long before dividing, e.g. 3,000,000 of
							// 12,000,000 bytes gives 25.
							progress = (int) (100L * obj.getLocalFileSize() / obj.getFileSize());
							holder.progressBar.setProgress(progress);
						}
					} else {
						holder.text2.setText("(" + fileSize + serverUnit + ")");
						holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
						holder.btnAction.setHeight(37);
						holder.btnAction.setWidth(37);
						// Server rows get a disabled download button when RsfManager reports that
						// the whole-country data is present, and an enabled one otherwise.
						if(RsfManager.allMVFExist()){
							holder.btnAction.setEnabled(false);
							holder.btnAction.setHeight(37);
							holder.btnAction.setWidth(37);
							holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_download_disable));
						}else{
							holder.btnAction.setEnabled(true);
							holder.btnAction.setHeight(37);
							holder.btnAction.setWidth(37);
							holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
						}
						holder.progressBar.setVisibility(View.GONE);
					}
					object = obj;
					// The listener is set again on every bind and captures this row's item and
					// holder, so a recycled button acts on the item it currently shows.
					holder.btnAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Button btn = (Button) v;
							// Cancel stops the download before asking. OK resets the item and,
							// when it was actively downloading (flag 1), starts the next queued
							// download before the local file is deleted without a map reload. The
							// dialog's cancel button restarts the stopped download.
							if ("cancel".equals(btn.getTag())) {
								boolean bDownloading = object.getFlag() == 1;
								RsfManager.stopDownload(object); // 取消下载任务
								AlertDialog.Builder adb = new AlertDialog.Builder(
										RsfManageActivity.this)
										.setTitle(getResources().getString(R.string.prompt))
										.setMessage(String.format(getResources().getString(R.string.rsf_cancel_download),object.getTitle()))
										.setPositiveButton(getResources().getString(R.string.button_text_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														holder.btnAction.setTag("download");
														if("全国数据包".equals(holder.text1.getText())) {
															ll_chinadata.setVisibility(View.VISIBLE);
														}
														if (bDownloading) { 
															RsfManager.startAnother();
														}
														object.setFlag(0);
														RsfManager.removePauseTask();
														deleteLocalFile(object, false);
													}
												})
										.setNegativeButton(
												getResources().getString(R.string.button_text_cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														RsfManager.startDownload(object, false);
														updateList();
													}
												});
								adb.show();
							} else if ("del".equals(btn.getTag())) {
								AlertDialog.Builder adb = new AlertDialog.Builder(
										RsfManageActivity.this)
										.setTitle(getResources().getString(R.string.prompt))
										.setMessage(String.format(getResources().getString(R.string.rsf_delete_data),object.getTitle()))
										.setPositiveButton(
												getResources().getString(R.string.button_text_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														if("全国数据包".equals(holder.text1.getText())){
															ll_chinadata.setVisibility(View.VISIBLE);
														}
														holder.btnAction.setHeight(37);
														holder.btnAction.setWidth(35);
														holder.btnAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
														object.setThread(null);
														object.setFlag(0);
														deleteLocalFile(object, true);
													}
												})
										.setNegativeButton(
												getResources().getString(R.string.button_text_cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												});
								adb.show();
							} else if ("update".equals(btn.getTag())) {
								// Update deletes any partial download file first, then checks that
								// the card is present and that the whole file size fits, because
								// the download restarts from zero bytes.
								String downFileName = object
										.getDownloadFileName();
								File downFile = new File(RsfManager.rsf_path,
										downFileName);
								if (downFile.exists()) {
									downFile.delete();
								}

								long fileSize = object.getFileSize();
								if (!RsfManager
										.checkSdAvailable()) {
									Toast.makeText(RsfManageActivity.this,
											mSdUnavailableMessage,
											Toast.LENGTH_LONG).show();
								} else if (!RsfManager.checkFreeSpace(
										RsfManager.rsf_path,
										fileSize)) {
									Toast.makeText(RsfManageActivity.this,
											mSdFreeSpaceMessage,
											Toast.LENGTH_LONG).show();
								} else {
									btn.setTextColor(Color.BLACK);
									RsfManager
											.removeUpgradeTask(); // 移除升级任务
									// Resets the item to the new version with zero local bytes and
									// no old-version data before it is queued.
									object.setLocalFileName(object
											.getDownloadFileName());
									object.setLocalVersion(object.getVersion());
									object.setLocalFileSize(0l);
									object.setOldRsf(false);
									RsfManager.startDownload(object,
											true);
									//中国包需要更新或未下载时，重新下载中国包
									if(RsfManager.CHINA_RSFOBJECT_DATA_SERVER != null){
										if(RsfManager.CHINA_RSFOBJECT_DATA_LOCAL != null && 
												RsfManager.CHINA_RSFOBJECT_DATA_LOCAL.getVersion() <= RsfManager.CHINA_RSFOBJECT_DATA_SERVER.getVersion()){
											String china_fileName = RsfManager.CHINA_RSFOBJECT_DATA_LOCAL.getFileName();
											File china_downFile = new File(RsfManager.rsf_path,china_fileName);
											if(china_downFile.exists()){
												china_downFile.delete();
											}
											downloadChinaFile();
										}else if(RsfManager.CHINA_RSFOBJECT_DATA_LOCAL == null){
											downloadChinaFile();
										}
									}
								}
							} else if (btn.getTag() == null || "download".equals(btn.getTag())) {
								if (RsfManager.checkSdAvailable()) {
									downProvinceMVFData(object);
								} else {
									Toast.makeText(RsfManageActivity.this,getResources().getString(R.string.sd_unavailable_fail),Toast.LENGTH_LONG).show();
								}
							}
							// Every button press ends with a coalesced redraw.
							updateList();
						}
					});
				}
			}
			// The row view's id is set to its position; a position beyond both lists returns the
			// given view untouched.
			if (convertView != null) {
				convertView.setId(position);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView text1;
			TextView text2;
			Button btnAction;
			ProgressBar progressBar;
		}
		
		class ViewTextHolder {
			TextView text1;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The unzip receiver is only registered while the activity is started; onStop unregisters
		// it, so the package-scoped broadcasts sent from here are handled only in that window.
		IntentFilter inFilter = new IntentFilter("com.ellaza.rsf.upzip");
		myReceiver = new UpZipBroadcastReceiver(this);
		registerReceiver(myReceiver, inFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(myReceiver);
	}
	
	/**
	 * Expose the two handlers so code holding the activity can post unzip results or list updates
	 * to the activity's thread.
	 */
	public Handler getZipHandler(){
		return this.zipHandler;
	}
	public Handler getmHandler(){
		return this.mHandler;
	}
	
	/**
	 * 下载全国地图包
	 */
	private void downAllData(){
		// The whole-country download checks a fixed byte count for free space, and that same count
		// is passed to the shortage dialog.
		if(!RsfManager.checkFreeSpace(RsfManager.rsf_path, 758572132l)){
			showSpaceNoEnoughDialog(758572132l);
		}else if(!checkWiFiState()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.rsf_button_download));
			builder.setMessage(getResources().getString(R.string.dataload_tip));
			builder.setPositiveButton(getResources().getString(R.string.mapbar_alert_data_wifi_open),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null){
								dialog.dismiss();
							}
							Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent, 100);
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.mapbar_alert_data_download_continue),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null){
								dialog.dismiss();
							}
							if(CommonUtils.checkNet(getApplicationContext())){
								startDownAllData();
							}else{
								Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.create().show();
		}else{
			// With Wi-Fi on, the country panel is hidden before the download starts; the continue
			// branch above starts it without hiding the panel.
			ll_chinadata.setVisibility(View.GONE);
			startDownAllData();
		}
	}
	
	/**
	 * 检查Wifi网络状态
	 * @return wifi是否已开启
	 */
	private boolean checkWiFiState() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		int stateWIFI = wifiManager.getWifiState();
		// Only WIFI_STATE_ENABLED counts; enabling, disabling, disabled and unknown states all
		// return false.
		if(stateWIFI == WifiManager.WIFI_STATE_ENABLED){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 显示存储空间剩余不足的交互提示框
	 */
	private void showSpaceNoEnoughDialog(long fileSize){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.rsf_button_download));
		// Converts bytes to megabytes with one decimal cut off and adds 10 for the message, e.g.
		// 52,428,800 bytes gives 50.0 + 10 = 60.0.
		builder.setMessage(getResources().getString(R.string.dataload_space_unafford, ((int)(fileSize/1024.0/1024.0*10)/10.0 + 10)));
		builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
		builder.create().show();
	}     
	
	@SuppressWarnings("unused")
	private void switchSavePath(String path){
		// Changes the shared storage path used by every other RsfManager path here, then reloads
		// both lists from scratch.
		RsfManager.rsf_path = path;
		refreshListItem();
	}
	
	/**
	 * 开始下载全国地图
	 */
	private void startDownAllData(){
		RsfManager.downAllMvf(this);
	}
	
	/**
	 * 如果手机中没有全国数据包，就客户端下载全国数据包
	 */
	private void downAllMvfData(){
		// Starts the whole-country download only when the data is missing and storage is
		// available; otherwise a toast explains why nothing happens.
		boolean ifExist;
		ifExist = RsfManager.allMVFExist();
		if(!ifExist){
			if(RsfManager.checkSdAvailable()){
				downAllData();
			}else{
				Toast.makeText(this, getResources().getString(R.string.sd_unavailable_fail), Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.allmvf_has_downloaded), Toast.LENGTH_LONG).show();
		}
	}
	//点击事件处理

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.down_global:
			// When RsfManager reports that the whole-country data is already in place, the user
			// can unzip it through the receiver broadcast or download it again; any non-positive
			// answer downloads again.
			boolean isIn = RsfManager.allIsIn();
			if(!isIn){
				downAllMvfData();
			}else{
				DialogUtil.dialogList(this,getResources().getString(R.string.prompt)
					, new String[]{getResources().getString(R.string.map_layout_rsf_alert_download_all_in)}
					,getResources().getString(R.string.btn_download_upzip), getResources().getString(R.string.btn_download_repeat),
					null, new DialogUtil.DialogOnClickListener() {
						@Override
						public void onDialogClick(DialogInterface dialog,
								int whichButton, int source) {
							switch (whichButton) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent("com.ellaza.rsf.upzip");
								intent.setPackage(getPackageName());
								intent.putExtra("mapbarTargetPackage",
										PendingIntent.getBroadcast(RsfManageActivity.this, 0, new Intent().setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
								sendBroadcast(intent);
								break;
							default:
								downAllMvfData();
								break;
							}
						}
					}
				);
			}
		}
	}
	//解压方法
	public void upZip() {
		if (RsfManager.getLocalDatas() != null) {
			// Removes the first zip item from the local list, skipping header items, and empties
			// the list when only the header is left.
			for (int i = 0; i < RsfManager.getLocalDatas().size(); i++) {
				RsfObject obj2 = RsfManager.getLocalDatas().get(i);
				if(obj2.getFlag() == -1)
					continue;
				if (obj2 == null) {
					return;
				} else {
					String name2 = obj2.getFileName();
					if (name2 == null) {
						return;
					} else if (name2.contains(".zip")) {
						RsfManager.getLocalDatas().remove(i);
						if (RsfManager.getLocalDatas().size() == 1) {
							RsfManager.getLocalDatas().clear();
						}
						break;
					}
				}
			}
		}
		// Stops all downloads and deletes every partial .down file in rsf_path before unzipping.
		RsfManager.stopAllDownload();
		File downPath = new File(RsfManager.rsf_path);
		File[] downFiles = downPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".down");
			}});
		for(int i=0; i < downFiles.length; i++){
			File downFile = downFiles[i];
			downFile.delete();
		}
		if (lv_list != null) {
			try {
				ResultAdapter sAdapter = (ResultAdapter) lv_list.getAdapter();
				if (sAdapter != null) {
					sAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
		// The unzip progress dialog cannot be cancelled; the zipHandler cases close it.
		progressDialog = DialogUtil.dialogProgress(
				RsfManageActivity.this,
				getString(R.string.mapbar_alert_upziping));
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unzips on a background thread and posts only success to zipHandler; the error
				// cases are not posted from this method.
				boolean isSuecss = RsfManager.upAllZip(RsfManageActivity.this);
				if (isSuecss) {
					zipHandler.removeMessages(HANDLER_MSG_UPZIP_SUCCESS);
					zipHandler.sendEmptyMessage(HANDLER_MSG_UPZIP_SUCCESS);
				}

			}
		}).start();
	}
}
