/*
 * Lets a user edit their profile (name, QQ, address, car code, sex) and attach up to five photos,
 * then uploads everything in one multipart request. onCreate loads the current profile from the
 * server and wires each photo view to a gallery-or-camera dialog. Every dialog uses its own pair
 * of request codes, and onActivityResult uses that code to store a file path in pic through pic5.
 * The save button starts FileUploadTask, which reads those path fields and the form text, shrinks
 * files over 200 KB into the /CAR folder, posts, and then navigates away. The "first" intent extra
 * switches the user id source and where back and save lead.
 */
package com.example.carhelp;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Holds all form and photo state in plain fields shared by the dialogs, onActivityResult and the
 * upload task, so they must all run on the same instance.
 */
public class BianJiZiLiaoActivity extends Activity implements OnClickListener{

	/**
	 * The two sex buttons act as a pair: the chosen one gets btn1 with white text, the other btn2
	 * with grey text.
	 */
	Button btn_man,btn_women;
	/**
	 * Overlay shown while the profile loads and while the upload runs, and hidden again by every
	 * response branch.
	 */
	RelativeLayout loading;
	/**
	 * ed_modle is sent as carcode but is never filled from the server and not checked before
	 * saving.
	 */
	EditText ed_name,ed_qq,ed_address,ed_modle;
	/**
	 * The phone is a read-only TextView filled from the server, but test2 still validates it
	 * before saving.
	 */
	TextView ed_phone;
	RoundImageView image_touxiang;
	ImageView touxiang;
	ImageView image_paizhao,image_jiashiben,image_zheng,image_fu,image_1;
	TextView tv_1;
	/**
	 * Each dialog field is reassigned on every click so its own Cancel item can close it; pic
	 * through pic5 stay empty until a photo is chosen.
	 */
	AlertDialog dlgPic = null;
	String pic = "";
	AlertDialog dlgPic2 = null;
	String pic2 = "";
	AlertDialog dlgPic3= null;
	String pic3 = "";
	AlertDialog dlgPic4  = null;
	String pic4 = "";
	AlertDialog dlgPic5  = null;
	String pic5 = "";
	/**
	 * One path shared by all five camera launches, held in memory only, so the latest launch
	 * decides which file a camera result points to.
	 */
	String paizhao = "";//拍照保存的路径，拍好后才给pic至pic5
	/**
	 * "0" goes with the man button and "1" with the women button; it is sent as the sex field on
	 * save.
	 */
	String sex = "1";
	/**
	 * Drawable ids, not view ids: btn1 always goes with white text and btn2 with grey text.
	 */
	private int btn1 = R.drawable.bj_n;
	private int btn2 = R.drawable.bj_na;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options used when showing the server avatar, with R.drawable.tou as the fallback image.
	 */
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianjiziliao);
		// Registers this activity with Destroy so that Destroy.exit calls elsewhere in the class
		// include it.
		Destroy.addActivity(this);
		 
		loading = (RelativeLayout) findViewById(R.id.loading);
		btn_man = (Button) findViewById(R.id.btn_man);
		btn_women = (Button) findViewById(R.id.btn_women);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (TextView) findViewById(R.id.ed_phone);
		ed_qq = (EditText) findViewById(R.id.ed_qq);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_modle = (EditText) findViewById(R.id.ed_modle);
		
		image_touxiang = (RoundImageView) findViewById(R.id.image_touxiang);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		image_paizhao = (ImageView) findViewById(R.id.image_paizhao);
		image_jiashiben = (ImageView) findViewById(R.id.image_jiashiben);
		image_zheng = (ImageView) findViewById(R.id.image_zheng);
		image_fu = (ImageView) findViewById(R.id.image_fu);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		image_1 = (ImageView) findViewById(R.id.image_1);
		tv_1.setOnClickListener(this);
		image_1.setOnClickListener(this);
		
		// Final so the anonymous callbacks below can read it.
		final SharedFileUtil users = new SharedFileUtil(BianJiZiLiaoActivity.this);
				//下载个人信息
		RequestParams params1 = new RequestParams();
		// When opened with first="first", the user id comes from the launching intent; otherwise
		// it comes from stored data, with "" as the default.
		if("first".equals(getIntent().getStringExtra("first"))){
			params1.put("userid", getIntent().getStringExtra("userid"));
		}else{
			params1.put("userid", users.getData("userid", ""));
		}
		// Fetches the current profile asynchronously; the form stays under the loading overlay
		// until one of the three callbacks hides it.
		AsyncHttpHelper.getInstance().post(UrlCommon.MyInfo, params1,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						// A reply without a "data" object only hides the overlay and leaves the
						// form empty.
						if (null != response && null != response.optJSONObject("data")) {
							loading.setVisibility(View.GONE);
							
							JSONObject user = response.optJSONObject("data");
							// Fields whose text is "null" are skipped; optString returns that text
							// for a JSON null, and a missing key yields "" instead.
							if(!"null".equals( user.optString("name"))){
								ed_name.setText(user.optString("name"));
							}
							if(!"null".equals( user.optString("phone"))){
								ed_phone.setText(user.optString("phone"));
							}
							if(!"null".equals( user.optString("qq"))){
								ed_qq.setText(user.optString("qq"));
							}
							if(!"null".equals( user.optString("address"))){
								ed_address.setText(	user.optString("address"));
							}
							// Anything but "1" becomes "0", so a missing or odd sex value counts
							// as the man choice, which matches the else styling below.
							sex = "1".equals(user.optString("sex")) ? "1" : "0";
							if("0".equals(user.optString("sex"))){
								btn_women.setBackgroundResource(btn2);
								btn_women.setTextColor(Color.parseColor("#b4b4b4"));
								btn_man.setBackgroundResource(btn1);
								btn_man.setTextColor(Color.parseColor("#ffffff"));
							}else if("1".equals(user.optString("sex"))){
								btn_women.setBackgroundResource(btn1);
								btn_women.setTextColor(Color.parseColor("#ffffff"));
								btn_man.setBackgroundResource(btn2);
								btn_man.setTextColor(Color.parseColor("#b4b4b4"));	
							}else{
								btn_women.setBackgroundResource(btn2);
								btn_women.setTextColor(Color.parseColor("#b4b4b4"));
								btn_man.setBackgroundResource(btn1);
								btn_man.setTextColor(Color.parseColor("#ffffff"));
							}
							// The avatar URL goes into both the round image and the plain touxiang
							// view so they match.
							if(user.optString("icon").length()>0){
								imageLoader.displayImage(user.optString("icon"),
										image_touxiang,options);
								imageLoader.displayImage(user.optString("icon"),
										touxiang,options);
							}
							
						} else {
							loading.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int statusCode,
										  Header[] headers,
										  String responseString,
										  Throwable throwable) {
						// Both failure overloads only hide the overlay, so a failed load leaves an
						// empty, editable form.
						loading.setVisibility(View.GONE);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						loading.setVisibility(View.GONE);
					}
				});
				// Avatar picker: gallery uses request code 8 and camera 9, and the result fills
				// pic5, which is uploaded as icon1.
				image_touxiang.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Item order matters: index 0 is gallery, 1 is camera and 2 cancels, as
						// the which checks below assume.
						final CharSequence[] items5 = { "相册", "拍照" ,"取消"};
						dlgPic5 = new AlertDialog.Builder(BianJiZiLiaoActivity.this)
								.setTitle("选择照片")
								.setItems(items5,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												if (which == 0) {
													Intent getImage = new Intent(
															Intent.ACTION_PICK,
															android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
													startActivityForResult(getImage, 8);

												} else if (which == 1) {
													// The camera is used only when external storage
													// reports "mounted", because the shot is written to
													// a path under it.
													if (Environment
															.getExternalStorageState()
															.equals("mounted")) {
														Intent getImageByCamera = new Intent(
																"android.media.action.IMAGE_CAPTURE");
														// The path is chosen before launch and given to the
														// camera as EXTRA_OUTPUT, so the result intent
														// carries no image and paizhao is read later.
														paizhao = getFileName();
														getImageByCamera
														.putExtra(
																MediaStore.EXTRA_OUTPUT,
																Uri.fromFile(new File(
																		paizhao)));
														startActivityForResult(
																getImageByCamera, 9);
													} else {
														Toast.makeText(
																BianJiZiLiaoActivity.this,
																"请插入SD卡",
																Toast.LENGTH_LONG).show();

													}
												} else {
													dlgPic5.cancel();
													dlgPic5.dismiss();
												}
											}
										}).create();
						dlgPic5.show();
					}
				});
		// Same dialog for image_paizhao with request codes 0 and 1, filling pic, which is sent as
		// pic1.
		image_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "相册", "拍照" ,"取消"};
				dlgPic = new AlertDialog.Builder(BianJiZiLiaoActivity.this)
						.setTitle("选择照片")
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent getImage = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(getImage, 0);

										} else if (which == 1) {
											if (Environment
													.getExternalStorageState()
													.equals("mounted")) {
												Intent getImageByCamera = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												paizhao = getFileName();
												getImageByCamera
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																paizhao)));
												startActivityForResult(
														getImageByCamera, 1);
											} else {
												Toast.makeText(
														BianJiZiLiaoActivity.this,
														"请插入SD卡",
														Toast.LENGTH_LONG).show();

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
		// Same dialog for image_jiashiben with request codes 2 and 3, filling pic2.
		image_jiashiben.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items2 = { "相册", "拍照" ,"取消"};
				dlgPic2 = new AlertDialog.Builder(BianJiZiLiaoActivity.this)
						.setTitle("选择照片")
						.setItems(items2,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent getImage = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(getImage, 2);

										} else if (which == 1) {
											if (Environment
													.getExternalStorageState()
													.equals("mounted")) {
												Intent getImageByCamera = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												paizhao = getFileName();
												getImageByCamera
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																paizhao)));
												startActivityForResult(
														getImageByCamera, 3);
											} else {
												Toast.makeText(
														BianJiZiLiaoActivity.this,
														"请插入SD卡",
														Toast.LENGTH_LONG).show();

											}
										} else {
											dlgPic2.cancel();
											dlgPic2.dismiss();
										}
									}
								}).create();
				dlgPic2.show();
			}
		});
		// Same dialog for image_zheng with request codes 4 and 5, filling pic3.
		image_zheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items3 = { "相册", "拍照" ,"取消"};
				dlgPic3 = new AlertDialog.Builder(BianJiZiLiaoActivity.this)
						.setTitle("选择照片")
						.setItems(items3,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent getImage = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(getImage, 4);

										} else if (which == 1) {
											if (Environment
													.getExternalStorageState()
													.equals("mounted")) {
												Intent getImageByCamera = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												paizhao = getFileName();
												getImageByCamera
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																paizhao)));
												startActivityForResult(
														getImageByCamera, 5);
											} else {
												Toast.makeText(
														BianJiZiLiaoActivity.this,
														"请插入SD卡",
														Toast.LENGTH_LONG).show();

											}
										} else {
											dlgPic3.cancel();
											dlgPic3.dismiss();
										}
									}
								}).create();
				dlgPic3.show();
			}
		});
		// Same dialog for image_fu with request codes 6 and 7, filling pic4, which is sent under
		// the name pic4.
		image_fu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items4 = { "相册", "拍照" ,"取消"};
				dlgPic4 = new AlertDialog.Builder(BianJiZiLiaoActivity.this)
						.setTitle("选择照片")
						.setItems(items4,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											Intent getImage = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(getImage, 6);

										} else if (which == 1) {
											if (Environment
													.getExternalStorageState()
													.equals("mounted")) {
												Intent getImageByCamera = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												paizhao = getFileName();
												getImageByCamera
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																paizhao)));
												startActivityForResult(
														getImageByCamera, 7);
											} else {
												Toast.makeText(
														BianJiZiLiaoActivity.this,
														"请插入SD卡",
														Toast.LENGTH_LONG).show();

											}
										} else {
											dlgPic4.cancel();
											dlgPic4.dismiss();
										}
									}
								}).create();
				dlgPic4.show();
			}
		});
		
		
		
		
		btn_man.setOnClickListener(this);
		btn_women.setOnClickListener(this);
	}
    
	@Override
	public void onClick(View v) {
		// Handles the close button, save, and the sex buttons; the photo views use their own
		// anonymous listeners.
		switch (v.getId()) {
	
		case R.id.image_1:
			// In first mode, closing calls Destroy.exit and opens LoginActivity; otherwise it only
			// finishes, the same as the back key.
			if("first".equals(getIntent().getStringExtra("first"))){
				BianJiZiLiaoActivity.this.finish();
			    Destroy.exit();
				Intent intent1 = new Intent(BianJiZiLiaoActivity.this, LoginActivity.class);
				startActivity(intent1);
			}else{
				BianJiZiLiaoActivity.this.finish();
			}
		
			break;
		case R.id.tv_1:
			// The phone must be 11 digits per test2, and name, QQ and address must be non-empty;
			// the phone length check is already covered by test2.
			if(test2(ed_phone.getText().toString())
					&&ed_name.getText().toString().length()>0
					&&ed_phone.getText().toString().length()>0
					&&ed_qq.getText().toString().length()>0
					&&ed_address.getText().toString().length()>0){
				new FileUploadTask().execute(UrlCommon.BianJiInfo);
			
			}else{
				Toast.makeText(BianJiZiLiaoActivity.this, "请填写正确的信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_man:
			// Selecting man stores "0" and styles the buttons exactly as a server sex of "0" does
			// on load.
			sex = "0";
			btn_women.setBackgroundResource(btn2);
			btn_women.setTextColor(Color.parseColor("#b4b4b4"));
			btn_man.setBackgroundResource(btn1);
			btn_man.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.btn_women:
			sex = "1";
			btn_women.setBackgroundResource(btn1);
			btn_women.setTextColor(Color.parseColor("#ffffff"));
			btn_man.setBackgroundResource(btn2);
			btn_man.setTextColor(Color.parseColor("#b4b4b4"));
			break;
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Even request codes are gallery picks and odd ones are camera shots; code modulo 2 picks
		// the source and code divided by 2 picks the slot.
		if (requestCode == 0) {
			try {
				// Gallery branches don't check resultCode; after a cancel, data is null, the
				// exception is caught and printed, and pic keeps its old value.
				Uri selectedImage = data.getData();
				// Cursor类似一张二维表，其中保存有图片本地保存的url

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);

				// Reads the MediaStore DATA column to get a file path, because the upload task
				// needs a real File and not a content Uri.
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				pic = cursor.getString(columnIndex);

				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and height, a quarter of the pixels,
				// and only for the preview; the upload uses the file itself.
				options.inSampleSize = 2;
				Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
				image_paizhao.setBackground(null);
				image_paizhao.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// A camera shot needs RESULT_OK; only then is the path from the launch taken as the
			// slot's file.
			pic = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_paizhao.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
			image_paizhao.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中

		} else if (requestCode == 2) {
			try {
				Uri selectedImage = data.getData();
				// Cursor类似一张二维表，其中保存有图片本地保存的url

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);

				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				pic2 = cursor.getString(columnIndex);

				cursor.close();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap myBitmap = BitmapFactory.decodeFile(pic2, options);
				image_jiashiben.setBackground(null);
				image_jiashiben.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			pic2 = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_jiashiben.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic2, options);
			image_jiashiben.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中

		} else if (requestCode == 4) {
			try {
				Uri selectedImage = data.getData();
				// Cursor类似一张二维表，其中保存有图片本地保存的url

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);

				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				pic3 = cursor.getString(columnIndex);
				cursor.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize =2;
			Bitmap myBitmap = BitmapFactory.decodeFile(pic3, options);
			image_zheng.setBackground(null);
			image_zheng.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			pic3 = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_zheng.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic3, options);
			image_zheng.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中

		} else if (requestCode == 6) {
			try {
				Uri selectedImage = data.getData();
				// Cursor类似一张二维表，其中保存有图片本地保存的url

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);

				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				pic4 = cursor.getString(columnIndex);

				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap myBitmap = BitmapFactory.decodeFile(pic4, options);
				image_fu.setBackground(null);
				image_fu.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 7 && resultCode == RESULT_OK) {
			pic4 = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_fu.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic4, options);
			image_fu.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中

		} else if (requestCode == 8) {
			try {
				Uri selectedImage = data.getData();
				// Cursor类似一张二维表，其中保存有图片本地保存的url

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);

				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				pic5 = cursor.getString(columnIndex);
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				// The avatar bitmap is decoded once and shown in both avatar views.
				Bitmap myBitmap = BitmapFactory.decodeFile(pic5, options);
				image_touxiang.setBackground(null);
				image_touxiang.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
				touxiang.setBackground(null);
				touxiang.setImageBitmap(myBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 9 && resultCode == RESULT_OK) {
			pic5 = paizhao;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			image_touxiang.setBackground(null);
			touxiang.setBackground(null);
			Bitmap myBitmap = BitmapFactory.decodeFile(pic5, options);
			image_touxiang.setImageBitmap(myBitmap);// 此imageView是用来显示所拍照片的。他定义在Activity中
			touxiang.setImageBitmap(myBitmap);

		}

	}
	/**
	 * Creates /CAR on external storage if needed and returns a path named after the current
	 * second, e.g. /CAR/2020-01-02_03-04-05.PNG; two shots in the same second get the same path.
	 */
	private String getFileName() {
		String saveDir = Environment.getExternalStorageDirectory() + "/CAR";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir(); // 创建文件夹
		}

		// 用日期作为文件名，确保唯一性

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String fileName = saveDir + "/" + formatter.format(date) + ".PNG";
		return fileName;

	}
	/**
	 * Decodes twice: first bounds only to read the size, then the pixels with a sample size chosen
	 * so the long side comes near 480 wide or 800 high.
	 */
	private Bitmap compressImageFromFile(String srcPath) {   
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;//只读边,不读内容   
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);  
		newOpts.inJustDecodeBounds = false;  
		int w = newOpts.outWidth;   
		int h = newOpts.outHeight;  
		float hh = 800f;
		float ww = 480f;

		int be = 1;//be=1表示不缩放   
		// Example: 1920x1080 gives be = (int)(1920/480) = 4, i.e. 480x270; 1080x1920 gives
		// (int)(1920/800) = 2; a square image takes neither branch and stays at 1.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放   
			be = (int) (newOpts.outWidth / ww);   
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放   
			be = (int) (newOpts.outHeight / hh);   
		}   
		// Integer truncation can give 0, e.g. a 900x850 image under the height branch, and a
		// sample size of at least 1 is needed.
		if (be <= 0) be = 1;   
		newOpts.inSampleSize = be;//设置缩放比例   
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		newOpts.inPurgeable = true;// 同时设置才会有效   
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收   
		//重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦   
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);   
		return bitmap;
	}   
	/**
	 * Writes the bitmap as PNG at quality 100 into /CAR under the given name, replacing any file
	 * of that name, and returns whether compress reported success.
	 */
	private static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		OutputStream stream = null;
		boolean bl = false;
		File sdcardDir =Environment.getExternalStorageDirectory() ; 
		String path = sdcardDir.getPath() + "/CAR/";
		File Picturepath = new File(path);
		if (!Picturepath.exists()) {
			Picturepath.mkdirs();
		}
		try {
			// If the file can't be opened, false is returned and the caller uploads the
			// uncompressed original.
			stream = new FileOutputStream(path + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bl;
		}
		try {
			// The finally block closes the stream even if compress throws; a close failure is only
			// printed and does not change the result.
			bl = bmp.compress(format, quality, stream);
		}  finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bl;
	}
	/**
	 * Deletes depth-first because a directory can only be removed once empty; the results of
	 * delete are ignored.
	 */
	public static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			// listFiles returns null when the directory can't be read, and that is treated as
			// having no children.
			int length = (files == null) ? 0 : files.length;
			for (int i = 0; i < length; i++) {
				deleteDir(files[i]);
			}
		}
		dir.delete();
	}
	/**
	 * Matches the whole string against an email pattern: alphanumeric runs with optional single
	 * separators before the @, then dot-separated domain labels and a final part of at least two
	 * letters, e.g. "a.b@x-y.com" passes.
	 */
	public static boolean test(String email){
		// 邮箱验证规则
		String  regEx = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; 
		// 编译正则表达式
		Pattern regex = Pattern.compile(regEx);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();
		return isMatched;
	}
	/**
	 * matches() needs the whole string: 1, then one of 3/4/5/7/8, then nine digits; "13812345678"
	 * passes, while "12812345678" and "+8613812345678" fail.
	 */
	public static boolean test2(String phoneNumber){
		Pattern p = Pattern.compile("1[34578][0-9]{9}");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	/**
	 * Any NumberFormatException gives false, including null, "1.5", "" and values beyond int range
	 * such as "3000000000".
	 */
	public static boolean isInteger(String value) {
		boolean isInt = false;
		try {
			Integer.parseInt(value);
			isInt = true;
		} catch (NumberFormatException e) {
		}
		return isInt;
	}
	/**
	 * The back key follows the same first-mode rule as the image_1 close button and always
	 * consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if("first".equals(getIntent().getStringExtra("first"))){
				BianJiZiLiaoActivity.this.finish();
			    Destroy.exit();
				Intent intent1 = new Intent(BianJiZiLiaoActivity.this, LoginActivity.class);
				startActivity(intent1);
			}else{
				BianJiZiLiaoActivity.this.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	/**
	 * Runs the save: overlay on, then file preparation and the HTTP post off the UI thread, then
	 * reply handling on the UI thread.
	 */
	class FileUploadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays "" if the post throws, which onPostExecute reports as a server error.
			String result = "";
			
			String url = params[0];
			Map<String, File> files = new HashMap<String, File>();
			// Parallel arrays: form field names and the slots whose paths they carry, so icon1 is
			// the avatar and pic1 is the image_paizhao photo.
			String[] names = { "icon1", "pic1", "pic2", "pic3", "pic4" };
			String[] paths = { pic5, pic, pic2, pic3, pic4 };
			for (int i = 0; i < names.length; i++) {
				String p = paths[i];
				// An empty path means no photo was chosen for that slot, and the slot is left out
				// of the request.
				if(p.length()>0){
					File fil = new File(p);
					int b =(int) (fil.length()/1024);
				
					// Compression starts only above 200 KB after integer division; e.g. 204800
					// bytes gives 200 and is uploaded as is, while 300000 gives 292 and is
					// compressed.
					Boolean t = b>200;
					if(t){
						//压缩bitmap
						Bitmap bmp = compressImageFromFile(p);
						// The compressed copy keeps the source's file name, e.g. /DCIM/a.jpg
						// becomes /CAR/a.jpg in PNG format; for a camera shot already in /CAR it
						// overwrites the original.
						Boolean chenggong = saveBitmap2file(bmp, p.substring(p.lastIndexOf("/")+1,p.length()));
						// On success the rebuilt /CAR path is uploaded; if the save fails, the
						// original file is sent instead.
						if(chenggong){
					 
							File sdcardDir =Environment.getExternalStorageDirectory() ; 
							String path = sdcardDir.getPath() + "/CAR/";
							File file = new File(path+p.substring(p.lastIndexOf("/")+1,p.length()));
							files.put(names[i], file);
						}else{
							File file = new File(p);
							files.put(names[i], file);
						}
					
					}else{
						File file = new File(p);
						files.put(names[i], file);
					}
				}
			}
		
			SharedFileUtil users = new SharedFileUtil(BianJiZiLiaoActivity.this);
			Map<String, String> map = new HashMap<String, String>();
			// The id source follows the same first-mode rule as the profile request in onCreate.
			if("first".equals(getIntent().getStringExtra("first"))){
				map.put("id", getIntent().getStringExtra("userid"));	
			}else{
				map.put("id", users.getData("userid", ""));	
			}
			map.put("name",  ed_name.getText().toString());
			map.put("phone",  ed_phone.getText().toString());
			map.put("qq",  ed_qq.getText().toString());
			map.put("address",  ed_address.getText().toString());
			map.put("carcode",ed_modle.getText().toString());
			map.put("sex", sex);
			// Any exception from the post is printed and leaves result as "", so the user still
			// gets a toast.
			try {
				result = HttpHelper.post(url, map, files);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// The literal "null" text and an empty result both lead to the "服务器异常" toast.
			if (!"null".equals(result)) {
				
				try {
					if (!"null".equals(result) && result.length() > 0) {
						JSONObject response = new JSONObject(result);
						// The server reply needs a boolean success; msg is shown as a toast in
						// both the success and failure cases.
						boolean success = response.optBoolean("success");
						String msg = response
								.optString("msg");
						if (success) {
							Toast.makeText(BianJiZiLiaoActivity.this, msg, Toast.LENGTH_SHORT).show();

							// Both branches call deleteDir, so after a successful save the whole
							// /CAR folder goes, including camera shots and compressed copies; on a
							// missing folder nothing is removed.
							File sdcardDir =Environment.getExternalStorageDirectory() ; 
							String path = sdcardDir.getPath() + "/CAR";
							File base = new File(path);
							if (!base.exists()) {
								BianJiZiLiaoActivity.deleteDir(base);
							} else {
								BianJiZiLiaoActivity.deleteDir(base);
							}
							// After Destroy.exit, first mode goes to LoginActivity; otherwise
							// TabHostActivity opens with tabhost="four".
							if("first".equals(getIntent().getStringExtra("first"))){
								Destroy.exit();
								Intent intent4 = new Intent(BianJiZiLiaoActivity.this, LoginActivity.class);
								startActivity(intent4);
								finish();
							}else{
								Destroy.exit();
								Intent intent4 = new Intent(BianJiZiLiaoActivity.this, TabHostActivity.class);
								intent4.putExtra("tabhost", "four");
								startActivity(intent4);
								finish();
							}
							
						} else {
							// On a failed save the form and chosen photos are kept, so the user
							// can fix the data and submit again.
							Toast.makeText(BianJiZiLiaoActivity.this, msg, Toast.LENGTH_SHORT).show();
							loading.setVisibility(View.GONE);
							
						}
					} else {
						Toast.makeText(BianJiZiLiaoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(BianJiZiLiaoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				
			}
		}
	}
}
