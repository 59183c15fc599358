/*
 * Shows a tappable bubble on the map at a tapped label and turns a tap on that bubble into a route
 * request. The constructor adds the bubble layout to the map once. onLabel then moves it to each
 * label's point and shows it. The click handler reads the point back from the bubble's layout
 * params, hides the bubble and passes the name and coordinates to the activity.
 */
package com.ellaza.android.mapnavi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;

public class BubbleListener implements MapViewBase.OnLabelListener {

    private final MapView mMapView;
    private final LinearLayout bubbleLayout;
    private final TextView bubbleName;
    private final MapNaviActivity activity;
    public BubbleListener(final MapView tmpView,
                          final LinearLayout tmpLayout,
                          final MapNaviActivity tmpActivity) {
        mMapView = tmpView;
        bubbleLayout = tmpLayout;
        activity = tmpActivity;
        bubbleName = (TextView) tmpLayout
                .findViewById(R.id.map_bubble_title);
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams) bubbleLayout
                        .getLayoutParams();
                // The point's E6 coordinates are divided by 10, so 39,904,200 becomes 3,990,420,
                // and requestRoute receives longitude before latitude.
                int lat = geoLayoutParams.point.getLatitudeE6() / 10;
                int lon = geoLayoutParams.point.getLongitudeE6() / 10;
                bubbleLayout.setVisibility(View.INVISIBLE);
                // Appending "" turns the label's CharSequence into a String.
                activity.requestRoute(bubbleName.getText() + "", lon, lat, "");
            }
        });
        // 17: 居中对齐
        tmpView.addView(tmpLayout, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0, 0, 17));
    }

    @Override
    public void onLabel(GeoPoint data, String name, int type) {
        // Labels whose name equals the toilet string are ignored, so they never show a bubble.
        if (!activity.getString(R.string.toilet).equals(name)) {
            bubbleName.setText(name);
            MapView.LayoutParams geoLayoutParams = (MapView.LayoutParams) bubbleLayout
                    .getLayoutParams();
            geoLayoutParams.point = data;
            // 气泡的移位
            geoLayoutParams.x = 0;
            // The point is stored in the layout params, so the click handler later routes to the
            // most recently labelled place; the bubble is drawn at offset (0, -40) from it.
            geoLayoutParams.y = -40;
            mMapView.updateViewLayout(bubbleLayout, geoLayoutParams);
            bubbleLayout.setVisibility(View.VISIBLE);
        }
    }
}
