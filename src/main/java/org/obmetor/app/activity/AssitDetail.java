/*
 * Fills the title, its color and background, and the publisher, target, prepare, operate and tips
 * views from the AssitEntity extra. It then loads the entity's image through the shared
 * ImageLoader. The back button and the back key both finish with the slide-out pair. onResume and
 * onPause bracket the analytics page timer.
 */
package org.obmetor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.obmetor.Login.R;
import org.obmetor.app.Singleton.AssitEntity;

/**
 * One helper entry, passed as an AssitEntity under "assitDetail".
 */
public class AssitDetail extends Activity {
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assit_detail);
		DemoApplication.getInstance().addActivity(this);
		// A required extra. If it is missing, the cast yields null and the next call on it throws.
		AssitEntity assitEntity = (AssitEntity) getIntent()
				.getSerializableExtra("assitDetail");

		TextView title = (TextView) findViewById(R.id.big_title);
		title.setText(assitEntity.getTitle());
		// titleColor is a color int applied directly, while titlebg below is a drawable resource
		// id.
		title.setTextColor(assitEntity.getTitleColor());
		findViewById(R.id.titlebg).setBackgroundResource(
				assitEntity.getTitlebg());
		((TextView) findViewById(R.id.publisherItem)).setText(assitEntity
				.getPulisher());
		((TextView) findViewById(R.id.target)).setText(assitEntity.getTarget());
		((TextView) findViewById(R.id.prepare)).setText(assitEntity
				.getGetReady());
		((TextView) findViewById(R.id.operate)).setText(assitEntity
				.getOperate());
		((TextView) findViewById(R.id.tips)).setText(assitEntity.getNotice());

		// NewAssit, AssitList and this screen share the one image loader configured by the first
		// two.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fail)
				.showImageOnFail(R.drawable.fail).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// A fresh options object is built on each open. An empty or failing URL shows the fail
		// drawable, and both memory and disc caching are on.
		ImageLoader.getInstance().displayImage(assitEntity.getImgUrl(),
				(ImageView) findViewById(R.id.icon), options);

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void back() {
		finish();
		// Called after finish() so that the exit slides back the way the screen came in.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same finish-and-slide path as the button.
			back();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer that onPause ends under the same name.
		MobclickAgent.onPageStart("育儿助手详情页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("育儿助手详情页");
		MobclickAgent.onPause(this);
	}
}
