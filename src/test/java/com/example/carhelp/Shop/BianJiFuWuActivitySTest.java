/*
 * Checks that a merchant's edited services are kept. The merchant starts with service category 8
 * on car model 1 and opens the service list from the "me" tab. It then edits the list under
 * another car type and spinner choice and saves. Afterwards only the chosen service must be
 * listed.
 */
package com.example.carhelp.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.carhelp.Host;
import com.example.carhelp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BianJiFuWuActivitySTest {
	@Rule
	public final Host.Server server = new Host.Server();

	@Before
	public void setUp() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.post("/interface/tbOrdinaryUser/changesme.do", "id", "1", "role", "1", "servecategroys", "8",
				"carmodel", "1");
	}

	/** The names in a grid of services, comma-separated. */
	private static String names(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			s.append(i == 0 ? "" : ",").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_1)).getText());
		}
		return s.toString();
	}

	@Test
	public void theChosenTypeModelAndServicesAreKept() throws Exception {
		MeActivityS me = Host.merchantTab("13900000001", "12345678", 3);
		Host.click(me, R.id.re_fuwu);
		BianJiFuWuActivityS2 mine = Host.open(Host.next(me));
		GridView shown = (GridView) mine.findViewById(R.id.noScrollgridview);
		Host.await(() -> shown.getAdapter() != null);
		assertEquals("发动机维修", names(shown));
		Host.click(mine, R.id.tv_bianji);
		BianJiFuWuActivityS edit = Host.open(Host.next(mine));
		GridView choices = (GridView) edit.findViewById(R.id.noScrollgridview);
		// The adapter may still be null early on, which counts as no names.
		Host.await(() -> "发动机维修".equals(choices.getAdapter() == null ? "" : names(choices)));
		// Switching the car type replaces the choices.
		Host.click(edit, R.id.ll_cy);
		Host.await(() -> "保养,钣金喷漆".equals(names(choices)));
		((Spinner) edit.findViewById(R.id.spr_1)).setSelection(1); // may be reported twice, each loading once more
		Host.await(() -> names(choices).startsWith("洗车美容,道路救援"));
		View[] boxes = new View[2];
		// The first two boxes are checked and the second is unchecked again, so only "洗车美容" is
		// saved.
		for (int i = 0; i < 2; i++) {
			(boxes[i] = choices.getAdapter().getView(i, null, choices).findViewById(R.id.check_1)).performClick();
		}
		boxes[1].performClick(); // unchecked again: not saved
		Host.click(edit, R.id.tv_bianji);
		assertEquals("保存成功", Host.toast());
		Intent back = Host.next(edit);
		assertEquals("four", back.getStringExtra("tabhost"));
		// The merchant, id "1", must now turn up in the home page query for car type 2.
		assertTrue(Host.post("/interface/user/homepageShhop.do", "cartype", "2", "service", "").contains("\"id\":\"1\""));

		// Reopened through tab 3 of the screen the save returned to.
		MeActivityS me2 = Host.open(Host.tab(Host.open(back), 3));
		Host.click(me2, R.id.re_fuwu);
		BianJiFuWuActivityS2 again = Host.open(Host.next(me2));
		GridView kept = (GridView) again.findViewById(R.id.noScrollgridview);
		Host.await(() -> kept.getAdapter() != null);
		assertEquals("洗车美容", names(kept));
	}
}
