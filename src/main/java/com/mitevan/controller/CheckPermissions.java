package com.mitevan.controller;

import android.content.pm.PackageManager;
import android.os.Build;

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
}
