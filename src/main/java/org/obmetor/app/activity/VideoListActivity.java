/*
 * Shows a grid of video entries that are fetched page by page from a remote feed, and opens a
 * player for the entry the user taps. onCreate sets up the views and calls initData. initData
 * requests the first page, builds PhotoListEntity objects into photoListEntities and installs the
 * adapter. The footer text then triggers getMore, which requests the next page, appends to the
 * same list and refreshes the adapter. The page field holds the next page to fetch, and total
 * holds the server's count of entries. A status other than 1 sends the user to Login, and after
 * the player returns, onActivityResult copies like and comment counts from PublicType back into
 * the tapped entry.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.PhotoListEntity;
import org.obmetor.app.Singleton.PublicType;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.adapter.PhotoListAdapter;
import org.obmetor.app.dialog.DialogUtil;

public class VideoListActivity extends Activity {
	/**
	 * Request code for the player activity; onActivityResult updates an entry only when this code
	 * comes back.
	 */
	private static final int SINGLE_VIDEO = 22;
	private ImageLoader imageLoader;
	private GridView mGridView;
	/**
	 * Backing list shared with the adapter; both loaders append to it, and grid positions index it
	 * directly.
	 */
	private ArrayList<PhotoListEntity> photoListEntities = new ArrayList<PhotoListEntity>();
	private PhotoListAdapter mPhotoListAdapter;
	private ImageButton back;
	private String tag = "VideoListActivity===>>";
	private TextView no_comment;
	private RelativeLayout dialogLine;
	/**
	 * Set to 1 in onCreate. Each successful response increments it, so after the first load it is
	 * 2 and getMore asks for page=2.
	 */
	private int page;
	/**
	 * Index of the last tapped grid item, read back in onActivityResult. Because it is static,
	 * every instance of this activity shares it.
	 */
	private static int POSITION;
	/**
	 * Server-reported entry count; total minus the list size gives the number still unloaded.
	 */
	private int total;
	/**
	 * Created in initData; getMore and onDestroy use it, so initData must run before either.
	 */
	private RequestQueue mQueue;
	private static int TWEET_DETAI = 3;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		setContentView(R.layout.videolist);
		DemoApplication.getInstance().addActivity(this);
		imageLoader = ImageLoader.getInstance();
		// Configures the same ImageLoader singleton fetched on the line above before any grid cell
		// asks it for an image.
		initImageLoader(this);
		page = 1;

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.grid0);
		// The two true flags pause image loading while the grid scrolls and while it flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		dialogLine = (RelativeLayout) findViewById(R.id.dialogLine);
		no_comment = (TextView) findViewById(R.id.tv_no_comment);
		initData();
	}
	/*
	 * 加载视频列表
	 */
	public void initData() {
		// The first request carries no page parameter; later pages add one in getMore.
		String url = "http://app.kidsfeed.example/app_feed/video.php?token="
				+ User.getUser().token;
		// A new queue is created on each call, and it replaces the one held in mQueue.
		mQueue = Volley.newRequestQueue(VideoListActivity.this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Status 1 means success; every other value is handled as a failed
							// session in the default branch.
							switch (response.getInt("status")) {
							case 1:
								dialogLine.setVisibility(View.GONE);
								JSONArray jArray = response
										.getJSONArray("lists");
								Integer doenlength = jArray.length();
								total = Integer.valueOf(response
										.getString("total"));
								// Advanced only after a successful response, so page always names
								// the next page to fetch.
								page = page + 1;
								Log.e("********************************", page
										+ "");
								Log.i(tag, response.toString());

								// Keys read with getString are required: one missing key throws
								// JSONException, stops parsing the page and shows the ser_err
								// toast. Entries added before the failure stay in the list. Keys
								// read with opt fall back to defaults such as 0 or "0".
								for (Integer i = 0; i < doenlength; i++) {
									PhotoListEntity mPhotoListEntity = new PhotoListEntity();
									mPhotoListEntity.setTid(jArray
											.getJSONObject(i).getString("tid"));
									mPhotoListEntity.setHeadImgUrl(jArray
											.getJSONObject(i).getString(
													"headimg"));
									mPhotoListEntity.setContent(jArray
											.getJSONObject(i).getString("c"));
									mPhotoListEntity.setIsZan(jArray
											.getJSONObject(i).optInt("iszan", 0));
									mPhotoListEntity.setCommentNum(jArray
											.getJSONObject(i).optString(
													"reply_num", "0"));
									mPhotoListEntity.setZanNum(jArray
											.getJSONObject(i).optString("zan",
													"0"));
									mPhotoListEntity.setTag(jArray
											.getJSONObject(i).optInt("tag", 0));
									mPhotoListEntity.setsPhotoUrl(jArray
											.getJSONObject(i).getString("v_img"));
									mPhotoListEntity.setbPhotoUrl(jArray
											.getJSONObject(i).getString("v_url"));
									mPhotoListEntity.setTime(jArray
											.getJSONObject(i).getString("time"));
									mPhotoListEntity.setName(jArray
											.getJSONObject(i).getString("name"));
									// When s_photo1 is absent it falls back to v_img, and b_photo1
									// likewise falls back to v_url, so the first photo slots
									// always hold the video thumbnail and URL.
									mPhotoListEntity.setS_photo1(jArray
											.getJSONObject(i).optString(
													"s_photo1",
													jArray.getJSONObject(i)
															.getString(
																	"v_img")));

									mPhotoListEntity.setS_photo2(jArray
											.getJSONObject(i).optString(
													"s_photo2"));

									mPhotoListEntity.setS_photo3(jArray
											.getJSONObject(i).optString(
													"s_photo3"));

									mPhotoListEntity.setB_photo1(jArray
											.getJSONObject(i).optString(
													"b_photo1",
													jArray.getJSONObject(i)
															.getString("v_url")));
									mPhotoListEntity.setB_photo2(jArray
											.getJSONObject(i).optString(
													"b_photo2"));

									mPhotoListEntity.setB_photo3(jArray
											.getJSONObject(i).optString(
													"b_photo3"));

									photoListEntities.add(mPhotoListEntity);
								}

								// The adapter is built only here; getMore relies on it existing
								// and only notifies it.
								mPhotoListAdapter = new PhotoListAdapter(
										photoListEntities, VideoListActivity.this,
										imageLoader);
								mGridView.setAdapter(mPhotoListAdapter);
								mGridView
										.setOnItemClickListener(new MyOnItemClickListener());
								no_comment.setVisibility(View.VISIBLE);
								// Shows the remaining count; for example, with total 30 and 10
								// entries loaded it reads 还有20条点击查看.
								no_comment
										.setText("还有"
												+ (total - photoListEntities
														.size()) + "条点击查看");
								// The tap listener is attached only when entries remain, so a feed
								// that fits on one page leaves the footer inert.
								if ((total - photoListEntities.size()) > 0) {
									no_comment
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													getMore();
												}
											});
								}
								break;
							default:
								// Treats the response as a lost session: opens Login, closes this
								// screen and calls the application's exit.
								Intent intent = new Intent();
								intent.setClass(VideoListActivity.this,
										Login.class);
								startActivity(intent);
								finish();
								DemoApplication.getInstance().exit();
								break;
							}
						} catch (JSONException e) {
							DialogUtil
									.showToast(
											VideoListActivity.this,
											getResources().getString(
													R.string.ser_err));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a first-load failure only a toast appears; dialogLine stays visible
						// and nothing is retried.
						DialogUtil.showToast(VideoListActivity.this,
								getResources().getString(R.string.net_err));

					}
				});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * Sets thread priority to NORM_PRIORITY - 2, which is 3. It names disc-cache files by an MD5
	 * of the image key and processes LIFO, so the most recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	public void getMore() {
		// Hides the footer while a page loads so it cannot be tapped again mid-request.
		dialogLine.setVisibility(View.VISIBLE);
		no_comment.setVisibility(View.GONE);
		// Uses the current page value, which the previous success has already advanced.
		String url = "http://app.kidsfeed.example/app_feed/video.php?token="
				+ User.getUser().token + "&page=" + page;
		Log.e("********************************", page + "");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("status")) {
							case 1:
								dialogLine.setVisibility(View.GONE);
								// If parsing fails or the request errors, page is unchanged and
								// the next tap asks for the same page again.
								page = page + 1;
								Log.e("********************************", page
										+ "");
								JSONArray jArray = response
										.getJSONArray("lists");
								Integer doenlength = jArray.length();
								total = Integer.valueOf(response
										.getString("total"));

								for (Integer i = 0; i < doenlength; i++) {
									PhotoListEntity mPhotoListEntity = new PhotoListEntity();
									mPhotoListEntity.setTid(jArray
											.getJSONObject(i).getString("tid"));
									mPhotoListEntity.setHeadImgUrl(jArray
											.getJSONObject(i).getString(
													"headimg"));
									mPhotoListEntity.setContent(jArray
											.getJSONObject(i).getString("c"));
									mPhotoListEntity.setIsZan(jArray
											.getJSONObject(i).optInt("iszan", 0));
									mPhotoListEntity.setCommentNum(jArray
											.getJSONObject(i).optString(
													"reply_num", "0"));
									mPhotoListEntity.setZanNum(jArray
											.getJSONObject(i).optString("zan",
													"0"));
									mPhotoListEntity.setTag(jArray
											.getJSONObject(i).optInt("tag", 0));
									mPhotoListEntity.setsPhotoUrl(jArray
											.getJSONObject(i).getString("v_img"));
									mPhotoListEntity.setbPhotoUrl(jArray
											.getJSONObject(i).getString("v_url"));
									mPhotoListEntity.setTime(jArray
											.getJSONObject(i).getString("time"));
									mPhotoListEntity.setName(jArray
											.getJSONObject(i).getString("name"));
									mPhotoListEntity.setS_photo1(jArray
											.getJSONObject(i).optString(
													"s_photo1",
													jArray.getJSONObject(i)
															.getString(
																	"v_img")));

									mPhotoListEntity.setS_photo2(jArray
											.getJSONObject(i).optString(
													"s_photo2"));

									mPhotoListEntity.setS_photo3(jArray
											.getJSONObject(i).optString(
													"s_photo3"));

									mPhotoListEntity.setB_photo1(jArray
											.getJSONObject(i).optString(
													"b_photo1",
													jArray.getJSONObject(i)
															.getString("v_url")));
									mPhotoListEntity.setB_photo2(jArray
											.getJSONObject(i).optString(
													"b_photo2"));

									mPhotoListEntity.setB_photo3(jArray
											.getJSONObject(i).optString(
													"b_photo3"));
									photoListEntities.add(mPhotoListEntity);
								}
								// The adapter holds the same list, so notifying it is enough to
								// show the appended entries.
								mPhotoListAdapter.notifyDataSetChanged();
								no_comment.setVisibility(View.VISIBLE);
								no_comment
										.setText("还有"
												+ (total - photoListEntities
														.size()) + "条点击查看");
								// Disables the footer once everything is loaded; for example,
								// total 30 with a third page of 10 brings the size to 30 and the
								// remainder to 0.
								if ((total - photoListEntities.size()) == 0) {
									no_comment.setClickable(false);
								}
								break;
							default:
								Intent intent = new Intent();
								intent.setClass(VideoListActivity.this,
										Login.class);
								startActivity(intent);
								finish();
								DemoApplication.getInstance().exit();
								break;
							}
						} catch (JSONException e) {
							DialogUtil
									.showToast(
											VideoListActivity.this,
											getResources().getString(
													R.string.ser_err));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Restores the footer after a network error so the user can tap it to
						// retry the same page.
						dialogLine.setVisibility(View.GONE);
						no_comment.setVisibility(View.VISIBLE);
						DialogUtil.showToast(VideoListActivity.this,
								getResources().getString(R.string.net_err));
					}
				});
		mQueue.add(jsonObjectRequest);
	}
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored so onActivityResult can find this entry again; it indexes photoListEntities
			// directly.
			POSITION = position;
			PhotoListEntity singlePhoto = photoListEntities.get(position);
			Bundle bundle = new Bundle();
			// The entry is passed to the player as a Serializable extra under singlePhoto.
			bundle.putSerializable("singlePhoto", singlePhoto);
			Intent intent = new Intent();
			intent.setClass(VideoListActivity.this, PlayVideoByJsActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, SINGLE_VIDEO);
		}
	}
	/**
	 * resultCode and data are ignored; the counts come from the PublicType singleton, whatever the
	 * player left there.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SINGLE_VIDEO:
			PhotoListEntity mPhotoListEntity = photoListEntities
					.get(POSITION);
			// Copies the like flag, like count and comment count into the tapped entry and redraws
			// the grid.
			mPhotoListEntity.setIsZan(PublicType.getPublicType().TweetIsZan);
			mPhotoListEntity.setZanNum(PublicType.getPublicType().TweetZan);
			mPhotoListEntity
					.setCommentNum(PublicType.getPublicType().TweetComm);
			mPhotoListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	/**
	 * Back finishes the activity; returning false reports every key, Back included, as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking; this start is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("视频列表"); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("视频列表"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in initData, since onCreate always calls initData.
		mQueue.stop();
		super.onDestroy();
	}
}
