/*
 * Checks the car owner's messages tab and where each kind of message leads. setUp makes a named
 * merchant and an owner, posts two demands and has the merchant reply to both. The first test
 * closes one reply and checks that an open reply leads to the replies screen and a closed one to
 * the closed-order screen. The second test adds a confirmation notice and a deleted demand,
 * neither of which may start a screen.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修");
		Host.account("13900000002", "12345678", "0");
		for (String title : new String[] { "换轮胎", "洗车" }) {
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "cartype", "2", "carid", "5", "type", "1",
					"title", title);
		}
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "1", "service", "1", "price", "300");
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", "2", "service", "1", "price", "50");
	}

	@Test
	public void aReplyMessageOpensTheRepliesOrTheClosedOrder() throws Exception {
		// Closing reply 1 through shopReply makes one message lead to the closed-order screen.
		Host.post("/interface/tbMessage/shopReply.do", "id", "1");
		MessageActivity a = Host.ownerTab("13900000002", "12345678", 2);
		ListView list = (ListView) a.findViewById(R.id.lstv);
		// Row 1 is the merchant's reply to the second demand, as its texts show.
		Host.await(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("商家回复", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("老王汽修回复了您的需求：洗车", ((TextView) row.findViewById(R.id.tv_title2)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(QiangDanXiangQing.class.getName(), Host.next(a).getComponent().getClassName());
		shadowOf(list).performItemClick(2);
		assertEquals(QiangDanXiangQing2.class.getName(), Host.next(a).getComponent().getClassName());
		// pulled down: the list is laid out again before the new page comes
		a.onRefresh();
		list.layout(0, 0, 480, 800);
		// The count must come back to four, so a refresh replaces the rows rather than appending
		// to them.
		Host.await(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void aDeletedDemandOrANoticeOpensNoScreen() throws Exception {
		Host.post("/interface/tbMessage/shopReply.do", "id", "2");
		// orderOk records the merchant confirming the service, which adds the notice read below.
		Host.post("/interface/tbMessage/orderOk.do", "userid", "1", "role", "1", "id", "2", "uid", "2");
		Host.post("/interface/tbDemand/delete.do", "id", "1");
		Host.login("13900000002", "12345678");
		// Opened directly with an empty intent after logging in, not through the tab screen.
		MessageActivity a = Host.open(MessageActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lstv);
		// Five rows here because the orderOk notice is added to the other messages.
		Host.await(() -> list.getAdapter().getCount() == 5);
		shadowOf(list).performItemClick(1);
		// A notice row shows a dialog instead of starting a screen.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("商家已确认服务：洗车", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
		shadowOf(list).performItemClick(3);
		// Row 3 belongs to the deleted demand, so tapping it only toasts.
		assertEquals("用户需求已删除", Host.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
