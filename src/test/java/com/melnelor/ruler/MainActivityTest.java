/*
 * Tests that drive the ruler app through its main activity under Robolectric, one user job per
 * test. Before each test, start() builds a fresh activity through its lifecycle and looks up the
 * Ruler view and its two Point views. The click, text and touch helpers then act on that activity
 * the way a user would. Assertions read the ruler's length, unit and calibration state along with
 * the shown texts.
 */
package com.melnelor.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnelor.ruler.Ruler.UNIT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the app, each started from MainActivity as the host builds it. The default screen
 * is 320 x 470 px at 160 dpi: Start sits at x = 80, End at x = 240, 160 px or one inch apart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so that a test can pause, stop and destroy the activity and then inspect what survives.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Ruler ruler;
	private Point point1, point2;

	@Before
	public void start() {
		// setup() carries the activity through create, start and resume, so the views already have
		// positions before any test reads them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ruler = activity.findViewById(R.id.ruler);
		point1 = activity.findViewById(R.id.point1);
		point2 = activity.findViewById(R.id.point2);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * The x and y values are relative to the given Point view, and this method adds that view's
	 * window offset. The activity therefore routes the event as if it had hit that view.
	 */
	private void touch(Point point, int action, float x, float y) {
		int[] location = new int[2];
		point.getLocationInWindow(location);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + location[0], y + location[1], 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsTheRulerInCmWithBothPoints() {
		assertEquals(UNIT.CM, ruler.getUnit());
		// 160 dpi divided by 25.4 mm per inch gives about 6.299 px per millimetre tick.
		assertEquals(160 / 25.4f, ruler.getPixelSizeInMm(), 0.0001f);
		assertEquals(80, point1.getPoint().x, 0);
		assertEquals(240, point2.getPoint().x, 0);
		// The measured length is the gap between the points: 240 - 80 = 160 px.
		assertEquals(160, ruler.getLastTouchPoint(), 0);
		assertFalse(ruler.isMovedPoint);
		assertEquals("inch", text(R.id.unit));
		assertEquals("", text(R.id.accumulate));
		assertEquals("", text(R.id.saved_length));

		Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
		ruler.draw(new Canvas(bitmap));
		// The zero mark at x = 10 and the 1 cm mark are long black ticks; nothing black lies below
		// them.
		assertEquals(Color.BLACK, bitmap.getPixel(10, 50));
		// The 1 cm mark lies 10 ticks past zero: 10 + 10 * 6.299 ≈ 73 px.
		assertEquals(Color.BLACK, bitmap.getPixel(Math.round(10 + 10 * ruler.getPixelSizeInMm()), 50));
		assertEquals(Color.parseColor("#2E8BC0"), bitmap.getPixel(10, 100));
	}

	@Test
	public void dragMovesThePointAndTheLength() {
		float y = point1.getPoint().y;

		// A touch below both circles moves nothing.
		touch(point1, MotionEvent.ACTION_DOWN, 80, y + 100);
		touch(point1, MotionEvent.ACTION_MOVE, 120, y + 100);
		assertEquals(80, point1.getPoint().x, 0);
		assertEquals(240, point2.getPoint().x, 0);
		assertFalse(ruler.isMovedPoint);

		// A down 5 px from the centre grabs point1. The move then shifts only x, because the
		// point's y is held at its track.
		touch(point1, MotionEvent.ACTION_DOWN, 85, y + 5);
		touch(point1, MotionEvent.ACTION_MOVE, 120, y + 5);
		assertEquals(120, point1.getPoint().x, 0);
		assertEquals(y, point1.getPoint().y, 0);
		// After the move the length is 240 - 120 = 120 px.
		assertEquals(120, ruler.getLastTouchPoint(), 0);
		assertTrue(ruler.isMovedPoint);

		// Up releases the point: a later move without a down leaves it.
		touch(point1, MotionEvent.ACTION_UP, 120, y + 5);
		touch(point1, MotionEvent.ACTION_MOVE, 150, y + 5);
		assertEquals(120, point1.getPoint().x, 0);

		touch(point2, MotionEvent.ACTION_DOWN, 240, y);
		touch(point2, MotionEvent.ACTION_MOVE, 300, y);
		assertEquals(300, point2.getPoint().x, 0);
		// point2 moved to 300 while point1 stays at 120, which gives 180 px.
		assertEquals(180, ruler.getLastTouchPoint(), 0);
	}

	@Test
	public void unitButtonSwitchesUnitAndSavedLengths() {
		click(R.id.save);
		// At the default calibration the 160 px gap is one inch, which shows as 2.54 cm.
		assertEquals("2.54cm", text(R.id.saved_length));

		click(R.id.unit);
		assertEquals(UNIT.INCH, ruler.getUnit());
		assertEquals("cm", text(R.id.unit));
		// Switching the unit re-renders the lengths already saved, rather than keeping their old
		// text.
		assertEquals("1inch", text(R.id.saved_length));

		click(R.id.unit);
		assertEquals(UNIT.CM, ruler.getUnit());
		assertEquals("inch", text(R.id.unit));
		assertEquals("2.54cm", text(R.id.saved_length));
	}

	@Test
	public void saveKeepsTheLastEightNonZeroLengths() {
		// With both points at 80 the length is zero, and a zero length is not saved.
		point2.setPoint(80);
		click(R.id.save);
		assertEquals("", text(R.id.saved_length));

		click(R.id.unit);
		// Lengths of 1/16 to 9/16 inch; the first is dropped.
		for (int i = 1; i <= 9; i++) {
			// Each step is 10 px, one sixteenth-inch tick, so the lengths run from 1/16 to 9/16.
			// They are reduced as they are shown, for example 2/16 becomes 1/8.
			point2.setPoint(80 + i * 10);
			click(R.id.save);
		}
		assertEquals(" 1/8inch\n 3/16inch\n 1/4inch\n 5/16inch\n 3/8inch\n 7/16inch\n 1/2inch\n 9/16inch", text(R.id.saved_length));
	}

	/** The counter reads the step count, and each step is 1/30 of a millimetre tick and 1/48 of a
	 * sixteenth-inch tick (10 px at 160 dpi). */
	private void assertCalibrated(String counter, int steps) {
		// These are the default tick sizes: about 6.299 px per mm and 10 px per sixteenth inch.
		float mm = 160 / 25.4f, inch = 10;
		assertEquals(counter, text(R.id.accumulate));
		// For example, one step up gives 6.299 + 6.299 / 30 ≈ 6.509 px per mm.
		assertEquals(mm + steps * mm / 30f, ruler.getPixelSizeInMm(), 0.0001f);
		assertEquals(inch + steps * inch / 48f, ruler.getPixelSizeInInch(), 0.0001f);
	}

	@Test
	public void calibrationButtonsStepTheTickSize() {
		click(R.id.accumulate_up);
		assertCalibrated("+1", 1);

		click(R.id.accumulate_down);
		click(R.id.accumulate_down);
		// Starting from +1, two steps down land on -1.
		assertCalibrated("-1", -1);

		click(R.id.accumulate_up);
		// A count of zero is shown as empty text, not as "0".
		assertCalibrated("", 0);
	}

	@Test
	public void calibrationIsKeptAcrossRestarts() {
		click(R.id.accumulate_up);
		click(R.id.accumulate_up);
		// Tearing the activity down is what stores the step count in the shared preferences.
		controller.pause().stop().destroy();

		assertEquals(2, activity.getSharedPreferences("com.melnelor.ruler", Context.MODE_PRIVATE).getInt("ACCUMULATE", 0));

		// This builds a new activity and reassigns every field, so the check reads the count
		// reloaded from storage.
		start();
		assertCalibrated("+2", 2);
	}

	/**
	 * The dialog is opened again for each button. The main looper is idled so that posted work
	 * runs before the started intent is taken.
	 */
	private Intent clickAboutButton(int which) {
		click(R.id.info);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutDialogOffersEmailAndStoreLinks() {
		click(R.id.info);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ruler (ver 1.0)", dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.developer_text) + "\n\n" + activity.getString(R.string.send_email_text), dialog.getMessage().toString());

		Intent email = clickAboutButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Ruler", email.getStringExtra(Intent.EXTRA_SUBJECT));

		Intent moreApps = clickAboutButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
		assertEquals("market://search?q=pub:exampledev", moreApps.getDataString());

		Intent play = clickAboutButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.melnelor.ruler", play.getDataString());
	}

	@Test
	public void adBannerLoadsATestRequestUntilDestroyed() {
		MyAdView myAdView = activity.findViewById(R.id.myAdView1);
		AdView adView = myAdView.findViewById(R.id.admob_view);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertTrue(adView.getRequest().isTestDevice(AdRequest.DEVICE_ID_EMULATOR));

		// Passing an error code to the listener logs it as text under the tag MobileAdView.
		myAdView.onReceive(3);
		assertEquals("3", ShadowLog.getLogsForTag("MobileAdView").get(0).msg);

		controller.pause().stop().destroy();
		// Destroying the activity drops the banner's request.
		assertNull(adView.getRequest());
	}

	@Test
	public void lengthTextsForACaller() {
		// Moving point2 to 320 gives 240 px, which is 1.5 inch or 3.81 cm at the default
		// calibration.
		point2.setPoint(320);
		assertEquals("3.81", ruler.getLastCmText());
		assertEquals("3.81cm", ruler.getLastSizeWithUnit());
		// Drawing keeps the length text without its unit mark, so the unit is added once.
		ruler.draw(new Canvas());
		assertEquals("3.81cm", ruler.getLastSizeWithUnit());

		click(R.id.unit);
		assertEquals("1.5", ruler.getLastInchText());
		assertEquals("1.5inch", ruler.getLastSizeWithUnit());
		// The same 240 px comes out as a mixed fraction in inch mode.
		assertEquals("1 1/2", ruler.changeValueUnit(UNIT.INCH, ruler.getLastTouchPoint()));
	}

	@Test
	public void lengthInCmAndReducedInchFractions() {
		// This sets 10 px per tick for both units, so pixel counts read directly as tenths of a cm
		// and as sixteenths of an inch.
		ruler.setPixelSizeInmm(10, 0);
		ruler.setPixelSizeInInch(10, 0);

		assertEquals("2.53", ruler.changeValueUnit(UNIT.CM, 253));
		// 380 px is 38 sixteenths, which is 2 6/16 and reduces to 2 3/8.
		assertEquals("2 3/8", ruler.changeValueUnit(UNIT.INCH, 380));
		// 5 px is half a sixteenth tick and shows as 1/32 with a leading space.
		assertEquals(" 1/32", ruler.changeValueUnit(UNIT.INCH, 5));
		// 31.7 steps of 1/32 round up to a whole inch.
		assertEquals("1", ruler.changeValueUnit(UNIT.INCH, 158.5f));
		// A zero length in inch mode gives empty text.
		assertEquals("", ruler.changeValueUnit(UNIT.INCH, 0));
	}

	@Test
	public void pointStaysRightOfTheZeroMark() {
		// A point left of the zero mark is clamped to x = 10, and NaN is clamped the same way.
		point1.setPoint(3);
		assertEquals(10, point1.getPoint().x, 0);
		point1.setPoint(Float.NaN);
		assertEquals(10, point1.getPoint().x, 0);
		// With point1 clamped to 10 and point2 at 240, the length is 230 px.
		assertEquals(230, ruler.getLastTouchPoint(), 0);
	}

	@Test
	public void onlyAChangeFromAPlacedPointCountsAsAMove() {
		// A ruler not attached to the layout starts with no point placed. Setting the same value
		// twice is therefore not a move, and only the change to 120 is.
		Ruler fresh = new Ruler(activity);
		fresh.setXPoint(0, 100);
		fresh.setXPoint(0, 100);
		assertFalse(fresh.isMovedPoint);
		fresh.setXPoint(0, 120);
		assertTrue(fresh.isMovedPoint);
	}
}
