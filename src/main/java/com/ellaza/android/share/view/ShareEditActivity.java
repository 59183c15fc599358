package com.ellaza.android.share.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.share.Share4Renren;
import com.ellaza.android.share.Share4SinaOrTencentOrWangyi;
import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.ellaza.android.share.http.HttpClientFactory;
import com.ellaza.android.share.http.HttpTransport;
import com.renren.mobile.rmsdk.core.exception.RRException;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * 分享内容编辑界面
 */
public class ShareEditActivity extends Activity implements View.OnClickListener, HttpTransport.ReceiveDataListener {
	/**
	 * Only drives the remaining-count label, shown as TEXT_MAX minus the text length followed by
	 * "字". For example, 100 characters gives "40字". The posted text is cut at 280 characters in
	 * oneKeyShare instead.
	 */
	private static final int TEXT_MAX = 140;

	/**
	 * Message codes handled by mHandler. HANDLE_SINA_OR_TENCENT is sent by oneKeyShare so that
	 * posting starts from handleMessage on the main thread.
	 */
	private static final int RENREN_LOGIN 			= 10001;
	private static final int HANDLE_SINA_OR_TENCENT = 10003;

	LayoutManager.Share_content_edit share_content_edit;
	private View v_share_content_edit;
	private HttpClient mHttpClient;
	private HttpTransport mHttpTransport;
	/**
	 * Read from the "SHARE_CONFIGS" extra, or -1 when it is absent. 1 selects the Renren path, and
	 * every other value goes through the Sina/Tencent/Wangyi helper; 0, 2 and 3 pick that helper's
	 * toasts and unbind calls.
	 */
	private int mShareType;
	/**
	 * Renren mode, used only when mShareType is 1: 21 posts a status, 22 uploads mFilePath with a
	 * caption, and 23 comments to a site using mRenrenShareParameter.
	 */
	private int mRenrenShareType;
	private Button mUnbind;
	private Button mCommitBt;
	private Button mReturn;
	private TextView mContentSize;
	private EditText mContentEt;
	private BorderImageView mShareIv;
	private ImageView mHand;

	private String mFilePath;
	private String mContent;
	private String mLink = "";

	private Bitmap mBitMap;
	private Bitmap mIcon;
	private ProgressDialog mProgressDialog;

	private Share4Renren mShare4Renren;
	private RenrenShareParameter mRenrenShareParameter;
	private Share4SinaOrTencentOrWangyi mShare4SinaOrTencent;

