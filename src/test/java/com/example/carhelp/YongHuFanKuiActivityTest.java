/*
 * Checks the feedback screen reached from the merchant Me tab through settings. Empty text is
 * refused and the screen stays open. Real text is stored on the server for user 1, and the screen
 * closes.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import carmarket.CarMarketServer;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YongHuFanKuiActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void theTextReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Activity me = Host.merchantTab("13900000001", "12345678", 3);
		Host.click(me, R.id.re_set);
		SettingActivity s = Host.open(SettingActivity.class, Host.next(me));
		Host.click(s, R.id.re_yonghufankui);
		YongHuFanKuiActivity a = Host.open(YongHuFanKuiActivity.class, Host.next(s));

		Host.click(a, R.id.btn_1);
		assertEquals("请输入意见反馈", Host.toast());
		// An empty text shows a prompt and keeps the screen open.
		assertFalse(a.isFinishing());
		// Drops the prompt toast, so the thanks is read next.
		ShadowToast.reset();
		Host.type(a, R.id.xiugai_edit2, "希望增加夜间服务");
		Host.click(a, R.id.btn_1);
		assertEquals("感谢您的反馈", Host.toast());
		assertTrue(a.isFinishing());
		// Exactly this one text must be stored for user 1.
		assertEquals(Collections.singletonList("希望增加夜间服务"), CarMarketServer.feedback("1"));
	}
}
