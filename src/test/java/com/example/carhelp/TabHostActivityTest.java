/*
 * Checks which tabs each role gets and which tab opens first. An owner reaches the tab host from
 * MainActivity, while a merchant lands there straight after login. Each tab's intent target is
 * compared with the expected screen class.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import com.example.carhelp.Shop.MeActivityS;
import com.example.carhelp.Shop.XuQiuDaTingActivityS2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void eachRoleHasItsTabsAndTheExtraPicksOne() throws Exception {
		Host.account("13900000002", "12345678", "0");
		// An owner (role 0) logs in to MainActivity, and re_2 opens the tabs on tab 1.
		MainActivity main = Host.open(Host.login("13900000002", "12345678"));
		Host.click(main, R.id.re_2);
		TabHostActivity owner = Host.open(Host.next(main));
		assertEquals(1, owner.getTabHost().getCurrentTab());
		assertTabs(owner, FaBuXuQiuActivity.class, FaXianMainActivity.class, MessageActivity.class, MeActivity.class);

		Host.account("13900000001", "12345678", "1");
		// A merchant (role 1) logs in straight to the tab host on tab 0. The hall and the merchant
		// Me screen replace the owner's first and last tabs.
		TabHostActivity shop = Host.open(Host.login("13900000001", "12345678"));
		assertEquals(0, shop.getTabHost().getCurrentTab());
		assertTabs(shop, XuQiuDaTingActivityS2.class, FaXianMainActivity.class, MessageActivity.class, MeActivityS.class);
	}

	private static void assertTabs(TabHostActivity a, Class<?>... screens) {
		for (int i = 0; i < screens.length; i++) {
			// Compares each tab's target by class name in tab order. Tabs beyond the given list
			// are not checked.
			assertEquals(screens[i].getName(), Host.tab(a, i).getComponent().getClassName());
		}
	}
}
