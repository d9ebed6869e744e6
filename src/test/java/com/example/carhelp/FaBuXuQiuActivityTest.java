/*
 * Follows a car owner publishing a demand: choosing a vehicle class and model, picking a service,
 * title validation and attaching a photo. It ends on the waiting screen, which keeps polling for
 * merchant replies until one arrives.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaBuXuQiuActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void publishedDemandWaitsForAMerchantsReply() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		FaBuXuQiuActivity a = Host.ownerTab("13900000002", "12345678", 0);
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// Before a vehicle class is chosen, the service grid holds one entry.
		Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		Host.click(a, R.id.ll_cy);
		Spinner models = (Spinner) a.findViewById(R.id.spr_1);
		// Choosing ll_cy must load four models and a two-entry grid.
		Host.await(() -> models.getAdapter().getCount() == 4 && grid.getAdapter().getCount() == 2);
		models.setSelection(2); // the host's spinner may report it twice: each report loads the services once more
		// Waits until the chosen model's services are shown, the second being 汽车配件.
		Host.await(() -> grid.getAdapter().getCount() >= 2 && service(grid, 1).equals("汽车配件"));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_main).performClick();
		FaBuXuQiu2Activity b = Host.open(Host.next(a));
		assertEquals("汽车配件", Host.text(b, R.id.tv_service));
		Host.click(b, R.id.btn_1);
		// An empty title is refused with a toast.
		assertEquals("请输入标题", Host.toast());
		Host.type(b, R.id.ed_title, "换轮胎");
		Host.type(b, R.id.ed_details, "左前轮漏气");
		Host.click(b, R.id.image_paizhao);
		Host.pick(b, Host.png("p.png"));
		Host.click(b, R.id.btn_1);
		Intent waits = Host.next(b);
		// Reads the stored demand by the id extra the waiting screen was started with.
		String detail = Host.post("/interface/tbDemand/ReleaseDtail.do", "detaileID", waits.getStringExtra("id"));
		assertTrue(detail.contains("乘用轿车汽配") && detail.contains("/upload/1.png"));
		QiangDanXiangQing q = Host.open(waits);
		ListView replies = (ListView) q.findViewById(R.id.lstv);
		// no reply yet: the screen asks again every 10 s
		Host.await(() -> q.mTimer != null);
		// Merchant 1 replies to the demand directly through the server.
		Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", waits.getStringExtra("id"), "service",
				"6", "price", "300", "com", "正品");
		// Three rows once the reply arrives: the reply plus a header and a footer row, so the
		// reply is row 1.
		Host.await(() -> replies.getAdapter().getCount() == 3);
		View row = replies.getAdapter().getView(1, null, replies);
		assertEquals("13900000001", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	/**
	 * Reads the name entry of the map the grid adapter holds at position i.
	 */
	private static String service(GridView grid, int i) {
		return ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("name").toString();
	}
}
