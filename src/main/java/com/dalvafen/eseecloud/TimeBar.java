package com.dalvafen.eseecloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A horizontal time ruler. The middle line marks the current time and the bar shows one hour
 * around it (half an hour each side, as TimeView's side labels say), with a scale mark every ten
 * minutes and the recorded segments drawn under the scale. Dragging moves the time under the
 * middle line; lifting the finger picks it.
 */
@SuppressLint("SimpleDateFormat")
public class TimeBar extends View {

	/** The time the bar shows across its width, in milliseconds. */
	private static final long SHOWN_TIME = 60 * 60 * 1000;
	/** The time between two scale marks, in milliseconds. */
	private static final long SCALE_TIME = 10 * 60 * 1000;

	/** The time under the middle line, in milliseconds. */
	private long mCenterTime = System.currentTimeMillis();
	/** Milliseconds per pixel, from the width. */
	private float mSliderStep;
	/**
	 * The x of the previous touch event. Each move shifts the time by the distance since then, not
	 * since the finger went down.
	 */
	private float mLastX;
	private final List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();
	/** Left and right x of each segment, set by updateFileListPos. */
	private final List<float[]> mFileInfoPos = new ArrayList<float[]>();
	/** x and label of each scale mark, set by updateScalePos. */
	private final List<Float> mScalePos = new ArrayList<Float>();
	private final List<String> mScaleText = new ArrayList<String>();
	/**
	 * Formats in the default time zone, the same zone whose offset updateScalePos rounds in.
	 */
	private final SimpleDateFormat mScaleFormat = new SimpleDateFormat("HH:mm");
	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrigonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFileInfoPaint = new Paint();
	private final Path mTrigonPath = new Path();
	private TimePickedCallBack mTimePickedCallBack;
	private OnActionMoveCallback mOnActionMoveCallback;
	private OnHandTouchCallback mOnHandTouchCallback;

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScalePaint.setColor(Color.GRAY);
		mScalePaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
		mScalePaint.setTextAlign(Paint.Align.CENTER);
		mTrigonPaint.setColor(Color.RED);
		mFileInfoPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
	}

	public void setTimeBarCallback(TimePickedCallBack callBack) {
		mTimePickedCallBack = callBack;
	}

	public void setOnActionMoveCallback(OnActionMoveCallback callback) {
		mOnActionMoveCallback = callback;
	}

	public void setOnHandTouchCallback(OnHandTouchCallback callback) {
		mOnHandTouchCallback = callback;
	}

	public void setmScaleColor(int color) {
		mScalePaint.setColor(color);
		invalidate();
	}

	public void setTrigonColor(int color) {
		mTrigonPaint.setColor(color);
		invalidate();
	}

	public void setFileInfoColor(int color) {
		mFileInfoPaint.setColor(color);
		invalidate();
	}

	/** Moves the middle line to the given time. */
	public void setCurrentTime(Calendar calendar) {
		mCenterTime = calendar.getTimeInMillis();
		updateScalePos();
		updateFileListPos();
	}

	/** Moves the middle line on by offset seconds. */
	public void updateMiddleLineTime(long offset) {
		mCenterTime += offset * 1000;
		updateScalePos();
		updateFileListPos();
	}

	/** Removes all segments. */
	public void reset() {
		mFileInfoList.clear();
		updateFileListPos();
	}

	public void addFileInfoList(List<FileInfo> fileInfoList) {
		mFileInfoList.addAll(fileInfoList);
		updateFileListPos();
	}

	public void addFileInfo(int type, Calendar start, Calendar end) {
		mFileInfoList.add(new FileInfo(type, start, end));
		updateFileListPos();
	}

	/** Places the scale marks that fall on the bar, at whole ten minutes of local time. */
	public void updateScalePos() {
		mScalePos.clear();
		mScaleText.clear();
		long leftTime = timeAt(0);
		long offset = TimeZone.getDefault().getOffset(leftTime);
		// Rounds up to the next whole ten minutes of local time: a left edge at 09:43:20 local
		// gives a first mark at 09:50:00. The zone offset is added before rounding and taken off
		// after, so zones whose offset is not whole ten minutes still get marks on local ten
		// minutes. floorDiv keeps the rounding right for negative values.
		long time = Math.floorDiv(leftTime + offset + SCALE_TIME - 1, SCALE_TIME) * SCALE_TIME - offset;
		// <= keeps a mark that lies exactly on the right edge.
		for (; time <= timeAt(getWidth()); time += SCALE_TIME) {
			mScalePos.add(xOf(time));
			mScaleText.add(mScaleFormat.format(time));
		}
		invalidate();
	}

	/** Places each segment by its start and end. */
	public void updateFileListPos() {
		mFileInfoPos.clear();
		for (FileInfo info : mFileInfoList) {
			mFileInfoPos.add(new float[] { xOf(info.getStartTime().getTimeInMillis()),
					xOf(info.getEndTime().getTimeInMillis()) });
		}
		invalidate();
	}

	private long timeAt(float x) {
		// The inverse of xOf: x 0 is half of SHOWN_TIME before mCenterTime.
		return mCenterTime + (long) ((x - getWidth() / 2f) * mSliderStep);
	}

	private float xOf(long time) {
		return getWidth() / 2f + (time - mCenterTime) / mSliderStep;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 1080-pixel bar gives 3,600,000 / 1080 ≈ 3333 ms per pixel. The marks and segments are
		// placed again because every x depends on this value.
		mSliderStep = (float) SHOWN_TIME / w;
		updateScalePos();
		updateFileListPos();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float middle = height / 2;
		for (float[] pos : mFileInfoPos) {
			// Segments fill the lower half of the bar, from the middle line down.
			canvas.drawRect(pos[0], middle, pos[1], height, mFileInfoPaint);
		}
		canvas.drawLine(0, middle, width, middle, mScalePaint);
		for (int i = 0; i < mScalePos.size(); i++) {
			float x = mScalePos.get(i);
			canvas.drawLine(x, middle, x, middle - height / 4, mScalePaint);
			// A baseline one text size below the top puts the labels along the top edge.
			canvas.drawText(mScaleText.get(i), x, mScalePaint.getTextSize(), mScalePaint);
		}
		canvas.drawLine(width / 2, 0, width / 2, height, mTrigonPaint);
		float side = height / 8;
		mTrigonPath.reset();
		mTrigonPath.moveTo(width / 2 - side, height);
		mTrigonPath.lineTo(width / 2 + side, height);
		mTrigonPath.lineTo(width / 2, height - side);
		mTrigonPath.close();
		canvas.drawPath(mTrigonPath, mTrigonPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			if (mOnHandTouchCallback != null) {
				mOnHandTouchCallback.onHandTouchTimebar(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The ruler follows the finger, so dragging left brings later times to the middle line.
			mCenterTime -= (long) ((event.getX() - mLastX) * mSliderStep);
			mLastX = event.getX();
			updateScalePos();
			updateFileListPos();
			if (mOnActionMoveCallback != null) {
				mOnActionMoveCallback.onActionMove(event, mCenterTime, timeAt(0), timeAt(getWidth()));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTimePickedCallBack != null) {
				// Integer division drops the milliseconds.
				mTimePickedCallBack.onTimePickedCallback(mCenterTime / 1000);
			}
			break;
		}
		// Returning true for ACTION_DOWN is what keeps the gesture's move and up events coming to
		// this view.
		return true;
	}

	/** Told the time under the middle line, in seconds, when the finger lifts. */
	public interface TimePickedCallBack {
		void onTimePickedCallback(Long time);
	}

	/**
	 * Told while the bar is dragged: the time under the middle line and the times at its left and
	 * right ends, in milliseconds.
	 */
	public interface OnActionMoveCallback {
		void onActionMove(MotionEvent event, long centerTime, long leftTime, long rightTime);
	}

	/** Told when a finger touches the bar. */
	public interface OnHandTouchCallback {
		void onHandTouchTimebar(MotionEvent event);
	}
}
