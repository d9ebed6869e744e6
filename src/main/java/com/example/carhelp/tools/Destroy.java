/*
 * Keeps a static list of opened activities so exit can finish them all at once.
 */
package com.example.carhelp.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时一起关闭
 */
public class Destroy {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// A null activity or one already listed is ignored, so calling this repeatedly never adds
		// duplicates.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static void exit() {
		for (Activity activity : activityList) {
			// Skips activities that are already finishing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, so a later exit finishes only activities added afterwards.
		activityList.clear();
	}
}
