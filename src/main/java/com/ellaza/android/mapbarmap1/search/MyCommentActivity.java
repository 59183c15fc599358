/*
 * Lets a user write and star-rate a comment on the POIObject passed in through the intent, posts
 * it, and hands the outcome back to the calling activity. A publish click checks the network, a
 * trimmed text of at least five characters and a nonzero rating. A logged-in user posts at once;
 * anyone else first gets a dialog offering login, anonymous posting or registration. The comment
 * searcher reports through onResult, which forwards type 203 to mHandler so that handle_data runs
 * from the handler. On success the activity finishes with RESULT_OK and a bundle of content,
 * rating, name and time.
 */
package com.ellaza.android.mapbarmap1.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.MapApplication;
import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.pojo.UserInfo;
import com.ellaza.android.mapbarmap1.user.UserWebActivity;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapbarmap1.util.LogonUtil;
import com.ellaza.android.mapbarmap1.util.StringUtil;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.comment.CommentObject;
import com.ellaza.android.search.comment.CommentSearcher;
import com.ellaza.android.search.comment.CommentSearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyCommentActivity extends MapJumpActivity implements
		View.OnClickListener, SearcherListener {
	/**
	 * Intent extra key for the Serializable POIObject; initInfo reads it and expects the intent to
	 * carry extras at all.
	 */
	public static final String BUNDLE_KEY_POI = "poi";
	public static final int DIALOG_LOGON = 33;
	public static final int PASSWORD_WRONG = 4;
	/**
	 * Keys of the result bundle built in handle_data, read back by the caller.
	 */
	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String CONTENT = "content";
	public static final String CENT = "cent";

	/**
	 * Values of CommentObject.getCommentState() checked in handle_data: SUCCESS and
	 * SUCCESS_AND_FIRST both finish with a result, FAIL shows a toast, and any other state is
	 * ignored.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = -1;
	/** 输入框的最大长度 */
	private static final int CONTENT_MAX_LENGTH = 140;
	/** 是否发表成功或第一个评论 */
	private static final int SUCCESS_AND_FIRST = 1;
	/** 返回和标题栏发表按钮 */
	private Button btn_return, btn_publish;
	/** 浮动发表按钮 */
	private Button publishBtn;
	/** 输入框 */
	private EditText contentEt;
	/** poi对象 */
	private POIObject poi;
	/** 评论内容 */
	private String content;
	/** 评论评分 */
	private RatingBar rankRatingBar;
	/** 评论搜索 */
	private CommentSearcher mCommentSearcher;
	/** 对话框布局中的Button */
	private Button login_btn, anonymous_btn;
	/** 登陆对话框 */
	private AlertDialog dialog;
	/** 登陆对话框中的username和password */
	private EditText dialog_logon_username, dialog_logon_password;
	/** 评论注册 */
	private TextView mycomment_register_tv;
	/** 匿名发表评论 */
	private final String anonymous = "0";
	/**
	 * Shown by publishComment while a post is pending; dismissed when result 203 arrives or in
	 * onStop.
	 */
	private ProgressDialog progress_dialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is the API level as a string; from level 11 up the options menu is
		// suppressed, below it the base class decides.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11)
			return false;
		else
			return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		findView();
		// Must follow findView, because it touches both publish buttons that findView looks up.
		updateUI4OrientationChange();
		contentEt.addTextChangedListener(watcher);
		// Results of addComment come back to this activity's onResult.
		mCommentSearcher = new CommentSearcherImpl(this);
		mCommentSearcher.setOnResultListener(this);
		initInfo();

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Re-applies the choice of publish button for the new orientation.
		updateUI4OrientationChange();
	}

	@SuppressWarnings("deprecation")
	private void updateUI4OrientationChange() {
		Configuration config = getResources().getConfiguration();
		// Landscape shows the title-bar button and hides the floating one; every other orientation
		// does the reverse, so exactly one publish button is visible.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			btn_publish.setVisibility(View.VISIBLE);
			publishBtn.setVisibility(View.GONE);
		} else {
			btn_publish.setVisibility(View.GONE);
			publishBtn.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText("我要评论");
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		// The return button is hidden; the back key is handled in onKeyDown instead.
		btn_return.setVisibility(View.GONE);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		publishBtn = (Button) findViewById(R.id.publish_btn);
		publishBtn.setOnClickListener(this);
		contentEt = (EditText) findViewById(R.id.mycomment_content);
		contentEt.setHint(Html.fromHtml("<font color='#656565' >请您输入评论内容(至少5个汉字)"
				+ "</font><br/><br/>"
				+ "<font color='b1b1b1'>如果您是第一位评论的用户,将获取双倍积分</font>"));
		rankRatingBar = (RatingBar) findViewById(R.id.mycomment_ratingbar);
	}

	/** 初始化页面 */
	private void initInfo() {
		Intent intent = getIntent();
		poi = (POIObject) intent.getExtras().getSerializable(BUNDLE_KEY_POI);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			goBack(this);
			break;
		case R.id.publish_btn:// 浮动按钮
		case R.id.btn_publish:// title发表按钮
			if (!checkNetState()) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.alert_net_failed_checkout_mobile),
						Toast.LENGTH_SHORT).show();
			} else {
				// Writes the trimmed text back into the box, so both the length check and the text
				// later posted exclude edge whitespace; for example, "  abc  " becomes "abc",
				// length 3, which is rejected.
				contentEt.setText(contentEt.getText().toString().trim());
				if (contentEt.getText().toString().length() < 5) {
					Toast.makeText(this, getString(R.string.comment_contentShort),
							Toast.LENGTH_SHORT).show();
				} else {
					// A rating of 0 means no star was chosen.
					if (rankRatingBar.getRating() == 0) {
						Toast.makeText(this, getString(R.string.comment_ratingisempty),
								Toast.LENGTH_SHORT).show();
					} else {
						boolean isLogin = false;
						// A user state of 1 counts as logged in; any other value leads to the
						// login dialog.
						if (UserInfo.getUserInfo().getState() == 1)
							isLogin = true;

						if (isLogin) {
							doAfterLogon();
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(
									publishBtn.getWindowToken(), 0);
						} else {
							showLoginDialog();
						}
					}
				}
			}
			break;
		}

	}

	/** 处理在登录或匿名之后的操作 */
	private void doAfterLogon() {
		// Uses the current UserInfo and the rating at call time. With a null poi nothing is posted
		// and no progress dialog appears.
		String uid = UserInfo.getUserInfo().getUid();
		String username = UserInfo.getUserInfo().getUserName();
		if (poi != null) {
			publishComment(poi.getNid(), rankRatingBar.getRating(), uid,
					username);
		}
	}

	/** 展示登陆对话框 */
	private void showLoginDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_login,
				(ViewGroup) findViewById(R.layout.dialog_login));
		String title = getResources().getString(R.string.alert_title_comment);
		login_btn = (Button) view.findViewById(R.id.login_btn);
		anonymous_btn = (Button) view.findViewById(R.id.anonymous_btn);
		dialog_logon_username = (EditText) view
				.findViewById(R.id.dialog_logon_username);
		dialog_logon_password = (EditText) view
				.findViewById(R.id.dialog_logon_password);
		mycomment_register_tv = (TextView) view
				.findViewById(R.id.register_link_tv);
		mycomment_register_tv
				.setText(getResources().getString(R.string.mycomment_register));
		// Before opening UserWebActivity with "from" set to 1, the registration link stores this
		// activity in MapApplication.
		mycomment_register_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1);// 判断是从评论界面进入
				MapApplication app = (MapApplication) getApplicationContext();
				app.setCommentActivity(MyCommentActivity.this);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(MyCommentActivity.this, UserWebActivity.class);
				startActivity(intent);
			}
		});
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(login_btn.getWindowToken(), 0);
				// Filtered as the logon screen does, so reserved marks reach the host as typed.
				String username = StringUtil.characterFilter(dialog_logon_username.getText().toString());
				String password = StringUtil.characterFilter(dialog_logon_password.getText().toString());
				// The username is checked first, then the password; the first empty field gets the
				// focus and a toast, and no login is attempted.
				if (!Utils.isStrAvail(username)) {
					Toast.makeText(MyCommentActivity.this,
							getString(R.string.input_null_username),
							Toast.LENGTH_SHORT).show();
					dialog_logon_username.requestFocus();
					dialog_logon_username.setFocusableInTouchMode(true);
				} else {
					if (!Utils.isStrAvail(password)) {
						Toast.makeText(MyCommentActivity.this,
								getString(R.string.input_null_password),
								Toast.LENGTH_SHORT).show();
						dialog_logon_password.requestFocus();
						dialog_logon_password.setFocusableInTouchMode(true);
					} else {
						// Nothing is awaited here; the login dialog stays open and is dismissed by
						// mHandler on code 1.
						LogonUtil.doLogin(MyCommentActivity.this, 1, username,
								password, null);
					}
				}
			}
		});
		anonymous_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(anonymous_btn.getWindowToken(), 0);
				// An anonymous post uses uid "0" and an empty user name. The dialog closes only
				// when a poi exists, since otherwise nothing was posted.
				String username = ("");
				String uid = anonymous;
				if (poi != null) {
					publishComment(poi.getNid(), rankRatingBar.getRating(),
							uid, username);

					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}

		});
		// No button texts or handlers are passed, and the listener ignores every click.
		dialog = DialogUtil.dialogCustom(this, title, view, null, null, null,
				getCustomDialogAction());
		dialog.show();
	}

	/** 自定义对话框, 不执行任何事件 */
	private DialogUtil.DialogOnClickListener getCustomDialogAction() {
		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				// The switch has only a default branch, so every source returns without action.
				switch (source) {
				default:
					return;
				}
			}
		};
		return myOnClickListerner;
	}

	/** 自定义Progress对话框, 不执行任何事件 */
	public static DialogUtil.DialogOnClickListener getProgressDialogAction() {
		DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton,
					int source) {
				switch (source) {
				default:
					return;
				}
			}
		};
		return myOnClickListerner;
	}

	/** 发表评论 */
	private void publishComment(String nid, float rank, String uid,
			String userName) {
		// The device ID from TelephonyManager is sent along with the comment.
		TelephonyManager manage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = manage.getDeviceId();
		// Kept in a field so that handle_data returns exactly the text that was posted, even if
		// the box changes afterwards.
		content = contentEt.getText().toString();
		String title = getResources().getString(R.string.mapbar_prompt); 
		String msg = getResources().getString(R.string.progress_title_wait_please);
		// Both steps are skipped while the activity is finishing, so no dialog is shown on a
		// closing window and no post is started from it.
		if (!isFinishing())
			progress_dialog = DialogUtil.dialogProgress(this, title, msg,
				getProgressDialogAction());
		if (!isFinishing())
			mCommentSearcher.addComment(nid, uid, rank, imei , userName, content);
	}

	/**
	 * Handles login codes 1 to -4 and comment result 203, which arrives through onResult.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 登录成功
				if (dialog != null) {
					// Dismissal is wrapped because the dialog's window may already be gone.
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
				// Resumes the post that the login dialog interrupted, now with the logged-in
				// user's uid and name.
				doAfterLogon();
				break;
			case -1:// 用户不存在
				Toast.makeText(MyCommentActivity.this,
						R.string.logon_failed_noexist, 1).show();
				break;
			// After a wrong password only the password field is cleared; codes -3 and -4 clear
			// both fields.
			case -2:// 密码错误
				Toast.makeText(MyCommentActivity.this,
						R.string.logon_failed_password_error,
						Toast.LENGTH_SHORT).show();
				dialog_logon_password.setText(null);
				break;
			case -3:
				dialog_logon_username.setText(null);
				dialog_logon_password.setText(null);
				break;
			case -4:
				dialog_logon_username.setText(null);
				dialog_logon_password.setText(null);
				break;
			// Closes the login and progress dialogs before acting on the CommentObject.
			case 203:// 发表评论
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
				if (progress_dialog != null) {
					try {
						progress_dialog.dismiss();
					} catch (Exception e) {
					}
				}
				CommentObject commentObj = (CommentObject) msg.obj;
				handle_data(commentObj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResult(Object result, int type, int state) {
		switch (type) {
		// 新增评论
		case 203:
			// Passed on as a message so that handle_data runs from mHandler; the state argument is
			// dropped, and any type other than 203 is ignored.
			Message msg = new Message();
			msg.obj = result;
			msg.what = 203;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Prevents the progress dialog from staying attached after the activity is no longer
		// visible.
		if (progress_dialog != null) {
			progress_dialog.dismiss();
		}
	}

	/** 评论文本处理字数 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The toast fires only when the length equals CONTENT_MAX_LENGTH exactly, for example
			// on typing the 140th character; this listener does not itself cap the input.
			if (contentEt.getText().toString().length() == CONTENT_MAX_LENGTH) {
				Toast.makeText(MyCommentActivity.this, R.string.mycomment_max_word,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/** 处理评论发表成功与失败 */
	private void handle_data(CommentObject commentObj) {
		// States 1 and 0 share the success branch; unlisted states fall through with no action and
		// the activity stays open.
		switch (commentObj.getCommentState()) {
		case SUCCESS_AND_FIRST:
		case SUCCESS:
			Bundle bundle = new Bundle();
			// Lets the caller tell a first comment (1) from an ordinary success (0).
			bundle.putInt("state", commentObj.getCommentState());
			bundle.putString(CONTENT, content);
			bundle.putFloat(CENT, rankRatingBar.getRating());
			bundle.putString(NAME, UserInfo.getUserInfo().getUserName());
			// Posting time in the format produced by getTime.
			bundle.putString(TIME, getTime());

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case FAIL:
			Toast.makeText(this, "评论发布失败，请检查网络！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Formats the current local time as yyyyMMddHHmm, a 12-character string precise to the minute;
	 * the Calendar round trip yields the same instant as new Date().
	 */
	private String getTime() {
		Calendar MyDate = Calendar.getInstance(); // 获得Calendar对象
		MyDate.setTime(new Date());
		Date date = MyDate.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		String time = dateFormat.format(date);
		return time;
	}

	/**
	 * Back finishes without calling setResult, so the caller gets RESULT_CANCELED; every key, back
	 * included, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/** 统计 */
	@Override
	public void onPause() {
		super.onPause();
		// Statistics hooks are called in onPause and onResume, after the superclass call.
		MapbarExternal.onPause(this);
	}

	/** 统计 */
	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
	
}
