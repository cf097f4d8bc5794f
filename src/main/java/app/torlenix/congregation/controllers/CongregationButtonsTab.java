/*
 * A plain holder that getViewsForButtonTab fills and returns; buttons starts empty and keeps the
 * order in which views are added.
 */
package app.torlenix.congregation.controllers;

import android.view.View;

import java.util.ArrayList;

/**
 * The content of a BUTTONS tab: a banner drawable and the views ButtonsFragment lays out under it.
 */
public class CongregationButtonsTab {
	public int mainDrawable;
	public ArrayList<View> buttons = new ArrayList<View>();
}
