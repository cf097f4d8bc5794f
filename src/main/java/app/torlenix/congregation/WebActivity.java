/*
 * Shows a feed item's HTML, or a plain link, in a WebView. Intent extras seed the fields. onCreate
 * configures the view and calls loadWebView. Without a feed name the link is loaded directly.
 * Otherwise the current HTML is shown at once, and when there is a link and a network the link's
 * content is fetched; onDoneDownloadingUrlContent then replaces mContent and reloads. mContent
 * goes into the saved state, so content fetched earlier is reused after recreation.
 */
package app.torlenix.congregation;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.UrlContentInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebActivity extends SherlockActivity implements UrlContentInterface
{
  protected static final String TAG = "Web";

  /**
   * Not referenced by the menu code shown.
   */
  private static final int ITEM_SHARE = 1;

  private WebView  mWebView;
  private String   mFeedName;
  private String   mGuid;
  private String   mPubDate;
  private String   mLink;
  /**
   * HTML currently shown for feed items. Begins as the "content" extra, is replaced by saved state
   * or downloaded content, and is never left empty after onCreate.
   */
  private String   mContent;
  private NetLibController mNetLib;

  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_web);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));

    mGuid = getIntent().getStringExtra("guid");
    mFeedName = getIntent().getStringExtra("feedname");
    mPubDate = getIntent().getStringExtra("pubDate");
    mLink = getIntent().getStringExtra("link");
    mContent = getIntent().getStringExtra("content");

    if (!TextUtils.isEmpty(mLink)) {
      // Trimming drops stray whitespace around the link before it is loaded or fetched.
      mLink = mLink.trim();
    }

    if (savedInstanceState != null) {
      // Saved content wins over the intent extra. A saved null falls through to the placeholder
      // below.
      mContent = savedInstanceState.getString("web_content", null);
    }

    if (TextUtils.isEmpty(mContent)) {
      mContent = "<b>Loading content.  Content will refresh automatically...</b>";
    }

    mWebView = (WebView)findViewById(R.id.webView);

    // Force transparent on the background - default is white.
    mWebView.setBackgroundColor(0x00000000);

    // Use the app background drawable behind the web view
    mWebView.setBackgroundResource(R.drawable.background);

    WebSettings ws = mWebView.getSettings();

    // This setter exists only from Honeycomb on, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ws.setDisplayZoomControls(true);
    }

    ws.setJavaScriptEnabled(true);
    ws.setPluginState(WebSettings.PluginState.ON);

    // These file-URL access setters exist only from Jelly Bean on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ws.setAllowFileAccessFromFileURLs(false);
      ws.setAllowUniversalAccessFromFileURLs(false);
    }

    ws.setBuiltInZoomControls(true);

    // A plain WebViewClient keeps link clicks inside this view instead of handing them to another
    // app.
    mWebView.setWebViewClient(new WebViewClient());
    mWebView.setWebChromeClient(new WebChromeClient());

    mWebView.setPadding(0, 0, 0, 0);

    // Force a white background if content is not empty
    if (!TextUtils.isEmpty(mContent)) {
      // mContent is always non-empty at this point, so the transparent background set above is
      // replaced by white.
      mWebView.setBackgroundColor(0xFFFFFFFF);
    }

    // Must be assigned before loadWebView, which asks it about the network and uses it to fetch.
    mNetLib = NetLibController.getInstance(this);

    loadWebView();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Stores the latest content, including downloaded content, so recreation shows it without the
    // placeholder.
    outState.putString("web_content", mContent);

    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {

      case android.R.id.home:
        // app icon in action bar clicked; go up
        NavUtils.navigateUpFromSameTask(this);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void loadWebView()
  {
    if (mFeedName == null) {
      mWebView.loadUrl(mLink);
    } else {
      // Check to see if there is a LINK!
      if (mLink != null) {
        // Check to see if we have an active network.
        if (mNetLib.isNetworkAvailable()) {
          // Shows the current content or placeholder first, so the view is not blank while the
          // fetch runs.
          setContent();

          final String ua = CongregationManager.get().getUserAgent();

          // Fetch the link's content; the result arrives in onDoneDownloadingUrlContent.
          mNetLib.getUrlContent(mLink, ua, this);
        } else {
          setContent();
        }
      } else {
        setContent();
      }
    }
  }

  private void setContent()
  {
    // The asset base URL makes relative references in the HTML resolve against the app's assets
    // folder.
    mWebView.loadDataWithBaseURL("file:///android_asset/", mContent, "text/html", "utf-8", "null");
  }

  /**
   * Get the template hypertext from the assets
   *
   * @return String containing template.txt
   */
  public String getTemplate()
  {
    // Stays empty if the asset cannot be opened or read. The IOException is only printed.
    String template = "";

    try (InputStream is = getAssets().open("template.txt");
         BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

      String line = null;

      while ((line = reader.readLine()) != null) {
        // Lines are joined without their line breaks.
        template += line;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return template;
  }

  //--------------------------------------------------------------------------------------------
  // UrlContentInterface Methods
  //--------------------------------------------------------------------------------------------
  @Override
  public void onUrlContentProgressUpdate(double percent)
  {
    // Intentional no-op
  }

  @Override
  public void onDoneDownloadingUrlContent(String url, String content)
  {
    // The download replaces whatever was shown. Calling setContent reloads the view with it.
    mContent = content;

    setContent();
  }
}
