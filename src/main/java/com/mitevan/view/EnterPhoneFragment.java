/*
 * First login step: the user picks a country and types a phone number, which is turned into a full
 * international number and checked against the server. proceed checks the network and the input,
 * then on a background thread sets the service URLs for the country and asks whether the account
 * exists, and posts the answer back to the main thread. An existing account is handed to
 * FasterVerification together with this fragment. A new account goes straight to the Registering
 * task, which opens VerifyPinCode on success or shows an error dialog. The host is cast to
 * LoginHostActivity throughout.
 */
package com.mitevan.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.WebservicesModel.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;

import java.lang.ref.WeakReference;

public class EnterPhoneFragment extends BaseFragment {
    Button change;
    TextView country;
    EditText phoneNumber;
    TextView countryCode;
    TextView is_the_curr;
    Typeface myFontCurr, cntryFont, numFont , arabicFont, urPhonrFont;
    /**
     * Index 0 holds the dialing code used for URLs and number prefixes, and index 1 holds the
     * country name shown on screen.
     */
    String[] currentCountry;
    String userMobileNumber;

    /**
     * Creates a new instance of this fragment for the given country.
     */
    public static EnterPhoneFragment newInstance(String[] country) {
        EnterPhoneFragment enterPhoneFragment = new EnterPhoneFragment();
        Bundle args = new Bundle();
        args.putStringArray("currentCountry", country);
        enterPhoneFragment.setArguments(args);
        return enterPhoneFragment;
    }

    public EnterPhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance so that the arguments exist.
        currentCountry = getArguments().getStringArray("currentCountry");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        urPhonrFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuisl.ttf");
        myFontCurr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeuil.ttf");
        cntryFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoeui.ttf");
        numFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf");
        arabicFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gess.otf");


        ((LoginHostActivity) getActivity()).startsLayout.setVisibility(View.VISIBLE);

        return inflater.inflate(R.layout.enter_phone_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);


        ((LoginHostActivity) hostActivityInterface).navigationLayout.setVisibility(View.VISIBLE);
        ((LoginHostActivity) hostActivityInterface).navigationLayout.startAnimation(animFadeIn);


        country = (TextView) view.findViewById(R.id.currentCountry);
        is_the_curr = (TextView) view.findViewById(R.id.is_the_curr);
        change = (Button) view.findViewById(R.id.countryButton);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        countryCode = (TextView) view.findViewById(R.id.countryCode);

        country.setText(currentCountry[1]);
        countryCode.setText("+" + currentCountry[0]);

