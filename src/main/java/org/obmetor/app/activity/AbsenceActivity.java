/*
 * onCreate shows a loading dialog and sends one GET to kaoqin_list.php with the session's token
 * and classid and the passed day. Each entry of the reply's studentlists becomes a Student, and
 * the list is shown in a CheckWorkGridViewAdapter grid. A reply whose succ is not 1 opens Login
 * and closes this screen. The request is tagged with the activity so back() can cancel it, and
 * onDestroy stops the queue.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.Student;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.adapter.CheckWorkGridViewAdapter;
import org.obmetor.app.dialog.DialogUtil;
import org.obmetor.app.dialog.DialogUtil2;

/**
 * The class on one day, "timestr" as yyyy-MM-dd, with that day's absent children marked.
 */
public class AbsenceActivity extends Activity {
	private GridView mGridView;
	private Dialog dialog;
	private RequestQueue requestQueue;
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.absence);
		DemoApplication.getInstance().addActivity(this);
		// A required extra; with no extra, split below is called on null and throws.
		String timestr = getIntent().getStringExtra("timestr");
		// The header needs at least three parts. The year, month and day parts, in that order, are
		// each followed by their unit character.
		String[] y_m_d = timestr.split("-");
		((TextView) findViewById(R.id.timetext)).setText(y_m_d[0] + "年"
				+ y_m_d[1] + "月" + y_m_d[2] + "日");
		mGridView = (GridView) findViewById(R.id.gridView);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		// The same loader set-up as the roll call; a loader already set up ignores it.
		CheckWork.initImageLoader(this);
		// The dialog is shown before the request is queued and is dismissed first thing in both
		// listeners.
		dialog = DialogUtil2.createLoadingDialog(this, getResources()
				.getString(R.string.refreshing));
		dialog.show();
		// Each screen gets its own queue, which is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		initData(timestr);
	}

	private void initData(String timestr) {
		// The query is built by plain concatenation, with timestr sent as the time in the same
		// form the header shows.
		String jsonDataUrl = BaseUrl.BASE_URL + "kaoqin_list.php?token="
				+ User.getUser().token + "&classid=" + User.getUser().classid
				+ "&time=" + timestr;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, jsonDataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						dialog.dismiss();
						try {
							// getInt throws when succ is missing, which leads to the ser_err
							// toast. Any value other than 1 opens Login and finishes this screen.
							if (jsonObject.getInt("succ") == 1) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("studentlists");
								ArrayList<Student> students = new ArrayList<Student>();
								for (int i = 0; i < jsonArray.length(); i++) {
									// getJSONObject throws on an entry that is not an object, so
									// one bad entry drops the whole list and shows the toast.
									// Missing fields become empty strings through optString.
									JSONObject json = jsonArray.getJSONObject(i);
									Student st = new Student();
									st.setHeadUrl(json.optString("headimg"));
									st.setStatus(json.optString("status"));
									st.setUid(json.optString("uid"));
									st.setUname(json.optString("name"));
									students.add(st);
								}
								// Uses the ImageLoader singleton set up by
								// CheckWork.initImageLoader in onCreate.
								mGridView.setAdapter(new CheckWorkGridViewAdapter(
										AbsenceActivity.this, students,
										ImageLoader.getInstance(), true));
							} else {
								Intent intent = new Intent();
								intent.setClass(AbsenceActivity.this, Login.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							DialogUtil.showToast(AbsenceActivity.this,
									getResources().getString(R.string.ser_err));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dialog.dismiss();
						DialogUtil.showToast(AbsenceActivity.this, getResources()
								.getString(R.string.net_err));
					}
				});
		// The default timeout and backoff multiplier are kept, but with 2 retries instead of
		// Volley's default of 1.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The activity is the tag, so cancelAll(this) in back() reaches this request. A cancelled
		// request calls neither listener.
		jsonObjectRequest.setTag(this);
		requestQueue.add(jsonObjectRequest);
	}

	private void back() {
		// Cancelling before finish stops a late reply from filling the grid or opening Login after
		// the screen has been left.
		requestQueue.cancelAll(this);
		finish();
		// Called after finish() so that the exit uses this slide pair.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the button, including the cancel and the slide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer that onPause ends under the same page name.
		MobclickAgent.onPageStart("缺勤详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("缺勤详情页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// stop() ends the queue's dispatcher threads; outside back(), pending requests are not
		// cancelled first.
		requestQueue.stop();
		super.onDestroy();
	}
}
