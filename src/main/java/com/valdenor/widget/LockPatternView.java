/*
 * Draws a 3x3 grid of dots and turns a touch drag into an ordered list of cells. Touch events add
 * cells to mPattern and mark them in mDrawn, and each step is reported to the OnPatternListener as
 * a fresh copy of the list. onDraw rebuilds the path through the cell centres, adds a line to the
 * finger while a drag is in progress, and draws the dots on top, all in the colour of the display
 * mode. Every ACTION_DOWN clears the previous pattern and resets the mode to Correct. ACTION_UP
 * leaves the finished pattern on screen until the next touch or clearPattern.
 */
package com.valdenor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern by dragging from dot to dot. The drawn
 * cells are reported to an OnPatternListener; the path is drawn in the colour of the display mode
 * (Correct or Wrong).
 */
public class LockPatternView extends View {

	/**
	 * One dot of the grid. There is a single instance per position, so cells and patterns can be
	 * compared with equals.
	 */
	public static class Cell {
		private static final Cell[][] sCells = new Cell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					sCells[row][column] = new Cell(row, column);
				}
			}
		}

		private final int mRow;
		private final int mColumn;

		private Cell(int row, int column) {
			mRow = row;
			mColumn = column;
		}

		public int getRow() {
			return mRow;
		}

		public int getColumn() {
			return mColumn;
		}

		public static Cell of(int row, int column) {
			// Row and column must each be 0 to 2; any other value indexes past sCells and throws
			// ArrayIndexOutOfBoundsException.
			return sCells[row][column];
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_DOT = Color.rgb(0xB0, 0xB0, 0xB0);
	private static final int COLOR_CORRECT = Color.rgb(0x2E, 0x9B, 0xE6);
	private static final int COLOR_WRONG = Color.rgb(0xE5, 0x39, 0x35);

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * Cells in drawing order, with capacity 9 because a cell is added at most once per pattern.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors mPattern by position so hit checks need no list scan; resetPattern and addCell keep
	 * the two in step.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mTactileFeedbackEnabled = true;
	/**
	 * Set from the first hit of a drag until ACTION_UP or a cancel; while set, addCell reports new
	 * cells and onDraw extends the path to mTouchX/mTouchY.
	 */
	private boolean mPatternInProgress = false;
	private float mTouchX = -1;
	private float mTouchY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setStyle(Paint.Style.STROKE);
		// Stroke width in pixels scales with density, e.g. 6 px at density 1 and 18 px at density
		// 3.
		mPathPaint.setStrokeWidth(6 * density);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	/**
	 * Shows the current pattern as correct or wrong.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	private void resetPattern() {
		mPattern.clear();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				mDrawn[row][column] = false;
			}
		}
		mPatternInProgress = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		// getDefaultSize gives the suggested minimum for an UNSPECIFIED spec, so taking the
		// minimum there could shrink the square; the constrained side is used instead.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = height;
		}
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		// A third of the padded width: with a 900 px width and 30 px padding on each side, cells
		// are 280 px wide and centerX(1) is 30 + 1.5 * 280 = 450.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int activeColor = (mDisplayMode == DisplayMode.Wrong) ? COLOR_WRONG : COLOR_CORRECT;
		float cellSize = Math.min(cellWidth(), cellHeight());
		// For a 300 px cell, idle dots get radius 30, drawn dots 45 and their halo about 85.7.
		float dotRadius = cellSize / 10f;
		float ringRadius = cellSize / 3.5f;

		if (!mPattern.isEmpty()) {
			mPath.rewind();
			Cell first = mPattern.get(0);
			mPath.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
			for (int i = 1; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
			}
			if (mPatternInProgress) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mPathPaint.setColor(activeColor);
			// setColor also sets alpha to the colour's own opaque value, so the translucency must
			// come after it.
			mPathPaint.setAlpha(160);
			canvas.drawPath(mPath, mPathPaint);
		}

		// Dots are drawn after the path so they sit on top of the line.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float x = centerX(column);
				float y = centerY(row);
				if (mDrawn[row][column]) {
					mDotPaint.setColor(activeColor);
					mDotPaint.setAlpha(60);
					canvas.drawCircle(x, y, ringRadius, mDotPaint);
					mDotPaint.setAlpha(255);
					canvas.drawCircle(x, y, dotRadius * 1.5f, mDotPaint);
				} else {
					mDotPaint.setColor(COLOR_DOT);
					canvas.drawCircle(x, y, dotRadius, mDotPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			mDisplayMode = DisplayMode.Correct;
			mTouchX = event.getX();
			mTouchY = event.getY();
			// A press outside every dot reports onPatternCleared; the pattern can still begin on a
			// later move over a dot.
			if (detectAndAddHit(mTouchX, mTouchY)) {
				startPattern();
			} else if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The last pass (i equal to getHistorySize) uses the current position; the batched
			// samples are checked first, so a fast drag still picks up each dot it crossed.
			for (int i = 0; i <= event.getHistorySize(); i++) {
				float x = (i < event.getHistorySize()) ? event.getHistoricalX(i) : event.getX();
				float y = (i < event.getHistorySize()) ? event.getHistoricalY(i) : event.getY();
				mTouchX = x;
				mTouchY = y;
				boolean wasEmpty = mPattern.isEmpty();
				// startPattern runs only after the first cell is in the list, so its
				// onPatternCellAdded call includes that cell; addCell stays silent until
				// mPatternInProgress is set.
				if (detectAndAddHit(x, y) && wasEmpty) {
					startPattern();
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mPattern.isEmpty()) {
				// Clearing the flag removes the line to the finger, but the cells stay drawn.
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel clears only a drag in progress; a finished pattern stays on screen.
			if (mPatternInProgress) {
				resetPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
				invalidate();
			}
			return true;
		}
		return false;
	}

	private void startPattern() {
		mPatternInProgress = true;
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternStart();
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	/**
	 * Adds the dot under (x, y) when it is not drawn yet. Passing straight over a dot (for example
	 * from the top-left to the top-right corner) adds the dot in between first. Returns whether a
	 * dot was added.
	 */
	private boolean detectAndAddHit(float x, float y) {
		Cell hit = hitCell(x, y);
		if (hit == null || mDrawn[hit.getRow()][hit.getColumn()]) {
			return false;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int rowDelta = hit.getRow() - last.getRow();
			int columnDelta = hit.getColumn() - last.getColumn();
			// Even steps on both axes mean a dot lies halfway on a straight line: (0,0) to (0,2)
			// gives (0,1), and (2,2) to (0,0) gives deltas -2 and (1,1). A move such as (0,0) to
			// (1,2) has an odd step and adds nothing in between.
			if (rowDelta % 2 == 0 && columnDelta % 2 == 0) {
				Cell middle = Cell.of(last.getRow() + rowDelta / 2, last.getColumn() + columnDelta / 2);
				if (!mDrawn[middle.getRow()][middle.getColumn()]) {
					addCell(middle);
				}
			}
		}
		addCell(hit);
		return true;
	}

	private void addCell(Cell cell) {
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mPatternInProgress && mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
		if (mTactileFeedbackEnabled) {
			// The flags make the vibration ignore the view's and the system's haptic settings, so
			// only mTactileFeedbackEnabled decides.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * The dot whose touch area (the inner 70% of its grid square) contains (x, y), or null.
	 */
	private Cell hitCell(float x, float y) {
		float cellWidth = cellWidth();
		float cellHeight = cellHeight();
		// floor keeps points just left of or above the grid negative: x - paddingLeft = -5 gives
		// column -1, not 0.
		int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
		int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		// With 300 px cells the limit is 105 px, so a point 100 px from the centre is a hit and
		// one 110 px away is not; a drag can pass between dots without picking them up.
		if (Math.abs(x - centerX(column)) > cellWidth * 0.35f || Math.abs(y - centerY(row)) > cellHeight * 0.35f) {
			return null;
		}
		return Cell.of(row, column);
	}
}
