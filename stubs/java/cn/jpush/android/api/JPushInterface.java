/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): the push service is not rebuilt. It only
 * keeps whether push is stopped or started (started at first), for the whole process.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped = false;

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}
}
