/*
 * Covers the forgot-password flow from the login screen. A phone number earns an SMS code, the
 * code unlocks a new-password screen, and the new password must then replace the old one. Codes
 * are read back through CarMarketServer.lastSmsCode, so each test keeps the code present before
 * asking for one and waits until it changes. The second test checks each refusal in the order the
 * two screens check them.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import carmarket.CarMarketServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Login2ActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void aNewPasswordReplacesTheOld() throws Exception {
		Host.account("13800000001", "12345678", "0");
		LoginActivity l = Host.open(LoginActivity.class);
		Host.click(l, R.id.tv_wangjimima);
		Login2Activity a = Host.open(Host.next(l));
		Host.type(a, R.id.uername_edit, "13800000001");
		// Taken before btn_1 is clicked, so the wait below can tell when the server has issued a
		// new code.
		String made = CarMarketServer.lastSmsCode("13800000001");
		Host.click(a, R.id.btn_1);
		// The != compares references, so any freshly made string counts as a change even if its
		// digits match the old code. The button text ending in the countdown suffix shows the
		// resend timer has started.
		Host.await(() -> Host.text(a, R.id.btn_1).endsWith("秒后可重新发送") && CarMarketServer.lastSmsCode("13800000001") != made);
		Host.type(a, R.id.uername_yanzheng, CarMarketServer.lastSmsCode("13800000001"));
		Host.click(a, R.id.btn_2);
		Login3Activity b = Host.open(Host.next(a));
		Host.type(b, R.id.pwd_edit, "abcdefgh");
		Host.type(b, R.id.pwd_edit2, "abcdefgh");
		assertEquals("密码修改成功", Host.refusal(b, R.id.btn_1));
		// After a successful change, the app returns to the login screen.
		assertEquals(LoginActivity.class.getName(), Host.next(b).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), Host.login("13800000001", "abcdefgh").getComponent().getClassName());
		LoginActivity old = Host.open(LoginActivity.class);
		Host.type(old, R.id.uername_tel, "13800000001");
		Host.type(old, R.id.uername_pwd, "12345678");
		// Logging in with the old password is now refused.
		assertEquals("手机号或密码错误", Host.refusal(old, R.id.btn_1));
	}

	@Test
	public void refusesWhatItChecks() throws Exception {
		Host.account("13800000001", "12345678", "0");
		Login2Activity a = Host.open(Login2Activity.class);
		Host.type(a, R.id.uername_edit, "12800000001");
		assertEquals("请输入正确的手机号", Host.refusal(a, R.id.btn_1));
		assertEquals("请输入验证码", Host.refusal(a, R.id.btn_2));
		Host.type(a, R.id.uername_yanzheng, "123456");
		Host.type(a, R.id.uername_edit, "13800000002");
		// A well-formed but unregistered number is refused at the verify step.
		assertEquals("该手机号未注册", Host.refusal(a, R.id.btn_2));
		Host.type(a, R.id.uername_edit, "13800000001");
		String made = CarMarketServer.lastSmsCode("13800000001");
		Host.click(a, R.id.btn_1);
		Host.await(() -> CarMarketServer.lastSmsCode("13800000001") != made);
		String code = CarMarketServer.lastSmsCode("13800000001");
		// Picks a code that is sure to differ from the real one.
		Host.type(a, R.id.uername_yanzheng, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误", Host.refusal(a, R.id.btn_2));
		assertNull(shadowOf(a).getNextStartedActivity());

		Host.type(a, R.id.uername_yanzheng, code);
		Host.click(a, R.id.btn_2);
		Login3Activity b = Host.open(Host.next(a));
		Host.type(b, R.id.pwd_edit, "abcdefg");
		Host.type(b, R.id.pwd_edit2, "abcdefg");
		// Seven characters are refused here, while eight are accepted later in this test.
		assertEquals("请输入不少于八位的密码", Host.refusal(b, R.id.btn_1));
		Host.type(b, R.id.pwd_edit, "abcdefgh");
		Host.type(b, R.id.pwd_edit2, "abcdefgi");
		assertEquals("两次输入的密码不一致", Host.refusal(b, R.id.btn_1));
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
