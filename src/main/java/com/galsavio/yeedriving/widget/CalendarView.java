package com.galsavio.yeedriving.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month grid drawn on a canvas: a row of week day names, then six weeks starting on Sunday. Days
 * of the shown month are dark, the spill-over days of the months around it light. Days given
 * through setGrayPointDay, setRedPointDay and setGreenPointDay get a dot of that colour under the
 * number. A tap on a day of the shown month selects it and tells the OnCalendarClickListener; with
 * setSelectMore(true) two taps pick a range.
 */
public class CalendarView extends View {

	/** selectedStartDate and selectedEndDate are the range (the same day in single mode), downDate the day tapped. */
	public interface OnCalendarClickListener {
		void OnCalendarItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	/**
	 * The names start on Sunday, matching the grid's first column.
	 */
	private static final String[] WEEK_TEXT = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
	private static final int COLOR_TEXT_OTHER_MONTH = Color.rgb(0xCC, 0xCC, 0xCC);
	private static final int COLOR_WEEK_TEXT = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_TODAY = Color.rgb(0xFF, 0x8C, 0x00);
	private static final int COLOR_SELECTED_BG = Color.rgb(0xFF, 0x8C, 0x00);
	private static final int COLOR_RANGE_BG = Color.rgb(0xFF, 0xE0, 0xB2);
	private static final int COLOR_POINT_GRAY = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_POINT_RED = Color.rgb(0xE5, 0x39, 0x35);
	private static final int COLOR_POINT_GREEN = Color.rgb(0x43, 0xA0, 0x47);
	private static final int COLOR_LINE = Color.rgb(0xE5, 0xE5, 0xE5);

	/** Any day of the shown month. */
	private Date curDate;
	/**
	 * today is fixed when the view is built, so a view kept past midnight still marks the earlier
	 * day.
	 */
	private final Date today;
	private Date downDate;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private boolean selectMore = false;
	/** In range mode: true after the first tap of a range. */
	private boolean completed = true;
	private OnCalendarClickListener onItemClickListener;

	/**
	 * The lists are kept as given, not copied. The setters don't redraw, so new dots appear at the
	 * next draw.
	 */
	private List<Date> grayPointDays = new ArrayList<Date>();
	private List<Date> redPointDays = new ArrayList<Date>();
	private List<Date> greenPointDays = new ArrayList<Date>();

	/** The 42 cells of the grid, day by day from the Sunday on or before the 1st. */
	private final Date[] cellDates = new Date[ROWS * COLUMNS];
	private final boolean[] cellInMonth = new boolean[ROWS * COLUMNS];

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		today = dayOnly(new Date());
		curDate = today;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	// ---------------------------------------------------------------- month

	/** Shows the month that holds this date. */
	public void setCalendarData(Date date) {
		// Cells hold local midnights, so the date is reduced to its day for the equals checks in
		// onDraw.
		curDate = dayOnly(date);
		invalidate();
	}

	/** The shown month as "yyyy-M", e.g. "2015-1". */
	public String getYearAndmonth() {
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
	}

	/** Shows the month before and returns it as getYearAndmonth does. */
	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	/** Shows the month after and returns it as getYearAndmonth does. */
	public String clickRightMonth() {
		return moveMonth(1);
	}

	private String moveMonth(int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);
		// The month moves from the 1st, so curDate ends on the 1st of the new month whatever day
		// it was on.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		curDate = c.getTime();
		invalidate();
		return getYearAndmonth();
	}

	// ---------------------------------------------------------------- marks and selection

	/** Days to mark with a gray dot. */
	public void setGrayPointDay(List<Date> days) {
		grayPointDays = days == null ? new ArrayList<Date>() : days;
	}

	/** Days to mark with a red dot. */
	public void setRedPointDay(List<Date> days) {
		redPointDays = days == null ? new ArrayList<Date>() : days;
	}

	/** Days to mark with a green dot. */
	public void setGreenPointDay(List<Date> days) {
		greenPointDays = days == null ? new ArrayList<Date>() : days;
	}

	/** true: two taps pick a range; false: a tap picks one day. */
	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnCalendarClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// ---------------------------------------------------------------- measure and draw

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a set height: a header row of half a cell and six square-ish rows.
		float cell = width / (float) COLUMNS;
		// For example, a width of 700 gives cells of 100, a wanted height of 60 + 480 = 540. The
		// parent's height spec can override this.
		int wanted = (int) (cell * 0.6f + cell * 0.8f * ROWS);
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	private float cellWidth() {
		return getWidth() / (float) COLUMNS;
	}

	/** The week row takes the height of 0.6 of a day row. */
	private float weekRowHeight() {
		// Height is split into ROWS + 0.6 parts. A height of 660 gives day rows of 100 and a week
		// row of 60.
		return getHeight() / (ROWS + 0.6f) * 0.6f;
	}

	private float dayRowHeight() {
		return getHeight() / (ROWS + 0.6f);
	}

