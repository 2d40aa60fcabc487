/*
 * Checks whether external storage can be used, and writes a Bitmap to a file in a folder at the
 * external storage root. isAvailable requires the storage to be mounted. storeBitmap does its work
 * inside a Runnable given to ThreadPool.executeInBackground, and reports the written path or an
 * exception through MediaStorageListener.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MediaStorageHelper {

  public static boolean isAvailable(Context context) {

    boolean isAvailable = false;
    String externalStorageState = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
      // Below API 23 the answer comes from Validator.b. From API 23 on, it comes from Validator.a
      // only if WRITE_EXTERNAL_STORAGE has not been denied for good; otherwise it stays false.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        isAvailable = Validator.b(context);
      } else {
        if (!PermissionsManager.permissionDeniedForever(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          isAvailable = Validator.a(context);
        }
      }
    }

    return isAvailable;
  }

  public static void storeBitmap(final Bitmap image, final String folderName,
      final String filename,
      final Bitmap.CompressFormat compressFormat,
      final MediaStorageListener listener) {
    ThreadPool.executeInBackground(new Runnable() {
      @Override public void run() {
        ByteArrayInputStream in = null;
        FileOutputStream out = null;
        try {
          File externalStorage = Environment.getExternalStorageDirectory();
          File pictureDir = new File(externalStorage, folderName);
          // mkdirs returns false when the folder already exists, so isDirectory accepts an
          // existing folder.
          if (pictureDir.mkdirs() || pictureDir.isDirectory()) {
            File file = new File(pictureDir, filename);
            // An existing file or directory with that name is never overwritten; it is reported as
            // a failure.
            if (!file.isDirectory() && !file.exists()) {
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              // Quality is 100, which PNG ignores; the whole image is compressed in memory before
              // the file is opened.
              image.compress(compressFormat, 100, bos);
              in = new ByteArrayInputStream(bos.toByteArray());
              out = new FileOutputStream(file);
              StreamHelper.copy(in, out);
              if (listener != null) {
                listener.onSuccess(file.getPath());
              }
            } else {
              reportFailure("Path already exists.");
            }
          } else {
            reportFailure("Picture directory can not be created.");
          }
        } catch (Exception e) {
          reportFailure("Bitmap storage has failed. " + e.getMessage());
        } finally {
          StreamHelper.close(in);
          StreamHelper.close(out);
        }
      }

      // Listener calls happen inside the Runnable, so they run on whatever thread runs it, not on
      // the caller's thread.
      private void reportFailure(String message) {
        if (listener != null) {
          listener.onFailure(new NorneRaException(message));
        }
      }
    });
  }

  public static interface MediaStorageListener {
    void onSuccess(String uri);

    void onFailure(NorneRaException imException);
  }
}
