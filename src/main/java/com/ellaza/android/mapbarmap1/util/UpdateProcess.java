package com.ellaza.android.mapbarmap1.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.user.RsfManageActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.util.ByteArrayUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Objects of this class come only from getInstance, since the constructor is private; all dialogs,
 * resources and preferences use pActivity as context rather than this object.
 */
public class UpdateProcess extends Activity {
	/**
	 * Directory holding the downloaded update file and the extracted temp.apk; downApk creates it
	 * when it is absent.
	 */
	public static String MAPBAR_DATA_PATH = "/sdcard/mapbar/";
	/**
	 * Layout of this file as read by installApk and getLocalBinVersion: a 2-byte length, that many
	 * bytes of UTF-8 version text, then the apk bytes to the end of the file.
	 */
	public static final String MAPBAR_UPDATE_FILE = "update_maps.bin";
	/**
	 * Base address of the version query; update appends a timestamp parameter to it and posts the
	 * request.
	 */
	public static final String UPDATE_ADDRESS="http://updates.example/map/android/common/Android1.6.jsp?";
	/**
	 * Charset used to decode every length-prefixed string, both in the server reply and in the
	 * update file header.
	 */
	public static final String MAPBAR_CHARSET = "UTF-8";
	/** RSF更新提示时间 */
	public static final String UPDATE_LOCALDATA_SHOW_DATE = "UPDATE_RSF_SHOW_DATETIME";
	/** 更新地图软件的提示时间 */
	public static final String UPDATE_APK_SHOW_DATE = "UPDATE_SHOW_DATETIME";
	public static final String STARTUP_SHOW_TIP = "STARTUP_SHOW_TIP";

	/**
	 * Message codes for mHandler and dialog ids for showDialogById share one numbering.
	 * DIALOG_NETWORK_WAITING is both the progress-refresh message and the id of the progress
	 * dialog, while DIALOG_FAILED_PARSE_UPDATEFILE and DIALOG_UPGRADE_LOCALDATA are only built by
	 * direct calls to showDialogById.
	 */
	public static final int DIALOG_NETWORD_FAILED = 1;
	public static final int DIALOG_NETWORK_UPDATE = 22;
	public static final int DIALOG_LOCAL_INSTALL = 23;
	public static final int DIALOG_FINISHLOAD_INSTALL = 24;
	public static final int DIALOG_NETWORK_WAITING = 25;
	public static final int DIALOG_LAST_VERSION = 26;
	public static final int DIALOG_BAD_SOCKET = 28;
	public static final int DIALOG_FAILED_DOWNLOAD = 29;
	public static final int DIALOG_FAILED_PARSE_UPDATEFILE = 30;
	/** 本地数据升级提示 */
	public static final int DIALOG_UPGRADE_LOCALDATA = 32;
	

