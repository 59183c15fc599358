/*
 * Schedules and cancels the daily broadcast to UpdateBroadcastService that starts the update
 * check. Both methods build an identical PendingIntent, so cancelUpdateAlarm removes whatever
 * startUpdateAlarm registered.
 */
package com.ellaza.android.mapbarmap1.util.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ellaza.android.mapbarmap1.util.StringUtil;

import java.sql.Date;
import java.util.Calendar;
import java.util.Random;

public class AlarmUtil {

  public final static String KEY_IS_DOWN_STUATE="isDownNitifi";
  public final static String KEY_IS_FIRST_ALARM="isFirstAlarm";
  /**
   * One day in milliseconds (86,400,000), used as the repeat interval of the update alarm.
   */
  private final static long reTime=24*60*60*1000;
  
	
	public static void cancelUpdateAlarm(Context mContext){
		Intent intent = new Intent(mContext, UpdateBroadcastService.class);
		// This uses the same component and request code 0 as startUpdateAlarm, so the
		// PendingIntent matches the registered one and the cancel takes effect.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	
	 public static void startUpdateAlarm(Context mContext){
		    long time = System.currentTimeMillis();
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(time);
			int year=c.get(Calendar.YEAR);
			int mon=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DAY_OF_MONTH);
			Intent mItent = new Intent(mContext, UpdateBroadcastService.class);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, mItent, 0);
			// 获取AlarmManager系统服务
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			time=time+15*1000;
			 //每天 11:30 之后 1分钟到6小时内的随机时间启动
			c.set(year, mon, day, 11, 30);
			long setTime=c.getTimeInMillis();
			Random random=new Random();
			int min=1*60*1000;
			int max=6*60*60*1000;
			// The result runs from 60,000 to 21,600,000 ms: nextInt gives 0 to 21,599,999, the
			// modulo by 21,540,001 caps that at 21,540,000, and then the one-minute floor is
			// added.
			int rNum= min+(random.nextInt(max))%(max-min+1);
			setTime=setTime+rNum;
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
			Log.e("update time", StringUtil.format("yyyy-MM-dd HH:mm:ss", new Date(setTime)));  
			// The alarm first fires at setTime, between 11:31 and 17:30 today, then every reTime
			// after that, and wakes the device if it is asleep.
			am.setRepeating(AlarmManager.RTC_WAKEUP, setTime,reTime, pi);  
		} 
}
