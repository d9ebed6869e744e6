/*
 * Tests the offers screen a merchant reaches from the discover tab. It covers filtering products
 * by vehicle type and category tab, loading more, a product's detail and pictures, and the refusal
 * to publish without certification. Products are created by merchant 1 through
 * releasedproducts.do. The after helper taps, waits for the grid to get a new adapter and returns
 * the row titles.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import carmarket.CarMarketServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaXian2ActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void browsesOffersByTypeAndCategoryAndOpensAProduct() throws Exception {
		Host.account("13900000001", "12345678", "1");
		for (int n = 0; n < 11; n++) {
			// Eleven type 1, category 1 products: ten fill the first page and one is left over.
			product("1", "1", "货车轮胎" + n, "");
		}
		product("2", "1", "轿车轮胎", "");
		String pics = CarMarketServer.baseUrl() + "/static/a.png," + CarMarketServer.baseUrl() + "/static/b.png";
		// This product has two pictures, given as a comma-separated list of urls.
		product("2", "2", "轿车座套", pics);
		Host.account("13900000002", "12345678", "1");
		FaXian2Activity a = Host.open(offers("13900000002"));
		assertEquals(10, after(a, null).size());
		// After tv_all the grid holds more than ten rows, and the eleventh is the oldest product.
		assertEquals("货车轮胎0", after(a, () -> Host.click(a, R.id.tv_all)).get(10));
		// ll_cy switches to type 2 while category 1 stays chosen, so only 轿车轮胎 matches.
		assertEquals(List.of("轿车轮胎"), after(a, () -> Host.click(a, R.id.ll_cy)));
		// Tab 1 is category 2.
		assertEquals(List.of("轿车座套"), after(a, () -> tab(a, 1).performClick()));

		GridView g = a.findViewById(R.id.gridview);
		// image_1 in the first cell opens the product detail.
		g.getAdapter().getView(0, null, g).findViewById(R.id.image_1).performClick();
		ChanPinXiangQingActivity d = Host.open(Host.next(a));
		Host.await(() -> Host.text(d, R.id.tv_detile).length() > 0);
		assertEquals("标题：轿车座套", Host.text(d, R.id.tv_title));
		// tv_price shows dis_price 80 and tv_price2 the price 100.
		assertEquals("￥80", Host.text(d, R.id.tv_price));
		assertEquals("￥100", Host.text(d, R.id.tv_price2));
		ListView pictures = d.findViewById(R.id.pinglunlist);
		// The detail lists one row per picture url.
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.imageView1).performClick();
		Intent big = Host.next(d);
		assertEquals(ImageViewActivity.class.getName(), big.getComponent().getClassName());
		// Tapping picture 1 opens the viewer with index "1" as a string extra.
		assertEquals("1", big.getStringExtra("index"));
		Host.click(d, R.id.btn_1);
		// btn_1 opens the page of merchant 1, the publisher.
		assertEquals("1", Host.next(d).getStringExtra("shopId"));
	}

	@Test
	public void switchingTheTypeKeepsTheChosenCategory() throws Exception {
		Host.account("13900000001", "12345678", "1");
		product("1", "1", "货车轮胎", "");
		product("1", "2", "货车座套", "");
		product("2", "1", "轿车轮胎", "");
		product("2", "2", "轿车座套", "");
		FaXian2Activity a = Host.open(offers("13900000001"));
		after(a, null);
		assertEquals(List.of("货车座套"), after(a, () -> tab(a, 1).performClick()));
		assertEquals(List.of("轿车座套"), after(a, () -> Host.click(a, R.id.ll_cy)));
		assertTrue(tab(a, 1).isSelected());
	}

	@Test
	public void anUncertifiedMerchantMayNotPublish() throws Exception {
		Host.account("13900000001", "12345678", "1");
		FaXian2Activity a = Host.open(offers("13900000001"));
		after(a, null);
		assertEquals("发布", Host.text(a, R.id.tv_city));
		Host.click(a, R.id.tv_city);
		assertEquals("对不起，您不是认证厂家，请联系QQ10001000或拨打010-12345678开通认证", Host.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A product the merchant of id 1 publishes through the server's path: type, category, description. */
	private static void product(String type, String category, String com, String images) throws Exception {
		// Every product has price 100 and dis_price 80; the description is also used as the title.
		Host.post("/interface/user/releasedproducts.do", "userid", "1", "type", type, "id", category, "title", com,
				"model", "X1", "price", "100", "dis_price", "80", "com", com, "images", images);
	}

	/** The merchant logs in; the intent the discover tab's offers entry starts. */
	private static Intent offers(String tel) {
		FaXianMainActivity m = Host.merchantTab(tel, "12345678", 1);
		Host.click(m, R.id.ll_5);
		return Host.next(m);
	}

	private static LinearLayout tab(FaXian2Activity a, int i) {
		return (LinearLayout) ((LinearLayout) a.findViewById(R.id.mRadioGroup_content2)).getChildAt(i);
	}

	/** Taps (null: none), waits for the grid the answer binds, gives its rows' descriptions. */
	private static List<String> after(FaXian2Activity a, Runnable tap) {
		GridView g = a.findViewById(R.id.gridview);
		// With no tap, the grid has no adapter yet, so waiting for a change from null waits for
		// the first answer; with a tap, the old adapter is the marker.
		ListAdapter before = tap == null ? null : g.getAdapter();
		if (tap != null) {
			tap.run();
		}
		// This relies on each answer binding a new adapter object; an answer that reused the
		// adapter would never end the wait.
		Host.await(() -> g.getAdapter() != before);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Each cell is built afresh with getView to read its title, whatever is on screen.
			rows.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tv_title)).getText().toString());
		}
		return rows;
	}
}
