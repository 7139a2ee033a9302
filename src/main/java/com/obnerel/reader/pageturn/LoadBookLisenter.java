package com.obnerel.reader.pageturn;

/**
 * Result of loading a chapter's text into a file. Either method may be called off the UI thread.
 */
public interface LoadBookLisenter {
	/** The text is in the file at filePath. */
	void loadSuccess(String filePath);

	/** Nothing could be loaded (network or server error, or an empty answer). */
	void loadFailed();
}
