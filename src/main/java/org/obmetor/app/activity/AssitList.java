/*
 * Shows a list of parenting-helper entries for one age group and opens a detail screen for the
 * entry that is tapped. onCreate reads the entry passed in under "assitDetail", styles the header
 * from it, and starts a Volley GET whose query suffix also comes from that entry. A successful
 * reply goes through myHandler1 on the main thread, which turns each server item into an
 * AssitEntity, fills assitEntities, and attaches the adapter and click listener. A rejected reply
 * sends the user to Login, and parse or network failures show a centered toast.
 */
package org.obmetor.app.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.AssitEntity;
import org.obmetor.app.Singleton.BaseUrl;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.adapter.AssitListListviewAdapter;
import org.obmetor.app.dialog.DialogUtil2;

public class AssitList extends Activity {
	/**
	 * Entity handed in by the calling screen; it supplies the header colour, title picture, title
	 * text and the query suffix. The handler declares a local with the same name, so that loop
	 * never touches this field.
	 */
	private AssitEntity assitEntity;
	/**
	 * Parsed entries in server order; the adapter displays this list and the click listener
	 * indexes it by position, so both must use this same instance.
	 */
	private ArrayList<AssitEntity> assitEntities;
	private ListView mListView;
	AssitListListviewAdapter listAdapter;
	private ImageLoader mImageLoader;
	private Dialog dialog;
	private Toast toast;
	private ImageButton backBtn;
	private RequestQueue requestQueue;
	private static final String tag = "AssitList===>>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitlist);
		DemoApplication.getInstance().addActivity(this);
		mImageLoader = ImageLoader.getInstance();
		assitEntities = new ArrayList<AssitEntity>();
		mListView = (ListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				AssitList.this.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);

			}
		});

		// Shown before the request starts; every branch of both Volley callbacks dismisses it, so
		// any new branch must dismiss it too.
		dialog = DialogUtil2.createLoadingDialog(this, getResources()
				.getString(R.string.refreshing));
		dialog.show();
		User.getUser().flag = 3;

		assitEntity = (AssitEntity) getIntent().getSerializableExtra(
				"assitDetail");

		ImageView bg = (ImageView) findViewById(R.id.topbg);
		bg.setBackgroundColor(assitEntity.getIndexBgColor());
		ImageView titlepic = (ImageView) findViewById(R.id.titlepic);
		titlepic.setImageResource(assitEntity.getIndexTitlePic());

		// The fenlie string is appended verbatim after the token, so it must begin with "&". For
		// example "&lv=3-4" gives "...helper.php?token=<token>&lv=3-4" and also selects the first
		// title style below.
		initData(assitEntity.getFenlie());

		TextView tv = (TextView) findViewById(R.id.titletext);
		tv.setText(assitEntity.getIndexTitle());
		tv.setTextColor(assitEntity.getTitleColor());

		initImageLoader(this);

	}

	private void initData(final String str) {
		// A queue owned by this activity alone; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		String jsonDataUrl = BaseUrl.BASE_URL + "helper.php?token="
				+ User.getUser().token + str;
		// Two retries allow up to three attempts, with Volley's default timeout and backoff
		// multiplier.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, jsonDataUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							// Any status other than 1 is handled as a rejected session: the user
							// is sent to Login and this screen closes.
							if (response.getInt("status") == 1) {
								dialog.dismiss();

								// Parsing is handed to myHandler1 under code 291, the only code it
								// acts on; the raw response travels in obj.
								Message msg = new Message();
								msg.what = 291;
								msg.obj = response;

								// title background and title colour depend on the age group
								if ("&lv=3-4".equals(str)) {
									msg.arg1 = R.drawable.titlebg1;
									msg.arg2 = getResources().getColor(
											R.color.assitdetail_title1);

								} else if ("&lv=4-5".equals(str)) {
									msg.arg1 = R.drawable.titlebg2;
									msg.arg2 = getResources().getColor(
											R.color.assitdetail_title2);
								}

								// If the suffix matches none of the three groups, arg1 and arg2
								// stay 0, and every entry then gets 0 as its title background and
								// title colour.
								if ("&lv=5-6".equals(str)) {
									msg.arg1 = R.drawable.titlebg3;
									msg.arg2 = getResources().getColor(
											R.color.assitdetail_title3);
								}

								myHandler1.sendMessage(msg);

							} else {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(AssitList.this, Login.class);
								startActivity(intent);
								finish();
							}

						} catch (JSONException e) {
							dialog.dismiss();

							toast = Toast.makeText(AssitList.this,
									R.string.ser_err, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Called after all retries fail or on a non-JSON reply.
						dialog.dismiss();
						toast = Toast.makeText(AssitList.this,
								R.string.net_err, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				});

		jsonObjectRequest.setRetryPolicy(retryPolicy);


		requestQueue.add(jsonObjectRequest);

	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 291:
				try {
					JSONArray array = ((JSONObject) msg.obj)
							.getJSONArray("lists");

					Log.i(tag, msg.obj.toString());

					// Each element of "lists" becomes one entity. A missing key makes getString or
					// getJSONArray throw, which jumps to the catch, so the adapter below is never
					// set.
					for (int i = 0; i < array.length(); i++) {

						String target = "";
						String getready = "";
						String operate = "";
						String notice = "";

						AssitEntity assitEntity = new AssitEntity();
						assitEntity.setTitle(array.getJSONObject(i).getString(
								"title"));

						assitEntity.setImgUrl(array.getJSONObject(i).getString(
								"img"));

						assitEntity.setPulisher(array.getJSONObject(i)
								.getString("fabu"));

						JSONArray jaTarget = array.getJSONObject(i)
								.getJSONArray("target");

						for (int j = 0; j < jaTarget.length(); j++) {
							// Target lines have CRLF removed and lines that end up empty are
							// dropped; ["a\r\n", "", "b"] becomes "a\nb\n".
							String str = jaTarget.get(j).toString()
									.replace("\r\n", "");
							if (!"".equals(str)) {
								target += str + "\n";
							}
						}

						JSONArray jaGetready = array.getJSONObject(i)
								.getJSONArray("getready");

						// These three arrays are joined without filtering, each element followed
						// by "\n": [] gives "" and ["x", ""] gives "x\n\n".
						for (int j = 0; j < jaGetready.length(); j++) {
							getready += jaGetready.get(j).toString() + "\n";
						}

						JSONArray jaOperate = array.getJSONObject(i)
								.getJSONArray("operate");

						for (int j = 0; j < jaOperate.length(); j++) {
							operate += jaOperate.get(j).toString() + "\n";
						}

						JSONArray jaNotice = array.getJSONObject(i)
								.getJSONArray("notice");

						for (int j = 0; j < jaNotice.length(); j++) {
							notice += jaNotice.get(j).toString() + "\n";
						}

						assitEntity.setTarget(target);
						assitEntity.setGetReady(getready);
						assitEntity.setOperate(operate);
						assitEntity.setNotice(notice);
						// Every entry gets the same title style, taken from the message arguments
						// that initData chose for the age group.
						assitEntity.setTitlebg(msg.arg1);
						assitEntity.setTitleColor(msg.arg2);

						assitEntities.add(assitEntity);

					}

					// Created only after every item has parsed, so a malformed item leaves the
					// list without an adapter.
					listAdapter = new AssitListListviewAdapter(assitEntities,
							mImageLoader, AssitList.this);

					mListView.setOnItemClickListener(new onItemClickListener());
					mListView.setAdapter(listAdapter);

				} catch (JSONException e) {
					toast = Toast.makeText(AssitList.this, R.string.ser_err,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;

			default:
				break;
			}

		}

	};

	public class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes assitEntities directly, which matches the row only because the
			// adapter shows that same list in the same order.
			AssitEntity assit = assitEntities.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Uses the same key this activity reads its own entity from, so the serialized entity
			// is passed on as is.
			bundle.putSerializable("assitDetail", assit);

			intent.setClass(AssitList.this, AssitDetail.class);
			intent.putExtras(bundle);
			startActivity(intent);

			AssitList.this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

		}

	}

	/**
	 * Configures the shared ImageLoader singleton. LIFO order loads the most recently requested
	 * images first, and disk cache files are named by MD5 hash.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(config.build());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the reverse slide animation used by the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			AssitList.this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}

		// Returns false for every key, so it never reports a key as handled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page tracking starts here and is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("育儿助手列表页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("育儿助手列表页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in initData.
		requestQueue.stop();
		super.onDestroy();
	}
}
