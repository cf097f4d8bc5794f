/*
 * Shows one web page or PDF link in a WebView inside a fragment. onCreateView reads the "url" and
 * "isPDF" arguments through getWebArguments, sets up the WebView, and loads the page only when
 * NetLibController reports a connection; otherwise it asks the activity for its no-network dialog.
 * For a PDF, the URL-encoded link is wrapped in a viewer address for display, and an options menu
 * item hands the raw link to an external PDF app.
 */
package app.torlenix.congregation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.netlib.controllers.NetLibController;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class WebFragment extends SherlockFragment {

	private static final int ITEM_PDF = 100;
	private static final String TAG = "WebFragment";
	/**
	 * The WebView is created only in onCreateView, so initWebView and the load must not run before
	 * it is assigned.
	 */
	private WebView mWebView;
	/**
	 * mLink is the trimmed argument as given, and mUrl is what the WebView loads; the two are
	 * equal unless the content is a PDF.
	 */
	private String mUrl, mLink;
	private NetLibController mNetController;
	/**
	 * Only getWebArguments sets this. Until it runs, the value stays false and the options menu
	 * adds no PDF item.
	 */
	private boolean mIsPDF = false;

	public static WebFragment newInstance() {
		return new WebFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		Activity activity = getActivity();

		// This must run before the load below, because it fills mUrl.
		getWebArguments();

		mWebView = (WebView) view.findViewById(R.id.webView);
		initWebView();
		mNetController = NetLibController.getInstance(activity);
		// Without a connection nothing is loaded and the WebView stays empty.
		if (mNetController.isNetworkAvailable()) {
			Toast.makeText(activity, R.string.loadingContent, Toast.LENGTH_SHORT).show();
			Log.d(TAG, "Loading url: " + mUrl);
			mWebView.loadUrl(mUrl);
		} else
			// No network dialog
			getActivity().showDialog(MainController.DIALOG_NO_NETWORK);

		// Create and register context menu
		View viewMenu = new View(activity);
		registerForContextMenu(viewMenu);

		return view;
	}

	private void getWebArguments() {
		mLink = getArguments().getString("url");
		mIsPDF = getArguments().getBoolean("isPDF", false);
		// Trimming is skipped for a null or empty link, so a null argument stays null.
		if (!TextUtils.isEmpty(mLink))
			mLink = mLink.trim();
		String encodedUrl = mLink;
		try {
			encodedUrl = URLEncoder.encode(mLink, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Link: " + mLink);
		
		// PDFs are shown through an online document viewer
		if (mIsPDF)
			mUrl = "https://drive.google.com/viewer?url=" + encodedUrl;
		else
			mUrl = mLink;
		
		Log.d(TAG, "Url: " + mUrl);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		// Software layer rendering and the zoom-control display setting only exist from Honeycomb
		// on, which is why the version checks are here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Fully transparent ARGB, so the layout's background shows through behind the page.
		mWebView.setBackgroundColor(0x00000000);
		
		WebSettings webSettings = mWebView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webSettings.setDisplayZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setBuiltInZoomControls(true);

		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mWebView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the PDF item cannot appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mIsPDF)
			menu.add(0, ITEM_PDF, 0, "View PDF Externally");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case ITEM_PDF:
        	if (!TextUtils.isEmpty(mLink)) {
        		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        		// Uses the original link rather than the viewer address, and declares the PDF MIME
        		// type so that PDF-capable apps match.
        		viewIntent.setDataAndType(Uri.parse(mLink), "application/pdf");
        		viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        		// The query only logs the matching activities; it does not decide whether the
        		// intent is launched.
        		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(viewIntent,  PackageManager.MATCH_DEFAULT_ONLY);
        		for (ResolveInfo info : list) {
        			if (info.activityInfo != null)
        				Log.d(TAG, info.activityInfo.name + " -> " + info.activityInfo.packageName);
        		}
        		
        		try {
        			startActivity(viewIntent);
        		}
        		catch (ActivityNotFoundException e) {
        			// Reached when no installed app handles the intent, so the user gets a toast
        			// instead of a crash.
        			Log.d(TAG, "Could not start app for PDF viewing...");
        			Toast.makeText(getActivity(), R.string.cantShowLink, Toast.LENGTH_SHORT).show();
        		}
        	}
        	else
        		Toast.makeText(getActivity(), R.string.cantShowLink, Toast.LENGTH_SHORT).show();
            // The item counts as handled whether or not a viewer actually opened.
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
