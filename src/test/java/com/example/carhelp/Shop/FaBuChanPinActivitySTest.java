/*
 * Checks product publishing by a certified manufacturer. The publish form is reached from the
 * offers screen after switching to car type 2. It fills its category spinner from the server and
 * takes a title, prices, a description and one picture. After publishing, the product must appear
 * in the offers grid and in the server's list with its upload URL. An empty title is refused and
 * the form stays open.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaBuChanPinActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void certifiedManufacturerPublishesAProductWithAPicture() throws Exception {
		Host.account("13900000001", "12345678", "1");
		assertTrue(CarMarketServer.certifyManufacturer("13900000001"));
		FaXianMainActivity m = Host.merchantTab("13900000001", "12345678", 1);
		Host.click(m, R.id.ll_5);
		FaXian2Activity offers = Host.open(Host.next(m));
		GridView grid = offers.findViewById(R.id.gridview);
		Host.await(() -> grid.getAdapter() != null);
		Host.click(offers, R.id.ll_cy);
		Host.click(offers, R.id.tv_city);
		Intent intent = Host.next(offers);
		// Switching the car type first makes the publish intent carry "2".
		assertEquals("2", intent.getStringExtra("cartype"));

		FaBuChanPinActivityS a = Host.open(FaBuChanPinActivityS.class, intent);
		Spinner category = a.findViewById(R.id.spr_1);
		// Three categories mark the spinner as loaded before one is chosen.
		Host.await(() -> category.getCount() == 3);
		category.setSelection(1);
		fill(a, "真皮座套", "100");
		Host.click(a, R.id.image_paizhao);
		Host.pick(a, Host.png("seat.png"));
		Host.click(a, R.id.btn_1);
		assertEquals("发布成功", Host.toast());
		assertTrue(a.isFinishing());

		// The old adapter is kept so that the wait can tell when the new one arrives for the
		// second category tab, which must hold exactly the new product.
		ListAdapter before = grid.getAdapter();
		((LinearLayout) offers.findViewById(R.id.mRadioGroup_content2)).getChildAt(1).performClick();
		Host.await(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == 1);
		assertEquals("真皮座套", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title)).getText());
		JSONObject shown = new JSONObject(Host.post("/interface/user/Prelist.do", "type", "2", "id", "2"));
		// The stored picture is the first upload, so its URL ends in "/upload/1.png".
		assertTrue(shown.getJSONArray("preflist").getJSONObject(0).getString("url").endsWith("/upload/1.png"));
	}

	@Test
	public void anEmptyTitleIsRefused() throws Exception {
		Host.account("13900000001", "12345678", "1");
		CarMarketServer.certifyManufacturer("13900000001");
		Host.login("13900000001", "12345678");
		FaBuChanPinActivityS a = Host.open(FaBuChanPinActivityS.class, "cartype", "1");
		Host.await(() -> ((Spinner) a.findViewById(R.id.spr_1)).getCount() == 3);
		fill(a, "", "100");
		Host.click(a, R.id.btn_1);
		assertEquals("请输入标题", Host.toast());
		// The form stays open after the refusal.
		assertFalse(a.isFinishing());
	}

	/**
	 * Only the title and price vary; the model, second price and description are fixed.
	 */
	private static void fill(FaBuChanPinActivityS a, String title, String price) {
		Host.type(a, R.id.ed_title, title);
		Host.type(a, R.id.ed_modle, "A8");
		Host.type(a, R.id.ed_price, price);
		Host.type(a, R.id.ed_price2, "80");
		Host.type(a, R.id.ed_descript, "真皮座套");
	}
}
