/*
 * Lets a caller follow a download task's progress and learn its outcome; a feed download also
 * reports its feed name and saved item count.
 */
package app.torlenix.netlib.tasks;

/**
 * Callbacks of the download tasks: XMLDownloadTask reports a feed, GetFileTask a file.
 */
public interface DownloadInterface {
	/**
	 * A fraction of 1 when the size is known, otherwise the bytes received so far.
	 */
	public void onDownloadProgressUpdate(double percent);
	public void onDoneDownloadingFeed(String feedName, Boolean result, int itemSaved);
	public void onDoneDownloading(String url, Boolean result);
}
