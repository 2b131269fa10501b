/*
 * The button calls login(), which shows a loading dialog and posts the trimmed username and the
 * password through NormalPostRequest. On status 1 the reply's token, classid and time go into
 * User, Tile starts, and this screen finishes with a slide. Any other status shows a
 * wrong-credentials toast, a malformed reply shows ser_err, and a network failure shows net_err.
 * Login does not register with DemoApplication, so exit() does not close it.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.demkids.utils.NormalPostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.dialog.DialogUtil;
import org.obmetor.app.dialog.DialogUtil2;

/**
 * The launcher: posts account and password to login.php and, on status 1, keeps the session in
 * User and opens Tile.
 */
public class Login extends Activity {
	private EditText etUsername;
	private EditText etPass;
	private Button loginBtn;
	private Dialog dialog;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loging);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPass = (EditText) findViewById(R.id.etPass);
		requestQueue = Volley.newRequestQueue(this);
		loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Each tap makes a new dialog and overwrites the field, so the listeners dismiss the most
		// recent one.
		dialog = DialogUtil2.createLoadingDialog(this, getResources()
				.getString(R.string.refreshing));
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The username is trimmed, but the password is sent exactly as typed, so its spaces count.
		map.put("username", etUsername.getText().toString().trim());
		map.put("password", etPass.getText().toString());
		NormalPostRequest request = new NormalPostRequest(BaseUrl.BASE_URL
				+ "login.php", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				try {
					// getInt throws when status is missing, which leads to ser_err. After status
					// 1, each getString throws on a missing field. If classid is missing, for
					// example, token is already written and Tile never opens.
					if (response.getInt("status") == 1) {
						User.getUser().token = response.getString("token");
						User.getUser().classid = response.getString("classid");
						User.getUser().serverTime = response.getString("time");
						Intent intent = new Intent();
						intent.setClass(Login.this, Tile.class);
						startActivity(intent);
						// Finishing here means that leaving Tile with back does not return to this
						// screen.
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					} else {
						DialogUtil.showToast(Login.this, "用户名或密码错误！");
					}
				} catch (JSONException e) {
					DialogUtil.showToast(Login.this,
							getResources().getString(R.string.ser_err));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				DialogUtil.showToast(Login.this,
						getResources().getString(R.string.net_err));
			}
		}, map);
		// No retry policy or tag is set, so Volley's default timeout and single retry apply.
		requestQueue.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's threads when the screen is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
