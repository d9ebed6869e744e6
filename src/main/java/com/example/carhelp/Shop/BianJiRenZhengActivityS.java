/*
 * Lets the user fill four picture slots, each from the gallery or a new camera shot, then upload
 * them as a multipart post with the stored userid and role. Each slot's click builds a
 * three-choice dialog whose request code (0 to 7) tells onActivityResult which slot to fill and
 * whether the image came from the gallery or the camera. The chosen file paths wait in pic to pic4
 * until tv_save starts FileUploadTask, which shrinks files over 200 KB into the CAR folder before
 * posting. On success the CAR folder is removed and the tab host is opened.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.SharedFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

/**
 * 一般用户任证
 */
public class BianJiRenZhengActivityS extends Activity implements View.OnClickListener{

	/**
	 * The four picture slots, image_1 to image_4, double as buttons: tapping one opens its
	 * chooser, and onActivityResult puts the decoded preview back into it.
	 */
	ImageView image_back,image_1,image_2,image_3,image_4;
	// 初始化图片异步异步下载器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.shopzwf);
	/**
	 * Overlay shown from onPreExecute until onPostExecute ends, covering the screen during the
	 * upload.
	 */
	RelativeLayout loading;
	TextView tv_save;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_shangjiarenzheng);
		// Registers this activity with Destroy, whose exit() is called after a successful upload
		// and before the tab host is started.
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_1 = (ImageView)findViewById(R.id.image_1);
		image_2 = (ImageView)findViewById(R.id.image_2);
		image_3 = (ImageView)findViewById(R.id.image_3);
		image_4 = (ImageView)findViewById(R.id.image_4);
		tv_save = (TextView)findViewById(R.id.tv_save);
		
		image_back.setOnClickListener(this);
		image_1.setOnClickListener(this);
		image_2.setOnClickListener(this);
		image_3.setOnClickListener(this);
		image_4.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back://返回键
			finish();
			break;
		case R.id.image_1:
			// Choice 0 opens the gallery with request code 0 and choice 1 the camera with code 1.
			// Any other choice closes the dialog. The other slots repeat this with codes 2/3, 4/5
			// and 6/7, so the code alone names both slot and source.
			CharSequence[] items = { "相册", "拍照", "取消" };
			dlgPic = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items, new DialogInterface.OnClickListener() {
						// item点击事件
						public void onClick(DialogInterface dialog, int which) {
							// 进入到系统相册，选择
							if (which == 0) {
								Intent getImage = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								BianJiRenZhengActivityS.this.startActivityForResult(getImage, 0);
							} else if (which == 1) {
								// 判断sd卡是否存在
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									// 进入照相界面，获取图片
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// The path is made before launch and kept in paizhao because
									// the camera writes to EXTRA_OUTPUT and returns no path.
									// onActivityResult copies it into pic only on RESULT_OK.
									paizhao = getFileName();
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(paizhao)));
									BianJiRenZhengActivityS.this.startActivityForResult(getImageByCamera, 1);
								} else {
									Toast.makeText(BianJiRenZhengActivityS.this, "请插入SD卡",
											Toast.LENGTH_LONG).show();
								}
							} else {
								// The dialog is kept in a field so this anonymous listener can
								// reach it and close it.
								dlgPic.cancel();
								dlgPic.dismiss();
							}
						}
					}).create();
			dlgPic.show();
			break;
		case R.id.image_2:
			CharSequence[] items2 = { "相册", "拍照", "取消" };
			dlgPic2 = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items2, new DialogInterface.OnClickListener() {
						// item点击事件
						public void onClick(DialogInterface dialog, int which) {
							// 进入到系统相册，选择
							if (which == 0) {
								Intent getImage = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								BianJiRenZhengActivityS.this.startActivityForResult(getImage, 2);
							} else if (which == 1) {
								// 判断sd卡是否存在
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									// 进入照相界面，获取图片
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									paizhao = getFileName();
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(paizhao)));
									BianJiRenZhengActivityS.this.startActivityForResult(getImageByCamera, 3);
								} else {
									Toast.makeText(BianJiRenZhengActivityS.this, "请插入SD卡",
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
		case R.id.tv_save:
			// The task reads pic to pic4 when it runs, so whatever paths are set at that moment
			// are what get uploaded.
			new FileUploadTask().execute(UrlCommon.ShopRenZheng);
			break;
		case R.id.image_4:
			CharSequence[] items4 = { "相册", "拍照", "取消" };
			dlgPic4 = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items4, new DialogInterface.OnClickListener() {
						// item点击事件
						public void onClick(DialogInterface dialog, int which) {
							// 进入到系统相册，选择
							if (which == 0) {
								Intent getImage = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								BianJiRenZhengActivityS.this.startActivityForResult(getImage, 6);
							} else if (which == 1) {
								// 判断sd卡是否存在
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									// 进入照相界面，获取图片
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									paizhao = getFileName();
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(paizhao)));
									BianJiRenZhengActivityS.this.startActivityForResult(getImageByCamera, 7);
								} else {
									Toast.makeText(BianJiRenZhengActivityS.this, "请插入SD卡",
											Toast.LENGTH_LONG).show();
								}
							} else {
								dlgPic4.cancel();
								dlgPic4.dismiss();
							}
						}
					}).create();
			dlgPic4.show();
			break;
		case R.id.image_3:
			CharSequence[] items3 = { "相册", "拍照", "取消" };
			dlgPic3 = new AlertDialog.Builder(this)
					.setTitle("选择照片")
					.setItems(items3, new DialogInterface.OnClickListener() {
						// item点击事件
						public void onClick(DialogInterface dialog, int which) {
							// 进入到系统相册，选择
							if (which == 0) {
								Intent getImage = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								BianJiRenZhengActivityS.this.startActivityForResult(getImage, 4);
							} else if (which == 1) {
								// 判断sd卡是否存在
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									// 进入照相界面，获取图片
									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									paizhao = getFileName();
									getImageByCamera.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(paizhao)));
									BianJiRenZhengActivityS.this.startActivityForResult(getImageByCamera, 5);
								} else {
									Toast.makeText(BianJiRenZhengActivityS.this, "请插入SD卡",
											Toast.LENGTH_LONG).show();
								}
							} else {
								dlgPic3.cancel();
								dlgPic3.dismiss();
							}
						}
					}).create();
			dlgPic3.show();
			break;
		default:
			break;
		}
	}
	
	// 设置相机
		AlertDialog dlgPic = null;
		/**
		 * pic holds the local path for image_1, pic2 for image_2, pic3 for image_3 and pic4 for
		 * image_4. A slot that is never filled stays an empty string.
		 */
		String pic = "";
		AlertDialog dlgPic2 = null;
		String pic2 = "";
		AlertDialog dlgPic3 = null;
		String pic3 = "";
		AlertDialog dlgPic4 = null;
		String pic4 = "";
		/**
		 * One field serves all four camera requests, and each camera launch overwrites it.
		 */
		String paizhao = "";//拍照保存的路径，拍好后才给pic至pic4
		@SuppressLint("NewApi")
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Gallery result for image_1: the content URI is resolved to a file path through the
			// DATA column, then decoded for the preview. Any exception is printed, the preview
			// stays as it was, and the rest of the screen carries on.
			if(requestCode == 0) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
							null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					pic = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes half the width and half the height, a quarter of
					// the pixels, which is enough for a thumbnail. The full file path is still
					// what gets uploaded.
					options.inSampleSize = 2;
					Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
					// Clearing the background removes the placeholder so only the chosen bitmap
					// shows. setBackground needs API 16, which is what the NewApi suppression
					// covers.
					image_1.setBackground(null);
					image_1.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(requestCode == 1 && resultCode == RESULT_OK) {
				pic = paizhao;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				image_1.setBackground(null);
				Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
				image_1.setImageBitmap(myBitmap);
			}else  if(requestCode == 2) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
							null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					pic2 = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap myBitmap = BitmapFactory.decodeFile(pic2, options);
					image_2.setBackground(null);
					image_2.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else  if(requestCode == 3 && resultCode == RESULT_OK) {
				pic2 = paizhao;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				image_2.setBackground(null);
				Bitmap myBitmap = BitmapFactory.decodeFile(pic2, options);
				image_2.setImageBitmap(myBitmap);
			}else  if(requestCode == 4) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
							null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					pic3 = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap myBitmap = BitmapFactory.decodeFile(pic3, options);
					image_3.setBackground(null);
					image_3.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else  if(requestCode == 5 && resultCode == RESULT_OK) {
				pic3 = paizhao;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				image_3.setBackground(null);
				Bitmap myBitmap = BitmapFactory.decodeFile(pic3, options);
				image_3.setImageBitmap(myBitmap);
			}else  if(requestCode == 6) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
							null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					pic4 = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap myBitmap = BitmapFactory.decodeFile(pic4, options);
					image_4.setBackground(null);
					image_4.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else  if(requestCode == 7 && resultCode == RESULT_OK) {
				pic4 = paizhao;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				image_4.setBackground(null);
				Bitmap myBitmap = BitmapFactory.decodeFile(pic4, options);
				image_4.setImageBitmap(myBitmap);
			}
		}
		
		// 设置拍照完成后照片的保存路径，文件夹及其名字
		private String getFileName() {
			// The CAR folder on external storage is shared with saveBitmap2file and with the
			// cleanup after upload. mkdir makes only this last level.
			String saveDir = Environment.getExternalStorageDirectory() + "/CAR";
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir(); // create folder if not exists
			}
			Date dateTaken = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd_HH-mm-ss");
			// The name has second resolution, so two shots in the same second get the same path
			// and the second overwrites the first.
			String filename = saveDir + "/" + formatter.format(dateTaken) + ".PNG";
			return filename;
		}
		
		/**
		 * Runs the upload off the UI thread. onPreExecute and onPostExecute toggle the overlay and
		 * handle the reply on the UI thread.
		 */
		class FileUploadTask extends AsyncTask<String, Integer, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// params[0] is the target URL, here UrlCommon.ShopRenZheng.
				String str = params[0];
				Map<String, File> files = new HashMap<String, File>();
				Map<String, String> textParams = new HashMap<String, String>();
				// 超过200KB的图片先压缩再上传
				if(pic !=null){
					File fil = new File(pic);
					// The size is in whole kilobytes by integer division. For example 250,000
					// bytes gives 244, which is over 200, so the file is compressed. 204,800 bytes
					// gives exactly 200, so it is sent as is.
					int b = (int) (fil.length() / 1024);
					Boolean t = b > 200;
					if (t) {
						Bitmap bmp = compressImageFromFile(pic);
						// The && skips saving when decoding returned null. The compressed copy
						// keeps the file's last path segment but goes into CAR, so a camera shot
						// already in CAR is overwritten by its shrunken version. If this step
						// fails, the original file is sent.
						Boolean chenggong = bmp != null && saveBitmap2file(bmp, pic.substring(pic.lastIndexOf("/")+1, pic.length()));
						if (chenggong) {
							File sdcardDir = Environment.getExternalStorageDirectory();
							String path = sdcardDir.getPath() + "/CAR" + "/";
							File file = new File(path + pic.substring(pic.lastIndexOf("/")+1, pic.length()));
							// The form field names are not in slot order: pic goes under "pic3",
							// pic2 under "pic4", pic3 under "pic1" and pic4 under "pic2". The
							// server side relies on these keys.
							files.put("pic3", file);
						}else{
							File file = new File(pic);
							files.put("pic3", file);
						}
					}else {
						File file = new File(pic);
						files.put("pic3", file);
					}
				}
				if(pic2 !=null){
					File fil = new File(pic2);
					int b = (int) (fil.length() / 1024);
					Boolean t = b > 200;
					if (t) {
						Bitmap bmp = compressImageFromFile(pic2);
						Boolean chenggong = bmp != null && saveBitmap2file(bmp, pic2.substring(pic2.lastIndexOf("/")+1, pic2.length()));
						if (chenggong) {
							File sdcardDir = Environment.getExternalStorageDirectory();
							String path = sdcardDir.getPath() + "/CAR" + "/";
							File file = new File(path + pic2.substring(pic2.lastIndexOf("/")+1, pic2.length()));
							files.put("pic4", file);
						}else{
							File file = new File(pic2);
							files.put("pic4", file);
						}
					}else {
						File file = new File(pic2);
						files.put("pic4", file);
					}
				}
				if(pic3 !=null){
					File fil = new File(pic3);
					int b = (int) (fil.length() / 1024);
					Boolean t = b > 200;
					if (t) {
						Bitmap bmp = compressImageFromFile(pic3);
						Boolean chenggong = bmp != null && saveBitmap2file(bmp, pic3.substring(pic3.lastIndexOf("/")+1, pic3.length()));
						if (chenggong) {
							File sdcardDir = Environment.getExternalStorageDirectory();
							String path = sdcardDir.getPath() + "/CAR" + "/";
							File file = new File(path + pic3.substring(pic3.lastIndexOf("/")+1, pic3.length()));
							files.put("pic1", file);
						}else{
							File file = new File(pic3);
							files.put("pic1", file);
						}
					}else {
						File file = new File(pic3);
						files.put("pic1", file);
					}
				}
				if(pic4 !=null){
					File fil = new File(pic4);
					int b = (int) (fil.length() / 1024);
					Boolean t = b > 200;
					if (t) {
						Bitmap bmp = compressImageFromFile(pic4);
						Boolean chenggong = bmp != null && saveBitmap2file(bmp, pic4.substring(pic4.lastIndexOf("/")+1, pic4.length()));
						if (chenggong) {
							File sdcardDir = Environment.getExternalStorageDirectory();
							String path = sdcardDir.getPath() + "/CAR" + "/";
							File file = new File(path + pic4.substring(pic4.lastIndexOf("/")+1, pic4.length()));
							files.put("pic2", file);
						}else{
							File file = new File(pic4);
							files.put("pic2", file);
						}
					}else {
						File file = new File(pic4);
						files.put("pic2", file);
					}
				}
				// userid and role come from the stored preferences and fall back to an empty
				// string when missing.
				SharedFileUtil user = new SharedFileUtil(BianJiRenZhengActivityS.this);
				textParams.put("userid", user.getData("userid", ""));
				textParams.put("role", user.getData("role", ""));
				// 发起上传
				try {
					// An exception leaves result as an empty string. That fails to parse in
					// onPostExecute and leads to the server-error toast.
					result  = HttpHelper.post(str, textParams, files);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				loading.setVisibility(View.GONE);
				try {
					// The reply is expected to be a JSON object with a boolean success and a msg
					// string. msg is toasted either way.
					JSONObject response = new JSONObject(result);
					boolean success = response.optBoolean("success");
					String msg = response.optString("msg");
					if(success){
						Toast.makeText(BianJiRenZhengActivityS.this, msg, Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
					    // After success the whole CAR folder is deleted, including compressed
					    // copies and camera shots. Both branches below do the same thing.
					    File sdcardDir = Environment.getExternalStorageDirectory();
					    String path = sdcardDir.getPath() + "/CAR";
					    File base = new File(path);
					    if(base.exists() == false){
					    	deleteDir(base);
					    }else{
					    	deleteDir(base);
					    }
					    // Destroy.exit() runs first, then the tab host is started with the extra
					    // "four", and this activity finishes.
					    Destroy.exit();
						Intent intent4 = new Intent(BianJiRenZhengActivityS.this, TabHostActivity.class);
						intent4.putExtra("tabhost", "four");
						startActivity(intent4);
						finish();
					}else{
						Toast.makeText(BianJiRenZhengActivityS.this, msg, Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(BianJiRenZhengActivityS.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * 从文件路径获取图片
		 * 按比例压缩图片
		 * @param srcPath
		 * @return Bitmap
		 */
		@SuppressWarnings("unused")
		private Bitmap compressImageFromFile(String srcPath) {
			// The first pass only reads the dimensions into outWidth and outHeight. With
			// inJustDecodeBounds set, decodeFile returns no pixels.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 800f;// 这里设置高度为800f
			float ww = 480f;// 这里设置宽度为480f
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// The long side is compared with an 800x480 box. For example 3264x2448 is landscape
			// and wider than 480, so be is (int)(3264/480), which is 6. A 1080x1920 portrait gives
			// (int)(1920/800), which is 2. A square image matches neither branch and keeps 1.
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			// The decoder rounds sample sizes down to a power of two, so 6 decodes at one quarter
			// of each side.
			newOpts.inSampleSize = be;// 设置缩放比例
			newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			return bitmap;
		}
		
		
		/**
		 * 将Bitmap写入SD卡中的一个文件中,并返回是否写入成功
		 * 
		 * @param bmp
		 * @param filename
		 * @return
		 */
		private static boolean saveBitmap2file(Bitmap bmp, String filename) {  
		    // PNG is lossless, so the quality value is ignored. The size saving comes only from
		    // the reduced pixel dimensions.
		    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;  
		    int quality = 100;  
		    OutputStream stream = null; 
		    boolean bo = false;
		    // 首先保存图片  
		    File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getPath() + "/CAR" + "/";
			File Picturepath = new File(path);
			// mkdirs also creates any missing parent folders, unlike the mkdir in getFileName.
			if (!Picturepath.exists()) {
				Picturepath.mkdirs();// 如果文件夹不存在就创建文件夹
			}
		    try {  
		        // An existing file with the same name in CAR is replaced.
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
		    // Returns false when the file could not be opened or compress reported failure. The
		    // caller then uploads the original path.
		    return bo;
		}  
		
		/**
		 * Removes a file or folder tree by depth-first recursion: children are deleted before
		 * their parent, because a folder can only be removed once it is empty.
		 */
		public static void deleteDir(File dir) {  
			if (dir.isDirectory()) {  
		  
				File[] files = dir.listFiles();  
		  
				// listFiles can return null on an I/O error, and the loop then treats it as no
				// children.
				for (int i = 0; i < (files == null ? 0 : files.length); i++) {  
					deleteDir(files[i]);  
				}  
			}  
			// The result of delete is not checked. If any child could not be removed, its folder
			// stays too.
			dir.delete();
		}
		
}
