/*
 * Shows a full-width dialog telling the user there is no connection; it closes itself after ten
 * seconds or when the retry button is pressed. onCreate builds the views and starts the countdown,
 * show sizes the window, and onDetachedFromWindow stops the timer.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;

public class NoInternetConnectionDialog extends Dialog {
    Typeface tittleFont, arabicFont;
    Button retryButton;
    TextView no_internet, no_internet_des;
    CountDownTimer countDownTimer;
    Activity activity;


    public NoInternetConnectionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_internet_dialog);
        // Both fonts are loaded from assets on each creation; the Arabic one is applied when
        // AndroidUtilities.isArabic is true, and the other one otherwise.
        tittleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/segoeuisl.ttf");
        arabicFont = Typeface.createFromAsset(activity.getAssets(), "fonts/gess.otf");
        retryButton = (Button)findViewById(R.id.retryButton);
        no_internet = (TextView)findViewById(R.id.no_internet);
        no_internet_des = (TextView)findViewById(R.id.no_internet2);
        if(!AndroidUtilities.isArabic()){
            no_internet.setTypeface(tittleFont);
            no_internet_des.setTypeface(tittleFont);
            retryButton.setTypeface(tittleFont);
        }else{
            no_internet.setTypeface(arabicFont);
            no_internet_des.setTypeface(arabicFont);
            retryButton.setTypeface(arabicFont);
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Ten-second countdown ticking each second; each tick writes the whole seconds left into
        // the retry label, so 7400 ms left shows 7.
        countDownTimer =new CountDownTimer(10000, 1000) {
            public void onFinish() {
                dismiss();
            }

            public void onTick(long millisUntilFinished) {
                retryButton.setText(activity.getString(R.string.retry,millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
    }

    // Dismissed, or taken down with its activity: the countdown stops with the window.
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        countDownTimer.cancel();
    }

    @Override
    public void show() {
        super.show();

        // Window attributes are changed after super.show, once the window exists, to stretch it to
        // full width with content height; the transparent drawable removes the default dialog
        // background behind the layout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }
}
