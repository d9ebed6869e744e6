/*
 * Checks job publishing from the discovery tab. A merchant made VIP at level 1 opens the job list,
 * reaches the publish form with type "2", and publishes. The job must then show in the list after
 * the list resumes. With an empty title the form refuses, stays open and hides its loading view.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.carhelp.FaXianActivity;
import com.example.carhelp.FaXianMainActivity;
import com.example.carhelp.Host;
import com.example.carhelp.R;
import com.example.carhelp.tools.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FaBuXinXiActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void vipMerchantPublishesAJobAndSeesItInTheList() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/tbOrdinaryUser/vip.do", "userid", "1", "role", "1", "level", "1");
		FaXianMainActivity m = Host.merchantTab("13900000001", "12345678", 1);
		Host.click(m, R.id.ll_3);
		// Kept as a controller so that the list can be paused and resumed later.
		ActivityController<FaXianActivity> list = Robolectric.buildActivity(FaXianActivity.class, Host.next(m)).setup();
		Host.click(list.get(), R.id.tv_city);
		Intent intent = Host.next(list.get());
		assertEquals("2", intent.getStringExtra("type"));
		FaBuXinXiActivityS a = Host.open(FaBuXinXiActivityS.class, intent);
		Host.type(a, R.id.ed_title, "招聘汽修学徒");
		Host.type(a, R.id.ed_details, "包吃住");
		Host.type(a, R.id.ed_endate, "2030-06-30");
		Host.click(a, R.id.btn_1);
		assertEquals("发布成功", Host.toast());
		assertTrue(a.isFinishing());

		// The test relies on resuming to reload the list.
		list.pause().resume();
		XListView l = list.get().findViewById(R.id.lstv);
		// The XListView wraps its rows with header and footer views, so only the wrapped adapter
		// counts the jobs alone.
		ListAdapter rows = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		Host.await(() -> rows.getCount() == 1);
		assertEquals("招聘汽修学徒", ((TextView) rows.getView(0, null, l).findViewById(R.id.tv_title)).getText());
	}

	@Test
	public void anEmptyTitleIsRefused() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.login("13900000001", "12345678");
		// Opened directly with type "0", with no list needed.
		FaBuXinXiActivityS a = Host.open(FaBuXinXiActivityS.class, "type", "0");
		Host.type(a, R.id.ed_details, "包吃住");
		Host.click(a, R.id.btn_1);
		assertEquals("请输入标题", Host.toast());
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
	}
}
