/*
 * Covers a merchant's profile screen and its editor. setUp gives merchant 1 a full profile. The
 * first test reads it on screen and edits it, including a refused save with a blank field and a
 * logo chosen from the gallery. It then checks the server's record and the Me tab's picture. The
 * second test opens the editor for an unknown user.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.example.carhelp.Host;
import com.example.carhelp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WoDeZiLiaoActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
		// Fills every profile field of merchant 1, so the profile screen has known text to show.
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修", "people", "王师傅", "qq", "10001",
				"address", "人民路1号", "descript", "专修发动机");
	}

	@Test
	public void theProfileIsEditedAndSavedWithItsLogo() throws Exception {
		MeActivityS me = Host.merchantTab("13900000001", "12345678", 3);
		Host.click(me, R.id.re_info);
		WoDeZiLiaoActivityS profile = Host.open(Host.next(me));
		Host.await(() -> Host.text(profile, R.id.tv_name).length() > 0);
		// The six fields are joined into one string, so a single failing assertion reports all of
		// them.
		assertEquals("老王汽修 王师傅 13900000001 10001 人民路1号 专修发动机", Host.text(profile, R.id.tv_name) + " "
				+ Host.text(profile, R.id.tv_pople) + " " + Host.text(profile, R.id.tv_phone) + " "
				+ Host.text(profile, R.id.tv_QQ) + " " + Host.text(profile, R.id.tv_address) + " "
				+ Host.text(profile, R.id.tv_descript));
		Host.click(profile, R.id.tv_bianji);
		BianJiZiLiaoActivityS edit = Host.open(Host.next(profile));
		Host.await(() -> Host.text(edit, R.id.ed_qq).length() > 0);
		// Clearing one field must block the save.
		Host.type(edit, R.id.ed_qq, "");
		Host.click(edit, R.id.tv_save);
		assertEquals("请填写完整的信息", Host.toast());
		Host.type(edit, R.id.ed_qq, "20002");
		Host.type(edit, R.id.ed_name, "王记汽修");
		// The logo comes from the gallery. The camera attempt that follows is cancelled and must
		// not discard it, so the save uploads one file.
		Host.click(edit, R.id.image_touxiang2);
		Host.pickInGallery(edit, Host.png("logo.png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera is opened and cancelled
		Host.click(edit, R.id.image_touxiang2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(Host.next(edit), Activity.RESULT_CANCELED, null);
		// Drops the refusal toast, so it cannot be read in place of the save's message.
		ShadowToast.reset();
		Host.click(edit, R.id.tv_save);
		assertEquals("保存成功", Host.toast());
		Intent back = Host.next(edit);
		// The save returns to the tab host with tabhost set to four; its Me tab, index 3, is
		// opened below.
		assertEquals("four", back.getStringExtra("tabhost"));
		// Reads the stored profile back from the server: the new name, the new QQ, and the logo
		// stored as the server's first upload.
		String saved = Host.post("/interface/tbOrdinaryUser/sme.do", "userid", "1");
		assertTrue(saved, saved.contains("\"name\":\"王记汽修\"") && saved.contains("\"qq\":\"20002\"")
				&& saved.contains("/upload/1.png"));

		MeActivityS me2 = Host.open(Host.tab(Host.open(back), 3));
		ImageView logo = (ImageView) me2.findViewById(R.id.image_touxiang);
		// the Me tab shows the new logo (the stand-in's pictures are 16 px wide, the placeholder 48)
		Host.await(() -> logo.getDrawable() != null && logo.getDrawable().getIntrinsicWidth() == 16);
	}

	@Test
	public void aProfileTheServerDoesNotKnowIsLeftEmpty() throws Exception {
		// Opened directly for user 9, who has no account, the editor must finish loading and leave
		// its fields empty.
		BianJiZiLiaoActivityS edit = Host.open(BianJiZiLiaoActivityS.class, "first", "first", "userid", "9");
		Host.await(() -> !edit.findViewById(R.id.loading).isShown());
		assertEquals("", Host.text(edit, R.id.ed_name));
	}
}
