/*
 * Exercises the owner's reply screen QiangDanXiangQing against the test server the rule supplies.
 * One test has a merchant answer four demands of different car models, each through its kind's own
 * form, then checks that each reply opens in its matching detail screen. The other covers a demand
 * deleted before its screen opens, the screen's timer ending on destroy, and replies that arrive
 * later and page in.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.example.carhelp.Shop.QDHuiFuActivityS;
import com.example.carhelp.Shop.QDHuiFuActivityS2;
import com.example.carhelp.Shop.QDHuiFuActivityS3;
import com.example.carhelp.Shop.XuQiuXiangQingActivityS;

import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QiangDanXiangQingTest {
	@Rule
	public final Host.Server server = new Host.Server();

	/** Car models 5, 6, 7, 8: repair, general, parts, logistics (the kind at characters 4-5 of the name). */
	@Test
	public void aReplyIsWrittenAndShownInTheFormOfItsKind() throws Exception {
		// The demands below use userid "2", relying on the second account made here, the owner,
		// having that id.
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000001", "12345678");
		// each kind's reply form, a field of its own, and the owner's view of the reply that shows that field
		Object[][] forms = { { QDHuiFuActivityS2.class, R.id.ed_fuwu, HuiFuXinXi2Activity.class, R.id.tv_service },
				{ QDHuiFuActivityS2.class, R.id.ed_fuwu, HuiFuXinXi2Activity.class, R.id.tv_service },
				{ QDHuiFuActivityS3.class, R.id.ed_pinpai, HuiFuXinXiActivity.class, R.id.tv_pinpai },
				{ QDHuiFuActivityS.class, R.id.ed_start, HuiFuXinXi3Activity.class, R.id.tv_start } };
		// For example, i = 2 posts demand "3" with model 7, which must open QDHuiFuActivityS3 and
		// take its reply in ed_pinpai.
		for (int i = 0; i < 4; i++) {
			String id = "" + (i + 1);
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "cartype", "2", "carid", "" + (i + 5), "type",
					"1", "title", "需求" + id);
			XuQiuXiangQingActivityS demand = Host.open(XuQiuXiangQingActivityS.class, "id", id);
			Host.await(() -> Host.text(demand, R.id.tv_type).length() > 0);
			Host.click(demand, R.id.btn_1);
			Intent reply = Host.next(demand);
			assertEquals(((Class<?>) forms[i][0]).getName(), reply.getComponent().getClassName());
			// Each form is held as a QDHuiFuActivityS, so every form class must be that class or
			// extend it.
			QDHuiFuActivityS form = Host.open(reply);
			Host.type(form, (Integer) forms[i][1], "回复" + id);
			Host.type(form, R.id.ed_price, "100");
			Host.click(form, R.id.btn_1);
			// Waiting for the form to close keeps each reply saved before the next demand is
			// posted.
			Host.await(form::isFinishing);
		}
		Host.login("13900000002", "12345678");
		MyXuQiuActivity mine = Host.open(MyXuQiuActivity.class);
		ListView demands = (ListView) mine.findViewById(R.id.lstv);
		// Four demands give a count of 6, so the adapter holds two rows besides the demands; the
		// counts 3 and 5 below follow the same rule.
		Host.await(() -> demands.getAdapter().getCount() == 6);
		// Rows list the newest demand first: row 1 is demand 4, answered with forms[3], so it must
		// open HuiFuXinXi3Activity and show "回复4" in tv_start.
		for (int row = 1; row <= 4; row++) {
			demands.getAdapter().getView(row, null, demands).findViewById(R.id.iv_1).performClick();
			QiangDanXiangQing q = Host.open(Host.next(mine));
			ListView replies = (ListView) q.findViewById(R.id.lstv);
			Host.await(() -> replies.getAdapter().getCount() == 3 && q.TypeSerivces.length() > 0);
			replies.getAdapter().getView(1, null, replies).findViewById(R.id.image_see).performClick();
			Activity view = Host.open(Host.next(q));
			assertEquals(forms[4 - row][2], view.getClass());
			int field = (Integer) forms[4 - row][3];
			String shown = "回复" + (5 - row);
			Host.await(() -> Host.text(view, field).equals(shown) && Host.text(view, R.id.tv_price).equals("100元"));
		}
	}

	/** Demand 1 is deleted as it opens, 2 is left before any reply, 3 gets its replies while it waits, then a second page. */
	@Test
	public void theWaitForRepliesEndsWithTheScreenAndRepliesPage() throws Exception {
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
		for (int i = 1; i <= 3; i++) {
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", "2", "carid", "5", "type", "1",
					"title", "需求" + i);
		}
		MyXuQiuActivity mine = Host.open(MyXuQiuActivity.class);
		ListView demands = (ListView) mine.findViewById(R.id.lstv);
		Host.await(() -> demands.getAdapter().getCount() == 5);
		// Row 3 is demand 1. Its intent is taken and the demand is deleted on the server before
		// the screen opens.
		demands.getAdapter().getView(3, null, demands).findViewById(R.id.iv_1).performClick();
		Intent deleted = Host.next(mine);
		Host.post("/interface/tbDemand/delete.do", "id", "1");
		Host.open(deleted);

		ActivityController<QiangDanXiangQing> left = Robolectric.buildActivity(QiangDanXiangQing.class,
				new Intent(mine, QiangDanXiangQing.class).putExtra("id", "2")).setup();
		Host.await(() -> left.get().mTimer != null);
		left.pause().stop().destroy();
		// java.util.Timer refuses a fresh task with IllegalStateException once it is cancelled, so
		// this proves that destroying the screen cancelled mTimer.
		assertThrows(IllegalStateException.class, () -> left.get().mTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));

		QiangDanXiangQing q = Host.open(QiangDanXiangQing.class, "id", "3");
		ListView replies = (ListView) q.findViewById(R.id.lstv);
		Host.await(() -> q.mTimer != null);
		// Eleven merchants reply, with userids 2 to 12; i = 2 gives the phone "13900000202".
		for (int i = 2; i <= 12; i++) {
			Host.account(String.format("139000002%02d", i), "12345678", "1");
			Host.post("/interface/tbDemand/addRelease.do", "userid", "" + i, "id", "3", "service", "1", "price", "100");
		}
		// Each poll also checks the list view's cached count against the adapter's, and the two
		// differ when rows change without notice; any reply ends the wait.
		Host.await(() -> {
			assertEquals("rows changed without the list view's notice", replies.getAdapter().getCount(),
					replies.getCount());
			return replies.getCount() > 2;
		});
		// Refresh gives 12 rows, ten replies plus the two extra, so a page holds ten; load-more
		// then adds the eleventh.
		q.onRefresh();
		Host.await(() -> replies.getAdapter().getCount() == 12);
		q.onLoadMore();
		Host.await(() -> replies.getAdapter().getCount() == 13);
	}
}
