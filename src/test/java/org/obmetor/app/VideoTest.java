/*
 * Checks the video list against the stub server: pages of five loaded by tapping the more text,
 * playback in a web view, and the return to Login on an unknown token. The local loaded waits for
 * a given item count, not just an adapter, because the same adapter grows as pages arrive.
 */
package org.obmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.activity.Login;
import org.obmetor.app.activity.PlayVideoByJsActivity;
import org.obmetor.app.activity.VideoListActivity;

public class VideoTest extends StandIn {

	private static ListAdapter loaded(VideoListActivity list, int count) {
		GridView grid = (GridView) list.findViewById(R.id.grid0);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid.getAdapter();
	}

	@Test
	public void moreLoadsTheNextPageUntilNoneIsLeft() {
		VideoListActivity list = open(R.id.tab3, VideoListActivity.class);
		TextView more = (TextView) list.findViewById(R.id.tv_no_comment);
		ListAdapter adapter = loaded(list, 5);
		// Twelve videos in all: after five, seven remain; after ten, two; at twelve none, and the
		// more text stops being clickable.
		assertEquals("还有7条点击查看", more.getText().toString());
		more.performClick();
		loaded(list, 10);
		assertEquals("还有2条点击查看", more.getText().toString());
		more.performClick();
		loaded(list, 12);
		assertEquals("还有0条点击查看", more.getText().toString());
		assertFalse(more.isClickable());
		assertEquals("班级活动视频12", text(adapter.getView(11, null, null), R.id.text));
	}

	@Test
	public void aTappedVideoPlaysAndTheListKeepsItsCounts() {
		VideoListActivity list = open(R.id.tab3, VideoListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.grid0);
		ListAdapter adapter = loaded(list, 5);
		grid.performItemClick(adapter.getView(4, null, grid), 4, 4);
		// The request is peeked, not taken, so follow can still consume it, and kept to hand a
		// result back later.
		Intent played = shadowOf(list).peekNextStartedActivityForResult().intent;
		PlayVideoByJsActivity player = follow(PlayVideoByJsActivity.class);
		WebView web = (WebView) player.findViewById(R.id.webView);
		// Item 4 plays its own URL in the player's web view, with JavaScript on.
		assertEquals("http://app.kidsfeed.example/app_feed/video/v5.mp4", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
		// A cancelled result handed back to the list must leave the fifth item's counts as they
		// were.
		shadowOf(list).receiveResult(played, Activity.RESULT_CANCELED, null);
		View cell = adapter.getView(4, null, grid);
		assertEquals("5", text(cell, R.id.noticeAppre));
		assertEquals("1", text(cell, R.id.noticeComment));
	}

	@Test
	public void anUnknownTokenEndsAtLogin() {
		login().findViewById(R.id.tab3).performClick();
		// The token is replaced after the tap but before follow builds the list, so the list's
		// first request carries it.
		User.getUser().token = "expired";
		VideoListActivity list = follow(VideoListActivity.class);
		follow(Login.class);
		assertTrue(list.isFinishing());
	}
}
