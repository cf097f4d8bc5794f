/*
 * Downloads a remote file to external storage once and records its local path in the media items
 * content provider, keyed by the URL. doInBackground first queries the provider for a stored path
 * and returns true at once if that file still exists on disk. Otherwise getFile streams the URL to
 * a file while publishing the running byte count, and the path is then inserted or updated.
 * onProgressUpdate turns byte counts into a fraction using the Content-Length that getFile reads,
 * and onPostExecute hands the URL and success flag to the listener.
 */
package app.torlenix.netlib.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.models.MediaInterface;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Task for downloading remote file features.
 * 
 */

public class GetFileTask extends AsyncTask<Object, Integer, Boolean> {
	private static final String TAG = "GetFileTask";
	private Context mContext = null;
	private String mUrl = null;
	/**
	 * Stays -1 until getFile reads a Content-Length header; any value of zero or below makes
	 * progress updates report raw byte counts instead of a fraction.
	 */
	private Integer mContentLength = -1;
	private DownloadInterface mListener= null;
	private MediaInterface mInterface;
	
	
	
	public GetFileTask(Context ctx, String url, MediaInterface intf, DownloadInterface listener) {
		mContext = ctx;
		mUrl = url;
		mInterface = intf;
		mListener = listener;
	}
	

	/** **************************************************** **/
	/** 						Tasky!						 **/
	/** **************************************************** **/
	@Override
	protected Boolean doInBackground(Object... params) {
		if (mContext==null)
			return false;

		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ProviderManager.get().getMediaItemsUri(), 
				new String[]{mInterface.getFileField()}, 
				mInterface.uniqueField()+"=?", 
				new String[]{mUrl}, 
				null);
		// Set only when a row with a non-empty path is found, even if that file is gone; it later
		// chooses update over insert so the URL keeps a single row.
		boolean recordExists = false; 
		
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				String file = cursor.getString(0);
				if (!TextUtils.isEmpty(file)) {
					recordExists = true;
					File targetFile = new File(file);
					// A stored path whose file exists skips the download; the cursor is closed
					// here because this return bypasses the close below.
					if (targetFile!=null && targetFile.exists()) {
						cursor.close();
						return true;
					}
				}
			}
			cursor.close();
		}
		
		// otherwise, file record did not exist in local db or the file does not exist.
		String filepath = getFile(mUrl); 
		
		// getFile returns null on any caught failure, so only a completed download is written to
		// the provider.
		if (!TextUtils.isEmpty(filepath)) {
			ContentValues cv = new ContentValues();
			cv.put(mInterface.uniqueField(), mUrl);
			cv.put(mInterface.getFileField(), filepath);
			
			if (!recordExists) {
				cr.insert(ProviderManager.get().getMediaItemsUri(), cv);
			} else {
				cr.update(ProviderManager.get().getMediaItemsUri(), 
						cv, 
						mInterface.uniqueField()+"=?", 
						new String[]{mUrl});
			}
			return true;
		}

		return false;
	}
	

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// With a known length the count becomes a fraction, for example 4096 bytes of an 8192-byte
		// file gives 0.5; without one the raw byte count is passed on.
		if (mContentLength>0)
			mListener.onDownloadProgressUpdate(((double)progress[0]) / mContentLength);
		else if (progress.length>0)
			mListener.onDownloadProgressUpdate(progress[0]);
		else
			mListener.onDownloadProgressUpdate(0.0);
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		mListener.onDoneDownloading(mUrl, result);
	}

	
	/** **************************************************** **/
	/** 					Private Stuff!					 **/
	/** **************************************************** **/
	private String getFile(String fileUrl) {
		URL url;
		String fileName = null;
		
		try {
			Log.d(TAG, "Fetching media file: "+fileUrl);
			url = new URL(fileUrl);
			String mediaFilename = url.toString().replaceAll("[:/\\\\]", "_");
			
			File cacheDir = Environment.getExternalStorageDirectory();
			if (cacheDir!=null) {
				Log.d(TAG, "Cache dir: "+cacheDir.getAbsolutePath());
				
				File file = new File(cacheDir.getAbsolutePath()+"/"+mediaFilename);
				Log.d(TAG, "Filename: "+cacheDir.getAbsolutePath()+"/"+mediaFilename);
		        
				// Set before any network access, so an IOException below must reset it to null; a
				// MalformedURLException is thrown before this point and leaves it null already.
				fileName = file.getAbsolutePath();
		        URLConnection conn = url.openConnection();
		        Map<String, List<String>> map = conn.getHeaderFields();
		        if (map!=null) {
		        	List<String> sizeList = map.get("Content-Length");
		        	if (sizeList!=null && sizeList.size()>0) {
		        		mContentLength = Integer.valueOf(sizeList.get(0));
		        	}
		        }
		        
		        Log.d(TAG, "Beginning to write file to: "+file.getAbsolutePath());
				InputStream is = url.openStream();
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[8192];
				int count;
				Integer total = 0;
				
				try {
					while ((count=is.read(data))!=-1) {
						output.write(data, 0, count);
						total += count;
						
						// Report the number of bytes written so far.
						publishProgress(total);
					}
				} finally {
					// Both streams are closed even when a read or write throws, after which the
					// IOException reaches the catch below.
					output.close();
					is.close();
				}
				
				Log.d(TAG, "Saved cached media file to: "+file.getAbsolutePath());
			} else {
				fileName = null;
				Log.e(TAG, "No cache dir!");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			fileName = null;
		} 
		
		return fileName;
	}
}
