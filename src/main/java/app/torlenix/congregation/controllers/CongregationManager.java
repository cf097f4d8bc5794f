/*
 * Lazily creates one HXRCongregation and returns that same instance on every later call.
 */
package app.torlenix.congregation.controllers;

import app.torlenix.coc.hxr.HXRCongregation;

/**
 * Hands every caller the one configuration of this app's congregation, created on first use.
 */
public class CongregationManager {
	private static CongregationInterface mCongregation;

	public static CongregationInterface get() {
		// The instance lives in a static field, so it lasts as long as the process.
		if (mCongregation == null)
			mCongregation = new HXRCongregation();
		return mCongregation;
	}
}
