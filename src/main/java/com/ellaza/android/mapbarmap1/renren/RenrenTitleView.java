/*
 * Compound title bar that inflates its own layout and offers setters for the title text, the left
 * button's listener and an optional right button. Both constructors run initView, so the setters
 * work whether the bar is built in code or from XML.
 */
package com.ellaza.android.mapbarmap1.renren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.mapbarmap1.R;

public class RenrenTitleView extends RelativeLayout {

    private View title_view;
    private Button left;
    private Button right;
    private TextView txt_content;
    
    public RenrenTitleView(Context context) {
        super(context);
        initView( context );
        
    }

    public RenrenTitleView(Context context,final AttributeSet attrs) {
        super(context,attrs);
        initView( context );
    }

    private void initView(final Context context ){
        // attachToRoot is true, so the layout's children are added to this view and the returned
        // view is this view itself.
        title_view = LayoutInflater.from( context ).inflate(R.layout.layer_renren_title, this, true);
        left = (Button) title_view.findViewById(R.id.btn_title_return);
        right = (Button) title_view.findViewById(R.id.btn_title_right);
        txt_content = (TextView) title_view.findViewById(R.id.txt_title);
    }
    
    public void setTitle( final String title ){
        txt_content.setText(title);
    }
    
    public void setLeftBtnListener(final OnClickListener listener){
        left.setOnClickListener(listener);
    }
    
    public void setRightBtn(final int resid , final OnClickListener listener ){
        right.setBackgroundResource(resid);
        // Only this method makes the right button visible. Without a call to it, the button keeps
        // the visibility set in the layout.
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }
    
}
