/*
 * Splash screen shown at startup: it sets a locale-dependent font on the welcome text, waits three
 * seconds, picks service URLs from the network country, then asks the server which login method to
 * use. checkMethod runs that request off the main thread; with no network it builds a response
 * with id "-2" instead. Id "0", or no usable response, sets the login type on LoginHostActivity
 * and swaps this screen for LicenseFragment. "-2" shows a no-connection dialog and any other id
 * shows the server's message, and confirming either dialog finishes the activity.
 */
package com.mitevan.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.WebservicesModel.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.CountryCode;

public class WelcomeFragment extends BaseFragment {

    Typeface myFont;
    boolean webserviceIsFinished;
    boolean counterIsFinished;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public static WelcomeFragment newInstance() {
        WelcomeFragment welcomeFragment = new WelcomeFragment();

        return welcomeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Arabic locales get the gess font and all others the segoeuil font, both loaded from
        // assets.
        if(!AndroidUtilities.isArabic()) {
            myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        }
        else {
            myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gess.otf");
        }
        TextView welcome = (TextView)view.findViewById(R.id.textView6);
        welcome.setTypeface(myFont);

        // 3000 ms total with 1000 ms ticks, but onTick is empty, so the timer only serves as a
        // delay before onFinish.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
            }
            public void onFinish() {

                try {
                    TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = tm.getNetworkCountryIso();
                    // Country URLs are set only for a non-empty network country ISO code found in the
                    // country table; otherwise initURLs gets null. Any error, including a detached
                    // activity, is swallowed, and the login check still runs.
                    if(countryCodeValue!= null && !countryCodeValue.equals("") && CountryCode.countrycode.get(countryCodeValue) != null){
                        ((LoginHostActivity)hostActivityInterface).currentCountry = CountryCode.countrycode.get(countryCodeValue);
                        // The first element of the looked-up country entry is what selects the
                        // service URLs.
                        WebserviceController.getInstance().initURLs(((LoginHostActivity)hostActivityInterface).currentCountry[0]);
                    }
                    else{
                        WebserviceController.getInstance().initURLs(null);
                    }
                } catch (Exception e) {}


                // execute is called from the timer's callback on the main thread, as AsyncTask
                // requires; the request itself runs in doInBackground.
                new checkMethod().execute();

            }
        }.start();
    }

    @Override
    public String getTagText() {
        return "WelcomeFragment";
    }

    @Override
    public void onEmojiLoaded() {

    }
    @Override
    public boolean onBackPressed() {

        // Always consumes the back press, so the user cannot leave the splash with back.
        return true;
    }
    public class checkMethod extends AsyncTask<Void, Void, WebservicesResponse>{
        @Override
        protected WebservicesResponse doInBackground(Void... params) {

            WebservicesResponse webservicesResponse;

            if(ConnectionDetector.checkNetworkAvailability()){
                webservicesResponse = WebserviceController.getInstance().CheckLoginMethodWebservice();
            }else {
                webservicesResponse = new WebservicesResponse();
                // "-2" is a local marker for no network, checked in onPostExecute; it does not
                // come from the server.
                webservicesResponse.id = "-2";
            }

            return webservicesResponse;
        }

        @Override
        protected void onPostExecute(WebservicesResponse result) {
            // The activity may have gone away during the request, and the dialogs and fragment
            // changes below need it.
            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }
            if(result != null && !result.equals("null") && result.id != null) {
                if (result.id.equals("0")) {
                    // The value "loginFacebook" selects the facebook login type; any other value
                    // selects normal.
                    if(result.value.equals("loginFacebook")){
                        ((LoginHostActivity)hostActivityInterface).loginType = LoginHostActivity.LoginType.facebook;
                    }else {
                        ((LoginHostActivity)hostActivityInterface).loginType = LoginHostActivity.LoginType.normal;
                    }
                    // The splash is popped first, so LicenseFragment takes its place instead of
                    // stacking above it.
                    hostActivityInterface.popBackStack(false);
                    hostActivityInterface.addFragment(LicenseFragment.newInstance(), true, false);
                } else if(result.id.equals("-2")){
                    // Confirming the no-connection dialog closes the activity, because there is
                    // nothing to do offline.
                    new AlertOkDialog.Builder().context(getActivity()).positiveListener(new AlertOkDialog.PositiveListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    getActivity().finish();
                                }
                            }     )
                            .titleText(getActivity().getString(R.string.no_internet_connection)).alertType(4).build().show();
                }else {

                    // Any other id counts as a failure: the server's message is shown under the
                    // failed title.
                    AlertOkDialog.Builder alertBuilder = new AlertOkDialog.Builder();
                    alertBuilder.context(getContext());
                    alertBuilder.titleText(getActivity().getString(R.string.failed));
                    alertBuilder.positiveListener(new AlertOkDialog.PositiveListener() {

                        @Override
                        public void onPositiveButtonClicked() {
                            // Checked because the dialog can outlive the fragment's attachment to
                            // its activity.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    alertBuilder.messageText(result.message);
                    alertBuilder.alertType(1);

                    AlertOkDialog error = alertBuilder.build();
                    error.show();
                }
            }else {
                ((LoginHostActivity)hostActivityInterface).loginType = LoginHostActivity.LoginType.normal;
                // A null or id-less response falls through to the normal login path, the same as
                // success with a non-facebook value.
                hostActivityInterface.popBackStack(false);
                hostActivityInterface.addFragment(LicenseFragment.newInstance(), true, false);
            }
        }
    }

}
