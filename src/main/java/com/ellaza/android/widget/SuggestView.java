/*
 * Drives the drop-down itself instead of AutoCompleteTextView's filtering: every text change
 * replaces the adapter's rows with the provider's local rows and, for non-blank text, asks the
 * provider to start a network lookup, which normally calls getSuggests. That request's reply is
 * posted back to the view and appended only if the text still equals the keyword it was made for.
 * mListenTextChange gates the text watcher, and replaceText clears it around a selection so the
 * chosen row does not start a new lookup.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.util.MapHttpHandler;
import com.ellaza.android.net.HttpHandler;

import java.util.ArrayList;

/**
 * 带联想下拉框的输入框: 输入改变时先显示提供者的本地候选行, 再由提供者决定是否请求网络联想词,
 * 网络结果追加在本地候选之后。选中一行时输入框文字换成该行文字。
 */
public class SuggestView extends AutoCompleteTextView {

	/**
	 * Null until setProvider is called; while null, text changes leave the rows untouched.
	 */
	private SuggestAble mProvider;
	private int mDropDownItemResourceId = android.R.layout.simple_dropdown_item_1line;
	private boolean mListenTextChange = true;
	private boolean mShowDropAgain = false;
	/**
	 * Created in the field initializer, so it already exists when the constructor body hands it to
	 * setAdapter.
	 */
	private final SuggestAdapter mAdapter = new SuggestAdapter();

	public SuggestView(Context context) {
		this(context, null);
	}

	public SuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(mAdapter);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (mListenTextChange && mProvider != null) {
					String keyword = s.toString();
					ArrayList<String[]> rows = mProvider.getSuggestList(keyword);
					// A null local list becomes an empty one so network words can still be
					// appended later; setRows copies the list, so addWords never changes the
					// provider's own list.
					mAdapter.setRows(rows == null ? new ArrayList<String[]>() : rows);
					showRows();
					// Blank or whitespace-only text still refreshes the local rows but starts no
					// network request.
					if (keyword.trim().length() > 0) {
						mProvider.getURLSuggestList(keyword);
					}
				}
			}
		});
	}

	public void setProvider(SuggestAble provider) {
		this.mProvider = provider;
	}

	/** 下拉行的布局, 根视图为TextView */
	public void setDropDownItemResourceId(int resId) {
		this.mDropDownItemResourceId = resId;
	}

	/** false时输入改变不再更新候选(程序填入文字时使用) */
	public void setmListenTextChange(boolean listen) {
		this.mListenTextChange = listen;
	}

	/** true时点击输入框再次显示已有的候选 */
	public void setmShowDropAgain(boolean showAgain) {
		this.mShowDropAgain = showAgain;
	}

	/** 向搜索服务器请求keyword的联想词, 返回时若输入未变则追加到下拉框 */
	public void getSuggests(Context context, SuggestionUtil.SuggestType type, String city, final String keyword) {
		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(SuggestionUtil.getUrl(type, city, keyword), HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(true);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String status, byte[] data) {
				// A failed or empty reply leaves the current rows as they are.
				if (responseCode != 200 || data == null) {
					return;
				}
				final ArrayList<String> words = SuggestionUtil.parse(new String(data, java.nio.charset.Charset.forName("UTF-8")));
				// post runs the update on the view's UI thread, where adapter changes and
				// showDropDown belong.
				post(new Runnable() {
					public void run() {
						// Drops stale replies: if "北" was typed and then "北京", the reply for "北"
						// arrives while the text is "北京" and is ignored.
						if (keyword.equals(getText().toString())) {
							mAdapter.addWords(words);
							showRows();
						}
					}
				});
			}
		});
		http.execute();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// A tap re-opens the rows already held only when enabled and the popup is closed; nothing
		// is fetched again.
		if (mShowDropAgain && !isPopupShowing()) {
			showRows();
		}
		return handled;
	}

	/** 候选由本类管理, 不使用自动过滤 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
	}

	/** 选中候选时换文字, 不触发新的联想 */
	@Override
	protected void replaceText(CharSequence text) {
		// The previous value is restored rather than set to true, so a caller that turned
		// listening off keeps it off.
		boolean listen = mListenTextChange;
		mListenTextChange = false;
		super.replaceText(text);
		mListenTextChange = listen;
	}

	private void showRows() {
		// An empty adapter closes the popup; with rows, the popup is opened only once the view has
		// a window token, that is, is attached to a window.
		if (mAdapter.getCount() == 0) {
			dismissDropDown();
		} else if (getWindowToken() != null) {
			showDropDown();
		}
	}

	private class SuggestAdapter extends BaseAdapter implements Filterable {
		private ArrayList<String[]> rows = new ArrayList<String[]>();

		void setRows(ArrayList<String[]> newRows) {
			rows = new ArrayList<String[]>(newRows);
			notifyDataSetChanged();
		}

		void addWords(ArrayList<String> words) {
			for (String word : words) {
				boolean found = false;
				for (String[] row : rows) {
					// Compares only the first column against every row, including words added
					// earlier in this loop: local {"北京", x} and words ["北京", "北海", "北海"] add a
					// single "北海" row with an empty second column.
					found |= word.equals(row[0]);
				}
				if (!found) {
					rows.add(new String[] { word, "" });
				}
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The drop-down layout's root must be a TextView for this cast; a recycled row is
			// reused as it is.
			TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
					mDropDownItemResourceId, parent, false));
			tv.setText(rows.get(position)[0]);
			return tv;
		}

		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Empty results and an empty publishResults mean the filter never changes the
					// rows, even if the framework runs it.
					return new FilterResults();
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// When a row is chosen, this first column is the text the framework hands to
					// replaceText.
					return ((String[]) resultValue)[0];
				}
			};
		}
	}
}
