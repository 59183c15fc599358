/*
 * Builds a single-choice list dialog with an optional title and up to two buttons, laid out from
 * an app layout in a full-screen window. The Builder constructs the dialog at once, and its
 * setters only store values in fields. onCreate, which Dialog runs when the dialog is first shown,
 * sets the layout, finds the views and calls setupView to copy the stored values onto them.
 * Setters must therefore run before the first show, because nothing applies them again. The list
 * click handler and both button handlers share the checked index.
 */
package com.ellaza.android.mapbarmap1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MRotateDialog extends Dialog implements DialogInterface {
	
	/**
	 * Index of the chosen row, 0 by default. Button listeners receive it as their second argument,
	 * and list clicks overwrite it.
	 */
	private int mCheckedItem;
	private ListView mListView;
	private TextView mDialogTitle;
	private boolean mIsSingleChoice = true;
	private CharSequence[] mItems;
	private Button mButtonPositive;
	private Button mButtonNegative;
	
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;
	private OnClickListener mOnClickListener;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private CharSequence mTitle;
	
    /**
     * Passes the checked index to a button's listener in place of a button constant, so a positive
     * listener can read the selection from that argument. A button without a listener does
     * nothing.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mButtonPositive && mPositiveButtonListener != null) {
				mPositiveButtonListener.onClick(MRotateDialog.this, mCheckedItem);
			} else if (v == mButtonNegative && mNegativeButtonListener != null) {
				mNegativeButtonListener.onClick(MRotateDialog.this, mCheckedItem);
			}
		}
	};

	public MRotateDialog(Context context) {
		super(context);
		// A window feature must be requested before content is set, or Android throws. So this
		// line comes before any setContentView, the Builder's included.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag hides the status bar while this window is on top.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		getWindow().setContentView(R.layout.rotate_alert_dialog);
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setBackgroundDrawableResource(R.drawable.empty);
		mDialogTitle = (TextView) getWindow().findViewById(R.id.dialog_title);
		mListView = (ListView) getWindow().findViewById(R.id.dialog_list);
		mButtonPositive = (Button) getWindow().findViewById(R.id.button1);
		mButtonNegative = (Button) getWindow().findViewById(R.id.button2);
		// Volume keys change media volume while the dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The views exist only after the layout is set above, so setupView must come last.
		setupView();
	}
	
	private void setParameter(CharSequence[] items, int checkedItem, OnClickListener onClickListener) {
		mItems = items;
    	mOnClickListener = onClickListener;
    	// An index at or past the end is ignored and the old value stays. For three items,
    	// checkedItem 5 leaves mCheckedItem at 0, so the first row gets checked. A negative index
    	// is stored, and setupView then checks no row.
    	if (items != null && checkedItem < items.length) {
    		mCheckedItem = checkedItem;
    	}
    	mIsSingleChoice = true;
	}
	
	/**
	 * Only stores the title, which reaches the view in setupView, so a call after the first show
	 * has no visible effect.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	/**
	 * The int form resolves a string resource through the dialog's context at call time.
	 */
	private void setPositiveButton(int text, OnClickListener listener) {
		mPositiveButtonText = getContext().getText(text);
		mPositiveButtonListener = listener;
	}
	
	private void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}
	
	private void setNegativeButton(int text, OnClickListener listener) {
		mNegativeButtonText = getContext().getText(text);
		mNegativeButtonListener = listener;
	}
	
	private void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}
	
	private void apply() {
		// Do nothing
	}

	private void setupView() {
		// An empty title keeps whatever text the layout gives the title view.
		if (!TextUtils.isEmpty(mTitle)) {
			mDialogTitle.setText(mTitle);
		}
		mButtonPositive.setOnClickListener(mButtonHandler);
		// A button with empty text is hidden, so a dialog built without buttons shows none.
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mPositiveButtonText);
			mButtonPositive.setVisibility(View.VISIBLE);
		}
		
		mButtonNegative.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mNegativeButtonText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			mButtonNegative.setText(mNegativeButtonText);
			mButtonNegative.setVisibility(View.VISIBLE);
		}
		
		// With no items, the list gets no adapter and no click handling.
		if (mItems != null && mItems.length > 0) {
			int layoutId = mIsSingleChoice ? R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item;
			// Each row layout needs a view with the id reality_type_item, which the adapter fills
			// with the item text.
			ListAdapter adapter = new ArrayAdapter<CharSequence>(getContext(), layoutId, R.id.reality_type_item, mItems);
			mListView.setAdapter(adapter);
			if (mIsSingleChoice) {
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			if (mCheckedItem > -1 && mCheckedItem < mItems.length) {
				mListView.setItemChecked(mCheckedItem, true);
				// Scrolls the list so that the preset row is in view.
				mListView.setSelection(mCheckedItem);
			}
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Records the tapped row so that a later button press reports it. In
					// single-choice mode the dialog stays open.
					mCheckedItem = position;
					if (mOnClickListener != null) {
						mOnClickListener.onClick(MRotateDialog.this, position);
					}
					if (!mIsSingleChoice) {
						MRotateDialog.this.dismiss();
						return;
					}
				}
			});
		}
	}

	/**
	 * Holds one dialog from construction on. Each call forwards to that dialog and returns the
	 * builder.
	 */
	public static class Builder {
		
		private MRotateDialog mRotateDialog;
		
		public Builder(Context context) {
	        mRotateDialog = new MRotateDialog(context);
		}
		
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener onClickListener) {
			mRotateDialog.setParameter(items, checkedItem, onClickListener);
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			mRotateDialog.setTitle(title);
			return this;
		}
		
		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			mRotateDialog.setOnKeyListener(onKeyListener);
			return this;
		}
		
		public Builder setPositiveButton(int text, OnClickListener listener) {
			mRotateDialog.setPositiveButton(text, listener);
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
			mRotateDialog.setPositiveButton(text, listener);
			return this;
		}
		
		public Builder setNegativeButton(int text, OnClickListener listener) {
			mRotateDialog.setNegativeButton(text, listener);
			return this;
		}
		
		public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			mRotateDialog.setNegativeButton(text, listener);
			return this;
		}
		
		public Builder setContentView(View view) {
			mRotateDialog.setContentView(view);
			return this;
		}
		
		/**
		 * Returns the same instance on every call, so repeated create or show calls all act on one
		 * dialog.
		 */
		public MRotateDialog create() {
			mRotateDialog.apply();
			return mRotateDialog;
		}
		
		public MRotateDialog show() {
			MRotateDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
	
}
