package com.example.carhelp.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.carhelp.Host;
import com.example.carhelp.LoginActivity;
import com.example.carhelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Test
	public void itsButtonOpensLogIn() {
		GuideActivity a = Host.open(GuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
		Host.click(a, R.id.go);
		assertEquals(LoginActivity.class.getName(), Host.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
