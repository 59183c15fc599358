/*
 * Builds the user-centre menu: a list of section headers and function rows, each tagged with one
 * of the int constants below, and routes a tap to another screen, a share dialog, an update check
 * or an in-place toggle. initData assembles the rows once in onCreate and also starts copying a
 * share image from assets into the app's files in the background. The save-mode row flips a
 * boolean kept in default shared preferences and redraws itself through the adapter. The traffic
 * row reads this app's per-uid kernel byte counters and shows them, as KB or MB, in a dialog
 * backed by its own small adapter.
 */
package com.ellaza.android.mapbarmap1.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.MyTrafficStatsUtil;
import com.ellaza.android.mapbarmap1.util.UpdateProcess;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.view.ShareDialogActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心
 */
public class PersonCenterActivity extends MapJumpActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Rows in display order; the first constructor argument of each entry is the action id read
	 * through getPosition in onItemClick, and headers use 0, which matches no case, so tapping a
	 * header does nothing.
	 */
	private List<UserItemBean> items;
	private MapApplication app;
	/**
	 * Action ids only need to be distinct and non-zero, because onItemClick matches on them and
	 * not on list positions.
	 */
	private final int RSFMANAGEE = 1;
	private final int FAVORITESLIST = 2;
	private final int MODE_SWITCH = 3;
	private final int TRAFFICSTATISTICS = 4;
	private final int SOFTUPDATE = 5;
	private final int MYACCOUNT = 7;
	private final int SOFTSHARE = 9;
	private final int FEEDBACK = 10;
	private final int VERSION_INF = 11;
	/**
	 * Lines for the traffic dialog; listAdapter reads this field directly, so it must be set
	 * before that adapter is attached.
	 */
	private String[] itemText;
	/**
	 * Overwritten in onCreate from preferences, where a missing key yields false.
	 */
	private boolean save_mode = true;
	private String currentMode;
	private SharedPreferences sp;
	private ResultAdapter resultAdapter;
	private ListView lv_function_list;
	private LayoutInflater mInflater;
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On API level 11 and above returning false shows no options menu; older devices keep the
		// default behaviour.
		return Integer.parseInt(Build.VERSION.SDK) >= 11 ? false : super
				.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_function);
		mInflater=LayoutInflater.from(this);
		app = (MapApplication) getApplicationContext();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		save_mode = sp.getBoolean("save_mode", false);
		lv_function_list = ((ListView) findViewById(R.id.lv_function_list));
		initData();
	}

	private void initData() {
		try {
			// Copies the share image before the rows are built; a failure only prints a trace, so
			// the menu still appears.
			saveDataFile(getAssets().open("softshare.jpg"), getFilesDir()
					+ "/softshare.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		items = new ArrayList<UserItemBean>(12);
		items.add(new UserItemBean(0, 0, this.getString(R.string.user_function),
				null));
		// Html.fromHtml followed by toString keeps only the text, so the appended font and bold
		// tags leave no styling in the row title.
		String title = (getResources()
				.getString(R.string.my_data_manage_title));
		title += "<font color=\"#FF0000\"><b> ";
		title += "</b></font>";

		items.add(new UserItemBean(RSFMANAGEE, 1, Html.fromHtml(title)
				.toString(), this.getString(R.string.my_data_manage_tip)));

		items.add(new UserItemBean(FAVORITESLIST, 1,
				this.getString(R.string.my_favorites_list_title),
				this.getString(R.string.my_favorites_list_tip)));

		currentMode = (save_mode ? this.getString(R.string.user_mode_save)
				: this.getString(R.string.user_mode_normal));
		items.add(new UserItemBean(MODE_SWITCH, 1, currentMode, this
				.getString(R.string.user_mode_description)));
		// The traffic row exists only on API 8 and above, so later rows sit one position earlier
		// on older devices; onItemClick is unaffected because it dispatches on the stored id.
		if (Build.VERSION.SDK_INT >= 8) {/** 流量统计是android2.2及以上的功能 **/
			items.add(new UserItemBean(TRAFFICSTATISTICS, 1, this
					.getString(R.string.my_traffic_title), this
					.getString(R.string.my_traffic_statistics_tip)));
		}
		items.add(new UserItemBean(SOFTUPDATE, 1, this
				.getString(R.string.my_soft_update_title), this
				.getString(R.string.my_soft_update_tip)));
		items.add(new UserItemBean(0, 0,
				this.getString(R.string.user_account_title), null));
		items.add(new UserItemBean(MYACCOUNT, 1,
				this.getString(R.string.my_account_title), this
						.getString(R.string.my_account_manage_tip)));
		items.add(new UserItemBean(0, 0,
				this.getString(R.string.user_soft_about), null));
		items.add(new UserItemBean(SOFTSHARE, 1, this
				.getString(R.string.my_softshare_title), this
				.getString(R.string.my_softshare_tip)));
		items.add(new UserItemBean(FEEDBACK, 1, this
				.getString(R.string.my_feedback_title), this
				.getString(R.string.my_feedback_tip)));
		items.add(new UserItemBean(VERSION_INF, 1, this
				.getString(R.string.my_version_list_title), this
				.getString(R.string.my_version_list_tip)));
		resultAdapter = new ResultAdapter(this, items);
		lv_function_list.setAdapter(resultAdapter);
		lv_function_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (items.get(position).getPosition()) {
		case RSFMANAGEE:// 详细内容管理
			goTo(this, RsfManageActivity.class, null);
			break;
		case FAVORITESLIST:// 我的收藏列表
			goTo(this, MyFavoritesListActivity.class, null);
			break;
		case MODE_SWITCH:// 模式切换
		{
			// Flips the mode, saves it synchronously with commit, announces the new name in a
			// toast and puts a fresh row at the same position so the adapter shows the new label.
			save_mode = !save_mode;
			currentMode = (save_mode ? this.getString(R.string.user_mode_save)
					: this.getString(R.string.user_mode_normal));
			sp.edit().putBoolean("save_mode", save_mode).commit();

			Toast.makeText(
					this,
					getResources().getString(R.string.toast_user_mode_switch,
							currentMode), Toast.LENGTH_SHORT).show();
			items.set(position, new UserItemBean(MODE_SWITCH, 1, currentMode,
					this.getString(R.string.user_mode_description)));
			resultAdapter.notifyDataSetChanged();
		}
			break;
		case TRAFFICSTATISTICS:
			// Repeats the API check as a guard; the row itself is only added on API 8 and above.
			if (Build.VERSION.SDK_INT >= 8) {
				showTrafficStatisticsDialog();
			} else {// 版本过低
				Toast toast = Toast.makeText(this, getResources()
						.getString(R.string.sdk_low_level), Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		case SOFTUPDATE:// 软件升级
			UpdateProcess.getInstance(this).checkVersion(true);
			break;
		case MYACCOUNT:// 会员中心
			goTo(this, UserWebActivity.class, null);
			break;
		case SOFTSHARE:// 软件分享
			toSoftShare();
			break;
		case FEEDBACK:// 意见反馈
			toFeedback();
			break;
		case VERSION_INF:// 版本信息
			goTo(this, VersionActivity.class, null);
			break;
		}
	}

	/**
	 * 意见反馈
	 */
	private void toFeedback() {
		goTo(this, FeedbackActivity.class, null);
	}

	/**
	 * 软件分享
	 */
	private void toSoftShare() {
		// The share dialog receives the share text, a Renren share type and the path of the image
		// copied in saveDataFile.
		Intent share_intent = new Intent(this, ShareDialogActivity.class);
		share_intent.putExtra(Configs.EXTRA_CONTENT,
				getResources().getString(R.string.softshare_text));
		share_intent.putExtra(Configs.EXTRA_RENREN_SHARE_TYPE,
				22);
		share_intent.putExtra(Configs.EXTRA_FILE_PATH, getFilesDir()
				+ "/softshare.jpg");
		startActivity(share_intent);
	}

	/**
	 * 把软件分享图片存到本地
	 */
	private void saveDataFile(final InputStream ins, String save_path) {
		// Copies only when the target file is absent, so once the file exists later launches skip
		// the copy; the copy itself runs on a new thread, off the UI thread.
		File file = new File(save_path);
		if (!file.exists()) {
			new Thread() {

				@Override
				public void run() {
					OutputStream out = null;
					try {
						// openFileOutput writes into getFilesDir under the same name, which is the
						// path checked above and later passed to the share dialog; world-readable
						// mode lets another app open the file.
						out = openFileOutput("softshare.jpg",
								Context.MODE_WORLD_READABLE);
						// Streams in 1 KB chunks until read returns -1 at the end of the asset.
						byte[] buffer = new byte[1024];
						int len;
						while ((len = ins.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
								ins.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}

				}
			}.start();
		}
	}

	private void showTrafficStatisticsDialog() {
		String totalText = null;
		String downloadText = null;
		String sendText = null;
		try {
			// The app's Linux uid selects its per-uid received and sent TCP byte files under
			// /proc/uid_stat.
			int uid = this
					.getPackageManager()
					.getPackageInfo(this.getPackageName(),
							PackageManager.GET_ACTIVITIES).applicationInfo.uid;
			long download = MyTrafficStatsUtil
					.getCurrentNetFlow("/proc/uid_stat/" + uid + "/tcp_rcv");
			long send = MyTrafficStatsUtil
					.getCurrentNetFlow("/proc/uid_stat/" + uid + "/tcp_snd");
			// Formatting happens only when at least one read is not -1; otherwise the three texts
			// stay null.
			if (download != -1 || send != -1) {
				DecimalFormat dfoo = new DecimalFormat("###0.00");

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				// Stored baselines, defaulting to 0; the figures shown are the counters minus
				// these.
				long totalRxBytes = sp.getLong("totalRxBytes", 0);
				long totalTxBytes = sp.getLong("totalTxBytes", 0);

				// New differences are saved only when both counters are at or above their
				// baselines; otherwise the last saved values are shown. With 0 baselines and
				// counters of 2,097,152 received and 524,288 sent bytes, currentRx and currentTx
				// become those same numbers.
				if (download >= totalRxBytes && send >= totalTxBytes) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("currentRx", download - totalRxBytes);
					editor.putLong("currentTx", send - totalTxBytes);
					editor.commit();
				}

				// Totals above 1,048,576 bytes are shown in MB with two decimals and smaller ones
				// in KB: the values above sum to 2,621,440 bytes, shown as 2.50MB, while 10,240
				// bytes would read 10.00KB.
				if ((sp.getLong("currentRx", 0) + sp.getLong("currentTx", 0)) > 1024 * 1024) {
					totalText = dfoo.format((sp.getLong("currentRx", 0) + sp
							.getLong("currentTx", 0)) / 1024.0f / 1024.0f)
							+ "MB";
				} else {
					totalText = dfoo.format((sp.getLong("currentRx", 0) + sp
							.getLong("currentTx", 0)) / 1024.0f)
							+ "KB";
				}
				// Received and sent bytes are each scaled with the same 1 MB threshold.
				if (sp.getLong("currentRx", 0) > 1024 * 1024) {

					downloadText = dfoo.format(sp.getLong("currentRx", 0)
							/ 1024.0f / 1024.0f)
							+ "MB";
				} else {
					downloadText = dfoo
							.format(sp.getLong("currentRx", 0) / 1024.0f)
							+ "KB";
				}
				if (sp.getLong("currentTx", 0) > 1024 * 1024) {
					sendText = dfoo.format(sp.getLong("currentTx", 0)
							/ 1024.0f / 1024.0f)
							+ "MB";

				} else {
					sendText = dfoo.format(sp.getLong("currentTx", 0) / 1024.0f)
							+ "KB";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The dialog is shown before its content is set, because an AlertDialog installs its own
		// layout when first shown and would replace content set earlier; the findViewById calls
		// below need the custom view in place.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Filled before the adapter is attached at the end, because listAdapter reads it.
		itemText = new String[] {
				this.getString(R.string.traffic_total) + "" + totalText,
				this.getString(R.string.traffic_download) + "" + downloadText,
				this.getString(R.string.traffic_send) + "" + sendText, };
		View modeView = mInflater.inflate(R.layout.dialog_citychange,
				null);
		TextView title = (TextView) modeView
				.findViewById(R.id.dialog_citychange_title);
		title.setText(this.getString(R.string.my_traffic_title));
		dialog.setContentView(modeView);
		Button btn = (Button) dialog.findViewById(R.id.btn_image_reader_cancel);
		btn.setText(R.string.imagereader_ok);
		btn.setOnClickListener(new View.OnClickListener() {// 确定按钮监听
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		ListView listview = (ListView) dialog.findViewById(R.id.scollview);
		listview.setAdapter(new listAdapter());
	}

	private class listAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always three rows: total, download and send.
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
			// Inflates a new row on every call and ignores convertView.
			View view = mInflater.inflate(
					R.layout.dialog_citychange_list_item, null);
			TextView textView = (TextView) view.findViewById(R.id.itemcontent);
			textView.setText(itemText[position]);
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by goBack and consumed by returning true, so the superclass key handling
		// does not run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.goBack(PersonCenterActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 此方法用来统计应用的页面访问频次 **/
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		/** 此方法用来统计应用的页面访问频次 **/
		MapbarExternal.onResume(this);
	}

	/**
	 * 初始化数据内容适配器
	 */
	private class ResultAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as items, so items.set in onItemClick takes effect after
		 * notifyDataSetChanged without building a new adapter.
		 */
		private List<UserItemBean> itemList;
		private Context context;
		private LayoutInflater inflater;

		public ResultAdapter(Context context, List<UserItemBean> itemList) {
			this.itemList = itemList;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return itemList != null ? itemList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks the layout by type: 0 inflates the header layout with a title only, any other
			// value the two-line row with name and description. A new view is inflated on every
			// call, so a recycled view of the other kind is never reused.
			if (itemList != null && itemList.size() > 0) {
				UserItemBean userItem = itemList.get(position);
				if (userItem.getType() == 0) {
					convertView = inflater.inflate(
							R.layout.list_pcenters_item_up, parent, false);
					TextView text3 = (TextView) convertView
							.findViewById(R.id.text1);
					text3.setText(userItem.getName());
				} else {
					convertView = inflater.inflate(R.layout.list_pcenters_item,
							parent, false);
					TextView text1 = (TextView) convertView
							.findViewById(R.id.text1);
					TextView text2 = (TextView) convertView
							.findViewById(R.id.text2);
					text1.setText(userItem.getName());
					text2.setText(userItem.getDescrption());
				}
			}
			return convertView;

		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}
	}
}
