/*
 * Shows an intro screen whose progress bar fills over five seconds, then opens the Countries
 * activity through the host activity with request code 200 and a fromSplash flag. Fonts load in
 * onCreateView and are applied in onViewCreated, with the choice depending on whether the UI is
 * Arabic. The isRunning flag, set by the timer, lets onDetach cancel the countdown before it opens
 * the next screen.
 */
package com.mitevan.view.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.Countries;

public class SelectYourCountryFragment extends BaseFragment {

    private ProgressBar progressBar;
    private CountDownTimer timer;
    boolean isRunning=false;
    private Typeface tittleFont,desFont,myFontArab;

    public SelectYourCountryFragment() {
        // Required empty public constructor
    }

    public static SelectYourCountryFragment newInstance() {
        return new SelectYourCountryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Loaded here because onViewCreated runs afterwards and applies these typefaces.
        tittleFont=Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuisl.ttf");
        desFont=Typeface.createFromAsset(getActivity().getAssets(),"fonts/segoeuil.ttf");
        myFontArab=Typeface.createFromAsset(getActivity().getAssets(),"fonts/gess.otf");


        // Progress 30 marks an early step, and the back control is hidden on this screen.
        if(getActivity() != null) {
            LoginHostActivity hostActivity = (LoginHostActivity) getActivity();

            hostActivity.hideNavigationProgress(false);
            hostActivity.setCurrentScreenProgress(30);

            hostActivity.hideBack(true);
        }

        return inflater.inflate(R.layout.select_your_country_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);

        TextView tittle =(TextView)view.findViewById(R.id.select_country);
        TextView description =(TextView)view.findViewById(R.id.select_country_des);

        // An Arabic UI uses the single Arabic font for both the title and the description.
        if(!AndroidUtilities.isArabic()) {
            tittle.setTypeface(tittleFont);
            description.setTypeface(desFont);
        } else {
            tittle.setTypeface(myFontArab);
            description.setTypeface(myFontArab);
        }


        // With a 5000 ms total and a 150 ms interval there are roughly 33 ticks, adding about 165
        // progress units before onFinish adds 5 more.
        timer=new CountDownTimer(5000, 150) {
            @Override
            public void onTick(long l) {
                isRunning=true;
                progressBar.setProgress(progressBar.getProgress()+5);
            }
            @Override
            public void onFinish() {
                isRunning=false;
                progressBar.setProgress(progressBar.getProgress()+5);

                // Because it is started from the activity, the result with request code 200
                // reaches the host activity's onActivityResult, not this fragment.
                Intent k = new Intent(getActivity(), Countries.class);
                k.putExtra("fromSplash",true);
                getActivity().startActivityForResult(k, 200);

            }
        }.start();
    }


    @Override
    public void onDetach() {
        // isRunning is true from the first tick until onFinish, so cancelling here stops a pending
        // launch of Countries once the fragment has left its activity.
        if (isRunning) {
            timer.cancel();
        }
        super.onDetach();
    }

    @Override
    public String getTagText() {
        return "SelectYourCountryFragment";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
