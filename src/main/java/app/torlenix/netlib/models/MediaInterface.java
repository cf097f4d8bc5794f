/*
 * Gives GetFileTask the column names of a media row's local file and of the remote key it is
 * looked up by.
 */
package app.torlenix.netlib.models;

/**
 * Names the media provider's columns GetFileTask uses: the local file and the remote URL that
 * keys it.
 */
public interface MediaInterface {
	public String getFileField();
	public String uniqueField();
}
