package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

	@Test
	public void picksTheStorageWithMostFreeSpaceAndForgetsItOnClean() {
		GateActivity gate = Robolectric.buildActivity(GateActivity.class).setup().get();
		assertEquals(0, StorageUtil.getAvailableMemorySize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String card = Environment.getExternalStorageDirectory().getAbsolutePath();
		ShadowStatFs.registerStats(card, 1000, 512, 512);

		String chosen = StorageUtil.getOptimalFilesDir();
		assertTrue(chosen.startsWith(card));
		assertTrue(new File(chosen).isDirectory());
		assertEquals(chosen, StorageUtil.getPreferences().getString("filesDir", null));
		assertEquals(2, StorageUtil.getAvailableMemorySize());

		StorageUtil.clean();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(gate.getFilesDir().getAbsolutePath() + File.separator, StorageUtil.getOptimalFilesDir());
	}
}
