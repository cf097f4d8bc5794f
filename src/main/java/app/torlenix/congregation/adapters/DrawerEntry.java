/*
 * A plain holder for one navigation drawer row, filled field by field by whoever builds the
 * drawer; it has no behavior of its own.
 */
package app.torlenix.congregation.adapters;

import android.os.Bundle;

/**
 * One row of the navigation drawer. A tap runs the runnable when set, otherwise opens the
 * activity or fragment class, the fragment with args. The icon is a drawable id, unless imagePath names an image file.
 */
public class DrawerEntry {
	public String imagePath;
	public String title;
	public Integer icon;
	public Class activity;
	public Bundle args;
	public Runnable runnable;
	/**
	 * Like every unset field here, enabled starts false, and the object fields start null.
	 */
	public boolean enabled;
}
