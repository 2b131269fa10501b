/*
 * Shows a list of entries fetched from the server. onCreate shows a loading dialog and sends one
 * GET to helper_index.php with the session token. A response with status 1 goes through
 * myHandler1, which builds an AssitEntity per item, styles it by its fenlei value and binds the
 * list to the ListView; any other status sends the user to Login. The adapter's two click
 * listeners open AssitDetail or AssitList with the tapped entity. Both the on-screen back button
 * and the hardware back key go to Tile and close this screen.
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
import android.widget.ImageButton;
import android.widget.ListView;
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
import org.obmetor.app.adapter.AssitIndexListviewAdapter;
import org.obmetor.app.dialog.DialogUtil2;

public class NewAssit extends Activity {
	/**
	 * Created only after a successful response; it wraps the same assitEntities list that the
	 * handler fills.
	 */
	AssitIndexListviewAdapter listAdapter;
	private Toast toast;
	private Dialog dialog;
	private static final String tag = "NewAssit===>>";
	private ArrayList<AssitEntity> assitEntities;
	private ListView mListView;
	private ImageLoader mImageLoader;
	private ImageButton backBtn;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newassit);
		DemoApplication.getInstance().addActivity(this);
		mImageLoader = ImageLoader.getInstance();
		// Filled only inside handleMessage and never cleared; the adapter receives this same list
		// instance.
		assitEntities=new ArrayList<AssitEntity>();
		mListView = (ListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.back);
		// Starts Tile explicitly and finishes, instead of returning to whatever activity was below
		// this one; onKeyDown does the same for the hardware back key.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(NewAssit.this, Tile.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		// 加载等待框
		dialog = DialogUtil2.createLoadingDialog(NewAssit.this, getResources()
				.getString(R.string.refreshing));
		dialog.show();
