/*
 * Checks the merchant's certification pictures. Editing refuses an empty save. Then four gallery
 * picks are uploaded, and each slot, reopened, shows its own file in the full-size viewer. A
 * second test makes sure the screen still finishes loading when the server no longer knows the
 * account.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Gallery;

import com.example.carhelp.Host;
import com.example.carhelp.ImageViewActivity;
import com.example.carhelp.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BianJiRenZhengActivitySTest {
	/**
	 * Slot i opens the viewer at position i + 1 of 4.
	 */
	private static final int[] PICTURES = { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4 };

	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
	}

	/**
	 * Opens the shown certification from the "me" tab and waits for loading to end.
	 */
	private static BianJiRenZhengActivityS2 certification() {
		MeActivityS me = Host.merchantTab("13900000001", "12345678", 3);
		Host.click(me, R.id.re_renzheng);
		BianJiRenZhengActivityS2 a = Host.open(Host.next(me));
		Host.await(() -> !a.findViewById(R.id.loading).isShown());
		return a;
	}

	@Test
	public void fourPicturesAreUploadedShownAndEachTapOpensItsOwn() throws Exception {
		BianJiRenZhengActivityS2 shown = certification();
		Host.click(shown, R.id.tv_bianji);
		BianJiRenZhengActivityS edit = Host.open(Host.next(shown));
		Host.click(edit, R.id.tv_save);
		assertEquals("请选择图片", Host.toast());
		File[] files = new File[4];
		for (int i = 0; i < 4; i++) {
			Host.click(edit, PICTURES[i]);
			files[i] = Host.png("licence" + i + ".png");
			Host.pickInGallery(edit, files[i]);
		}
		// After the cancelled camera shot, image_1 must keep its gallery file, which the byte
		// comparison below checks. Storage is marked as mounted so that the camera item can be
		// chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera is opened and cancelled
		Host.click(edit, R.id.image_1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(Host.next(edit), Activity.RESULT_CANCELED, null);
		// Cleared so that the save's toast is read, not an earlier one.
		ShadowToast.reset();
		Host.click(edit, R.id.tv_save);
		assertEquals("上传成功", Host.toast());
		assertEquals("four", Host.next(edit).getStringExtra("tabhost"));

		BianJiRenZhengActivityS2 again = certification();
		for (int i = 0; i < 4; i++) {
			Host.click(again, PICTURES[i]);
			ImageViewActivity big = Host.open(Host.next(again));
			assertEquals((i + 1) + "/4", Host.text(big, R.id.count));
			// The gallery's selected item is a map whose "image" entry is the URL, and the bytes
			// at that URL must equal the picked file's.
			Object url = ((Map<?, ?>) ((Gallery) big.findViewById(R.id.mg_gallery)).getSelectedItem()).get("image");
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), Host.read(url.toString()));
		}
	}

	@Test
	public void anAccountTheServerNoLongerKnowsIsShownWithoutPictures() throws Exception {
		MeActivityS me = Host.merchantTab("13900000001", "12345678", 3);
		Host.await(() -> Host.text(me, R.id.tv_username).length() > 0);
		Host.start(); // the server, fresh, answers the merchant with no data
		Host.click(me, R.id.re_renzheng);
		BianJiRenZhengActivityS2 shown = Host.open(Host.next(me));
		// The test passes once loading is hidden, whatever the empty answer fills in.
		Host.await(() -> !shown.findViewById(R.id.loading).isShown());
	}
}
