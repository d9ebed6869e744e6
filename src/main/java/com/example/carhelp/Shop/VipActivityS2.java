/*
 * Lets the user choose one of two VIP levels with radio buttons, attach two photos from the
 * gallery or camera, and submit them to the server. Tapping either image opens a chooser dialog,
 * and onActivityResult stores the chosen path in pic or pic2: request codes 0 and 1 serve the
 * first image, 2 and 3 the second. The submit button starts FileUploadTask, which shrinks files
 * over 200 KB into the CAR folder on external storage and posts them with the user id, role and
 * level. On success it saves the level, deletes the CAR folder and opens TabHostActivity on tab
 * "four". Both camera requests share paizhao, so only the latest capture path is kept.
 */
package com.example.carhelp.Shop;

import android.annotation.SuppressLint;
import com.example.carhelp.tools.UrlCommon;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.DialogUtil;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.SharedFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipActivityS2 extends Activity implements View.OnClickListener {
	ImageView image_back, image_1, image_2;
	RadioButton rb_1, rb_2;
	RadioGroup rb_group;
	/**
	 * Holds "1" or "2" from the radio listener, or the stored Level read in onCreate, and is sent
	 * as the level field of the upload.
	 */
	String vip = "";
	Button btn_1;
	AlertDialog dlgPic = null;
	/**
	 * Absolute file path of the first image, filled by onActivityResult; pic2 does the same for
	 * the second image.
	 */
	String pic = "";
	AlertDialog dlgPic2 = null;
	String pic2 = "";
	String paizhao = "";//拍照保存的路径，拍好后才给pic或pic2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_vip2);

		Destroy.addActivity(this);

		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);

		rb_group = (RadioGroup) findViewById(R.id.rb_group);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);

		btn_1 = (Button) findViewById(R.id.btn_1);

		image_back.setOnClickListener(this);
		image_1.setOnClickListener(this);
		image_2.setOnClickListener(this);
		btn_1.setOnClickListener(this);

		// Registered before the stored level is applied below, so the setChecked calls there can
		// fire it and set vip to "1" or "2".
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb_1.isChecked()) {
					rb_1.setTextColor(Color.parseColor("#FF6422"));
					rb_2.setTextColor(Color.parseColor("#3C3C3C"));
					vip = "1";
				} else if (rb_2.isChecked()) {
					rb_1.setTextColor(Color.parseColor("#3C3C3C"));
					rb_2.setTextColor(Color.parseColor("#FF6422"));
					vip = "2";
				}
			}
		});
		SharedFileUtil user = new SharedFileUtil(this);
		vip = user.getData("Level", "");
		// Any stored level other than "2", including the empty default, preselects the first
		// option.
		if (!"2".equals(vip)) {
			rb_1.setChecked(true);
			rb_2.setChecked(false);
			rb_1.setTextColor(Color.parseColor("#FF6422"));
			rb_2.setTextColor(Color.parseColor("#3C3C3C"));
		} else if ("2".equals(vip)) {
			rb_2.setChecked(true);
			rb_1.setChecked(false);
			rb_2.setTextColor(Color.parseColor("#FF6422"));
			rb_1.setTextColor(Color.parseColor("#3C3C3C"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// Dialog items map by index: 0 opens the gallery with request code 0, 1 starts the camera
		// with request code 1, and anything else closes the dialog.
		case R.id.image_1:
			String[] items = new String[] { "相册", "拍照", "取消" };
			dlgPic = new AlertDialog.Builder(this).setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent getImage = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(getImage, 0);
							} else if (which == 1) {
								// The camera writes to external storage, so capture is refused
								// with a toast when that storage is not mounted.
								boolean sdCardExist = Environment
										.getExternalStorageState().equals(
												Environment.MEDIA_MOUNTED);
								if (sdCardExist) {
									Intent getImageByCamera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The target path is kept before launching because the camera
									// result carries no path; onActivityResult copies it into pic
									// on success.
									paizhao = getFileName();
									Uri imageUri = Uri.fromFile(new File(paizhao));
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(getImageByCamera, 1);
								} else {
									Toast.makeText(VipActivityS2.this, "请插入SD卡",
											Toast.LENGTH_LONG).show();
								}
							} else {
								dlgPic.cancel();
								dlgPic.dismiss();
							}
						}
					}).create();

			dlgPic.show();

			break;
		// Same flow as the first image, but with request codes 2 and 3, so results land in pic2
		// and image_2.
		case R.id.image_2:
			String[] items2 = new String[] { "相册", "拍照", "取消" };
			dlgPic2 = new AlertDialog.Builder(this).setTitle("选择照片")
					.setItems(items2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent getImage = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(getImage, 2);
							} else if (which == 1) {
								boolean sdCardExist = Environment
										.getExternalStorageState().equals(
												Environment.MEDIA_MOUNTED);
								if (sdCardExist) {
									Intent getImageByCamera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									paizhao = getFileName();
									Uri imageUri = Uri.fromFile(new File(paizhao));
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(getImageByCamera, 3);
								} else {
									Toast.makeText(VipActivityS2.this, "请插入SD卡",
											Toast.LENGTH_LONG).show();
								}
							} else {
								dlgPic2.cancel();
								dlgPic2.dismiss();
							}
						}
					}).create();

			dlgPic2.show();

			break;
		case R.id.btn_1:
			// Uploads only when one of the levels is checked; the task posts to UrlCommon.Vip.
			if (rb_1.isChecked() || rb_2.isChecked()) {
				new FileUploadTask().execute(UrlCommon.Vip);
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: reads the MediaStore DATA column to get a file path. Any exception,
		// including a cancelled pick that returns no Intent, is caught and printed, and pic keeps
		// its old value.
		if (requestCode == 0) {
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				pic = cursor.getString(columnIndex);
				cursor.close();
				image_1.setBackground(null);
				image_1.setImageBitmap(BitmapFactory.decodeFile(pic));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			pic = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_1.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
			image_1.setImageBitmap(myBitmap);

		} else if (requestCode == 2) {
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				pic2 = cursor.getString(columnIndex);
				cursor.close();
				image_2.setBackground(null);
				image_2.setImageBitmap(BitmapFactory.decodeFile(pic2));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			pic2 = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_2.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic2, options);
			image_2.setImageBitmap(myBitmap);

		}
	}

	/**
	 * Builds a path in the CAR folder on external storage, named by the current time to the second
	 * with a .PNG suffix. Two captures in the same second get the same name. mkdir creates only
	 * the last folder level.
	 */
	private String getFileName() {
		String saveDir = Environment.getExternalStorageDirectory() + "/CAR";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

		String fileName = saveDir + "/" + formatter.format(date) + ".PNG";
		return fileName;
	}

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, and the
	 * second decodes with a whole-number sample size fitted to a 480x800 box.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;

		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// Landscape images compare width with 480 and portrait images compare height with 800. For
		// example, 3000x2000 gives be = (int) 6.25 = 6, which decodes to about 500x333. Truncation
		// can leave the result slightly larger than the box.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG (the quality value is ignored for PNG) into the CAR folder under
	 * the given name, creating folders as needed. Returns the compress result, or false when the
	 * file can't be opened.
	 */
	private static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		OutputStream stream = null;
		boolean bo = false;
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + "/CAR" + "/";
		File Picturepath = new File(path);
		if (!Picturepath.exists()) {
			Picturepath.mkdirs();
		}
		try {
			stream = new FileOutputStream(path + filename);
			bo = bmp.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bo;
	}
	
		/**
		 * Depth-first delete: children go first so each directory is empty when it is deleted. A
		 * null listFiles result counts as no children.
		 */
		public static void deleteDir(File dir) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				int len = files == null ? 0 : files.length;
				for (int i = 0; i < len; i++) {
					deleteDir(files[i]);
				}
			}

			dir.delete();
		}

	class FileUploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showProgressDialog(VipActivityS2.this, "正在上传,请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and gathers the images into a map keyed "pic1" and "pic2" for
			// the multipart post.
			String result = "";
			String str = params[0];
			Map<String, File> files = new HashMap<String, File>();
			if (pic != null) {
				File fil = new File(pic);
				// Size in whole kilobytes. 350000 bytes gives 341, which is recompressed. 204800
				// bytes gives exactly 200, which is sent unchanged.
				int b = (int) (fil.length() / 1024);
				Boolean t;
				if (b > 200) {
					t = true;
				} else {
					t = false;
				}
				if (t) {
					// The shrunken copy is saved in the CAR folder under the original file name
					// and sent in place of the original. A camera capture already in CAR is
					// overwritten in place. If the decode or the save fails, the original file is
					// sent.
					Bitmap bmp = compressImageFromFile(pic);
					Boolean chenggong = bmp != null && saveBitmap2file(bmp,
							pic.substring(pic.lastIndexOf("/") + 1,
									pic.length()));
					if (chenggong) {
						File sdcardDir = Environment
								.getExternalStorageDirectory();
						String path = sdcardDir.getPath() + "/CAR" + "/";
						File file = new File(path
								+ pic.substring(pic.lastIndexOf("/") + 1,
										pic.length()));
						files.put("pic1", file);
					} else {
						File file = new File(pic);
						files.put("pic1", file);
					}
				} else {
					File file = new File(pic);
					files.put("pic1", file);
				}
			}
			if (pic2 != null) {
				File fil = new File(pic2);
				int b = (int) (fil.length() / 1024);
				Boolean t;
				if (b > 200) {
					t = true;
				} else {
					t = false;
				}
				if (t) {
					// Same size check and compression path as the first image, stored under key
					// "pic2".
					Bitmap bmp = compressImageFromFile(pic2);
					Boolean chenggong = bmp != null && saveBitmap2file(bmp,
							pic2.substring(pic2.lastIndexOf("/") + 1,
									pic2.length()));
					if (chenggong) {
						File sdcardDir = Environment
								.getExternalStorageDirectory();
						String path = sdcardDir.getPath() + "/CAR" + "/";
						File file = new File(path
								+ pic2.substring(pic2.lastIndexOf("/") + 1,
										pic2.length()));
						files.put("pic2", file);
					} else {
						File file = new File(pic2);
						files.put("pic2", file);
					}
				} else {
					File file = new File(pic2);
					files.put("pic2", file);
				}
			}
			// userid and role come from stored user data; level carries the current vip selection.
			SharedFileUtil user = new SharedFileUtil(VipActivityS2.this);

			Map<String, String> map = new HashMap<String, String>();

			map.put("userid", user.getData("userid", ""));
			map.put("role", user.getData("role", ""));
			map.put("level", vip);

			try {
				// If the post throws, result stays an empty string. JSON parsing in onPostExecute
				// then fails, and the server-error toast is shown.
				result = HttpHelper.post(str, map, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the success flag and msg from the reply. Every branch cancels the progress
			// dialog opened in onPreExecute.
			super.onPostExecute(result);
			try {
				JSONObject ob = new JSONObject(result);
				String msg = "";
				Boolean success = ob.optBoolean("success");
				msg = ob.optString("msg");
				if (success == true) {
					Toast.makeText(VipActivityS2.this, "申请已提交", Toast.LENGTH_SHORT)
							.show();
					DialogUtil.progressdialog.cancel();
					// On success, removes the CAR folder, which holds camera captures and
					// compressed copies, after the upload no longer needs them.
					File sdcardDir = Environment.getExternalStorageDirectory();
					String path = sdcardDir.getPath() + "/" + "CAR";
					File base = new File(path);
					if (base.exists() == false) {
						deleteDir(base);
					} else {
						deleteDir(base);
					}

					SharedFileUtil user = new SharedFileUtil(VipActivityS2.this);
					// Saving the new level makes the next onCreate preselect it. Destroy.exit runs
					// before TabHostActivity is started with extra tabhost=four, and then this
					// screen finishes.
					user.saveData("Level", vip);

					Destroy.exit();
					Intent intent4 = new Intent(VipActivityS2.this,
							TabHostActivity.class);
					intent4.putExtra("tabhost", "four");
					startActivity(intent4);
					finish();
				} else {
					// On failure, the server's msg is shown and the user stays on this screen,
					// with the chosen images kept for a retry.
					Toast.makeText(VipActivityS2.this, msg, Toast.LENGTH_SHORT)
							.show();
					DialogUtil.progressdialog.cancel();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.progressdialog.cancel();
				Toast.makeText(VipActivityS2.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
