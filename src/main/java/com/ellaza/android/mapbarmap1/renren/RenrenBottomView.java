/*
 * A compound LinearLayout that inflates the Renren bottom bar into itself and finds its five image
 * buttons. addBtnClickListener gives all five one shared listener, which must tell the buttons
 * apart by view id.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.android.mapbarmap1.R;

public class RenrenBottomView extends LinearLayout {
	private ImageView btn_nearby;
	private ImageView btn_route;
	private ImageView btn_navi;
	private ImageView btn_share;
	private ImageView btn_error;
	private View bottom_view;

	public RenrenBottomView(Context context) {
		super(context);
		initView(context);
	}

	public RenrenBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		bottom_view = LayoutInflater.from(context).inflate(
				R.layout.layer_renren_bottom, this, true);
		btn_nearby = (ImageView) bottom_view
				.findViewById(R.id.iv_search_nearby_main);
		btn_route = (ImageView) bottom_view.findViewById(R.id.iv_route_assign);
		btn_navi = (ImageView) bottom_view.findViewById(R.id.iv_to_daohang);
		btn_share = (ImageView) bottom_view.findViewById(R.id.iv_share_friend);
		btn_error = (ImageView) bottom_view.findViewById(R.id.iv_report_error);
	}

	/**
	 * Each call replaces the listener on all five buttons.
	 */
	public void addBtnClickListener(OnClickListener ocl) {
		btn_nearby.setOnClickListener(ocl);
		btn_route.setOnClickListener(ocl);
		btn_navi.setOnClickListener(ocl);
		btn_share.setOnClickListener(ocl);
		btn_error.setOnClickListener(ocl);
	}
}
