/*
 * Inflates a fixed layout for the interact page and holds no state or arguments.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitevan.R;

/** The interact page of the contact details pager. */
public class ContactInteractFragment extends Fragment {

    public static ContactInteractFragment newInstance() {
        return new ContactInteractFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to the container itself.
        return inflater.inflate(R.layout.contact_interact_fragment, container, false);
    }
}
