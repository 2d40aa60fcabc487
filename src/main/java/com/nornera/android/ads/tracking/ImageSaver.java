/*
 * Downloads an image and stores it as a PNG in the public Pictures directory, then announces it.
 * The work runs as a fixed chain in which each step starts only from the previous step's success
 * callback: loadBitmap, then saveBitmap, then the media scan, then the notification and onSuccess.
 * A failure at any step goes to notifyError. Results are delivered on the main thread, and the
 * callback may be null.
 */
package com.nornera.android.ads.tracking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.nornera.android.ads.PictureFileProvider;
import com.nornera.android.ads.R;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.internal.VoidBlock;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.MediaScanner;
import com.nornera.android.core.util.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for saving images.
 */
public class ImageSaver
{
    /**
     * Doubles as the notification tag.
     */
    private static final String TAG = Logger.forClass(ImageSaver.class);

    /**
     * Checks if we have permission to store files on device's storage.
     *
     * @param context The application context.
     */
    public static boolean hasStoragePermission(Context context)
    {
        // saveImage does not call this itself, so callers check it first.
        return MediaUtils.hasPermission(context, AdServiceLocator.getPermissions());
    }

    /**
     * Saves an image on device's storage.
     *
     * @param context  The application context.
     * @param imageUrl The image url.
     * @param callback The callback for handling results.
     */
    public static void saveImage(Context context, String imageUrl, Callback callback)
    {
        saveFromPath(context, imageUrl, callback);
    }

    private static void saveFromPath(final Context context,
                                     final String imageUrl,
                                     final Callback callback)
    {
        // A loaded bitmap moves on to saveBitmap, and a load failure skips straight to
        // notifyError.
        AdServiceLocator.getAdsSettings().loadBitmap(imageUrl, new ResultCallback2<Bitmap>()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                saveBitmap(context, bitmap, callback);
            }

            @Override
            public void onError(DataException error)
            {
                notifyError(callback, error);
            }
        });
    }

    private static void saveBitmap(final Context context,
                                   final Bitmap bitmap,
                                   final Callback callback)
    {
        // The file name is the current time formatted by DATE_FORMAT, giving IMG_ followed by 8
        // date digits, an underscore, 6 time digits and .PNG.
        MediaUtils.saveBitmap(bitmap, Environment.DIRECTORY_PICTURES,
                DATE_FORMAT.format(new Date()), IMAGE_FORMAT, new MediaUtils.SaveCallback()
        {
            @Override
            public void onSuccess(String path)
            {
                scanAndNotify(context, bitmap, path, callback);
            }

            @Override
            public void onError(DataException error)
            {
                notifyError(callback, error);
            }
        });
    }

    private static void scanAndNotify(final Context context,
                                      final Bitmap bitmap,
                                      String path,
                                      final Callback callback)
    {
        // The scan starts from the path that MediaUtils returned, and the scanner then reports the
        // path of the scanned file.
        final MediaScanner scanner = new MediaScanner(context, path);
        scanner.scan(new MediaScanner.ScanListener()
        {
            @Override
            public void onScanCompleted(final String path)
            {
                // Moves onto the main thread so that the notification and onSuccess run there,
                // matching how notifyError delivers failures.
                Task.newBuilder()
                    .setExecutor(ThreadPools.getMainThread())
                    .then(new VoidBlock()
                    {
                        @Override
                        public void execute()
                        {
                            showNotification(context, bitmap, path);
                            if (callback != null) callback.onSuccess(path);
                        }
                    })
                    .run();
            }

            @Override
            public void onScanFailed()
            {
                // When the scan fails no notification is shown, even though the file was already
                // written.
                notifyError(callback,
                        new DataException("The media scanning has failed."));
            }
        });
    }

    /**
     * Every failure path ends here. With a null callback the posted task does nothing.
     */
    private static void notifyError(final Callback callback, final DataException error)
    {
        Task.newBuilder()
            .setExecutor(ThreadPools.getMainThread())
            .then(new VoidBlock()
            {
                @Override
                public void execute()
                {
                    if (callback != null) callback.onError(error);
                }
            })
            .run();
    }

    /**
     * Builds a content URI for the saved file through the provider authority, which is the package
     * name with a fixed suffix. The read grant on the intent lets the viewing app open that URI.
     */
    private static void showNotification(Context context, Bitmap bitmap, String imagePath)
    {
        final Uri uri = PictureFileProvider.getUriForFile(
                context,
                context.getPackageName() + ".com.nornera.android.ads.provider",
                new File(imagePath));

        Intent intent = IntentUtils.create(context, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent that matches this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        nBuilder.setAutoCancel(true);
        nBuilder.setContentIntent(pendingIntent);
        nBuilder.setContentTitle(context.getString(R.string.ilm_store_image_notification_title));
        nBuilder.setSmallIcon(android.R.drawable.ic_menu_gallery);
        nBuilder.setLargeIcon(bitmap);

        // The action button and a tap on the body open the same viewer intent.
        nBuilder.addAction(android.R.drawable.ic_menu_gallery,
                context.getString(R.string.ilm_store_image_notification_action),
                pendingIntent);

        // Passing the builder makes this style apply when nBuilder.build() is called below.
        NotificationCompat.BigPictureStyle bigPicture =
                new NotificationCompat.BigPictureStyle(nBuilder);
        bigPicture.bigPicture(bitmap);
        Bitmap icon = BitmapFactory
                .decodeResource(context.getResources(), android.R.drawable.ic_menu_gallery);
        // The expanded view shows the full bitmap, so its large icon is switched to the gallery
        // icon.
        bigPicture.bigLargeIcon(icon);
        bigPicture.setSummaryText(
                context.getString(R.string.ilm_store_image_notification_summary));

        Notification notification = nBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The key is the pair of TAG and the bitmap generation id; posting again with the same
        // pair replaces this notification.
        notificationManager.notify(TAG, bitmap.getGenerationId(), notification);
    }

    /**
     * Must stay declared above DATE_FORMAT, because static fields initialize in textual order and
     * DATE_FORMAT reads IMAGE_FORMAT.
     */
    private static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * The extension follows IMAGE_FORMAT's enum name, so it is .PNG, and the default locale is
     * used.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'" + IMAGE_FORMAT.toString() + "'",
                    Locale.getDefault());

    /**
     * Defines the callback for handling results.
     */
    public interface Callback
    {
        /**
         * On success callback.
         *
         * @param fileUrl The file url.
         */
        void onSuccess(String fileUrl);

        /**
         * On error callback.
         *
         * @param error The error details.
         */
        void onError(DataException error);
    }
}
