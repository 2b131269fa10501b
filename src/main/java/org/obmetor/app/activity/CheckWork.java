/*
 * Shows today's attendance grid for the user's class and posts the absent students back to the
 * server. onCreate sets up the views, shows a loading dialog and calls initData, which GETs the
 * student list with the token and classid from the User singleton. The success response is passed
 * through myHandler1, which fills the shared students list and binds the grid adapter. Taps on
 * grid cells flip each student's status in that same list, and the save button sends only the uids
 * whose status is "0".
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.demkids.utils.NormalPostRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.Student;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.adapter.CheckWorkGridViewAdapter;
import org.obmetor.app.dialog.DialogUtil2;

/**
 * Holds one Volley queue and one students list for its whole life; the load, the tap listener and
 * the save step all work on that list.
 */
public class CheckWork extends Activity {

	private ImageButton backBtn;// 返回按钮

	private ImageButton tjBtn;// 统计按钮

	private ImageLoader mImageLoader;

	/**
	 * Filled only by myHandler1; each entry's status is changed in place by grid taps and read by
	 * the save step.
	 */
	private ArrayList<Student> students;

	private GridView mGridView;

	private SimpleDateFormat format;

	private TextView dateTv;

	private RequestQueue requestQueue;

	/**
	 * Reassigned whenever a new loading dialog is shown, so each callback dismisses whichever
	 * dialog is current.
	 */
	private Dialog dialog;

	private String tag = "CheckWork==>>";

	private Gson gson;

	CheckWorkGridViewAdapter gridAdapter;

	private Toast toast;

