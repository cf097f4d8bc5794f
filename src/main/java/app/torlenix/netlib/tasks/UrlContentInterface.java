package app.torlenix.netlib.tasks;

/**
 * Callbacks of GetUrlContentTask.
 */
public interface UrlContentInterface {
	/**
	 * A fraction of 1 when the size is known, otherwise the bytes received so far.
	 */
	public void onUrlContentProgressUpdate(double percent);

	/**
	 * The content is empty when nothing could be read.
	 */
	public void onDoneDownloadingUrlContent(String url, String content);
}
