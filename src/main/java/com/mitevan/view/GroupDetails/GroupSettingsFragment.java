/*
 * Settings page of the group details pager; it only inflates its layout, and newInstance creates
 * it with no arguments.
 */
package com.mitevan.view.GroupDetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitevan.R;

/** The settings page of the group details pager. */
public class GroupSettingsFragment extends Fragment {

    public static GroupSettingsFragment newInstance() {
        return new GroupSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the view is not attached to the container here; the fragment manager
        // adds it itself.
        return inflater.inflate(R.layout.group_settings_fragment, container, false);
    }
}
