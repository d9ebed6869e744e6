/*
 * Checks registration. A car owner invited by an existing account, and a merchant without an
 * invitation, each register through the log-in screen. Each then fills a first profile and logs in
 * to their own home screen, whose stored username must match. A second test walks the form's
 * refusals in turn. Each verification code is read from the server's record of the last one sent
 * to that number.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import carmarket.CarMarketServer;

import com.example.carhelp.BianJiZiLiaoActivity;
import com.example.carhelp.Host;
import com.example.carhelp.LoginActivity;
import com.example.carhelp.MainActivity;
import com.example.carhelp.R;
import com.example.carhelp.ServiceActivity;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.tools.SharedFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void newOwnerAndMerchantRegisterAndLogIn() throws Exception {
		Host.account("13600000001", "12345678", "0");
		SharedFileUtil user = new SharedFileUtil(RuntimeEnvironment.getApplication());

		// a car owner invited by 13600000001
		BianJiZiLiaoActivity p = Host.open(BianJiZiLiaoActivity.class,
				register("13800000001", "12345678", "13600000001", R.id.rb_1));
		// The phone field fills in once the profile has loaded.
		Host.await(() -> Host.text(p, R.id.ed_phone).length() > 0);
		Host.type(p, R.id.ed_name, "张三");
		Host.type(p, R.id.ed_qq, "10001");
		Host.type(p, R.id.ed_address, "人民路1号");
		Host.click(p, R.id.tv_1);
		assertEquals(LoginActivity.class.getName(), Host.next(p).getComponent().getClassName());
		// An owner lands on MainActivity, while a merchant lands on TabHostActivity.
		assertEquals(MainActivity.class.getName(), Host.login("13800000001", "12345678").getComponent().getClassName());
		assertEquals("张三", user.getData("username", ""));

		// a merchant with no invitation code
		BianJiZiLiaoActivityS s = Host.open(BianJiZiLiaoActivityS.class,
				register("13900000001", "abcdefgh", "", R.id.rb_2));
		Host.await(() -> Host.text(s, R.id.ed_phone).length() > 0);
		Host.type(s, R.id.ed_name, "老王汽修");
		Host.type(s, R.id.ed_people, "王师傅");
		Host.type(s, R.id.ed_qq, "10002");
		Host.type(s, R.id.ed_address, "人民路2号");
		Host.click(s, R.id.tv_save);
		assertEquals(LoginActivity.class.getName(), Host.next(s).getComponent().getClassName());
		assertEquals(TabHostActivity.class.getName(), Host.login("13900000001", "abcdefgh").getComponent().getClassName());
		assertEquals("老王汽修", user.getData("username", ""));
	}

	@Test
	public void refusesWhatItChecks() throws Exception {
		RegistActivityS r = Host.open(RegistActivityS.class);
		Host.type(r, R.id.uername_edit, "13800000001");
		Host.type(r, R.id.pwd_edit, "12345678");
		// Each check is met before the next one runs, so the refusals come in order: terms,
		// missing code, wrong code, a 7-digit password, then an unknown inviter.
		assertEquals("请选择服务条例", Host.refusal(r, R.id.btn_2));
		((CheckBox) r.findViewById(R.id.check_registerfour)).setChecked(true);
		assertEquals("请输入验证码", Host.refusal(r, R.id.btn_2));
		Host.click(r, R.id.btn_1);
		Host.await(() -> CarMarketServer.lastSmsCode("13800000001") != null);
		String code = CarMarketServer.lastSmsCode("13800000001");
		// Whatever code was sent, the one typed here always differs from it.
		Host.type(r, R.id.uername_yanzheng, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", Host.refusal(r, R.id.btn_2));
		Host.type(r, R.id.uername_yanzheng, code);
		Host.type(r, R.id.pwd_edit, "1234567");
		assertEquals("请输入不少于八位的密码", Host.refusal(r, R.id.btn_2));
		Host.type(r, R.id.pwd_edit, "12345678");
		Host.type(r, R.id.pwd_yaoqing, "13600000009");
		assertEquals("邀请码不存在", Host.refusal(r, R.id.btn_2));
		// None of the refusals opened a screen.
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	/** Registers from the log-in screen and chooses a role; gives the first-time profile screen it opens. */
	private static Intent register(String tel, String pwd, String inviter, int role) {
		LoginActivity l = Host.open(LoginActivity.class);
		Host.click(l, R.id.btn_2);
		RegistActivityS r = Host.open(Host.next(l));
		Host.click(r, R.id.tv_fuwu);
		// The terms link opens ServiceActivity.
		assertEquals(ServiceActivity.class.getName(), Host.next(r).getComponent().getClassName());
		Host.type(r, R.id.uername_edit, tel);
		Host.click(r, R.id.btn_1);
		// The wait needs both the countdown text and the server's record of the code, and the send
		// button stays disabled while counting down.
		Host.await(() -> Host.text(r, R.id.btn_1).endsWith("秒后可重新发送") && CarMarketServer.lastSmsCode(tel) != null);
		assertFalse(r.findViewById(R.id.btn_1).isEnabled());
		Host.type(r, R.id.uername_yanzheng, CarMarketServer.lastSmsCode(tel));
		Host.type(r, R.id.pwd_edit, pwd);
		Host.type(r, R.id.pwd_yaoqing, inviter);
		((CheckBox) r.findViewById(R.id.check_registerfour)).setChecked(true);
		Host.click(r, R.id.btn_2);
		// Accepting the form leads to the role screen.
		RegistActivityS2 r2 = Host.open(Host.next(r));
		((RadioButton) r2.findViewById(role)).setChecked(true);
		Host.click(r2, R.id.btn_1);
		Intent profile = Host.next(r2);
		// The profile screen is told this is the first fill.
		assertEquals("first", profile.getStringExtra("first"));
		return profile;
	}
}
