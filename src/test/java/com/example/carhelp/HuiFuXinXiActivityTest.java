/*
 * Checks the screen that shows one merchant's reply to a car owner's demand: its fields, its photo
 * viewer, and accepting the reply. setUp creates two merchants and one owner, posts one demand,
 * and has both merchants reply to it. The first reply carries brand, model, address, detail text
 * and two picture URLs. The first test walks from the owner's messages tab through the replies
 * list into the full reply and accepts it. The second test tries to accept another reply after the
 * demand was already closed.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import carmarket.CarMarketServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuiFuXinXiActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000003", "12345678", "1");
		// Gives account id 1 the name that tv_name is later expected to show.
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽配");
		Host.account("13900000002", "12345678", "0");
		// Posted as userid 3, the third account made above. Both replies below target this demand
		// as id 1.
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "3", "cartype", "2", "carid", "7", "type", "6",
				"title", "换轮胎");
		// Two picture URLs joined by a comma. The reply screen is expected to build one photo view
		// per URL.
		String pics = CarMarketServer.baseUrl() + "/static/a.png," + CarMarketServer.baseUrl() + "/static/b.png";
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "1", "service", "6", "price", "300", "com",
				"正品", "brand", "米其林", "model", "205/55", "address", "人民路2号", "images", pics);
		Host.post("/interface/tbDemand/addRelease.do", "userid", "2", "id", "1", "service", "6", "price", "280");
	}

	@Test
	public void acceptingAPartsReplyClosesTheDealAndOpensMessages() throws Exception {
		MessageActivity messages = Host.ownerTab("13900000002", "12345678", 2);
		ListView list = (ListView) messages.findViewById(R.id.lstv);
		// Waits for the four rows this seeded data yields before tapping position 2.
		Host.await(() -> list.getAdapter().getCount() == 4);
		shadowOf(list).performItemClick(2);
		QiangDanXiangQing q = Host.open(Host.next(messages));
		ListView replies = (ListView) q.findViewById(R.id.lstv);
		// Waits until both the reply list and the screen's TypeSerivces field are filled before
		// tapping row 2's image_see.
		Host.await(() -> replies.getAdapter().getCount() == 4 && q.TypeSerivces.length() > 0);
		replies.getAdapter().getView(2, null, replies).findViewById(R.id.image_see).performClick();
		HuiFuXinXiActivity a = Host.open(Host.next(q));
		Host.await(() -> Host.text(a, R.id.tv_name).length() > 0);
		assertEquals("老王汽配", Host.text(a, R.id.tv_name));
		// The merchant has no level set, so tv_level is expected to be empty.
		assertEquals("", Host.text(a, R.id.tv_level));
		assertEquals("米其林", Host.text(a, R.id.tv_pinpai));
		assertEquals("205/55", Host.text(a, R.id.tv_modl));
		assertEquals("300元", Host.text(a, R.id.tv_price));
		assertEquals("人民路2号", Host.text(a, R.id.tv_address));
		assertEquals("正品", Host.text(a, R.id.tv_detalis));
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.mRadioGroup_content);
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		// Tapping the second photo opens a viewer whose count reads position over total, here 2/2.
		assertEquals("2/2", Host.text(Host.open(Host.next(a)), R.id.count));
		Host.click(a, R.id.btn_1);
		assertEquals("交易成功", Host.toast());
		Intent tabs = Host.next(a);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("three", tabs.getStringExtra("tabhost"));
	}

	@Test
	public void anotherReplyOfAClosedDemandCannotBeAccepted() throws Exception {
		Host.login("13900000002", "12345678");
		Host.post("/interface/tbMessage/shopReply.do", "id", "1");
		// Opened directly with sid 2, the second reply, after the shopReply call above.
		HuiFuXinXiActivity a = Host.open(HuiFuXinXiActivity.class, "sid", "2");
		Host.click(a, R.id.btn_1);
		assertEquals("该需求已成交", Host.toast());
		// A refused acceptance starts no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
