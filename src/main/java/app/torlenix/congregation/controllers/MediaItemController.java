/*
 * Plays media links through one shared MediaPlayer and looks up stored file names and progress
 * dialogs for media items. getInstance makes the single instance on its first call. startLink
 * creates the player or reuses it, while pauseLink and releasePlayer only act when a player
 * exists. After releasePlayer, the next startLink builds a fresh player.
 */
package app.torlenix.congregation.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.torlenix.congregation.R;
import app.torlenix.congregation.providers.CongregationProviderManager;

public class MediaItemController {

	private static final String TAG = "MediaItemController";
	private static MediaItemController mInstance = null;
	private Context mContext = null;
	private MediaPlayer mMediaPlayer;
	public static final int DIALOG_FILE_PROGRESS = 100;

	private MediaItemController(Context context) {
		mContext = context;
	}
	
	/**
	 * Later calls ignore their context and return the instance built with the first one.
	 */
	public static MediaItemController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaItemController(context);
		}
		return mInstance;
	}
	

	/**
	 * prepare() blocks until the source is ready. stop then reset puts a used player back into the
	 * idle state that setDataSource needs.
	 */
	public void startLink(String link) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(link);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Problem playing link: " + link);
			// A player left in its error state would fail every later play; the next one starts afresh.
			releasePlayer();
		} 
	}
	
	public void pauseLink() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}
	
	public void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * Returns the filename of the first row whose link equals the argument, or null when there is
	 * no cursor or no row. The cursor is closed on both paths.
	 */
	public String getMediaFilename(String link) {
		Uri uri = CongregationProviderManager.get().getMediaContentUri();
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(uri, new String[] { "filename" }, 
				"link=?", new String[] { link }, null);
		
		String ret = null;
		if (c != null) {
			if (c.moveToFirst()) {
				ret = c.getString(0);
				c.close();
			} else {
				c.close();
			}

		}		
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	public Dialog createDialog(int id) {
		String message;
		ProgressDialog pd = null;
		switch (id) {
			case DIALOG_FILE_PROGRESS:
				message = mContext.getResources().getString(R.string.dlgFileProgressMessage);
				pd = new ProgressDialog(mContext);
				pd.setMessage(message);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMax(100);
				pd.setProgress(0);
				pd.show();
				break;
		}
		return pd;
	}
}
