package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import carmarket.CarMarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShangJiaXinXiActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		CarMarketServer.stop();
	}

	@Test
	public void showsTheMerchantTheServerHolds() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修", "people", "王师傅",
				"phone", "13900000001", "qq", "", "address", "人民路1号", "descript", "专修发动机");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShangJiaXinXiActivity.class);
		intent.putExtra("shopId", "1");
		ShangJiaXinXiActivity a = Host.open(ShangJiaXinXiActivity.class, intent);
		Host.await(() -> Host.text(a, R.id.tv_name).length() > 0);
		assertEquals("老王汽修", Host.text(a, R.id.tv_name));
		assertEquals("人民路1号", Host.text(a, R.id.tv_address));
		assertEquals("专修发动机", Host.text(a, R.id.tv_detalis));
		assertTrue(Host.text(a, R.id.tv_name2).contains("13900000001"));
	}
}
