/*
 * Runs the app once without the test rule. It starts the server, opens the welcome screen and
 * follows it to the next screen. It then prints that screen's class name and the text of every
 * visible TextView to standard output.
 */
package com.example.carhelp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.carhelp.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app as its host runs it (mvn -q test -Dtest=Start, see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Started by hand, since no Host.Server rule is declared here.
		Host.start();
		Activity welcome = Host.open(WelcomeActivity.class);
		Activity screen = Host.open(Host.next(welcome));
		System.out.println(screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A view that is not visible ends the walk for its whole subtree, so text inside a hidden
		// layout is never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
