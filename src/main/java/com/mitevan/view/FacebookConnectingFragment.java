/*
 * Runs a phone-number login through the Account Kit SDK when it is initialized, and otherwise
 * replaces itself with the phone-entry or country-selection screen. onViewCreated starts
 * accountKitLogin, and the kit's answer comes back in onActivityResult. On success,
 * getAccountKitInfo fetches the account's phone number, and the LoginVerify task sends the token,
 * number, country code and account id to the webservice in the background. The fields
 * phoneNumberString, countryCode, accountKitId and accessTokenString are filled in across these
 * callbacks and read by LoginVerify, so they must be set in that order. Each failure opens
 * showErrorDialog, whose Retry restarts the flow and whose Cancel returns to
 * StartFacebookFragment.
 */
package com.mitevan.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.api.ReactiveWebservice;
import com.mitevan.data.api.model.LoginVerifyResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.login.EnterPhoneFragment;
import com.mitevan.view.login.LoginHostActivity;
import com.mitevan.view.login.SelectYourCountryFragment;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

public class FacebookConnectingFragment extends BaseFragment {

    /**
     * Takes no arguments and sets no arguments bundle, so all state comes from the login
     * callbacks.
     */
    public static FacebookConnectingFragment newInstance() {
        FacebookConnectingFragment fragment = new FacebookConnectingFragment();

        return fragment;
    }

