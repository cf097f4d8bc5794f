/*
 * The callback that CongregationDialogFragment casts its host activity to; result may be null.
 */
package app.torlenix.congregation.controllers;

/**
 * Implemented by an activity that hosts a CongregationDialogFragment and wants its answer.
 */
public interface CongregationDialogListener {
	public void onDone(String result);
}
