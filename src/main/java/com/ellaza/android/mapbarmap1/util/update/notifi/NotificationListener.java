package com.ellaza.android.mapbarmap1.util.update.notifi;

import com.ellaza.android.mapbarmap1.pojo.NotifiObject;

/**
 * 通知栏监听interface
 */
public interface NotificationListener {
	/**
	 * 实例化Notifi
	 * @param notifiObj
	 */
	void inintNotifi(NotifiObject notifiObj);
	
	/**
	 * 更新下载进度
	 * @param notifiObj
	 */
	void updateNotifi(NotifiObject notifiObj);
	
	/**
	 * Removes the notification that inintNotifi and updateNotifi put up.
	 */
	void cancelNotifi();
	
}
