/*
 * Stand-in for the ad SDK's banner view, which no registry reached here serves: a plain View that
 * keeps the request it is asked to load until it is destroyed. No ad service is reached and
 * nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void destroy() {
		request = null;
	}

	public AdRequest getRequest() {
		return request;
	}
}
