/*
 * Shows per-student counts for the user's class for one month, with arrows to step between months.
 * onCreate takes today's year and month from User.serverTime. Every onResume then runs initView,
 * which restores the chosen month from User.tjCurrTime, so the choice survives leaving and
 * returning. initView sets the heading and arrow state and calls sendRequest. sendRequest cancels
 * any earlier request from this activity, GETs kaoqin_tongji_ren.php for the month, sorts the
 * returned students by count in descending order and binds them to the GridView. A succ value
 * other than 1 sends the user to Login.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.MyWidget.CalendarView;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.Student;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.adapter.TjByPersonGridViewAdapter;
import org.obmetor.app.dialog.DialogUtil2;

public class PersonTjActivity extends Activity {
	private ImageLoader mImageLoader;
	private GridView mGridView;
	TjByPersonGridViewAdapter gridAdapter;
	private RequestQueue requestQueue;
	private Dialog dialog;
	private Toast toast;
	private String tag = "PersonTjActivity==>>";

	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	private CalendarView calendar;
	/**
	 * todayMonth and todayYear come from the server's time, not the device clock, and set the
	 * upper limit for the right arrow.
	 */
	private int todayMonth;
	private int todayYear; // 当前的月份和年份
	private String todayYear_Month;
	/**
	 * Milliseconds of the month being shown; it is mirrored into User.tjCurrTime on every change.
	 */
	private long curDate = 0;
	private long today = 0;
	/**
	 * The same "yyyy-MM" pattern both builds the request's time parameter and turns a chosen year
	 * and month back into curDate.
	 */
	private SimpleDateFormat format1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persontj);
		DemoApplication.getInstance().addActivity(this);
		format1 = new SimpleDateFormat("yyyy-MM");
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		mGridView = (GridView) findViewById(R.id.gridView);
		mImageLoader = ImageLoader.getInstance();
		// serverTime is in seconds; multiplying by 1000 gives the milliseconds that Date expects,
		// so "1500000000" becomes 1500000000000.
		today = (Long.parseLong(User.getUser().serverTime)) * 1000;
		todayYear_Month = format1.format(new Date(today));

		Log.i(tag, todayYear_Month + "  ====================");
		// For a formatted value whose month part is "03", todayMonth becomes 3.
		todayMonth = Integer.parseInt(todayYear_Month.split("-")[1]);
		todayYear = Integer.parseInt(todayYear_Month.split("-")[0]);
		// Used only for month stepping and year-month strings; it is never added to a layout in
		// this class.
		calendar = new CalendarView(getApplicationContext());
		// 加载等待框
		dialog = DialogUtil2.createLoadingDialog(PersonTjActivity.this,
				getResources().getString(R.string.refreshing));

		requestQueue = Volley.newRequestQueue(this);
	}

	private void initView() {
		curDate = User.getUser().tjCurrTime;
		// A tjCurrTime of 0 means no month has been chosen yet, so the current month is used and
		// saved back.
		if (curDate == 0) {
			curDate = today;
			User.getUser().tjCurrTime = curDate;
		}
		calendar.setCalendarData(new Date(curDate));
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");

		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving back re-enables the right arrow directly, without calling setBtnStatus.
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
				calendarRight.setEnabled(true);
				calendarRight.setImageDrawable(getResources().getDrawable(
						R.drawable.r2));
				try {
					// Parsing "yyyy-MM" yields midnight on the first day of that month. On a
					// ParseException the previous curDate is kept, but the request is still sent.
					curDate = format1.parse(ya[0] + "-" + ya[1]).getTime();
					User.getUser().tjCurrTime = curDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sendRequest();
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
				// Stepping forward may reach today's month, so the arrow state is recomputed here.
				setBtnStatus(ya);
				try {
					curDate = format1.parse(ya[0] + "-" + ya[1]).getTime();
					User.getUser().tjCurrTime = curDate;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sendRequest();
			}
		});

		setBtnStatus(ya);
		sendRequest();

	}

	/**
	 * Enables the right arrow only when the shown month is strictly before today's month. With
	 * today at month 5 of year Y, (Y,4) enables it, while (Y,5) or any later month disables it and
	 * shows r1.
	 */
	private void setBtnStatus(String[] ya) {
		int yam = Integer.parseInt(ya[1]);
		int yay = Integer.parseInt(ya[0]);
		if (yay < todayYear || (yay == todayYear && yam < todayMonth)) {
			Log.i(tag, "yay=" + yay + " curYear=" + todayYear + " yam=" + yam
					+ " curMonth=" + todayMonth);
			calendarRight.setEnabled(true);
			calendarRight.setImageDrawable(getResources().getDrawable(
					R.drawable.r2));
		} else {
			Log.w(tag, "yay=" + yay + " curYear=" + todayYear + " yam=" + yam
					+ " curMonth=" + todayMonth);
			calendarRight.setEnabled(false);
			calendarRight.setImageDrawable(getResources().getDrawable(
					R.drawable.r1));
		}
	}

	/**
	 * Replaced by a new list on every successful response; the adapter is rebuilt around it.
	 */
	private ArrayList<Student> vos;

	private void sendRequest() {
		// Matches setTag(this) on every request, so a quick run of arrow clicks drops the pending
		// responses of earlier months and only the latest month is shown.
		requestQueue.cancelAll(this);
		dialog.show();
		String JSONDataUrl = BaseUrl.BASE_URL
				+ "kaoqin_tongji_ren.php?token=" + User.getUser().token
				+ "&classid=" + User.getUser().classid + "&uname=" + "&time="
				+ format1.format(new Date(curDate));
		// the URL carries the session token, so only the requested month is logged
		Log.i(tag, "kaoqin_tongji_ren.php time=" + format1.format(new Date(curDate)));
		RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						Log.i(tag, response.toString());
						try {
							if (response.getInt("succ") == 1) {
								dialog.dismiss();
								JSONArray jsonArray = response
										.getJSONArray("studentlists");
								vos = new ArrayList<Student>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Student st = new Student();
									st.setHeadUrl(jsonObject
											.optString("headimg"));
									st.setStatus(jsonObject.optString("status"));
									st.setUid(jsonObject.optString("uid"));
									st.setUname(jsonObject.optString("name"));
									// optString gives "null" for a JSON null. That value, or "0",
									// shows the label 全勤 and sorts as 0. Any other text is shown
									// as is and parsed, so "3" sorts as 3.
									String count = jsonObject.optString("count")
											.trim();
									if ("null".equals(count) || "0".equals(count)) {
										st.setCountStr("全勤");
										st.setCount(0);
									} else {
										st.setCountStr(count);
										st.setCount(Integer.parseInt(count));
									}
									vos.add(st);
								}
								// Collections.sort is stable, so students with equal counts keep
								// the server's order.
								Collections.sort(vos, new SortByCount());
								for (Student student : vos) {
									Log.i(tag, student.getCountStr());
								}
								gridAdapter = new TjByPersonGridViewAdapter(
										PersonTjActivity.this, vos,
										mImageLoader);
								mGridView.setAdapter(gridAdapter);
							} else {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(PersonTjActivity.this,
										Login.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							dialog.dismiss();
							toast = Toast.makeText(PersonTjActivity.this,
									R.string.ser_err, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						toast = Toast.makeText(PersonTjActivity.this,
								R.string.net_err, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		jsonObjectRequest.setTag(this);
		requestQueue.add(jsonObjectRequest);
	}

	// 比较器，用来排序
	class SortByCount implements Comparator<Object> {
		/**
		 * Returns 1 when the first count is smaller, which puts larger counts first. Counts 0, 3,
		 * 1 sort as 3, 1, 0.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			Student stu1 = (Student) object1;
			Student stu2 = (Student) object2;
			if (stu1.getCount() < stu2.getCount()) {
				return 1;
			} else if (stu1.getCount() == stu2.getCount()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Drops any in-flight request so its listener cannot run after finish.
			requestQueue.cancelAll(this);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because initView runs here, listeners are reattached and the month is fetched again
		// every time the screen becomes visible.
		initView();
		MobclickAgent.onPageStart("考勤按人查看"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onStop() {
		// Pending responses are discarded while the screen is hidden; onResume fetches again.
		requestQueue.cancelAll(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("考勤按人查看"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息。
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Created in onCreate, so it is non-null here; stopping it ends its dispatch threads.
		requestQueue.stop();
		super.onDestroy();
	}
}
