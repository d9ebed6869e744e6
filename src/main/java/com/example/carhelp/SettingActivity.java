/*
 * Settings screen that controls push notifications, feedback, about, cache clearing and logout.
 * The push row is shown only for role "1" and hidden for role "0". The checkbox follows the stored
 * push value, is checked when that value is unset, and on toggle saves "1" or "0" and resumes or
 * stops JPush. The cache row opens a dialog that shows the size of the CAR folder on external
 * storage and deletes it recursively on confirm. Logout stops push, writes null to the stored user
 * keys, calls Destroy.exit and opens the login screen.
 */
package com.example.carhelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.FileSizeUtil;
import com.example.carhelp.tools.SharedFileUtil;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener {

	RelativeLayout re_tuisong, re_yonghufankui, re_guanyu, re_tuichu, re_huancun;
	CheckBox check_1;
	ImageView image_1;
	SharedFileUtil user;
	/**
	 * Read once in onCreate, so a role change made elsewhere shows only after the screen is
	 * recreated.
	 */
	String role = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Destroy.addActivity(this);
		user = new SharedFileUtil(this);
		role = user.getData("role", "");
		check_1 = (CheckBox) findViewById(R.id.check_1);
		re_tuisong = (RelativeLayout) findViewById(R.id.re_tuisong);
		re_yonghufankui = (RelativeLayout) findViewById(R.id.re_yonghufankui);
		re_guanyu = (RelativeLayout) findViewById(R.id.re_guanyu);
		re_tuichu = (RelativeLayout) findViewById(R.id.re_tuichu);
		re_huancun=(RelativeLayout) findViewById(R.id.re_huancun);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_1.setOnClickListener(this);
		re_tuichu.setOnClickListener(this);
		re_yonghufankui.setOnClickListener(this);
		re_guanyu.setOnClickListener(this);
		re_huancun.setOnClickListener(this);
		// A role other than "0" or "1" leaves the push row at its layout default visibility.
		if("1".equals(role)){
			re_tuisong.setVisibility(View.VISIBLE);
		}else if("0".equals(role)){
			re_tuisong.setVisibility(View.GONE);
		}
		if ("1".equals(user.getData("push", ""))) {
			check_1.setChecked(true);
		} else if ("0".equals(user.getData("push", ""))) {
			check_1.setChecked(false);
		}else{
			check_1.setChecked(true);
		}
		check_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The current push state is checked first, so resume or stop is called only when
				// the state actually changes.
				if (isChecked) {
					user.saveData("push", "1");
					if (JPushInterface.isPushStopped(getApplicationContext()))
						JPushInterface.resumePush(getApplicationContext());
				}else{
					user.saveData("push", "0");
					if (!JPushInterface.isPushStopped(getApplicationContext()))
						JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_1:
			finish();
			break;
		case R.id.re_yonghufankui:
			Intent intent = new Intent(this, YongHuFanKuiActivity.class);
			startActivity(intent);
			break;
		case R.id.re_guanyu:
			Intent intent1 = new Intent(this, GuanYuWoMenActivity.class);
			startActivity(intent1);
			break;
		case R.id.re_huancun:
			LayoutInflater inflater = getLayoutInflater();  
			View layout = inflater.inflate(R.layout.selectdept_3,(ViewGroup) findViewById(R.id.selectLayout));
			final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
			Window win = dialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			// The dialog is 100 pixels narrower than the screen; for example, a 1080-pixel screen
			// gives a width of 980.
			lp.width = getWindowsWidth(this)-100;

			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			dialog.setContentView(layout);
			dialog.show();
			final TextView tv_1=(TextView) layout.findViewById(R.id.tv_1);
			Button btn_btn=(Button) layout.findViewById(R.id.btn_btn);
			
			File sdcardDir = Environment.getExternalStorageDirectory();
	        String path = sdcardDir.getPath()+"/CAR";
			// The size is computed once when the dialog opens, and the dialog is cancelled after
			// deletion, so the figure is never shown stale.
			String fileSize1 = FileSizeUtil.getAutoFileOrFilesSize(path);
			tv_1.setText(fileSize1);
			
			btn_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File sdcardDir = Environment.getExternalStorageDirectory();
			        String path = sdcardDir.getPath()+"/CAR";
					File dir = new File(path);
					// Both branches delete the folder. For a missing folder, isDirectory is false
					// and File.delete simply has nothing to remove.
					if (!dir.exists()) {
						deleteDir(dir);
					}else{
						deleteDir(dir);
					}
					dialog.cancel();
					
				}
			});
			break;
			
		case R.id.re_tuichu:
			if (!JPushInterface.isPushStopped(getApplicationContext()))
				JPushInterface.stopPush(getApplicationContext());
			// This local user shadows the field of the same name; both write to the same
			// SharedFileUtil storage.
			SharedFileUtil user = new SharedFileUtil(SettingActivity.this);
			// Every login and location key is overwritten with null, so the next session starts
			// without the saved user, role or coordinates.
			user.saveData("Level", null);
			user.saveData("icon", null);
			user.saveData("userid", null);
			user.saveData("pwd", null);
			user.saveData("role", null);
			user.saveData("tel", null);
			user.saveData("username", null);
			user.saveData("push", null);
			user.saveData("reportNum", null);
			user.saveData("isManufactor", null);
			user.saveData("latitude", null);
			user.saveData("longitude", null);
			user.saveData("city", null);
			user.saveData("Address", null);
			finish();
			// Destroy.exit is called before LoginActivity is started, so the login screen is
			// opened after that call.
			Destroy.exit();
			startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the display width in pixels, used for sizing the cache dialog.
	 */
	public int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	/**
	 * Deletes depth-first: children go before their parent, because File.delete does not remove a
	 * non-empty directory. A null listFiles result is treated as no children, and delete results
	 * are ignored.
	 */
	public static void deleteDir(File dir) {

		if (dir.isDirectory()) {
			File[] sub = dir.listFiles();

			for (int i = 0, length = sub == null ? 0 : sub.length; i < length; i++) {
				deleteDir(sub[i]);

			}
		}
		dir.delete();
	}

}