	private void fillCells() {
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);
		int month = c.get(Calendar.MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK counts Sunday as 1. When the 1st is a Wednesday (4), the grid starts 3 days
		// earlier; when it is a Sunday, the grid starts on the 1st.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < cellDates.length; i++) {
			// curDate is a midnight and days are added by calendar day, so every cell stays a
			// local midnight and compares equal to selected dates and today.
			cellDates[i] = c.getTime();
			// Comparing the month alone is enough, since 42 cells cannot reach the same month of
			// another year.
			cellInMonth[i] = c.get(Calendar.MONTH) == month;
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cells are rebuilt on every draw because the month may have changed since the last one.
		fillCells();
		float cellW = cellWidth();
		float weekH = weekRowHeight();
		float rowH = dayRowHeight();

		// week day names
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(weekH * 0.5f);
		paint.setColor(COLOR_WEEK_TEXT);
		for (int i = 0; i < COLUMNS; i++) {
			drawCentredText(canvas, WEEK_TEXT[i], cellW * i + cellW / 2, weekH / 2);
		}
		paint.setColor(COLOR_LINE);
		paint.setStrokeWidth(1);
		canvas.drawLine(0, weekH, getWidth(), weekH, paint);

		// The circle takes 0.42 of the smaller cell side. The dot is at least 2 dp, so it stays
		// visible in small cells.
		float radius = Math.min(cellW, rowH) * 0.42f;
		float pointRadius = Math.max(2 * density, radius * 0.12f);
		for (int i = 0; i < cellDates.length; i++) {
			Date date = cellDates[i];
			float cx = cellW * (i % COLUMNS) + cellW / 2;
			float cy = weekH + rowH * (i / COLUMNS) + rowH / 2;

			boolean isSelected = false;
			boolean inRange = false;
			// Spill-over days never show a selection, even when their date is selected.
			if (cellInMonth[i] && selectedStartDate != null) {
				// In single mode, or in range mode before the second tap, only the start day is
				// marked.
				if (selectedEndDate == null || !selectMore) {
					isSelected = date.equals(selectedStartDate);
				} else {
					isSelected = date.equals(selectedStartDate) || date.equals(selectedEndDate);
					// The two ends are left out of the range fill because they already get the
					// full selected circle.
					inRange = date.after(selectedStartDate) && date.before(selectedEndDate);
				}
			}
			if (isSelected || inRange) {
				paint.setColor(isSelected ? COLOR_SELECTED_BG : COLOR_RANGE_BG);
				canvas.drawCircle(cx, cy, radius, paint);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(date);
			String text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			int textColor;
			if (!cellInMonth[i]) {
				textColor = COLOR_TEXT_OTHER_MONTH;
			} else if (isSelected) {
				textColor = Color.WHITE;
			} else if (date.equals(today)) {
				textColor = COLOR_TODAY;
			} else {
				textColor = COLOR_TEXT;
			}
			paint.setColor(textColor);
			paint.setTextSize(rowH * 0.36f);
			// The number sits 0.06 of a row above centre, leaving room for the dot 0.25 below
			// centre.
			drawCentredText(canvas, text, cx, cy - rowH * 0.06f);

			// The dot of the day; a day in more than one list shows the last colour: gray, red, green.
			if (cellInMonth[i]) {
				Integer pointColor = null;
				if (containsDay(grayPointDays, date)) pointColor = COLOR_POINT_GRAY;
				if (containsDay(redPointDays, date)) pointColor = COLOR_POINT_RED;
				if (containsDay(greenPointDays, date)) pointColor = COLOR_POINT_GREEN;
				if (pointColor != null) {
					// On a selected day the dot is white so it shows on the orange circle.
					paint.setColor(isSelected ? Color.WHITE : pointColor);
					canvas.drawCircle(cx, cy + rowH * 0.25f, pointRadius, paint);
				}
			}
		}
	}

	private void drawCentredText(Canvas canvas, String text, float cx, float cy) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting the half-sum of ascent and descent centres the glyphs
		// on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN must return true, or the view never receives the UP that picks the day.
			return true;
		case MotionEvent.ACTION_UP:
			int index = cellIndexAt(event.getX(), event.getY());
			// Only days of the shown month can be picked: the caller looks a tapped day up in the
			// month it loaded.
			if (index >= 0 && cellInMonth[index]) {
				onDayClicked(cellDates[index]);
			}
			return true;
		}
		// Other actions, such as CANCEL, fall through to View's own handling.
		return super.onTouchEvent(event);
	}

	private int cellIndexAt(float x, float y) {
		if (getWidth() == 0 || getHeight() == 0) {
			return -1;
		}
		// The cells are refilled because the month may have changed since the last draw.
		fillCells();
		float weekH = weekRowHeight();
		if (y < weekH || y >= getHeight() || x < 0 || x >= getWidth()) {
			return -1;
		}
		int column = (int) (x / cellWidth());
		int row = (int) ((y - weekH) / dayRowHeight());
		// Float rounding at the right or bottom edge can yield column 7 or row 6.
		if (column >= COLUMNS || row >= ROWS) {
			return -1;
		}
		return row * COLUMNS + column;
	}

	private void onDayClicked(Date date) {
		downDate = date;
		if (selectMore) {
			if (completed) {
				selectedStartDate = date;
				selectedEndDate = null;
				completed = false;
			} else {
				// A second tap before the start swaps the ends. A second tap on the start day
				// gives a one-day range.
				if (date.before(selectedStartDate)) {
					selectedEndDate = selectedStartDate;
					selectedStartDate = date;
				} else {
					selectedEndDate = date;
				}
				completed = true;
			}
		} else {
			selectedStartDate = date;
			selectedEndDate = date;
		}
		invalidate();
		// In range mode the listener hears of a range once both ends are picked.
		if (onItemClickListener != null && (!selectMore || completed)) {
			onItemClickListener.OnCalendarItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}

	// ---------------------------------------------------------------- dates

	/** The date at midnight, local time, as DateTimeUtil.getDateByString gives days. */
	private static Date dayOnly(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static boolean containsDay(List<Date> days, Date day) {
		for (Date d : days) {
			if (d != null && dayOnly(d).equals(day)) {
				return true;
			}
		}
		return false;
	}
}
