/*
 * Shows the image at the url in the pic extra through the shared ImageLoader, with
 * Options.getListOptions built from the shopzwf drawable. Tapping the image finishes the activity.
 */
package com.example.carhelp.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.carhelp.R;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示一张图片(pic为完整地址)，点击返回
 */
public class ImageActivity extends Activity {
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		Destroy.addActivity(this);
		image = (ImageView) findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), image,
				Options.getListOptions(R.drawable.shopzwf));
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
