/*
 * Stand-in for the mobile ad SDK's listener, which no registry reached here serves: the one
 * callback that MyAdView implements.
 */
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
	void onReceive(int errorCode);
}