	/**
	 * The single shared instance, created lazily by getInstance without any locking.
	 */
	private static UpdateProcess mUpdateProcess;
	/**
	 * Indeterminate dialog shown while the version query runs; it is replaced each time
	 * showProgressDialog is called.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Activity that hosts every dialog and toast and launches the installer; getInstance
	 * overwrites it on each call, so the most recent caller receives the prompts.
	 */
	private Activity pActivity;
	/**
	 * Whether the check was started with prompts on. When false, the latest-version dialog, the
	 * network-failure toast and the bad-socket dialog are suppressed, but update, install and
	 * download-failure prompts still appear.
	 */
	private boolean bShowDialog;
	// 当前Dialog的显示View
	private View dialogView;
	// 下载进度Dialog
	private Dialog mWaitingDialog;
	// 用于进行下载进度操作
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that created the instance, so the download thread and
		// the HTTP callback can ask for dialogs by sending only a message code. Each case swallows
		// exceptions, so a failure while building or showing a dialog is dropped.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached when the reply has no body. If HTTP 200 still came back, the toast says data
			// retrieval failed; otherwise it says the server could not be reached. A duration of 0
			// equals Toast.LENGTH_SHORT.
			case DIALOG_NETWORD_FAILED:
				try {
					if (bShowDialog) {
						String txt=pActivity.getString(R.string.connect_service_fail);
						if(currentHttpState==200){
							txt=pActivity.getString(R.string.get_data_fail);
						}
						Toast.makeText(pActivity, txt, 0).show();
					}
				} catch (Exception e) {
				}
				break;
			case DIALOG_NETWORK_UPDATE:
				try {
					if (pActivity != null)
						showDialogById(DIALOG_NETWORK_UPDATE).show();
				} catch (Exception e) {
				}
				break;
			case DIALOG_LOCAL_INSTALL:
				try {
					if (pActivity != null) {
						showDialogById(DIALOG_LOCAL_INSTALL).show();
					}
				} catch (Exception e) {
				}
				break;
			case DIALOG_FINISHLOAD_INSTALL:
				try {
					if (pActivity != null) {
						showDialogById(DIALOG_FINISHLOAD_INSTALL).show();
					}
				} catch (Exception e) {
				}
				break;
			// Progress refresh sent by downApk. It reads the field curSize at handling time, so it
			// shows the latest count even when several messages have queued up.
			case DIALOG_NETWORK_WAITING:
				try {
					if (pActivity != null) {
						freshLoadProcess(curSize);
					}
				} catch (Exception e) {
				}
				break;
			case DIALOG_LAST_VERSION:
				try {
					if (pActivity != null && bShowDialog){
						showDialogById(DIALOG_LAST_VERSION).show();
					}
				} catch (Exception e) {
				}
				break;
			case DIALOG_BAD_SOCKET:
				try {
					if (pActivity != null && bShowDialog)
						showDialogById(DIALOG_BAD_SOCKET).show();
				} catch (Exception e) {
				}
				break;
			case DIALOG_FAILED_DOWNLOAD:
				try {
					if (pActivity != null) {
						showDialogById(DIALOG_FAILED_DOWNLOAD).show();
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
	// 软件是否正处于更新状态
	private boolean bUpdating = false;
	/**
	 * Version text and download address taken from records 1 and 2 of the server reply in update;
	 * softUpdateUrl is the address downApk opens.
	 */
	private String netVersion = null;
	private String softUpdateUrl = null;
	// 软件总大小、当前下载大小
	private int softSize = 1;
	/**
	 * softSize is the total byte count from the server reply and starts at 1, so a percent
	 * computed before any reply does not divide by zero. curSize is written by the download thread
	 * and read by freshLoadProcess on the UI thread.
	 */
	private int curSize = 0;
	// 标识，判定当前下载是否在后台执行
	private boolean bRunBackGround = false;
	/**
	 * Set by cancelDown and checked by the download loop after each chunk; downApk clears it
	 * before starting.
	 */
	private boolean bKillThread = false;
	private boolean bFromOutCall = false;

	// 记录当前Http请求返回的状态码，便于统一显示提示
	private int currentHttpState = 0;

	private UpdateProcess() {
	}

	/**
	 * Returns the shared instance after pointing it at the given activity. The flags and download
	 * state survive between calls, so a download started from one screen is still seen as running
	 * from another.
	 */
	public static UpdateProcess getInstance(Activity activity) {
		if (mUpdateProcess == null) {
			mUpdateProcess = new UpdateProcess();
		}
		mUpdateProcess.pActivity = activity;
		return mUpdateProcess;
	}

	/**
	 * 检测程序的版本更新
	 * 
	 * @param bShowDialog
	 *            是否显示提示
	 */
	public void checkVersion(boolean bShowDialog) {
		// A check or download is already running, so the user gets a toast. If the download was
		// sent to the background, bRunBackGround is cleared so that progress messages resume, and
		// a new progress dialog is built and shown.
		if (bUpdating) {
			if (bShowDialog) {
				Toast.makeText(pActivity, R.string.app_update_running, 5000)
						.show();
				if (bRunBackGround) {
					bRunBackGround = false;
					if (pActivity != null)
						showDialogById(DIALOG_NETWORK_WAITING).show();
				}
			}
		} else {
			// Marks the work as running before the request is sent; the response callback in
			// update clears bUpdating again in its finally block.
			bUpdating = true;
			this.bShowDialog = bShowDialog;
			bRunBackGround = false;
			update();
		}
	}

	/**
	 * Shows a cancellable indeterminate dialog for the query. A null msg leaves a fresh, unshown
	 * dialog in mProgressDialog, and a blank title is not set.
	 */
	public void showProgressDialog(final HttpHandler http, String title,
			String msg, Activity mActivity) {
		mProgressDialog = new ProgressDialog(mActivity);
		if (msg == null) {
			return;
		}
		if (title != null && !"".equals(title.trim())) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// The search key is consumed, so it has no effect on the dialog. Back on key-down
				// cancels the HTTP request and dismisses the dialog, and returning false lets the
				// default back handling run as well.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK && event != null
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (bFromOutCall) {
						bFromOutCall = false;
					}
					if (http != null) {
						http.cancel(true);
					}
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
				return false;
			}

		});
		mProgressDialog.show();
	}

	/**
	 * Does nothing when no dialog was created or the dialog is already hidden; any exception from
	 * dismiss is ignored.
	 */
	public void dismissProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			return;
		}
	}

	public void cancelDown() {
		// The worker thread stops at its next chunk, and the file is deleted here right away.
		bKillThread = true;
		deleteUpdateFile();
	}

	/**
	 * Turns the downloaded update file into an installable apk. If the file is absent, the method
	 * returns silently. Otherwise the header is skipped, the remaining bytes are copied to
	 * temp.apk beside it, and the copy counts as complete only when its length equals softSize
	 * minus the header.
	 */
	public void installApk() {
		File bin = new File(MAPBAR_DATA_PATH + MAPBAR_UPDATE_FILE);
		if (!bin.exists()) {
			return;
		}
		File apkFile = new File(bin.getParent() + "/" + "temp" + ".apk");
		if (apkFile.exists()) {
			apkFile.delete();
		}
		boolean bSuccess = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(bin);
			byte[] buffer = new byte[2];
			int length = -1;
			// Skips the header: the first 2 bytes give the length of the version text that
			// follows, and reading that many bytes leaves the stream at the first apk byte.
			fis.read(buffer);
			length = ByteArrayUtil.byte2Int(buffer);
			buffer = new byte[length];
			fis.read(buffer);
			int softsize=getSoftSize();
			// softSize covers the whole update file, so the apk alone must be softSize minus 2
			// minus the version length. For example, with softSize 1,000,000 and a 5-byte version,
			// exactly 999,993 bytes must be copied.
			softsize-=2+length;
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[1000];
			int numread;
			int readSize=0;
			while ((numread = fis.read(buf)) > 0) {
				readSize+=numread;
				fos.write(buf, 0, numread);
			}
			// This requires softSize to hold the size from a reply parsed by update. A shorter or
			// longer copy, or an IOException, leaves bSuccess false and leads to the parse-failure
			// dialog instead of the installer.
			if(readSize==softsize){
				bSuccess=true;
			}
		} catch (IOException ex) {
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		// The installer is started through ACTION_VIEW with the apk MIME type and a file Uri, with
		// NEW_TASK added. The hosting activity is finished once the installer is launched.
		if (bSuccess && apkFile.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(apkFile), type);
			pActivity.startActivity(intent);
			pActivity.finish();
		}else{
			showDialogById(DIALOG_FAILED_PARSE_UPDATEFILE).show();
		}
	}

	/**
	 * Turns a version such as V2.1 into [2, 1, 0]. The letters V and v are stripped, the rest is
	 * split on dots, and at most three parts are converted by StringUtil.str2Int; missing parts
	 * stay 0 and extra parts are ignored.
	 */
	private int[] getVersionInfo(String strVersion) {
		int[] vi = new int[3];
		strVersion=strVersion.replace("V", "").replace("v", "");
		String[] vs = strVersion.split("\\.");
		if(vs.length>0)
			vi[0]=StringUtil.str2Int(vs[0]);
		if(vs.length>1)
			vi[1]=StringUtil.str2Int(vs[1]);
		if(vs.length>2)
			vi[2]=StringUtil.str2Int(vs[2]);
		return vi;
	}

	/**
	 * Reads only the header of the downloaded update file and returns its version text. It returns
	 * null when the file is absent or the read throws before the text is built.
	 */
	private String getLocalBinVersion() {
		String version = null;
		File bin = new File(MAPBAR_DATA_PATH + MAPBAR_UPDATE_FILE);
		if (!bin.exists())
			return version;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(bin);
			byte[] buffer = new byte[2];
			int length = -1;
			fis.read(buffer);
			length = ByteArrayUtil.byte2Int(buffer);
			buffer = new byte[length];
			fis.read(buffer);
			version = new String(buffer, MAPBAR_CHARSET);
		} catch (IOException ex) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return version;
	}

	// 删除地图的更新包
	public static void deleteUpdateFile() {
		// A missing file is ignored; being static, this is called from cancelDown, the download
		// thread and the dialog handlers alike.
		File updateFile = new File(MAPBAR_DATA_PATH + MAPBAR_UPDATE_FILE);
		if (updateFile.exists()) {
			updateFile.delete();
		}
	}

	// 刷新下载
	public void freshLoadProcess(int curSize) {
		// Redraws the progress dialog only while its view exists and the download is in the
		// foreground. The percent uses integer math: with curSize 250,000 and softSize 1,000,000
		// it shows 25% and 250KB / 1000KB, dividing by 1000. Errors such as missing views are
		// printed and ignored.
		if (dialogView != null && !isRunBackGround()) {
			try {
				int softSize = getSoftSize();
				int i = curSize * 100 / softSize;
				ProgressBar progressHorizontal = (ProgressBar) dialogView
						.findViewById(R.id.progress_horizontal);
				TextView progress_number = (TextView) dialogView
						.findViewById(R.id.progress_number);
				TextView progress_percent = (TextView) dialogView
						.findViewById(R.id.progress_percent);
				progressHorizontal.setProgress(i);
				progress_number.setText(curSize / 1000 + "KB / " + softSize
						/ 1000 + "KB");
				progress_percent.setText(i + "%");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 软件更新
	public void downApk() {
		// Uses the same guard as checkVersion: a running check or download is not restarted, and a
		// download sent to the background gets its progress dialog back. Otherwise the counters
		// are reset and the reply body of softUpdateUrl is written to the update file on a new
		// thread.
		if (bUpdating) {
			Toast.makeText(pActivity, R.string.app_update_running, 5000).show();
			if (bRunBackGround) {
				bRunBackGround = false;
				showDialogById(DIALOG_NETWORK_WAITING).show();
			}
		} else {
			// Set on the calling thread, so a second call made before the thread starts is already
			// rejected; the thread's finally block clears it.
			bUpdating = true;
			curSize = 0;
			bKillThread = false;
			new Thread() {
				public void run() {
					boolean bSuccess = false;
					InputStream is = null;
					FileOutputStream out = null;
					try {
						// 创建缓存地址
						if (!new File(MAPBAR_DATA_PATH).exists()) {
							new File(MAPBAR_DATA_PATH).mkdirs();
						}
						// Any previous update file is removed, so the new download starts from an
						// empty file.
						File bin = new File(UpdateProcess.MAPBAR_DATA_PATH
								+ MAPBAR_UPDATE_FILE);
						if (bin.exists())
							bin.delete();
						// 连接网络
						try {
							URL myURL = new URL(softUpdateUrl);
							URLConnection conn = myURL.openConnection();
							conn.connect();
							is = conn.getInputStream();
							out = new FileOutputStream(bin);
						} catch (Exception ex) {
							// A bad address or a connection failure reports a failed download and
							// returns before the read loop; the finally block below still runs and
							// clears bUpdating.
							mHandler.sendEmptyMessage(DIALOG_FAILED_DOWNLOAD);
							deleteUpdateFile();
							return;
						}
						// 开始下载
						byte[] buf = new byte[1000];
						int temp = -1;
						// 执行下载操作
						int numread;
						// Reads in 1000-byte chunks until the end of the stream. A progress
						// message is sent only when the whole-number percent changes, so there is
						// at most one message per percent value, and none while the download runs
						// in the background.
						while ((numread = is.read(buf)) > 0) {
							out.write(buf, 0, numread);
							curSize += numread;
							int percent = curSize * 100 / softSize;
							if (temp != percent) {
								if (!bRunBackGround) {
									mHandler.sendEmptyMessage(DIALOG_NETWORK_WAITING);
								}
								temp = percent;
							}
							// Cancellation is checked only after a chunk has been written, so one
							// more chunk may reach the file before the loop stops.
							if (bKillThread) {
								break;
							}
						}
						// A finished loop counts as success only when no cancel arrived. The byte
						// count is not compared with softSize here; installApk does that check.
						if (!bKillThread) {
							bSuccess = true;
						}
					} catch (Exception ex) {
						mHandler.sendEmptyMessage(DIALOG_FAILED_DOWNLOAD);
						deleteUpdateFile();
					} finally {
						// Cleared in finally, so every path, including the early return on a
						// connection failure, lets a new check or download start.
						bUpdating = false;
						try {
							if (is != null)
								is.close();
							if (out != null)
								out.close();
						} catch (Exception e) {
						}
					}
					// 取消时文件可能尚未创建, 关闭后再删一次
					if (bKillThread) {
						deleteUpdateFile();
					}
					// On success, the foreground progress dialog is closed and the install prompt
					// is queued; any exception from dismiss is dropped.
					if (bSuccess && !bKillThread) {
						try {
							if (pActivity != null && !bRunBackGround)
								mWaitingDialog.dismiss();
						} catch (Exception e) {
						}
						mHandler.sendEmptyMessage(DIALOG_FINISHLOAD_INSTALL);
					}
				};
			}.start();
		}
	}

	public boolean isRunBackGround() {
		return bRunBackGround;
	}

	public int getSoftSize() {
		return softSize;
	}

	/**
	 * Set to true by the progress dialog's background button. While it is true, no progress
	 * messages are sent and freshLoadProcess draws nothing.
	 */
	public void setRunBackGround(boolean runBackGround) {
		bRunBackGround = runBackGround;
	}

	public View getDialogView() {
		return dialogView;
	}

	public void setDialogView(View dialogView) {
		this.dialogView = dialogView;
	}

	/** 升级提示 */
	private Dialog showDialogById(int dialog_type) {
		// Builds the dialog for an id but does not show it; callers call show() themselves.
		// Unknown ids fall back to the already-latest-version dialog.
		Dialog dialog = null;
		switch (dialog_type) {
		case DIALOG_UPGRADE_LOCALDATA:
			dialog = createUpgradeLocalDataDialog().create();
			break;
		case DIALOG_NETWORK_UPDATE:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity.getResources().getString(
									R.string.alert_update_latest_version))
					.setPositiveButton(
							pActivity.getResources().getString(
									R.string.soft_update_install),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The download needs mounted external storage; without it,
									// only a toast appears and nothing is downloaded.
									if (!Environment
											.getExternalStorageState().equals(
													Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												pActivity,
												pActivity
														.getResources()
														.getString(
																R.string.sd_unavailable_fail),
												Toast.LENGTH_LONG).show();
									} else {
										// Order matters here. The waiting dialog must exist first
										// so that dialogView is set before freshLoadProcess draws
										// 0% and before downApk starts sending progress.
										showDialogById(DIALOG_NETWORK_WAITING)
												.show();
										freshLoadProcess(0);
										downApk();
									}
								}
							}

					)
					.setNegativeButton(
							pActivity.getResources().getString(
									R.string.soft_update_next),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Stores the time of the next reminder, now plus 604,800,000
									// ms (7 × 24 × 3600 × 1000), under UPDATE_APK_SHOW_DATE.
									SharedPreferences sp = PreferenceManager
											.getDefaultSharedPreferences(pActivity);
									SharedPreferences.Editor editor = sp.edit();
									// 一周后再提示
									editor.putLong(UPDATE_APK_SHOW_DATE, System
											.currentTimeMillis()
											+ 604800000L);
									editor.commit();
								}
							}).create();
			break;
		case DIALOG_LOCAL_INSTALL:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity
									.getResources()
									.getString(
											R.string.alert_local_install_latest_version))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								// Installs from the update file already on storage, without
								// downloading again.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									installApk();
								}
							}).setNegativeButton(
							pActivity.getResources().getString(R.string.cmd_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_FINISHLOAD_INSTALL:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity
									.getResources()
									.getString(
											R.string.alert_finishload_install_version))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									installApk();
								}
							}).setNegativeButton(
							pActivity.getResources().getString(R.string.cmd_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_NETWORK_WAITING:
			// Each call inflates a new progress view and replaces dialogView and mWaitingDialog,
			// so progress updates and later dismiss calls target the most recently built waiting
			// dialog.
			LayoutInflater factory = LayoutInflater.from(pActivity);
			final View dialogView = factory.inflate(
					R.layout.layer_progressbar, null);
			setDialogView(dialogView);
			dialog = mWaitingDialog = new AlertDialog.Builder(pActivity)
					.setView(dialogView)
					.setTitle(
							pActivity.getResources().getString(
									R.string.alert_downloading_software))
					.setPositiveButton(
							pActivity.getResources().getString(
									R.string.button_background_download),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The download keeps running. The dialog closes, and progress
									// is no longer drawn until checkVersion or downApk brings the
									// dialog back.
									setRunBackGround(true);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Consumes every key, back included, so the dialog can be left only
							// through its two buttons.
							return true;
						}

					})
					.setNegativeButton(
							pActivity.getResources().getString(
									R.string.button_text_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Stops the worker thread and deletes the partial file; the
									// thread clears bUpdating when it exits.
									cancelDown();
								}
							}).create();
			break;
		case DIALOG_LAST_VERSION:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity.getResources().getString(
									R.string.alert_is_latest_version))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_BAD_SOCKET:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity
									.getResources()
									.getString(
											R.string.alert_net_exception_waitfor_retry))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_FAILED_DOWNLOAD:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity
									.getResources()
									.getString(
											R.string.alert_download_fail_waitfor_retry))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								// Closes the progress dialog still showing behind this message,
								// unless the download was moved to the background.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!UpdateProcess.getInstance(pActivity)
											.isRunBackGround()) {
										try {
											mWaitingDialog.dismiss();
										} catch (Exception e) {
										}
									}
								}
							}).create();
			break;
		case DIALOG_FAILED_PARSE_UPDATEFILE:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity
									.getResources()
									.getString(
											R.string.alert_failed_parse_updateflie))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								// Retry path: the unreadable file is removed, and the full
								// download restarts with a fresh progress dialog, in the same
								// order as the network update prompt.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteUpdateFile();
									showDialogById(DIALOG_NETWORK_WAITING)
											.show();
									freshLoadProcess(0);
									downApk();
								}
							})
					.setNegativeButton(
							pActivity.getResources().getString(R.string.cmd_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create();
			break;
		default:
			dialog = new AlertDialog.Builder(pActivity)
					.setMessage(
							pActivity.getResources().getString(
									R.string.alert_is_latest_version))
					.setPositiveButton(
							pActivity.getResources()
									.getString(R.string.cmd_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Builds the prompt for updating local data. When RsfManager.getUpgradeTaskCount is positive,
	 * the message includes that count; otherwise it shows a generic text.
	 */
	private AlertDialog.Builder createUpgradeLocalDataDialog() {
		final View item = LayoutInflater.from(pActivity).inflate(
				R.layout.layer_startup, null, false);// 只加载xml文件
		TextView tw = (TextView) item.findViewById(R.id.start_message);
		final int upgradeCount = RsfManager.getUpgradeTaskCount();
		if (upgradeCount > 0) {
			tw.setText(String.format(pActivity.getResources().getString(
					R.string.alert_update_city_data), RsfManager
					.getUpgradeTaskCount()));
		} else {
			tw.setText(pActivity.getResources().getString(
					R.string.alert_update_local_data));
		}
		TextView text1 = (TextView) item.findViewById(R.id.text1);
		text1.setText(pActivity.getResources().getString(
				R.string.alert_not_prompt_with_aweek));
		final CheckBox check = (CheckBox) item.findViewById(R.id.checkbox1);
		// Tapping the label toggles the checkbox, so the text acts as part of the checkbox.
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
		builder.setTitle(pActivity.getResources().getString(R.string.app_name));
		builder.setView(item);
		// The search key is consumed. Other keys keep their default handling, so back cancels the
		// dialog without saving the checkbox choice.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}

		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setPositiveButton(pActivity.getResources().getString(R.string.cmd_ok),
				new DialogInterface.OnClickListener() {
					// With the box ticked, the next reminder time is set one week ahead under
					// UPDATE_LOCALDATA_SHOW_DATE; either way the data management screen is opened.
					public void onClick(DialogInterface dialog, int which) {
						if (check.isChecked()) {
							// 不在弹出提示
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(pActivity);
							SharedPreferences.Editor editor = sp.edit();
							editor.putLong(
									UpdateProcess.UPDATE_LOCALDATA_SHOW_DATE,
									System.currentTimeMillis()
											+ 604800000L);
							editor.commit();
						}
						pActivity.startActivity(new Intent(pActivity,
								RsfManageActivity.class));
					}
				});
		builder.setNegativeButton(pActivity.getResources().getString(R.string.cmd_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel saves the same one-week delay when the box is ticked but opens
						// nothing.
						if (check.isChecked()) {
							// 不在弹出提示
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(pActivity);
							SharedPreferences.Editor editor = sp.edit();
							editor.putLong(
									UpdateProcess.UPDATE_LOCALDATA_SHOW_DATE,
									System.currentTimeMillis()
											+ 604800000L);
							editor.commit();
						}
					}
				});
		return builder;
	}

	/**
	 * Sends the version query and handles the reply in a listener. The timestamp parameter makes
	 * each request address differ, and caching and gzip are turned off, so the listener gets the
	 * raw binary reply parsed below.
	 */
	private void update() {
		HttpHandler http = new MapHttpHandler(pActivity);
		http.setRequest(
				UPDATE_ADDRESS + "&t=" + System.currentTimeMillis(),
				HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		if (bShowDialog) {
			showProgressDialog(http, pActivity.getResources().getString(
					R.string.dialog_title1), pActivity.getResources()
					.getString(R.string.dialog_update), pActivity);
		}
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] result) {
				// Kept so the failure toast can tell a 200 reply without data apart from a failed
				// connection.
				currentHttpState=responseCode;
				try {
					dismissProgressDialog();
					if (result != null) {
						try {
							// Reply layout: skip 2 bytes, read a 4-byte total size into softSize,
							// skip 11 bytes, then read a 1-byte record count. Each record is a
							// 2-byte length, one skipped byte and that many bytes of UTF-8 text.
							// Record 1 is the version and record 2 the download address; record 0
							// and any records after 2 are read and discarded.
							ByteArrayInputStream fis = new ByteArrayInputStream(
									result);
							fis.skip(2);
							int length = -1;
							byte[] buffer = new byte[4];
							fis.read(buffer);
							softSize = ByteArrayUtil.byte2Int(buffer);
							fis.skip(11);
							int count = fis.read();
							for (int i = 0; i < count; i++) {
								buffer = new byte[2];
								fis.read(buffer);
								length = ByteArrayUtil.byte2Int(buffer);
								fis.skip(1);
								buffer = new byte[length];
								fis.read(buffer);
								String content = new String(buffer,
										MAPBAR_CHARSET);
								if (i == 1) {
									netVersion = content;
								}
								if (i == 2) {
									softUpdateUrl = content;
								}
							}
							// Without a version record, no message is sent, so nothing is shown
							// for this reply.
							if (netVersion != null) {
								int[] netInfo= getVersionInfo(netVersion);
								String packageName = pActivity.getPackageName();
								String vsersionName = pActivity.getPackageManager().getPackageInfo(packageName, 0).versionName;
								int[] localInfo=getVersionInfo(vsersionName);
								// Compares major, then minor, then patch. Server 2.1.0 against
								// installed 2.0.9 counts as newer because minor 1 is greater than
								// 0, and the patch numbers are never reached.
								if(netInfo[0]>localInfo[0]||(netInfo[0]==localInfo[0]&&netInfo[1]>localInfo[1])||(netInfo[0]==localInfo[0]&&netInfo[1]==localInfo[1]&&netInfo[2]>localInfo[2])){
									// A newer build exists, so the header of an already downloaded
									// file decides between downloading and installing. A stored
									// file older than the server build is deleted and a new
									// download is offered; one that is equal or newer is offered
									// for local install.
									String binVersion = getLocalBinVersion();
									if (binVersion == null) {
										mHandler.sendEmptyMessage(DIALOG_NETWORK_UPDATE);
									} else {
										int[] binInfo= getVersionInfo(binVersion);
										if(netInfo[0]>binInfo[0]||(netInfo[0]==binInfo[0]&&netInfo[1]>binInfo[1])||(netInfo[0]==binInfo[0]&&netInfo[1]==binInfo[1]&&netInfo[2]>binInfo[2])){
											deleteUpdateFile();
											mHandler.sendEmptyMessage(DIALOG_NETWORK_UPDATE);
										}else{
											mHandler.sendEmptyMessage(DIALOG_LOCAL_INSTALL);
										}
									}
								}else{
									mHandler.sendEmptyMessage(DIALOG_LAST_VERSION);
								}
							}
						} catch (Exception ex) {
							// Any exception while parsing or reading the installed package info
							// shows the network-exception dialog, but only when the check was
							// started with prompts on.
							mHandler.sendEmptyMessage(DIALOG_BAD_SOCKET);
							ex.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(DIALOG_NETWORD_FAILED);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(DIALOG_BAD_SOCKET);
					e.printStackTrace();
				} finally {
					// Cleared whatever the reply, so a later checkVersion or downApk can run;
					// downApk sets it again for the download.
					bUpdating = false;
				}

			}
		});
		http.execute();
	}
}
