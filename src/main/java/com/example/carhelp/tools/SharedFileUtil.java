/*
 * Reads and writes string values in the private SharedPreferences file "carhelp", which each
 * instance opens in its constructor. saveData writes at once through commit and removes the key
 * when the value is null.
 */
package com.example.carhelp.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存用户信息
 */
public class SharedFileUtil {
	private static final String FILE_NAME = "carhelp";
	private SharedPreferences sp;

	public SharedFileUtil(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/* value为null时删除该项 */
	public void saveData(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}
}
