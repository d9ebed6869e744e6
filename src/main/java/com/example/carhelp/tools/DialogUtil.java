/*
 * Static helpers for a blocking progress dialog and an OK-only alert.
 */
package com.example.carhelp.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 等待框和提示框
 */
public class DialogUtil {
	/**
	 * Holds only the most recent progress dialog; each show call overwrites it, so the caller
	 * dismisses it through this field.
	 */
	public static ProgressDialog progressdialog;

	public static void showProgressDialog(Activity activity, String msg) {
		progressdialog = new ProgressDialog(activity);
		progressdialog.setMessage(msg);
		// Back cannot dismiss it, so the code that shows it must dismiss it.
		progressdialog.setCancelable(false);
		progressdialog.show();
	}

	/* finish为true时点确定关闭当前界面 */
	public static void showDialog(final Activity activity, String msg,
			final boolean finish) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}
}
