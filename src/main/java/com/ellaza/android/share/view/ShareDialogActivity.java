/*
 * Shows a share dialog, or skips it and hands the content straight to the system share flow.
 * onCreate reads the content, file path and flags from the launching intent's extras. It then
 * either delegates to Share4System and finishes, or builds the dialog through LayoutManager and
 * shows it. Each click routes to system share, to SMS, or to ShareEditActivity with a numeric
 * target index, and then closes this activity.
 */
package com.ellaza.android.share.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellaza.android.share.Share4System;
import com.ellaza.android.share.constant.Configs;

import java.io.File;
import java.io.IOException;

/**
 * 分享
 */
public class ShareDialogActivity extends Activity implements OnClickListener {
	String content;
	String file_path;
	boolean share_system_type = false;
	boolean isshow = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Build.VERSION.SDK is a string and is parsed here; on API 11 and above this returns false
		// so no options menu appears.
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
		// Fills the static LayoutManager.metric with the display metrics; loadImage reads that
		// shared object afterwards.
		getWindowManager().getDefaultDisplay().getMetrics(LayoutManager.metric);
		
		mIntent = getIntent();
		Bundle extra = mIntent.getExtras();
		if(extra != null){
			content = extra.getString(Configs.EXTRA_CONTENT);
			file_path = extra.getString(Configs.EXTRA_FILE_PATH);
			share_system_type =  extra.getBoolean(Configs.SHSARE_TYPE_STSTEM);
			// EXTRA_SHOW_PIC defaults to true when absent; with no extras at all, the field
			// initialisers hold instead.
			isshow = extra.getBoolean(Configs.EXTRA_SHOW_PIC,true);//是否显示
		}
		if(share_system_type){
			Share4System.toShareSysType(this,content, file_path);
			// Finishes without ever calling setContentView, so no dialog is drawn in system-share
			// mode.
			this.finish();
		}else{
			loadImage(LayoutManager.metric);
			InitLayout();
			
			setContentView(v_dialog_share);
			// Only a file and no text: SMS is hidden.
			if(TextUtils.isEmpty(content)&&!TextUtils.isEmpty(file_path)){
				mLl_sms.setVisibility(View.GONE);//文字为空，把短信隐藏
			}
		}
	}

	/**
	 * An IOException from either load is only printed, and the dialog is still built and shown.
	 */
	private void loadImage(DisplayMetrics _metric) {
		ImageManager.getInstance().setmetric(LayoutManager.metric);
		try {
			ImageManager.getInstance().LoadImageDrawable();
			ImageManager.getInstance().LoadImageDrawablelmh();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void InitLayout(){
		LayoutManager lm = new LayoutManager(ShareDialogActivity.this);
		LayoutManager.Dialog_share dialog_share = lm.new Dialog_share();
		v_dialog_share = dialog_share.create();
		mLl_sms = dialog_share.ll_sms;
		mLl_sina = dialog_share.ll_sina;
		mLl_rere = dialog_share.ll_renren;
		mLl_wangyi = dialog_share.ll_wangyi;
		mLl_tencel = dialog_share.ll_tencel;
		mLl_more = dialog_share.ll_more;//系统分享
		
		mLl_sms.setOnClickListener(this);
		mLl_sina.setOnClickListener(this);
		mLl_rere.setOnClickListener(this);
		mLl_wangyi.setOnClickListener(this);
		mLl_tencel.setOnClickListener(this);
		mLl_more.setOnClickListener(this);
	}

	private View v_dialog_share;
	private LinearLayout mLl_sms;
	private LinearLayout mLl_sina;
	private LinearLayout mLl_rere;
	private LinearLayout mLl_wangyi;
	private LinearLayout mLl_tencel;
	private LinearLayout mLl_more;
	private Intent mIntent;
	@Override
	public void onClick(View v) {
		if(v.getId() == mLl_more.getId()){//系统分享
			// Re-reads content and path from the launching intent rather than from the fields.
			Share4System.toShareSysType(this,mIntent.getStringExtra(Configs.EXTRA_CONTENT), mIntent.getStringExtra(Configs.EXTRA_FILE_PATH));
		}else if(v.getId() == mLl_sms.getId()){//分享到短信
			openSms();
		}else{//其余
			Intent intent = new Intent(ShareDialogActivity.this,ShareEditActivity.class);
			if(mIntent.getExtras() != null)
				intent.putExtras(mIntent.getExtras());
			// Indices map as sina 0, renren 1, tencel 2, wangyi 3; any other view gets no
			// SHARE_CONFIGS extra.
			if(v.getId() == mLl_sina.getId()){
				intent.putExtra("SHARE_CONFIGS", 0);
			}else if(v.getId() == mLl_rere.getId()){
				intent.putExtra("SHARE_CONFIGS", 1);
			}else if(v.getId() == mLl_tencel.getId()){
				intent.putExtra("SHARE_CONFIGS", 2);
			}else if(v.getId() == mLl_wangyi.getId()){
				intent.putExtra("SHARE_CONFIGS", 3);
			}
			startActivity(intent);
		}
		
		// Runs after every branch, so any click closes the dialog once the next screen is
		// launched.
		finish();
	}
	private void openSms() {
		try{
			Intent sendMSGIntent = new Intent(Intent.ACTION_SEND);
			// Targets the stock messaging compose screen; if that launch throws, the catch block
			// rebuilds the same intent without a component so any ACTION_SEND handler can take it.
			sendMSGIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
			sendMSGIntent.putExtra("sms_body", content);//内容
			sendMSGIntent.putExtra("compose_mode", false);
			sendMSGIntent.putExtra("exit_on_sent", true);
			// A missing file only shows a toast; the text is still sent without an attachment.
			if(isshow&&!TextUtils.isEmpty(file_path)){
				File file = new File(file_path);  
				if(file.exists()){
					sendMSGIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(file_path)));
				}else{
					Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
				}
			}
			// The type stays image/jpeg even when nothing is attached.
			sendMSGIntent.setType("image/jpeg");
			startActivity(sendMSGIntent);
		}catch(Exception e){
			Intent sendMSGIntent = new Intent(Intent.ACTION_SEND);
			sendMSGIntent.putExtra("sms_body", content);//内容
			sendMSGIntent.putExtra("compose_mode", false);
			sendMSGIntent.putExtra("exit_on_sent", true);
			if(isshow&&!TextUtils.isEmpty(file_path)){
				File file = new File(file_path);  
				if(file.exists()){
					sendMSGIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(file_path)));
				}else{
					Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
				}
			}
			sendMSGIntent.setType("image/jpeg");
			startActivity(sendMSGIntent);
		}
	}
}
