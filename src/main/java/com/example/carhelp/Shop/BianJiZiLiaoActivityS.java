/*
 * Lets a shop view and edit its profile. On create it posts the user id to the profile endpoint
 * and fills the form fields and both avatar views from the returned "data" object. A new avatar
 * can come from the gallery or the camera; onActivityResult stores its file path in pic, which
 * FileUploadTask reads later. Saving checks the phone and the required fields, then FileUploadTask
 * shrinks images over 200 KB into the CAR folder on external storage and posts the fields and
 * file. On success it deletes that folder and moves to the next screen. The "first" intent extra
 * decides both where the user id comes from and where back and success lead.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.LoginActivity;
import com.example.carhelp.R;
import com.example.carhelp.TabHostActivity;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BianJiZiLiaoActivityS extends Activity{
	EditText ed_name;//姓名
	EditText ed_people;//负责人
	TextView ed_phone;//联系电话
	EditText ed_qq;
	EditText ed_address;//地址
	EditText ed_descript;//描述
	ImageView image_back;//返回
	ImageView image_touxiang;//上面头像
	RoundImageView image_touxiang2;//旁边头像
	TextView tv_save;//保存
	SharedFileUtil users;
	RelativeLayout loading;//等待
	AlertDialog dlgPic = null;
	/**
	 * Path of the avatar file to upload; while it is empty FileUploadTask sends no file, so the
	 * server only gets the text fields.
	 */
	String pic = "";
	/**
	 * Set just before the camera starts, and copied to pic only when the result is RESULT_OK, so a
	 * cancelled capture keeps the previous choice.
	 */
	String paizhao = "";//拍照保存的路径，拍好后才给pic
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_bianjiziliao);
		Destroy.addActivity(this);
		users=new SharedFileUtil(this);
		loading=(RelativeLayout)findViewById(R.id.loading);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_people = (EditText) findViewById(R.id.ed_people);
		ed_phone = (TextView) findViewById(R.id.ed_phone);
		ed_qq = (EditText) findViewById(R.id.ed_qq);
		ed_address =(EditText) findViewById(R.id.ed_address);
		ed_descript = (EditText) findViewById(R.id.ed_descript);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_touxiang = (ImageView) findViewById(R.id.image_touxiang);
		image_touxiang2 = (RoundImageView) findViewById(R.id.image_touxiang2);
		tv_save = (TextView) findViewById(R.id.tv_save);
		RequestParams params=new RequestParams();
		// When the "first" extra equals "first" the id comes from the intent's "userid" extra;
		// otherwise it comes from the stored "userid", defaulting to "".
		if("first".equals(getIntent().getStringExtra("first"))){
			params.put("userid", getIntent().getStringExtra("userid"));
		}
		else{
			params.put("userid", users.getData("userid", ""));
		}
		AsyncHttpHelper.getInstance().post(UrlCommon.WoDeZiLiao, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(response!=null&&response.optJSONObject("data")!=null){
					// The overlay is hidden in every success and failure branch, so it never stays
					// up once the request ends.
					loading.setVisibility(View.GONE);
					JSONObject dataJsonObject=response.optJSONObject("data");
					// org.json's optString returns the text "null" for a JSON null, so this check
					// keeps that word out of the field; a missing key gives "" and sets an empty
					// text.
					if(!"null".equals(dataJsonObject.optString("name"))){
						ed_name.setText(dataJsonObject.optString("name"));
					}
					if(!"null".equals(dataJsonObject.optString("people"))){
						ed_people.setText(dataJsonObject.optString("people"));
					}
					if(!"null".equals(dataJsonObject.optString("phone"))){
						ed_phone.setText(dataJsonObject.optString("phone"));
					}
					if(!"null".equals(dataJsonObject.optString("qq"))){
						ed_qq.setText(dataJsonObject.optString("qq"));
					}
					if(!"null".equals(dataJsonObject.optString("address"))){
						ed_address.setText(dataJsonObject.optString("address"));
					}
					if(!"null".equals(dataJsonObject.optString("descript"))){
						ed_descript.setText(dataJsonObject.optString("descript"));
					}
					// The logo URL is shown in both avatar views, and only when it is non-empty,
					// so the layout's own images stay otherwise.
					if(dataJsonObject.optString("logo").length()>0){
						imageLoader.displayImage(dataJsonObject.optString("logo"), image_touxiang2, options);
						imageLoader.displayImage(dataJsonObject.optString("logo"), image_touxiang, options);
					}
				}
				else{
					loading.setVisibility(View.GONE);
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String msg,
					Throwable t) {
				loading.setVisibility(View.GONE);
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t,
					JSONObject errorResponse) {
				loading.setVisibility(View.GONE);
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs a phone accepted by test2 plus non-empty name, people, qq and
				// address; descript may be empty and a new avatar is optional.
				if(test2(ed_phone.getText().toString())&&ed_name.getText().toString().length()>0&&ed_people.getText().toString().length()>0&&ed_phone.getText().toString().length()>0&&ed_qq.getText().toString().length()>0&&ed_address.getText().toString().length()>0){
					new FileUploadTask().execute(UrlCommon.BianJiIofo);
				}
				else {
					Toast.makeText(BianJiZiLiaoActivityS.this, "请填写完整的信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//返回
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same routing as the hardware back key in onKeyDown.
				if("first".equals(getIntent().getStringExtra("first"))){
					finish();
					Destroy.exit();
					startActivity(new Intent(BianJiZiLiaoActivityS.this, LoginActivity.class));
				}
				else{
					finish();
				}
			}
		});
		//旁边头像
		image_touxiang2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports the tapped index: 0 opens the gallery, 1 the camera, 2 closes
				// the dialog.
				final CharSequence[] items = { "相册", "拍照", "取消" };
				dlgPic = new AlertDialog.Builder(BianJiZiLiaoActivityS.this)
						.setTitle("选择照片")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									Intent getImage = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(getImage, 0);
								} else if (item == 1) {
									String status = Environment
											.getExternalStorageState();
									// The camera path is on external storage, so the camera is
									// only offered while storage is mounted.
									if (status.equals(Environment.MEDIA_MOUNTED)) {
										Intent getImageByCamera = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// paizhao must be set before launch: EXTRA_OUTPUT makes
										// the camera app write to that file, and onActivityResult
										// later reads the same path.
										paizhao = getFileName();
										getImageByCamera.putExtra(
												MediaStore.EXTRA_OUTPUT, Uri
														.fromFile(new File(paizhao)));
										startActivityForResult(getImageByCamera,
												1);
									} else {
										Toast.makeText(
												BianJiZiLiaoActivityS.this,
												"请插入SD卡", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									dlgPic.cancel();
									dlgPic.dismiss();
								}
							}
						}).create();
				dlgPic.show();

			}
		});

	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result does not check resultCode; if data is null or the query fails, the
		// exception is caught and printed and pic keeps its old value.
		if (requestCode == 0) {
			try {
				Uri screenShot_uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(screenShot_uri, proj,
						null, null, null);
				cursor.moveToFirst();
				// The MediaStore DATA column holds the image's file path, which the upload later
				// opens as a File.
				int column_index = cursor.getColumnIndex(proj[0]);
				pic = cursor.getString(column_index);
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height, a quarter of the pixels;
				// this bitmap is only a preview, while the upload reads the file at pic.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(pic, options);
				image_touxiang.setBackground(null);
				image_touxiang.setImageBitmap(bitmap);
				image_touxiang2.setBackground(null);
				image_touxiang2.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();

			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			pic = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_touxiang.setBackground(null);
			image_touxiang2.setBackground(null);
			Bitmap bitmap = BitmapFactory.decodeFile(pic, options);
			image_touxiang.setImageBitmap(bitmap);
			image_touxiang2.setImageBitmap(bitmap);
		}
	}

	/**
	 * Builds a path under the external storage "CAR" folder named by the current time to the
	 * second, e.g. yyyy-MM-dd_HH-mm-ss.PNG; two shots in the same second get the same name and the
	 * second overwrites the first.
	 */
	private String getFileName() {
		// 路径
		String saveDir = Environment.getExternalStorageDirectory() + "/CAR";
		// 创建目录
		File dir = new File(saveDir);
		if (!dir.exists()) {
			// mkdir creates only the last folder, which is enough because the storage root already
			// exists.
			dir.mkdir();
		}
		// 文件名称
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String fileName = saveDir + "/" + dateFormat.format(date)
				+ ".PNG";
		return fileName;
	}

	// 压缩图片从File方法
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are loaded,
		// so the size is known before the real decode.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// A 3264x2448 landscape image gives be = (int)(3264/480) = 6; a 1080x1920 portrait gives
		// (int)(1920/800) = 2; a square image takes neither branch and stays at 1. The decoder
		// rounds inSampleSize down to a power of two, so 6 acts as 4.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		// Second decode with inJustDecodeBounds false and the chosen sample size returns the real
		// pixels, or null if the file can't be decoded.
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	/** 将带有图片信息的bitmap写入到SDCard中 */
	private static boolean saveBitmap2file(Bitmap bmp, String filename) {
		// PNG is lossless, so quality 100 has no effect on the output. The file goes to the CAR
		// folder under the given name and replaces any file already there; a camera shot from that
		// folder is therefore overwritten by its shrunk copy.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		OutputStream stream = null;
		boolean bo=false;
		// 使用FileOutputStream进行文件操作，并生成文件
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + "/CAR/";
		File Picturepath = new File(path);
		if (!Picturepath.exists()) {
			Picturepath.mkdirs();// 创建存放图片的文件夹
		}

		try {
			stream = new FileOutputStream(path + filename);

			// bo stays false when the stream can't be opened; otherwise it is the result compress
			// returns.
			bo=bmp.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// 关闭刷新文件流
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bo;
	}
	public static void deleteDir(File dir) {
        // Children are deleted first because File.delete fails on a non-empty folder; a null
        // listFiles result is treated as an empty folder.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
 
            for (int i = 0; i < (files == null ? 0 : files.length); i++) {
                deleteDir(files[i]);
            }
        }
        dir.delete();
    }
	//邮箱
	public static boolean test(String email) {
		// Local part: runs of letters or digits, each optionally followed by one of -, | or .; it
		// must end in a letter or digit before @. Then dotted domain labels and a final label of
		// at least two letters.
		String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();
		return isMatched;
	}
	public static boolean test2(String phoneNumber) { 
	    // matches() needs the whole string to fit: exactly 11 digits, first 1, second one of 3, 4,
	    // 5, 7 or 8. "13812345678" passes, "16012345678" and "+8613812345678" fail.
	    Pattern p = Pattern.compile("1[34578][0-9]{9}"); 
	    Matcher m = p.matcher(phoneNumber); 
	    return m.matches(); 
	} 
	//判断数字
	public static boolean isInteger(String value) {   
	    try   
	    {   
	        // Only values in int range pass: "2147483648" returns false, and null also returns
	        // false because parseInt throws NumberFormatException for it.
	        Integer.parseInt(value);   
	        return true;   
	    }   
	    catch(NumberFormatException   e)   
	    {   
	        return false;   
	    }   
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Returning true consumes the key, so the default back action does not also run after
		 // this routing.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if("first".equals(getIntent().getStringExtra("first"))){
					finish();
					Destroy.exit();
					startActivity(new Intent(BianJiZiLiaoActivityS.this, LoginActivity.class));
				}
				else{
					finish();
				}

	         return true;
	      }
	      return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs the upload off the main thread; doInBackground reads pic and the EditTexts directly,
	 * and onPostExecute handles the reply on the main thread.
	 */
	class FileUploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			String actionUrl = params[0];
			Map<String, File> files = new HashMap<String, File>();
			if(pic.length()>0){
				File fil=new File(pic);
				// Size in whole KB by integer division: 204800 bytes gives 200 and is sent as is,
				// while 205824 bytes gives 201 and is compressed.
				int b=(int) (fil.length()/1024);
				Boolean t=b>200?true:false;
				if(t){
					Bitmap bmp = compressImageFromFile(pic);
					// The file name is the text after the last "/"; if decoding returns null or
					// the save fails, the original file is uploaded instead.
					Boolean chenggong=bmp!=null&&saveBitmap2file(bmp, pic.substring(pic.lastIndexOf("/")+1, pic.length()));
					if(chenggong){
						File sdcardDir = Environment.getExternalStorageDirectory();
						String path = sdcardDir.getPath() + "/CAR/";
						File file=new File(path+pic.substring(pic.lastIndexOf("/")+1, pic.length()));
						files.put("logo1", file);
					}
					else{
						File file=new File(pic);
						files.put("logo1", file);
					}
				}
				else{
					File file=new File(pic);
					files.put("logo1", file);
				}
				
			}
			SharedFileUtil user =new SharedFileUtil(BianJiZiLiaoActivityS.this);
			Map<String, String> params2 = new HashMap<String, String>();
			// Same id rule as the profile request in onCreate, under the key "id".
			if("first".equals(getIntent().getStringExtra("first"))){
				params2.put("id", getIntent().getStringExtra("userid"));
			}
			else{
				params2.put("id", user.getData("userid", ""));
			}
			params2.put("name", ed_name.getText().toString());
			params2.put("people",ed_people.getText().toString());
			params2.put("phone", ed_phone.getText().toString());
			params2.put("qq", ed_qq.getText().toString());
			params2.put("address", ed_address.getText().toString());
			params2.put("descript", ed_descript.getText().toString());
			try {
				// Any exception leaves response as "", which onPostExecute reports as a server
				// error.
				response = HttpHelper.post(actionUrl, params2, files);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			loading.setVisibility(View.GONE);
			// An empty body or the literal "null" shows the server error toast, and the activity
			// stays open.
			if(!"null".equals(s)&&s.length()>0){
				try {
					JSONObject jsonObject = new JSONObject(s);
					// optBoolean gives false when "success" is missing or not a boolean, so such
					// replies take the failure branch.
					boolean success=jsonObject.optBoolean("success");
					String msg=jsonObject.optString("msg");
					if(success){
						Toast.makeText(BianJiZiLiaoActivityS.this, msg, Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
						// The whole CAR folder, holding camera shots and compressed copies, is
						// removed after a successful save; deleteDir runs whether or not it
						// exists.
						File sdcardDir = Environment.getExternalStorageDirectory();
						String path = sdcardDir.getPath() + "/CAR";
						File Picturepath = new File(path);
						if (!Picturepath.exists()) {
							deleteDir(Picturepath);
						}
						else{
							deleteDir(Picturepath);
						}
						SharedFileUtil user =new SharedFileUtil(BianJiZiLiaoActivityS.this);
						// The contact person is stored as "username" so later screens read the new
						// value.
						user.saveData("username", ed_people.getText().toString());
						if("first".equals(getIntent().getStringExtra("first"))){
							Destroy.exit();
							Intent intent =new Intent(BianJiZiLiaoActivityS.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
						else{
							Destroy.exit();
							Intent intent =new Intent(BianJiZiLiaoActivityS.this,TabHostActivity.class);
							intent.putExtra("tabhost", "four");
							startActivity(intent);
							finish();
						}
					}
					else{
						// On a rejected save the activity closes and the server's msg is shown.
						finish();
						Toast.makeText(BianJiZiLiaoActivityS.this, msg, Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
				}
				
			}
			else{
				Toast.makeText(BianJiZiLiaoActivityS.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}	
		}
	}
}
