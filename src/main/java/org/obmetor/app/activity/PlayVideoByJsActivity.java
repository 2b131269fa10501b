/*
 * Copies the like flag and counts of the PhotoListEntity extra into PublicType at once. It then
 * loads bPhotoUrl into a WebView with JavaScript on and a WebChromeClient. The back button and the
 * back key only finish, with no slide. onDestroy destroys the WebView before the activity goes.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import org.obmetor.Login.R;
import org.obmetor.app.Singleton.PhotoListEntity;
import org.obmetor.app.Singleton.PublicType;

/**
 * Plays the "singlePhoto" video, its bPhotoUrl, in a WebView with JavaScript on. The video's
 * counts go back to the list through PublicType.
 */
public class PlayVideoByJsActivity extends Activity {
	private WebView webView;
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playvideo);
		DemoApplication.getInstance().addActivity(this);
		// A required extra. If it is missing, photo is null and the next line throws.
		PhotoListEntity photo = (PhotoListEntity) getIntent()
				.getSerializableExtra("singlePhoto");
		// Set at once, so the list reads this video's counts however the player closes.
		PublicType.getPublicType().TweetIsZan = photo.getIsZan();
		PublicType.getPublicType().TweetZan = photo.getZanNum();
		PublicType.getPublicType().TweetComm = photo.getCommentNum();

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebChromeClient, page events such as JavaScript alerts get no handling.
		webView.setWebChromeClient(new WebChromeClient());
		// No WebViewClient is set, so navigations away from this URL are handed to the system
		// rather than kept in this view.
		webView.loadUrl(photo.getbPhotoUrl());

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before super releases its resources and stops any playback with
		// the screen.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("视频播放页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("视频播放页");
		MobclickAgent.onPause(this);
	}
}
