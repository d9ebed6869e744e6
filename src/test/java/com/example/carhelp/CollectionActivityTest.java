/*
 * Checks the favourites list of an owner who saved two merchants. It covers the rows, the distance
 * to merchant 1's stored position, opening a merchant, removing a favourite, and a reload after
 * pause and resume.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void favouritesShowTheirDistanceOpenAndCanBeRemoved() throws Exception {
		Host.account("13900000001", "12345678", "1");
		// Logging merchant 1 in with a position stores it, so the list can show a distance to it.
		Host.post("/interface/user/login.do", "tel", "13900000001", "pwd", "12345678", "latitude", "31.2404",
				"longitude", "121.4837");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修");
		Host.account("13900000002", "12345678", "0");
		Host.account("13900000003", "12345678", "1");
		// User 2 saves merchants 1 and 3 as favourites.
		Host.post("/interface/tbCollection/addcollection.do", "userid", "2", "id", "1");
		Host.post("/interface/tbCollection/addcollection.do", "userid", "2", "id", "3");
		MeActivity me = Host.ownerTab("13900000002", "12345678", 3);
		Host.click(me, R.id.re_mycollect);
		ActivityController<CollectionActivity> c = Robolectric.buildActivity(CollectionActivity.class, Host.next(me))
				.setup();
		CollectionActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.lstv);
		// A count of 4 is the two favourites plus one header row and one footer row, so data rows
		// sit at positions 1 and 2.
		Host.await(() -> list.getAdapter().getCount() == 4);
		assertEquals("老王汽修", Host.text(list, 2, R.id.tv_name));
		assertEquals("1.46km", Host.text(list, 2, R.id.tv_size));
		shadowOf(list).performItemClick(2);
		Intent shop = Host.next(a);
		assertEquals(ShangJiaXinXiActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		// Tapping the heart on row 1 removes that favourite, and the remaining merchant moves up
		// to row 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.image_collect).performClick();
		assertEquals("取消收藏成功", Host.toast());
		Host.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("老王汽修", Host.text(list, 1, R.id.tv_name));
		// back on the screen, the list is laid out before the new page comes
		c.pause().resume();
		list.layout(0, 0, 480, 800);
		// The reloaded page must replace the rows rather than add to them, so the count settles at
		// 3 again.
		Host.await(() -> list.getAdapter().getCount() == 3);
	}
}
