/*
 * Follows a car owner from the home screen to the own-demands list and checks the list, the detail
 * screen, the reply screens and deletion. Three demands are posted, the merchant replies to the
 * second and third, and the reply to the second is then closed. A refresh with a tap landing while
 * its answer is pending must leave the same rows. A long-press followed by the delete menu item
 * removes a demand both from the list and on the server.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carhelp.Shop.XuQiuXiangQingActivityS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyXuQiuActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void myDemandsShowTheirDetailRepliesAndCanBeDeleted() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		MainActivity main = Host.open(Host.login("13900000002", "12345678"));
		for (String title : new String[] { "换机油", "补胎", "洗车" }) {
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "cartype", "2", "carid", "5", "type", "1",
					"title", title, "content", title + "，周末", "address", "人民路");
		}
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "2", "service", "1", "price", "100");
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "3", "service", "1", "price", "100");
		// Reply 1 answers demand 2, so 补胎 becomes the closed demand that row 2 asserts.
		Host.post("/interface/tbMessage/shopReply.do", "id", "1");
		Host.click(main, R.id.re_4);
		MeActivity me = Host.open(Host.tab(Host.open(Host.next(main)), 3));
		Host.click(me, R.id.re_myxuqiu);
		MyXuQiuActivity a = Host.open(Host.next(me));
		ListView list = (ListView) a.findViewById(R.id.lstv);
		Host.await(() -> list.getAdapter().getCount() == 5);
		// The tap lands while the refresh's answer is pending, and the await below requires the
		// list to get back its five rows.
		Host.tapWhileRefreshing(list, a::onRefresh);
		Host.await(() -> list.getAdapter().getCount() == 5);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("补胎", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("已成交", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());

		shadowOf(list).performItemClick(2);
		XuQiuXiangQingActivityS detail = Host.open(Host.next(a));
		Host.await(() -> Host.text(detail, R.id.tv_comm).length() > 0);
		assertEquals("补胎，周末", Host.text(detail, R.id.tv_comm));
		// The type line joins car type and service with slashes. btn_1 stays hidden on this screen
		// when opened from the owner's own demand.
		assertEquals("乘用车/乘用轿车维修/保养", Host.text(detail, R.id.tv_type));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_1).getVisibility());

		// Row 1's iv_1 opens the replies screen, while row 2's, for the closed demand, opens the
		// closed-order screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_1).performClick();
		assertEquals(QiangDanXiangQing.class.getName(), Host.next(a).getComponent().getClassName());
		row.findViewById(R.id.iv_1).performClick();
		assertEquals(QiangDanXiangQing2.class.getName(), Host.next(a).getComponent().getClassName());

		// The listener is called directly at position 3 because no touch layout exists here. That
		// position selects the row the delete item acts on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		a.onContextItemSelected(new RoboMenuItem(R.id.item_detel));
		assertEquals("删除成功", Host.toast());
		assertEquals(4, list.getAdapter().getCount());
		// Asking the server for detail 1 now returns success false, so the demand is gone there
		// too.
		assertTrue(Host.post("/interface/tbDemand/ReleaseDtail.do", "detaileID", "1").contains("\"success\":\"false\""));
	}
}
