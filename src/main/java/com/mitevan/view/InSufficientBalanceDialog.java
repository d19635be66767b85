/*
 * Shows a balance notice dialog that closes itself after about five seconds. onCreate loads the
 * topup_dialog layout and gives both text views a Latin or Arabic font, chosen by
 * AndroidUtilities.isArabic. It then starts a countdown that advances the progress bar until the
 * dialog dismisses itself. show stretches the window to full width over a transparent background.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class InSufficientBalanceDialog extends Dialog
{

	ProgressBar progressBar;
	Activity activity;
	boolean success = false;
	TextView no_internet;
	TextView no_internet_des;
	Typeface tittleFont,arabicFont;

	/**
	 * The activity is used only to reach its assets for the fonts; the separate context parameter
	 * is what the dialog is built on.
	 */
	public InSufficientBalanceDialog(Activity activity,Context context,boolean success) 
	{
		super(context);
		this.activity = activity;
		this.success = success;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_dialog);
		tittleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/segoeuisl.ttf");
		arabicFont = Typeface.createFromAsset(activity.getAssets(), "fonts/gess.otf");
		no_internet = (TextView)findViewById(R.id.no_internet);
		no_internet_des = (TextView)findViewById(R.id.text2);
		if(!AndroidUtilities.isArabic())
		{
			no_internet.setTypeface(tittleFont);
			no_internet_des.setTypeface(tittleFont);
		}
		else
		{
			no_internet.setTypeface(arabicFont);
			no_internet_des.setTypeface(arabicFont);
		}
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Ticks come every 250 ms across 5000 ms, about twenty times, each adding 5, and onFinish
		// adds a last 5 before dismissing, so the bar gains roughly 100.
		CountDownTimer t2 = new CountDownTimer(5000, 250) {

			public void onTick(long millisUntilFinished) {
				progressBar.setProgress(progressBar.getProgress()+5);
			}

			public void onFinish() 
			{
				progressBar.setProgress(progressBar.getProgress()+5);
				dismiss();
			}
		};


		t2.start();
	}

	@Override
	public void show() 
	{
		super.show();
		// The size overrides go onto a copy of the window's current attributes, so its other
		// attributes are kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}


}
