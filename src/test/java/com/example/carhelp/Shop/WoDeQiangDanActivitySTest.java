/*
 * Exercises a merchant's order list and its three tabs: waiting, served and not dealt. setUp
 * builds one owner, two merchants, three demands and competing offers, and the owner accepts one
 * offer per demand. Helpers open the list from the Me tab and poll until a tab's first row reads
 * as expected. The tests then confirm orders, open rows, leave mid-request and pull to refresh
 * twice.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carhelp.Host;
import com.example.carhelp.R;
import com.example.carhelp.WoDeZiLiaoActivity;
import com.example.carhelp.tools.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WoDeQiangDanActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "0");
		Host.account("13900000002", "12345678", "1");
		Host.account("13900000003", "12345678", "1");
		for (String title : new String[] { "补胎", "换轮胎", "洗车" }) {
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", "2", "carid", "5", "type", "1",
					"title", title);
		}
		// Merchant 2 offers on demands 2 and 3, and merchant 3 offers on demand 3. The acceptances
		// below take reply 1 (merchant 2 on demand 2) and reply 3 (merchant 3 on demand 3). This
		// leaves merchant 2 with 换轮胎 waiting and 洗车 lost to the other merchant.
		reply("2", "2");
		reply("2", "3");
		reply("3", "3");
		Host.post("/interface/tbMessage/shopReply.do", "id", "1");
		Host.post("/interface/tbMessage/shopReply.do", "id", "3");
	}

	private static void reply(String shop, String demand) throws Exception {
		Host.post("/interface/tbDemand/addRelease.do", "userid", shop, "id", demand, "service", "1", "price", "100");
	}

	/** My orders, opened from the Me tab. */
	private static WoDeQiangDanActivityS orders() {
		MeActivityS me = Host.merchantTab("13900000002", "12345678", 3);
		Host.click(me, R.id.re_qd);
		return Host.open(Host.next(me));
	}

	/** The tab's list once its first row reads "title[ state]" ("" for none, once loaded). */
	private static ListView tab(WoDeQiangDanActivityS a, int tab, String first) {
		a.findViewById(tab).performClick();
		Host.await(() -> first.equals(first(a)));
		return (ListView) a.findViewById(R.id.lstv);
	}

	private static String first(WoDeQiangDanActivityS a) {
		ListView l = (ListView) a.findViewById(R.id.lstv);
		// null means not ready, so await keeps polling while the list is absent or the loading
		// view still shows.
		if (l == null || a.findViewById(R.id.loading).getVisibility() == View.VISIBLE) {
			return null;
		}
		// Position 0 is the pull header and the last position is the footer, so a count of 2 is an
		// empty tab. Otherwise position 1 is the first order.
		if (l.getAdapter().getCount() == 2) {
			return "";
		}
		View row = l.getAdapter().getView(1, null, l);
		TextView state = (TextView) row.findViewById(R.id.tv_state);
		// Rows with no state view, as on the waiting tab, give the title alone.
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + (state == null ? "" : " " + state.getText());
	}

	@Test
	public void confirmingTheServiceMovesTheOrderToServed() throws Exception {
		WoDeQiangDanActivityS a = orders();
		ListView waiting = tab(a, R.id.btn_1, "换轮胎");
		waiting.getAdapter().getView(1, null, waiting).findViewById(R.id.btn_queren).performClick();
		assertEquals("确认成功", Host.toast());
		// Once confirmed, the order leaves the waiting tab, which reloads empty, and shows on the
		// served tab.
		Host.await(() -> "".equals(first(a)));
		tab(a, R.id.btn_2, "换轮胎 已服务");
		tab(a, R.id.btn_3, "洗车 未成交");
	}

	@Test
	public void aRowOpensItsDemandWithNoReplyAndAnAvatarTheOwner() throws Exception {
		WoDeQiangDanActivityS a = orders();
		for (int t : new int[] { R.id.btn_1, R.id.btn_3 }) {
			ListView rows = tab(a, t, t == R.id.btn_1 ? "换轮胎" : "洗车 未成交");
			// Position 1 is the first order below the header. On the waiting tab that is demand 2,
			// on the not-dealt tab demand 3.
			rows.performItemClick(null, 1, 0);
			Intent demand = Host.next(a);
			assertEquals(XuQiuXiangQingActivityS.class.getName(), demand.getComponent().getClassName());
			assertEquals(t == R.id.btn_1 ? "2" : "3", demand.getStringExtra("id"));
			assertEquals(View.GONE, Host.open(demand).findViewById(R.id.btn_1).getVisibility());
			// On both tabs, the row's avatar opens the demand owner's profile, user 1.
			rows.getAdapter().getView(1, null, rows).findViewById(R.id.image_1).performClick();
			Intent owner = Host.next(a);
			assertEquals(WoDeZiLiaoActivity.class.getName(), owner.getComponent().getClassName());
			assertEquals("1", owner.getStringExtra("userid"));
		}
	}

	/** The confirmation answers once the screen is gone: no crash, and the order is served. */
	@Test
	public void confirmingAndLeavingAtOnceStillServesTheOrder() throws Exception {
		MeActivityS me = Host.merchantTab("13900000002", "12345678", 3);
		Host.click(me, R.id.re_qd);
		// Built through a controller rather than Host.open, so the screen can be destroyed right
		// after the click and before the confirmation answers.
		ActivityController<WoDeQiangDanActivityS> c = Robolectric.buildActivity(WoDeQiangDanActivityS.class,
				Host.next(me)).setup();
		ListView waiting = tab(c.get(), R.id.btn_1, "换轮胎");
		waiting.getAdapter().getView(1, null, waiting).findViewById(R.id.btn_queren).performClick();
		c.pause().stop().destroy();
		// A new order screen shows that the server applied the confirmation even though its screen
		// was gone.
		tab(orders(), R.id.btn_2, "换轮胎 已服务");
	}

	/** Each tab pulled twice before its answer: emptied with notice to its view, then its orders once. */
	@Test
	public void aTabPulledTwiceShowsItsOrdersOnce() throws Exception {
		// A fourth demand is taken by merchant 2 and finished with orderOk. Each tab now holds
		// exactly one order: 换轮胎 waiting, 保养 served, 洗车 lost.
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", "2", "carid", "5", "type", "1",
				"title", "保养");
		reply("2", "4");
		Host.post("/interface/tbMessage/shopReply.do", "id", "4");
		Host.post("/interface/tbMessage/orderOk.do", "id", "4");
		WoDeQiangDanActivityS a = orders();
		int[] tabs = { R.id.btn_1, R.id.btn_2, R.id.btn_3 };
		String[] firsts = { "换轮胎", "保养 已服务", "洗车 未成交" };
		ListView[] lists = new ListView[3];
		for (int i = 0; i < 3; i++) {
			String first = firsts[i];
			ListView rows = tab(a, tabs[i], first);
			// The pull listener is the fragment placed in ll_main, not the activity.
			XListView.IXListViewListener pull = (XListView.IXListViewListener) a.getSupportFragmentManager()
					.findFragmentById(R.id.ll_main);
			pull.onRefresh();
			pull.onRefresh();
			// Growing the list by one pixel forces a layout pass. That is when a ListView compares
			// its adapter's count with the one it last saw.
			rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
			Host.await(() -> first.equals(first(a)));
			lists[i] = rows;
		}
		tab(a, R.id.btn_1, "换轮胎"); // a round trip later, every pull has its answer
		for (ListView rows : lists) {
			// Three entries are the header, one order and the footer. The second pull's answer
			// must not add the rows again.
			assertEquals(3, rows.getAdapter().getCount());
		}
	}
}
