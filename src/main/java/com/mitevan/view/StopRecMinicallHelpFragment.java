/*
 * Builds the help page on stopping a recording by handing MinicallHelpPage its drawable, title and
 * description resources.
 */
package com.mitevan.view;

import com.mitevan.R;

/**
 * The mini-call help page on stopping a recording.
 */
public class StopRecMinicallHelpFragment extends MinicallHelpPage {

    public StopRecMinicallHelpFragment() {
        super(R.drawable.stop_minicall, R.string.minicall_help_stop_rec_title, R.string.minicall_help_stop_rec_description);
    }

    /**
     * Factory that gives the same result as the public no-argument constructor.
     */
    public static StopRecMinicallHelpFragment newInstance() {
        return new StopRecMinicallHelpFragment();
    }
}