// Stores 3 in the shared User singleton before the request goes out; nothing in this class reads
// the flag back.
User.getUser().flag=3;
		initData();
		// Volley delivers responses on the main thread after onCreate returns, so the global
		// ImageLoader is configured here before the handler builds the adapter that receives
		// mImageLoader.
		initImageLoader(NewAssit.this);
	}

	/**
	 * Each activity instance builds its own RequestQueue; onDestroy stops it.
	 */
	private void initData() {
		requestQueue = Volley.newRequestQueue(this);
		String jsonDataUrl = BaseUrl.BASE_URL + "helper_index.php?token="
				+ User.getUser().token;
		// Keeps Volley's default timeout and backoff but allows 2 retries, so there are up to
		// three attempts before onErrorResponse shows the network-error toast.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				2,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, jsonDataUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getInt throws JSONException when "status" is missing, which falls
							// into the server-error toast below rather than the Login redirect.
							if (response.getInt("status") == 1) {
								dialog.dismiss();
								// Hands the response to myHandler1 under code 291, the only what
								// value its switch handles.
								Message msg = new Message();
								msg.what = 291;
								msg.obj = response;
								myHandler1.sendMessage(msg);
							} else {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(NewAssit.this, Login.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							dialog.dismiss();
							toast = Toast.makeText(NewAssit.this,
									R.string.ser_err, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						toast = Toast.makeText(NewAssit.this,
								R.string.net_err, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, the main thread, and may touch views.
	 */
	private Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291:
				JSONArray jsonArray;
				try {
					// Any missing key, in the outer object or in any item, throws out of the whole
					// loop. No adapter is set, and items already parsed stay in assitEntities.
					jsonArray = ((JSONObject) msg.obj).getJSONArray("lists");
					Log.i(tag, msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						// The four accumulators restart for every item, so the text of one entry
						// never carries into the next.
						String target="",ready="",operate="",notice="";
						AssitEntity assitEntity = new AssitEntity();
						assitEntity.setTitle(jsonArray.getJSONObject(i)
								.getString("title"));
						String fenlei=jsonArray.getJSONObject(i)
								.getString("fenlei");
						assitEntity.setImgUrl(jsonArray.getJSONObject(i)
								.getString("img"));
						assitEntity.setPulisher(jsonArray.getJSONObject(i)
								.getString("fabu"));
						JSONArray jTarget=jsonArray.getJSONObject(i)
								.getJSONArray("target");
						for (int k = 0; k < jTarget.length(); k++) {
							// Only target items have "\r\n" removed and blank results skipped. For
							// example, ["a\r\n", "", "b"] becomes "a\nb\n". The other three arrays
							// keep every element, so ["x", ""] becomes "x\n\n".
							String ss=jTarget.get(k).toString().replace("\r\n", "");
							if(!"".equals(ss))target+=ss+"\n";
						}
						JSONArray jGetready=jsonArray.getJSONObject(i)
								.getJSONArray("getready");
						for (int k = 0; k < jGetready.length(); k++) {
							ready+=jGetready.get(k).toString()+"\n";
						}
						JSONArray jOperate=jsonArray.getJSONObject(i)
								.getJSONArray("operate");
						for (int k = 0; k < jOperate.length(); k++) {
							operate+=jOperate.get(k).toString()+"\n";
						}
						JSONArray jNotice=jsonArray.getJSONObject(i)
								.getJSONArray("notice");
						for (int k = 0; k < jNotice.length(); k++) {
							notice+=jNotice.get(k).toString()+"\n";
						}
						assitEntity.setTarget(target);
						assitEntity.setGetReady(ready);
						assitEntity.setOperate(operate);
						assitEntity.setNotice(notice);
						// Only fenlei values "1", "3" and "5" choose one of three matching sets of
						// drawables, colours, label and query-style fragment. Any other value
						// leaves those fields unset on the entity.
						if("1".equals(fenlei)){
							assitEntity.setTitlebg(R.drawable.titlebg1);
							assitEntity.setTitleColor(getResources().getColor(R.color.assitdetail_title1));
							assitEntity.setIndexBgColor(getResources().getColor(R.color.assitindex_bg1));
							assitEntity.setIndexTitle("3-4岁");
							assitEntity.setIndexTitlePic(R.drawable.assit_t1);
							assitEntity.setMorePic(R.drawable.assit_g1);
							assitEntity.setFenlie("&lv=3-4");
							assitEntity.setMoreColor(getResources().getColor(R.color.assitindex_more1));
						}else if("3".equals(fenlei)){
							assitEntity.setTitlebg(R.drawable.titlebg2);
							assitEntity.setTitleColor(getResources().getColor(R.color.assitdetail_title2));
							assitEntity.setIndexBgColor(getResources().getColor(R.color.assitindex_bg2));
							assitEntity.setIndexTitle("4-5岁");
							assitEntity.setIndexTitlePic(R.drawable.assit_t2);
							assitEntity.setMorePic(R.drawable.assit_g2);
							assitEntity.setFenlie("&lv=4-5");
							assitEntity.setMoreColor(getResources().getColor(R.color.assitindex_more2));
						}else if("5".equals(fenlei)){
							assitEntity.setTitlebg(R.drawable.titlebg3);
							assitEntity.setTitleColor(getResources().getColor(R.color.assitdetail_title3));
							assitEntity.setIndexBgColor(getResources().getColor(R.color.assitindex_bg3));
							assitEntity.setIndexTitle("5-6岁");
							assitEntity.setIndexTitlePic(R.drawable.assit_t3);
							assitEntity.setMorePic(R.drawable.assit_g3);
							assitEntity.setFenlie("&lv=5-6");
							assitEntity.setMoreColor(getResources().getColor(R.color.assitindex_more3));
						}
						assitEntities.add(assitEntity);
					}
					listAdapter = new AssitIndexListviewAdapter(assitEntities,mImageLoader, NewAssit.this);
					listAdapter.setBl(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i(tag, v.toString());
							// Depends on the adapter having tagged the clicked view with its
							// AssitEntity. putSerializable compiles only because AssitEntity is
							// Serializable, so the receiving activity gets a copy.
							AssitEntity assitEntity=(AssitEntity) v.getTag();
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putSerializable("assitDetail", assitEntity);
							intent.setClass(NewAssit.this, AssitDetail.class);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);

						}
					});
					// Same payload key "assitDetail" as the other listener; only the target
					// activity differs.
					listAdapter.setTl(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i(tag, v.toString());
							AssitEntity assitEntity=(AssitEntity) v.getTag();
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putSerializable("assitDetail", assitEntity);
							intent.setClass(NewAssit.this, AssitList.class);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						

						}
					});
					mListView.setAdapter(listAdapter);
				} catch (JSONException e) {
					dialog.dismiss();
					toast = Toast.makeText(NewAssit.this,
							R.string.ser_err, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				break;

			}
		}
	};
	/**
	 * Configures the process-wide ImageLoader: download threads below normal priority, one cached
	 * size per image in memory, MD5-derived disk cache file names, and LIFO order so the most
	 * recently requested images load first.
	 */
	public static void initImageLoader(Context context) {  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory()  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .build();  
        // Initialize ImageLoader with configuration.  
        ImageLoader.getInstance().init(config);  
    }
	/**
	 * Intercepts only the back key, mirroring the back button's navigation to Tile.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setClass(NewAssit.this, Tile.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		return false;
	}
	 @Override
	 public void onResume(){
	        super.onResume();
	        // Paired with onPageEnd under the same page name in onPause.
	        MobclickAgent.onPageStart("育儿助手首页"); //统计页面
	        MobclickAgent.onResume(this);         //统计时长
	    }
	    @Override
	    public void onPause(){
	        super.onPause();
	        MobclickAgent.onPageEnd("育儿助手首页"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息。
	        MobclickAgent.onPause(this);
	    }

	@Override
	protected void onDestroy() {
		// initData always runs in onCreate, so the queue exists here; stopping it halts its
		// dispatch threads before the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
