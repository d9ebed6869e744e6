package com.example.carhelp.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.carhelp.Host;
import com.example.carhelp.LoginActivity;
import com.example.carhelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	@Test
	public void itsButtonOpensLogIn() {
		GuideActivity a = Host.open(GuideActivity.class);
		Host.click(a, R.id.go);
		assertEquals(LoginActivity.class.getName(), Host.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
