/*
 * Help page that passes the reset picture, title and description ids to the shared page.
 */
package com.mitevan.view;

import com.mitevan.R;

/**
 * The mini-call help page on discarding a recording.
 */
public class ResetMinicallHelpFragment extends MinicallHelpPage {

    /**
     * The public no-argument constructor lets the framework recreate the page.
     */
    public ResetMinicallHelpFragment() {
        super(R.drawable.reset_minicall_img, R.string.minicall_help_reset_title, R.string.minicall_help_reset_description);
    }

    public static ResetMinicallHelpFragment newInstance() {
        return new ResetMinicallHelpFragment();
    }
}
