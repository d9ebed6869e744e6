/*
 * Shows a user profile read from the server, either another user's when a "userid" extra is passed
 * or the signed-in user's. The loading overlay stays visible until the post to MyInfo returns, and
 * then either callback hides it. On success, text fields and the avatar are filled. The four
 * document image URLs are kept in pic1 to pic4, and the click handlers set up afterwards read
 * them, so a tap before the response arrives does nothing. Role "0" also sees an edit link, which
 * replaces this screen with the editor.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.welcome.ImageActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class WoDeZiLiaoActivity extends Activity implements View.OnClickListener {

    ImageView image_back,image_user,image_paizhao,image_jiashiben,image_zheng,image_fu;
    TextView tv_name,tv_sex,tv_2,tv_bianji,tv_phone,tv_QQ,tv_email,tv_address,tv_modle,tv_username;
    RoundImageView image_user2;
    SharedFileUtil users;
    RelativeLayout loading;
    /**
     * Image URLs from the response, kept so the click handlers can open the full picture. They
     * stay empty until the server supplies a value.
     */
    String pic1 = "";
    String pic2 = "";
    String pic3 = "";
    String pic4 = "";

    /**
     * Shared loader instance. The options show the "tou" drawable while loading and when an image
     * cannot be shown.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = Options.getListOptions(R.drawable.tou);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeziliao);
        Destroy.addActivity(WoDeZiLiaoActivity.this);
        loading = (RelativeLayout)findViewById(R.id.loading);
        // Shown before the request starts and hidden in onSuccess or in either onFailure overload.
        loading.setVisibility(View.VISIBLE);
        tv_bianji = (TextView)findViewById(R.id.tv_bianji);
        users = new SharedFileUtil(WoDeZiLiaoActivity.this);
        String ss = users.getData("role","");
        // Only role "0" gets the edit link. For other roles it keeps the visibility set in the
        // layout.
        if ("0".equals(ss)){
            tv_bianji.setVisibility(View.VISIBLE);
        }
        image_back = (ImageView)findViewById(R.id.image_back);
        image_user2 = (RoundImageView)findViewById(R.id.image_user2);
        image_user = (ImageView)findViewById(R.id.image_user);
        image_paizhao = (ImageView)findViewById(R.id.image_paizhao);
        image_jiashiben = (ImageView)findViewById(R.id.image_jiashiben);
        image_zheng = (ImageView)findViewById(R.id.image_zheng);
        image_fu = (ImageView)findViewById(R.id.image_fu);

        tv_2 = (TextView)findViewById(R.id.tv_2);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_QQ = (TextView)findViewById(R.id.tv_QQ);
        tv_email = (TextView)findViewById(R.id.tv_email);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_modle = (TextView)findViewById(R.id.tv_modle);
        tv_username = (TextView)findViewById(R.id.tv_username);
        tv_bianji.setOnClickListener(this);
        image_back.setOnClickListener(this);

        RequestParams params = new RequestParams();
        if (getIntent().getStringExtra("userid")!=null)   // 不等于空就获取那个用户的userid
        {
            params.put("userid",getIntent().getStringExtra("userid"));
            tv_2.setText("用户资料");  // 获取自己的信息就不改标题
        }else {
            // Falls back to an empty userid when none has been stored.
            params.put("userid",users.getData("userid",""));
        }

        // The callbacks run after onCreate returns, which is why the image click handlers below
        // check the pic fields at tap time.
        AsyncHttpHelper.getInstance().post(UrlCommon.MyInfo,params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // Hidden first, so the overlay goes away even though the field parsing below runs
                // after it.
                loading.setVisibility(View.GONE);
                JSONObject temdata = response.optJSONObject("data");

                // optString turns a JSON null into the text "null", so fields sent as null are
                // skipped and keep their layout text. A missing key yields an empty string, and
                // that is set as the text.
                if (!"null".equals(temdata.optString("name"))){
                    tv_name.setText(temdata.optString("name"));
                }
                if (!"null".equals(temdata.optString("phone"))){
                    tv_phone.setText(temdata.optString("phone"));
                }
                if (!"null".equals(temdata.optString("qq"))){
                    tv_QQ.setText(temdata.optString("qq"));
                }
                if (!"null".equals(temdata.optString("email"))){
                    tv_email.setText(temdata.optString("email"));
                }
                if (!"null".equals(temdata.optString("address"))){
                    tv_address.setText(temdata.optString("address"));
                }
                // Sex "0" and "1" map to the two labels. Any other value leaves the field
                // unchanged.
                if ("0".equals(temdata.optString("sex"))){
                    tv_sex.setText("男");
                }else if ("1".equals(temdata.optString("sex"))){
                    tv_sex.setText("女");
                }

                // Loads the same icon URL into both the round and the plain avatar view, only when
                // the string is non-empty.
                if (temdata.optString("icon").length()>0){  // 如果不为空，让图片显示
                    imageLoader.displayImage(temdata.optString("icon"),image_user2,options);
                    imageLoader.displayImage(temdata.optString("icon"),image_user,options);
                }
                // The URL is stored before it is displayed. If the key is missing, pic1 becomes
                // empty and taps on the image stay ignored.
                if (!"null".equals(temdata.optString("pic1"))){   // 不为空就显示
                    pic1 = temdata.optString("pic1");
                    imageLoader.displayImage(temdata.optString("pic1"),image_paizhao,options);
                }
                if (!"null".equals(temdata.optString("pic2"))){   // 不为空就显示
                    pic2 = temdata.optString("pic2");
                    imageLoader.displayImage(temdata.optString("pic2"),image_jiashiben,options);
                }
                if (!"null".equals(temdata.optString("pic3"))){   // 不为空就显示
                    pic3 = temdata.optString("pic3");
                    imageLoader.displayImage(temdata.optString("pic3"),image_zheng,options);
                }
                if (!"null".equals(temdata.optString("pic4"))){   // 不为空就显示
                    pic4 = temdata.optString("pic4");
                    imageLoader.displayImage(temdata.optString("pic4"),image_fu,options);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable e) {
                // Both failure overloads only hide the overlay, so every field keeps its layout
                // default.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable e, JSONObject errorResponse) {
                loading.setVisibility(View.GONE);
            }
        });

        // 拍照
        image_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pic1, either before the response or when the server had no image, means
                // no viewer is opened.
                if (pic1.length()>0){   // 如果不为空指跳转
                    Intent intent = new Intent(WoDeZiLiaoActivity.this,ImageActivity.class);
                    intent.putExtra("pic",pic1);
                    startActivity(intent);
                }
            }
        });

        // 驾驶本
        image_jiashiben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pic2.length()>0){   // 如果不为空指跳转
                    Intent intent = new Intent(WoDeZiLiaoActivity.this,ImageActivity.class);
                    intent.putExtra("pic",pic2);
                    startActivity(intent);
                }
            }
        });

        // pic3
        image_zheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pic3.length()>0){   // 如果不为空指跳转
                    Intent intent = new Intent(WoDeZiLiaoActivity.this,ImageActivity.class);
                    intent.putExtra("pic",pic3);
                    startActivity(intent);
                }
            }
        });

        // pic4
        image_fu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pic4.length()>0){   // 如果不为空指跳转
                    Intent intent = new Intent(WoDeZiLiaoActivity.this,ImageActivity.class);
                    intent.putExtra("pic",pic4);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back arrow closes this screen.
            case R.id.image_back:
                finish();
                break;

            // Opens the profile editor with type "2".
            case R.id.tv_bianji:
                Intent intent1  = new Intent(WoDeZiLiaoActivity.this,BianJiZiLiaoActivity.class);
                intent1.putExtra("type","2");
                startActivity(intent1);
                // Finishing here removes this screen, so it does not stay beneath the editor.
                finish();
                break;
        }
    }

    /**
     *
     * 按下键盘上返回按钮 退出
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key by finishing directly. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
