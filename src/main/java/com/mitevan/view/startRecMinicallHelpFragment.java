package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitevan.R;

/**
 * The mini-call help page on starting a recording.
 */
public class startRecMinicallHelpFragment extends Fragment {

    public static startRecMinicallHelpFragment newInstance() {
        return new startRecMinicallHelpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.minicall_help_page, container, false);
        ((ImageView) view.findViewById(R.id.help_image)).setImageResource(R.drawable.record);
        ((TextView) view.findViewById(R.id.help_title)).setText(R.string.minicall_help_start_rec_title);
        ((TextView) view.findViewById(R.id.help_description)).setText(R.string.minicall_help_start_rec_description);
        return view;
    }
}
