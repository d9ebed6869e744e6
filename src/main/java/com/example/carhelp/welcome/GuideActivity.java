/*
 * Shows the guide layout and passes itself to Destroy.addActivity. The go button opens
 * LoginActivity and finishes this screen, so back does not return to the guide.
 */
package com.example.carhelp.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.carhelp.LoginActivity;
import com.example.carhelp.R;
import com.example.carhelp.tools.Destroy;

/**
 * 引导页
 */
public class GuideActivity extends Activity {

	Button go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Destroy.addActivity(this);
		go = (Button) findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
