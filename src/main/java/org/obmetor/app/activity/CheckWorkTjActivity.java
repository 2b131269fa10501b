/*
 * Hosts the attendance statistics as two tabs: "TA1" runs CalendarActivity for the monthly view
 * and "TA2" runs PersonTjActivity for the per-person view. The month and person buttons swap their
 * colours and backgrounds and switch the current tab. Leaving through the back button or the back
 * key resets the User singleton's tjCurrTime to 0. onPause plays either a transition stored in
 * AnimationUtil or the default slide.
 */
package org.obmetor.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.demkids.utils.AnimationUtil;
import com.umeng.analytics.MobclickAgent;

import org.obmetor.Login.R;
import org.obmetor.app.Singleton.User;

public class CheckWorkTjActivity extends TabActivity {

	private String tag = "CheckWorkTjActivity==>>";
	
	private Button month_btn;// 按月查看按钮

	private Button person_btn;// 按人查看按钮

	private ImageButton backBtn;// 返回按钮

	/**
	 * Static so that other classes can reach the same TabHost; it is set again on each onCreate.
	 */
	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tj);
		DemoApplication.getInstance().addActivity(this);
		tabHost = getTabHost();
		setTabs();
		// Opens on the monthly tab, which matches the initial state of the month button.
		tabHost.setCurrentTabByTag("TA1");
		month_btn = (Button) findViewById(R.id.bymonth);
		month_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected button gets red text and the bymonth_btn background, while the
				// other gets white text and byperson_btn.
				month_btn.setTextColor(getResources().getColor(R.color.red));
				month_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bymonth_btn));
				person_btn.setTextColor(getResources().getColor(R.color.white));
				person_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.byperson_btn));
				tabHost.setCurrentTabByTag("TA1");
				MobclickAgent.onEvent(CheckWorkTjActivity.this, "db-click",
						"按月查看");
			}
		});

		person_btn = (Button) findViewById(R.id.byperson);
		person_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				person_btn.setTextColor(getResources().getColor(R.color.red));
				person_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bymonth_btn));
				month_btn.setTextColor(getResources().getColor(R.color.white));
				month_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.byperson_btn));
				tabHost.setCurrentTabByTag("TA2");
				MobclickAgent.onEvent(CheckWorkTjActivity.this, "db-click",
						"按人查看");
			}
		});

		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User.getUser().tjCurrTime = 0;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	/**
	 * Both tabs must be added before setCurrentTabByTag is called in onCreate, since that call
	 * looks tabs up by these tags.
	 */
	private void setTabs() {
		Intent intent1 = new Intent(this, CalendarActivity.class);
		Intent intent2 = new Intent(this, PersonTjActivity.class);
		tabHost.addTab(tabHost.newTabSpec("TA1").setIndicator("Ta1")
				.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec("TA2").setIndicator("Ta2")
				.setContent(intent2));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same reset as the back button, so CheckWork and the tabs begin from a cleared
			// statistics time.
			User.getUser().tjCurrTime = 0;
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return false;
		}
		return false;
	}
	
	   @Override
	   protected void onPause() {
			super.onPause();
			// Uses the pair stored in AnimationUtil only when both are non-zero, then clears it so
			// the next pause falls back to the default slide.
			if(AnimationUtil.ANIM_IN!=0&&AnimationUtil.ANIM_OUT!=0){
				overridePendingTransition(AnimationUtil.ANIM_IN,
						AnimationUtil.ANIM_OUT);
				AnimationUtil.clear();
				}
			else {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}

}
