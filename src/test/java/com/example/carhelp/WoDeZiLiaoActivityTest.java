/*
 * Checks an owner's profile screen. The fields and one picture are set on the server, then the
 * screen is opened from the Me tab. The test reads the fields, opens the picture full screen and
 * follows the edit link.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import carmarket.CarMarketServer;

import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.UrlCommon;
import com.example.carhelp.welcome.ImageActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WoDeZiLiaoActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void profileShowsItsFieldsAndAPhotoFullScreen() throws Exception {
		Host.account("13900000002", "12345678", "0");
		// sex 0 is shown as 男.
		Host.post("/interface/tbOrdinaryUser/changeme.do", "id", "1", "name", "张三", "phone", "13900000002", "qq",
				"12345", "address", "人民路1号", "sex", "0");
		// Uploads one picture as pic1 through the app's HttpHelper. On the fresh server it is
		// stored as /upload/1.png.
		HttpHelper.post(UrlCommon.BianJiInfo, Collections.singletonMap("id", "1"),
				Collections.singletonMap("pic1", Host.png("p.png")));
		MeActivity me = Host.ownerTab("13900000002", "12345678", 3);
		Host.click(me, R.id.re_info);
		WoDeZiLiaoActivity a = Host.open(Host.next(me));
		Host.await(() -> Host.text(a, R.id.tv_name).length() > 0);
		assertEquals("张三", Host.text(a, R.id.tv_name));
		assertEquals("男", Host.text(a, R.id.tv_sex));
		assertEquals("12345", Host.text(a, R.id.tv_QQ));
		assertEquals("人民路1号", Host.text(a, R.id.tv_address));
		Host.click(a, R.id.image_jiashiben);
		// Only pic1 was uploaded, so the other picture slot starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		Host.click(a, R.id.image_paizhao);
		Intent full = Host.next(a);
		assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen view receives the picture's absolute address, built on the server base.
		assertEquals(CarMarketServer.baseUrl() + "/upload/1.png", full.getStringExtra("pic"));
		Host.click(a, R.id.tv_bianji);
		assertEquals(BianJiZiLiaoActivity.class.getName(), Host.next(a).getComponent().getClassName());
	}
}
