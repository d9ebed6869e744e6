/*
 * Checks the merchant's "me" tab: it shows the name and VIP level, and each row opens its screen.
 * Once reported, the merchant can still open the profile and settings rows, while the rest only
 * toast a refusal and start nothing.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.example.carhelp.Host;
import com.example.carhelp.R;
import com.example.carhelp.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeActivitySTest {
	/**
	 * Paired by index with SCREENS; the picture and the info row both open the profile.
	 */
	private static final int[] ROWS = { R.id.image_wodeziliao, R.id.re_info, R.id.re_set, R.id.re_renzheng, R.id.re_vip,
			R.id.re_qd, R.id.re_fuwu };
	private static final Class<?>[] SCREENS = { WoDeZiLiaoActivityS.class, WoDeZiLiaoActivityS.class,
			SettingActivity.class, BianJiRenZhengActivityS2.class, VipActivityS2.class, WoDeQiangDanActivityS.class,
			BianJiFuWuActivityS2.class };

	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修");
		// Level 2 is expected to show as "VIP 2".
		Host.post("/interface/tbOrdinaryUser/vip.do", "userid", "1", "role", "1", "level", "2");
	}

	private static MeActivityS me() {
		MeActivityS a = Host.merchantTab("13900000001", "12345678", 3);
		Host.await(() -> Host.text(a, R.id.tv_username).length() > 0);
		return a;
	}

	@Test
	public void showsTheMerchantAndOpensEachRow() throws Exception {
		MeActivityS a = me();
		assertEquals("老王汽修", Host.text(a, R.id.tv_username));
		assertEquals("VIP 2", Host.text(a, R.id.tv_vip));
		for (int i = 0; i < ROWS.length; i++) {
			Host.click(a, ROWS[i]);
			assertEquals(SCREENS[i].getName(), Host.next(a).getComponent().getClassName());
		}
	}

	@Test
	public void aReportedMerchantKeepsOnlyItsProfileAndSettings() throws Exception {
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "title", "洗车");
		// Reports merchant 1 on the demand just posted, id "1".
		Host.post("/interface/tbMessage/Report.do", "id", "1", "shopid", "1");
		MeActivityS a = me();
		for (int i = 0; i < ROWS.length; i++) {
			// Cleared so that each row's toast is read alone.
			ShadowToast.reset();
			Host.click(a, ROWS[i]);
			// The first three rows, the profile picture, info and settings, stay open to a
			// reported merchant.
			if (i < 3) {
				assertEquals(SCREENS[i].getName(), Host.next(a).getComponent().getClassName());
			} else {
				assertEquals("对不起，您已被举报", Host.toast());
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		}
	}
}
