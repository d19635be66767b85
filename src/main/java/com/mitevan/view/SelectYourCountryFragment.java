/*
 * Shows a country-selection prompt with a progress bar that fills over five seconds and then opens
 * the `Countries` screen. Fonts are loaded in `onCreateView` and applied in `onViewCreated`, so
 * they depend on that lifecycle order. The font chosen depends on whether the app runs in Arabic.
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

public class SelectYourCountryFragment extends BaseFragment {

    ProgressBar progressBar;
    TextView selectCntry, selectCntry_des;
    Typeface tittleFont, desFont, myFontArab;

    public static SelectYourCountryFragment newInstance() {
        SelectYourCountryFragment selectYourCountryFragment = new SelectYourCountryFragment();
        return selectYourCountryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The typefaces are read from assets each time the view is created and must exist before
        // `onViewCreated` applies them.
        tittleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuisl.ttf");
        desFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        myFontArab = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gess.otf");
        // With a null parent, the root layout parameters declared in the XML are not applied.
        return inflater.inflate(R.layout.select_your_country_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        selectCntry = (TextView) view.findViewById(R.id.select_country);
        selectCntry_des = (TextView) view.findViewById(R.id.select_country_des);

        // Non-Arabic text uses two different faces for the title and the description; Arabic uses
        // one face for both.
        if (!AndroidUtilities.isArabic()) {
            selectCntry.setTypeface(tittleFont);
            selectCntry_des.setTypeface(desFont);

        } else {
            selectCntry.setTypeface(myFontArab);
            selectCntry_des.setTypeface(myFontArab);
        }

        // With 5000 ms total and 150 ms ticks there are about 33 ticks of +5 each, plus 5 more at
        // finish. `ProgressBar` clamps any progress above its maximum.
        CountDownTimer mCountDown = new CountDownTimer(5000, 150) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 5);
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(progressBar.getProgress() + 5);

                // The timer can outlive the fragment; when it is detached, nothing is launched.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), Countries.class);
                intent.putExtra("fromSplash", true);
                // Launched through the activity, so request code 200 returns to the activity's
                // result handler rather than the fragment's; the `fromSplash` extra flags the
                // origin.
                getActivity().startActivityForResult(intent, 200);
            }

        }.start();

    }

    @Override
    public String getTagText() {
        return "SelectYourCountryFragment";
    }

    @Override
    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }
}
