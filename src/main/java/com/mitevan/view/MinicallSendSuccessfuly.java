/*
 * A timed notice that a minicall was sent, or, when built with topup true, that a top-up
 * succeeded. It swaps in the top-up strings, picks the Arabic or Latin font from assets, then
 * fills a progress bar and closes itself after five seconds. No buttons are wired, and the timer
 * closes the dialog. show widens the window to full screen width on a transparent background.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;

public class MinicallSendSuccessfuly extends Dialog {

    TextView sendSuccess;
    TextView sendSuccessDes;
    Typeface tittleFont;
    Typeface arabicFont;
    ProgressBar progressBar;
    Activity activity;
    boolean topUp=false;


    public MinicallSendSuccessfuly(Activity context,boolean topup) {
        super(context);
        activity=context;
        topUp=topup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minicall_send_dialog);
        tittleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/segoeuisl.ttf");
        arabicFont = Typeface.createFromAsset(activity.getAssets(), "fonts/gess.otf");

        sendSuccess = (TextView) findViewById(R.id.sendminicall);
        sendSuccessDes = (TextView) findViewById(R.id.sendminicall2);
        // Only the top-up case overrides the texts; otherwise the minicall wording from the layout
        // stays.
        if (topUp){
            sendSuccess.setText(activity.getString(R.string.topup_success_done));
            sendSuccessDes.setText(activity.getString(R.string.topup_success));
        }

        if (!AndroidUtilities.isArabic()) {
            sendSuccess.setTypeface(tittleFont);
            sendSuccessDes.setTypeface(tittleFont);
        } else {
            sendSuccess.setTypeface(arabicFont);
            sendSuccessDes.setTypeface(arabicFont);
        }

        progressBar=(ProgressBar)findViewById(R.id.progressBar);


        // Fill the progress bar over five seconds, then close the dialog
        new CountDownTimer(5000, 250) {

            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 5);
            }

            public void onFinish() {
                progressBar.setProgress(progressBar.getProgress() + 5);
                dismiss();
            }

        }.start();

    }

    @Override
    public void show() {
        super.show();

        /**
         * Update the WindowManager with the new attributes
         */
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = getWindow();

        lp.copyFrom(window.getAttributes());

//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        //make transparent
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
