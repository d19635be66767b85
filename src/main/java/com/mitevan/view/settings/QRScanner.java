/*
 * Scans a QR code with a full-screen ZXing camera view and imports its text as asymmetric keys
 * through EncryptionController. Each resume runs checkPermissions, which on Android M and later
 * first requests the camera permission when needed, then starts the camera after a short delay.
 * Each pause cancels pending starts and stops the camera. A scan's outcome leads to different
 * screens depending on whether the scanner was opened from login.
 */
package com.mitevan.view.Settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.LoginEncryption.ManageEncryptionFragment;
import com.mitevan.view.ReadyFragment;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScanner extends BaseFragment implements ZXingScannerView.ResultHandler {
    ZXingScannerView zXingScannerView;

    Handler handler;
    /**
     * Read from the arguments in onCreate; picks the success and failure navigation in
     * handleResult.
     */
    boolean fromLogin;
    /**
     * Set after each permission result; while true and the camera is still denied, resumes stop
     * prompting again.
     */
    boolean cameraPermissionDenied;

    /**
     * Creates the fragment with its fromLogin flag in the arguments, which onCreate requires to be
     * present.
     */
    public static QRScanner newInstance(boolean fromLogin) {
        QRScanner qrScanner = new QRScanner();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromLogin", fromLogin);
        qrScanner.setArguments(bundle);
        return qrScanner;

    }

    @Override
    public String getTagText() {
        return "QRScanner";
    }

    public void onEmojiLoaded() {

    }

    /**
     * Pops three entries off the host's back stack and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        hostActivityInterface.popBackStack(false);
        hostActivityInterface.popBackStack(false);
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        fromLogin = getArguments().getBoolean("fromLogin");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scanner view is the fragment's whole view, which lets onViewCreated cast it straight
        // back.
        return new ZXingScannerView(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        zXingScannerView = (ZXingScannerView) view;
        zXingScannerView.setResultHandler(this);
    }

    /**
     * Builds the list of missing permissions (only the camera). If it is empty, or the device is
     * below M, it schedules startCamera after 350 ms; otherwise it schedules a request after 550
     * ms.
     */
    public void checkPermissions() {

        final ArrayList<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            // Skips prompting once a request came back denied. If the permission has been granted
            // since, the list is empty and the camera still starts.
            if (!permissions.isEmpty() && cameraPermissionDenied) {
                return;
            }

            if (!permissions.isEmpty()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
                    }
                }, 550);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zXingScannerView.startCamera();
                    }
                }, 350);


            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zXingScannerView.startCamera();
                }
            }, 350);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the live permission state rather than grantResults, and ignores the request code.
        // Below M the flag is always false.
        cameraPermissionDenied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zXingScannerView.startCamera();
                }
            }, 350);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any still-pending start or request so a delayed startCamera cannot run after the
        // camera was stopped.
        handler.removeCallbacksAndMessages(null);
        zXingScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        try {
            // Spaces and newlines are stripped before import; for example "AB C\nD" is passed as
            // "ABCD".
            boolean operationSuccess = EncryptionController.getInstance().importAsymmetricKeys(rawResult.getText().replace("\n", "").replace(" ", ""));
            if (operationSuccess) {
                if (fromLogin) {
                    hostActivityInterface.addFragment(ReadyFragment.newInstance(), true, false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.key_imported), Toast.LENGTH_LONG).show();
                    // Outside login a successful import pops four back-stack entries: three in
                    // onBackPressed and one more below.
                    onBackPressed();
                    hostActivityInterface.popBackStack(false);
                }
            } else {
                if (fromLogin) {
                    hostActivityInterface.addFragment(ManageEncryptionFragment.newInstance(fromLogin), true, false);
                } else {
                    new AlertOkDialog.Builder().context(getActivity()).titleText(getString(R.string.error)).messageText(getString(R.string.invalid_keys)).alertType(1).build().show();

                    onBackPressed();
                }

            }
        } catch (Exception e) {
            // Any exception from the import or the navigation lands here. checkPermissions then
            // schedules the camera again so scanning can go on.
            Toast.makeText(getActivity(), "Not defined QR code!", Toast.LENGTH_LONG).show();
            checkPermissions();
        }


    }

    /**
     * Lets outside code rerun the permission check, which starts the camera once access is
     * present.
     */
    public void cameraAccessGranted() {
        checkPermissions();
    }

}