	private Button savebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkwork);
		DemoApplication.getInstance().addActivity(this);
		// Resets the shared statistics time on the User singleton each time this screen is
		// created.
		User.getUser().tjCurrTime = 0;
		mImageLoader = ImageLoader.getInstance();
		students = new ArrayList<Student>();
		mGridView = (GridView) findViewById(R.id.gridView);
		dateTv = (TextView) findViewById(R.id.timetext);
		format = new SimpleDateFormat("yyyy-MM-dd");
		backBtn = (ImageButton) findViewById(R.id.back);
		gson = new Gson();
		// Requests added here are tagged with this activity, so onKeyDown can cancel them and
		// onDestroy stops the queue.
		requestQueue = Volley.newRequestQueue(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckWork.this, Tile.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		tjBtn = (ImageButton) findViewById(R.id.select);
		tjBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckWork.this, CheckWorkTjActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		// Shown before initData runs; the load error callbacks, the non-success branch and
		// myHandler1 each dismiss it.
		dialog = DialogUtil2.createLoadingDialog(this, getResources()
				.getString(R.string.refreshing));
		dialog.show();
		User.getUser().flag = 3;
		// Configures the shared ImageLoader before the adapter that uses mImageLoader is created
		// in myHandler1.
		initImageLoader(CheckWork.this);
		initData();
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(tag, "保存");
				if (students != null) {
					dialog = DialogUtil2.createLoadingDialog(CheckWork.this,
							"保存中...");
					dialog.show();
					String jsonDataUrl = BaseUrl.BASE_URL
							+ "kaoqin_save.php?token="
							+ User.getUser().token
							+ "&classid="
							+ User.getUser().classid;
					Log.i(tag, BaseUrl.BASE_URL + "kaoqin_save.php");
					// Collects only students whose status is "0"; a student tapped back to "1" is
					// left out of the payload.
					ArrayList<SaveVo> saveVo = new ArrayList<SaveVo>();
					for (Student st : students) {
						if ("0".equals(st.getStatus())) {
							SaveVo vo = new SaveVo();
							vo.setUid(st.getUid());
							saveVo.add(vo);
						}
					}
					Map<String, String> map = new HashMap<String, String>();
					// Gson writes each SaveVo's uid field, so the "list" form value is a JSON
					// array of objects with one uid each.
					map.put("list", gson.toJson(saveVo));
					// DEFAULT_TIMEOUT_MS with 2 retries, so Volley makes up to three attempts, the
					// timeout growing by the backoff multiplier each time.
					RetryPolicy retryPolicy = new DefaultRetryPolicy(
							DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
					// Posts the map as the request body while token and classid travel in the URL
					// query.
					NormalPostRequest jsonObjectRequest = new NormalPostRequest(
							jsonDataUrl, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									Log.i(tag, jsonObject.toString());
									try {
										int succ = jsonObject.getInt("succ");
										// Any succ value other than 1 is handled by sending the
										// user to Login and closing this screen.
										if (succ == 1) {
											dialog.dismiss();
											toast = Toast.makeText(
													CheckWork.this, "保存成功！", Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										} else {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(CheckWork.this,
													Login.class);
											startActivity(intent);
											finish();
										}
									} catch (JSONException e) {
										dialog.dismiss();
										toast = Toast.makeText(CheckWork.this,
												R.string.ser_err, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									volleyError.printStackTrace();
									dialog.dismiss();
									toast = Toast.makeText(CheckWork.this,
											R.string.net_err, Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}, map);
					// 重新设置超时时间
					jsonObjectRequest.setRetryPolicy(retryPolicy);
					// The activity instance is the tag that requestQueue.cancelAll matches in
					// onKeyDown.
					jsonObjectRequest.setTag(CheckWork.this);
					// 加入请求队列
					requestQueue.add(jsonObjectRequest);
				} else {
					toast = Toast.makeText(CheckWork.this, "没有数据！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Loads the class list once per onCreate; on success it hands the whole response to myHandler1
	 * instead of touching views here.
	 */
	private void initData() {
		String jsonDataUrl = BaseUrl.BASE_URL + "kaoqin_list.php?token="
				+ User.getUser().token + "&classid=" + User.getUser().classid;
		Log.i(tag, BaseUrl.BASE_URL + "kaoqin_list.php");
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, jsonDataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							int succ = jsonObject.getInt("succ");
							if (succ == 1) {
								// The what value must match the case myHandler1 switches on, or
								// the response is dropped by the default branch.
								Message msg = new Message();
								msg.what = 291;
								msg.obj = jsonObject;
								myHandler1.sendMessage(msg);
							} else {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(CheckWork.this, Login.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							dialog.dismiss();
							toast = Toast.makeText(CheckWork.this,
									R.string.ser_err, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dialog.dismiss();
						toast = Toast.makeText(CheckWork.this,
								R.string.net_err, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		// 重新设置超时时间
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		jsonObjectRequest.setTag(CheckWork.this);
		// 加入请求队列
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Turns the list response into the date header and the grid; the date must be "yyyy-MM-dd" to
	 * match format.
	 */
	private Handler myHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291:
				try {
					JSONArray jsonArray = ((JSONObject) msg.obj)
							.getJSONArray("studentlists");
					String dateTxt = ((JSONObject) msg.obj).getString("time");
					// The parsed day in milliseconds is stored on the User singleton as today.
					Date d = format.parse(dateTxt);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					User.getUser().setToday(d.getTime());
					// Calendar.DAY_OF_WEEK runs 1 to 7 starting at Sunday, which is the numbering
					// getWeek expects.
					int w = cal.get(Calendar.DAY_OF_WEEK);
					// The three parts of the date string become the year, month and day in the
					// header, followed by the weekday name.
					String[] y_m_d = dateTxt.split("-");
					dateTv.setText(y_m_d[0] + "年" + y_m_d[1] + "月" + y_m_d[2]
							+ "日" + "   " + getWeek(w));
					// Rows are appended to students, which is not cleared. The adapter and the save
					// step both read this same list.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject studentsArray = jsonArray.getJSONObject(i);
						Student st = new Student();
						st.setHeadUrl(studentsArray.optString("headimg"));
						st.setStatus(studentsArray.optString("status"));
						st.setUid(studentsArray.optString("uid"));
						st.setUname(studentsArray.optString("name"));
						students.add(st);
					}
					// The adapter receives the same students list, so status changes made by the
					// click listener stay visible to the save step.
					gridAdapter = new CheckWorkGridViewAdapter(CheckWork.this,
							students, mImageLoader, false);
					mGridView.setOnItemClickListener(new onItemClickListener());
					mGridView.setAdapter(gridAdapter);
				} catch (JSONException e) {
					toast = Toast.makeText(CheckWork.this, R.string.ser_err, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (ParseException e) {
					toast = Toast.makeText(CheckWork.this, "日期格式错误！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Runs after both the success path and the caught errors, so the loading dialog
				// closes in either case.
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Payload row for the save request; it carries only a uid.
	 */
	class SaveVo {
		private String uid;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}

	/**
	 * Toggles one student's attendance and repaints that cell through its ViewHolder without
	 * reloading the adapter.
	 */
	public class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// 获取单个viewHolder
			final CheckWorkGridViewAdapter.ViewHolder vh = (CheckWorkGridViewAdapter.ViewHolder) view
					.getTag();
			// The grid position indexes the students list directly, since the adapter was built
			// from that list.
			Student st = students.get(position);
			Log.i(tag, st.getUname() + "  " + st.getStatus());
			// When the check against "1" passes the student becomes "0" and the absence overlay is
			// shown; otherwise the student becomes "1" and the overlay is hidden.
			if ("1".endsWith(st.getStatus())) {
				st.setStatus("0");
				vh.textView.setBackgroundColor(getResources().getColor(
						R.color.absencetextbg));
				vh.absencebg.setVisibility(View.VISIBLE);
				vh.absence.setVisibility(View.VISIBLE);
			} else {
				st.setStatus("1");
				vh.textView.setBackgroundColor(getResources().getColor(
						R.color.white));
				vh.absencebg.setVisibility(View.INVISIBLE);
				vh.absence.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Sets up the ImageLoader singleton with below-normal thread priority, MD5-named disk cache
	 * files, one cached size per image in memory and last-in-first-out task order.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Maps 1 to 7 onto the Sunday-to-Saturday names; any other value returns an empty string.
	 */
	private String getWeek(int dayOfWeek) {
		String w = "";
		switch (dayOfWeek) {
		case 1:
			w = "星期日";
			break;
		case 2:
			w = "星期一";
			break;
		case 3:
			w = "星期二";
			break;
		case 4:
			w = "星期三";
			break;
		case 5:
			w = "星期四";
			break;
		case 6:
			w = "星期五";
			break;
		case 7:
			w = "星期六";
			break;
		default:
			break;
		}
		return w;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancels the pending list or save requests tagged with this activity before returning
			// to Tile.
			requestQueue.cancelAll(CheckWork.this);
			Intent intent = new Intent();
			intent.setClass(CheckWork.this, Tile.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		// Returns false for every key, so this method never consumes the event.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计页面
		MobclickAgent.onPageStart("考勤首页");
		// 友盟统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计页面
		MobclickAgent.onPageEnd("考勤首页");
		// 友盟统计时长
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue so its dispatchers do not keep running after the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
