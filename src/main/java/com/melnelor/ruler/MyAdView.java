/*
 * Wraps a banner ad. Both constructors inflate a layout into this RelativeLayout, find the Google
 * Mobile Ads AdView in it and immediately load a request that marks the emulator as a test device.
 * The owner calls destroy on teardown, which forwards to the ad view, and onReceive only logs the
 * error code it is given.
 */
package com.melnelor.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nbpcorp.mobilead.sdk.MobileAdListener;

public class MyAdView extends RelativeLayout implements MobileAdListener {

	private AdView adMobView;

	public MyAdView(Context context) {
		super(context);
		initialize(context);
	}

	public MyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_myadview, this, true);

		adMobView = findViewById(R.id.admob_view);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		adMobView.loadAd(adRequest);
		adMobView.setVisibility(View.VISIBLE);
	}

	public void destroy() {
		adMobView.destroy();
	}

	@Override
	public void onReceive(int errorCode) {
		Log.d("MobileAdView", String.valueOf(errorCode));
	}

}
