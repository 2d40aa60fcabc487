/*
 * Builds VIEW intents for a URI, a video URL or an image URI, plus the app's launch intent. Each
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because an activity started
 * from a non-Activity context needs a new task.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class IntentUtils {

  private IntentUtils() {
  }

  public static Intent getIntentForMainActivity(Context context) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  public static Intent getIntentForUri(Context context, String uri) {
    Intent openUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    if (!(context instanceof Activity)) {
      openUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return openUriIntent;
  }

  public static Intent getIntentForVideo(Context context, String url){
    Intent intent = new Intent(Intent.ACTION_VIEW);

    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
    String mimetype = "video/*";
    mimetype = fillMimeType(mimetype, ext);
    intent.setDataAndType(Uri.parse(url), mimetype);

    if(!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    return intent;
  }

  public static Intent getIntentForImage(Context context, Uri itemUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String ext = MimeTypeMap.getFileExtensionFromUrl(itemUri.toString());
    String mimetype = "image/*";
    mimetype = fillMimeType(mimetype, ext);
    intent.setDataAndType(itemUri, mimetype);

    if(!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    return intent;
  }

  private static String fillMimeType(String mimetype, String ext) {
    // Without an extension the wildcard type is kept, so any viewer of that media kind can match.
    if(TextUtils.isEmpty(ext)) {
      return  mimetype;
    }
    // The whole type is lowercased, so an extension written MP4 still yields video/mp4.
    return mimetype.replace("*", ext).toLowerCase(Locale.US);
  }
}
