/*
 * Exercises the car owner's home screen: its service list, the map markers for merchants offering
 * a chosen service, and switching car type. The owner helper creates and logs in a car owner, then
 * waits until the map settles with two markers before a test goes on. markers reads the markers
 * straight from the map view, so each await sees the current set.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void pickingAServiceMarksTheMerchantsOfferingIt() throws Exception {
		Host.account("13900000001", "12345678", "1");
		// Logging the merchant in with these coordinates places its marker. Its distance from the
		// default location set in Host.start is the 1.46 checked below.
		Host.post("/interface/user/login.do", "tel", "13900000001", "pwd", "12345678", "latitude", "31.2404",
				"longitude", "121.4837");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修");
		// Service categories 9 and 10 and car model 2 decide which service picks list this
		// merchant.
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "role", "1", "servecategroys", "9,10",
				"carmodel", "2");
		MainActivity a = owner();
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.linearlayout_1)).getChildCount());
		ListView services = (ListView) a.findViewById(R.id.nolist);
		assertEquals(4, services.getAdapter().getCount());
		// Picks the service at position 1. The merchant offering it adds a marker beside the map's
		// own, giving two.
		services.performItemClick(null, 1, 1);
		Host.await(() -> markers(a).size() == 2);
		Marker shop = markers(a).get(0);
		// The title joins the merchant's name and its distance with a comma. The snippet lists its
		// services, each followed by a space.
		assertEquals("老王汽修,1.46", shop.getTitle());
		assertEquals("货车清洗 货车配件 ", shop.getSnippet());
		shop.showInfoWindow();
		assertEquals("1.46km", ((TextView) shop.getInfoWindowView().findViewById(R.id.tv_distants)).getText().toString());
		Host.click(a, R.id.re_3);
		Intent tabs = Host.next(a);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("three", tabs.getStringExtra("tabhost"));
	}

	@Test
	public void switchingCarTypeKeepsOneDotABanner() throws Exception {
		MainActivity a = owner();
		// btn_2 switches car type. The list then holds seven services while the banner layout
		// still has two children.
		Host.click(a, R.id.btn_2);
		ListView services = (ListView) a.findViewById(R.id.nolist);
		Host.await(() -> services.getAdapter().getCount() == 7);
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.linearlayout_1)).getChildCount());
	}

	/**
	 * Creates and logs in a car owner, then returns only once the service list has an adapter and
	 * the map holds two markers.
	 */
	private static MainActivity owner() throws Exception {
		Host.account("13900000002", "12345678", "0");
		MainActivity a = Host.open(Host.login("13900000002", "12345678"));
		ListView services = (ListView) a.findViewById(R.id.nolist);
		// the map's own marker, then again with the first service's merchants
		Host.await(() -> services.getAdapter() != null && markers(a).size() == 2);
		return a;
	}

	private static List<Marker> markers(MainActivity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap().getMarkers();
	}
}
