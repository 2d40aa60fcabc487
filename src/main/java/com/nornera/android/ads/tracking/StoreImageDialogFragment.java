/*
 * Shows a dialog asking whether to save an image from a URL. If the user agrees, it requests
 * write-storage permission and downloads the image, reporting progress with toasts.
 * createUrlRequest wraps the URL in a FragmentRequest that is supported only for valid HTTP URLs;
 * its config carries a factory, a theme and the URL in its arguments. The factory creates the
 * fragment with those arguments, and onStart reads the URL back and shows the dialog. The yes
 * button leads to requestStoragePermission and then downloadImage, while no or cancel closes the
 * fragment.
 */
package com.nornera.android.ads.tracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

public class StoreImageDialogFragment
        extends BaseFragment
{
    private static final String logTag = Logger.forClass(StoreImageDialogFragment.class);

    /**
     * The returned request captures the URL, and getConfig builds a fresh Bundle on each call.
     */
    public static FragmentRequest createUrlRequest(final String url)
    {
        return new FragmentRequest()
        {
            @Override
            public boolean isSupported(Context context)
            {
                return Validator.isValidHttpUrl(url);
            }

            @Override
            public FragmentConfig getConfig()
            {
                Bundle arguments = new Bundle();
                // Stored under url, which onStart reads back with getString; that works because
                // the stored value is a String.
                arguments.putSerializable("url", url);

                return new FragmentConfig(createFragmentFactory(), R.style.Theme_NorneRa_NoActionBar, arguments);
            }
        };
    }

    /**
     * Each createFragment call returns a new fragment holding the given arguments.
     */
    private static FragmentFactory createFragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(Activity activity, Bundle arguments)
            {
                return buildFragment(activity, arguments);
            }

            public StoreImageDialogFragment buildFragment(Activity activity, Bundle arguments)
            {
                StoreImageDialogFragment editInfoFragment = new StoreImageDialogFragment();
                editInfoFragment.setArguments(arguments);
                return editInfoFragment;
            }
        };
    }

    /**
     * Runs on every start, so the dialog appears again each time the fragment restarts. With an
     * invalid activity it returns without showing anything and without closing the fragment.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (!ImageDownloader.isActivityValid(getActivity()))
        {
            return;
        }

        showDownloadDialog(getArguments()
                .getString("url"));

    }

    /**
     * The context is captured before the dialog is built, so the permission and download callbacks
     * still have it after the fragment closes. Cancelling or pressing no closes the fragment
     * directly.
     */
    private void showDownloadDialog(final String url)
    {
        final Context context = getActivity();

        new AlertDialog
                .Builder(context).setTitle(R.string.ilm_store_image_dialog_title)
                .setMessage(R.string.ilm_store_image_dialog_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        close();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, final int which)
                    {
                        close();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, final int which)
                    {
                        // The permission request starts first; dialog.cancel then fires the cancel
                        // listener, which closes the fragment.
                        requestStoragePermission(context, url);
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Static, so it depends only on the captured context and URL. Without a permission manager
     * nothing happens and no toast appears. A result missing the write-storage entry counts as not
     * granted.
     */
    private static void requestStoragePermission(final Context context,
                                                 final String url)
    {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager permissionManager = AdServiceLocator.getPermissionManager();
        if (permissionManager != null)
        {
            permissionManager.requestPermissions(context, permissions, true, new PermissionsListener()
            {
                @Override
                public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
                {
                    PermissionResult writeStorageResult = results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writeStorageResult != null && writeStorageResult.isAuthorized())
                    {
                        downloadImage(context, url);
                    } else
                    {
                        Toast.makeText(context, R.string.ilm_store_image_toast_not_granted_permission, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Shows a short toast as the download starts, then a long toast for success or failure when
     * the downloader calls back.
     */
    private static void downloadImage(final Context context,
                                      String imageUrl)
    {
        Toast.makeText(context, R.string.ilm_store_image_toast_downloading, Toast.LENGTH_SHORT)
                .show();
        ImageDownloader.download(context, imageUrl, new ImageDownloader.DownloadListener()
        {
            @Override
            public void onDownloadSuccess(String localPath)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_successful, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onDownloadFailure(DataException exception)
            {
                Toast.makeText(context, R.string.ilm_store_image_toast_failure, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }
}
