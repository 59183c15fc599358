/*
 * Shows a single info bubble on the map for a chosen marker and turns taps on it into actions such
 * as nearby search, route or navigation, a detail page, or, in pick-point mode, handing back a
 * coordinate. addOverlay wraps the title, truncates the address and computes mTipRect relative to
 * the marker; draw, getBounds and isInTheTip all read that rect, so a marker must be added before
 * they are used. The map engine reports which part of the selected annotation was hit through
 * onAnnotationClicked, which sets the inTheTip, isClickCallIcon and isClickRouteIcon flags.
 * onTouchEvent then acts on those flags on ACTION_UP and clears them. Only the first marker in
 * mOverlays is drawn or acted on, and clean() empties every piece of per-tip state.
 */
package com.ellaza.android.mapbarmap1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ellaza.android.mapbarmap1.pojo.MMarker;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.mapbarmap1.renren.RenrenActivityDetailActivity;
import com.ellaza.android.mapbarmap1.renren.RenrenFriendPoiDetailActivity;
import com.ellaza.android.mapbarmap1.route.RouteActivity;
import com.ellaza.android.mapbarmap1.search.POIDetailActivity;
import com.ellaza.android.mapbarmap1.search.SearchActivity;
import com.ellaza.android.mapbarmap1.search.StationDetailActivity;
import com.ellaza.android.mapbarmap1.util.DialogUtil;
import com.ellaza.android.mapnavi.MapNaviActivity;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.tools.Utils;
import com.renren.mobile.rmsdk.place.ActivityPoiItem;

import java.util.ArrayList;

public class TipItemizedOverlay extends ItemizedOverlay<MMarker> {

	/**
	 * 利用一个数组的8个index表示8种点击状态 0.非focus，非选中，未点击 1.非focus，非选中，点击
	 * 2.非focus，选中，未点击 3.非focus，选中，点击 4.focus，非选中，未点击 5.focus，非选中，点击 6.focus，选中，未点击
	 * 7.focus，选中，点击
	 */
	private static final int[][] ITEM_STATE_TO_STATE_SET = { { -android.R.attr.state_focused,
			-android.R.attr.state_selected, -android.R.attr.state_pressed },
			{ -android.R.attr.state_focused, -android.R.attr.state_selected, android.R.attr.state_pressed },
			{ -android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed },
			{ -android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_pressed },
			{ android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed },
			{ android.R.attr.state_focused, -android.R.attr.state_selected, android.R.attr.state_pressed },
			{ android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed },
			{ android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_pressed } };

	/**
	 * Application context taken in the constructor; used for resources and for the gesture
	 * detector.
	 */
	private Context mContext;

	/**
	 * Backs size() and createItem(); draw and the touch handlers only ever use index 0.
	 */
	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();

	/**
	 * Default marker drawable; addOverlay sets its bounds to mTipRect.
	 */
	private Drawable marker = null;

	// 获取Map上的point 投射到地图时，其值为true
	private boolean isGetMapPoint = false;
	// 是否是我的位置
	private boolean isMylocation = false;
	// 判断是否在tip类上
	private boolean inTheTip = false;

	/**
	 * Bubble background used in detail mode; draw sets its state to row 0 or row 1 of
	 * ITEM_STATE_TO_STATE_SET, which gives the pressed look while inTheTip is set.
	 */
	Drawable cutMarker;

	private Paint mPaint;

	/**
	 * Wrapped title lines built by addOverlay and drawn top to bottom; only clean() clears them,
	 * so lines from successive addOverlay calls accumulate until then.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();

	/**
	 * Address text after trimming and "..." truncation; null when the marker has no snippet, and
	 * then draw skips the gray line.
	 */
	private String mSnippet;

	/** tip 的最大宽度 **/
	private static int TIP_MAX_WIDTH = 300;
	/** 标题的字体大小 **/
	private static int TITLE_FONT_SIZE = 24;
	/** 地址的字体大小 **/
	private static int ADDRESS_FONT_SIZE = 20;

	/**
	 * Copied from the most recently added marker; when true, the bubble is 50 px wider and gets
	 * side call and route panels that also widen getBounds.
	 */
	private boolean mIsDetailTip = true;

	// 详情Tip绘制时的位置
	private Rect mTipRect;

	// 打电话Icon
	private Drawable mCallImgIcon;
	// 路线Icon
	private Drawable mRouteImgIcon;
	// 打电话图标绘制的位置
	private Rect mCallIconRect;
	// 路线图标绘制的位置
	private Rect mRouteIconRect;
	// 路线图标后的箭头
	private Drawable mGuideImgIcon;

	// 电话可以使用
	private boolean mIsAvailPhone = false;

	// 打电话点击区域
	private boolean isClickCallIcon = false;

	// 路线点击区域
	private boolean isClickRouteIcon = false;

