/*
 * Wraps the Renren mobile SDK. The constructor configures the shared connection center with client
 * credentials and an OAuth scope, and registers this object as its login listener. Callers then
 * call login, and once logged in they issue place, photo and status requests. Every request is
 * asynchronous. Its response or RRException is posted to the Handler given at construction under a
 * success or fail code from Configs, so results arrive on that Handler's thread and never as
 * return values. The login outcome is reported the same way, as empty messages.
 */
package com.ellaza.android.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.share.beans.RenrenShareParameter;
import com.ellaza.android.share.constant.Configs;
import com.renren.mobile.rmsdk.async.ResponseListener;
import com.renren.mobile.rmsdk.core.PrivilegeUtil;
import com.renren.mobile.rmsdk.core.RMConnectCenter;
import com.renren.mobile.rmsdk.core.base.UserInfo;
import com.renren.mobile.rmsdk.core.exception.RRException;
import com.renren.mobile.rmsdk.photos.UploadBinPhotoRequest;
import com.renren.mobile.rmsdk.photos.UploadBinPhotoResponse;
import com.renren.mobile.rmsdk.place.AddEvaluationRequest;
import com.renren.mobile.rmsdk.place.AddEvaluationResponse;
import com.renren.mobile.rmsdk.place.GetFriendListResponse;
import com.renren.mobile.rmsdk.place.GetNearByFeedsResponse;
import com.renren.mobile.rmsdk.place.GetPoiBaseInfoByPIDResponse;
import com.renren.mobile.rmsdk.place.NearbyActivityListByLatLonResponse;
import com.renren.mobile.rmsdk.place.RenRenPlaceManager;
import com.renren.mobile.rmsdk.status.SetStatusRequest;
import com.renren.mobile.rmsdk.status.SetStatusResponse;

import java.io.File;

public class Share4Renren implements RMConnectCenter.LoginListener {

	/**
	 * Static and public, so all instances share one connection center. Each new constructor
	 * reassigns it and makes itself the login listener, so only the most recently built instance
	 * gets login callbacks.
	 */
	public static RMConnectCenter mRmConnectCenter = null;
	private RenRenPlaceManager mPlaceManager = null;
	private Handler mHandler = null;
	/**
	 * These steps must run in this order: client info, then the scope via initOAuthRequest, then
	 * the listener. All of them must finish before login or any request.
	 */
	public Share4Renren(Context context,Handler handler){
		mPlaceManager = new RenRenPlaceManager(context);
		// 第一步：获取rm连接中心
		mRmConnectCenter = RMConnectCenter.getInstance(context);
		// 第二步：设置Secret、appKey
		mRmConnectCenter.setClientInfo("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID");
		
		// These privileges and the API method names appended below together form the scope string
		// given to initOAuthRequest.
		PrivilegeUtil.PRIVILEGE_TYPE[] privileges = new PrivilegeUtil.PRIVILEGE_TYPE[] {
				PrivilegeUtil.PRIVILEGE_TYPE.read_message, PrivilegeUtil.PRIVILEGE_TYPE.write_resouce,PrivilegeUtil.PRIVILEGE_TYPE.read_resource
		};
		// Builds a comma-separated scope: each privilege's string form followed by a comma, then
		// the method names. The last name, status.set, gets no trailing comma, so the string ends
		// "...,photos.uploadbin,status.set".
		StringBuilder bf = new StringBuilder();
		for (PrivilegeUtil.PRIVILEGE_TYPE type : privileges) {
			bf.append(type).append(",");
		}
		bf.append("place.addEvaluation").append(",").append("place.nearbyActivityListByLatLon").append(",").append("place.friendList").append(",").append("place.getPoiBaseInfoByPid").append(",")
		.append("place.getNearByFeeds").append(",").append("photos.uploadbin").append(",").append("status.set");
		mRmConnectCenter.initOAuthRequest(bf.toString(), false, false);

		mRmConnectCenter.setLoginListener(this);

		mHandler = handler;
	}
	
	/**
	 * Starts the SDK login from the given Activity. Any exception is only logged. On that path no
	 * message reaches the Handler, so a caller waiting for RENREN_LOGIN_SUCCESS or
	 * RENREN_LOGIN_CANCELED receives neither.
	 */
	public void login(Activity context) {
		try{
			mRmConnectCenter.login(context);
		}catch (Exception e) {
			Log.e("Goo", "renren ex:" + e.toString());
		}
	}

