package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import carmarket.CarMarketServer;

import com.example.carhelp.welcome.GuideActivity;
import com.example.carhelp.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		CarMarketServer.stop();
	}

	@Test
	public void firstRunOpensTheGuide() {
		WelcomeActivity a = Host.open(WelcomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		assertEquals(GuideActivity.class.getName(), Host.next(a).getComponent().getClassName());
	}
}
