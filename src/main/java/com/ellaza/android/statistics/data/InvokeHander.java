/*
 * Background thread that hands one statistics operation to a fresh ProOperaInfo, chosen by the
 * state code given at construction. Each constructor fills only the fields its operation needs and
 * leaves the rest null or zero. run takes a static lock shared by every instance, so operations
 * started from different threads run one at a time.
 */
package com.ellaza.android.statistics.data;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.statistics.MapbarStatistic;

/**
 * 提供异步Thread供调用
 * 
 * 
 */
public class InvokeHander extends Thread {
    private Context context;
    private String appkey;
    private String channel;
    private int state;
    private String event_id;
    private String label;
    private int acc;

    /**
     * Used for custom events (state 3); channel stays null because the event call does not take
     * it.
     */
    public InvokeHander(Context context, String appkey,String event_id,String label,int acc,int state) {
        this.context = context;
        this.appkey = appkey;
        this.event_id=event_id;
        this.label=label;
    	this.acc=acc;
        this.state = state;
    }
    
    
    
    public InvokeHander(Context context, String appkey, String channel,
            int state) {
        this.context = context;
        this.state = state;
        this.appkey = appkey;
        this.channel = channel;
    }

    /**
     * Carries only context and state, which is all that pause needs; appkey and channel stay null.
     */
    public InvokeHander(Context context, int state) {
        this.context = context;
        this.state = state;
    }
    
    /**
     * ProOperaInfo's synchronized methods lock on the new instance made in each run, so this
     * shared static object is what keeps concurrent handlers from interleaving.
     */
    private static final Object tip = new Object();

    // state: 0 暂停, 1 恢复, 3 自定义事件
    @Override
    public void run() {
      synchronized (tip) {
        if (context == null) {
            if (MapbarStatistic.testMode) {
                Log.e("MapbarStatistic",
                        "unexpected null context in invokehander flag=0");
              }
        } else {
            // A new instance per run is enough because ProOperaInfo keeps its session state in
            // shared preferences and a static context field, not in instance fields.
            ProOperaInfo proOperaInfo = new ProOperaInfo();
       
            // A state code other than 0, 1 or 3 matches no branch and the thread ends without
            // doing anything.
            if (state == 0) {
                proOperaInfo.pause(context);
            } else if (state == 1) {
                proOperaInfo.resume(context, appkey, channel);
            } else if (state == 3) {
                proOperaInfo.event(context,appkey,event_id,label,acc);
            } 
        }
        
       }
    }

}
