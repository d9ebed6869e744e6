/*
 * Checks where the welcome screen sends the app. The first run goes to the guide and saves the
 * location. Later runs go by the saved account: login when no role is chosen, MainActivity for an
 * owner, the tab host for a merchant.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import carmarket.CarMarketServer;

import com.example.carhelp.Shop.RegistActivityS;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.welcome.GuideActivity;
import com.example.carhelp.welcome.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void firstRunOpensTheGuide() {
		WelcomeActivity a = Host.open(WelcomeActivity.class);
		assertEquals(GuideActivity.class.getName(), Host.next(a).getComponent().getClassName());
		SharedFileUtil user = new SharedFileUtil(a);
		// The first run marks isfirst and saves the test location, city and address in shared
		// preferences.
		assertEquals("1", user.getData("isfirst", ""));
		assertEquals("31.2304", user.getData("latitude", ""));
		assertEquals("121.4737", user.getData("longitude", ""));
		assertEquals("上海市", user.getData("city", ""));
		assertEquals("上海市黄浦区人民广场", user.getData("Address", ""));
	}

	@Test
	public void laterRunsGoByTheSavedAccount() throws Exception {
		// Runs the first start, so that isfirst is set and the later starts skip the guide.
		splash(); // the first run: the guide
		// registered but no role chosen yet: the phone is kept, the role is not
		RegistActivityS r = Host.open(RegistActivityS.class);
		Host.type(r, R.id.uername_edit, "13700000001");
		Host.click(r, R.id.btn_1);
		// The code arrives later. The server keeps the last code sent to each phone for the test
		// to read.
		Host.await(() -> CarMarketServer.lastSmsCode("13700000001") != null);
		Host.type(r, R.id.uername_yanzheng, CarMarketServer.lastSmsCode("13700000001"));
		Host.type(r, R.id.pwd_edit, "12345678");
		((CheckBox) r.findViewById(R.id.check_registerfour)).setChecked(true);
		Host.click(r, R.id.btn_2);
		// Registration must start a next screen; which one is not checked.
		Host.next(r);
		// Each registration or login saves its account, so the next start picks its screen by
		// role: none yet, then 0, then 1.
		assertEquals(LoginActivity.class.getName(), splash());
		Host.account("13800000001", "12345678", "0");
		Host.login("13800000001", "12345678");
		assertEquals(MainActivity.class.getName(), splash());
		Host.account("13900000001", "12345678", "1");
		Host.login("13900000001", "12345678");
		assertEquals(TabHostActivity.class.getName(), splash());
	}

	/** Starts the app; gives the screen the splash opens. */
	private static String splash() {
		WelcomeActivity a = Host.open(WelcomeActivity.class);
		return Host.next(a).getComponent().getClassName();
	}
}
