/*
 * Decodes image bytes into a Bitmap that is downscaled by a power-of-two sample size, and derives
 * colors from bitmaps: an average color over all pixels, and black or white chosen to contrast
 * with a given color.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.nornera.android.core.log.Logger;

public final class ImageHelper {

  private static final String logTag = Logger.makeTag(ImageHelper.class);

  private ImageHelper() {
  }

  public static Bitmap decode(byte[] imageBytes,
      ImageView view,
      int width,
      int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With no positive target size the image is decoded at full size; otherwise a bounds-only pass
    // reads its dimensions first, and a measured view can shrink the target further.
    if (width > 0 || height > 0) {
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
      if (view != null) {
        width = Math.min(view.getMeasuredWidth(), width);
        height = Math.min(view.getMeasuredHeight(), height);
      }
      options.inSampleSize = computeSampleSize(options, width, height);
    }

    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
  }

  private static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
    final int bitmapHeight = options.outHeight;
    final int bitmapWidth = options.outWidth;

    int inSampleSize = 1;

    if (bitmapHeight > height || bitmapWidth > width) {
      final int halfHeight = bitmapHeight / 2;
      final int halfWidth = bitmapWidth / 2;

      // Doubles while both halved sides still reach the target, so the result never makes either
      // side smaller than the target. Example: 4000x3000 toward 1000x750 halves to 2000x1500,
      // which gives 2, then 4, and stops there, so the bitmap decodes at 1000x750.
      while ((halfHeight / inSampleSize) >= height
          && (halfWidth / inSampleSize) >= width) {
        inSampleSize *= 2;
        // When both target sides are 0, the condition never fails and doubling overflows int to 0;
        // the sample size then falls back to 1.
        if(inSampleSize == 0){
          return 1;
        }
      }
    }

    return inSampleSize;
  }

  public static int getDominantColor(Bitmap bitmap) {
    int color = 0;
    if (bitmap != null) {
      boolean hasAlpha = bitmap.hasAlpha();
      int pixelCount = bitmap.getWidth() * bitmap.getHeight();
      int[] pixels = new int[pixelCount];

      bitmap.getPixels(
          pixels, 0, bitmap.getWidth(),
          0, 0, bitmap.getWidth(), bitmap.getHeight());

      int redBucket = 0;
      int greenBucket = 0;
      int blueBucket = 0;
      int alphaBucket = 0;

      for (int y = 0, h = bitmap.getHeight(); y < h; y++) {
        for (int x = 0, w = bitmap.getWidth(); x < w; x++) {
          int c = pixels[x + y * w]; // x + y * width
          redBucket += (c >> 16) & 0xFF; // Color.red
          greenBucket += (c >> 8) & 0xFF; // Color.green
          blueBucket += (c & 0xFF); // Color.blue
          if (hasAlpha) {
            alphaBucket += (c >>> 24); // Color.alpha
          }
        }
      }

      // Each channel is the integer mean over all pixels; alpha is fixed at 255 for bitmaps
      // without alpha, and a null bitmap gives 0.
      color = Color.argb((hasAlpha) ? (alphaBucket / pixelCount) : 255,
          redBucket / pixelCount,
          greenBucket / pixelCount,
          blueBucket / pixelCount);
    }

    return color;
  }

  public static int getContrastingColor(int color) {
    // Weighted brightness from 0 to 255: pure yellow gives 225, so black; pure blue gives 29, so
    // white.
    int lum = (299 * Color.red(color)
        + 587 * Color.green(color)
        + 114 * Color.blue(color)) / 1000;
    return (lum >= 172) ? Color.BLACK : Color.WHITE;
  }
}
