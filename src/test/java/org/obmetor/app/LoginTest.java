/*
 * Checks login and the screens reached from the main menu against the stub server, plus two
 * dialogs built directly on a Login activity. A good pair must leave a session in the User
 * singleton and land on Tile, while a refused pair and an unreachable proxy must each keep Login
 * open with their own toast. The network failure comes from pointing the proxy port at 1 for one
 * attempt and restoring it afterwards, so later tests still reach the stub.
 */
package org.obmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.lang.reflect.Field;

import org.junit.Test;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.activity.CheckWork;
import org.obmetor.app.activity.Login;
import org.obmetor.app.activity.NewAssit;
import org.obmetor.app.activity.Tile;
import org.obmetor.app.activity.VideoListActivity;
import org.obmetor.app.dialog.DialogUtil3;
import org.obmetor.app.dialog.NoticeAll;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandIn {

	@Test
	public void goodPairLandsOnTileWithTheSession() {
		Tile tile = login();
		// The session holds a 32-character token, the class id, and the server's time in seconds,
		// which must lie within a minute of the local clock.
		assertEquals(32, User.getUser().token.length());
		assertEquals("101", User.getUser().classid);
		long now = System.currentTimeMillis() / 1000;
		assertTrue(Math.abs(Long.parseLong(User.getUser().serverTime) - now) < 60);
		assertNotNull(tile.findViewById(R.id.tab1));
	}

	@Test
	public void refusalAndNetworkFailureKeepLoginWithAToast() {
		Login login = typeLogin("teacher", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No screen may have been started after the refused login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The finally block restores the port even when the wait fails, since the property is
		// shared by the whole run.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			ShadowToast.reset();
			typeLogin("teacher", "123456");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failure toast is the app's net_err string.
		assertEquals(login.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tileOpensTheHelperAttendanceAndVideos() {
		// Each open logs in again, so the three screens are reached from separate menus.
		open(R.id.tab1, NewAssit.class);
		open(R.id.tab2, CheckWork.class);
		open(R.id.tab3, VideoListActivity.class);
	}

	@Test
	public void dialogUtil3PresetsItsBarToAPercentage() {
		Activity activity = Robolectric.buildActivity(Login.class).setup().get();
		Dialog dialog = DialogUtil3.createLoadingDialog(activity, "上传中", 3, 8);
		// 3 of 8 is 37.5 percent, which the bar shows as 38.
		assertEquals(38, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
	}

	@Test
	public void noticeAllShowsItsPopup() throws Exception {
		Activity activity = Robolectric.buildActivity(Login.class).setup().get();
		NoticeAll notice = new NoticeAll(activity, activity.findViewById(R.id.login));
		// The popup is a private field read by reflection, and must already be showing once the
		// constructor returns.
		Field popup = NoticeAll.class.getDeclaredField("pwMyPopWindow");
		popup.setAccessible(true);
		assertTrue(((PopupWindow) popup.get(notice)).isShowing());
	}
}
