/*
 * Checks the merchant map tab. Two merchants with different service categories are placed at known
 * distances north of the test position, and a third merchant logs in and opens the tab. The test
 * reads the camera, the markers and their info windows, then picks a service and switches the list
 * with btn_2, watching the markers change.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.example.carhelp.Host;
import com.example.carhelp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XuQiuDaTingActivityS2Test {
	@Rule
	public final Host.Server server = new Host.Server();

	/** A merchant km north of the test's position, offering services. */
	private static void shop(String tel, String name, String services, double km) throws Exception {
		Host.account(tel, "12345678", "1");
		// Logging in with a position stores the merchant's location. Dividing km by 111.195, the
		// kilometres in one degree of latitude, moves it that far north: 1.23 km adds about
		// 0.01106 degrees.
		Host.post("/interface/user/login.do", "tel", tel, "pwd", "12345678", "latitude", "" + (31.2304 + km / 111.195),
				"longitude", "121.4737");
		// The phone's last digit is used as the user id, so the accounts are created in phone
		// order.
		String id = tel.substring(10);
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", id, "name", name);
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", id, "role", "1", "servecategroys", services);
	}

	/** "title | snippet | distance shown in its info window" */
	private static String marker(Marker m) {
		// Shows the info window first, so its view carries the distance text read next.
		m.showInfoWindow();
		return m.getTitle() + " | " + m.getSnippet() + " | "
				+ ((TextView) m.getInfoWindowView().findViewById(R.id.tv_distants)).getText();
	}

	@Test
	public void pickingAServicePutsItsMerchantsOnTheMap() throws Exception {
		shop("13900000001", "老王汽修", "8,9", 1.23);
		shop("13900000002", "洗车行", "9", 2.46);
		Host.account("13900000003", "12345678", "1");
		XuQiuDaTingActivityS2 a = Host.merchantTab("13900000003", "12345678", 0);
		AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		ListView services = (ListView) a.findViewById(R.id.nolist);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.linearlayout_1);
		// The camera starts on the test position at zoom 18.
		assertEquals(31.2304, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(18, map.getCameraPosition().zoom, 0);
		Host.await(() -> map.getMarkers().size() == 3);
		assertEquals(4, services.getCount());
		assertEquals(2, dots.getChildCount());
		// Before any pick, merchant 1's marker carries its name and distance as title, both of its
		// services as snippet, and 1.23km in the window.
		assertEquals("老王汽修,1.23 | 发动机维修 货车清洗  | 1.23km", marker(map.getMarkers().get(1)));

		services.performItemClick(null, 1, 1);
		// After picking service row 1, the markers are redrawn. Both merchants now have titled
		// markers, while the third marker has no title.
		Host.await(() -> map.getMarkers().size() == 3 && map.getMarkers().get(1).getTitle() != null);
		assertEquals("老王汽修,1.23 | 发动机维修 货车清洗  | 1.23km", marker(map.getMarkers().get(0)));
		assertEquals("洗车行,2.46 | 货车清洗  | 2.46km", marker(map.getMarkers().get(1)));
		assertEquals(null, map.getMarkers().get(2).getTitle());

		Host.click(a, R.id.btn_2);
		// btn_2 switches the service list to seven entries and leaves a single marker, while the
		// page dots stay at two.
		Host.await(() -> services.getCount() == 7 && map.getMarkers().size() == 1);
		assertEquals(2, dots.getChildCount());
	}
}
