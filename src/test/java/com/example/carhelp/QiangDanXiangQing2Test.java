/*
 * Checks the closed-order screen that lists the merchants who replied to a demand: paging,
 * reporting a merchant and linking to its comments. Ten extra merchants reply at 200, then located
 * merchant 1 replies at 300, and that last reply is closed. The list shows twelve rows until
 * onLoadMore brings a thirteenth. Reporting merchant 1 must raise its reportNum on the server.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QiangDanXiangQing2Test {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void closedOrderReportsAMerchantOfItsDemandAndLinksToComment() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/user/login.do", "tel", "13900000001", "pwd", "12345678", "latitude", "31.2404",
				"longitude", "121.4837");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "cartype", "2", "carid", "5", "type", "1",
				"title", "换机油");
		for (int i = 3; i <= 12; i++) {
			// Formats phone numbers 13900000203 to 13900000212. Each merchant's reply is posted as
			// userid i, matching the order in which the accounts are made.
			Host.account(String.format("139000002%02d", i), "12345678", "1");
			Host.post("/interface/tbDemand/addRelease.do", "userid", "" + i, "id", "1", "service", "1", "price", "200");
		}
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "1", "service", "1", "price", "300");
		// Reply 11 is the eleventh posted, merchant 1's reply at 300.
		Host.post("/interface/tbMessage/shopReply.do", "id", "11");
		MyXuQiuActivity mine = Host.open(MyXuQiuActivity.class);
		ListView demands = (ListView) mine.findViewById(R.id.lstv);
		Host.await(() -> demands.getAdapter().getCount() == 3);
		demands.getAdapter().getView(1, null, demands).findViewById(R.id.iv_1).performClick();
		QiangDanXiangQing2 a = Host.open(Host.next(mine));
		ListView shops = (ListView) a.findViewById(R.id.lstv);
		// Twelve rows after the first load and again after a refresh with a mid-request tap.
		// onLoadMore must then add one row.
		Host.await(() -> shops.getAdapter().getCount() == 12);
		Host.tapWhileRefreshing(shops, a::onRefresh);
		Host.await(() -> shops.getAdapter().getCount() == 12);
		a.onLoadMore();
		Host.await(() -> shops.getAdapter().getCount() == 13);
		View row = shops.getAdapter().getView(1, null, shops);
		assertEquals("13900000001", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// 1.46km is the distance from the default location to merchant 1's login coordinates.
		assertEquals("1.46km", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
		row.findViewById(R.id.image_jubao).performClick();
		assertEquals("举报成功", Host.toast());
		// Logging in again returns the account's fields, whose reportNum must now be 1.
		assertTrue(Host.post("/interface/user/login.do", "tel", "13900000001", "pwd", "12345678")
				.contains("\"reportNum\":\"1\""));
		// After the report, the list reloads to twelve rows before the comment link is tapped.
		Host.await(() -> shops.getAdapter().getCount() == 12);
		shops.getAdapter().getView(1, null, shops).findViewById(R.id.image_comment).performClick();
		Intent shop = Host.next(a);
		assertEquals(ShangJiaXinXiActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		// shopId names merchant 1, and over is 1 for the closed order.
		assertEquals("1", shop.getStringExtra("over"));
	}
}
