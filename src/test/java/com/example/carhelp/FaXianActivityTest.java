/*
 * Tests the list screens behind the discover tab's four entries: paging with the XListView footer,
 * opening an item and its merchant, refresh, the kind each entry shows, and the VIP check before
 * publishing. The helpers read rows through the wrapped adapter of the HeaderViewListAdapter, so
 * their counts and positions exclude the header and footer.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.carhelp.tools.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaXianActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void listsPageByPageAndOpensAnItemAndItsMerchant() throws Exception {
		Host.account("13900000001", "12345678", "1");
		// Eleven type 0 posts: ten fill the first page and one is left for the footer tap.
		for (int n = 0; n < 11; n++) {
			Host.post("/interface/user/releasedinfor.do", "userid", "1", "type", "0", "title", "货源" + n, "content",
					"钢材" + n, "endtime", "2030-01-01");
		}
		Host.account("13900000002", "12345678", "1");
		FaXianActivity a = list("13900000002", R.id.ll_1);
		XListView l = a.findViewById(R.id.lstv);
		Host.await(() -> rows(l) == 10);
		// Newest first: the first data row is 货源10.
		assertEquals("货源10", title(l, 0));
		ListAdapter all = l.getAdapter();
		// The last row of the list's own adapter is the footer, and its click loads the next page.
		all.getView(all.getCount() - 1, null, l).performClick();
		Host.await(() -> rows(l) == 11);
		assertEquals("货源0", title(l, 10));
		// After the short last page the footer content is hidden, which ends paging.
		assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Position 1 on the list is the first data row, because the header takes position 0.
		l.performItemClick(null, 1, 0);
		FaXianXiangQingActivity d = Host.open(Host.next(a));
		Host.await(() -> Host.text(d, R.id.tv_title).length() > 0);
		assertEquals("货源10", Host.text(d, R.id.tv_title));
		assertEquals("钢材10", Host.text(d, R.id.tv_detalis));
		assertEquals("13900000001", Host.text(d, R.id.tv_phone));

		// The image on the first data row opens merchant 1's page.
		all.getView(1, null, l).findViewById(R.id.image_1).performClick();
		Intent shop = Host.next(a);
		assertEquals(ShangJiaXinXiActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		// pulled down: the list is laid out again before the first page comes back
		a.onRefresh();
		l.layout(0, 0, 480, 800);
		// The refresh must replace the rows with the first page of ten.
		Host.await(() -> rows(l) == 10);
	}

	@Test
	public void eachEntryListsItsOwnKind() throws Exception {
		Host.account("13900000001", "12345678", "1");
		String[] titles = { "货源", "新品", "招聘", "活动" };
		for (int n = 0; n < 4; n++) {
			// Types 0 to 3 give one post for each entry.
			Host.post("/interface/user/releasedinfor.do", "userid", "1", "type", "" + n, "title", titles[n]);
		}
		int[] entries = { R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4 };
		String[] names = { "货源市场", "新品上市", "人才招聘", "特色活动" };
		FaXianMainActivity m = home("13900000001");
		for (int n = 0; n < 4; n++) {
			Host.click(m, entries[n]);
			FaXianActivity a = Host.open(Host.next(m));
			XListView l = a.findViewById(R.id.lstv);
			// The loading view is gone once the answer has arrived.
			Host.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
			assertEquals(names[n], Host.text(a, R.id.tv_title));
			assertEquals(1, rows(l));
			assertEquals(titles[n], title(l, 0));
		}
	}

	@Test
	public void publishingNeedsAVipLevel() throws Exception {
		Host.account("13900000001", "12345678", "1");
		FaXianActivity a = list("13900000001", R.id.ll_1);
		assertEquals("发布", Host.text(a, R.id.tv_city));
		Host.click(a, R.id.tv_city);
		assertEquals("对不起，您不是VIP客户，请到您的个人中心申请VIP", Host.toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** The merchant logs in and opens a discover entry from the discover tab. */
	private static FaXianActivity list(String tel, int entry) {
		FaXianMainActivity m = home(tel);
		Host.click(m, entry);
		FaXianActivity a = Host.open(Host.next(m));
		Host.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		return a;
	}

	private static FaXianMainActivity home(String tel) {
		return Host.merchantTab(tel, "12345678", 1);
	}

	private static int rows(XListView l) {
		// Counts data rows only: the wrapped adapter has no header or footer.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String title(XListView l, int row) {
		// row is a data index, 0 for the first item.
		ListAdapter rows = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		return ((TextView) rows.getView(row, null, l).findViewById(R.id.tv_title)).getText().toString();
	}
}
