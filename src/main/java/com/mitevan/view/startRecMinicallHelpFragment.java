/*
 * A MinicallHelpPage fixed to one drawable, title and description; the no-argument constructor and
 * newInstance create the same page.
 */
package com.mitevan.view;

import com.mitevan.R;

/**
 * The mini-call help page on starting a recording.
 */
public class startRecMinicallHelpFragment extends MinicallHelpPage {

    public startRecMinicallHelpFragment() {
        super(R.drawable.record, R.string.minicall_help_start_rec_title, R.string.minicall_help_start_rec_description);
    }

    public static startRecMinicallHelpFragment newInstance() {
        return new startRecMinicallHelpFragment();
    }
}
