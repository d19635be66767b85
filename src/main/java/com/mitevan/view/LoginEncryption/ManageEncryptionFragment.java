/*
 * Shows two buttons for setting up an encryption key: generate a new one or import an existing
 * one. Each tap goes through ManageEncryptionFragmentPermissionsDispatcher, which calls
 * generateKeys or importKeys once the needed storage permissions, plus camera for import, are
 * held. If a permission prompt is shown instead, the action resumes through
 * onRequestPermissionsResult. The fromLogin argument, read in onCreate, decides where each action
 * leads: after generating, a ReadyFragment is pushed when reached from login, otherwise the back
 * stack is popped, and import forwards the flag to its help screen.
 */
package com.mitevan.view.LoginEncryption;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitevan.R;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.ReadyFragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ManageEncryptionFragment extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    public static String tag = "ManageEncryptionFragment";
    boolean fromLogin;
    Button generateKey;
    Button importKey;
    Handler handler;

    public ManageEncryptionFragment(){}

    /**
     * Build the fragment through this factory, because onCreate reads fromLogin from the arguments
     * Bundle and needs it to be set.
     */
    public static ManageEncryptionFragment newInstance(boolean fromLogin) {
        ManageEncryptionFragment manageEncryptionKeyFragment = new ManageEncryptionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromLogin", fromLogin);
        manageEncryptionKeyFragment.setArguments(bundle);
        return manageEncryptionKeyFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        fromLogin =  getArguments().getBoolean("fromLogin");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_encryption_fragment, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init runs only here, after onCreateView has inflated the layout, so findViewById can
        // find both buttons.
        init(view);
    }

    public void init(View view){
        generateKey = (Button)view.findViewById(R.id.generateKey);
        generateKey.setOnClickListener(this);
        importKey = (Button)view.findViewById(R.id.importKey);
        importKey.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.generateKey:
                // Routed through the dispatcher instead of calling generateKeys directly, so the
                // permissions are checked, or requested, before the key is generated.
                ManageEncryptionFragmentPermissionsDispatcher.generateKeysWithCheck(this);
                break;
            case R.id.importKey:
                ManageEncryptionFragmentPermissionsDispatcher.importKeysWithCheck(this);
                break;

        }
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void generateKeys(){
        // The public key is sent before navigating away, whichever branch below is taken.
        EncryptionController.getInstance().sendPublicKey();
        // When reached from login, setup continues to ReadyFragment; otherwise this screen is
        // popped and the user returns to whatever opened it.
        if(fromLogin)
            hostActivityInterface.addFragment(ReadyFragment.newInstance(), true, false);
            else
            hostActivityInterface.popBackStack(false);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void importKeys(){
        // fromLogin is passed on so the import flow can finish the same way the generate branch
        // does.
        hostActivityInterface.addFragment(ImportKeyHelpFragmentOne.newInstance(fromLogin), true, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, granting a permission from the system prompt would not resume the
        // action whose tap triggered the request.
        ManageEncryptionFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void onEmojiLoaded() {

    }

    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {

    }
}