    /**
     * Compared in onActivityResult so that only the Account Kit activity's result is handled here.
     */
    public static int APP_REQUEST_CODE = 99;
    /**
     * phoneNumberString starts as "" and is replaced in getAccountKitInfo before LoginVerify runs.
     * password is only set when the verify response id is "0".
     */
    String phoneNumberString = "", accountKitId,countryCode, password ,accessTokenString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent and with attachToRoot false; the fragment framework attaches
        // the returned view itself.
        return inflater.inflate(R.layout.facebook_connectiong_fragment, null, false);
    }

    TextView connecting;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LoginHostActivity)getActivity()).startsLayout.setVisibility(View.VISIBLE);
        connecting= (TextView) view.findViewById(R.id.connecting);
        // The login starts every time the view is created, so recreating the view launches a new
        // attempt.
        accountKitLogin();
    }

    public void accountKitLogin(){
        if (!AccountKit.isInitialized()) {
            // Without an initialized SDK the kit screen is never shown, and the app's own
            // phone-entry flow is used instead.
            normalLogin();
        } else {
            final LoginType loginType = LoginType.PHONE;
            final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
            // TOKEN makes the kit return an access token rather than an authorization code;
            // onActivityResult reads that token and LoginVerify sends it.
            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, AccountKitActivity.ResponseType.TOKEN);
            // Lets the kit read the phone state and incoming SMS while it verifies the number.
            configurationBuilder.setReadPhoneStateEnabled(true);
            configurationBuilder.setReceiveSMS(true);
            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
            // The result arrives in onActivityResult tagged with APP_REQUEST_CODE.
            startActivityForResult(intent, APP_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            AndroidUtilities.hideKeyboard(getActivity());
            String toastMessage;
            // There are three outcomes. An error shows the error type's message in a dialog, a
            // cancel returns to StartFacebookFragment, and anything else is treated as a login
            // whose account is then looked up.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                showErrorDialog(toastMessage);
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";
                Log.e("Cancelled>>>",toastMessage);
                // Pops this fragment before adding StartFacebookFragment, the same steps as the
                // dialog's Cancel.
                hostActivityInterface.popBackStack(false);
                hostActivityInterface.addFragment(StartFacebookFragment.newInstance(), true, false);
            } else {
                // When there is no token, accessTokenString keeps its earlier value (null on a
                // first run), and the account lookup still runs.
                if (loginResult.getAccessToken() != null) {
                    accessTokenString=loginResult.getAccessToken().getToken().toString();
                    accountKitId=loginResult.getAccessToken().getAccountId();
                }
                getAccountKitInfo();
            }
        }
    }

    private void getAccountKitInfo() {
        // The lookup is asynchronous. On success it overwrites accountKitId with the account's own
        // id.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {

            @Override
            public void onSuccess(final Account account) {
                accountKitId = account.getId();
                final PhoneNumber phoneNumber = account.getPhoneNumber();
                // With no phone number on the account, neither the verify task nor a dialog is
                // started, and the screen stays as it is.
                if (phoneNumber != null) {
                    phoneNumberString = phoneNumber.toString();
                    countryCode = phoneNumber.getCountryCode();
                    // Passes the fragment so the task can read phoneNumberString and countryCode
                    // and can call showErrorDialog.
                    new LoginVerify(FacebookConnectingFragment.this,accessTokenString,accountKitId).execute();
                }
            }

            @Override
            public void onError(final AccountKitError error) {
               // A null message makes the dialog fall back to the generic login_failed_error text.
               showErrorDialog(null);
            }
        });
    }

    private void showErrorDialog(String failedString) {
        // Skips the dialog when the activity is gone or finishing, because the dialog is built on
        // that activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertPositiveNegativeDialog.Builder builder=new AlertPositiveNegativeDialog.Builder();
            builder.context(getActivity());
            builder.positive("Retry");
            builder.negative(getString(R.string.cancel));
            builder.titleText(getString(R.string.login_failed));
            if (failedString != null)
                builder.messageText(failedString);
            else
                builder.messageText(getString(R.string.login_failed_error));
            builder.alertType(1);
            builder.negativeListener(new AlertPositiveNegativeDialog.NegativeListener() {
                @Override
                public void onNegativeButtonClicked() {
                    hostActivityInterface.popBackStack(false);
                    hostActivityInterface.addFragment(StartFacebookFragment.newInstance(), true, false);
                }
            });

            builder.positiveListener(new AlertPositiveNegativeDialog.PositiveListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Retry runs the whole entry again, which means the kit screen, or the
                    // fallback screens if the SDK is not initialized.
                    accountKitLogin();
                }
            });
            AlertPositiveNegativeDialog incorrectPinCode = builder.build();
            incorrectPinCode.show();
        }
    }

    @Override
    public String getTagText() {
        return "FacebookConnectingFragment";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static, so it holds only the explicit fragment reference. It reads and writes that
     * fragment's fields from both threads.
     */
    public static class LoginVerify extends AsyncTask<Void, Void, LoginVerifyResponse>{

        FacebookConnectingFragment fragment;
        String accessTocken,accountKitUserId;
        public LoginVerify(FacebookConnectingFragment frg,String accessTocken,String accountKitUserId){
            this.fragment = frg;
            this.accessTocken=accessTocken;
            this.accountKitUserId=accountKitUserId;
        }


        @Override
        protected LoginVerifyResponse doInBackground(Void... params) {
            // URLs are set up again (for the configured server) before the verify call; the
            // countryCode sent with it must already be set by getAccountKitInfo.
            WebserviceController.getInstance().initURLs();
            // Strips the '+' from the number before sending, so "+441234" becomes "441234".
            return  WebserviceController.getInstance().VerifyAccountKitLogin(accessTocken,fragment.phoneNumberString.replace("+",""),fragment.countryCode,accountKitUserId);
        }

        @Override
        protected void onPostExecute(LoginVerifyResponse result) {
            // A response id of "-2" shows the need-to-connect message. An id of "0" re-initializes
            // the URLs, keeps the returned password and requests the account info. Any other id
            // shows the server's message. Any exception, including one from a null result, is only
            // logged, and the screen stays as it is.
            try{
                if(result.id.equals("-2")){
                    fragment.showErrorDialog(fragment.getString(R.string.you_need_to_connect));
                }else if(result.id.equals("0")){
                    WebserviceController.getInstance().initURLs();
                    fragment.password=result.password;
                    ReactiveWebservice.Companion.getInstance().getAccountInfo(0);
                }else {
                    fragment.showErrorDialog(result.message);
                }
            }catch (Exception exc){
                com.mitevan.utilities.Log.exception(exc);
            }
        }
    }


    /**
     * Pops this fragment first. It then opens EnterPhoneFragment for the host's currentCountry
     * when one is known, and SelectYourCountryFragment otherwise.
     */
    public void normalLogin() {
        hostActivityInterface.popBackStack(false);
        if(((LoginHostActivity)hostActivityInterface).currentCountry!=null)
            hostActivityInterface.addFragment(EnterPhoneFragment.newInstance(((LoginHostActivity)hostActivityInterface).currentCountry), true, false);
        else
            hostActivityInterface.addFragment(SelectYourCountryFragment.newInstance(), true, false);
    }



}