        // Arabic locales use one font for all three labels; other locales get a separate font for
        // each label.
        if (!AndroidUtilities.isArabic()) {
            change.setTypeface(cntryFont);
            country.setTypeface(urPhonrFont);
            is_the_curr.setTypeface(myFontCurr);
        } else {
            change.setTypeface(arabicFont);
            country.setTypeface(arabicFont);
            is_the_curr.setTypeface(arabicFont);
        }
        phoneNumber.setFocusable(true);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                i = new Intent(getActivity(), Countries.class);
                i.putExtra("fromSplash", false);
                // Started from the activity with request code 200, so the result is delivered to
                // the host activity rather than to this fragment.
                getActivity().startActivityForResult(i, 200);
            }
        });


    }

    public void onCountrySelected(String[] chosenCountry) {
        // A null choice leaves the current country and its labels unchanged.
        if (chosenCountry != null) {
            country.setText(chosenCountry[1]);
            countryCode.setText("+" + chosenCountry[0]);
            phoneNumber.setSelection(phoneNumber.length());
            currentCountry = chosenCountry;
        }
    }

    /**
     * Starts registration with an existence flag the caller already has, skipping the account
     * check in proceed.
     */
    public void newProceed(String mobile, boolean exist) {
        Registering registering = new Registering(this, mobile, exist);
        registering.execute();
    }

    public void proceed() {
        if (!ConnectionDetector.checkNetworkAvailability()){
            AlertOkDialog.Builder alertBuilder = new AlertOkDialog.Builder();
            alertBuilder.context(getContext());
            alertBuilder.titleText(getString(R.string.dialog_no_internet));
            alertBuilder.messageText(getString(R.string.you_need_to_connect));
            alertBuilder.alertType(0);
            AlertOkDialog noInternetConnectionDialog = alertBuilder.build();
            noInternetConnectionDialog.show();
        }
        else if (phoneNumber.getText().toString().equals("")) {
            MissingInfo missingInfo = new MissingInfo(getActivity(), true);
            missingInfo.show();
        } else {
            ((LoginHostActivity) hostActivityInterface).showProgress(true);
            // The inputs stay disabled while the request runs; in this code, only Registering's
            // onPostExecute turns them back on.
            phoneNumber.setEnabled(false);
            change.setEnabled(false);
            userMobileNumber = adjustNumber(phoneNumber.getText().toString());

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URLs must be set for the country before accountExist is called; both
                    // network calls run off the main thread.
                    WebserviceController.getInstance().initURLs(currentCountry[0]);
                    final Boolean exist = WebserviceController.getInstance().accountExist(userMobileNumber);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The UI work is posted to the main looper because views and dialogs may only
                    // be touched there.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LoginHostActivity) hostActivityInterface).showProgress(false);

                            if (exist) {
                                FasterVerification alert = new FasterVerification(getActivity(), userMobileNumber, EnterPhoneFragment.this);
                                alert.show();
                            } else {
                                Registering registering = new Registering(EnterPhoneFragment.this, userMobileNumber, exist);
                                registering.execute();
                            }


                        }
                    });


                }


            });

            thread.start();


        }
    }

    /**
     * A leading "00" or "+" marks a number that is already international and is only stripped; a
     * single leading 0 is dropped and replaced by the country code. Example with code "44":
     * "0044123", "+44123", "0123" and "123" all become "44123".
     */
    public String adjustNumber(String number) {
        if (number.startsWith("00"))
            return number.substring(2);
        else if (number.startsWith("+"))
            return number.substring(1);
        else if (number.startsWith("0"))
            return currentCountry[0] + number.substring(1);
        else
            return (currentCountry[0] + number);
    }

    @Override
    public String getTagText() {
        return "EnterPhoneFragment";
    }

    @Override
    public void onEmojiLoaded() {
    }

    /**
     * Calls the login service off the main thread and turns the response into the next screen or a
     * dialog; it reads the views and currentCountry of the enclosing fragment.
     */
    private class Registering extends AsyncTask<Void, Void, WebservicesResponse> {
        EnterPhoneFragment activity;
        String mobile;
        String countryCode;
        boolean exist;

        Registering(EnterPhoneFragment pr, String mobile, boolean exist) {
            this.mobile = mobile;
            activity = (EnterPhoneFragment) new WeakReference<>(pr).get();
            this.exist = exist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((LoginHostActivity) hostActivityInterface).showProgress(true);
            // Strips any '+' from the dialing code before it is passed to VerifyPinCode.
            countryCode = activity.currentCountry[0].replaceAll("\\+", "");
        }

        @Override
        protected WebservicesResponse doInBackground(Void... x) {
            WebservicesResponse response = null;
            // Without a network no request is made; id "-2" marks this case for onPostExecute.
            if (!ConnectionDetector.checkNetworkAvailability()){
                response = new WebservicesResponse();
                response.id = "-2";
              }
            else {
                    response = WebserviceController.getInstance().NewLogin(this.mobile, exist);
            }
            return response;
        }

        @Override
        protected void onPostExecute(WebservicesResponse result) {
            try {
                ((LoginHostActivity) hostActivityInterface).showProgress(false);
                phoneNumber.setEnabled(true);
                change.setEnabled(true);
                // "-2" shows the no-internet dialog. "0" animates the step indicator from page1 to
                // page2 and opens VerifyPinCode with the mobile number, the stripped code and the
                // exist flag. Any other id shows the server message as an error. Exceptions here,
                // including one from a null result, are logged and not thrown.
                if (result.id.equals("-2")) {
                    AlertOkDialog.Builder alertBuilder = new AlertOkDialog.Builder();
                    alertBuilder.context(getContext());
                    alertBuilder.titleText(getString(R.string.dialog_no_internet));
                    alertBuilder.messageText(getString(R.string.you_need_to_connect));
                    alertBuilder.alertType(4);
                    AlertOkDialog noInternetConnectionDialog = alertBuilder.build();
                    noInternetConnectionDialog.show();
                }
                else if (result.id.equals("0")) {
                    ((LoginHostActivity) activity.hostActivityInterface).animateTransitionPoints(((LoginHostActivity) activity.hostActivityInterface).page1, ((LoginHostActivity) activity.hostActivityInterface).page2);
                    activity.hostActivityInterface.addFragment(VerifyPinCode.newInstance(this.mobile, this.countryCode , exist), true, false);

                } else {
                    AlertOkDialog.Builder alertBuilder = new AlertOkDialog.Builder();
                    alertBuilder.context(getContext());
                    alertBuilder.titleText(getString(R.string.error));
                    alertBuilder.messageText(result.message);
                    alertBuilder.alertType(1);
                    AlertOkDialog errorDialog = alertBuilder.build();
                    errorDialog.show();

                }
            } catch (Exception e) {
                Log.exception( e);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every back press and takes no other action.
        return true;
    }
}
