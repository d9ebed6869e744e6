package com.example.carhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import carmarket.CarMarketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tests' host: the server stand-in in this JVM, the settings pointed at it, and the waits. */
public final class Host {
	private Host() {
	}

	/** A fresh server stand-in, always on this JVM's one port, and the app's settings pointed at it. */
	public static void start() throws IOException {
		String url = CarMarketServer.start(Integer.getInteger("carmarket.port", 0));
		System.setProperty("carmarket.port", url.substring(url.lastIndexOf(':') + 1));
		System.setProperty("carmarket.base", url + "/carmarket");
		System.setProperty("carmarket.image", url);
		if (System.getProperty("carmarket.latitude") == null) {
			System.setProperty("carmarket.latitude", "31.2304");
			System.setProperty("carmarket.longitude", "121.4737");
			System.setProperty("carmarket.city", "上海市");
			System.setProperty("carmarket.address", "上海市黄浦区人民广场");
		}
	}

	/** Runs the main looper until cond holds (background requests answer meanwhile). */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen the activity starts. */
	public static Intent next(Activity a) {
		Intent[] got = new Intent[1];
		await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Waits for a toast and gives its text. */
	public static String toast() {
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	public static <T extends Activity> T open(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) classOf(intent);
		return open(cls, intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through LoginActivity as a user does; gives the screen it opens (MainActivity or TabHostActivity). */
	public static Intent login(String tel, String pwd) {
		LoginActivity a = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(a, R.id.uername_tel, tel);
		type(a, R.id.uername_pwd, pwd);
		click(a, R.id.btn_1);
		return next(a);
	}

	/** The intent that tab i of the tab screen holds (the shadowed TabHost starts no activity). */
	public static Intent tab(TabActivity a, int i) {
		String[] tags = {"景点", "美食", "购物", "酒店"};
		return shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tags[i])).getContentAsIntent();
	}

	/** A call to the server stand-in, as a test's own setup (not the app's). */
	public static String post(String path, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
					.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(CarMarketServer.baseUrl() + "/carmarket" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** An account of the given role ("0" car owner, "1" merchant), made through the server's paths. */
	public static void account(String tel, String pwd, String role) throws IOException {
		post("/interface/user/getinvitation.do", "tel", tel);
		post("/interface/user/shopregister.do", "tel", tel, "pwd", pwd, "invitation",
				CarMarketServer.lastSmsCode(tel));
		post("/interface/user/shopregistercar.do", "tel", tel, "pwd", pwd, "role", role);
	}
}
