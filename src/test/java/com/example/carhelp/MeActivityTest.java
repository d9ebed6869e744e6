/*
 * Checks the owner's Me tab. After an avatar upload and a name change on the server, the tab must
 * show the name and the uploaded picture, and each of its four rows must open its own screen. The
 * avatar counts as loaded once the ImageView holds a bitmap 16 pixels wide.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.UrlCommon;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void meTabShowsAvatarNameAndItsRows() throws Exception {
		Host.account("13900000002", "12345678", "0");
		// Uploads the avatar through the app's own HttpHelper, as file field icon1, before the
		// name is changed.
		HttpHelper.post(UrlCommon.BianJiInfo, Collections.singletonMap("id", "1"),
				Collections.singletonMap("icon1", Host.png("p.png")));
		Host.post("/interface/tbOrdinaryUser/changeme.do", "id", "1", "name", "张三");
		MeActivity a = Host.ownerTab("13900000002", "12345678", 3);
		ImageView avatar = (ImageView) a.findViewById(R.id.image_wodeziliao);
		Host.await(() -> Host.text(a, R.id.tv_username).length() > 0 && width(avatar.getDrawable()) == 16);
		assertEquals("张三", Host.text(a, R.id.tv_username));
		int[] rows = { R.id.re_info, R.id.re_myxuqiu, R.id.re_mycollect, R.id.re_set };
		Class<?>[] screens = { WoDeZiLiaoActivity.class, MyXuQiuActivity.class, CollectionActivity.class,
				SettingActivity.class };
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i].
		for (int i = 0; i < rows.length; i++) {
			Host.click(a, rows[i]);
			assertEquals(screens[i].getName(), Host.next(a).getComponent().getClassName());
		}
	}

	private static int width(Drawable d) {
		// Gives -1 for anything that is not a bitmap, such as an empty drawable, so the await
		// keeps waiting.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}
}
