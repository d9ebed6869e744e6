/*
 * Posts twelve comments on merchant 1, opens them from its page and checks paging. The first page
 * holds ten comments, newest first. Tapping the footer appends the last two and keeps the scroll
 * position.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void commentsComePageByPage() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
		for (int i = 1; i <= 12; i++) {
			// level is i % 3 + 1: comment 12 gets 1, shown as 好评, and comment 1 gets 2, shown as
			// 中评.
			Host.post("/interface/tbMessage/addcomment.do", "userid", "2", "shopid", "1", "level", "" + (i % 3 + 1),
					"com", "评论" + i);
		}
		ShangJiaXinXiActivity shop = Host.open(ShangJiaXinXiActivity.class, "shopId", "1");
		ListView first = (ListView) shop.findViewById(R.id.nolist);
		Host.await(() -> first.getAdapter() != null);
		// Clicking the first row of the shop page's comment list opens the full list.
		first.performItemClick(null, 0, 0);
		CommentActivity a = Host.open(Host.next(shop));
		ListView list = (ListView) a.findViewById(R.id.lstv);
		// 12 rows: ten comments plus a header and a footer.
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		assertEquals("评论12", Host.text(list, 1, R.id.tv_comment2));
		assertEquals("好评", Host.text(list, 1, R.id.tv_state));
		ListAdapter rows = list.getAdapter();
		list.setSelection(5);
		Host.await(() -> list.getFirstVisiblePosition() == 5);
		// The last row is the load-more footer.
		rows.getView(rows.getCount() - 1, null, list).performClick();
		Host.await(() -> list.getAdapter().getCount() == 14);
		// the next page keeps the place read
		assertEquals(5, list.getFirstVisiblePosition());
		// Row 12 is the twelfth comment below the header, the oldest one.
		assertEquals("评论1", Host.text(list, 12, R.id.tv_comment2));
		assertEquals("中评", Host.text(list, 12, R.id.tv_state));
	}
}
