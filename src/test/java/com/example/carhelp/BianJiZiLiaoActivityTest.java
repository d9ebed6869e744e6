/*
 * Robolectric tests of the profile editor against the test server that Host.Server provides. setUp
 * creates account 13900000002 with type "0" and fills its profile through changeme.do. Each test
 * edits through the UI, saves with tv_1, then reads the stored profile back through me.do to check
 * what the screen sent.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import carmarket.CarMarketServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BianJiZiLiaoActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000002", "12345678", "0");
		// The profile posts and reads in this class address this account as id 1.
		Host.post("/interface/tbOrdinaryUser/changeme.do", "id", "1", "name", "张三", "phone", "13900000002", "qq",
				"12345", "address", "人民路1号", "sex", "0");
	}

	@Test
	public void editsAndSavesTheProfileWithAnAvatarAndAPhoto() throws Exception {
		// Logs in and opens tab 3, a MeActivity; from there re_info opens the profile and
		// tv_bianji opens its editor.
		MeActivity me = Host.ownerTab("13900000002", "12345678", 3);
		Host.click(me, R.id.re_info);
		WoDeZiLiaoActivity profile = Host.open(Host.next(me));
		Host.click(profile, R.id.tv_bianji);
		BianJiZiLiaoActivity a = Host.open(Host.next(profile));
		// Waits until the loaded profile fills the name field, so the edits below replace it
		// rather than race with it.
		Host.await(() -> Host.text(a, R.id.ed_name).length() > 0);
		Host.type(a, R.id.ed_name, "张四");
		Host.type(a, R.id.ed_qq, "");
		// An empty QQ makes save refuse with a toast, and the test keeps editing the same screen.
		Host.click(a, R.id.tv_1);
		assertEquals("请填写正确的信息", Host.toast());
		Host.type(a, R.id.ed_qq, "67890");
		Host.type(a, R.id.ed_address, "人民路2号");
		// btn_women must be stored as sex "1", checked at the end.
		Host.click(a, R.id.btn_women);
		// The photo choice needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.click(a, R.id.image_touxiang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled camera result must still leave the avatar view with a background.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNotNull(a.findViewById(R.id.image_touxiang).getBackground());
		Host.click(a, R.id.image_touxiang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a PNG served by the test server to the EXTRA_OUTPUT file before returning
		// RESULT_OK, as a camera would.
		Files.write(Paths.get(shot.getPath()), Host.read(CarMarketServer.baseUrl() + "/static/p.png"));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Host.click(a, R.id.image_paizhao);
		// image_paizhao chooses a second picture from the gallery, which is stored as pic1.
		Host.pickInGallery(a, Host.png("car.png"));
		Host.click(a, R.id.tv_1);
		Intent tabs = Host.next(a);
		// Saving moves on to the tab screen with tabhost "four".
		assertEquals("four", tabs.getStringExtra("tabhost"));
		String saved = Host.post("/interface/tbOrdinaryUser/me.do", "userid", "1");
		assertTrue(saved.contains("\"name\":\"张四\""));
		assertTrue(saved.contains("\"qq\":\"67890\""));
		assertTrue(saved.contains("\"address\":\"人民路2号\""));
		assertTrue(saved.contains("\"sex\":\"1\""));
		// Both uploads must be stored as upload/<digit>.png paths: the avatar in icon and the
		// gallery picture in pic1.
		assertTrue(saved.matches(".*\"icon\":\"[^\"]+/upload/\\d\\.png\".*\"pic1\":\"[^\"]+/upload/\\d\\.png\".*"));
	}

	@Test
	public void aManWhoEditsOnlyHisNameStaysAMan() throws Exception {
		Host.login("13900000002", "12345678");
		BianJiZiLiaoActivity a = Host.open(BianJiZiLiaoActivity.class, new Intent());
		Host.await(() -> Host.text(a, R.id.ed_name).length() > 0);
		Host.type(a, R.id.ed_name, "张四");
		Host.click(a, R.id.tv_1);
		// Only proceeds once saving has started the next screen.
		Host.next(a);
		assertTrue(Host.post("/interface/tbOrdinaryUser/me.do", "userid", "1").contains("\"sex\":\"0\""));
	}
}