	/**
	 * Created during field initialisation on the thread that builds the activity, which is the
	 * main thread, so handleMessage runs there even when worker threads post to it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int result = Integer.valueOf(msg.what);
			switch (result) {
			// -----------------用户登陆提示----------------------------
			case 11:// sina,tencent,wangyi登陆成功
				if (mShareType == 0) {
					ToastUtil("新浪微博登陆成功");
				} else if (mShareType == 2) {
					ToastUtil("腾讯微博登陆成功");
				} else if (mShareType == 3) {
					ToastUtil("网易微博登陆成功");
				}
				// The commit button was disabled in InitLayout, and a login-success message is
				// what enables it.
				mCommitBt.setEnabled(true);
				break;
			case 12:// sina,tencent,网易登陆失败
				if (mShareType == 0) {
					ToastUtil("新浪微博登陆失败");
				} else if (mShareType == 2) {
					ToastUtil("腾讯微博登陆失败");
				} else if (mShareType == 3) {
					ToastUtil("网易微博登陆失败");
				}
				// A failed login closes the page, because posting cannot proceed without it.
				finishPage();
				break;
			case RENREN_LOGIN:// 人人登陆
				mShare4Renren.login(ShareEditActivity.this);
				break;
			case HANDLE_SINA_OR_TENCENT:// 新浪/腾讯/网易分享
				releaseSinaOrTencentMessage();
				break;
			case Configs.RENREN_LOGIN_CANCELED:// 人人登陆取消
				ToastUtil("人人登陆中断");
				finishPage();
				break;
			case Configs.RENREN_LOGIN_SUCCESS:// 人人登陆成功
				ToastUtil("人人登陆成功");
				mCommitBt.setEnabled(true);
				break;
			// -----------------用户登陆提示end----------------------------

			// -----------------人人分享状态/照片/成功/失败----------------------------
			case Configs.RENREN_COMMENT_SITE_SUCCESS:// 人人发表分享成功
				ToastUtil("人人分享成功");
				break;
			case Configs.RENREN_COMMENT_SITE_FAIL:// 人人发表分享失败
				// The Renren failure codes expect the sender to have put an RRException in
				// msg.obj; the toast shows its message.
				ToastUtil(new StringBuilder("人人分享失败:").append(((RRException) msg.obj).getMessage()).toString());
				break;
			case Configs.RENREN_UPLOAD_PHOTO_FAIL:// 人人发表分享图片状态失败
				ToastUtil(new StringBuilder("人人分享失败:").append(((RRException) msg.obj).getMessage()).toString());
				break;
			case Configs.RENREN_UPLOAD_PHOTO_SUCCESS:// 人人发表分享图片状态成功
				ToastUtil("人人分享成功");
				break;
			case Configs.RENREN_PUBLIC_STATUS_SUCCESS:// 人人发表分享图片成功
				ToastUtil("人人分享成功");
				break;
			case Configs.RENREN_PUBLIC_STATUS_FAIL:// 人人发表分享图片失败
				ToastUtil(new StringBuilder("人人分享失败:").append(((RRException) msg.obj).getMessage()).toString());
				break;
			// -----------------人人分享状态/照片/成功/失败 end----------------------------

			// -----------------新浪微博成功/失败----------------------------
			case Configs.SINA_SEND_MESSAGE_SUCCESS:// 新浪微博分享成功
				ToastUtil(new StringBuilder("新浪微博分享成功").toString());
				break;
			case Configs.SINA_SEND_MESSAGE_FAIL:// 新浪微博分享失败
				ToastUtil(new StringBuilder("新浪微博分享失败").toString());
				break;
			// -----------------新浪微博成功/失败end----------------------------

			// -----------------腾讯微博成功/失败----------------------------
			case Configs.TENCENT_SEND_MESSAGE_FAIL:// 腾讯微博分享失败
				// For this code msg.obj is the raw response text, and the error number is found by
				// substring search. The branches are tested top to bottom, and the first match
				// wins.
				String error_msg = (String) msg.obj;
				if (error_msg.indexOf("\"errcode\":10") != -1 || error_msg.indexOf("\"errcode\":25") != -1) {
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(":发表太快，被频率限制").toString());
				} else if (error_msg.indexOf("\"errcode\":13") != -1) {
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(":重复发表").toString());
				} else if (error_msg.indexOf("\"errcode\":9") != -1) {
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(":包含垃圾信息：广告，恶意链接、黑名单号码等").toString());
				} else if (error_msg.indexOf("\"errcode\":4") != -1) {
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(":有过多脏话").toString());
				} else if (error_msg.indexOf("\"errcode\":14") != -1) {
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(":未实名认证").toString());
				} else {
					Log.e("Goo", error_msg);
					// The fallback cuts the text from the start of "\"msg\":\"" up to ",\"ret\"",
					// so the toast includes the msg key. Both markers must be present, with msg
					// before ret.
					ToastUtil(new StringBuilder("腾讯微博分享失败").append(" ").append(error_msg.substring(error_msg.indexOf("\"msg\":\""), error_msg.indexOf(",\"ret\""))).toString());
				}
				break;
			case Configs.TENCENT_SEND_MESSAGE_SUCCESS:// 腾讯微博分享成功
				ToastUtil(new StringBuilder("腾讯微博分享成功").toString());
				break;
			// -----------------腾讯微博成功/失败end----------------------------
			// -----------------网易微博成功/失败----------------------------
			case Configs.WANGYI_SEND_MESSAGE_FAIL:// 网易微博分享失败
				ToastUtil(new StringBuilder("网易微博分享失败").toString());
				break;
			case Configs.WANGYI_SEND_MESSAGE_SUCCESS:// 网易微博分享成功
				ToastUtil(new StringBuilder("网易微博分享成功").toString());
				break;
			// -----------------网易微博成功/失败end----------------------------
			default:
				break;
			}
			// This runs after every message, including unknown codes, so any reply from a worker
			// ends the "sharing" dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string. On level 11 and above, returning false
		// means no options menu is shown.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The shared LayoutManager.metric must be filled before loadImage and InitLayout. The
		// order of steps matters: initShareContent needs the views from InitLayout, and
		// initBindState needs the mShareType set by initShareContent.
		getWindowManager().getDefaultDisplay().getMetrics(LayoutManager.metric);
		loadImage(LayoutManager.metric);
		InitLayout();
		setContentView(v_share_content_edit);
		initHttpClient();
		initShareContent(getIntent());
		initBindState();
	}

	/**
	 * 初始化
	 */
	private void initBindState() {
		// Renren login is checked on the UI thread. The other services build their helper on a new
		// thread, whose Looper.loop blocks and keeps that thread alive.
		if (mShareType == 1) {
			mShare4Renren = new Share4Renren(this, mHandler);
			if (!mShare4Renren.hasLogin()) {
				mShare4Renren.login(this);
			} else {
				mCommitBt.setEnabled(true);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mShare4SinaOrTencent = new Share4SinaOrTencentOrWangyi(ShareEditActivity.this, mShareType, mHandler);
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param _metric
	 */
	private void loadImage(DisplayMetrics _metric) {
		// Hands the screen metrics to ImageManager and then loads its drawables. An IOException is
		// only printed, and the activity goes on being created.
		ImageManager.getInstance().setmetric(LayoutManager.metric);
		try {
			ImageManager.getInstance().LoadImageDrawable();
			ImageManager.getInstance().LoadImageDrawablelmh();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void InitLayout() {
		LayoutManager lm = new LayoutManager(this);
		// Share_content_edit is an inner class of LayoutManager, so it needs an instance of it.
		// Its widget fields are read only after create() has built the view tree.
		share_content_edit = lm.new Share_content_edit();
		v_share_content_edit = share_content_edit.create();
		mCommitBt = share_content_edit.share_edit_sub_commit;
		mCommitBt.setEnabled(false);
		mUnbind = share_content_edit.btn_unbind;
		mContentEt = share_content_edit.edit_share_content_text;
		mContentEt.setHint("  请输入分享内容");
		mShareIv = share_content_edit.share_image;
		mReturn = share_content_edit.btn_return;
		mContentSize = share_content_edit.share_delete;
		mHand = share_content_edit.im_hand;

		mShareIv.setOnClickListener(this);
		mCommitBt.setOnClickListener(this);
		mUnbind.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		mContentSize.setOnClickListener(this);
		mContentEt.addTextChangedListener(new CustomTextWatcher());
		// One dialog is created here and reused by every share attempt.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("分享中,请稍等...");
	}

	/**
	 * 初始化HttpClient
	 */
	private void initHttpClient() {
		if (mHttpClient == null) {
			// Created only once, even if called again. Data from the transport arrives in
			// receive(), which is empty.
			mHttpClient = HttpClientFactory.newInstance(3000);
			mHttpTransport = new HttpTransport(mHttpClient);
			mHttpTransport.setReceiveDataListener(this);
		}
	}

	/**
	 * 初始化内容
	 * 
	 * @param intent
	 */
	private void initShareContent(Intent intent) {
		// Without an extras bundle every field keeps its default, so mShareType stays 0.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mShareType = intent.getIntExtra("SHARE_CONFIGS", -1);
				mRenrenShareType = intent.getIntExtra(Configs.EXTRA_RENREN_SHARE_TYPE, -1);
				String content = bundle.getString(Configs.EXTRA_CONTENT);
				mFilePath = bundle.getString(Configs.EXTRA_FILE_PATH);
				mRenrenShareParameter = (RenrenShareParameter) bundle.getSerializable(Configs.EXTRA_RENREN_PARAMS); 
	
				// The image is shown for non-Renren types with a path when EXTRA_SHOW_PIC is not
				// false (it defaults to true), or for a Renren photo share (22) with a path.
				// Otherwise both the image and the hand icon are hidden.
				if (((mShareType != 1) && (mFilePath != null) && bundle.getBoolean(Configs.EXTRA_SHOW_PIC, true))
						|| ((mShareType == 1) && (mRenrenShareType == 22) && (mFilePath != null))) {
					try {
						// decodeFile returns null for a file it cannot decode, and mBitMap then
						// stays null; the preview tap checks for this.
						mBitMap = BitmapFactory.decodeFile(mFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mShareIv.setImageBitmap(mBitMap);
				} else {
					mShareIv.setVisibility(View.GONE);
					mHand.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(content)) {
					mContent = content;
					Log.e("Goo", "content:" + content);
					if(content.contains("http://")){
						mLink = content.substring(content.indexOf("http://"));
						content = content.subSequence(0, content.indexOf("http://")).toString();
					}
					mContentEt.setText(content);
					mContentEt.setSelection(content.length());
					mContentSize.setText(new StringBuilder(String.valueOf(String.valueOf((TEXT_MAX - content.length()))) + "字").toString());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == share_content_edit.share_edit_sub_commit.getId()) {
			oneKeyShare();
		} else if (v.getId() == share_content_edit.btn_unbind.getId()) {
			// Unbinds the current service and closes the page. The Renren case with no helper
			// shows "未登录" and returns without finishing.
			switch (mShareType) {
			case 0:
				Share4SinaOrTencentOrWangyi.unBindSinaWeibo(this);
				break;
			case 1:
				if (mShare4Renren == null) {
					Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
					return;
				} else {
					mShare4Renren.logout();
				}
				break;
			case 2:
				Share4SinaOrTencentOrWangyi.unBindTencentWeibo(this);
				break;
			case 3:
				Share4SinaOrTencentOrWangyi.unBindWangyiWeibo(this);
				break;
			default:
				break;
			}
			finish();
		} else if (v.getId() == share_content_edit.share_image.getId()) {
			// Tapping the thumbnail opens the decoded bitmap in a dialog, but only when decoding
			// succeeded.
			ImageView view = new ImageView(this);
			if (mBitMap != null) {
				view.setImageBitmap(mBitMap);
				showImageInDialog(view);
			}
		} else if (v.getId() == share_content_edit.btn_return.getId()) {
			finish();
		} else if (v.getId() == mContentSize.getId()) {
			// Tapping the counter clears the editor and resets the label to the full "140字".
			mContentEt.setText("");
			mContentSize.setText(new StringBuilder(String.valueOf(String.valueOf(TEXT_MAX)) + "字").toString());
		}
	}

	/**
	 * 分享图片在Dialog中的显示
	 * 
	 * @param view
	 */
	private void showImageInDialog(View view) {
		// The dialog is shown first and its content is then replaced with the image view. Tapping
		// the image or outside the dialog closes it.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		final AlertDialog dlg = ad.create();
		dlg.setCanceledOnTouchOutside(true);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		dlg.onWindowAttributesChanged(lp);
		lp.x = 0;
		lp.y = 0;
		dlg.show();
		dlg.getWindow().setContentView(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Passes the new intent to the helper's updateBindState on a worker thread with its own
		// Looper. This happens only once initBindState's thread has created the helper.
		if (mShare4SinaOrTencent != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mShare4SinaOrTencent.updateBindState(ShareEditActivity.this, intent);
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 结束自己的活动
	 */
	private void finishPage() {
		// Posts finish() to the UI thread, so this can be called from the handler or from any
		// worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});

	}

	/**
	 * 人人分享
	 */
	private void releaseRenrenMessage() {
		// Shows the progress dialog and then starts the Renren call that matches mRenrenShareType.
		// Each call runs on its own Looper thread, with results coming back as Configs codes
		// through mHandler.
		mProgressDialog.show();
		switch (mRenrenShareType) {
		case 21:
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mShare4Renren.publicStatus(mContent);
					Looper.loop();
				}
			}).start();

			break;
		case 22:
			if (!TextUtils.isEmpty(mFilePath)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						mShare4Renren.updatePhoto(new File(mFilePath), mContent);
						Looper.loop();
					}
				}).start();
			} else {
				Toast.makeText(this, "获取图片失败，请检查后重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case 23:
			if (mRenrenShareParameter != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						mShare4Renren.publishCommentToSite(mContent, mRenrenShareParameter);
						Looper.loop();
					}
				}).start();
			} else {
				Toast.makeText(this, "评论地点参数不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 新浪或腾讯分享
	 */
	private void releaseSinaOrTencentMessage() {
		// If the helper's thread has not created it yet, binding is started again instead of
		// posting, and the user has to press commit again.
		if (mShare4SinaOrTencent != null) {
			mProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mShare4SinaOrTencent.releaseMessage(mShareType, mContent, mFilePath, mHandler);
					Looper.loop();
				}
			}).start();
		} else {
			initBindState();
		}

	}

	/**
	 * toast
	 * 
	 * @param message
	 *            为要显示的信息
	 */
	private void ToastUtil(String message) {
		// Every toast also dismisses the progress dialog, so each handler branch ends the waiting
		// state.
		Toast.makeText(ShareEditActivity.this, message, Toast.LENGTH_SHORT).show();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap memory held for the preview.
		if (mBitMap != null) {
			mBitMap.recycle();
			mBitMap = null;
		}
		if (mIcon != null) {
			mIcon.recycle();
			mIcon = null;
		}
	}

	/**
	 * 一键分享
	 */
	private void oneKeyShare() {
		// 分享编辑框里的文字，加上显示时截掉的链接
		mContent = mContentEt.getText().toString();
		// Empty text posts the fixed tag "#图吧分享#" without the link. Otherwise the link is appended
		// and the total is capped at 280 characters, so 250 characters of text plus a 40-character
		// link keeps the first 280 and cuts the link short.
		if (!TextUtils.isEmpty(mContent)) {
			mContent += mLink;
			if(mContent.length()>280){
				mContent = mContent.substring(0, 280);
			}
		} else {
			mContent = "#图吧分享#";
		}
		hideKeyboard(this, mContentEt);

		// Renren posts directly. The other services go through a handler message, which calls
		// releaseSinaOrTencentMessage on the main thread.
		switch (mShareType) {
		case 1:
			releaseRenrenMessage();
			break;
		default:
			mHandler.sendEmptyMessage(HANDLE_SINA_OR_TENCENT);
			break;
		}
	}

	/**
	 * editText隐藏键盘
	 * 
	 * @param context
	 * @param t
	 */
	public static void hideKeyboard(Context context, EditText t) {
		InputMethodManager imm = (InputMethodManager) (context)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
	}

	/**
	 * Keeps the remaining-count label current while the user types. The count is taken from the
	 * sequence stored in beforeTextChanged, and no length is enforced.
	 */
	public class CustomTextWatcher implements TextWatcher {

		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mContentSize.setText(new StringBuilder(String.valueOf(String.valueOf((TEXT_MAX - temp.length()))) + "字").toString());
		}
	}
	@Override
	public void receive(byte[] data, int mime) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try{
			// Forwards activity results to the Renren connect center so that its login flow can
			// finish. Any exception thrown there is printed and swallowed.
			if (Share4Renren.mRmConnectCenter != null) {
				Share4Renren.mRmConnectCenter.onActivityResult(requestCode, resultCode, intent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
