/*
 * Shows an incorrect-PIN notice from the incorrect_pin_code layout and dismisses it on its own
 * after a five-second countdown. The two text views take the Arabic font when
 * AndroidUtilities.isArabic is true and the Latin one otherwise. The progress bar advances on each
 * timer tick, and show widens the window to full screen width.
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

public class IncorrectPinCode extends Dialog
{

	ProgressBar progressBar;
	Activity activity;
	TextView no_internet;
	TextView no_internet_des;
	Typeface tittleFont,arabicFont;

	public IncorrectPinCode(Activity activity) 
	{
		// The activity serves both as the dialog's context and as the source of the font assets.
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incorrect_pin_code);
		tittleFont = Typeface.createFromAsset(activity.getAssets(), "fonts/segoeuisl.ttf");
		arabicFont = Typeface.createFromAsset(activity.getAssets(), "fonts/gess.otf");
		no_internet = (TextView)findViewById(R.id.no_internet);
		no_internet_des = (TextView)findViewById(R.id.no_internet2);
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
		// Width and height are overridden on a copy of the current window attributes, keeping the
		// rest; ColorDrawable(0) makes the window background fully transparent.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}


}
