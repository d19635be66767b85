/*
 * Reads fromLogin from its arguments on creation and passes the same flag to the QR scanner that
 * it pushes when next is tapped; back pops this screen.
 */
package com.mitevan.view.LoginEncryption;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.Settings.QRScanner;

/**
 * The help before a key is imported: it tells the user to scan the QR code of the key exported on
 * their other device, and goes on to the scanner.
 */
public class ImportKeyHelpFragmentOne extends BaseFragment {

    boolean fromLogin;

    /**
     * Keeps the flag in the arguments so it is restored when the framework recreates the fragment;
     * onCreate reads these arguments, so the screen must be made here.
     */
    public static ImportKeyHelpFragmentOne newInstance(boolean fromLogin) {
        ImportKeyHelpFragmentOne fragment = new ImportKeyHelpFragmentOne();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromLogin", fromLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLogin = getArguments().getBoolean("fromLogin");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.import_key_help_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The scanner receives the same fromLogin value that this screen was given.
        view.findViewById(R.id.next).setOnClickListener(v -> hostActivityInterface.addFragment(QRScanner.newInstance(fromLogin), true, false));
    }

    @Override
    public boolean onBackPressed() {
        // Pops this screen itself through the host and then returns true.
        hostActivityInterface.popBackStack(false);
        return true;
    }
}
