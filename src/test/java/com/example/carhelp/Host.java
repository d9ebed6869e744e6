/*
 * Test support that starts the in-JVM CarMarketServer, points the app's system properties at it,
 * and drives Robolectric screens the way a user would. Tests call start, directly or through the
 * Server rule, before anything else, because every later helper reads CarMarketServer.baseUrl or
 * the properties start sets. Server-side setup runs as plain form POSTs through post and account.
 * App-side steps run through open, type, click and login. await joins the two by idling the main
 * looper until a condition holds, and next, toast and the tab helpers build on it to follow the
 * app from screen to screen.
 */
package com.example.carhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import carmarket.CarMarketServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tests' host: the server stand-in in this JVM, the settings pointed at it, and the waits. */
public final class Host {
	private Host() {
	}

	/** The server stand-in with fresh state, always on this JVM's one port, and the app's settings pointed at it. */
	public static void start() throws IOException {
		// CarMarketServer.start gives the root URL. The app's API sits under /carmarket while
		// pictures are served from the root, which is why the two properties differ by that
		// suffix.
		String url = CarMarketServer.start();
		System.setProperty("carmarket.base", url + "/carmarket");
		System.setProperty("carmarket.image", url);
		// Only the latitude key is tested, so if a test set it beforehand, the longitude, city and
		// address properties are left alone as well.
		if (System.getProperty("carmarket.latitude") == null) {
			System.setProperty("carmarket.latitude", "31.2304");
			System.setProperty("carmarket.longitude", "121.4737");
			System.setProperty("carmarket.city", "上海市");
			System.setProperty("carmarket.address", "上海市黄浦区人民广场");
		}
	}

	/** start() before each test: {@code @Rule public final Host.Server server = new Host.Server();} */
	public static final class Server extends ExternalResource {
		@Override
		protected void before() throws IOException {
			start();
		}
	}

