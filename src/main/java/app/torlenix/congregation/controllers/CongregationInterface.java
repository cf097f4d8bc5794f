/*
 * Declares what a congregation-specific configuration must supply to the app: enabled features,
 * the tab list and each tab's content and type, feed URLs with their formats, phone numbers,
 * push-notification settings, location and form definitions.
 */
package app.torlenix.congregation.controllers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;
import android.widget.BaseAdapter;

import app.torlenix.netlib.controllers.NetLibController;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public interface CongregationInterface {
	
	public enum CongregationFeatures {
		WEATHER
	}

	public boolean hasFeature(CongregationFeatures feature);

	public String getInvite();
	
	/**
	 * Paired with a content string by getTabContent to say how that tab's content is to be shown.
	 */
	public enum TabType {
		TEXT,
		HTML,
		FEED_URL,
		AUDIO_FEED,
		VIDEO_FEED,
		WEB_URL,
		DIRECTORY_FEED,
		PDF,
		PPT, 
		CUSTOM,
		WEATHER,
		BUTTONS,
		PAGER,
		WORDPRESS,
		EMAIL_LIST
	}
	
	/**
	 * Keyed by tab id, like getTabContent and getViewsForButtonTab.
	 */
	public Pair<String, String> getBasicCredentials(Integer tabId);
	public String getServiceTimes();
	public HashMap<String, String> getPushWooshValues();
	public HashMap<String, String> getXtifyValues();
	public int getNavigationMode();
	public ArrayList<Integer> getAvailableTabs();
	public BaseAdapter getAdapterByName(Context ctx, String name);
	public FragmentPagerAdapter getFragmentPagerAdapterByName(FragmentManager fm, String name);
	public Pair<String, LatLng> getCongregationLocation();
	public Pair<String, TabType> getTabContent(Integer tabId);
	public Pair<String, String> getWorldWeatherData();
	public CongregationQuickContact getQuickContactDetails();
	public String getUserAgent();
	public String getImageUrl(String fileName, String container);
	
	public CongregationButtonsTab getViewsForButtonTab(Integer tabId, Context ctx);
	
	/**
	 * Returns the feed's URL together with its NetLibController feed format.
	 */
	public Pair<String, NetLibController.FeedFormat> getFeedUrl(CongregationFeeds feed);
	public String getYouthUrl();
	public enum CongregationFeeds {
		NEWS,
		CALENDAR,
		YOUTH_CALENDAR,
		SERMON,
		MEMBERSHIP
	}

	public Uri getMediaContentUri();
	public Uri getFeedContentUri();
	
	public enum PhoneType {
		PRIMARY,
		PREACHER,
		ELDERS,
		FAX,
		TEXTING,
		OTHER
	}
	public String getPhone(PhoneType phType);
	
	public ArrayList<String> getFormTypes();
	/**
	 * Returns the field list for one of the names from getFormTypes, in the shape
	 * FormController.buildForm takes.
	 */
	public ArrayList<CongregationFormField> getFormFields(String formType);
}
