/*
 * Asks for location at run time through Dexter, which reports once both permissions are settled;
 * requestLocationPermission then runs only one of its two callbacks, and on a permanent denial
 * shows showSettingsDialog first. The dialog's positive button opens the system details page for
 * this app's package, where the user can grant the permissions by hand; both buttons cancel the
 * dialog before doing anything else.
 */
package com.torredex.netstar.extentions.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runtime permission requests (through Dexter) and the dialog that leads to the app's settings
 * after a permanent denial.
 */
public class PermissionsManager {

    /**
     * The activity hosts Dexter's request and the dialog and starts the settings intent; the
     * context only supplies the package name.
     */
    private final Activity mActivity;
    private final Context mContext;

    public PermissionsManager(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    /**
     * Asks for fine and coarse location. onGranted runs when both are granted, onDenied
     * otherwise; a permanent denial also opens the settings dialog.
     */
    public void requestLocationPermission(final Callable<Void> onGranted, final Callable<Void> onDenied) {
        Dexter.withActivity(mActivity)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Any exception from either callback is swallowed here, so it never
                        // reaches Dexter's listener.
                        try {
                            if (report.areAllPermissionsGranted()) {
                                onGranted.call();
                            } else {
                                // onDenied runs on every denial, permanent or not; the settings
                                // dialog is only added for a permanent one, and is shown before
                                // onDenied runs.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                                onDenied.call();
                            }
                        } catch (Exception e) {
                            // the callbacks only update the screen
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing any rationale to
                        // the user.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" URI scheme with the app's own package name points the settings
                // screen at this app.
                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                mActivity.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
