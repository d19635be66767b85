/*
 * Shows a timed "ready" screen with a progress bar, then opens BlaBlaHome flagged as a first login
 * and finishes the current activity. onViewCreated picks a font by language and starts a
 * seven-second timer that adds 5 to the bar every 350 ms. onDestroyView cancels the timer, so the
 * launch does not run after the view is gone.
 */
package com.mitevan.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;

public class ReadyFragment extends BaseFragment {

	Typeface tittleFont;
	Typeface arabicFont;
	ProgressBar progressBar;
	TextView ready;
	CountDownTimer countDownTimer;

	public static ReadyFragment newInstance() {
		ReadyFragment ReadyFragmentFragment = new ReadyFragment();
		return ReadyFragmentFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the layout's root layout parameters are not applied.
		return inflater.inflate(R.layout.ready_fragment, null, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		ready = (TextView) view.findViewById(R.id.ready);
		tittleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
		arabicFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gess.otf");

		if (!AndroidUtilities.isArabic())
			ready.setTypeface(tittleFont);
		else
			ready.setTypeface(arabicFont);

		// 7000 / 350 gives about 20 ticks, so the bar gains roughly 100, plus 5 more in onFinish.
		countDownTimer = new CountDownTimer(7000, 350) {
			@Override
			public void onTick(long millisUntilFinished) {
				progressBar.setProgress(progressBar.getProgress() + 5);

			}

			@Override
			public void onFinish() {
				progressBar.setProgress(progressBar.getProgress() + 5);
				Intent homeIntent = new Intent(getActivity(), BlaBlaHome.class);
				homeIntent.putExtra("firstLogin", true);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(homeIntent);
				getActivity().finish();
			}
		}.start();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		countDownTimer.cancel();
	}

	@Override
	public String getTagText() {
		return "ReadyFragment";
	}

	public void onEmojiLoaded() {

	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press unhandled by this fragment.
		return false;
	}
}
