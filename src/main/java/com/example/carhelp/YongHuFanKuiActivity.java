/*
 * Collects free-text feedback and posts it, together with the stored userid, to FanKui. An empty
 * box gets a prompt and no request is sent. When the server answers, its msg is always shown. An
 * errorCode of "1" also closes the screen, while any other code leaves the text in place so the
 * user can try again.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class YongHuFanKuiActivity extends Activity {

    Button btn_1;
    ImageView image_1;
    EditText xiugai_edit2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yonghufankui);
        Destroy.addActivity(YongHuFanKuiActivity.this);

        xiugai_edit2 = (EditText)findViewById(R.id.xiugai_edit2);
        btn_1 = (Button)findViewById(R.id.btn_1);
        image_1 = (ImageView)findViewById(R.id.fankui_back);

        image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text passes this check, including text that is only spaces.
                if (xiugai_edit2.getText().toString().length()>0){
                    SharedFileUtil users = new SharedFileUtil(YongHuFanKuiActivity.this);
                    RequestParams params = new RequestParams();
                    // The userid comes from shared preferences, and is empty if none was stored.
                    params.put("userid",users.getData("userid",""));
                    params.put("comm",xiugai_edit2.getText().toString());

                    // 把输入的文字提交到服务器里面
                    AsyncHttpHelper.getInstance().post(UrlCommon.FanKui,params, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            // errorCode "1" counts as accepted. Any other value, including a
                            // missing one (empty string), counts as rejected.
                            String errorCode = response.optString("errorCode");
                            String msg = response.optString("msg");
                            if ("1".equals(errorCode)) {
                                // The screen is finished before the toast. The toast still shows
                                // the server's msg because the activity context is still valid at
                                // this point.
                                YongHuFanKuiActivity.this.finish();
                                Toast.makeText(YongHuFanKuiActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(YongHuFanKuiActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }else {
                    // The prompt is shown without any network call when the box is empty.
                    Toast.makeText(YongHuFanKuiActivity.this,"请输入意见反馈",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
