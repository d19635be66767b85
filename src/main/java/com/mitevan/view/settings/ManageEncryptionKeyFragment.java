/*
 * A settings screen offers a back button and an export action for the account's encryption keys.
 * Export shows a progress dialog the user cannot cancel and asks EncryptionController to export
 * the logged-in account's private key. The result comes back later as a NotificationCenter event:
 * the dialog is dismissed and, on success, a fragment showing the generated QR is pushed. The
 * observer is added in onCreateView and removed in onDestroyView, so events are handled only while
 * the view exists. importKeys needs camera and storage permissions and is run by the generated
 * dispatcher once they are granted.
 */
package com.mitevan.view.Settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitevan.R;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BaseFragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ManageEncryptionKeyFragment extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Returned by getTagText to identify this fragment.
     */
    public static String tag = "ManageEncryptionKeyFragment";


    public static ManageEncryptionKeyFragment newInstance() {
        ManageEncryptionKeyFragment encryptionKeyFragment = new ManageEncryptionKeyFragment();
        return encryptionKeyFragment;
    }

    AppCompatImageView back;
    Button exportKey;
    ProgressDialog dialog;

    /**
     * Created in onCreate without a looper argument, so it posts to the thread that ran onCreate,
     * which is the main thread.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the removeObserver call in onDestroyView; both use the same event id.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didGeneratedQRforAsymmetricKeys);

        return inflater.inflate(R.layout.manage_encryption_key_fragment, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didGeneratedQRforAsymmetricKeys);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
    }

    public void init(View view) {
        back = (AppCompatImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        exportKey = (Button) view.findViewById(R.id.exportKey);
        exportKey.setOnClickListener(this);
    }

    @Override
    public String getTagText() {
        return tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after popping this screen.
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.exportKey:
                // Indeterminate and not cancelable, so only didReceivedNotification can close it.
                dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
                // Returns nothing here; the outcome arrives through the
                // didGeneratedQRforAsymmetricKeys event.
                EncryptionController.getInstance().exportAsymmetricKeys(UserProfile.loggedInAccount.privateKey);
                break;
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Posting to the handler runs the UI work on the main thread, whichever thread delivered
        // the event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed for any event id, before the id is checked.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (id == NotificationCenter.didGeneratedQRforAsymmetricKeys) {
                    // args[0] is the success flag and args[1] holds the QR only on success; on
                    // failure nothing happens beyond closing the dialog.
                    boolean done = (Boolean) args[0];
                    if (done) {
                        EncryptionController.QR qr = (EncryptionController.QR) args[1];
                        hostActivityInterface.addFragment(ExportEncryptionKeyFragment.newInstance(qr), true, false);
                    }
                }
            }
        });
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void importKeys() {
        hostActivityInterface.addFragment(QRScanner.newInstance(false), true, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the dispatcher can run importKeys when the request code is its
        // own.
        ManageEncryptionKeyFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
