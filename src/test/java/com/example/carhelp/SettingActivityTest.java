/*
 * Checks the settings screen for both roles, opened from the "me" tab. A merchant toggles push,
 * and both the stored "push" value and JPush's state must follow. The merchant also clears a cache
 * folder through a size dialog and opens the about page. An owner has no push row, logs out, and
 * loses every stored key.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.carhelp.tools.SharedFileUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void merchantSwitchesPushClearsTheCacheAndReadsAbout() throws Exception {
		SettingActivity a = settings("13900000001", "1");
		SharedFileUtil user = new SharedFileUtil(a);
		CheckBox push = (CheckBox) a.findViewById(R.id.check_1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.re_tuisong).getVisibility());
		assertTrue(push.isChecked());
		// Unchecking stores "0" and stops JPush; checking again stores "1" and resumes it.
		push.setChecked(false);
		assertEquals("0", user.getData("push", ""));
		assertTrue(JPushInterface.isPushStopped(a));
		push.setChecked(true);
		assertEquals("1", user.getData("push", ""));
		assertFalse(JPushInterface.isPushStopped(a));

		// One 2048-byte file in the CAR folder is shown as 2048 / 1024 = "2.0KB". Confirming
		// deletes the folder itself, not just the file.
		File cache = new File(Environment.getExternalStorageDirectory(), "CAR");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "1.PNG"))) {
			out.write(new byte[2048]);
		}
		Host.click(a, R.id.re_huancun);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("2.0KB", ((TextView) d.findViewById(R.id.tv_1)).getText().toString());
		// performClick returns true only when a click listener ran, so the confirm button must
		// have one.
		assertTrue(d.findViewById(R.id.btn_btn).performClick());
		assertFalse(cache.exists());

		Host.click(a, R.id.re_guanyu);
		assertEquals(GuanYuWoMenActivity.class.getName(), Host.next(a).getComponent().getClassName());
	}

	@Test
	public void ownerLogsOut() throws Exception {
		SettingActivity a = settings("13800000001", "0");
		assertEquals(View.GONE, a.findViewById(R.id.re_tuisong).getVisibility());
		Host.click(a, R.id.re_tuichu);
		assertEquals(LoginActivity.class.getName(), Host.next(a).getComponent().getClassName());
		assertTrue(JPushInterface.isPushStopped(a));
		SharedFileUtil user = new SharedFileUtil(a);
		// Each key must read back as the given default, so logging out removed it.
		for (String key : new String[] { "userid", "pwd", "role", "tel", "username", "icon", "Level", "reportNum",
				"isManufactor", "push", "latitude", "longitude", "city", "Address" }) {
			assertEquals(key, "none", user.getData(key, "none"));
		}
	}

	/** Logs in and opens the settings from the "me" tab, as the app joins them. */
	private static SettingActivity settings(String tel, String role) throws Exception {
		Host.account(tel, "12345678", role);
		// Tab 3 is the "me" tab in both the owner's and the merchant's tab set.
		Activity me = "0".equals(role) ? Host.ownerTab(tel, "12345678", 3) : Host.merchantTab(tel, "12345678", 3);
		Host.click(me, R.id.re_set);
		return Host.open(SettingActivity.class, Host.next(me));
	}
}
