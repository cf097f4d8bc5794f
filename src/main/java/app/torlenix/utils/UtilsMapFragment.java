/*
 * Wraps a Google map fragment with helpers for markers, camera moves and route drawing, and hands
 * route data off to a directions controller. onActivityCreated gets the controller and then calls
 * initializeMap, which sets googleMap and its UI options; most helpers below skip their work while
 * googleMap is null. plotDirections asks the controller for a route from the current location to a
 * destination. plotSteps draws whatever steps the controller holds at the time it is called.
 */
package app.torlenix.utils;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.torlenix.utils.controllers.GoogleDirectionsController;
import app.torlenix.utils.controllers.UtilsLocationManager;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class UtilsMapFragment extends SupportMapFragment {
    protected static final String TAG = "UtilsMapFragment";
    /**
     * Set in onActivityCreated; getBounds, getSteps, isRouteValid and plotSteps read route state
     * from it, so they need that step done first.
     */
    protected GoogleDirectionsController mController;

    /**
     * Null until initializeMap gets a map, and it stays null if getMap yields none, so a later
     * initializeMap call can try again.
     */
    protected GoogleMap googleMap;   

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        //grab data broker instances
        mController = GoogleDirectionsController.getInstance(getActivity());

        // An exception from map setup is printed and swallowed, so the fragment still finishes
        // this step, possibly without a map.
        try {
            // Loading map
        	initializeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to load map. If map is not created it will create it for you
     * */
    protected void initializeMap() {
        // Only the first successful call applies the UI settings; later calls return at once.
        if (googleMap == null) {
            googleMap = getMap();

            // check if map is created successfully or not
            if (googleMap == null) {
            	Log.e(TAG, "Could not create map");
            	return;
            }
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.setMyLocationEnabled(true);
        }
    }
    
    protected void setMapType(int type){
    	googleMap.setMapType(type);
    }
    
    protected LatLngBounds getBounds(){
    	return mController.getBounds();
    }
    
    public ArrayList<GoogleDirectionsController.GoogleStep> getSteps(){
    	return mController.getSteps();
    }
    
    protected boolean isRouteValid(){
    	return mController.isRouteValid();
    }
    
    /**
     * Plots the steps stored in the controller on the map
     */
    protected void plotSteps(){
    	if(googleMap != null){
    		final PolylineOptions line = new PolylineOptions();
    		line.color(Color.parseColor("#ff0080"));
    		// Each step adds its start, its inner points in order, then its end, so one line
    		// follows the whole route; for steps A[p1,p2]B and B[p3]C the vertices are
    		// A,p1,p2,B,B,p3,C, with the shared point repeated.
    		for(GoogleDirectionsController.GoogleStep step : mController.getSteps()){
    			line.add(step.startLocation);
    			for(int i = 0; i< step.points.size(); i++){
    				line.add(step.points.get(i));
    			}
    			line.add(step.endLocation);
    		}
    		// Each call adds a new polyline and leaves earlier ones on the map.
    		googleMap.addPolyline(line);
    	}
    }
    
    protected void addMarker(LatLng location, String title){
    	if(googleMap != null){
    		googleMap.addMarker(new MarkerOptions()
			.position(location)
			.title(title));
    	}    	
    }
    
    protected void addMarker(LatLng location, int id){
    	final String title = getActivity().getResources().getString(id);
    	addMarker(location, title);
    }
    
    protected void addMyLocationMarker(){
    	// If no current location is available, no marker is added.
    	final Location myLocationObj = UtilsLocationManager.getCurrentLocation(getActivity());
    	if(myLocationObj != null){
    		final LatLng myLocation = new LatLng(myLocationObj.getLatitude(), myLocationObj.getLongitude());
    		addMarker(myLocation, R.string.yourLocation);
    	}
    }
    
    protected void zoomToLocation(LatLng location){
    	if(googleMap != null){
    		// Jumps straight to zoom 15 on the location, then animates out to zoom 10 over 2000 ms
    		// with no completion callback.
    		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
    		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f), 2000, null);
    	}
    }
    
    protected void zoomToMyLocation(){
    	final Location myLocationObj = UtilsLocationManager.getCurrentLocation(getActivity());
    	if(myLocationObj != null){
    		final LatLng myLocation = new LatLng(myLocationObj.getLatitude(), myLocationObj.getLongitude());
    		zoomToLocation(myLocation);
    	}
    }
    
    protected void plotDirections(String destinationName, LatLng destination, String userAgent, GoogleDirectionsInterface caller){
    	if(googleMap != null){
    		final Location myLocationObj = UtilsLocationManager.getCurrentLocation(getActivity());
    		LatLng myLocation = null;
    		//check if we can get my location
    		if(myLocationObj != null){
        		myLocation = new LatLng(myLocationObj.getLatitude(), myLocationObj.getLongitude());
        	}
    		// The destination marker is placed even when no current location is known; in that
    		// case no directions are requested.
    		googleMap.addMarker(new MarkerOptions()
			.position(destination)
			.title(destinationName));
    		//check if we start in the right place
        	if(myLocation != null){
        		// The start is sent as a "latitude,longitude" string, e.g. 40.5 and -74.25 give
        		// "40.5,-74.25", while the destination goes to the controller by its name, not its
        		// LatLng.
        		final String start = new StringBuilder(String.valueOf(myLocation.latitude)).append(",")
                    .append(myLocation.longitude).toString();
        		final HashMap<String, String> options = new HashMap<String, String>();
        		//add options here if needed
        		
        		mController.getDirections(start, destinationName, options, userAgent, caller);
        	}
    	}
    }

    
}