	/** Runs the main looper until cond holds (background requests answer meanwhile). */
	public static void await(BooleanSupplier cond) {
		// The budget is 60 seconds of wall-clock time. The condition is checked before each idle,
		// so a condition that already holds returns at once without idling.
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs posted main-thread work, such as callbacks from requests answered on
			// other threads. The 20 ms sleep gives those threads time to finish between rounds.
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
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals. getNextStartedActivity takes the intent off the shadow's
		// queue, so successive calls yield successive started screens.
		Intent[] got = new Intent[1];
		await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Waits for a toast and gives its text. */
	public static String toast() {
		// Returns as soon as any toast exists, so a toast left over from an earlier step is
		// returned unless ShadowToast.reset is called first, as refusal does.
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * setup drives the activity through create, start, post-create, resume and visible before the
	 * instance is handed back.
	 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Opens the screen as an intent naming it opens it, with string extras (key, value, ...). */
	public static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras must come in key, value pairs. An odd count makes extras[i + 1] index past the
		// end on the last key and throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(cls, intent);
	}

	public static <T extends Activity> T open(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) classOf(intent);
		return open(cls, intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// The class is found from the component's name, so the intent must name an explicit
			// component. A missing class becomes an AssertionError that fails the test.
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
		// performClick returns false when the view has no click listener, so the assertion fails a
		// tap on a view that does nothing.
		assertTrue(v.performClick());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in row of the list. */
	public static String text(ListView list, int row, int id) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works on
		// a list that was never measured.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Lays the list out, refreshes it and taps a row still shown while the refresh's answer is pending. */
	public static void tapWhileRefreshing(ListView list, Runnable refresh) {
		// An exact 480 by 800 size makes the list create child rows. Without this layout,
		// getChildAt(3) below would be null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		refresh.run();
		// The down event lands one pixel inside the fourth visible row, at x 240. It is sent after
		// refresh has started its request but before any await lets the answer in. Only
		// ACTION_DOWN is sent.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, list.getChildAt(3).getTop() + 1, 0));
	}

	/** Clears the toasts, taps the button and gives the toast it shows. */
	public static String refusal(Activity a, int button) {
		// Clearing first makes toast wait for the toast this click raises rather than return an
		// older one.
		ShadowToast.reset();
		click(a, button);
		return toast();
	}

	/** Logs in through LoginActivity as a user does; gives the screen it opens (MainActivity or TabHostActivity). */
	public static Intent login(String tel, String pwd) {
		// btn_1 submits the form, and next waits until the app's answer arrives and it starts the
		// landing screen.
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.uername_tel, tel);
		type(a, R.id.uername_pwd, pwd);
		click(a, R.id.btn_1);
		return next(a);
	}

	/** The intent that tab i of the tab screen holds (the shadowed TabHost starts no activity). */
	public static Intent tab(TabActivity a, int i) {
		// These tags must match the ones the tab screen registers. i indexes this array, so only 0
		// to 3 are valid.
		String[] tags = {"景点", "美食", "购物", "酒店"};
		// getContentAsIntent reads the intent stored in the tab spec. Callers then open that
		// intent themselves with open.
		return shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tags[i])).getContentAsIntent();
	}

	/** A merchant logs in and opens tab i of the tab screen it lands on. */
	public static <T extends Activity> T merchantTab(String tel, String pwd, int i) {
		TabActivity tabs = open(login(tel, pwd));
		return open(tab(tabs, i));
	}

	/** A car owner logs in and opens tab i through the home screen's entry to it. */
	public static <T extends Activity> T ownerTab(String tel, String pwd, int i) {
		// The home-screen entries re_1 to re_4 map one to one onto the tab indexes that tab uses.
		int[] entries = { R.id.re_1, R.id.re_2, R.id.re_3, R.id.re_4 };
		MainActivity main = open(login(tel, pwd));
		click(main, entries[i]);
		// Tapping the home entry starts the tab screen, which is opened here so that its tab i can
		// be read.
		TabActivity tabs = open(next(main));
		return open(tab(tabs, i));
	}

	/** A call to the server stand-in, as a test's own setup (not the app's). */
	public static String post(String path, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Values are URL-encoded as UTF-8, keys are appended as given, and pairs are joined
			// with an ampersand. For example, post(p, "tel", "1", "pwd", "a b") sends
			// tel=1&pwd=a+b.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
					.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(CarMarketServer.baseUrl() + "/carmarket" + path)
				.openConnection();
		c.setDoOutput(true);
		// With output enabled and a body written, HttpURLConnection sends a POST.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException for an HTTP error status, so a failing setup call
		// fails the test instead of returning an error body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** An account of the given role ("0" car owner, "1" merchant), made through the server's paths. */
	public static void account(String tel, String pwd, String role) throws IOException {
		// The three calls must run in this order: ask for an SMS code, register with the code the
		// server recorded for that number, then set the password and role.
		post("/interface/user/getinvitation.do", "tel", tel);
		post("/interface/user/shopregister.do", "tel", tel, "pwd", pwd, "invitation",
				CarMarketServer.lastSmsCode(tel));
		post("/interface/user/shopregistercar.do", "tel", tel, "pwd", pwd, "role", role);
	}

	/** What the url answers (a picture of the server stand-in, say). */
	public static byte[] read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A temp file holding the small PNG the server stand-in serves as /static/name (each name its own picture). */
	public static File png(String name) throws IOException {
		// createTempFile gives each call a unique name. pick relies on that name to build a
		// distinct content URI.
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		Files.write(f.toPath(), read(CarMarketServer.baseUrl() + "/static/" + name));
		return f;
	}

	/** Answers the pick the activity started with f, as a gallery provider answers (_data: f's path). */
	public static void pick(Activity a, File f) {
		// The URI uses a gallery authority that exists only in the shadow resolver, which answers
		// it with the cursor registered below.
		Uri uri = Uri.parse("content://gallery/pictures/" + f.getName());
		// The cursor answers every column lookup with index 0 and every string read with f's path,
		// so whichever column the app queries for the picture, it gets that path.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return f.getPath(); }
			public void close() { }
		});
		// Waits for the pick intent the activity started, then delivers RESULT_OK with the URI as
		// the result's data.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Chooses the gallery in the screen's dialog and picks f there. */
	public static void pickInGallery(Activity a, File f) {
		// Item 0 of the latest dialog is taken as the gallery choice. Clicking it makes the
		// activity start its pick, which pick then answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick(a, f);
	}
}
