package com.example.carhelp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.example.carhelp.Shop.QDHuiFuActivityS;
import com.example.carhelp.Shop.QDHuiFuActivityS2;
import com.example.carhelp.Shop.QDHuiFuActivityS3;
import com.example.carhelp.Shop.XuQiuXiangQingActivityS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QiangDanXiangQingTest {
	@Rule
	public final Host.Server server = new Host.Server();

	/** Car models 5, 6, 7, 8: repair, general, parts, logistics (the kind at characters 4-5 of the name). */
	@Test
	public void aReplyIsWrittenAndShownInTheFormOfItsKind() throws Exception {
		Host.account("13900000001", "12345678", "1");
		Host.account("13900000002", "12345678", "0");
		Host.login("13900000002", "12345678");
		Class<?>[][] forms = { { QDHuiFuActivityS2.class, HuiFuXinXi2Activity.class },
				{ QDHuiFuActivityS2.class, HuiFuXinXi2Activity.class }, { QDHuiFuActivityS3.class, HuiFuXinXiActivity.class },
				{ QDHuiFuActivityS.class, HuiFuXinXi3Activity.class } };
		for (int i = 0; i < 4; i++) {
			String id = "" + (i + 1);
			Host.post("/interface/tbDemand/ReleaseCar.do", "userid", "2", "cartype", "2", "carid", "" + (i + 5), "type",
					"1", "title", "需求" + id);
			XuQiuXiangQingActivityS demand = Host.open(XuQiuXiangQingActivityS.class, "id", id);
			Host.await(() -> Host.text(demand, R.id.tv_type).length() > 0);
			Host.click(demand, R.id.btn_1);
			assertEquals(forms[i][0].getName(), Host.next(demand).getComponent().getClassName());
			Host.post("/interface/tbDemand/addRelease.do", "userid", "1", "id", id, "service", "1", "price", "100");
		}
		MyXuQiuActivity mine = Host.open(MyXuQiuActivity.class);
		ListView demands = (ListView) mine.findViewById(R.id.lstv);
		Host.await(() -> demands.getAdapter().getCount() == 6);
		for (int row = 1; row <= 4; row++) {
			demands.getAdapter().getView(row, null, demands).findViewById(R.id.iv_1).performClick();
			QiangDanXiangQing q = Host.open(Host.next(mine));
			ListView replies = (ListView) q.findViewById(R.id.lstv);
			Host.await(() -> replies.getAdapter().getCount() == 3 && q.TypeSerivces.length() > 0);
			replies.getAdapter().getView(1, null, replies).findViewById(R.id.image_see).performClick();
			assertEquals(forms[4 - row][1].getName(), Host.next(q).getComponent().getClassName());
		}
	}
}
