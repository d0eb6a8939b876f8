/*
 * Draws a scale along the top edge and the measured gap between two x positions that Point views
 * push in through setXPoint. Tick spacing comes from setPixelSizeInmm and setPixelSizeInInch.
 * changeValueUnit divides a pixel distance by ten millimetre ticks for centimetres, or by sixteen
 * sixteenth ticks for inches, which it formats as a whole number plus a reduced fraction of 32nds.
 * onDraw recomputes the formatted length into lastFormattedText, which getLastSizeWithUnit reads
 * back, and setUnit and setXPoint invalidate so each change redraws.
 */
package com.melnelor.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class Ruler extends View {
	public enum UNIT {
		CM, INCH
	};

	private Paint mainPaint, smallPaint, textPaint, guidePaint;
	float width, height;
	/**
	 * Pixels per millimetre tick and per sixteenth-inch tick, both already including calibration;
	 * inchAccumulate keeps the last inch delta passed in.
	 */
	private float mmSize, inchSize, inchAccumulate;
	private UNIT unit;
	public final int CM_GRADATION_COUNT = 10, INCH_GRADATION_COUNT = 16;
	/**
	 * Pixel x of the start (index 0) and end (index 1) points; 0 means not yet placed.
	 */
	private float[] xPoint = new float[] { 0, 0 };
	private String lastFormattedText;

	/**
	 * Stays false until a placed point moves, and while false the usage hint is drawn.
	 */
	boolean isMovedPoint = false;
	private int screenWidth, screenHeight;
	private DecimalFormat formatter;

	public Ruler(Context context) {
		super(context);
		init(context);
	}

	public Ruler(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		smallPaint = new Paint();
		smallPaint.setColor(Color.BLACK);
		smallPaint.setStrokeWidth(1);

		mainPaint = new Paint();
		mainPaint.setStrokeWidth(2);
		mainPaint.setTextAlign(Paint.Align.CENTER);
		mainPaint.setTextSize(30);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(1);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.lengthTextSize));

		guidePaint = new Paint();
		guidePaint.setColor(Color.WHITE);
		guidePaint.setStrokeWidth(2);
		guidePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.guideTextSize));
		guidePaint.setTextAlign(Paint.Align.CENTER);

		// At most two decimals with thousands grouping, e.g. 2.456 gives "2.46" and 2.0 gives "2".
		formatter = new DecimalFormat("###,##0.##");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.width = MeasureSpec.getSize(widthMeasureSpec);
		this.height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int i = 0;
		// Ticks start at x = 10, the same minimum Point clamps to, so a point at its leftmost sits
		// on zero; each pass advances one tick width.
		for (float x = 10; x <= this.width; i++) {
			if (unit == UNIT.CM) {
				if (i % CM_GRADATION_COUNT == 0) {
					canvas.drawLine(x, 0, x, 60, mainPaint);
					canvas.drawText(i / CM_GRADATION_COUNT + "", x, 90, mainPaint);
				} else if (i % (CM_GRADATION_COUNT / 2) == 0) {
					canvas.drawLine(x, 0, x, 40, mainPaint);
				} else {
					canvas.drawLine(x, 0, x, 40, smallPaint);
				}

				x += mmSize;
			} else {
				// Every sixteenth tick is a labelled inch, and every fourth (a quarter inch) is
				// drawn heavier.
				if (i % INCH_GRADATION_COUNT == 0) {
					canvas.drawLine(x, 0, x, 60, mainPaint);
					canvas.drawText(i / INCH_GRADATION_COUNT + "", x, 90, mainPaint);
				} else if (i % (INCH_GRADATION_COUNT / 4) == 0) {
					canvas.drawLine(x, 0, x, 40, mainPaint);
				} else {
					canvas.drawLine(x, 0, x, 40, smallPaint);
				}

				x += inchSize;
			}
		}

		float firstPoint = xPoint[0];
		float secondPoint = xPoint[1];

		lastFormattedText = changeValueUnit(unit, Math.abs(secondPoint - firstPoint));

		String lengthText = lastFormattedText + getUnitCharacter(unit);
		float textWidth = textPaint.measureText(lengthText);
		float rightmostPoint = (firstPoint >= secondPoint) ? firstPoint : secondPoint;
		// The label sits 10 pixels right of the rightmost point and flips to its left if it would
		// pass the screen width.
		float left = rightmostPoint + 10;
		float right = left + textWidth;

		if (right > screenWidth) {
			left = rightmostPoint - 10 - textWidth;
		}

		// Midpoint between the two points, used to centre the hint.
		float guideWidthCenter = firstPoint > secondPoint ? ((firstPoint - secondPoint) / 2) + secondPoint : ((secondPoint - firstPoint) / 2) + firstPoint;

		canvas.drawText(lengthText, left, screenHeight / 8 * 3, textPaint);

		if (!isMovedPoint) {
			canvas.drawText("Move the two points to measure the length.", guideWidthCenter, screenHeight / 2, guidePaint);
		}
	}

	public void setPixelSizeInmm(float mmSize, float accumulate) {
		// The result is base plus delta, so MainActivity passes the current size and one signed
		// step to nudge by a single step.
		this.mmSize = mmSize + accumulate;
	}

	public void setPixelSizeInInch(float inchSize, float inchAccumulate) {
		this.inchSize = inchSize + inchAccumulate;

		this.inchAccumulate = inchAccumulate;
	}

	public float getPixelSizeInMm() {
		return this.mmSize;
	}

	public float getPixelSizeInInch() {
		return this.inchSize;
	}

	public void setUnit(UNIT unit) {
		this.unit = unit;

		this.invalidate();
	}

	public UNIT getUnit() {
		return this.unit;
	}

	@SuppressLint("DefaultLocale")
	public String getLastSizeWithUnit() {
		return lastFormattedText + unit.toString().toLowerCase();
	}

	public float getLastTouchPoint() {
		return Math.abs(xPoint[0] - xPoint[1]);
	}

	/**
	 * Same centimetre conversion as changeValueUnit, but it also overwrites lastFormattedText.
	 */
	public String getLastCmText() {
		float value = Math.abs(xPoint[0] - xPoint[1]);
		float divideValue = value / (this.mmSize * CM_GRADATION_COUNT);

		lastFormattedText = formatter.format(divideValue);

		return lastFormattedText;
	}

	public String getLastInchText() {
		float value = Math.abs(xPoint[0] - xPoint[1]);
		float divideValue = value / (this.inchSize * INCH_GRADATION_COUNT);

		lastFormattedText = formatter.format(divideValue);

		return lastFormattedText;
	}

	public String changeValueUnit(UNIT unit, float value) {
		String resultValue = "";

		if (unit == UNIT.CM) {
			// Ten millimetre ticks make a centimetre: at 6.30 pixels per tick, 126 pixels gives
			// 126 / 63 = "2".
			float divideValue = (this.mmSize * CM_GRADATION_COUNT);
			float divideResult = value / divideValue;

			resultValue = formatter.format(divideResult);
		} else {
			// With 10 pixels per tick an inch is 160 pixels; 240 pixels gives round(150) / 100 =
			// 1.5, truncated to 1, and the 80-pixel remainder at 5 pixels per step is 16/32,
			// reduced to "1 1/2".
			float divideValue = (this.inchSize * INCH_GRADATION_COUNT);
			int integerPart = (int) (Math.round(value * 100 / divideValue) / 100f);
			float remainValue = value - (divideValue * integerPart);

			// the remainder is expressed in 1/32 inch steps
			int divideDegree = 32;
			float stepSize = divideValue / divideDegree;
			int remainPart = Math.round(remainValue / stepSize);

			// A remainder that rounds up to a full inch carries over: 318 pixels gives 1 plus
			// 31.6, which rounds to 32 steps, so the result is shown as "2".
			if (remainPart == divideDegree) {
				integerPart++;
				remainPart = 0;
			}

			// A zero whole part is omitted, so with no remainder either, the result is empty, e.g.
			// for a value of 0.
			if (integerPart > 0) {
				resultValue += integerPart;
			}

			if (remainPart != 0) {
				// E.g. 12/32 has gcd 4 and becomes 3/8.
				int gcd = gcd(divideDegree, remainPart);
				divideDegree /= gcd;
				remainPart /= gcd;
				resultValue += " " + remainPart + "/" + divideDegree;
			}
		}

		return resultValue;
	}

	public void setWidth(int width) {
		this.screenWidth = width;
	}

	public void setHeight(int height) {
		this.screenHeight = height;
	}

	// 최대공약수 구하기
	// 유클리드 호재법
	public int gcd(int left, int right) {
		// For gcd(32, 12): 32 % 12 = 8, 12 % 8 = 4, 8 % 4 = 0, so it returns 4.
		int bigger = left, smaller = right;
		int temp = smaller;

		while (smaller != 0) {
			temp = bigger % smaller;
			bigger = smaller;
			smaller = temp;
		}

		return Math.abs(bigger);
	}

	private String getUnitCharacter(UNIT unit) {
		return UNIT.CM == unit ? "cm" : "\"";
	}

	public void setXPoint(int index, float x) {
		// Only a change to a slot that is already non-zero counts as movement, so the initial
		// placement from 0 keeps the hint visible.
		if (xPoint[index] != 0 & xPoint[index] != x) {
			isMovedPoint = true;
		}

		xPoint[index] = x;

		this.invalidate();
	}
}
