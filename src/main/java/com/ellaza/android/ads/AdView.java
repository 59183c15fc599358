/*
 * Shows a rotating strip of ads, each row an icon, a scrolling title and an optional distance,
 * built from data held by the shared MAdDataManager. The manager calls back through
 * finishFreshData. The first size change or visible setVisibility creates the ViewFlipper and asks
 * for data; finishFreshData then posts setAdmobData, which rebuilds the rows and starts the
 * rotation. mHandler drives both the rotation, one step per ad using that ad's own delay, and an
 * optional timed show/hide cycle. A press pauses the rotation and opens the current ad's URL when
 * released inside the view, while attach and detach register and unregister the listener and clear
 * pending steps.
 */
package com.ellaza.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.widget.AutoRunTextView;

import java.util.Vector;

public class AdView extends RelativeLayout implements MAdDataListener {

	private ViewFlipper mFlipper;
	private MAdDataManager mAdDataManager;
	/**
	 * Set when the layout gives an android:background; setAdmobData then keeps it and never
	 * applies the manager's colour or image.
	 */
	private boolean isBackGroundImg = false;
	/**
	 * When true, the timed show/hide cycle in setControll and controlAdShow is skipped.
	 */
	private boolean isControlAd  = false;
	/**
	 * True while a non-blank keyword is set; it selects which ad set the manager returns and how
	 * refreshAd asks for data.
	 */
	private boolean isKeyType = false;
	
	private Context mContext;
	private Vector<MAdObject> vMAdmobs;
	/**
	 * Id given to every row's AutoRunTextView so the touch and rotation code can find it inside
	 * the current flipper child.
	 */
	private static final int MADOBJ_ID = 10000000;
	private int mWidth,mHeight;
	private boolean isOnScreen;
	
	private static final int ADMOD_FRESH_MSG_FLAG = 1000003;
	private static final int ADMOD_HIDE_MSG_FLAG = 1000004;
	/**
	 * A string literal is interned, so every AdView instance locks this same object around
	 * setAdmobData.
	 */
	private String synObj ="AdViewSyn";
	private String type = "all";
	private int mWindowVisibility = View.VISIBLE;
	/**
	 * Index of the shown ad in both vMAdmobs and the flipper's children; the rotation keeps the
	 * two in step by wrapping at the list size.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Static and created without a looper argument, so it posts to the looper of the thread that
	 * first loads this class.
	 */
	private static Handler uiThreadHandler =new Handler();
	private Handler mADVHandler =new Handler(){
		 public void handleMessage(Message msg) {
			 // Waits for onAttachedToWindow to set isAttach before building rows, re-posting
			 // itself every 100 ms until then; clearing the flag afterwards lets the load run once
			 // per attach.
			 if(isAttach){
				 finishFreshData();
				 isAttach = false;
			 }else{
				 // not attached yet: retry shortly
				 mADVHandler.removeMessages(1);
				 Message mMsg = mADVHandler.obtainMessage(1);
				 mADVHandler.sendMessageDelayed(mMsg, 100);
			 }
		 }
	};
	
	
	
	 /**
	  * In these fields -1 means unset, and setAdmobData then falls back to the manager's value; an
	  * opaque white colour, 0xFFFFFFFF, also reads as -1 and so counts as unset.
	  */
	 private int mFontSize =-1;
	 private int mFontColor =-1;
	 private String mFontFamily =null;
	 private int mPressedFontColor =-1;
	 private int mAdBgColor = -1;
	 private int mAdPressedColor =-1;
	 private int mAnimationType =-1;
	
