package com.tencent.tmgp.sccq.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void weChatCanOpenTheEntryFromTheManifest() {
		Intent intent = new Intent().setClassName("com.tencent.tmgp.sccq", WXEntryActivity.class.getName());
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(WXEntryActivity.class.getName(), resolved.activityInfo.name);
		assertTrue(resolved.activityInfo.exported);
		Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}
}
