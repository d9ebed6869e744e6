/*
 * Checks the merchant's demand hall in list form, reached from the map tab. Demands of owner 1 are
 * posted at whole-kilometre distances. The tests check sorting by distance, paging through the
 * footer, and filtering by type spinner, car model and service. A second test checks a pull to
 * refresh, opening rows and avatars, and the refusal once the merchant is reported.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.carhelp.Host;
import com.example.carhelp.R;
import com.example.carhelp.WoDeZiLiaoActivity;
import com.example.carhelp.tools.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XuQiuDaTingActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "0");
		Host.account("13900000002", "12345678", "1");
	}

	/** A demand of owner 1, km north of the merchant. */
	private static void demand(String title, String cartype, String carid, String type, int km) throws Exception {
		// km is an int but 111.195 is a double, so the division keeps its fraction.
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "1", "cartype", cartype, "carid", carid, "type", type,
				"title", title, "latitude", "" + (31.2304 + km / 111.195), "longitude", "121.4737");
	}

	/** The hall as a list, reached from the map tab's button. */
	private static XuQiuDaTingActivityS hall() {
		XuQiuDaTingActivityS2 map = Host.merchantTab("13900000002", "12345678", 0);
		Host.click(map, R.id.btn_3);
		return Host.open(Host.next(map));
	}

	/** Row pos of the list (1 is the first, after the pull header): "title distance". */
	private static String row(XListView rows, int pos) {
		View v = rows.getAdapter().getView(pos, null, rows);
		return ((TextView) v.findViewById(R.id.tv_name)).getText() + " " + ((TextView) v.findViewById(R.id.tv_size)).getText();
	}

	@Test
	public void listsTheNearestDemandsOfTheChosenTypeModelAndServicePageByPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Because 7 and 12 share no factor, i * 7 % 12 gives each distance from 0 to 11
			// exactly once, in a scrambled order (0, 7, 2, 9, 4, 11, ...). The list must therefore
			// sort by distance to pass.
			demand("维修" + i, "1", "1", "8", i * 7 % 12);
		}
		demand("洗货车", "1", "2", "9", 5);
		demand("保养", "2", "5", "1", 3);
		XuQiuDaTingActivityS a = hall();
		XListView rows = (XListView) a.findViewById(R.id.lstv);
		// Twelve entries are the header, a first page of ten and the footer. The tenth nearest is
		// 维修3 at 9 km, since 3 * 7 % 12 = 9.
		Host.await(() -> rows.getCount() == 12 && row(rows, 10).equals("维修3 9.0km"));
		assertEquals("维修0 0.0km", row(rows, 1));
		assertEquals("维修7 1.0km", row(rows, 2));
		// Position 11 is the footer, and clicking it loads the next page: the two farthest
		// demands.
		rows.getAdapter().getView(11, null, rows).performClick();
		Host.await(() -> rows.getCount() == 14);
		// 维修5 is the farthest, since 5 * 7 % 12 = 11.
		assertEquals("维修5 11.0km", row(rows, 12));
		((Spinner) a.findViewById(R.id.spr_1)).setSelection(1); // may be reported twice, each loading once more
		// Waits for at least three entries rather than exactly three, as a repeated load may add
		// the row again.
		Host.await(() -> rows.getCount() >= 3 && row(rows, 1).equals("洗货车 5.0km"));
		Host.click(a, R.id.ll_cy);
		// ll_cy switches the car model, leaving only 保养, which is 3 km away.
		Host.await(() -> rows.getCount() == 3 && row(rows, 1).equals("保养 3.0km"));
		ListView services = (ListView) a.findViewById(R.id.nolist);
		assertEquals(2, services.getCount());
		services.performItemClick(null, 1, 1);
		// Two entries are header and footer alone, so no demand of this model offers the picked
		// service.
		Host.await(() -> rows.getCount() == 2);
	}

	@Test
	public void aRowOpensTheDemandAndItsPosterUnlessTheMerchantIsReported() throws Exception {
		demand("维修", "1", "1", "8", 1);
		XuQiuDaTingActivityS a = hall();
		XListView rows = (XListView) a.findViewById(R.id.lstv);
		Host.await(() -> rows.getCount() == 3);
		a.onRefresh(); // pulled: the list empties with notice to its view, as a layout then finds
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
		Host.await(() -> rows.getCount() == 3);
		// Row 1 is the only demand, id 1, and its avatar opens owner 1's profile.
		rows.performItemClick(null, 1, 0);
		Intent detail = Host.next(a);
		assertEquals(XuQiuXiangQingActivityS.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.image_1).performClick();
		Intent poster = Host.next(a);
		assertEquals(WoDeZiLiaoActivity.class.getName(), poster.getComponent().getClassName());
		assertEquals("1", poster.getStringExtra("userid"));

		// After owner 1 reports merchant 2, a new hall still lists the demand. Opening it only
		// shows the refusal toast, and the avatar starts nothing.
		Host.post("/interface/tbMessage/Report.do", "id", "1", "shopid", "2");
		XuQiuDaTingActivityS reported = hall();
		XListView rows2 = (XListView) reported.findViewById(R.id.lstv);
		Host.await(() -> rows2.getCount() == 3);
		rows2.performItemClick(null, 1, 0);
		assertEquals("对不起，您已被举报", Host.toast());
		rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.image_1).performClick();
		assertNull(shadowOf(reported).getNextStartedActivity());
	}
}
