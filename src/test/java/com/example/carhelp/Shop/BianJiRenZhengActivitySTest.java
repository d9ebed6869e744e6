package com.example.carhelp.Shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Gallery;

import carmarket.CarMarketServer;

import com.example.carhelp.Host;
import com.example.carhelp.ImageViewActivity;
import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BianJiRenZhengActivitySTest {
	private static final int[] PICTURES = { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4 };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.account("13900000001", "12345678", "1");
	}

	@After
	public void tearDown() {
		CarMarketServer.stop();
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Picks a small real picture in the gallery the screen opened, as a gallery provider answers a pick. */
	private File pick(Activity a, String name) throws Exception {
		File f = temp.newFile(name);
		Files.write(f.toPath(), read(CarMarketServer.baseUrl() + "/static/" + name));
		Uri uri = Uri.parse("content://gallery/pictures/" + name);
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return f.getPath(); }
			public void close() { }
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(a).receiveResult(Host.next(a), Activity.RESULT_OK, new Intent().setData(uri));
		return f;
	}

	private static BianJiRenZhengActivityS2 certification() {
		TabHostActivity tabs = Host.open(Host.login("13900000001", "12345678"));
		MeActivityS me = Host.open(Host.tab(tabs, 3));
		Host.click(me, R.id.re_renzheng);
		BianJiRenZhengActivityS2 a = Host.open(Host.next(me));
		Host.await(() -> !a.findViewById(R.id.loading).isShown());
		return a;
	}

	@Test
	public void fourPicturesAreUploadedShownAndEachTapOpensItsOwn() throws Exception {
		BianJiRenZhengActivityS2 shown = certification();
		Host.click(shown, R.id.tv_bianji);
		BianJiRenZhengActivityS edit = Host.open(Host.next(shown));
		Host.click(edit, R.id.tv_save);
		assertEquals("请选择图片", Host.toast());
		File[] files = new File[4];
		for (int i = 0; i < 4; i++) {
			Host.click(edit, PICTURES[i]);
			files[i] = pick(edit, "licence" + i + ".png");
		}
		ShadowToast.reset();
		Host.click(edit, R.id.tv_save);
		assertEquals("上传成功", Host.toast());
		assertEquals("four", Host.next(edit).getStringExtra("tabhost"));

		BianJiRenZhengActivityS2 again = certification();
		for (int i = 0; i < 4; i++) {
			Host.click(again, PICTURES[i]);
			ImageViewActivity big = Host.open(Host.next(again));
			assertEquals((i + 1) + "/4", Host.text(big, R.id.count));
			Object url = ((Map<?, ?>) ((Gallery) big.findViewById(R.id.mg_gallery)).getSelectedItem()).get("image");
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), read(url.toString()));
		}
	}
}
