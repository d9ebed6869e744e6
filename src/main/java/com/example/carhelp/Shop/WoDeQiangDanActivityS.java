/*
 * Shows the shop's grabbed orders in three tabs, each a fragment placed in ll_main. Checking a
 * radio button goes through the group listener to showTab, which builds a new fragment for that
 * tab and recolors the three labels.
 */
package com.example.carhelp.Shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.carhelp.R;
import com.example.carhelp.tools.Destroy;

//我的抢单: 待服务(type 1)、已服务(type 2)、未成交(type 3)
public class WoDeQiangDanActivityS extends FragmentActivity {

	ImageView image_back;
	RadioGroup rb_group;
	RadioButton btn_1, btn_2, btn_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_wodeqiangdan);
		Destroy.addActivity(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		rb_group = (RadioGroup) findViewById(R.id.rb_group);
		btn_1 = (RadioButton) findViewById(R.id.btn_1);
		btn_2 = (RadioButton) findViewById(R.id.btn_2);
		btn_3 = (RadioButton) findViewById(R.id.btn_3);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// Must come after the listener is attached, because this check is what fires showTab and
		// loads the first tab.
		btn_1.setChecked(true);
	}

	private void showTab(int checkedId) {
		Fragment fragment;
		// Any id other than btn_2 or btn_3, including btn_1, falls back to the first fragment.
		switch (checkedId) {
		case R.id.btn_2:
			fragment = new FragmentQD2();
			break;
		case R.id.btn_3:
			fragment = new FragmentQD3();
			break;
		default:
			fragment = new FragmentQD();
			break;
		}
		// The checked tab gets the first color and the others the second, so exactly one label
		// stands out.
		btn_1.setTextColor(Color.parseColor(checkedId == R.id.btn_1 ? "#ff6422" : "#3c3c3c"));
		btn_2.setTextColor(Color.parseColor(checkedId == R.id.btn_2 ? "#ff6422" : "#3c3c3c"));
		btn_3.setTextColor(Color.parseColor(checkedId == R.id.btn_3 ? "#ff6422" : "#3c3c3c"));
		// A new fragment replaces the old one on every switch, so each tab reloads its data
		// whenever it is shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_main, fragment).commit();
	}
}
