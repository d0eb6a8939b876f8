/*
 * Sets up a full-screen on-screen ruler. It derives pixel-per-tick sizes from the display's
 * horizontal density, hands them to the Ruler view, and wires two draggable Point views that
 * report their x positions to that ruler. Button handlers switch the unit, nudge the tick spacing
 * by calibration steps, and keep up to eight saved pixel distances that are re-shown in the
 * current unit. The calibration step count is read from shared preferences at creation and written
 * back in onDestroy through the static save/getAccumulate pair, which share one file and key.
 */
package com.melnelor.ruler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnelor.ruler.Ruler.UNIT;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private Ruler ruler;
	private Point point1, point2;
	private TextView accumulateTextView, savedLengthTextView;
	private MyAdView myAdView;
	private Button unitButton, saveButton, reduceSizeButton, expandSizeButton;
	private ImageButton infoButton;
	/**
	 * Net count of calibration steps: positive widens the ticks, negative narrows them, and this
	 * is the value that gets persisted.
	 */
	private int accumulate;
	/**
	 * One calibration step in pixels for each unit, fixed in onCreate.
	 */
	private float mmAccumulate, inchAccumulate;

	/**
	 * Saved distances are raw pixel gaps rather than text, so every entry can be re-expressed when
	 * the unit changes.
	 */
	private List<Float> savedLength = new ArrayList<Float>();

	private float pixelmmSize, pixelmmInchSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// There are 25.4 mm per inch, so xdpi 160 gives about 6.30 pixels per millimetre; the inch
		// scale uses sixteenths, so 160 / 16 gives 10 pixels per tick.
		pixelmmSize = displayMetrics.xdpi / 25.4f;
		pixelmmInchSize = displayMetrics.xdpi / 16f;
		// A step is 1/30 of a millimetre tick and 1/48 of a sixteenth tick, about 0.21 pixels each
		// at xdpi 160, so a stored count of 3 starts the millimetre tick near 6.93.
		mmAccumulate = pixelmmSize / 30f;
		inchAccumulate = pixelmmInchSize / 48f;
		accumulate = getAccumulate(this);

		ruler = findViewById(R.id.ruler);
		// setPixelSizeInmm adds its second argument to the first, so the stored step count is
		// applied once on top of the base size.
		ruler.setPixelSizeInmm(pixelmmSize, accumulate * mmAccumulate);
		ruler.setPixelSizeInInch(pixelmmInchSize, accumulate * inchAccumulate);
		ruler.setUnit(UNIT.CM);
		// Ruler uses the width to keep its length label on screen and the height to place text
		// vertically.
		ruler.setWidth(displayMetrics.widthPixels);
		ruler.setHeight(displayMetrics.heightPixels);

		point1 = findViewById(R.id.point1);
		point1.setName("Start");
		point1.setPointIndex(0);
		// setRuler must precede setInitial, because setInitial positions the point and immediately
		// pushes its x into the ruler.
		point1.setRuler(ruler);
		// Points start at one quarter and three quarters of the width; Point raises anything below
		// 10 pixels to 10.
		point1.setInitial(displayMetrics.widthPixels / 4, displayMetrics.heightPixels);
		point2 = findViewById(R.id.point2);
		point2.setName("End");
		point2.setPointIndex(1);
		point2.setRuler(ruler);
		point2.setInitial(displayMetrics.widthPixels / 4 * 3, displayMetrics.heightPixels);

		infoButton = findViewById(R.id.info);
		unitButton = findViewById(R.id.unit);
		saveButton = findViewById(R.id.save);
		reduceSizeButton = findViewById(R.id.accumulate_down);
		expandSizeButton = findViewById(R.id.accumulate_up);

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle(getString(R.string.app_name) + " (ver " + getString(R.string.version) + ")");
				alertDialog.setIcon(R.drawable.ic_launcher_small);
				alertDialog.setMessage(getString(R.string.developer_text) + "\n\n" + getString(R.string.send_email_text));
				alertDialog.setPositiveButton(R.string.email, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("message/rfc822");

						String[] recipients = { "support@mail.example" };

						email.putExtra(Intent.EXTRA_EMAIL, recipients);
						email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

						startActivity(email);
					}
				});

				alertDialog.setNeutralButton(R.string.more_apps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:exampledev")));
					}
				});

				alertDialog.setNegativeButton(R.string.google_play, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnelor.ruler")));
					}
				});

				alertDialog.show();
			}
		});

		// The label names the unit a tap switches to, so it starts opposite the CM set above.
		unitButton.setText(UNIT.INCH.toString().toLowerCase());

		unitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ruler.getUnit() == UNIT.CM) {
					ruler.setUnit(UNIT.INCH);
					unitButton.setText(UNIT.CM.toString().toLowerCase());
				} else {
					ruler.setUnit(UNIT.CM);
					unitButton.setText(UNIT.INCH.toString().toLowerCase());
				}

				// Saved lengths are held in pixels, so they are re-rendered in the new unit.
				invalidateSavedLength();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pixel gap between the two points; zero means they coincide, and then nothing is
				// saved.
				float length = ruler.getLastTouchPoint();

				if (length <= 0) {
					return;
				}

				savedLength.add(length);

				// Once a ninth entry is added, the oldest is dropped so at most eight remain.
				if (savedLength.size() > 8) {
					savedLength.remove(0);
				}

				invalidateSavedLength();
			}
		});

		savedLengthTextView = findViewById(R.id.saved_length);

		accumulateTextView = findViewById(R.id.accumulate);

		reduceSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the current size together with a negative step shifts the spacing by
				// exactly one step, and the counter below lets the next launch reproduce it.
				ruler.setPixelSizeInmm(ruler.getPixelSizeInMm(), -mmAccumulate);
				ruler.setPixelSizeInInch(ruler.getPixelSizeInInch(), -inchAccumulate);
				ruler.invalidate();
				accumulate--;
				invalidateAccumulateText();
			}
		});

		expandSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ruler.setPixelSizeInmm(ruler.getPixelSizeInMm(), mmAccumulate);
				ruler.setPixelSizeInInch(ruler.getPixelSizeInInch(), inchAccumulate);
				ruler.invalidate();
				accumulate++;
				invalidateAccumulateText();
			}
		});

		invalidateAccumulateText();

		myAdView = findViewById(R.id.myAdView1);
	}

	@SuppressLint("DefaultLocale")
	private void invalidateSavedLength() {
		// Entries are joined by newlines with no trailing one, and an empty list clears the text;
		// each value uses the ruler's current tick size, so calibration changes show up here on
		// the next refresh.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < savedLength.size(); i++) {
			sb.append(ruler.changeValueUnit(ruler.getUnit(), savedLength.get(i)));
			sb.append(ruler.getUnit().toString().toLowerCase());
			
			if(i < savedLength.size() - 1){
				sb.append("\n");
			}
		}

		savedLengthTextView.setText(sb.toString());
	}

	private void invalidateAccumulateText() {
		// Zero shows nothing and positive counts get an explicit plus sign, e.g. 3 shows "+3".
		if (accumulate == 0) {
			accumulateTextView.setText("");
		} else if (accumulate < 0) {
			// a negative value already carries its own minus sign
			accumulateTextView.setText("" + accumulate);
		} else if (accumulate > 0) {
			accumulateTextView.setText("+" + accumulate);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Persisting here lets the next onCreate restore the same calibration.
		save(this, accumulate);

		if (myAdView != null) {
			myAdView.destroy();
			myAdView = null;
		}
	}

	public static void save(Context context, int accumulate) {
		SharedPreferences prefs = context.getSharedPreferences("com.melnelor.ruler", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ACCUMULATE", accumulate);
		// commit writes synchronously, so the value is stored before teardown continues.
		editor.commit();
	}

	public static int getAccumulate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.melnelor.ruler", Context.MODE_PRIVATE);

		return prefs.getInt("ACCUMULATE", 0);
	}
}
