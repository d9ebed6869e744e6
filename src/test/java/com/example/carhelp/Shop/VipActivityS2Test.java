/*
 * Drives the merchant VIP application screen against the test server that the Host.Server rule
 * runs for each test. Every test reaches the screen the way a user does, through the Me tab of
 * merchant 1. Each test then checks the outcome twice: on screen, and by asking the server for the
 * stored level.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.RadioButton;

import carmarket.CarMarketServer;

import com.example.carhelp.Host;
import com.example.carhelp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipActivityS2Test {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
	}

	/** The VIP screen as the Me tab opens it, once the tab has its answer. */
	private static VipActivityS2 vip() {
		MeActivityS me = Host.merchantTab("13900000001", "12345678", 3);
		// Polls until the username is filled in, which marks the tab's profile request as answered
		// before the VIP row is clicked.
		Host.await(() -> Host.text(me, R.id.tv_username).length() > 0);
		Host.click(me, R.id.re_vip);
		return Host.open(Host.next(me));
	}

	private static String level() throws Exception {
		String login = Host.post("/interface/user/login.do", "tel", "13900000001", "pwd", "12345678");
		// Keeps only the Level value of the login reply. If the reply has no Level field, the
		// pattern does not match and the whole reply comes back, so the comparison fails with the
		// full text shown.
		return login.replaceAll(".*\"Level\":\"([^\"]*)\".*", "$1");
	}

	@Test
	public void aMerchantWithNoLevelAppliesForVip1WithTwoPictures() throws Exception {
		VipActivityS2 a = vip();
		// With no level held yet, the first level is the preselected choice.
		assertTrue(((RadioButton) a.findViewById(R.id.rb_1)).isChecked());
		Host.click(a, R.id.image_1);
		Host.pickInGallery(a, Host.png("licence.png"));
		Host.click(a, R.id.image_2);
		Host.pickInGallery(a, Host.png("shop.png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera is opened and cancelled
		Host.click(a, R.id.image_1);
		// Item 1 of the picture dialog is the camera. Cancelling its result must leave the gallery
		// picture in place, so the submission still carries both files.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(Host.next(a), Activity.RESULT_CANCELED, null);
		Host.click(a, R.id.btn_1);
		assertEquals("申请已提交", Host.toast());
		// Submitting leads back to the tab host. Its fourth tab (index 3) is the Me screen,
		// reloaded with the new level.
		MeActivityS me = Host.open(Host.tab(Host.open(Host.next(a)), 3));
		assertEquals("VIP 1", Host.text(me, R.id.tv_vip));
		assertEquals("1", level());
		Host.read(CarMarketServer.baseUrl() + "/upload/2.png"); // both pictures were sent
	}

	@Test
	public void aMemberReappliesForTheLevelItHolds() throws Exception {
		// Grants level 2 directly on the server before the screen opens, so the screen must
		// preselect the level already held.
		Host.post("/interface/tbOrdinaryUser/vip.do", "userid", "1", "role", "1", "level", "2");
		VipActivityS2 a = vip();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_2)).isChecked());
		Host.click(a, R.id.btn_1);
		assertEquals("申请已提交", Host.toast());
		assertEquals("2", level());
	}

	@Test
	public void aFailedUploadSaysSo() throws Exception {
		VipActivityS2 a = vip();
		Host.start(); // the server, fresh, no longer knows the merchant and fails the upload
		Host.click(a, R.id.btn_1);
		assertEquals("服务器异常", Host.toast());
		// The progress dialog shown during the upload must also be dismissed when the upload
		// fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
