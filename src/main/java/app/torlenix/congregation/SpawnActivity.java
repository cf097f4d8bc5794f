/*
 * Hosts one content fragment picked from the FragmentInfo parcel passed as the "info" intent
 * extra, under an action bar with an Up button. onCreate builds the screen, and only on a fresh
 * start does initLayout switch on the tab type, pack that fragment's arguments and add it to the
 * main_content container. Feed-style types first register a user mapping under a feed name, then
 * pass that same name to the fragment as "feed". The activity also supplies the no-network dialog.
 */
package app.torlenix.congregation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.FragmentInfo;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.EmailListFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.PagerFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.netlib.models.Feed;
import app.torlenix.utils.WorldWeatherFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

/**
 * <p>This Activity serves the notion of an Activity that can be spawned based on the contract defined
 * by the FragmentInfo object.</p>
 */
public class SpawnActivity extends SherlockFragmentActivity
{
  /**
   * Log tag for unsupported tab types in initLayout.
   */
  protected static final String TAG = "SpawnActivity";

  /**
   * Container whose id is the target of every fragment transaction in initLayout.
   */
  protected FrameLayout mMainContent;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    final ActionBar action_bar = getSupportActionBar();
    action_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));

    action_bar.setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.activity_spawn);

    mMainContent = (FrameLayout)findViewById(R.id.main_content);

    // Must carry a non-null bundle, because initLayout reads "url" from it before switching, even
    // for types that ignore it.
    FragmentInfo info = getIntent().getParcelableExtra("info");

    // A recreated activity gets its fragment back from the saved state.
    if (savedInstanceState == null)
      initLayout(info);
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

  /**
   * WebFragment asks its host for MainController.DIALOG_NO_NETWORK when there is no network.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Any other dialog id yields no dialog.
    if (id != MainController.DIALOG_NO_NETWORK)
      return null;
    return new AlertDialog.Builder(this)
      .setTitle(R.string.noNetworkTitle)
      .setMessage(R.string.noNetworkMessage)
      .setPositiveButton(android.R.string.ok, null)
      .create();
  }

  /**
   * Builds and adds exactly one fragment for the tab type, or none for BUTTONS, for WEATHER when
   * the feature is off, and for unsupported types.
   */
  private void initLayout(FragmentInfo info)
  {
    FragmentManager mgr = getSupportFragmentManager();

    Bundle b = new Bundle();
    
    String url = info.bundle.getString("url");
    
    switch (info.tabType) {
      case FEED_URL:
      case AUDIO_FEED:
      case VIDEO_FEED:
        {
          // Named per type, e.g. "SPAWN_AUDIO_FEED". Every spawned feed of one type shares the
          // name and its mapping. FEED_URL registers no mapping of its own.
          String feed = "SPAWN_" + info.tabType.toString();

          if (info.tabType == CongregationInterface.TabType.AUDIO_FEED) {
            Feed.setUserMapping(feed, AudioFeedItemAdapter.getUserMapping());
          } else if (info.tabType == CongregationInterface.TabType.VIDEO_FEED) {
            Feed.setUserMapping(feed, VideoFeedItemAdapter.getUserMapping());
          }

          // The fragment reads this argument to know which kind of feed it shows.
          b.putSerializable("tabType", info.tabType);
          b.putString("feed", feed);
          b.putString("url", info.bundle.getString("url"));

          FeedFragment f = new FeedFragment();
          f.setArguments(b);
          
          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }
        break;

      case WEB_URL:
        {
          b.putString("url", url);
          
          WebFragment f = new WebFragment();
          f.setArguments(b);

          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }
        break;

      case DIRECTORY_FEED:
        {
          String feed = "dir_" + url;

          Feed.setUserMapping(feed, DirectoryAdapter.getUserMapping());

          b.putString("feed", feed);
          b.putString("url", url);

          DirectoryFeedFragment f = new DirectoryFeedFragment();
          f.setArguments(b);

          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }

        break;

      case PDF:
        {
          b.putString("url", url);
          // Same WebFragment as WEB_URL; this flag is what sets the PDF case apart.
          b.putBoolean("isPDF", true);

          WebFragment f = new WebFragment();
          f.setArguments(b);

          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }
        break;

      case BUTTONS:
        // Intentional no-op for buttons!
        break;

      case PAGER:
        {
          // Adapter is looked up by the tag and built on this activity's fragment manager. The
          // pager fragment takes it through its constructor, not through its arguments.
          FragmentPagerAdapter a = CongregationManager.get().getFragmentPagerAdapterByName(getSupportFragmentManager(), info.tag);

          PagerFragment f = new PagerFragment(a);
          // Tag is also stored in the arguments, next to the constructor-supplied adapter.
          b.putString("tag", info.tag);
          f.setArguments(b);

          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }
        break;

      case EMAIL_LIST:
        {
          String list_name = info.bundle.getString("list_name");

          // The list's adapter is looked up by name and set directly on the fragment.
          BaseAdapter adapter = CongregationManager.get().getAdapterByName(this, list_name);

          EmailListFragment f = new EmailListFragment();
          f.setListAdapter(adapter);
          // Arguments are the whole incoming bundle, not the locally built one.
          f.setArguments(info.bundle);

          mgr.beginTransaction().add(R.id.main_content, f).commit();
        }
        break;

      case WEATHER:
        {
          // If the feature is absent, nothing is added and the container stays empty.
          if (CongregationManager.get().hasFeature(CongregationInterface.CongregationFeatures.WEATHER)) {
            Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();

            // Coordinates come from the second element of the location pair. The first element is
            // not used here.
            b.putDouble("lat", location.second.latitude);
            b.putDouble("lng", location.second.longitude);
            b.putString("userAgent", CongregationManager.get().getUserAgent());
            Pair<String, String> wwData = CongregationManager.get().getWorldWeatherData();
            // The pair's first element is sent as "query" and its second as "key".
            b.putString("query", wwData.first);
            b.putString("key", wwData.second);

            WorldWeatherFragment f = new WorldWeatherFragment();
            f.setArguments(b);

            mgr.beginTransaction().add(R.id.main_content, f).commit();
          }
        }
        break;

      default:
        Log.d(TAG, "Spawn: " + info.tabType.toString() + " is not supported");
    }
  }
}
