/*
 * Asks the system media scanner to index one file and reports the outcome to a listener. scan
 * opens a MediaScannerConnection and requests the scan once it is connected. When the scan
 * completes, it disconnects and then calls the listener.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {

  protected final Context mContext;

  final String mimeType;

  final String filePath;

  private MediaScannerConnection connection;

  public MediaScanner(Context context, String filePath) {
    this(context, filePath, null);
  }

  MediaScanner(Context context, String filePath, String mimeType) {
    this.mContext = context;
    this.filePath = filePath;
    this.mimeType = mimeType;
  }

  public boolean scan(final OnMediaScanListener listener) {
    boolean success = false;
    // connection is never cleared, so each instance scans at most once; later calls return false
    // without scanning.
    if (connection == null) {
      connection =
          new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
              connection.scanFile(filePath, mimeType);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
              connection.disconnect();
              if (listener != null) {
                // A null URI from the scanner is reported as a failure.
                if (uri == null) {
                  listener.onFailure();
                } else {
                  listener.onMediaScanned(path);
                }
              }
            }
          });
      connection.connect();
      success = true;
    }
    return success;
  }

  public interface OnMediaScanListener {
    void onMediaScanned(String mediaUri);

    void onFailure();
  }
}
