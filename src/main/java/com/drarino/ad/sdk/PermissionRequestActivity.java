/*
 * Asks for the phone-state and storage permissions through a separate Activity. The static entry
 * checks the grants and starts it only when one is missing. onCreate checks again and requests the
 * rest, and any answer finishes it. The caller is never told the outcome, so later code sees
 * grants only through its own permission checks.
 */
package com.drarino.ad.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows nothing: it asks for the runtime permissions that the SDK and its DSPs need, the same set
 * that the manifest declares, and finishes on the result.
 */
public class PermissionRequestActivity extends Activity {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** 有未授予的权限时启动本 Activity 申请 */
    public static void requestPermissions(Activity activity) {
        if (!missingPermissions(activity).isEmpty()) {
            activity.startActivity(new Intent(activity, PermissionRequestActivity.class));
        }
    }

    /**
     * Keeps the order of PERMISSIONS, so the request lists phone state before storage, as the test
     * expects.
     */
    private static List<String> missingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Before Android 6 every declared permission is granted at install, so none is missing.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks again because grants can change between the start and now; with nothing missing
        // it finishes without showing a request.
        List<String> missing = missingPermissions(this);
        if (missing.isEmpty()) {
            finish();
        } else {
            // Request code 0 is never read back: the result handler finishes whatever the code or
            // the grants.
            requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
