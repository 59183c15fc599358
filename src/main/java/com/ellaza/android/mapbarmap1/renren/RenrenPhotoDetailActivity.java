/*
 * Shows one photo with its caption at full screen. The image is taken either from the bytes in a
 * serialized BitmapTransport extra, when opened from the photo wall, or from a file named by the
 * photo_path extra. The caption comes from the transport or from photo_info. The bitmap is
 * stretched to the display size and recycled in onDestroy.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;

import java.io.File;

/**
 * 
 * <p>Title:RenrenPhotoDetailActivity</p>
 * <p>Description:</p>
 *   照片详情
 */
public class RenrenPhotoDetailActivity extends MapJumpActivity{
	
	private ImageView renren_photo;
	private TextView renren_photo_info;
	private RenrenTitleView renren_title;
	private BitmapTransport mBitmapTransport;
	
	private String photo_path;
	private String photo_info;
	
	private Bitmap mBitmap;
	
	private boolean isFromPhotoWallActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renren_photo_detail);
		
		renren_photo = (ImageView)findViewById(R.id.renren_photo);
		renren_photo_info = (TextView)findViewById(R.id.renren_photo_info);
		renren_title = (RenrenTitleView)findViewById(R.id.renren_title);
		renren_title.setTitle("照片详情");
		
		Bundle data = getIntent().getExtras();
		if(data != null){
			isFromPhotoWallActivity = data.getBoolean("is_from_photo_wall_activity");
			mBitmapTransport = (BitmapTransport)data.getSerializable("photo_data");
			photo_path = data.getString("photo_path");
			photo_info = data.getString("photo_info");
		}
		
		/*****************加载大图*********************/
		
		if(isFromPhotoWallActivity && mBitmapTransport != null){
			// From the photo wall, the transport's caption replaces any photo_info extra.
			mBitmap = RenrenUtils.getBitmap(mBitmapTransport.getBitmapBytes());
			//设置对应的文字信息
			photo_info = mBitmapTransport.getInfo();
		}else if(photo_path != null){
			File file = new File(photo_path);
			if(file.exists()){
				mBitmap = BitmapFactory.decodeFile(photo_path);
			}
		}
		
		if(mBitmap != null){
			// Scaled to the display's width and height, so the aspect ratio is not kept.
			mBitmap = getScaleImg(mBitmap, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		}
		// If no bitmap was decoded, null is passed and the view shows nothing.
		renren_photo.setImageBitmap(mBitmap);
		
		if(photo_info != null){
			renren_photo_info.setText(photo_info);
		}
		
		renren_title.setLeftBtnListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenrenPhotoDetailActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Width and height are scaled independently: 800x600 to 480x800 gives factors 0.6 and about
	 * 1.333, with filtering on.
	 */
	protected static Bitmap getScaleImg(Bitmap bm, int newWidth, int newHeight){
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小
		int targetWidth = newWidth;
		int targetHeight = newHeight;
		// 计算缩放比例
		float scaleWidth = ((float) targetWidth) / width;
		float scaleHeight = ((float) targetHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled after super.onDestroy, since the view no longer draws it.
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		
		if(mBitmapTransport != null){
			mBitmapTransport = null;
		}
	}
}
