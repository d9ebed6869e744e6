/*
 * Checks the merchant's message tab. The setup has an owner post an oil-change demand, and a
 * merchant replies to it at a price of 300. Each test then reads the merchant's messages. A row
 * leads to the demand, to a toast to wait, or to the accepted order, and a reported merchant is
 * refused.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carhelp.Host;
import com.example.carhelp.MessageActivity;
import com.example.carhelp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merchant's cases of com.example.carhelp.MessageActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		// Accounts take ids 1 and 2 in order of creation, which the posts below rely on.
		Host.account("13900000001", "12345678", "0");
		Host.post("/interface/tbOrdinaryUser/changeme.do", "id", "1", "name", "张先生");
		Host.account("13900000002", "12345678", "1");
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", "2", "carid", "5", "type", "1",
				"title", "换机油", "address", "人民路1号");
		Host.post("/interface/tbDemand/addRelease.do", "userid", "2", "id", "1", "service", "1", "price", "300");
	}

	private static MessageActivity messages(int rows) {
		MessageActivity a = Host.merchantTab("13900000002", "12345678", 2);
		ListView list = (ListView) a.findViewById(R.id.lstv);
		// The adapter holds two rows besides the messages, so the wait is for rows + 2.
		Host.await(() -> list.getAdapter().getCount() == rows + 2);
		return a;
	}

	@Test
	public void aNewDemandOpensItsDetailAReplyWaitsAnAcceptedOneOpensTheOrder() throws Exception {
		// Accepting the reply adds a third message, the "交易成功" row at position 1.
		Host.post("/interface/tbMessage/shopReply.do", "id", "1");
		MessageActivity a = messages(3);
		ListView list = (ListView) a.findViewById(R.id.lstv);
		assertEquals("交易成功", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title))
				.getText().toString());
		// Position 3 is the new demand, whose detail opens with its id "1".
		shadowOf(list).performItemClick(3);
		Intent detail = Host.next(a);
		assertEquals(XuQiuXiangQingActivityS.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		shadowOf(list).performItemClick(2);
		assertEquals("请等待用户确认交易", Host.toast());
		shadowOf(list).performItemClick(1);
		// The accepted order shows the owner's contact details, the demand's address and the
		// reply's price.
		QDChengGongActivityS order = Host.open(Host.next(a));
		Host.await(() -> Host.text(order, R.id.tv_price).length() > 0);
		assertEquals("换机油", Host.text(order, R.id.tv_title));
		assertEquals("张先生", Host.text(order, R.id.tv_name));
		assertEquals("13900000001", Host.text(order, R.id.tv_phone));
		assertEquals("人民路1号", Host.text(order, R.id.tv_address));
		assertEquals("300", Host.text(order, R.id.tv_price));
	}

	@Test
	public void aReportedMerchantOpensNoDemand() throws Exception {
		Host.post("/interface/tbMessage/Report.do", "id", "1", "shopid", "2");
		MessageActivity a = messages(2);
		// With the report there are only two messages, and the demand row is refused.
		shadowOf((ListView) a.findViewById(R.id.lstv)).performItemClick(2);
		assertEquals("对不起，您已被举报", Host.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
