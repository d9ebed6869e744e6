/*
 * Tests the discover tab. For a car owner it checks the two-item banner gallery, its dot
 * indicator, and the activity and type extra each of the five entries starts. For a merchant
 * reported on a demand it checks that image_1 is hidden and every entry is refused with a toast.
 */
package com.example.carhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaXianMainActivityTest {
	/**
	 * The first four entries open FaXianActivity and the fifth opens FaXian2Activity.
	 */
	private static final int[] ENTRIES = { R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5 };

	@Rule
	public final Host.Server server = new Host.Server();

	@Test
	public void carOwnerSeesTheBannersAndOpensEachEntry() throws Exception {
		Host.account("13800000001", "12345678", "0");
		FaXianMainActivity a = Host.ownerTab("13800000001", "12345678", 1);
		Host.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		LinearLayout dots = a.findViewById(R.id.linearlayout_dianpushezhi);
		assertEquals(2, a.mgallery.getCount());
		assertEquals(2, dots.getChildCount());
		a.mgallery.setSelection(1);
		// Runs the queued selection, after which banner 1's dot shows r1 and the other dot shows
		// r3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.r3, dot(dots, 0));
		assertEquals(R.drawable.r1, dot(dots, 1));

		// The first four entries pass types 7 to 10; the fifth passes none.
		String[] types = { "7", "8", "9", "10", null };
		for (int i = 0; i < ENTRIES.length; i++) {
			Host.click(a, ENTRIES[i]);
			Intent next = Host.next(a);
			assertEquals(i < 4 ? FaXianActivity.class.getName() : FaXian2Activity.class.getName(),
					next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
		// image_1 leads to MainActivity.
		Host.click(a, R.id.image_1);
		assertEquals(MainActivity.class.getName(), Host.next(a).getComponent().getClassName());
	}

	@Test
	public void reportedMerchantIsRefusedAtEveryEntry() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13800000001", "12345678", "0");
		// A demand is posted and merchant 1 is reported on it.
		Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "title", "换轮胎");
		Host.post("/interface/tbMessage/Report.do", "id", "1", "shopid", "1");
		FaXianMainActivity a = Host.merchantTab("13900000001", "12345678", 1);
		Host.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.image_1).getVisibility());
		for (int id : ENTRIES) {
			Host.click(a, id);
			// Idling lets each toast show before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("对不起，您已被举报", ShadowToast.getTextOfLatestToast());
		}
		// Exactly one toast per entry, and no activity started.
		assertEquals(5, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Gives the resource id the dot's drawable was created from.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}
}
