/*
 * Walks a merchant's reply to an owner's logistics demand. The demand reaches the merchant's
 * message tab and its detail shows the category and address. The reply screen refuses a missing
 * price, then sends route, weight, price and a photo. The test checks the stored reply and the
 * owner's message state, then shows that a second reply to the same demand is refused.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.example.carhelp.Host;
import com.example.carhelp.MessageActivity;
import com.example.carhelp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XuQiuXiangQingActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "0");
		Host.account("13900000002", "12345678", "1");
	}

	/** A demand of owner 1 for a car model (1 repair, 2 general, 3 parts, 4 logistics) and its service. */
	private static void demand(String title, String carid, String type) throws Exception {
		// Content and address are fixed, so the detail screen has known text to show.
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", "1", "carid", carid, "type", type,
				"title", title, "content", "急", "address", "人民路1号");
	}

	/** The detail of demand id, once loaded. */
	private static XuQiuXiangQingActivityS detail(String id) {
		XuQiuXiangQingActivityS a = Host.open(XuQiuXiangQingActivityS.class, "id", id, "userid", "1");
		Host.await(() -> Host.text(a, R.id.tv_type).length() > 0);
		return a;
	}

	@Test
	public void aLogisticsReplyReachesTheOwnerOnce() throws Exception {
		demand("运一车货", "4", "11");
		MessageActivity news = Host.merchantTab("13900000002", "12345678", 2);
		ListView rows = (ListView) news.findViewById(R.id.lstv);
		// The demand reaches the merchant as a message. The list is ready at three adapter
		// entries, and position 1 opens the demand.
		Host.await(() -> rows.getAdapter().getCount() == 3);
		shadowOf(rows).performItemClick(1);
		XuQiuXiangQingActivityS a = Host.open(Host.next(news));
		Host.await(() -> Host.text(a, R.id.tv_type).length() > 0);
		// carid 4 with type 11 is shown as this category path.
		assertEquals("商用车/商用货车物流/货物运输", Host.text(a, R.id.tv_type));
		assertEquals("人民路1号", Host.text(a, R.id.tv_address));
		Host.click(a, R.id.btn_1);
		QDHuiFuActivityS reply = Host.open(Host.next(a));
		assertEquals(QDHuiFuActivityS.class, reply.getClass());
		Host.type(reply, R.id.ed_start, "上海");
		Host.type(reply, R.id.ed_end, "南京");
		Host.type(reply, R.id.ed_weight, "5");
		// Route and weight alone are refused without a price.
		Host.click(reply, R.id.btn_1);
		assertEquals("请输入价格", Host.toast());
		Host.type(reply, R.id.ed_price, "800");
		Host.click(reply, R.id.image_paizhao);
		Host.pick(reply, Host.png("goods.png"));
		// Clears the refusal toast, so only the reply's own message is read next.
		ShadowToast.reset();
		Host.click(reply, R.id.btn_1);
		assertEquals("回复成功", Host.toast());
		assertTrue(reply.isFinishing());
		// The stored reply holds the route start, the price, and the photo as the server's first
		// upload.
		String sent = Host.post("/interface/tbMessage/Reply.do", "id", "1");
		assertTrue(sent, sent.contains("\"tofrom\":\"上海\"") && sent.contains("\"price\":\"800\"")
				&& sent.contains("/upload/1.png"));
		// The owner's first message page must now carry state 6 for the reply.
		assertTrue(Host.post("/interface/tbMessage/message.do", "userid", "1", "currNo", "1").contains("\"state\":\"6\""));

		// Demand 1 opened again by the same merchant: the second reply is refused even with a new
		// price.
		XuQiuXiangQingActivityS second = detail("1");
		Host.click(second, R.id.btn_1);
		QDHuiFuActivityS again = Host.open(Host.next(second));
		Host.type(again, R.id.ed_price, "700");
		ShadowToast.reset();
		Host.click(again, R.id.btn_1);
		assertEquals("您已回复过该需求", Host.toast());
	}
}
