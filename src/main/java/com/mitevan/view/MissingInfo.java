/*
 * A self-closing notice that required information is missing. It picks the Arabic or Latin font,
 * fills a progress bar for five seconds and then dismisses itself. When fromcountry is false, the
 * description is replaced by the provide-name prompt, which is how the name screen uses it;
 * otherwise the layout's own text is shown. show stretches the window to full width on a
 * transparent background.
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

public class MissingInfo extends Dialog {


    TextView no_internet;
    TextView no_internet_des;
    Typeface tittleFont;
    Typeface arabicFont;
    ProgressBar progressBar;
    boolean fromcountry = false;
    Activity activity;

    public MissingInfo(Activity context, boolean fromcountry) {
        super(context);
        activity = context;
        this.fromcountry = fromcountry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_not_complete);
        tittleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/segoeuisl.ttf");
        arabicFont = Typeface.createFromAsset(activity.getAssets(), "fonts/gess.otf");

        no_internet = (TextView) findViewById(R.id.no_internet);
        no_internet_des = (TextView) findViewById(R.id.no_internet2);
        // The title text is never replaced; only the description changes, and only in the false
        // case.
        if (!fromcountry) {
            no_internet_des.setText(getContext().getString(R.string.provide_name));
        }

        if (!AndroidUtilities.isArabic()) {
            no_internet.setTypeface(tittleFont);
            no_internet_des.setTypeface(tittleFont);
        } else {
            no_internet.setTypeface(arabicFont);
            no_internet_des.setTypeface(arabicFont);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);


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

        // Width and height are changed on a copy of the current attributes and written back, so
        // the window's other settings are kept.
        lp.copyFrom(window.getAttributes());

//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        //make transparent
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
