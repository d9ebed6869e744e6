package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import carmarket.CarMarketServer;

import com.example.carhelp.FaXian2Activity;
import com.example.carhelp.FaXianMainActivity;
import com.example.carhelp.Host;
import com.example.carhelp.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaBuChanPinActivitySTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		CarMarketServer.stop();
	}

	@Test
	public void certifiedManufacturerPublishesAProductWithAPicture() throws Exception {
		Host.account("13900000001", "12345678", "1");
		assertTrue(CarMarketServer.certifyManufacturer("13900000001"));
		TabActivity tabs = Host.open(Host.login("13900000001", "12345678"));
		FaXianMainActivity m = Host.open(Host.tab(tabs, 1));
		Host.click(m, R.id.ll_5);
		FaXian2Activity offers = Host.open(Host.next(m));
		GridView grid = offers.findViewById(R.id.gridview);
		Host.await(() -> grid.getAdapter() != null);
		Host.click(offers, R.id.ll_cy);
		Host.click(offers, R.id.tv_city);
		Intent intent = Host.next(offers);
		assertEquals("2", intent.getStringExtra("cartype"));

		FaBuChanPinActivityS a = Host.open(FaBuChanPinActivityS.class, intent);
		Spinner category = a.findViewById(R.id.spr_1);
		Host.await(() -> category.getCount() == 3);
		category.setSelection(1);
		fill(a, "真皮座套", "100");
		Host.click(a, R.id.image_paizhao);
		File picture = File.createTempFile("seat", ".png");
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0 });
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Host.click(a, R.id.btn_1);
		assertEquals("发布成功", Host.toast());
		assertTrue(a.isFinishing());

		ListAdapter before = grid.getAdapter();
		((LinearLayout) offers.findViewById(R.id.mRadioGroup_content2)).getChildAt(1).performClick();
		Host.await(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == 1);
		assertEquals("真皮座套", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title)).getText());
		JSONObject shown = new JSONObject(Host.post("/interface/user/Prelist.do", "type", "2", "id", "2"));
		assertTrue(shown.getJSONArray("preflist").getJSONObject(0).getString("url").endsWith("/upload/1.png"));
	}

	@Test
	public void anEmptyTitleOrPriceIsRefused() throws Exception {
		Host.account("13900000001", "12345678", "1");
		CarMarketServer.certifyManufacturer("13900000001");
		Host.login("13900000001", "12345678");
		FaBuChanPinActivityS a = Host.open(FaBuChanPinActivityS.class,
				new Intent(RuntimeEnvironment.getApplication(), FaBuChanPinActivityS.class).putExtra("cartype", "1"));
		Host.await(() -> ((Spinner) a.findViewById(R.id.spr_1)).getCount() == 3);
		fill(a, "", "100");
		Host.click(a, R.id.btn_1);
		assertEquals("请输入标题", Host.toast());
		fill(a, "真皮座套", " ");
		Host.click(a, R.id.btn_1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	private static void fill(FaBuChanPinActivityS a, String title, String price) {
		Host.type(a, R.id.ed_title, title);
		Host.type(a, R.id.ed_modle, "A8");
		Host.type(a, R.id.ed_price, price);
		Host.type(a, R.id.ed_price2, "80");
		Host.type(a, R.id.ed_descript, "真皮座套");
	}
}
