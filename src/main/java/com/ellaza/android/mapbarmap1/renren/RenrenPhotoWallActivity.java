/*
 * Shows the photos passed in the launching intent as a list of rows with three photos per row.
 * onCreate reads the parcelable list stored under "image_list" and groups it into PhotoArray
 * triples. PhotoWallAdapter decodes each photo's bytes into an ImageButton and hides the slots
 * that have no photo. Tapping a photo calls goToDetailPage, which bundles that photo for
 * RenrenPhotoDetailActivity. The title bar's left button finishes the activity.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellaza.android.mapbarmap1.MapJumpActivity;
import com.ellaza.android.mapbarmap1.R;

import java.util.ArrayList;
import java.util.List;

public class RenrenPhotoWallActivity extends MapJumpActivity{

    private RenrenTitleView renren_title;
    
    private ListView renren_photo_wall;
    /**
     * Raw list from the intent. It stays an empty list when there are no extras, and it can become
     * null if the extras lack the key.
     */
    private List<? extends Parcelable> mPhotoDatas;
    /**
     * Rows for the list view, each holding up to three photos. The list is filled only in
     * onCreate, before the adapter is built.
     */
    private List< PhotoArray> mPhotoList;
    private PhotoWallAdapter mAdapter;
    
    /**
     * Backs the ListView with one PhotoArray per row and binds up to three ImageButtons in each
     * row.
     */
    class PhotoWallAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<PhotoArray> mDatas;
        /**
         * Kept so that the click listeners can open the detail page.
         */
        private Context mContext;
        public PhotoWallAdapter(Context context,final List<PhotoArray> datas){
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDatas = datas;
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is filled on every call, so the child views are looked up again even
            // when convertView is recycled.
            ViewHolder holder = new ViewHolder();
            if( null == convertView ){
                // A row is inflated with no parent only when the ListView has no row to recycle.
                convertView = mInflater.inflate(R.layout.renren_photo_wall_list_item, null);
            }
            
            holder.renren_photo_wall_lv1 = (LinearLayout) convertView.findViewById(R.id.renren_photo_wall_lv1);
            holder.renren_photo_wall_lv2 = (LinearLayout) convertView.findViewById(R.id.renren_photo_wall_lv2);
            holder.renren_photo_wall_lv3 = (LinearLayout) convertView.findViewById(R.id.renren_photo_wall_lv3);
            holder.renren_photo_wall_img1 = (ImageButton) convertView.findViewById(R.id.renren_photo_wall_img1);
            holder.renren_photo_wall_img2 = (ImageButton) convertView.findViewById(R.id.renren_photo_wall_img2);
            holder.renren_photo_wall_img3 = (ImageButton) convertView.findViewById(R.id.renren_photo_wall_img3);
            
            final PhotoArray pa = ( PhotoArray ) getItem(position);
            // All six views are reset to visible first, because a recycled row may still have
            // slots hidden from a shorter row it showed earlier.
            holder.renren_photo_wall_img1.setVisibility(View.VISIBLE);
            holder.renren_photo_wall_lv1.setVisibility(View.VISIBLE);
            holder.renren_photo_wall_img2.setVisibility(View.VISIBLE);
            holder.renren_photo_wall_lv2.setVisibility(View.VISIBLE);
            holder.renren_photo_wall_img3.setVisibility(View.VISIBLE);
            holder.renren_photo_wall_lv3.setVisibility(View.VISIBLE);
            // The first slot is hidden when its bytes are null. The second and third slots are
            // hidden only when the photo object itself is null, because onCreate pads the last row
            // with null photos.
            if( pa.getPhoto1().getBitmapBytes() != null ){
                holder.renren_photo_wall_img1.setImageBitmap(RenrenUtils.getBitmap( pa.getPhoto1().getBitmapBytes() ));
                // The listener is set again on each bind, so a recycled button opens the photo of
                // its current row.
                holder.renren_photo_wall_img1.setOnClickListener( new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        goToDetailPage(mContext,pa.getPhoto1());
                    }});
            }else{
                // INVISIBLE keeps the slot's space in the layout, unlike GONE, so the remaining
                // photos of a short row keep their positions.
                holder.renren_photo_wall_img1.setVisibility(View.INVISIBLE);
                holder.renren_photo_wall_lv1.setVisibility(View.INVISIBLE);
            }
            if( pa.getPhoto2() != null ){
                holder.renren_photo_wall_img2.setImageBitmap(RenrenUtils.getBitmap( pa.getPhoto2().getBitmapBytes() ));
                holder.renren_photo_wall_img2.setOnClickListener( new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        goToDetailPage(mContext,pa.getPhoto2());
                    }});
            }else{
                holder.renren_photo_wall_img2.setVisibility(View.INVISIBLE);
                holder.renren_photo_wall_lv2.setVisibility(View.INVISIBLE);
            }
            if( pa.getPhoto3() != null ){
                holder.renren_photo_wall_img3.setImageBitmap(RenrenUtils.getBitmap( pa.getPhoto3().getBitmapBytes() ));
                holder.renren_photo_wall_img3.setOnClickListener( new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        goToDetailPage(mContext,pa.getPhoto3());
                    }});
            }else{
                holder.renren_photo_wall_img3.setVisibility(View.INVISIBLE);
                holder.renren_photo_wall_lv3.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
        
        /**
         * Holds the three LinearLayouts and three ImageButtons found in one row layout.
         */
        class ViewHolder{
            LinearLayout renren_photo_wall_lv1;
            LinearLayout renren_photo_wall_lv2;
            LinearLayout renren_photo_wall_lv3;
            ImageButton renren_photo_wall_img1;
            ImageButton renren_photo_wall_img2;
            ImageButton renren_photo_wall_img3;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renren_photo_wall);
        mPhotoList = new ArrayList<PhotoArray>();
        mPhotoDatas = new ArrayList<Parcelable>();
        
        renren_title = (RenrenTitleView) findViewById(R.id.renren_title);
        renren_photo_wall = (ListView) findViewById(R.id.renren_photo_wall);
        
        // The title text means "photo wall".
        renren_title.setTitle("照片墙");
        renren_title.setLeftBtnListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        
        Bundle extras = getIntent().getExtras();
        if( extras != null ){
            // This replaces the empty default list. getParcelableArrayList returns null when the
            // key is absent, which is why the next check also tests for null.
            mPhotoDatas = extras.getParcelableArrayList("image_list");
        }
        if(mPhotoDatas != null && mPhotoDatas.size() != 0 ){
            // The loop steps by three and leaves missing slots null. For 7 photos the rows are
            // (0,1,2), (3,4,5) and (6,null,null).
            for( int i =0 ; i < mPhotoDatas.size() ; i+=3){
                BitmapTransport bf1 = null , bf2 = null, bf3=null;
                if( i < mPhotoDatas.size() ){
                    // Every element must be a BitmapTransport, otherwise the cast throws
                    // ClassCastException.
                    bf1 =  (BitmapTransport) mPhotoDatas.get(i);
                }
                if( i+1 < mPhotoDatas.size() ){
                    bf2 =  (BitmapTransport) mPhotoDatas.get(i+1);
                }
                if( i+2 < mPhotoDatas.size() ){
                    bf3 =  (BitmapTransport) mPhotoDatas.get(i+2);
                 }
                mPhotoList.add(new PhotoArray(bf1,bf2,bf3));
            }
        }
        
        // The adapter is created after the row list is complete, so no change notification is
        // needed.
        mAdapter = new PhotoWallAdapter( this ,mPhotoList);
        renren_photo_wall.setAdapter(mAdapter);
        
    }

    /**
     * Puts the photo under "photo_data" as a Serializable, adds a flag telling the detail page it
     * was opened from here, and passes the bundle to goTo, which is inherited from
     * MapJumpActivity.
     */
    private void goToDetailPage(final Context context ,final BitmapTransport bitmapTransport ){
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_photo_wall_activity", true);
        bundle.putSerializable("photo_data", bitmapTransport);
        goTo(context, RenrenPhotoDetailActivity.class, bundle);
    }
    
    /**
     * Adds nothing beyond the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
