/*
 * Displays a static about screen from its layout; the only behaviour is registering with Destroy
 * and closing when the back image is tapped.
 */
package com.example.carhelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.carhelp.tools.Destroy;

/**
 * 关于我们：纯文本，返回键关闭
 */
public class GuanYuWoMenActivity extends Activity {
	ImageView image_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyuwomen);
		Destroy.addActivity(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
