/*
 * Draws the month held in `month` on a 7 by 7 grid, each cell a seventh of the width and of the
 * height. Row 0 holds the weekday names and rows 1 to 6 hold the days. onDraw places each day by
 * its offset from the weekday of the 1st, and onTouchEvent inverts that same mapping to find the
 * tapped day. setCalendarData, clickLeftMonth and clickRightMonth move `month` and redraw.
 * setAbsenceDates does not redraw, so new dates appear on the next onDraw.
 */
package org.obmetor.app.MyWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month as a grid of days, Sunday first, under a row of weekday names. Each absence date of the
 * shown month is marked, and a tapped day is handed to the OnItemClickListener.
 */
public class CalendarView extends View {
	/**
	 * Indexed by column, so index 0 is the Sunday column that firstColumn counts from.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/** The first day of the shown month. */
	private Calendar month = Calendar.getInstance();
	private boolean selectMore;
	private Date[] absenceDates;
	private OnItemClickListener onItemClickListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate,
				Date downDate);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
	}

	public void setCalendarData(Date date) {
		month.setTime(date);
		// Pinning the day to 1 lets DAY_OF_WEEK give the first column. It also keeps add(MONTH)
		// from clamping, as it would when moving from a 31st into a shorter month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	/** The shown month as "yyyy-MM". */
	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		// Because the day is 1, stepping back never clamps, and stepping back from January also
		// lowers the year.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public Date[] getAbsenceDates() {
		return absenceDates;
	}

	public void setAbsenceDates(Date[] absenceDates) {
		this.absenceDates = absenceDates;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** The column of the 1st of the shown month, 0 for Sunday. */
	private int firstColumn() {
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this gives 0 to 6.
		return month.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * A linear scan over the dates, comparing year, month and day in the default time zone. A null
	 * array means no absences, and null entries are skipped.
	 */
	private boolean isAbsent(int day) {
		if (absenceDates == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		for (Date d : absenceDates) {
			if (d == null) {
				continue;
			}
			c.setTime(d);
			if (c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& c.get(Calendar.MONTH) == month.get(Calendar.MONTH)
					&& c.get(Calendar.DAY_OF_MONTH) == day) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One header row plus up to six week rows. A 31-day month whose 1st is a Saturday reaches
		// index 6 + 30 = 36, which is week row 5 and grid row 6.
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cellH / 3);
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH * 0.6f, paint);
		}
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// For example, a 1st on Wednesday gives firstColumn 3. Day 10 then has index 12, so it
			// sits in column 5 with y = cellH * 2.5, the third grid row.
			int index = firstColumn() + day - 1;
			float x = cellW * (index % 7 + 0.5f);
			float y = cellH * (index / 7 + 1.5f);
			if (isAbsent(day)) {
				paint.setColor(Color.RED);
				// A filled circle of 40% of the smaller cell side. The day number is then drawn
				// over it in white.
				canvas.drawCircle(x, y, Math.min(cellW, cellH) * 0.4f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}
			// drawText places text on its baseline, so the number is lowered by an eighth of a
			// cell to sit roughly centred on y.
			canvas.drawText(String.valueOf(day), x, y + cellH / 8, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lifting of a finger selects a day. Every event returns true, which consumes
		// ACTION_DOWN and so makes the view receive the later ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& onItemClickListener != null) {
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight());
			// The inverse of onDraw's mapping. With firstColumn 3, a tap in grid row 2, column 5
			// gives 1 * 7 + 5 - 3 + 1 = 10.
			int day = (row - 1) * 7 + col - firstColumn() + 1;
			// The header row, the blank cells before the 1st and after the last day fall outside
			// the range and are ignored. col < 7 excludes a tap exactly on the right edge, where x
			// * 7 / width is 7.
			if (row >= 1 && col < 7
					&& day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				// A clone is used so that `month` keeps its day pinned to 1.
				Calendar c = (Calendar) month.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				Date downDate = c.getTime();
				// The same date is passed as the start, the end and the tapped date.
				onItemClickListener.OnItemClick(downDate, downDate, downDate);
			}
		}
		return true;
	}
}
