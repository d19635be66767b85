/*
 * Builds a help page by handing MinicallHelpPage one drawable resource and two string resources,
 * the title and the description.
 */
package com.mitevan.view;

import com.mitevan.R;

/**
 * The mini-call help page on scheduling and sending.
 */
public class SendMinicallHelpFragment extends MinicallHelpPage {

    public SendMinicallHelpFragment() {
        super(R.drawable.next, R.string.minicall_help_send_title, R.string.minicall_help_send_description);
    }

    /**
     * Factory that gives the same result as the public no-argument constructor.
     */
    public static SendMinicallHelpFragment newInstance() {
        return new SendMinicallHelpFragment();
    }
}
