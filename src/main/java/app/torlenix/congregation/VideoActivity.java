/*
 * Plays one video, taken from a remote "url" extra or else a local "file" path, in a VideoView
 * with standard media controls and an Up button in the action bar.
 */
package app.torlenix.congregation;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class VideoActivity extends SherlockActivity
{
  protected static final String TAG = "Video View";
  private VideoView mVideoView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_web);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));

    String url = getIntent().getStringExtra("url");
    // Only read when "url" is absent. If both are missing, the path passed on is null.
    String filename = getIntent().getStringExtra("file");

    setContentView(R.layout.activity_video);

    mVideoView = (VideoView)findViewById(R.id.videoView);

    // Prefer a remote URL, fall back to a local file path
    if (url != null) {
      mVideoView.setVideoURI(Uri.parse(url));
    } else {
      mVideoView.setVideoPath(filename);
    }

    // Attaches play, pause and seek controls to the view.
    mVideoView.setMediaController(new MediaController(this));
    mVideoView.requestFocus();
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
}
