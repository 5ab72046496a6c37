/*
 * Asks the system media scanner to index one file. fileUpdate stores the path and connects, the
 * connect callback starts the scan, and the completion callback disconnects.
 */
package com.ixronor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mMs;
	private String fileName;

	public MediaScanner(Context context) {
		mMs = new MediaScannerConnection(context, this);
	}

	/**
	 * The path is kept in a field until the connection callback reads it.
	 */
	public void fileUpdate(String fileName) {
		this.fileName = fileName;
		mMs.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mMs.scanFile(fileName, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mMs.disconnect();
	}

}
