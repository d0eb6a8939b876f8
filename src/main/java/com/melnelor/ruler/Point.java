/*
 * Draws a draggable vertical marker: a circle at a fixed height with lines running to the top and
 * bottom of the screen. While grabbed, the marker follows the x of the finger that grabbed it.
 * Each x change goes to the shared Ruler through setXPoint under this point's index, which is how
 * the ruler learns the two positions it measures between. setRuler and setInitial must run before
 * any touch, because setInitial stores the screen height used for y and then calls setPoint, which
 * needs the ruler.
 */
package com.melnelor.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Point extends View {
	/**
	 * Used both as the grab radius for touches and as the drawn circle's radius.
	 */
	private float radius;

	private PointF point;
	private Paint circlePaint, fillPaint, textPaint, linePaint;
	private String name;
	private int screenHeight;
	private boolean myTouch;
	/**
	 * pointIndex selects the ruler slot; pointId holds the pointer index found by isMyTouch, or -1
	 * while not grabbed.
	 */
	private int pointIndex, pointId;
	private Ruler ruler;

	public Point(Context context) {
		super(context);
		init();
	}

	public Point(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		point = new PointF(-1, -1);

		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.circleStrokeSize));

		fillPaint = new Paint();
		fillPaint.setARGB(85, 51, 204, 255);

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.lineStrokeSize));

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.startEndTextSize));
		textPaint.setTextAlign(Paint.Align.CENTER);

		radius = getResources().getDimensionPixelSize(R.dimen.circleSize);

		pointId = -1;
	}

	public void setInitial(float width, int height) {
		this.screenHeight = height;

		setPoint(width);
	}

	public void setPointIndex(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoint(float width) {
		// The negated test also turns NaN into 10, and 10 is where the ruler draws its zero tick.
		if (!(width >= 10)) {
			width = 10;
		}

		// Integer division: a height of 1920 gives 240 * 5 = 1200 pixels.
		point.set(width, screenHeight / 8 * 5);

		ruler.setXPoint(pointIndex, point.x);

		invalidate();
	}

	public PointF getPoint() {
		return this.point;
	}

	public boolean isMyTouch(MotionEvent event) {
		for (int i = 0; event.getPointerCount() > i; i++) {
			float x = event.getX(i);
			float y = event.getY(i);

			// The first pointer inside the circle wins, and its index is kept for later moves.
			if (radius >= distenceWithCenter(x, y)) {
				pointId = i;

				return true;
			} else {
				continue;
			}
		}

		return false;
	}

	private double distenceWithCenter(float x, float y) {
		return Math.sqrt(Math.pow(Math.abs(point.x - x), 2) + Math.pow(Math.abs(point.y - y), 2));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// The action is compared masked, so lifting the tracked finger while another stays down
		// releases the point too; a secondary pointer down leaves the state unchanged.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("onTouch", "Point#" + pointIndex + " Down");

			myTouch = isMyTouch(event);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			int actionIndex = event.getActionIndex();
			int actionPointerId = event.getPointerId(actionIndex);

			Log.d("onTouch", "Point#" + pointIndex + " UP " + actionPointerId + " " + pointId);

			if (actionPointerId == pointId || event.getPointerCount() == 1) {
				pointId = -1;
				myTouch = false;

				invalidate();
			}

			break;
		default:
			Log.d("onTouch", "Point#" + pointIndex + " " + event.getAction());
		}

		if (myTouch) {
			setPoint(event.getX(pointId));
		}

		// Returning false for a down outside the circle means this view is not sent the rest of
		// that gesture.
		return myTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Log.d("onDraw", "Point#" + pointIndex + " Draw");

		// While grabbed, the circle is filled and labelled "Move" instead of the name.
		if (myTouch) {
			canvas.drawCircle(point.x, point.y, radius - 2, fillPaint);
			canvas.drawText("Move", point.x, point.y + 13, textPaint);
		} else {
			canvas.drawText(name, point.x, point.y + 13, textPaint);
		}

		// The line is split around the circle so it does not cross the label.
		canvas.drawLine(point.x, 0, point.x, point.y - radius, linePaint);

		canvas.drawLine(point.x, point.y + radius, point.x, screenHeight, linePaint);

		canvas.drawCircle(point.x, point.y, radius, circlePaint);
	}

	public void setRuler(Ruler ruler) {
		this.ruler = ruler;
	}
}