	 private boolean isAttach = false;
	 public boolean isKeyType(){
		 return isKeyType;
	 }
	public AdView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		this.setFocusable(true);
		this.setDescendantFocusability(RelativeLayout.FOCUS_AFTER_DESCENDANTS);
		this.setClickable(true);
		if (attrs != null) {
			String selfspace = "http://schemas.android.com/apk/res/android";
			// Custom attributes come from the app's own resource namespace, while background is
			// read from the android namespace.
			String namespace = "http://schemas.android.com/apk/res/"+context.getPackageName();
			mFontSize = attrs.getAttributeUnsignedIntValue(namespace, "textSize",-1);
			mFontFamily = attrs.getAttributeValue(namespace, "textFamily");
			mFontColor =  attrs.getAttributeUnsignedIntValue(namespace, "textColor",-1);
			mPressedFontColor =  attrs.getAttributeUnsignedIntValue(namespace, "pressedTextColor",-1);
			mAdBgColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor",-1);
			mAdPressedColor = attrs.getAttributeUnsignedIntValue(namespace, "pressedColor",-1);
			mAnimationType = attrs.getAttributeUnsignedIntValue(namespace, "animationType",-1);
			isControlAd = attrs.getAttributeBooleanValue(namespace, "isControlAd",false);
			String bk = attrs.getAttributeValue(selfspace, "background");
			if(bk != null){
				isBackGroundImg = true;
			}
		}
		// Registering here lets the manager call back before the view is attached or sized.
		mAdDataManager = MAdDataManager.getInstance(mContext);
		mAdDataManager.addListener(this);
	}
	

	
	public AdView(Context context) {
	   this(context, null, 0);
	}

	public AdView(Context context, AttributeSet attrs) {
	   this(context, attrs, 0);
	}

	public void enableLocation(){
		if(mAdDataManager != null){
			mAdDataManager.enableLocation();
		}
	}
	public void disableLocation(){
		if(mAdDataManager != null){
			mAdDataManager.disableLocation();
		}
	}
	
	public void setKeyWord(String keyword){
		if(mAdDataManager != null){
			// Blank text only leaves keyword mode; the stored keyword stays and no refresh runs.
			if(keyword == null || "".equals(keyword.trim())){
				isKeyType = false;
			}else{
				isKeyType = true;
				String oldKeyword = mAdDataManager.getKeyWord();
				// The untrimmed input is compared with the stored trimmed keyword, and a refresh
				// runs only when they differ.
				if(!keyword.equals(oldKeyword)){
					mAdDataManager.setKeyWord(keyword.trim());
					refreshAd();
				}
			}
		}
	}
	
	public void setAdType(String type){
		if(mAdDataManager != null){
			if(type == null || "".equals(type.trim())){
				return;
			}else{
				String oldType = mAdDataManager.getType();
				// Blank types are ignored entirely, and a refresh runs only when the type differs
				// from the stored one.
				if(!type.equals(oldType)){
					mAdDataManager.setType(type.trim());
					refreshAd();
				}
			}
		}
	}
	/*****主动刷新广告数据********/
	public void refreshAd(){
		// Passes true when no keyword is active and false when one is.
		if(mAdDataManager != null){
			if(isKeyType){
				mAdDataManager.refreshAd(false);
			}else{
				mAdDataManager.refreshAd(true);
			}
		}
	}
	public void onLocationChanged(Location loc){
		if(loc != null){
			mAdDataManager.onLocationChanged(loc);
		}
	}
	
	
	
	/**
	 * 当AdView所在的View发生可见性变化, 往往是A窗口调起B窗口后，切换回A或者是暂停A,恢复后的处理
	 */
	protected void onWindowVisibilityChanged(int visibility){
		super.onWindowVisibilityChanged(visibility);
		// Recorded for isAdViewVisible, which treats a GONE window as hidden.
		mWindowVisibility=visibility;
	}
	
	private void addFlipper(){
		if(mFlipper == null){
			mFlipper = new ViewFlipper(mContext);
			mFlipper.setFlipInterval(2000);
			LayoutParams vlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			if (Configs.sdkVersion >3) {
				vlp.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			mFlipper.setLayoutParams(vlp);
			mFlipper.setVisibility(View.VISIBLE);
			addView(mFlipper);
			postInvalidate();
		}
		
	}
   	protected void onSizeChanged(int w, int h, int oldw, int oldh){
   		super.onSizeChanged(w, h, oldw, oldh);
   		// Width and height feed the press outline in onDraw and each row's text height in
   		// setAdmobData.
   		mWidth = w;
   		mHeight = h;
		// isReady makes the flipper creation and first data request happen once, in whichever of
		// this method or setVisibility runs first; a true result from startGetData means rows can
		// be built now.
		if(isReady){
			addFlipper();
			isReady = false;
			if(mAdDataManager.startGetData()){
				finishFreshData();
			}
		}
	}
   	@Override
   	public void setVisibility(int visibility){
   		super.setVisibility(visibility);
   		if(visibility == View.GONE){
   			// GONE drops the listener, so hidden ads, including those hidden by controlAdShow,
   			// receive no data callbacks until shown again.
   			mAdDataManager.removeListener(this);
   		}else{
   			mAdDataManager.addListener(this);
   			if(isReady){
   				addFlipper();
   				isReady = false;
   				boolean hasGetData =mAdDataManager.startGetData();
   				// Unlike onSizeChanged, the build goes through mADVHandler after 100 ms, so it
   				// waits until the view is attached.
   				if(hasGetData){
   				    mADVHandler.removeMessages(1);
					Message mMsg =mADVHandler.obtainMessage(1);
					mADVHandler.sendMessageDelayed(mMsg,100);
   				}
   			}
   		}
   	}
   	private boolean isDown = false;
   	public boolean dispatchTouchEvent(MotionEvent e){
   		// Touch handling applies only once rows exist, and the event is passed on to super in
   		// every case.
   		if(mFlipper != null && vMAdmobs != null && !vMAdmobs.isEmpty()){
   			final int action = e.getAction();
   			if (action == MotionEvent.ACTION_DOWN){
   				setPressed(true);
   				AutoRunTextView artv = (AutoRunTextView)mFlipper.getCurrentView().findViewById(MADOBJ_ID);
   				if(artv != null){
   					artv.stopMarquee();
   				}
   				// While pressed, the marquee stops and the pending rotation step is dropped, so
   				// the shown ad stays put.
   				mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
   			}else if(action == MotionEvent.ACTION_MOVE){
   				final float x = e.getX();
   				final float y = e.getY();
   				// The event's x and y are relative to this view, so its own size bounds them.
   				final int left = 0;
   				final int top = 0;
   				final int right = getWidth();
   				final int bottom = getHeight();
   				// The press holds only while the pointer is inside the view: with a width of 480,
   				// x = 500 clears it, so the release opens nothing.
   				if(x<left || x> right || y<top || y>bottom){
   					setPressed(false);
   				}else{
   					setPressed(true);
   				}
   			}else if(action == MotionEvent.ACTION_UP){
   				// Rotation resumes with the current ad's delay whether or not the release opens
   				// the ad.
   				freshAdmod();
   				AutoRunTextView artv = (AutoRunTextView)mFlipper.getCurrentView().findViewById(MADOBJ_ID);
   				if(artv != null){
   					artv.startMarquee();
   				}
   				
   				// Opens the current ad only when the press lasted to the release and the index is
   				// inside the list.
   				if(isPressed() && mCurrentIndex < vMAdmobs.size()){
   					try{
   						MAdObject mAd = vMAdmobs.get(mCurrentIndex);
   						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getUrl()));
   						// Starting an activity from a context that is not an activity needs the
   						// new-task flag.
   						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   						mContext.startActivity(intent);
   					}catch(Exception de){
   						
   					}
   				}
   				setPressed(false);
   			}else if(action == MotionEvent.ACTION_CANCEL){
   				setPressed(false);
   				freshAdmod();
   				AutoRunTextView artv = (AutoRunTextView)mFlipper.getCurrentView().findViewById(MADOBJ_ID);
   				if(artv != null){
   					artv.startMarquee();
   				}
   				
   			}
   			return super.dispatchTouchEvent(e);
   		}else{
   			return super.dispatchTouchEvent(e);
   		}
   		
   	}
   	public void setPressed(boolean pressed){
   		super.setPressed(pressed);
   		// isDown mirrors the press so onDraw and the rotation step can read it.
   		isDown = pressed;
   		this.invalidate();
   	}
   	
   	/**
   	 * Delay before the next flip: the current ad's own time, or 5000 ms when there is no list, the
   	 * index is past its end, or reading the ad throws.
   	 */
   	private int getNextTime(){
   		int time = 5000;
   		if(vMAdmobs != null && mCurrentIndex < vMAdmobs.size()){
   			try{
   				MAdObject mAd = vMAdmobs.get(mCurrentIndex);
   				time = mAd.getTime();
   			}catch(Exception de){
   				
   			}
   		}
   		return time;
   	}
   	private boolean isSetControll = false;
   	public void onDraw (Canvas canvas){
    	try{
    		super.onDraw(canvas);
    		if(mFlipper != null && vMAdmobs != null && !vMAdmobs.isEmpty()){
    			// The XML pressed colour takes precedence; -1 falls back to the manager's colour.
    			int mPressColor = mAdPressedColor;
    			if(mPressColor == -1){
    			    mPressColor =  mAdDataManager.getAdPressedColor();
    			}

    			// Pressed draws a fill at alpha 90 plus a 7-pixel outline on bounds one pixel
    			// wider than the view on each side; otherwise a faint 1-pixel frame at alpha 50.
    			// setAlpha replaces the alpha of the chosen colour.
    			if(isDown){
        			Rect bounds = new Rect(-1,0,mWidth+1,mHeight);
        			Paint paint = new Paint();
        			paint.setColor(mPressColor);
        			paint.setAlpha(90);
        			canvas.drawRect(bounds, paint);
        			Paint paintStroke = new Paint();
        			paintStroke.setColor(mPressColor);
        			paintStroke.setStyle(Paint.Style.STROKE);
        			paintStroke.setStrokeJoin(Paint.Join.ROUND);
        			paintStroke.setStrokeCap(Paint.Cap.ROUND);
        			paintStroke.setStrokeWidth(7);
        			canvas.drawRect(bounds,paintStroke);
        	    }else{
        	    	Rect bounds1 = new Rect(1,1,mWidth-1,mHeight-2);
        			Paint paintStroke = new Paint();
        			paintStroke.setColor(mPressColor);
        			paintStroke.setStyle(Paint.Style.STROKE);
        			paintStroke.setStrokeWidth(1);
        			paintStroke.setAlpha(50);
        			canvas.drawRect(bounds1,paintStroke);
        	    }
    		}
    	}catch(Exception de){
    		
    	}
   	}
   	/**
   	 * Cleared by whichever first size change or visible setVisibility creates the flipper.
   	 */
   	private boolean isReady = true;
   	private void freshAdmod(){
   		// Each step schedules the next one; callers that restart the rotation remove the pending
   		// step first so only one chain runs.
   		mHandler.sendEmptyMessageDelayed(ADMOD_FRESH_MSG_FLAG,getNextTime());
   	}
   	private void controlAdShow(){
   		// Toggles visibility each time the hide timer fires: with a hide time of 60000 ms the ad
   		// alternates 60 s shown and 60 s hidden. Times of 30000 ms or less switch the cycle off.
   		if(isOnScreen && !isControlAd){
   			int hideTime =mAdDataManager.getAdHideTime();
   			if(hideTime > 30000){
   				int visible =this.getVisibility();
   				if(visible == View.VISIBLE){
   					setVisibility(View.GONE);
   				}else{
   					setVisibility(View.VISIBLE);
   				}
   				mHandler.sendEmptyMessageDelayed(ADMOD_HIDE_MSG_FLAG, hideTime);
   			}
   		}
   	}
   	private void setControll(){
   		// Starts the show/hide cycle at most once per isSetControll flag; because the detach
   		// handler sets that flag, no new cycle begins here after a detach.
   		if(isOnScreen && !isControlAd && !isSetControll){
   			int hideTime =mAdDataManager.getAdHideTime();
   			if(hideTime > 30000){
   				isSetControll = true;
   				mHandler.sendEmptyMessageDelayed(ADMOD_HIDE_MSG_FLAG, hideTime);
   			}
   		}
   	}
   	private Handler mHandler = new Handler(){
   		@Override
   		public void handleMessage(Message msg){
   			super.handleMessage(msg);
   			try{
   				switch(msg.what){
   	   			case ADMOD_FRESH_MSG_FLAG:
   	   				// While pressed, the step does nothing and schedules nothing; the release
   	   				// restarts the rotation.
   	   				if(!isDown){
       	   				mCurrentIndex++;
       	   				// Wraps the index: with 3 ads, index 2 becomes 3 and then 0, matching
       	   				// showNext wrapping back to the first child.
       	   				if(vMAdmobs != null && (mCurrentIndex >= vMAdmobs.size())){
       	   					mCurrentIndex = 0;
       	   				}
       	   				View view =mFlipper.getChildAt(mCurrentIndex);
       	   				// When no child sits at the new index, the step neither flips nor
       	   				// reschedules, so the rotation stops there.
       	   				if(view != null){
	       	   				AutoRunTextView artv = (AutoRunTextView)view.findViewById(MADOBJ_ID);
	       	   				if(artv != null){
	       	   					// The incoming row's marquee is reset before it is shown.
	       	   					artv.reset();
	       	   				}
	      	   				mFlipper.showNext();
	      	   				freshAdmod();   					
       	   				}
   	   				}
   	   				break;
   	   			case ADMOD_HIDE_MSG_FLAG:
   	   				controlAdShow();
   	   				break;
   	   			}
   			}catch(Exception de){
   				
   			}
   		}
   	};
   	private void setAdmobData(){
   		// Runs only while attached; the timer setup comes before the count check, so the show/hide
   		// cycle can start even with no ads.
   		if(isOnScreen){
   	   		setControll();
   	   		if(mAdDataManager.getAdCount(isKeyType) <=0 || mFlipper == null){
   	   			return;
   	   		}
   	   		// Keyword ads clear the flipper's running animation before the rebuild.
   	   		if(isKeyType){
   	   			mFlipper.clearAnimation();
   	   		}
   	   		// Background precedence: XML android:background, then XML backgroundColor, then the
   	   		// manager's colour, with the manager's image replacing that colour when present.
   	   		if(isBackGroundImg == false){
   	   			if(mAdBgColor != -1){
   	   				this.setBackgroundColor(mAdBgColor);
   	   			}else{
   	   				int bgColor = mAdDataManager.getAdBgColor();
   	   				if(bgColor != -1){
   	   	   				this.setBackgroundColor(bgColor);
   	   	   			}
   	   	   			Drawable d =  mAdDataManager.getBackGroundImg(isKeyType);
   	   	   			if(d != null){
   	   	   				this.setBackgroundDrawable(d);
   	   	   			}
   	   			}
   	   			
   	   		}
   	   		
   	   		int aniType = mAnimationType;
   	   		if(aniType ==-1){
   	   			aniType =  mAdDataManager.getAnimationType();
   	   		}
   	   		// Types 1 to 7 pick a paired in/out animation; any other value, including -1 when
   	   		// neither XML nor manager sets one, uses push up.
   	   		switch(aniType){
   	   			case 1:
   	   				mFlipper.setInAnimation(MAnimation.push_down_in);
   	   				mFlipper.setOutAnimation(MAnimation.push_down_out);
   	   				break;
   	   			case 2:
   	   				mFlipper.setInAnimation(MAnimation.push_left_in);
   	   				mFlipper.setOutAnimation(MAnimation.push_left_out);
   	   				break;
   	   			case 3:
   	   				mFlipper.setInAnimation(MAnimation.push_right_in);
   	   				mFlipper.setOutAnimation(MAnimation.push_right_out);
   	   				break;
   	   			case 4:
   	   				mFlipper.setInAnimation(MAnimation.hyperspace_in);
   	   				mFlipper.setOutAnimation(MAnimation.hyperspace_out);
   	   				break;
   	   			case 5:
   	   				mFlipper.setInAnimation(MAnimation.fade_in);
   	   				mFlipper.setOutAnimation(MAnimation.fade_out);
   	   				break;
   	   			case 6:
   	   				mFlipper.setInAnimation(MAnimation.zoom_in);
   	   				mFlipper.setOutAnimation(MAnimation.zoom_out);
   	   				break;
   	   			case 7:
   	   				mFlipper.setInAnimation(MAnimation.solid_in);
   	   				mFlipper.setOutAnimation(MAnimation.solid_out);
   	   				break;
   	   			default:
   	   				mFlipper.setInAnimation(MAnimation.push_up_in);
   	   				mFlipper.setOutAnimation(MAnimation.push_up_out);
   	   				break;
   	   		}
   	   		
   	   		int textSize = mFontSize;
   	   		if(textSize == -1){
   	   			textSize =mAdDataManager.getFontSize(); 
   	   		}
   	   		
   	   		int textColor = mFontColor;
   	   		if(textColor == -1){
   	   			textColor =mAdDataManager.getFontColor(); 
   	   		}
   	   		
   	   		
   	   		// Rows are rebuilt from scratch, and vMAdmobs is replaced alongside them so indices
   	   		// refer to the new children.
   	   		mFlipper.removeAllViews();
   	   		vMAdmobs = mAdDataManager.getMAdmobs(isKeyType);
   	   		for(int i=0;i < vMAdmobs.size() ;i++){
   	   			// A row that throws is skipped, leaving the flipper with fewer children than
   	   			// vMAdmobs has entries.
   	   			try{
   	   				MAdObject mAd = vMAdmobs.get(i);
   	   				LinearLayout parentLayer = new LinearLayout(mContext);
   	   				LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
   	   				vlp.leftMargin = 0;
   	   				vlp.topMargin = 0;
   	   				parentLayer.setGravity(Gravity.CENTER_VERTICAL);
   	   				parentLayer.setOrientation(LinearLayout.HORIZONTAL);
   	   				parentLayer.setPadding(5, 3, 5, 3);
   	   				parentLayer.setLayoutParams(vlp);
   	   				parentLayer.setVisibility(View.VISIBLE);
   	   				
   	   				ImageView iv = new ImageView(mContext);
   	   				LinearLayout.LayoutParams vlp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   	   				iv.setImageBitmap(mAd.getIcon());
   	   				iv.setVisibility(View.VISIBLE);
   	   				iv.setLayoutParams(vlp1);
   	   				iv.setPadding(0, 0, 2, 0);
   	   				parentLayer.addView(iv);
   	   				
   	   				AutoRunTextView artv = new AutoRunTextView(mContext);
   	   				// The shared id lets dispatchTouchEvent and the rotation step find this text
   	   				// view inside a row.
   	   				artv.setId(MADOBJ_ID);
   	   				artv.setSingleLine(true);
   	   				artv.setText(mAd.getName());
   	   				// Uses the strip height recorded in onSizeChanged.
   	   				artv.setParentHeight(mHeight);
   	   				artv.setTextSize(textSize);
   	   				artv.setTextColor(textColor);
   	   				LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
   	   				vlp2.weight = 1;
   	   				artv.setVisibility(View.VISIBLE);
   	   				artv.setLayoutParams(vlp2);
   	   				parentLayer.addView(artv);
   	   				
   	   				int dis = mAd.getDis();
   	   				// A distance label is added only for positive distances, in the slightly
   	   				// smaller size from formatFontSize.
   	   				if(dis >0){
   	   					TextView tv = new TextView(mContext);
   	   					tv.setSingleLine(true);
   	   					tv.setTextSize(formatFontSize(textSize));
   	   					tv.setTextColor(textColor);
   	   					LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
   	   					tv.setPadding(2, 0, 0, 0);
   	   					tv.setVisibility(View.VISIBLE);
   	   					tv.setLayoutParams(vlp3);
   	   					parentLayer.addView(tv);
   	   					tv.setText(formatDis(dis));
   	   				}
				 
   	   				mFlipper.addView(parentLayer);
   	   				
   	   			}catch(Exception de){
   	   				
   	   			}
   	   		}
   	   		// Rotation restarts from the first ad, and any step pending from the old rows is
   	   		// dropped first.
   	   		mCurrentIndex =0;
   	   		postInvalidate();
   	   		mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
   			freshAdmod();
   		}
   	}
   	private String formatDis(int dis){
   		// Over 1000 m shows kilometres to one decimal: 1234 gives 12.34, rounded to 12, then
   		// 1.2km; exactly 1000 stays 1000m.
   		return dis>1000?(""+ (Math.round(dis*10.0/1000.0)/10.0)+"km"):("" + dis+"m");
   	}
   	private int formatFontSize(int fontSize){
   		// Sizes above 12 shrink by 4, or by 2 or 1 when a larger cut would drop below 12: 20 gives
   		// 16, 14 gives 12, 13 gives 12; 12 and below stay unchanged.
   		int result = fontSize;
   		if(fontSize > 12){
   			result = fontSize -4;
   			if(result < 12){
   				result = fontSize -2;
   				if(result<12){
   					result = fontSize -1;
   				}
   			}
   		}
   		return result;
   	}
	@Override
	public void finishFreshData() {
		// Posting moves the rebuild onto uiThreadHandler's looper whichever thread calls this, and
		// the shared lock serialises rebuilds.
		uiThreadHandler.post(new Runnable(){
			@Override
			public void run() {
				synchronized (synObj) {
					setAdmobData();
				}
			}
			
		});
		
		
	}
	@Override
	protected void onAttachedToWindow(){
		// Setting isAttach releases any load that mADVHandler is waiting to run.
		isOnScreen = true;
		isAttach = true;
		// Attached again after a detach: the listener and the rotation that the detach stopped
		// start again.
		mAdDataManager.addListener(this);
		if(mFlipper != null && vMAdmobs != null && !vMAdmobs.isEmpty()){
			mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
			freshAdmod();
		}
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow(){
		isOnScreen = false;
		isAttach = false;
		isSetControll = true;
		// Pending rotation and hide steps are dropped so none run while detached.
		mHandler.removeMessages(ADMOD_FRESH_MSG_FLAG);
		mHandler.removeMessages(ADMOD_HIDE_MSG_FLAG);
		mAdDataManager.removeListener(this);
		super.onDetachedFromWindow();
	}
	@Override
	public void startFreshData() {
	}
	@Override
	public boolean isAdViewVisible() {
		// INVISIBLE still counts as visible; only GONE on the window or on the view itself counts
		// as hidden.
		return (mWindowVisibility == View.GONE || this.getVisibility() == View.GONE ) ? false : true;
	}
	@Override
	public void stopAnimation() {
		// Clears the flipper's animation and its built-in flipping; the rotation steps queued in
		// mHandler keep running.
		if(mFlipper != null){
			mFlipper.clearAnimation();
			mFlipper.stopFlipping();
		}
		
	}
}
