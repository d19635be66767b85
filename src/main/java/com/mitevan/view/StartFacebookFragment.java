/*
 * Shows an entry screen whose single tap target asks the host to add the connecting fragment. On
 * view creation the soft keyboard is hidden twice: once through `AndroidUtilities` and once
 * directly with the window's decor-view token. All setup runs inside one try block that logs
 * failures.
 */
package com.mitevan.view;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

public class StartFacebookFragment extends BaseFragment {
    TextView tabHere;

    public static StartFacebookFragment newInstance() {
        StartFacebookFragment profileFragment = new StartFacebookFragment();
        return profileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root layout parameters declared in the XML are ignored.
        return inflater.inflate(R.layout.start_facebook_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // If anything throws, the error is logged instead of crashing; a failure before the
        // listener is set leaves the tap target inert.
        try {
            super.onViewCreated(view, savedInstanceState);
            tabHere = (TextView) view.findViewById(R.id.tab_here);
            AndroidUtilities.hideKeyboard(getActivity());
            tabHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a fresh connecting fragment, so repeated taps add more than
                    // one.
                    hostActivityInterface.addFragment(FacebookConnectingFragment.newInstance(), true, false);
                }
            });
            //hide keyboard
            InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard a second time using the decor view's token, which belongs to the
            // whole window rather than any focused field.
            im.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    @Override
    public String getTagText() {
        return "StartFacebookFragment";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, the opposite of the country prompt's answer.
        return true;
    }
}