	/**
	 * Side panel drawables; addOverlay sets their width to the intrinsic width plus padding and
	 * their height to the tip height, and draw uses the call panel width to shift the bubble
	 * right.
	 */
	private Drawable mCallImg;
	private Drawable mRouteImg;
	private MapBaseActivity mMapBaseActivity;

	/**
	 * Read once in the constructor; the 450 and 750 thresholds on both sides pick one of three
	 * sets of layout offsets in addOverlay and draw.
	 */
	private int screenWidth;
	private int screenHeight;
	private Rect myBounds;

	/**
	 * Receives every touch event from onTouchEvent, so long press, scroll and single tap are
	 * detected alongside the tip handling.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Runs reverse geocoding for the pixel where a long press happened.
	 */
	private TipOverLayHttpHandler mapBaseUtil;

	public TipItemizedOverlay(Drawable defaultMarker, MapBaseActivity mapViewActivity) {
		super(defaultMarker);
		super.setWillNotDraw(false);
		cutMarker = mapViewActivity.getResources().getDrawable(R.drawable.tip_pointer_button_top_cut);

		this.mContext = mapViewActivity.getApplicationContext();
		marker = defaultMarker;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mMapBaseActivity = mapViewActivity;
		screenWidth = mMapBaseActivity.getScreenWidth();
		screenHeight = mMapBaseActivity.getScreenHeight();

		try {
			// These size fields are static, so each new instance rewrites them for every instance.
			// Example: on an 800x480 screen the larger side, 800, is at least 700, giving width
			// 270 and fonts 24 and 20; on 480x320 the larger side is 480, giving 190, 16 and 14.
			int maxSide = Math.max(screenWidth, screenHeight);
			if (maxSide >= 700) {
				TIP_MAX_WIDTH = 270;
				TITLE_FONT_SIZE = 24;
				ADDRESS_FONT_SIZE = 20;
			} else if (maxSide >= 400) {
				TIP_MAX_WIDTH = 190;
				TITLE_FONT_SIZE = 16;
				ADDRESS_FONT_SIZE = 14;
			} else {
				TIP_MAX_WIDTH = 140;
				TITLE_FONT_SIZE = 14;
				ADDRESS_FONT_SIZE = 12;
			}
		} catch (Exception e) {
		}
		populate();

		mapBaseUtil = new TipOverLayHttpHandler(mMapBaseActivity);

		mGestureDetector = new GestureDetector(mContext, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				
				// Long press geocodes only when the map allows long press, the view type is not 2,
				// the touch did not act on the tip, and pick-point mode is off; it also turns
				// track mode off.
				if (mMapBaseActivity.getMapView().canLongpress() && MapViewActivity.getViewType()!= 2) {
					if (!mMapBaseActivity.getMapView().canLongpress()) {
					}
					if (!isTipAction && !isGetMapPoint) {
						int x = (int) e.getX();
						int y = (int) e.getY();
						((MapApplication) mMapBaseActivity.getApplicationContext()).setTrackMode(false);
						mapBaseUtil.getGeoCoding(x, y);
					}

				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Marks the gesture as a drag so that ACTION_UP in onTouchEvent skips every click
				// action.
				isMove = true;
				((MapApplication) mMapBaseActivity.getApplicationContext()).setTrackMode(false);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// A tap anywhere except on the tip closes the tip.
				if (!isTipAction) {
					hideLocationTip();
				}

				return super.onSingleTapUp(e);
			}

		});

