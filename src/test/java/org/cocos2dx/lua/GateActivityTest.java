package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tmgp.sccq.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GateActivityTest {

	@Test
	public void firstLaunchInstallsTheBundledResourcesThenLaterLaunchesGoStraightOn() throws Exception {
		GateActivity gate = Robolectric.buildActivity(GateActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(gate).getNextStartedActivity();
		}
		assertEquals(Cocos2dxActivity.class.getName(), next.getComponent().getClassName());
		File installed = new File(gate.getFilesDir(), "res/config.txt");
		assertTrue(installed.length() > 0);
		assertTrue(new File(gate.getFilesDir(), "Version").length() > 0);
		ProgressBar bar = gate.findViewById(R.id.zipProgressBar);
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("正在安装  100%", ((TextView) gate.findViewById(R.id.zipProgressText)).getText().toString());

		assertTrue(installed.delete());
		GateActivity again = Robolectric.buildActivity(GateActivity.class).setup().get();
		next = shadowOf(again).getNextStartedActivity();
		assertEquals(Cocos2dxActivity.class.getName(), next.getComponent().getClassName());
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(installed.exists());
	}

	@Test
	public void aFailedInstallShowsItsErrorAndDoesNotGoOn() throws Exception {
		File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		filesDir.mkdirs();
		assertTrue(new File(filesDir, "res").createNewFile());
		GateActivity gate = Robolectric.buildActivity(GateActivity.class).setup().get();
		TextView text = gate.findViewById(R.id.zipProgressText);
		for (int i = 0; i < 500 && !text.getText().toString().equals("解压读取文件失败"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("解压读取文件失败", text.getText().toString());
		assertNull(shadowOf(gate).getNextStartedActivity());
		assertFalse(new File(filesDir, "Version").exists());
	}
}
