/*
 * Builds one ACTION_SEND intent with optional text and an optional local picture, then opens the
 * system chooser so the user picks the app that receives it.
 */
package com.ellaza.android.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 功能: 第三方分享.
 */

public class Share4System {

	/**
	 * 调用三方类型分享.
	 * @param context 上下文
	 * @param share_content 分享的文字内容, 可为null
	 * @param share_picture 分享的图片路径, 可为null
	 */
	public static void toShareSysType(Context context ,String share_content , String share_picture){

		// A null share_content still leaves an empty builder, so EXTRA_TEXT is always set, to ""
		// in that case.
		StringBuilder sb = new StringBuilder("");
		Intent intent = new Intent(Intent.ACTION_SEND);  
		// 设置默认标题    
		intent.putExtra(Intent.EXTRA_SUBJECT, "【图吧地图】");    

		// 设置要默认发送的内容
		if(share_content != null){
			sb.append(share_content);
		}

		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());  
		if(share_picture != null){
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share_picture)));    
		}


		intent.setType("image/png");   
		// 弹出系统的分享方式选择
		context.startActivity(Intent.createChooser(intent, "分享方式"));  
	}
}
