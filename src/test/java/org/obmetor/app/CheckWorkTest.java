/*
 * Checks the attendance flow against the stub server: the roll call grid, saving today's absences,
 * the statistics tabs, the month calendar and the per-child counts. saveAbsent brings the grid to
 * a wanted state by tapping only cells whose status differs, and every later test starts from a
 * save, so the server holds a known set of absent children for today. tab reaches a statistics tab
 * as the app would and builds that tab's activity from the intent the tab host holds.
 */
package org.obmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.obmetor.Login.R;
import org.obmetor.app.MyWidget.CalendarView;
import org.obmetor.app.Singleton.Student;
import org.obmetor.app.activity.AbsenceActivity;
import org.obmetor.app.activity.CalendarActivity;
import org.obmetor.app.activity.CheckWork;
import org.obmetor.app.activity.CheckWorkTjActivity;
import org.obmetor.app.activity.PersonTjActivity;
import org.obmetor.app.adapter.CheckWorkGridViewAdapter;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CheckWorkTest extends StandIn {
	/**
	 * Today's date as yyyy-MM-dd, taken once when the class loads.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	private static String status(ListAdapter adapter, int position) {
		// In these tests a status of "0" marks an absent child and "1" a present one.
		return ((Student) adapter.getItem(position)).getStatus();
	}

	/** Opens the roll call, taps the children so that just those at the positions are absent, saves. */
	private static CheckWork saveAbsent(Integer... positions) {
		CheckWork checkWork = open(R.id.tab2, CheckWork.class);
		GridView grid = (GridView) checkWork.findViewById(R.id.gridView);
		ListAdapter adapter = loaded(grid);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A cell is tapped only when its absence disagrees with whether its position was asked
			// for, so calling with no positions marks everyone present; for example saveAbsent(1,
			// 4) on an all-present grid taps positions 1 and 4 only.
			if ("0".equals(status(adapter, i)) != Arrays.asList(positions).contains(i)) {
				View cell = adapter.getView(i, null, grid);
				grid.performItemClick(cell, i, i);
				// After each tap the absence mark must be visible exactly when the status reads
				// absent.
				assertEquals(View.VISIBLE == cell.findViewById(R.id.absence).getVisibility(),
						"0".equals(status(adapter, i)));
			}
		}
		// Resetting first makes the wait below match this save's toast, not an earlier one with
		// the same text.
		ShadowToast.reset();
		checkWork.findViewById(R.id.savebtn).performClick();
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		return checkWork;
	}

	/** Opens the statistics from the roll call and starts the activity of one of its tabs. */
	private static <T extends android.app.Activity> T tab(String tag, Class<T> screen) {
		// Child 2 is saved absent so the statistics have exactly one absence for today.
		saveAbsent(2).findViewById(R.id.select).performClick();
		CheckWorkTjActivity tj = follow(CheckWorkTjActivity.class);
		// The tab's content is read as an intent and its target class checked before the activity
		// is built from it.
		Intent content = shadowOf(shadowOf(tj.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(screen.getName(), content.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, content).setup().get();
		// Idling runs work posted during setup before the caller reads the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void rollCallTogglesAndSavesTheAbsentChildren() {
		// The date line must show today in Chinese form with the weekday after three spaces.
		CheckWork checkWork = saveAbsent(1, 4);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日   EEEE", Locale.CHINA).format(new Date()),
				((TextView) checkWork.findViewById(R.id.timetext)).getText().toString());

		// A fresh roll call reloads from the server, so the statuses below prove the save reached
		// it.
		GridView grid = (GridView) open(R.id.tab2, CheckWork.class).findViewById(R.id.gridView);
		ListAdapter reloaded = loaded(grid);
		assertEquals(6, reloaded.getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 1 || i == 4 ? "0" : "1", status(reloaded, i));
		}
		// A recycled cell and the ids follow the student of each position.
		View cell = reloaded.getView(0, null, grid);
		reloaded.getView(3, cell, grid);
		assertSame(reloaded.getItem(3), ((CheckWorkGridViewAdapter.ViewHolder) cell.getTag()).student);
		assertEquals(1002, reloaded.getItemId(1));
		// Saving with no positions taps every absent child back, so the next reload must show all
		// six present.
		saveAbsent();
		ListAdapter cleared = loaded((GridView) open(R.id.tab2, CheckWork.class)
				.findViewById(R.id.gridView));
		for (int i = 0; i < 6; i++) {
			assertEquals("1", status(cleared, i));
		}
	}

	@Test
	public void statisticsButtonsSwitchTheTabs() {
		saveAbsent().findViewById(R.id.select).performClick();
		CheckWorkTjActivity tj = follow(CheckWorkTjActivity.class);
		TabHost tabs = tj.getTabHost();
		// TA1 is the by-month tab and is current when the statistics open.
		assertEquals("TA1", tabs.getCurrentTabTag());
		Button byPerson = (Button) tj.findViewById(R.id.byperson);
		byPerson.performClick();
		assertEquals("TA2", tabs.getCurrentTabTag());
		// The chosen button turns red and the other returns to white, as the checks after each
		// switch show.
		assertEquals(tj.getColor(R.color.red), byPerson.getCurrentTextColor());
		tj.findViewById(R.id.bymonth).performClick();
		assertEquals("TA1", tabs.getCurrentTabTag());
		assertEquals(tj.getColor(R.color.white), byPerson.getCurrentTextColor());
	}

	private static void tap(CalendarView calendar, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Turns a day of the current month into a cell index, the first of the month sitting in
		// its weekday's column with Sunday as 0; if the first is a Wednesday (DAY_OF_WEEK 4), day
		// 10 gives 3 + 9 = 12, column 5 of week row 1.
		int index = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		float x = (index % 7 + 0.5f) * calendar.getWidth() / 7;
		// The height is split into seven rows with one row before the dates, so week row r is
		// centred at r + 1.5 sevenths; x is likewise the centre of the column.
		float y = (index / 7 + 1.5f) * calendar.getHeight() / 7;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make one tap for the calendar's touch handling.
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static long replies() {
		// Counts the successful replies CalendarActivity has logged under its tag, recognised by
		// JSON text that opens with a succ key.
		return ShadowLog.getLogsForTag("CalendarActivity ==>>").stream()
				.filter(log -> log.msg.startsWith("{\"succ\"")).count();
	}

	@Test
	public void calendarMarksTheSavedDayAndStopsAtTheCurrentMonth() {
		CalendarActivity month = tab("TA1", CalendarActivity.class);
		CalendarView calendar = (CalendarView) month.findViewById(R.id.calendar);
		// The dates stay null until the month's reply arrives, then hold one date, today, from the
		// save made in tab.
		waitFor(() -> calendar.getAbsenceDates() != null);
		assertEquals(1, calendar.getAbsenceDates().length);
		assertEquals(TODAY, new SimpleDateFormat("yyyy-MM-dd").format(calendar.getAbsenceDates()[0]));

		View left = month.findViewById(R.id.calendarLeft);
		View right = month.findViewById(R.id.calendarRight);
		TextView center = (TextView) month.findViewById(R.id.calendarCenter);
		String thisMonth = new SimpleDateFormat("yyyy年MM月").format(new Date());
		assertEquals(thisMonth, center.getText().toString());
		// On the current month the right arrow is disabled, so the calendar cannot move past it.
		assertFalse(right.isEnabled());
		left.performClick();
		assertTrue(right.isEnabled());
		// The previous month has no saved absences, so its reply empties the dates.
		waitFor(() -> calendar.getAbsenceDates().length == 0);
		right.performClick();
		assertEquals(thisMonth, center.getText().toString());
		assertFalse(right.isEnabled());
		waitFor(() -> calendar.getAbsenceDates().length == 1);
		// Quick taps: the month left behind is no longer answered.
		long replies = replies();
		left.performClick();
		right.performClick();
		// After the first new reply, half a second more lets any reply for the skipped month
		// arrive before the total is checked to have risen by only one.
		waitFor(() -> replies() > replies);
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(replies + 1, replies());
		assertEquals(1, calendar.getAbsenceDates().length);

		// A month entry whose time did not parse leaves an empty slot.
		calendar.setAbsenceDates(new Date[] {null, calendar.getAbsenceDates()[0]});
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Any other day has no absence and gives the toast; day 2 stands in when today is the
		// first.
		tap(calendar, today == 1 ? 2 : 1);
		assertEquals("该日没有缺勤的学生！", ShadowToast.getTextOfLatestToast());
		tap(calendar, today);
		AbsenceActivity absence = follow(AbsenceActivity.class);
		// The heading is the tapped date with the first dash turned into 年, the second into 月, and
		// 日 added.
		assertEquals(TODAY.replaceFirst("-", "年").replace("-", "月") + "日",
				((TextView) absence.findViewById(R.id.timetext)).getText().toString());
		GridView grid = (GridView) absence.findViewById(R.id.gridView);
		ListAdapter adapter = loaded(grid);
		assertEquals("0", status(adapter, 2));
		View cell = adapter.getView(2, null, grid);
		// Child 2's name takes the absence background while the separate absence mark stays
		// invisible in this view.
		assertEquals(absence.getColor(R.color.absencetextbg),
				((ColorDrawable) cell.findViewById(R.id.nametext).getBackground()).getColor());
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.absence).getVisibility());
		assertEquals("1", status(adapter, 0));
	}

	@Test
	public void perChildCountsPutTheAbsentFirst() {
		// The child saved absent comes first with a count of 1, and every other child shows the
		// full-attendance text.
		PersonTjActivity person = tab("TA2", PersonTjActivity.class);
		GridView grid = (GridView) person.findViewById(R.id.gridView);
		ListAdapter adapter = loaded(grid);
		assertEquals(6, adapter.getCount());
		assertEquals("张乐乐", ((Student) adapter.getItem(0)).getUname());
		assertEquals("1", text(adapter.getView(0, null, grid), R.id.count));
		for (int i = 1; i < 6; i++) {
			assertEquals("全勤", ((Student) adapter.getItem(i)).getCountStr());
		}
		// This tab also opens on the current month, so its right arrow is disabled.
		assertFalse(person.findViewById(R.id.calendarRight).isEnabled());
	}
}
