/*
 * Builds the share screens in code. Each inner class's create() makes a view tree from the outer
 * instance's Context and returns its root view. Sizes meant as dp go through dip2px, which reads
 * the context's display density, while several margins, paddings and heights are raw pixel counts
 * that do not scale. Views that get an id take it from generateId, a static counter shared by
 * every instance, so ids keep rising across all create calls in the process. The inner classes are
 * non-static, so they are made through a LayoutManager instance, and their widget fields stay null
 * until create() has run.
 */
package com.ellaza.android.share.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Extends View, so its constructor takes a Context; the members shown use that Context only to
 * build other views and to read screen density.
 */
public class LayoutManager extends View {


	/**
	 * Held for the inner classes: every widget they build and every dip2px density lookup goes
	 * through this Context.
	 */
	private Context context;
	public static final String TAG = "LayoutManager";
	/**
	 * Static and shared by all instances; toSp reads it in place of the context's own display
	 * metrics.
	 */
	public static DisplayMetrics metric = new DisplayMetrics();

	public LayoutManager(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Static and public, so one counter serves every instance and every create() call. Because it
	 * starts at 0, the first id handed out is 1.
	 */
	public static int id = 0;

	/**
	 * Increments before returning, so calls yield 1, 2, 3 and so on and never repeat within a run.
	 * Distinct ids matter because RelativeLayout rules, such as those placing im_hand, find
	 * siblings by id.
	 */
	private int generateId() {
		id++;
		return id;
	}
	

	
	/**
	 * Converts an sp value through TypedValue.applyDimension using the static metric field, then
	 * truncates the float result to int.
	 */
	private int toSp(float _number) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				_number, metric);
	}
	
	/**
	 * Scales by density and rounds half away from zero; the sign term exists because the int cast
	 * truncates toward zero. At density 1.5, 8 dp gives 12 + 0.5 = 12.5, which becomes 12. At
	 * density 1.5, -3 dp gives -4.5 - 0.5 = -5.0, which becomes -5. Without the sign term, -4.5 +
	 * 0.5 would give -4.
	 */
	public int dip2px(float dpValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (dpValue * scale + 0.5f * (dpValue >= 0 ? 1 : - 1));
	}
	
	/**
	 * Inverse of dip2px with the same half-away-from-zero rounding. At density 1.5, 45 px gives 30
	 * + 0.5 = 30.5, which becomes 30.
	 */
	private int px2Dip(float _px) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (_px / scale + 0.5f * (_px >= 0 ? 1 : - 1)); 
	}

	/**
	 * Layout
	 */

	public class Loading {
		/**
		 * Returns a full-size horizontal row holding a spinner followed by a one-line label. No
		 * view in it is kept in a field, so the caller only gets the root.
		 */
		public View create() {
			Log.i(TAG, "WebView");

			LinearLayout root = new LinearLayout(context);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setLayoutParams(params1);


			ProgressBar progressBar = new ProgressBar(context);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			progressBar.setLayoutParams(params3);
			progressBar.setId(generateId());
			root.addView(progressBar);
		

			TextView tv = new TextView(context);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 // In a horizontal LinearLayout, a child's layout gravity only moves it vertically.
			 // Horizontally the label simply follows the progress bar.
			 params5.gravity = Gravity.CENTER;
			tv.setLayoutParams(params5);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setText("页面加载中");
			root.addView(tv);

			return root;

		}
	}

	/**
	 * Wraps a single WebView in a white RelativeLayout and keeps the WebView in mwebView.
	 */
	public class Web {

		/**
		 * Null until create() runs. Each later create() builds a new WebView and overwrites this
		 * reference.
		 */
		WebView mwebView;

		/**
		 * Both the container and the WebView fill their parent, so the WebView covers the whole
		 * white background.
		 */
		public View create() {
			Log.i(TAG, "WebView");

			RelativeLayout root = new RelativeLayout(context);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			root.setBackgroundColor(Color.WHITE);
			root.setLayoutParams(params1);
			mwebView = new WebView(context);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			mwebView.setLayoutParams(params2);
			root.addView(mwebView);

			return root;
		}

	}

	/**
	 * Fields point at the widgets built by create(); they are null before it runs and are replaced
	 * on each call.
	 */
	public class Share_content_edit {
		RelativeLayout rl_title;
		Button btn_return;
		TextView title;
		Button btn_unbind;
		RelativeLayout rl_content;
		EditText edit_share_content_text;
	    ImageView im_hand;
		TextView share_delete;
		BorderImageView share_image;
		Button share_edit_sub_commit;

		/**
		 * Builds a vertical column whose children appear in the order they are added: the title
		 * bar, the content box, a divider, then the commit button.
		 */
		public View create() {
			Log.i(TAG, "dialog_share begin inflate");
			LinearLayout root = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
					-1, -1);
			root.setLayoutParams(params1);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(-855310);

			/*
			 * 标题
			 */
  
			rl_title = new RelativeLayout(context);
			android.widget.RelativeLayout.LayoutParams params2 = new android.widget.RelativeLayout.LayoutParams(
					-1, dip2px(48));
			rl_title.setLayoutParams(params2);
			rl_title.setBackgroundDrawable(ImageManager.getInstance()
					.getDrawable("bg_title_bar_", context));
			rl_title.setId(generateId());

			btn_return = new Button(context);
			android.widget.RelativeLayout.LayoutParams params3 = new android.widget.RelativeLayout.LayoutParams(
					-2, -2);
			params3.leftMargin = dip2px(8);
			// In addRule, -1 is RelativeLayout.TRUE, meaning the rule applies with no anchor view.
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			params3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			btn_return.setGravity(Gravity.CENTER_VERTICAL);
			btn_return.setLayoutParams(params3);
			// MyButton.setbg receives four drawables: the plain back icon first, and the pressed
			// back icon for each of the other three.
			btn_return.setBackgroundDrawable(MyButton.setbg(
					ImageManager.getInstance().getDrawable(
							"ic_share_title_back", context),
					ImageManager.getInstance().getDrawable(
							"ic_share_title_back_pressed", context),
					ImageManager.getInstance().getDrawable(
							"ic_share_title_back_pressed", context),
					ImageManager.getInstance().getDrawable(
							"ic_share_title_back_pressed", context)));
			btn_return.setId(generateId());
			rl_title.addView(btn_return);

			title = new TextView(context);
			// The title fills the whole bar and centres its text, so the text stays centred
			// whatever the buttons' widths. RelativeLayout draws children in the order they are
			// added, so the title is drawn over btn_return and under btn_unbind.
			android.widget.RelativeLayout.LayoutParams params4 = new android.widget.RelativeLayout.LayoutParams(
					-1, -1);
			params4.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			title.setGravity(Gravity.CENTER);
			title.setLayoutParams(params4);
			title.setText("分  享");
			title.setTextColor(-1);
			// TextView.setTextSize(float) takes sp units, so this size scales with the user's font
			// setting.
			title.setTextSize(24);
			title.setId(generateId());
			rl_title.addView(title);

			btn_unbind = new Button(context);
			android.widget.RelativeLayout.LayoutParams params9 = new android.widget.RelativeLayout.LayoutParams(
					-2, -2);
			params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			params9.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			params9.rightMargin = dip2px(8);
			btn_unbind.setLayoutParams(params9);
			btn_unbind.setBackgroundDrawable(MyButton.setbg(
					ImageManager.getInstance().getDrawable(
							"btn_share_together", context),
					ImageManager.getInstance().getDrawable(
							"btn_share_together_p", context),
					ImageManager.getInstance().getDrawable(
							"btn_share_together_p", context),
					ImageManager.getInstance().getDrawable(
							"btn_share_together_p", context)));
			
			btn_unbind.setId(generateId());
			rl_title.addView(btn_unbind);
			root.addView(rl_title);

			/**
			 * 
			 * 内容
			 * */

			rl_content = new RelativeLayout(context);
			// The box height of 180 is raw pixels, not passed through dip2px, so on denser screens
			// it is physically shorter. Its 20 dp margins do scale.
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
					-1, 180);
			params5.leftMargin = dip2px(20);
			params5.rightMargin = dip2px(20);
			params5.topMargin = dip2px(20);
			rl_content.setLayoutParams(params5);
			rl_content.setId(generateId());
			root.addView(rl_content);

			// ll_edit fills rl_content and is added first. The image, the badge and the counter
			// label added after it are therefore drawn over the bottom corners of the text field.
			LinearLayout ll_edit = new LinearLayout(context);
			LinearLayout.LayoutParams params_ll_edit = new LinearLayout.LayoutParams(
					-1, -1);
			ll_edit.setLayoutParams(params_ll_edit);
			ll_edit.setGravity(Gravity.TOP);
			ll_edit.setBackgroundDrawable(ImageManager.getInstance()
					.getDrawable("input_white_foucs.9", context));
			rl_content.addView(ll_edit);
			edit_share_content_text = new EditText(context);
			LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
					-1, -1);
			// The left margin of 3 is raw pixels.
			params10.leftMargin = 3;

			edit_share_content_text.setLayoutParams(params10);
			edit_share_content_text.setGravity(Gravity.TOP);
			edit_share_content_text.setPadding(2, 2, 2, 2);
			edit_share_content_text.setHintTextColor(0xffb1b1b1);
			edit_share_content_text.setTextColor(Color.BLACK);
			edit_share_content_text
					.setBackgroundDrawable(ImageManager.getInstance()
							.getDrawable(null, context));
			edit_share_content_text.setId(generateId());
			edit_share_content_text
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edit_share_content_text.setSingleLine(false);

			ll_edit.addView(edit_share_content_text);
			share_image = new BorderImageView(context, null);
			// Layout params take pixels, so the thumbnail side is dip2px(60). At density 2.0 that
			// is 120 by 120 px, and at density 1.0 it is 60 by 60.
			RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
					dip2px(60), dip2px(60));
			// These margins of 8 are raw pixels on every side, unlike the dp-converted thumbnail
			// size.
			params11.setMargins(8, 8, 8, 8);
			params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			share_image.setLayoutParams(params11);
			// The id must be set here, before im_hand's rules read share_image.getId(). If it were
			// set later, those rules would capture an id that does not refer to share_image.
			share_image.setId(generateId());
			rl_content.addView(share_image);
			
			im_hand = new ImageView(context);
			RelativeLayout.LayoutParams params111 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With right and bottom edges aligned to share_image, im_hand sits over the
			// thumbnail's bottom-right corner.
			params111.addRule(RelativeLayout.ALIGN_RIGHT, share_image.getId());
			params111.addRule(RelativeLayout.ALIGN_BOTTOM, share_image.getId());
			im_hand.setLayoutParams(params111);
			im_hand.setBackgroundDrawable(ImageManager.getInstance()
					.getDrawable("ic_share_detail", context));
			im_hand.setId(generateId());
			rl_content.addView(im_hand);
			
			share_delete = new TextView(context);
			RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(
					-2, -2);
			// The right margin is 6 dp and the bottom margin is 8 dp, placing the label in the
			// content box's bottom-right corner, opposite the thumbnail.
			params12.setMargins(0, 0, dip2px(6), dip2px(8));
			params12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			share_delete.setLayoutParams(params12);
			share_delete.setBackgroundDrawable(ImageManager.getInstance()
					.getDrawable("btn_edit_input_clear.9", context));
			share_delete.setText("150字");
			share_delete.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			share_delete.setPadding(2, 0, 22, 0);
			share_delete.setTextColor(Color.WHITE);
			share_delete.setTextSize(12);
			// Gives press feedback by changing the text colour on finger down and restoring white
			// on finger up.
			share_delete.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						share_delete.setTextColor(0xff0473cb);

						break;
					case MotionEvent.ACTION_UP:
						share_delete.setTextColor(Color.WHITE);
						break;
					}
					// Returning false does not consume the event, so the view's own touch
					// handling, including any click listener, still runs.
					return false;
				}
			});
			rl_content.addView(share_delete);

			/*
			 * 横线
			 */

			LinearLayout line = new LinearLayout(context);
			LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
					-1, 2);
			params13.topMargin = dip2px(20);
			line.setLayoutParams(params13);
			line.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			root.addView(line);
			/*
			 * 
			 * 确定按钮
			 * */
			share_edit_sub_commit = new Button(context);
			LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
					-2,-2);
			params14.topMargin = dip2px(20);
			params14.gravity=Gravity.CENTER;
			share_edit_sub_commit.setLayoutParams(params14);
			share_edit_sub_commit.setBackgroundDrawable(MyButton.setbg(
					ImageManager.getInstance().getDrawable("btn_share.9",
							context), ImageManager.getInstance().getDrawable(
							"btn_share_pressed.9", context),
					ImageManager.getInstance().getDrawable(
							"btn_share_pressed.9", context),
					ImageManager.getInstance().getDrawable(
							"btn_share_diable.9", context)));
			share_edit_sub_commit.setText("分  享");
			// At density 1.5 this gives 120 × 1.5 + 0.5 = 180.5, so 180 px wide; the 40 dp height
			// gives 60.5, so 60 px tall.
			share_edit_sub_commit.setWidth(dip2px(120));
			share_edit_sub_commit.setHeight(dip2px(40));
			share_edit_sub_commit.setTextSize(18);
			share_edit_sub_commit.setTextColor(0xff5c5c5c);
			share_edit_sub_commit.setId(generateId());
			root.addView(share_edit_sub_commit);

			return root;

		}

	}

	/**
	 * Builds a titled list with one row each for sms, renren, wangyi, sina, tencel and more. The
	 * row containers are kept in fields so they can be reached after create().
	 */
	public class Dialog_share {
		/**
		 * Public handle to the last root built. It is null until create() runs.
		 */
		public View root;
		LinearLayout ll_sms;
		LinearLayout ll_renren;
		LinearLayout ll_wangyi;
		LinearLayout ll_sina;
		LinearLayout ll_tencel;
		LinearLayout ll_more;

		public View create() {
			Log.i(TAG, "dialog_share begin inflate");
			// This local variable shadows the root field. The field is filled from it a few lines
			// below, so both refer to the same view.
			LinearLayout root = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
					-1, -1);
			root.setLayoutParams(params1);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER_HORIZONTAL);
			root.setBackgroundColor(0xffffffff);
			this.root = root;
			TextView tv_1 = new TextView(context);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					-1, -2);
			tv_1.setLayoutParams(params2);
			tv_1.setBackgroundColor(0xff2a80cc);
			// A padding of 20 raw pixels on each side, not converted to dp.
			tv_1.setPadding(20, 20, 20, 20);
			tv_1.setText("分享方式");
			tv_1.setTextColor(0xffffffff);
			tv_1.setTextSize(22f);
			tv_1.setId(generateId());

			root.addView(tv_1);

			View view_1 = new View(context);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					-1, 2);
			view_1.setLayoutParams(params3);
			view_1.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_1.setId(generateId());

			root.addView(view_1);

			// The scroll view wraps its content height and sits below the header and divider
			// inside the vertical root.
			ScrollView scrollView = new ScrollView(context);

			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
					-1, -2);
			scrollView.setLayoutParams(params4);
			scrollView.setId(generateId());
			root.addView(scrollView);
			// ScrollView accepts only one direct child, so every row and divider goes into this
			// single vertical container instead of into the ScrollView.
			LinearLayout ll_1 = new LinearLayout(context);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
					-1, -2);

			ll_1.setLayoutParams(params5);
			ll_1.setGravity(Gravity.CENTER_HORIZONTAL);
			ll_1.setOrientation(LinearLayout.VERTICAL);
			ll_1.setId(generateId());
			scrollView.addView(ll_1);

			ll_sms = new LinearLayout(context);
			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_sms.setLayoutParams(params6);
			ll_sms.setGravity(Gravity.CENTER_VERTICAL);
			ll_sms.setOrientation(LinearLayout.HORIZONTAL);
			// Row backgrounds pass null as the fourth drawable to MyButton.setbg. The buttons in
			// Share_content_edit pass a real drawable there.
			ll_sms.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			// The row's 10 px left padding is raw, while the icon's 10 dp padding on each side
			// goes through dip2px.
			ll_sms.setPadding(10, 0, 0, 0);
			ll_sms.setId(generateId());

			ll_1.addView(ll_sms);
			ImageView iv_sms = new ImageView(context);
			LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_sms.setLayoutParams(params7);
			iv_sms.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
			iv_sms.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_sms", context));
			iv_sms.setId(generateId());
			ll_sms.addView(iv_sms);
			TextView tv_sms = new TextView(context);
			LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_sms.setLayoutParams(params8);
			tv_sms.setText("短信分享");
			tv_sms.setTextColor(0xff000000);
			tv_sms.setTextSize(20f);
			tv_sms.setId(generateId());
			ll_sms.addView(tv_sms);
			// A 2-pixel divider drawn with the line.9 drawable separates this row from the next.
			View view_2 = new View(context);

			LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
					-1, 2);
			view_2.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_2.setLayoutParams(params9);

			view_2.setId(generateId());
			ll_1.addView(view_2);

			// Each later row repeats the same steps in the same order: the row container, its
			// background, the icon with dp padding, the 20 sp black label, then a divider.
			ll_renren = new LinearLayout(context);
			LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_renren.setLayoutParams(params10);
			ll_renren.setGravity(Gravity.CENTER_VERTICAL);
			ll_renren.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			ll_renren.setOrientation(LinearLayout.HORIZONTAL);
			ll_renren.setPadding(10, 0, 0, 0);
			ll_renren.setId(generateId());
			ll_1.addView(ll_renren);
			ImageView iv_renren = new ImageView(context);
			LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_renren.setLayoutParams(params11);

			iv_renren.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_renren", context));
			iv_renren.setPadding(dip2px(10), dip2px(10), dip2px(10),
					dip2px(10));
			iv_renren.setId(generateId());
			ll_renren.addView(iv_renren);
			TextView tv_renren = new TextView(context);
			LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_renren.setLayoutParams(params12);
			tv_renren.setText("分享到人人网");
			tv_renren.setTextColor(0xff000000);
			tv_renren.setTextSize(20f);
			tv_renren.setId(generateId());
			ll_renren.addView(tv_renren);

			// Unlike view_2, view_3 and view_4, this divider and view_5 are given no id, so
			// generateId is not advanced for them.
			View view_6 = new View(context);

			LinearLayout.LayoutParams params25 = new LinearLayout.LayoutParams(
					-1, 2);
			view_6.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_6.setLayoutParams(params25);

			ll_1.addView(view_6);

			ll_wangyi = new LinearLayout(context);
			LinearLayout.LayoutParams params26 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_wangyi.setLayoutParams(params26);
			ll_wangyi.setGravity(Gravity.CENTER_VERTICAL);
			ll_wangyi.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			ll_wangyi.setOrientation(LinearLayout.HORIZONTAL);
			ll_wangyi.setPadding(10, 0, 0, 0);
			ll_wangyi.setId(generateId());
			ll_1.addView(ll_wangyi);
			ImageView iv_wangyi = new ImageView(context);
			LinearLayout.LayoutParams params27 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_wangyi.setLayoutParams(params27);

			iv_wangyi.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_wangyi", context));
			iv_wangyi.setPadding(dip2px(10), dip2px(10), dip2px(10),
					dip2px(10));
			iv_wangyi.setId(generateId());
			ll_wangyi.addView(iv_wangyi);
			TextView tv_wangyi = new TextView(context);
			LinearLayout.LayoutParams params28 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_wangyi.setLayoutParams(params28);
			tv_wangyi.setText("分享到网易微博");
			tv_wangyi.setTextColor(0xff000000);
			tv_wangyi.setTextSize(20f);
			tv_wangyi.setId(generateId());
			ll_wangyi.addView(tv_wangyi);

			View view_3 = new View(context);

			LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
					-1, 2);
			view_3.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_3.setLayoutParams(params13);

			view_3.setId(generateId());
			ll_1.addView(view_3);

			ll_sina = new LinearLayout(context);
			LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_sina.setLayoutParams(params14);
			ll_sina.setGravity(Gravity.CENTER_VERTICAL);
			ll_sina.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			ll_sina.setOrientation(LinearLayout.HORIZONTAL);
			ll_sina.setPadding(10, 0, 0, 0);
			ll_sina.setId(generateId());
			ll_1.addView(ll_sina);
			ImageView iv_sina = new ImageView(context);
			LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_sina.setLayoutParams(params15);

			iv_sina.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_sina", context));
			iv_sina.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
			iv_sina.setId(generateId());
			ll_sina.addView(iv_sina);
			TextView tv_sina = new TextView(context);
			LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_sina.setLayoutParams(params16);
			tv_sina.setText("分享到新浪微博");
			tv_sina.setTextColor(0xff000000);
			tv_sina.setTextSize(20f);
			tv_sina.setId(generateId());
			ll_sina.addView(tv_sina);

			View view_4 = new View(context);

			LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
					-1, 2);
			view_4.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_4.setLayoutParams(params17);

			view_4.setId(generateId());
			ll_1.addView(view_4);

			ll_tencel = new LinearLayout(context);
			LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_tencel.setLayoutParams(params18);
			ll_tencel.setGravity(Gravity.CENTER_VERTICAL);
			ll_tencel.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			ll_tencel.setOrientation(LinearLayout.HORIZONTAL);
			ll_tencel.setPadding(10, 0, 0, 0);
			ll_tencel.setId(generateId());
			ll_1.addView(ll_tencel);
			ImageView iv_tencel = new ImageView(context);
			LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_tencel.setLayoutParams(params19);

			iv_tencel.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_qq", context));
			iv_tencel.setPadding(dip2px(10), dip2px(10), dip2px(10),
					dip2px(10));
			iv_tencel.setId(generateId());
			ll_tencel.addView(iv_tencel);
			TextView tv_tencel = new TextView(context);
			LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_tencel.setLayoutParams(params20);
			tv_tencel.setText("分享到腾讯微博");
			tv_tencel.setTextColor(0xff000000);
			tv_tencel.setTextSize(20f);
			tv_tencel.setId(generateId());
			ll_tencel.addView(tv_tencel);

			View view_5 = new View(context);

			LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
					-1, 2);
			view_5.setBackgroundDrawable(ImageManager.getInstance().getDrawable(
					"line.9", context));
			view_5.setLayoutParams(params21);
			ll_1.addView(view_5);

			// The last row; no divider is added after it.
			ll_more = new LinearLayout(context);
			LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(
					-1, -2);
			ll_more.setLayoutParams(params22);
			ll_more.setGravity(Gravity.CENTER_VERTICAL);
			ll_more.setBackgroundDrawable(MyButton.setbg(ImageManager
					.getInstance().getDrawable("bg_list_item_normal.9", context),
					ImageManager.getInstance().getDrawable(
							"bg_list_item_foucs.9", context), ImageManager
							.getInstance().getDrawable("bg_list_item_foucs.9",
									context), null));
			ll_more.setOrientation(LinearLayout.HORIZONTAL);
			ll_more.setPadding(10, 0, 0, 0);
			ll_more.setId(generateId());
			ll_1.addView(ll_more);
			ImageView iv_more = new ImageView(context);
			LinearLayout.LayoutParams params23 = new LinearLayout.LayoutParams(
					-2, -2);
			iv_more.setLayoutParams(params23);

			iv_more.setImageDrawable(ImageManager.getInstance().getDrawable(
					"share_more", context));
			iv_more.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
			iv_more.setId(generateId());
			ll_more.addView(iv_more);
			TextView tv_more = new TextView(context);
			LinearLayout.LayoutParams params24 = new LinearLayout.LayoutParams(
					-2, -2);

			tv_more.setLayoutParams(params24);
			tv_more.setText("更多");
			tv_more.setTextColor(0xff000000);
			tv_more.setTextSize(20f);
			tv_more.setId(generateId());
			ll_more.addView(tv_more);

			// Returns the same LinearLayout already stored in the public root field.
			return root;
		}
	}


}
