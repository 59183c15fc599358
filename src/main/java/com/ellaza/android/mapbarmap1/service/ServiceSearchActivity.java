/*
 * A search screen whose keyword field suggests earlier searches from history category 3. When go
 * is pressed, a non-empty keyword is saved to that history and wrapped as {"key": keyword}. It is
 * then handed to the static mActivity's web view by posting a JavaScript setSearch call to that
 * activity's handler, and the screen navigates back. mActivity must be assigned before go is
 * pressed. The go button is enabled only while the field holds text.
 */
package com.ellaza.android.mapbarmap1.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.mapbarmap1.util.SuggestionProviderUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.widget.SuggestAble;
import com.ellaza.android.widget.SuggestView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class ServiceSearchActivity extends MapJumpActivity implements
		View.OnClickListener {

	private SuggestView sv_service;
	private Button btn_search_go;
	private ImageButton imgbtn_clear;
	private final String json_key = "key";
	/** The portal that opened this screen, handed over by the bridge: an activity can't travel in extras. */
	static ServiceWebActivity mActivity;
	public final static String BUNDLE_KEY_ACTIVITY = "key_activity";
	public final static String BUNDLE_KEY_JSON_NAME = "key_json";
	private JSONObject json;
	private LinearLayout linnerMain;
	private LinearLayout linnerYinying;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On API level 11 and above this returns false, so no options menu is shown; older levels
		// use the inherited behaviour.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layar_function_search_view);

		this.sv_service = (SuggestView) this
				.findViewById(R.id.sv_search_service_keyword);// 关键字输入框
		this.btn_search_go = (Button) this.findViewById(R.id.bu_search_service_go);// 搜索按钮
		this.imgbtn_clear = (ImageButton) this
				.findViewById(R.id.ib_service_round_clean);// 清空按钮

		this.btn_search_go.setOnClickListener(this);
		this.imgbtn_clear.setOnClickListener(this);

		// The watcher keeps the go button's enabled state in step with the field's text.
		this.sv_service.addTextChangedListener(tw);
		this.sv_service.setDropDownItemResourceId(R.layout.station_spinner_item);
		this.sv_service.setProvider(new SuggestAbleListener());
		linnerMain = (LinearLayout) this
				.findViewById(R.id.ll_service_search_key_main);// 主视图
		linnerYinying = (LinearLayout) this
				.findViewById(R.id.ll_service_yinying);// 蒙版
		/* 设置动画 */
		Animation anim_scale = AnimationUtils.loadAnimation(this, R.anim.scale);
		linnerMain.setAnimation(anim_scale);
		Animation anim_alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_route);
		linnerYinying.setAnimation(anim_alpha);

	}

	/**
	 * Supplies the dropdown entries for the typed keyword from history category 3.
	 */
	private class SuggestAbleListener implements SuggestAble {

		@Override
		public ArrayList<String[]> getSuggestList(String keyword) {
			// 检索历史公用类检索
			ArrayList<String[]> newResult = new ArrayList<String[]>();
 
			// Entries beyond the first five are deleted from stored history, not just hidden, so
			// typing prunes the history. For example, with seven matches, indices 0–4 are kept and
			// 5 and 6 are deleted.
			ArrayList<String> suggesttions = SuggestionProviderUtil
					.getAlls(ServiceSearchActivity.this, keyword, 3);
			// 返回前5条信息，其余的删除
			if (suggesttions.size() > 5) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < suggesttions.size(); i++) {
					if (i < 5)
						list.add(suggesttions.get(i));
					else
						SuggestionProviderUtil.deleteSuggestion(
								ServiceSearchActivity.this, suggesttions.get(i),
								3, null);
				}
				suggesttions = list;
			}
			// Each suggestion becomes a two-element row holding the text and an empty second
			// column.
			for(String value:suggesttions  ) {
				newResult.add(new String[]{value,""});
			}

			return newResult;
		}

		/**
		 * URL suggestions are not used by this screen; the method does nothing.
		 */
		@Override
		public void getURLSuggestList(String keyword) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Focuses the field, raises the soft keyboard and empties the text; the emptied text makes
		// the watcher disable go.
		case R.id.ib_service_round_clean:// 清空输入信息
			// 获得焦点并打开输入法
			sv_service.requestFocus();
			InputMethodManager immstart = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			immstart.showSoftInput(sv_service, 0);
			sv_service.setText("");
			break;
		case R.id.bu_search_service_go:
			String keyword = sv_service.getText().toString();
			// Nothing happens unless Utils.isStrAvail accepts the keyword.
			if (Utils.isStrAvail(keyword)) { 
				SuggestionProviderUtil.insertSuggestion(this, keyword, 3, null);
				json = new JSONObject();
				try {
					json.put(json_key, keyword);
				} catch (JSONException e) { 
					e.printStackTrace();
				}
				// The runnable reads the json field when it runs, and drives the portal's web view
				// through the portal's own handler.
				mActivity.handler.post(new Runnable() {

					@Override
					public void run() {

						// The JSON text is placed inside single quotes in a javascript: URL; for
						// example, keyword abc yields javascript:setSearch('{"key":"abc"}').
						mActivity.wv_myWebView.loadUrl("javascript:setSearch('"
								+ json.toString() + "')");
					}
				});

				// Navigation back happens right after posting, so the web call may run after this
				// screen starts closing.
				super.goBack(this);
			}
			break;
		}
	}

	/*
	 * 搜索文字变化的监听事件,监听文字变化，使按钮状态发生变化
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String txt = s.toString(); 
			// An empty field disables go, and any text enables it.
			if (txt == null || "".equals(txt)) {
				btn_search_go.setEnabled(false);
			} else {
				btn_search_go.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/*
	 * 返回监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean v = false;
		switch (keyCode) {
		// Back is consumed and routed through goBack; other keys fall through to the inherited
		// handling.
		case KeyEvent.KEYCODE_BACK:
			super.goBack(this);
			v = true;
			return v;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the statistics hooks see each pause and resume.
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

}
