/*
 * Gives the entered number a yes/no choice under a ten-second countdown, and whichever ends first
 * hands the number back to the EnterPhoneFragment through newProceed and closes the dialog. The
 * timer is created in onCreate and kept in countDownTimer so the button handlers can cancel it
 * first. show() then widens the window to full width with a transparent background.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.view.login.EnterPhoneFragment;

/**
 * Dialog asking whether to use faster verification for the number; every way out, including the
 * timeout, proceeds with the number exactly once (the login has one way to verify a number, so the
 * answer itself is not passed on).
 */
public class FasterVerification extends Dialog{

    Activity activity;
    Button buttonYes, buttonNo;
    String mobileNumber;
    TextView no_internet;
    TextView no_internet_des;
    TextView no_internet_des1;
    EnterPhoneFragment enterPhoneFragment;
    /**
     * Null until onCreate runs. It is kept so that a click can stop the countdown.
     */
    CountDownTimer countDownTimer;

    public FasterVerification(Activity activity, String mobileNumber, EnterPhoneFragment fragment) {
        super(activity);
        this.activity = activity;
        this.mobileNumber = mobileNumber;
        this.enterPhoneFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faster_verification);

        buttonYes = (Button) findViewById(R.id.button_yes);
        buttonNo = (Button) findViewById(R.id.button_no);
        no_internet = (TextView) findViewById(R.id.no_internet);
        no_internet_des = (TextView) findViewById(R.id.text2);
        no_internet_des1 = (TextView) findViewById(R.id.text1);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops onFinish from calling newProceed a second time after the click
                // has already proceeded.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                enterPhoneFragment.newProceed(mobileNumber);
                dismiss();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                enterPhoneFragment.newProceed(mobileNumber);
                dismiss();
            }
        });

        // Without an answer within ten seconds, proceed with the normal verification
        countDownTimer = new  android.os.CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining whole seconds on the No button; for example, 9400 ms left
                // divides down to "9".
                buttonNo.setText(getContext().getString(R.string.iam_not,""+(millisUntilFinished/1000)).toString());

            }

            @Override
            public void onFinish() {
                // Reached only if no button cancelled the timer first.
                enterPhoneFragment.newProceed(mobileNumber);
                dismiss();
            }
        }.start();
    }

    @Override
    public void show() {
        super.show();

        // Set after super.show() so the size and background apply to the window that is now
        // showing.
        android.view.WindowManager.LayoutParams layoutParams =
                new android.view.WindowManager.LayoutParams();
        android.view.Window window = getWindow();
        // Copies the current attributes so that only the width and height change and all other
        // window settings are kept.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
