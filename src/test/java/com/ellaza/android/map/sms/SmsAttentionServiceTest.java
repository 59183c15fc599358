/*
 * Checks that the action sent when a data download finishes resolves through the manifest to
 * SmsAttentionService, and that starting the service with showMsg true shows msg as a toast.
 */
package com.ellaza.android.map.sms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.pm.ResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class SmsAttentionServiceTest {

	@Test
	public void downloadMessageIsShown() {
		// DownloadThread下载完毕时发出的intent
		Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
		in.putExtra("showMsg", true);
		in.putExtra("msg", "北京市数据下载完毕");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(in, 0);
		assertEquals(SmsAttentionService.class.getName(), info.serviceInfo.name);

		// Runs create and then onStartCommand with flags 0 and start id 1, as for a first start.
		Robolectric.buildService(SmsAttentionService.class, in).create().startCommand(0, 1);
		assertEquals("北京市数据下载完毕", ShadowToast.getTextOfLatestToast());
	}
}
