/*
 * Wires three buttons through open(). Each click starts its screen with a right-in slide and
 * leaves Tile beneath it on the back stack. Tile registers with DemoApplication, so exit() closes
 * it.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import org.obmetor.Login.R;

/**
 * The main menu: the parenting helper, attendance and the videos.
 */
public class Tile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tile);
		DemoApplication.getInstance().addActivity(this);
		open(R.id.tab1, NewAssit.class);
		open(R.id.tab2, CheckWork.class);
		open(R.id.tab3, VideoListActivity.class);
	}

	/** The button with the given id opens the given screen. */
	private void open(int id, final Class<?> screen) {
		// screen is declared final so the anonymous listener can capture it.
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Tile.this, screen);
				startActivity(intent);
				// The reverse of the slide_left_in and slide_right_out pair that the child screens
				// use when going back.
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}
}