		mCallImg = mContext.getResources().getDrawable(R.drawable.tip_pointer_left);
		mCallImgIcon = mContext.getResources().getDrawable(R.drawable.phone_selector);
		// Bounds are centered on the origin, so the icon is drawn centered on the point it is
		// placed at. Example: a 40x30 icon gets (-20,-15,20,15).
		int tmpW = mCallImgIcon.getIntrinsicWidth() / 2;
		int tmpH = mCallImgIcon.getIntrinsicHeight() / 2;
		mCallImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);
		mRouteImg = mContext.getResources().getDrawable(R.drawable.tip_pointer_right);
		mRouteImgIcon = mContext.getResources().getDrawable(R.drawable.bubble_directions);
		tmpW = mRouteImgIcon.getIntrinsicWidth() / 2;
		tmpH = mRouteImgIcon.getIntrinsicHeight() / 2;
		mRouteImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);

		mGuideImgIcon = mContext.getResources().getDrawable(R.drawable.ic_list_more);
		tmpW = mGuideImgIcon.getIntrinsicWidth() / 2;
		tmpH = mGuideImgIcon.getIntrinsicWidth() / 2;
		mGuideImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);

		// Fill paint that highlights the pressed call or route panel in draw.
		callPaint = new Paint();
		callPaint.setStyle(Paint.Style.FILL);
		callPaint.setColor(Color.parseColor("#FEE68D"));
	}

	public void setIsMyLocation(boolean myloc) {
		isMylocation = myloc;
	}

	public boolean isGetMapPoint() {
		return isGetMapPoint;
	}

	/**
	 * postInvalidate requests the redraw that removes the bubble, and it may be called off the UI
	 * thread.
	 */
	public void hideLocationTip() {
		clean();
		mMapBaseActivity.getMapView().postInvalidate();
	}

	/**
	 * Pick-point mode changes onTap and onTouchEvent to selecting a location and blocks long-press
	 * geocoding.
	 */
	public void setGetMapPoint(boolean getMapPoint) {
		this.isGetMapPoint = getMapPoint;
	}

	@Override
	protected MMarker createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * Depends on mTipRect, which only addOverlay sets. In detail mode the rect widens by both
	 * panel widths. Example: tip (-100,-80,100,0) with 60 px panels becomes (-160,-80,160,0).
	 */
	@Override
	public Rect getBounds() {
		myBounds = new Rect(mTipRect.left, mTipRect.top, mTipRect.right, mTipRect.bottom);

		if (mIsDetailTip) {
			myBounds = new Rect(mTipRect.left - mCallImg.getBounds().width(), mTipRect.top, mTipRect.right
					+ mRouteImg.getBounds().width(), mTipRect.bottom);
		}

		return myBounds;
	}

	/*
	 * 新增overlay
	 */
	public void addOverlay(MMarker overlay) {
		// A null marker is ignored and leaves the state unchanged.
		if(overlay == null) return;
		// Markers with a non-zero id are also selected in the GL engine with their title and
		// snippet; detail tips first get the left and right ids 102 and 101.
		if (overlay.getMMarkerId() != 0) {
			if (overlay.mIsDetailTip) {
				overlay.setMMarkerIDLeft(102);
				overlay.setMMarkerIDRight(101);
			}
			// 引擎按标题和地址排出选中标注的气泡，点击时报告点中的部分(onAnnotationClicked)
			overlay.mAnnot.setTitle(overlay.getTitle());
			overlay.mAnnot.setSubtitle(overlay.getSnippet());
			GLOverlayManager.selectAnnotation(overlay.mAnnot);
		}

		mIsDetailTip = overlay.mIsDetailTip;
		mIsAvailPhone = overlay.mIsAvailPhone;
		// The call panel shows a different icon from the one the constructor loaded; tapping that
		// panel runs searchClicked, a nearby search.
		mCallImgIcon = mContext.getResources().getDrawable(R.drawable.bubble_nearby);
		int tmpW = mCallImgIcon.getIntrinsicWidth() / 2;
		int tmpH = mCallImgIcon.getIntrinsicHeight() / 2;
		mCallImgIcon.setBounds(-tmpW, -tmpH, tmpW, tmpH);
		String name = overlay.getTitle();
		mPaint.setTextSize(TITLE_FONT_SIZE);
		int len = name.length();
		// Height grows negative because the bubble sits above the anchor: two font sizes of
		// padding, minus one title font per line, minus one address font if an address is present.
		int h = -2 * TITLE_FONT_SIZE;
		int w;
		String title = name;
		float wTitle = mPaint.measureText(title, 0, len);
		float wTmp = wTitle;
		// Titles wider than TIP_MAX_WIDTH are cut one character at a time until the prefix fits.
		// That prefix becomes a line, and the remainder is measured again; if it fits it becomes
		// the last line, otherwise the loop keeps trimming it. wTmp tracks the widest line.
		if (wTitle <= TIP_MAX_WIDTH) {
			mTitles.add(title);
			h += -1 * TITLE_FONT_SIZE;
		} else {
			wTmp = 0;
			while (wTitle > TIP_MAX_WIDTH) {
				len -= 1;
				title = name.substring(0, len);
				wTitle = mPaint.measureText(title, 0, title.length());
				if (wTitle <= TIP_MAX_WIDTH) {
					wTmp = Math.max(wTmp, wTitle);
					mTitles.add(title);
					h += -1 * TITLE_FONT_SIZE;
					name = name.substring(len);
					title = name;
					len = title.length();
					wTitle = mPaint.measureText(title, 0, len);
					if (wTitle <= TIP_MAX_WIDTH) {
						wTmp = Math.max(wTmp, wTitle);
						mTitles.add(title);
						h += -1 * TITLE_FONT_SIZE;
						break;
					}
				}
			}
		}
		// From here on, wTitle holds the widest emitted line rather than the full title width.
		wTitle = wTmp;

		// 计算地址的宽度
		String address = overlay.getSnippet();
		String snippet = address;

		float wSnippet = 0;
		// With a null address, wSnippet stays 0 and no address line is counted.
		if (address != null) {
			mPaint.setTextSize(ADDRESS_FONT_SIZE);
			snippet = snippet.trim();
			len = snippet.length();
			wSnippet = mPaint.measureText(snippet, 0, len);
			// While the trimmed address is too wide, a prefix of the original address one
			// character shorter each pass, plus "...", is measured until it fits.
			while (wSnippet > TIP_MAX_WIDTH) {
				len -= 1;
				snippet = address.substring(0, len) + "...";
				wSnippet = mPaint.measureText(snippet, 0, snippet.length());
			}
		}

		mSnippet = snippet;
		if ((snippet != null) && (snippet.length() > 0)) {
			h += -1 * ADDRESS_FONT_SIZE;
		}

		// Enforces a minimum height of route icon height plus two address fonts. Example: icon 40
		// and font 20 give a minimum of 80; one 24 px title line plus an address gives -48-24-20 =
		// -92, which is kept.
		if (Math.abs(h) < (mRouteImgIcon.getIntrinsicHeight() + ADDRESS_FONT_SIZE * 2)) {
			h = -1 * (mRouteImgIcon.getIntrinsicHeight() + ADDRESS_FONT_SIZE * 2);
		}

		// Width is the wider of title and address plus 12, at least 50, plus 50 in detail mode.
		// Example: widest text 180 gives 192, then 242.
		if (wTitle > wSnippet) {
			w = (int) wTitle + 12;
		} else {
			w = (int) wSnippet + 12;
		}

		if (w < 50) {
			w = 50;
		}

		if (mIsDetailTip) {
			w += 50;
		}

		// The rect is relative to the marker's offset point and lies above it because h is
		// negative. Example for the middle bucket: w 242, h -92 and zero offsets give
		// (-125,-92,119,0). The small and large buckets shift it 8 px down or up.
		if (screenWidth < 750 && screenHeight < 750) {
			if (screenWidth < 450 && screenHeight < 450) {
				if (mIsDetailTip) {
					mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth() + 13, -h);
					mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth() + 13, -h);
				}
				mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX, overlay.offsetY + h + 8, w / 2 - 2 + overlay.offsetX, overlay.offsetY + 8);
			} else {
				if (mIsDetailTip) {
					mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth() + 30, -h);
					mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth() + 30, -h);
				}
				mTipRect = new Rect(-w / 2 - 4 + overlay.offsetX, overlay.offsetY + h, w / 2 - 2 + overlay.offsetX, overlay.offsetY);
			}

		} else {
			if (mIsDetailTip) {
				mCallImg.setBounds(0, 0, mCallImg.getIntrinsicWidth() + 32, -h);
				mRouteImg.setBounds(0, 0, mRouteImg.getIntrinsicWidth() + 32, -h);
			}
			mTipRect = new Rect(-w / 2 - 14 + overlay.offsetX, overlay.offsetY + h - 8, w / 2 + 2 + overlay.offsetX, overlay.offsetY - 8);
		}
		// Both backgrounds share the tip rect, so whichever one draw picks covers the same area.
		marker.setBounds(mTipRect);
		cutMarker.setBounds(mTipRect);

		// The marker is appended only after its layout is computed; populate() then runs again, as
		// it does after every change to the list.
		mOverlays.add(overlay);
		populate();
	}

	/**
	 * 清理Overlays
	 */
	public void clean() {
		// The engine's selected annotation is deselected, and removed only when its icon id is
		// 1101 or 2009.
		GLAnnotation annot = GLOverlayManager.unselectAnnotation();
		if (annot != null) {
			int iconId = annot.getIconId();
			if (iconId == 1101 || iconId == 2009) {
				GLOverlayManager.removeAnnotation(annot);
			}
		}
		mOverlays.clear();
		mTitles.clear();
		// Resetting the focus index and inTheTip keeps a stale press from surviving into the next
		// tip.
		setLastFocusedIndex(-1);
		inTheTip = false;
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// With no marker and no mTipRect, nothing is drawn.
		if (size() == 0)
			return;

		// Returns after drawing the first marker; an exception skips the rest of that marker and
		// moves to the next.
		for (MMarker marker : mOverlays) {

			try {

				String snippet = mSnippet;
				Rect tipBounds = marker.getMarker(0).getBounds();
				// The drawing origin starts at the negated top-left of mTipRect; in detail mode it
				// moves right by the call panel width so the panel fits on the left.
				Point point = new Point(-mTipRect.left, -mTipRect.top);

				// Index 0 is the unfocused, unselected, not pressed state; index 1 adds pressed
				// while the tip is touched.
				int stateIndex = 0;
				if (inTheTip) {
					stateIndex = 1;
				}

				if (mIsDetailTip) {
					point.x += mCallImg.getBounds().width();
					cutMarker.setState(ITEM_STATE_TO_STATE_SET[stateIndex]);
					drawAt(canvas, cutMarker, point.x, point.y, false);
				} else {
					drawAt(canvas, marker.getMarker(stateIndex), point.x, point.y, false);
				}

				// 绘制电话和路线图标
				if (mIsDetailTip) {
					// Offsets of 4, 3 or 6 px for the three screen buckets make the side panels
					// overlap the bubble edge.
					int off_pos = 4;
					if (screenWidth < 750 && screenHeight < 750) {
						if (screenWidth < 450 && screenHeight < 450) {
							off_pos = 4;
						} else {
							off_pos = 3;
						}
					} else {
						off_pos = 6;
					}
					Rect tmpRect = mCallImg.getBounds();
					int leftCall = point.x + tipBounds.left - (tmpRect.right - tmpRect.left) + off_pos;

					int rightCall = point.x + tipBounds.left + off_pos;
					int topCall = point.y + tipBounds.top;
					int bottomCall = topCall + (tmpRect.bottom - tmpRect.top);
					// 加大电话点击的范围
					mCallIconRect = new Rect(leftCall + 5, topCall + 5, rightCall - 5, bottomCall - 20);

					int iconX = (mCallIconRect.left + mCallIconRect.right) / 2;
					int iconY = (mCallIconRect.top + mCallIconRect.bottom) / 2;
					drawAt(canvas, mCallImg, leftCall, topCall, false);

					tmpRect = mRouteImg.getBounds();
					int leftRoute = point.x + tipBounds.right - off_pos;
					int rightRoute = leftRoute + (tmpRect.right - tmpRect.left);
					int topRoute = point.y + tipBounds.top;
					int bottomRoute = topRoute + (tmpRect.bottom - tmpRect.top);
					// 加大路线点击时的范围
					mRouteIconRect = new Rect(leftRoute + 3, topRoute + 5, rightRoute - 3, bottomRoute - 20);
					int iconRouteX = (mRouteIconRect.left + mRouteIconRect.right) / 2;
					int iconRouteY = (mRouteIconRect.top + mRouteIconRect.bottom) / 2;

					drawAt(canvas, mRouteImg, leftRoute, topRoute, false);

					// The call panel is highlighted only if the marker has a usable phone; the
					// route panel is highlighted whenever it is pressed.
					if (mIsAvailPhone && isClickCallIcon) {
						canvas.drawRect(mCallIconRect, callPaint);
					}

					if (isClickRouteIcon) {
						canvas.drawRect(mRouteIconRect, callPaint);
					}

					mCallImgIcon.setState(ITEM_STATE_TO_STATE_SET[0]);
					drawAt(canvas, mCallImgIcon, iconX + 3, iconY, false);

					// The arrow sits left of the route icon by 55, 45 or 25 px for the 270, 190
					// and 140 width buckets, and by 55 for any other width.
					if (TIP_MAX_WIDTH == 270) {
						drawAt(canvas, mGuideImgIcon, iconRouteX - 60 + 5, iconRouteY + 1, false);
					} else if (TIP_MAX_WIDTH == 190) {
						drawAt(canvas, mGuideImgIcon, iconRouteX - 50 + 5, iconRouteY + 1, false);
					} else if (TIP_MAX_WIDTH == 140) {
						drawAt(canvas, mGuideImgIcon, iconRouteX - 30 + 5, iconRouteY + 1, false);
					} else {
						drawAt(canvas, mGuideImgIcon, iconRouteX - 60 + 5, iconRouteY + 1, false);
					}

					mGuideImgIcon.draw(canvas);
					drawAt(canvas, mRouteImgIcon, iconRouteX, iconRouteY, false);
				}

				// The text origin is inset from the bubble's top-left by 5/3, 6/5 or 10/8 px for
				// the small, middle and large screens.
				if (screenWidth < 750 && screenHeight < 750) {
					if (screenWidth < 450 && screenHeight < 450) {
						point.x += tipBounds.left + 5;
						point.y += tipBounds.top + 3;
					} else {
						point.x += tipBounds.left + 6;
						point.y += tipBounds.top + 5;
					}
				} else {
					point.x += tipBounds.left + 10;
					point.y += tipBounds.top + 8;
				}

				mPaint.setTextSize(TITLE_FONT_SIZE);
				mPaint.setColor(Color.BLACK);
				int size = mTitles.size();
				// The y position advances before each drawText because drawText places text on its
				// baseline; each title line sits one title font lower.
				for (int i = 0; i < size; i++) {
					point.y += TITLE_FONT_SIZE;
					canvas.drawText(mTitles.get(i), point.x, point.y, mPaint);
				}

				// The address advances by the title font size but is drawn at the smaller address
				// size in gray.
				if (snippet != null && !"".equals(snippet)) {
					point.y += TITLE_FONT_SIZE;
					mPaint.setTextSize(ADDRESS_FONT_SIZE);
					mPaint.setColor(Color.GRAY);
					canvas.drawText(snippet, point.x, point.y, mPaint);
				}
				return;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean value = true ;
		MapApplication app = (MapApplication) mMapBaseActivity.getApplicationContext();
		// In pick-point mode only the first selection counts while app.isTaped() is false. An
		// empty overlay or a tap off the tip returns the tapped point directly.
		if (isGetMapPoint && !app.isTaped()) {
			if (size() == 0) {
				mMapBaseActivity.returnCurPoint(p);
			} else {
				if (inTheTip) {
					try {
						MMarker marker = mOverlays.get(0);
						GeoPoint gp = null;
						if (marker.mPoi != null) {
							// POI coordinates are in 1e-5 degree units, so multiplying by 10 gives
							// the E6 values GeoPoint takes. Example: 3990923 becomes 39909230.
							gp = new GeoPoint(marker.mPoi.getLat() * 10, marker.mPoi.getLon() * 10);
						} else {
							gp = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
						}

						if (!app.isTaped()) {
							// The taped flag stops further selections. The chosen point is stored,
							// the tip is cleared, and closing the screen is posted through
							// mhandler.
							app.setIfTaped(true);
							app.setMapSelectedLat(gp.getLatitudeE6());
							app.setMapSelectedLon(gp.getLongitudeE6());
							clean();
							mhandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
					}
				} else {
					mMapBaseActivity.returnCurPoint(p);
				}
			}

		} else {
			// In normal mode the base tap handling runs only when the touch did not act on the
			// tip.
			if (!isTipAction) {
				app.setTrackMode(false);
				value = super.onTap(p, mapView);
			}
		}
		return value;
	}

	/**
	 * Runs onBackPressed from a later message instead of inside the tap callback.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMapBaseActivity.onBackPressed();
		}
	};

	/**
	 * Projects the POI to screen pixels and offsets mTipRect by that point, trimming 2 px from the
	 * right and 15 px from the bottom. Example: point (200,300) and tip (-125,-92,119,0) give
	 * (75,208,317,285). It needs mPoi, and any exception yields false.
	 */
	private boolean isInTheTip(int x, int y, MapView mapView) {
		boolean inTheTip = false;
		if (size() == 0)
			return false;
		try {
			MMarker marker = mOverlays.get(0);
			GeoPoint gp = new GeoPoint(marker.mPoi.getLat() * 10, marker.mPoi.getLon() * 10);
			Point pt = mMapBaseActivity.getMapView().getProjection().toPixels(gp, null);
			if (mTipRect != null) {
				int testX = pt.x + mTipRect.left;
				int testY = pt.y + mTipRect.top;
				Rect tmpRect = new Rect(testX, testY, mTipRect.right - mTipRect.left + testX - 2, mTipRect.bottom - mTipRect.top + testY - 15);
				inTheTip = tmpRect.contains(x, y);
			}

		} catch (Exception e) {
		}

		return inTheTip;
	}

	public MMarker getCurrentMarker() {
		if (size() > 0) {
			try {
				return mOverlays.get(0);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Set on a release that landed on the tip or a panel; it stops the tap-to-hide, long-press
	 * geocoding and base onTap for that gesture.
	 */
	private boolean isTipAction = false;
	private boolean isMove = false;

	@Override
	public boolean onTouchEvent(MotionEvent e, final MapView mapView) {
		// In pick-point mode this only records whether the touch started on the tip.
		if (isGetMapPoint) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:

				inTheTip = isInTheTip((int) e.getX(), (int) e.getY(), mapView);
				isTipAction = inTheTip;

				break;

			case MotionEvent.ACTION_UP:

				isTipAction = inTheTip;
				break;
			}
		} else {

			// In normal mode inTheTip and the panel flags come from onAnnotationClicked before the
			// touch arrives; ACTION_DOWN resets the gesture flags and refreshes the pressed state.
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTipAction = false;
				isMove = false;
				if (size() == 0) {
					inTheTip = false;
				} else if (inTheTip || isClickCallIcon || isClickRouteIcon) {
					populate();
				}
				if (isTipAction) {
					mGestureDetector.setIsLongpressEnabled(false);
				}
				break;

			case MotionEvent.ACTION_UP:

				mGestureDetector.setIsLongpressEnabled(true);

				if (inTheTip || isClickCallIcon || isClickRouteIcon) {
					isTipAction = true;
					populate();
				}

				if (size() == 0) {
					inTheTip = false;
				} else {

					// Only taps without a drag act: the call panel runs a nearby search, the route
					// panel runs notifyRoute, and the bubble body opens details. validateClick
					// rejects the loading and lookup-failed placeholder names.
					if (!isMove) {
						if (mIsDetailTip) {
							try {
								if (isClickCallIcon) {

									if (validateClick(mOverlays.get(0).mPoi.getName())) {
										searchClicked(mOverlays.get(0).mPoi);
									}

								} else if (isClickRouteIcon) {

									if (validateClick(mOverlays.get(0).mPoi.getName())) {
										notifyRoute(mOverlays.get(0));
									}

								}
							} catch (Exception ex) {
							}

						}

						if (inTheTip) {
							if (validateClick(mOverlays.get(0).mPoi.getName())) {
								try {
									MMarker marker = mOverlays.get(0);
									final Bundle bundle = new Bundle();
									bundle.putSerializable("poi", marker.mPoi);

									// Bus stations open the station page; when the stored intent
									// data array has more than three entries, its fourth slot gets
									// the current list position first.
									if (mMapBaseActivity.getString(R.string.map_layout_search_bus_station).equals(marker.mPoi.getTypeName())) {

										final MapApplication app = (MapApplication) mMapBaseActivity.getApplicationContext();

										Object[] objs = (Object[]) app.getIntentData();

										if(objs!=null && objs.length > 3){
											objs[3] = PoiViewController.mPoiListPosition ;
											app.setIntentData(objs) ;
										}
										
										mMapBaseActivity.goTo(mMapBaseActivity, StationDetailActivity.class, bundle);

									} else if (MapViewActivity.getViewType()== 2 && !marker.mPoi.getName().startsWith(mMapBaseActivity.getString(R.string.mapview_my_location))){
										mMapBaseActivity.onBackPressed() ;
									}else {
										Log.e("Goo", "poi click");
										final MapApplication app = (MapApplication) mMapBaseActivity.getApplicationContext();
										// 如果点击的是POI点，判断等出去的lon,lat和当前活动的lon,lat
										POIObject poi = marker.mPoi;
										int lat = poi.getLat();
										int lon = poi.getLon();
										// goto detail page
										Log.e("Goo", "position:"+PoiViewController.mPoiListPosition);
										// An activity entry matches when the item at the current
										// list position, in degrees times 100000, equals the POI
										// position. Example: 39.90923 becomes 3990923. A match
										// opens the activity page, otherwise the POI detail page
										// opens.
										if (app.getAvList() != null && app.getAvList().size() != 0) {

											Log.e("Goo", "av list");
											ActivityPoiItem item = (ActivityPoiItem) app.getAvList().get(PoiViewController.mPoiListPosition);
											int av_lon = (int) ((item.getLongitude() * 100000));
											int av_lat = (int) ((item.getLatitude() * 100000));
											Log.e("Goo", "poi lat:" + lat + "-" + lon + "-" + av_lat + "-" + av_lon);
											if (lat == av_lat && lon == av_lon) {

												mMapBaseActivity.goTo(mMapBaseActivity, RenrenActivityDetailActivity.class, null);
											} else {
												gotoMapbarPoiDetai(bundle, app);
											}
										} else if (app.getFriendData() != null) {

											// Friend coordinates are divided by 10 before
											// comparing; a match opens the friend POI page with
											// the friend data.
											int f_lon = (int) app.getFriendData().getLong("poi_lon") / 10;
											int f_lat = (int) app.getFriendData().getLong("poi_lat") / 10;
											Log.e("Goo", "poi lat:" + lat + "-" + lon + "-" + f_lat + "-" + f_lon);
											if (lat == f_lat && lon == f_lon) {
												mMapBaseActivity.goTo(mMapBaseActivity, RenrenFriendPoiDetailActivity.class, app.getFriendData());
											} else {
												gotoMapbarPoiDetai(bundle, app);
											}

										} else {
											gotoMapbarPoiDetai(bundle, app);
										}
									}
								} catch (Exception ex) {
								}
							}
						}

					}
					// All click flags are cleared after every release while a marker exists, so
					// each engine hit report drives one gesture only.
					isMove = false;
					isClickCallIcon = false ;
					isClickRouteIcon = false ;
					inTheTip = false;
				}
				break;
			}

		}
		// Every event also reaches the gesture detector, and long press is re-enabled on each
		// release after being suppressed during tip presses.
		mGestureDetector.onTouchEvent(e);
		if(e.getAction() == MotionEvent.ACTION_UP){
			mGestureDetector.setIsLongpressEnabled(true);
		}
		return super.onTouchEvent(e, mapView);
	}
	
	/**
	 * Returns false and shows a toast when the name equals the loading or lookup-failed text,
	 * because such a marker has no real place behind it.
	 */
	private boolean validateClick(String poiName){
		boolean ret = true ;
		if (poiName.equals(mMapBaseActivity.getResources().getString(R.string.mapview_loading))) {
			ret = false ;
			Toast.makeText(mMapBaseActivity, mMapBaseActivity.getResources().getString(R.string.mapview_loading), Toast.LENGTH_SHORT).show();
		} else if (poiName.equals(mMapBaseActivity.getResources().getString(R.string.mapview_get_address_fail))) {
			ret = false ;
			Toast.makeText(mMapBaseActivity, mMapBaseActivity.getResources().getString(R.string.mapview_get_address_fail), Toast.LENGTH_SHORT).show();
		}
		return ret ;
	}

	private void gotoMapbarPoiDetai(final Bundle bundle, final MapApplication app) {
		// The detail page receives the POI under "poi" and a true "yes" flag.
		bundle.putBoolean("yes", true);
		mMapBaseActivity.goTo(mMapBaseActivity, POIDetailActivity.class, bundle);
	}

	public void callPhone(MMarker marker) {
		String strPhone = Utils.availPhoneNum(marker.mPoi.getPhone());
		// An empty or null number makes no call; ACTION_DIAL opens the dialer with the number and
		// does not place the call.
		if (strPhone != null && !"".equals(strPhone.trim())) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));
			mMapBaseActivity.startActivity(intent);
		}
	}

	/** 消息提示 */
	private ProgressDialog intentProgress;

	// 打电话点击的范围
	private Paint callPaint;

	/**
	 * 执行查询周边
	 * 
	 * @param poi
	 *            周边查询的中心点
	 */
	private void searchClicked(POIObject poi) {
		Bundle bundle = new Bundle();
		// Names starting with the my-location text get no center POI, so the search runs without
		// one.
		bundle.putSerializable("searchType", 1);
		if (!poi.getName().startsWith(mMapBaseActivity.getString(R.string.mapview_my_location))) {
			bundle.putSerializable("centerPOI", poi);
		}
		mMapBaseActivity.goTo(mMapBaseActivity, SearchActivity.class, bundle);
		mMapBaseActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void notifyRoute(MMarker marker) {
		Bundle bundle = new Bundle();
		POIObject poi = marker.mPoi;
		// A my-location POI becomes the route start, renamed and given the current city, with no
		// end; any other POI starts turn-by-turn navigation.
		if (poi.getName().startsWith(mMapBaseActivity.getString(R.string.mapview_my_location))) {
			poi.setRegionName(mMapBaseActivity.getMyCity());
			poi.setName(mMapBaseActivity.getString(R.string.mapview_my_location));
			bundle.putSerializable("start_poi", poi);
			bundle.putSerializable("end_poi", null);
			mMapBaseActivity.goTo(mMapBaseActivity, RouteActivity.class, bundle);
		} else {
			goDaoHang(poi);
		}
	}

	/**
	 * 地图导航到一点
	 * 
	 * @param poi
	 *            目的地信息实体
	 */
	private void goDaoHang(POIObject poi) {
		// The progress dialog is created only while the activity is still running and is handed to
		// the activity to manage.
		if (!mMapBaseActivity.isFinishing()) {
			intentProgress = DialogUtil.dialogProgress(mMapBaseActivity,
					mMapBaseActivity.getResources().getString(R.string.mapnavi_launch_tip));
			mMapBaseActivity.setIntentProgress(intentProgress);
		}

		Intent intent = new Intent();
		// 经纬度字符串
		String latlon = poi.getLon() + "," + poi.getLat();
		// 目的地名称
		intent.putExtra("name", poi.getName());
		// 目的地址
		intent.putExtra("address", poi.getAddress());
		// 目的地城市
		intent.putExtra("city", poi.getRegionName());
		// 经纬度
		intent.putExtra("lonlat", latlon);

		// 如果能获取当前位置，传递当前位置
		MapApplication app = (MapApplication) mMapBaseActivity.getApplicationContext();
		GeoPoint p = app.getMyPosition();
		if (p != null) {
			// The current position is converted from E6 integers to degrees. Example: 39909230 /
			// 1E6 = 39.90923.
			Location myloc = new Location("");
			myloc.setLatitude(p.getLatitudeE6() / 1E6);
			myloc.setLongitude(p.getLongitudeE6() / 1E6);
			intent.putExtra("loc", myloc);
		}
		intent.setClass(mMapBaseActivity, MapNaviActivity.class);
		intent.putExtra("referer", mMapBaseActivity.getClass().getName());
		// 原有意图，传递路线状态
		intent.putExtra("intent", mMapBaseActivity.getIntent());
		// Started for a result with request code 102, and the current intent is passed along so
		// the route state is kept.
		mMapBaseActivity.startActivityForResult(intent, 102);
	}

	/**
	 * The engine reports the hit part: area 2 is the call panel, 3 the bubble body and 4 the route
	 * panel, and other values are ignored. The flags take effect on the next ACTION_UP.
	 */
	public void onAnnotationClicked(String name, int x, int y, int area) {

		switch (area) {
		case 2:
			isClickCallIcon = true;
			break;

		case 3:
			inTheTip = true;
			break;

		case 4:
			isClickRouteIcon = true;
			break;

		default:
			break;
		}

	}
}
