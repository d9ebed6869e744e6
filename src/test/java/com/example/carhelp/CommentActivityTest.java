package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import carmarket.CarMarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		CarMarketServer.stop();
	}

	@Test
	public void commentsComePageByPage() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
		for (int i = 1; i <= 12; i++) {
			Host.post("/interface/tbMessage/addcomment.do", "userid", "2", "shopid", "1", "level", "" + (i % 3 + 1),
					"com", "评论" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShangJiaXinXiActivity.class);
		intent.putExtra("shopId", "1");
		ShangJiaXinXiActivity shop = Host.open(ShangJiaXinXiActivity.class, intent);
		ListView first = (ListView) shop.findViewById(R.id.nolist);
		Host.await(() -> first.getAdapter() != null);
		first.performItemClick(null, 0, 0);
		CommentActivity a = Host.open(Host.next(shop));
		ListView list = (ListView) a.findViewById(R.id.lstv);
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		assertEquals("评论12", text(list, 1, R.id.tv_comment2));
		assertEquals("好评", text(list, 1, R.id.tv_state));
		ListAdapter rows = list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		Host.await(() -> list.getAdapter().getCount() == 14);
		assertEquals("评论1", text(list, 12, R.id.tv_comment2));
		assertEquals("中评", text(list, 12, R.id.tv_state));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
