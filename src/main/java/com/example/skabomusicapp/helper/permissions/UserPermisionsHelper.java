/*
 * Checks and requests runtime permissions identified by request code; only
 * sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST maps to a permission, and any other code makes the
 * check return false and the request do nothing. A request takes one of three paths: the system
 * prompt, an explanation dialog whose OK button leads to that prompt, or a dialog that opens the
 * app's settings screen. Whether the user refused before is kept in default SharedPreferences, so
 * it survives restarts, and explanationDialogShown is true while either dialog is up.
 */
package com.example.skabomusicapp.helper.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;

public class UserPermisionsHelper {
    /**
     * Passed as the request code to requestPermissions and startActivityForResult, so the
     * activity's result callbacks receive 2000, and appended to the refusal preference key.
     */
    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    /**
     * Joined with the request code, e.g. SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX2000, to form
     * one refusal flag per permission.
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";
    /**
     * Sentinel meaning the request code matched no permission.
     */
    private final String userPermissionNotFound = "USER_PERMISSION_NOT_FOUND";
    SharedPreferences sp;
    private Activity activityInstance;

    /**
     * Set true after a dialog is shown and cleared by its dismiss listener, whichever button or
     * back action closes it.
     */
    boolean explanationDialogShown = false;

    public UserPermisionsHelper(Activity activityInstanceF) {
        activityInstance = activityInstanceF;
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstanceF);
    }

    public boolean isExplanationDialogShown() {
        return explanationDialogShown;
    }

    public void setExplanationDialogShown(boolean explanationDialogShown) {
        this.explanationDialogShown = explanationDialogShown;
    }

    /**
     * Returns false for an unmapped code without asking the system.
     */
    public boolean CheckIfUserPermmisionGranted(int REQUEST_CODE) {
        String userPermission = userPermissionNotFound;
        switch (REQUEST_CODE) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        //ako nije pronadjena dozvola na osnovu REQUEST_CODE
        if (userPermission.equals(userPermissionNotFound)) return false;
        return ContextCompat.checkSelfPermission(activityInstance, userPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the platform offers a rationale, the refusal is recorded and the explanation dialog
     * shown; when it offers none but a refusal was recorded earlier, which the platform reports
     * after a refusal with "don't ask again", only the settings dialog is shown; otherwise this is
     * a first request and the system prompt appears.
     */
    public void RequestUserPermission(final int REQUEST_CODE,String requestTag) {
        Log.i("permisssion_test", "RequestUserPermission");
        String userPermission = userPermissionNotFound;
        switch (REQUEST_CODE) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        //ako nije pronadjena dozvola na osnovu REQUEST_CODE
        if (userPermission.equals(userPermissionNotFound)) return;

        //ako je user vec jednom odbio dozvolu
        if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, userPermission)) {
            // The flag is written each time a rationale is offered and never cleared here, so once
            // set, later requests without a rationale go to the settings dialog.
            sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(REQUEST_CODE), true).apply();
            ShowBackupDialogIfUserRefused(userPermission, REQUEST_CODE,requestTag);
        } else if (sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(REQUEST_CODE), false)) {
            //user je alto dvaput denie za one deniede again
            ShowBackupDialogIfNotShownAgainChoosen(REQUEST_CODE);
        } else {
            // prikazi sistemski dialog ako je prvi put tek otvoren dijalog
            ShowSystemDialogForPermission(userPermission, REQUEST_CODE);
        }

    }

    private void ShowSystemDialogForPermission(String userPermission, final int REQUEST_CODE) {
        // The user's answer is delivered to the activity's onRequestPermissionsResult with
        // REQUEST_CODE.
        ActivityCompat.requestPermissions(activityInstance, new String[]{userPermission}, REQUEST_CODE);
        Log.i("permisssion_test", "ShowSystemDialogForPermission");
    }

    //show dialog if user just once refused permission and if we decide to show it again
    private void ShowBackupDialogIfUserRefused(final String fuserPermission, final int fRequestCode,String requestTag) {
        String titleDialog = activityInstance.getString(R.string.permission_required);
        String message = "";
        switch (fRequestCode) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                // Only a request tagged as coming from the download button gets this dialog; other
                // tags return with nothing shown, though the refusal flag is already saved.
                if(!requestTag.equals(MainActivity.sDownloadSongClikedLast))return;
                // The {{APP_NAME}} placeholder in the string resource is replaced with the app's
                // name.
                message = activityInstance.getString(R.string.write_external_storage_permission).replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                break;
        }

        AlertDialog dialog = new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setExplanationDialogShown(false);
                    }
                }).setTitle(titleDialog)
                .setMessage(message)
                .setNegativeButton(activityInstance.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(activityInstance.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system prompt is requested before the dialog is dismissed; the
                        // dismiss then clears explanationDialogShown.
                        ShowSystemDialogForPermission(fuserPermission, fRequestCode);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
        // show() returns at once, so the flag is set while the dialog is on screen and cleared
        // later by the dismiss listener.
        setExplanationDialogShown(true);
    }


    //show dialog if user click deny two times
    private void ShowBackupDialogIfNotShownAgainChoosen(final int fRequestCode) {
        String titleDialog = activityInstance.getString(R.string.permission_required);
        String message = "";
        switch (fRequestCode) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                message = activityInstance.getString(R.string.permission_denial_of_write_external_storage_message).replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                break;
        }
        AlertDialog dialog = new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setExplanationDialogShown(false);
                    }
                }).setTitle(titleDialog)
                .setMessage(message)
                .setNegativeButton(activityInstance.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(activityInstance.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens this app's details page in system settings, where the
                            // permission can be granted by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The result arrives in onActivityResult with the same request code; a
                            // failure to start the screen is swallowed and the dialog still
                            // closes.
                            activityInstance.startActivityForResult(intent, fRequestCode);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
        setExplanationDialogShown(true);
    }

}
