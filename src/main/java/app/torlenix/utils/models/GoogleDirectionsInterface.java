/*
 * A signal with no arguments; the listener reads the route back from GoogleDirectionsController
 * itself.
 */
package app.torlenix.utils.models;

/**
 * Told by GoogleDirectionsController when the directions it was asked for are ready (or could not
 * be had); the controller then holds the route.
 */
public interface GoogleDirectionsInterface {
	public void directionsReady();
}
