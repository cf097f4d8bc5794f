/*
 * Shows the route to a destination given in the arguments. onActivityCreated asks for directions
 * with the congregation's user agent and itself as the callback, then zooms to the destination.
 * directionsReady draws the steps once the route is valid. mDestination is kept so that the
 * callback can zoom to it again.
 */
package app.torlenix.congregation.fragments;

import android.os.Bundle;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.utils.UtilsMapFragment;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map of the route from the current location to the place named by the arguments "address",
 * "lat" and "lng". DirectionsActivity lists the route's steps through getSteps.
 */
public class DirectionsFragment extends UtilsMapFragment implements GoogleDirectionsInterface {

	private LatLng mDestination;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		String address = args.getString("address");
		// A missing "lat" or "lng" reads as 0.0, the Bundle default.
		mDestination = new LatLng(args.getDouble("lat"), args.getDouble("lng"));

		plotDirections(address, mDestination, CongregationManager.get().getUserAgent(), this);
		zoomToLocation(mDestination);
		// A route answered from the directions cache is valid at once; no directionsReady comes for it
		if (isRouteValid()) {
			plotSteps();
		}
	}

	@Override
	public void directionsReady() {
		if (isRouteValid()) {
			plotSteps();
			// Zooms to the destination again after the steps are drawn.
			zoomToLocation(mDestination);
		}
	}
}
