/*
 * A save-or-discard dialog tied to a MiniCallsFragment: yes calls its savingExit, no calls its
 * cleanExit, and both then dismiss the dialog. The two description TextViews are looked up but
 * never changed, so their text comes from the layout. As with the other dialogs here, show
 * stretches the window to full width on a transparent background once it is on screen.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;

public class MinicallDialog extends Dialog {

    String mobileNumber;
    Button buttonYes;
    Button buttonNo;
    Typeface tittleFont;
    Typeface desFont;
    Typeface arabicFont;
    TextView no_internet_des;
    TextView no_internet_des1;
    MiniCallsFragment miniCallsFragment;

    public MinicallDialog(Activity context,MiniCallsFragment fragment) {
        super(context);
        miniCallsFragment=fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_call_dialog);

        buttonYes = (Button) findViewById(R.id.button_save);
        buttonNo = (Button) findViewById(R.id.button_discard);

        no_internet_des = (TextView) findViewById(R.id.no_internet);
        no_internet_des1 = (TextView) findViewById(R.id.no_internet2);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes saves and exits; miniCallsFragment must be non-null or the click throws.
                miniCallsFragment.savingExit();
                dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No discards through cleanExit, the same call the confirmation dialog makes in
                // its cancel branch.
                miniCallsFragment.cleanExit();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        /**
         * Update the WindowManager with the new attributes
         */
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = getWindow();

        // Attributes are copied from the live window after super.show(), so only width and height
        // change and the window's other settings are kept.
        lp.copyFrom(window.getAttributes());

//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        //make transparent
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