	public void logout() {
		mRmConnectCenter.logout();
	}
	
	/**
	 * Reads the shared static center, so every instance gives the same answer.
	 */
	public boolean hasLogin() {
		return mRmConnectCenter.hasLogin();
	}
	/**
	 * Login callbacks carry no payload. The receiver calls hasLogin or getRenrenUserInfo for
	 * details.
	 */
	@Override
	public void onLoginCanceled() {
		mHandler.sendEmptyMessage(Configs.RENREN_LOGIN_CANCELED);
	}

	@Override
	public void onLoginSuccess() {
		mHandler.sendEmptyMessage(Configs.RENREN_LOGIN_SUCCESS);
	}
	
	public UserInfo getRenrenUserInfo() {
		return mRmConnectCenter.getUserInfo();
	}
	
	/**
	 * Posts an evaluation for a place. The builder takes the pid, the current time in milliseconds
	 * and the message. POI name, address and type come from args. The GPS coordinates are set on
	 * the built request, not on the builder. args must be non-null, since every field is read from
	 * it.
	 */
	public void publishCommentToSite(String message,RenrenShareParameter args) {
		AddEvaluationRequest.Builder builder = new AddEvaluationRequest.Builder(
				args.getPid(), System.currentTimeMillis(), message);
		builder.setPoiName(args.getPoiName());
		builder.setPoiAddress(args.getPoiAddress());
		builder.setPoiType(args.getPoiType());
		AddEvaluationRequest request = builder.create();
		request.setGpsLat(args.getLat());
		request.setGpsLon(args.getLon());
		mRmConnectCenter.request(request,new ResponseListener<AddEvaluationResponse>() {

			@Override
			public void onComplete(AddEvaluationResponse response) {
				// obtainMessage plus sendToTarget delivers the response on the Handler's own
				// thread, whatever thread the SDK calls back on.
				mHandler.obtainMessage(Configs.RENREN_COMMENT_SITE_SUCCESS, response).sendToTarget();
			}

			@Override
			public void onRRException(RRException e) {
				mHandler.obtainMessage(Configs.RENREN_COMMENT_SITE_FAIL, e).sendToTarget();
			}
		});
	}
	
	/**
	 * Both nearby-activity queries report under the same RENREN_GET_GB_INFOS codes. A receiver
	 * therefore cannot tell which method produced a given response when both are pending.
	 */
	public void getNearGroupListByLbs(int lbs, int pagenum, int perpage,
			String category, boolean bUbb) {
		mPlaceManager.getNearbyActivityListByLatLon(lbs, pagenum, perpage,
				category, bUbb, new ResponseListener<NearbyActivityListByLatLonResponse>() {

					@Override
					public void onRRException(RRException e) {
						mHandler.obtainMessage(Configs.RENREN_GET_GB_INFOS_FAIL, e).sendToTarget();
					}

					@Override
					public void onComplete(NearbyActivityListByLatLonResponse response) {
						mHandler.obtainMessage(Configs.RENREN_GET_GB_INFOS_SUCCESS, response).sendToTarget();
					}
				});
	}
	
	/**
	 * lat and lon are longs and are passed through unconverted, together with bDeflected, to the
	 * manager's coordinate overload.
	 */
	public void getNearGroupListByLatLon(long lat, long lon, boolean bDeflected,
			int lbs, int pagenum, int perpage, String category, boolean bUbb){
		
		mPlaceManager.getNearbyActivityListByLatLon(lat, lon, bDeflected, lbs, pagenum, perpage, category, bUbb, new ResponseListener<NearbyActivityListByLatLonResponse>() {

			@Override
			public void onRRException(RRException e) {
				mHandler.obtainMessage(Configs.RENREN_GET_GB_INFOS_FAIL, e).sendToTarget();
			}

			@Override
			public void onComplete(NearbyActivityListByLatLonResponse response) {
				mHandler.obtainMessage(Configs.RENREN_GET_GB_INFOS_SUCCESS, response).sendToTarget();
			}
		});
	}
	
