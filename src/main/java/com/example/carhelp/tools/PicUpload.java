/*
 * Shared photo flow for screens that attach one image. pick opens the gallery with request code 0,
 * and picked, called from onActivityResult, returns the chosen file path and previews it. upload
 * later posts that path on a background thread and reports the server's URL to the callback. With
 * no photo, the callback runs at once with "".
 */
package com.example.carhelp.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相册选图并上传：发布需求、发布产品、抢单回复共用
 */
public class PicUpload {
	public interface OnUploaded {
		void onUploaded(String url);
	}

	/* 打开相册 */
	public static void pick(Activity activity) {
		Intent getImage = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 must match the check in picked.
		activity.startActivityForResult(getImage, 0);
	}

	/* 相册选中的图片显示在view上，返回它的本地路径；没有选图时返回null */
	public static String picked(Activity activity, int requestCode, int resultCode,
			Intent data, ImageView view) {
		// Other request codes, cancellations and empty results all return null, which callers
		// treat as no new choice.
		if (requestCode != 0 || resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		String pic = null;
		try {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			// Reads the file path from the media store's DATA column for the chosen image.
			pic = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			cursor.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves the width and height, so the preview uses a quarter of the
			// pixels.
			options.inSampleSize = 2;
			view.setImageBitmap(BitmapFactory.decodeFile(pic, options));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pic;
	}

	/* 上传图片，得到图片地址后回调（没有选图时地址为空）；失败时隐藏loading并提示 */
	public static void upload(final Activity activity, final String pic,
			final View loading, final OnUploaded done) {
		// With no photo there is no request; the callback runs synchronously with "".
		if (pic == null) {
			done.onUploaded("");
			return;
		}
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				files.put("image", new File(pic));
				// The file goes as the part named "image" with no text fields; on a network error
				// HttpHelper returns "".
				return HttpHelper.post(params[0], map, files);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// An empty or non-JSON reply makes this throw, which lands in the catch and
					// shows the generic failure toast.
					JSONObject json = new JSONObject(result);
					// Only errorCode "1" reaches the callback; any other code hides loading and
					// shows the server's msg.
					if ("1".equals(json.optString("errorCode"))) {
						done.onUploaded(json.optString("url"));
					} else {
						loading.setVisibility(View.GONE);
						Toast.makeText(activity, json.optString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					loading.setVisibility(View.GONE);
					Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(UrlCommon.UpLoadPic);
	}
}
