package com.mitevan.controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.mitevan.view.BlaBlaApplication;

public class CheckPermissions {

    /**
     * Before Android M, permissions are granted at install time, so true is returned without
     * checking.
     */
    public static boolean checkMyPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                BlaBlaApplication.getInstance().
                        getApplicationContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The storage permissions, asked for together as permission group 6. */
    public static final int STORAGE = 6;

    /**
     * Whether the permissions of a group are granted; the only group is storage (6). With an
     * activity, the missing ones are asked for, the group's number as request code.
     */
    public static boolean checkMyPermission(Activity activity, View view, int type) {
        String[] permissions = type == STORAGE
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[0];
        boolean granted = permissions.length > 0;
        for (String permission : permissions)
            granted &= checkMyPermission(permission);
        if (!granted && activity != null && permissions.length > 0)
            activity.requestPermissions(permissions, type);
        return granted;
    }
}