	/**
	 * Arguments go to RenRenPlaceManager unchanged. The outcome arrives as
	 * RENREN_GET_N_FRIEND_SUCCESS with the response or RENREN_GET_N_FRIEND_FAIL with the
	 * exception.
	 */
	public void getNearFriendList(int pageNum, int pageSize, String category,
			String type, int lbs, boolean bUbb) {
		mPlaceManager.getFriendList(pageNum, pageSize, category, type, lbs, bUbb,
				new ResponseListener<GetFriendListResponse>() {

					@Override
					public void onRRException(RRException e) {
						mHandler.obtainMessage(Configs.RENREN_GET_N_FRIEND_FAIL, e).sendToTarget();
					}

					@Override
					public void onComplete(GetFriendListResponse response) {
						mHandler.obtainMessage(
								Configs.RENREN_GET_N_FRIEND_SUCCESS, response).sendToTarget();
					}
				});
	}
	
	/**
	 * Looks up one POI by pid. The result comes back under the RENREN_GET_POI_INFO codes.
	 */
	public void getPoiBaseInfoByPid(String pid, boolean bUbb, int lbs) {
		mPlaceManager.getPoiBaseInfoByPid(pid, bUbb, lbs,
				new ResponseListener<GetPoiBaseInfoByPIDResponse>() {

					@Override
					public void onRRException(RRException e) {
						mHandler.obtainMessage(
								Configs.RENREN_GET_POI_INFO_FAIL, e).sendToTarget();
					}

					@Override
					public void onComplete(GetPoiBaseInfoByPIDResponse response) {
						mHandler.obtainMessage(
								Configs.RENREN_GET_POI_INFO_SUCCESS, response).sendToTarget();
					}
				});
	}
	
	/**
	 * p and n are forwarded as given. Feeds come back under the RENREN_GET_FEED_INFO codes.
	 */
	public void getNearbyFeeds(long lat, long lon, boolean bDeflected,
			boolean bUbb, int p, int n, int lbs) {
		mPlaceManager.getNearbyFeeds(lat, lon, bDeflected, bUbb, p, n, lbs, new ResponseListener<GetNearByFeedsResponse>() {

			@Override
			public void onRRException(RRException e) {
				mHandler.obtainMessage(
						Configs.RENREN_GET_FEED_INFO_FAIL, e).sendToTarget();
			}

			@Override
			public void onComplete(GetNearByFeedsResponse response) {
				mHandler.obtainMessage(
						Configs.RENREN_GET_FEED_INFO_SUCCESS, response).sendToTarget();
			}
		});
	}
	
	/**
	 * The builder receives the File itself, so the file must still exist when the SDK sends the
	 * request.
	 */
	public void updatePhoto(File file,String content) {
		UploadBinPhotoRequest.Builder builder = new UploadBinPhotoRequest.Builder(
				file);
		// TextUtils.isEmpty is true for both null and "", so the caption is set only when there is
		// real text.
		if (!TextUtils.isEmpty(content)) {
			builder.setCaption(content);
		}
		UploadBinPhotoRequest request = builder.create();
		mRmConnectCenter.request(request,
				new ResponseListener<UploadBinPhotoResponse>() {

					@Override
					public void onRRException(RRException e) {
						mHandler.obtainMessage(
								Configs.RENREN_UPLOAD_PHOTO_FAIL, e)
								.sendToTarget();
					}

					@Override
					public void onComplete(UploadBinPhotoResponse response) {
						mHandler.obtainMessage(
								Configs.RENREN_UPLOAD_PHOTO_SUCCESS,
								response).sendToTarget();
					}
				});
	}	
	
	/**
	 * The status text goes to the builder unchecked, including null or empty values.
	 */
	public void publicStatus(String status) {
		SetStatusRequest.Builder builder = new SetStatusRequest.Builder(status);
		SetStatusRequest request = builder.create();
		mRmConnectCenter.request(request,
				new ResponseListener<SetStatusResponse>() {
					@Override
					public void onComplete(SetStatusResponse resp) {
						mHandler.obtainMessage(
								Configs.RENREN_PUBLIC_STATUS_SUCCESS,
								resp).sendToTarget();
					}

					@Override
					public void onRRException(RRException e) {
						mHandler.obtainMessage(
								Configs.RENREN_PUBLIC_STATUS_FAIL, e)
								.sendToTarget();
					}
				});
	}

}
