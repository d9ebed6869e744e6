/*
 * Covers the merchant page a car owner sees, set up with one merchant's profile and one owner
 * logged in. One test uploads two certification pictures, then checks that the page shows them,
 * that collecting works only once, and that a graded comment is saved and listed. The other shows
 * the comment pane only when the page is opened for a closed order.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.UrlCommon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShangJiaXinXiActivityTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void keepsTheMerchantOnceAndCommentsWithAGrade() throws Exception {
		merchantAndOwner();
		Map<String, File> files = new HashMap<String, File>();
		files.put("pic1", Host.png("p.png"));
		files.put("pic2", Host.png("p.png"));
		Map<String, String> who = new HashMap<String, String>();
		who.put("userid", "1");
		// Two pictures sent for user 1 should appear as two grid items and two photo views.
		HttpHelper.post(UrlCommon.ShopRenZheng, who, files);
		ShangJiaXinXiActivity a = open();
		assertEquals(2, ((GridView) a.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.mRadioGroup_content);
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo opens the viewer at "2/2".
		photos.getChildAt(1).performClick();
		assertEquals("2/2", Host.text(Host.open(Host.next(a)), R.id.count));
		Host.click(a, R.id.image_collection);
		assertEquals("收藏成功", Host.toast());
		// Cleared so the next read gives the second tap's toast, not the first's.
		ShadowToast.reset();
		Host.click(a, R.id.image_collection);
		assertEquals("您已收藏过该商家", Host.toast());
		Host.click(a, R.id.image_scomment);
		// The ig_3 grade is expected back in the comment list as "中评".
		Host.click(a, R.id.ig_3);
		Host.type(a, R.id.ed_1, "服务不错");
		// the service grid's buttons are btn_1 too: the pane's own button
		a.findViewById(R.id.re_comment2).findViewById(R.id.btn_1).performClick();
		assertEquals(CommentActivity.class.getName(), Host.next(a).getComponent().getClassName());
		// A fresh page load reads the comment back from the server.
		ListView comments = (ListView) open().findViewById(R.id.nolist);
		assertEquals(1, comments.getAdapter().getCount());
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("服务不错", ((TextView) row.findViewById(R.id.tv_comment2)).getText().toString());
		assertEquals("中评", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
	}

	@Test
	public void commentNeedsAClosedOrder() throws Exception {
		merchantAndOwner();
		// Without the "over" extra, as when opened from the map, the pane stays hidden after the
		// tap.
		ShangJiaXinXiActivity fromMap = Host.open(ShangJiaXinXiActivity.class, "shopId", "1");
		Host.click(fromMap, R.id.image_scomment);
		assertEquals(View.GONE, fromMap.findViewById(R.id.re_comment2).getVisibility());
		ShangJiaXinXiActivity a = open();
		Host.click(a, R.id.image_scomment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.re_comment2).getVisibility());
	}

	private static void merchantAndOwner() throws Exception {
		Host.account("13900000001", "12345678", "1");
		// The profile fields are set by one call, then the role, service categories and car model
		// by another.
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "name", "老王汽修", "phone", "13900000001",
				"address", "人民路1号", "descript", "专修发动机");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "role", "1", "servecategroys", "1,2",
				"carmodel", "5");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
	}

	/** The merchant's page as a closed order's comment link opens it, showing the merchant the server holds. */
	private static ShangJiaXinXiActivity open() {
		ShangJiaXinXiActivity a = Host.open(ShangJiaXinXiActivity.class, "shopId", "1", "over", "1");
		Host.await(() -> Host.text(a, R.id.tv_name).length() > 0);
		assertEquals("老王汽修", Host.text(a, R.id.tv_name));
		// This merchant has no level, so the field stays empty.
		assertEquals("", Host.text(a, R.id.tv_level));
		assertEquals("人民路1号", Host.text(a, R.id.tv_address));
		assertEquals("专修发动机", Host.text(a, R.id.tv_detalis));
		// The phone is only part of a longer text.
		assertTrue(Host.text(a, R.id.tv_name2).contains("13900000001"));
		return a;
	}
}
