/*
 * Checks where a login lands and what it stores. A car owner reaches MainActivity and a certified
 * merchant reaches TabHostActivity, and the account's fields are saved through SharedFileUtil
 * under the keys shown. The second test checks the refusals for an empty password and a wrong one,
 * and that neither starts a screen.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import carmarket.CarMarketServer;

import com.example.carhelp.tools.SharedFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void ownerAndMerchantLandOnTheirHomes() throws Exception {
		Host.account("13800000001", "12345678", "0");
		Host.account("13900000001", "87654321", "1");
		CarMarketServer.certifyManufacturer("13900000001");
		// Reads the same store the login writes, so its values reflect the most recent login.
		SharedFileUtil user = new SharedFileUtil(RuntimeEnvironment.getApplication());

		assertEquals(MainActivity.class.getName(), Host.login("13800000001", "12345678").getComponent().getClassName());
		assertEquals("1", user.getData("userid", ""));
		assertEquals("0", user.getData("role", ""));
		// The owner was never certified, so isManufactor reads 0, unlike the merchant below.
		assertEquals("0", user.getData("isManufactor", ""));

		assertEquals(TabHostActivity.class.getName(), Host.login("13900000001", "87654321").getComponent().getClassName());
		assertEquals("2", user.getData("userid", ""));
		assertEquals("87654321", user.getData("pwd", ""));
		assertEquals("1", user.getData("role", ""));
		assertEquals("13900000001", user.getData("tel", ""));
		assertEquals("13900000001", user.getData("username", ""));
		// The defaults differ from the expected empty strings, so these assertions prove the keys
		// were written as empty rather than missing.
		assertEquals("", user.getData("icon", "none"));
		assertEquals("", user.getData("Level", "none"));
		assertEquals("0", user.getData("reportNum", ""));
		assertEquals("1", user.getData("isManufactor", ""));
	}

	@Test
	public void refusesAWrongPasswordAndAnEmptyField() throws Exception {
		Host.account("13800000001", "12345678", "0");
		LoginActivity a = Host.open(LoginActivity.class);
		Host.type(a, R.id.uername_tel, "13800000001");
		Host.click(a, R.id.btn_1);
		assertEquals("请输入手机号和密码", Host.toast());
		// Resetting makes the next toast wait see the second refusal instead of returning the
		// first.
		ShadowToast.reset();
		Host.type(a, R.id.uername_pwd, "12345679");
		Host.click(a, R.id.btn_1);
		assertEquals("手机号或密码错误", Host.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
