/*
 * Runs the phone-number step of the login flow: the user picks a country code, enters or is
 * offered a number, accepts the terms and submits. On submit the number is validated, normalized
 * to country code plus digits, and then either sent to UserController.register or passed to
 * Firebase phone verification, depending on the host activity's login type. Replies arrive two
 * ways: NotificationCenter events handled in didReceivedNotification, and Firebase callbacks held
 * in the static loginCallBack. Both can open VerifyPinCode, and both restore the progress
 * indicator and country field. A layout listener swaps between a normal and a flat submit button
 * while the soft keyboard is open.
 */
package com.mitevan.view.login;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mitevan.R;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.api.model.LoginVerifyResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.CountryCode;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.Countries;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class EnterPhoneFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private MaterialEditText phoneNumber;
    private TextView countryCode;
    private Typeface arabicFont;
    /**
     * Element 0 holds the numeric dialing code; it is shown with a leading "+" and used as a
     * prefix in adjustNumber.
     */
    private int[] currentCountry;
    /**
     * Normalized number produced in proceed; the Firebase callbacks read it later, so it must be
     * set before verification starts.
     */
    private String userMobileNumber;
    private MaterialCheckBox termsCheckBox;
    private Button createAccountButton;
    private TextView termsAndConditionsText;
    private Handler handler;
    private Button createAccountButtonFlat;
    private NestedScrollView nestedScroll;
    private CardView nextLayout;
    /**
     * Static so loginWithGoogle can pass it to PhoneAuthProvider; it is reassigned in every
     * onCreate and closes over that fragment instance.
     */
    protected static PhoneAuthProvider.OnVerificationStateChangedCallbacks loginCallBack;

    /**
     * The array is stored under "currentCountry". onViewCreated reads element 0 with no null
     * check, so callers must pass a non-empty array.
     */
    public static EnterPhoneFragment newInstance(int[] currentCountry) {
        EnterPhoneFragment fr = new EnterPhoneFragment();
        Bundle args = new Bundle();
        args.putIntArray("currentCountry", currentCountry);
        fr.setArguments(args);
        return fr;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentCountry = getArguments().getIntArray("currentCountry");
        }
        // Posts notification handling to the looper of the thread that ran onCreate, which for a
        // fragment is the main thread.
        handler = new Handler();
        initializeFireBaseLogin();
    }

    @Override
    public String getTagText() {
        return "EnterPhoneFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Observers are added here and removed in onDestroyView, so events are only handled while
        // a view exists.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.registered);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.verifyGoogleLogin);
        showProgressBar();
        arabicFont = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/gess.otf");
        return inflater.inflate(R.layout.enter_phone_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Treats the keyboard as open when it covers more than a third of the root height. For
        // example, a height of 2400 with a visible frame of 1400 gives 1000, which exceeds 800, so
        // the flat button is shown.
        view.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    Rect r = new Rect();
                    view.getRootView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = view.getRootView().getHeight();
                    int keypadHeight = screenHeight - (r.bottom - r.top);
                    boolean isOpen = keypadHeight > screenHeight / 3;
                    if (isOpen) {
                        showFlatButton();
                    } else {
                        showNormalButton();
                    }
                });
        phoneNumber = view.findViewById(R.id.phoneNumber);
        termsCheckBox = view.findViewById(R.id.terms);
        termsAndConditionsText = view.findViewById(R.id.termsAndConditionsText);
        createAccountButton = view.findViewById(R.id.create_account);
        nestedScroll = view.findViewById(R.id.nestedScroll);
        createAccountButtonFlat = view.findViewById(R.id.create_account_flat);
        nextLayout = view.findViewById(R.id.next_layout);
        countryCode = view.findViewById(R.id.countryTextView);
        countryCode.setText(("+" + currentCountry[0]));
        setTermsAndConditionsCheckBox();
        TextView welcomeTextView = view.findViewById(R.id.welcome);
        TextView enterPhoneHint = view.findViewById(R.id.enter_phone_hint);
        if (AndroidUtilities.isArabic()) {
            welcomeTextView.setTypeface(arabicFont);
            enterPhoneHint.setTypeface(arabicFont);
            termsAndConditionsText.setTypeface(arabicFont);
            phoneNumber.setTypeface(arabicFont);
        }
        getAccountInfo();
        phoneNumber.setFocusable(true);
        // Started through the activity with request code 200, so the chosen country is delivered
        // to the activity rather than to this fragment.
        countryCode.setOnClickListener(view17 -> {
            Intent intent = new Intent(getActivity(), Countries.class);
            intent.putExtra("fromSplash", false);
            requireActivity().startActivityForResult(intent, 200);
        });
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // A non-empty field aligns text to the start; an empty one keeps only vertical
                // centering, so the hint stays centered.
                if (arg0.length() > 0) {
                    phoneNumber.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    phoneNumber.setGravity(Gravity.CENTER_VERTICAL);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        createAccountButton.setOnClickListener(v -> startValidating());
        createAccountButtonFlat.setOnClickListener(v -> startValidating());
    }

    /**
     * Delayed 200 ms; the null check skips the update if the fragment has already detached by
     * then. It sets the progress to 30 and hides the back control.
     */
    private void showProgressBar(){
        new Handler().postDelayed(() -> {
            if (getActivity() != null) {
                ((LoginHostActivity) getActivity()).hideNavigationProgress(false);
                ((LoginHostActivity) getActivity()).setCurrentScreenProgress(30);
                ((LoginHostActivity) getActivity()).hideBack(true);
            }
        }, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.registered);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.verifyGoogleLogin);
    }

    /**
     * Null selections are ignored. The cursor is moved to the end of the current number after the
     * code changes.
     */
    public void onCountrySelected(int[] currentCountry) {
        if (currentCountry != null) {
            String countryCodeText = "+" + currentCountry[0];
            countryCode.setText(countryCodeText);
            phoneNumber.setSelection(phoneNumber.length());
            this.currentCountry = currentCountry;
        }
    }


    /**
     * userMobile already carries the country code from adjustNumber. For the normal type, register
     * receives both the bare code (for example "971") and the full number (for example
     * "971501234567"). Any other type sends "+971501234567" to Firebase.
     */
    public void newProceed(String userMobile) {
        String countryCode = currentCountry[0] + "";
        LoginHostActivity.LoginType loginType = ((LoginHostActivity) hostActivityInterface).loginType;
        countryCode = countryCode.replaceAll("\\+", "");
        if (loginType == LoginHostActivity.LoginType.normal)
            UserController.getInstance().register(countryCode, userMobile, false);
        else
            loginWithGoogle("+" + userMobile);
    }

    private void loginWithGoogle(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, requireActivity(), loginCallBack);
    }

    /**
     * The network check runs first, so with no connection nothing is disabled and no progress is
     * shown.
     */
    public void proceed() {
        if (!ConnectionDetector.checkNetworkAvailability()) {
            AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
            builder.context(getActivity());
            builder.titleText(getString(R.string.dialog_no_internet));
            builder.messageText(getString(R.string.you_need_to_connect));
            builder.alertType(0);
            AlertOkDialog alertOkDialog = builder.build();
            alertOkDialog.show();
            return;
        }
        ((LoginHostActivity) hostActivityInterface).showProgress(true);

        countryCode.setEnabled(false);
        // If the field text is null, userMobileNumber keeps its earlier value.
        if (phoneNumber.getText() != null) {
            userMobileNumber = adjustNumber(phoneNumber.getText().toString());
        }
        // initURLs runs off the main thread; newProceed is then posted back to the main looper
        // because it touches views and starts verification.
        Thread initUrlsThread = new Thread(() -> {
            WebserviceController.getInstance().initURLs();
            new Handler(Looper.getMainLooper()).post(() -> newProceed(userMobileNumber));
        });
        initUrlsThread.start();
    }

    /**
     * The "00" check must come before the single "0" check, or an international prefix would be
     * treated as a local trunk zero. With code 971: "00971501234567" and "+971501234567" become
     * "971501234567", "0501234567" becomes "971501234567", and "501234567" becomes "971501234567".
     */
    private String adjustNumber(String phoneNumber) {
        if (phoneNumber.startsWith("00")) return phoneNumber.substring(2);
        if (phoneNumber.startsWith("+")) {
            return phoneNumber.substring(1);
        } else {
            if (phoneNumber.startsWith("0"))
                return currentCountry[0] + phoneNumber.substring(1);
            else return currentCountry[0] + phoneNumber;
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void didReceivedNotification(final int id, Object... args) {

        // Before branching on the event id, every event hides progress and re-enables both input
        // fields.
        handler.post(() -> {
            ((LoginHostActivity) hostActivityInterface).showProgress(false);
            phoneNumber.setEnabled(true);
            countryCode.setEnabled(true);
            if (id == NotificationCenter.registered) {
                // For registered, args must hold the response, the country code and the user
                // number in that order, as newProceed hands them to register. A shorter or
                // differently typed array fails before the try block and is not caught.
                WebservicesResponse response = (WebservicesResponse) args[0];
                String userCountryCode = (String) args[1];
                String userNumber = (String) args[2];
                try {
                    // "27" means an invalid number, "0" opens VerifyPinCode with an empty
                    // verification id and no resend token, "-2" shows the no-connection dialog,
                    // and any other id shows the server message.
                    switch (response.id) {
                        case "27":
                            AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                            builder.context(getActivity());
                            builder.titleText(getString(R.string.error));
                            builder.messageText(getString(R.string.webservice_invalid_number));
                            builder.alertType(1);
                            AlertOkDialog alertOkDialog = builder.build();
                            alertOkDialog.show();
                            break;
                        case "0":
                            hostActivityInterface.addFragment(VerifyPinCode.Companion.newInstance(userNumber
                                    , userCountryCode, "", null), true, false);
                            break;
                        case "-2":
                            builder = new AlertOkDialog.Builder();
                            builder.context(getActivity());
                            builder.titleText(getString(R.string.dialog_no_internet));
                            builder.messageText(getString(R.string.you_need_to_connect));
                            builder.alertType(4);
                            builder.build().show();
                            break;
                        default:
                            builder = new AlertOkDialog.Builder();
                            builder.context(getActivity());
                            builder.titleText(getString(R.string.error));
                            builder.messageText(response.message);
                            builder.alertType(1);
                            builder.build().show();
                            break;
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            if (id == NotificationCenter.verifyGoogleLogin) {
                // This branch has no try block, so a wrong argument type or a null id propagates
                // to the handler.
                LoginVerifyResponse loginResponse = (LoginVerifyResponse) args[0];
                switch (loginResponse.id) {

                    case "0":
                        hostActivityInterface.addFragment(NameFragment.newInstance(), true, false);
                        break;
                    case "-2":
                        AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                        builder.context(getActivity());
                        builder.titleText(getString(R.string.dialog_no_internet));
                        builder.messageText(getString(R.string.you_need_to_connect));
                        builder.alertType(4);
                        builder.build().show();
                        break;
                    default:
                        builder = new AlertOkDialog.Builder();
                        builder.context(getActivity());
                        builder.titleText(getString(R.string.error));
                        builder.messageText(loginResponse.message);
                        builder.alertType(1);
                        builder.build().show();
                        break;
                }
            }
        });
    }

    /**
     * setChecked(false) runs before the listener is attached, so the buttons' starting enabled
     * state comes from the layout. After that, both buttons follow the checkbox.
     */
    private void setTermsAndConditionsCheckBox() {
        String termsAndConditionConfirmation = requireActivity().getString(R.string.terms_and_condition_confirmation);
        termsAndConditionsText.setText(Html.fromHtml(termsAndConditionConfirmation), TextView.BufferType.SPANNABLE);
        // Link taps inside the HTML text are routed to openLink; the callback returns null because
        // it must produce a value.
        termsAndConditionsText.setMovementMethod(new CustomLinkMovementMethod(url -> {
            openLink(url);
            return null;
        }));
        termsCheckBox.setChecked(false);
        termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                createAccountButton.setBackgroundResource(R.drawable.curved_bg_create_account);
                createAccountButtonFlat.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            } else {
                createAccountButton.setBackgroundResource(R.drawable.curved_bg_create_account_disabled);
                createAccountButtonFlat.setBackgroundResource(R.drawable.button_disabled);
            }
            createAccountButton.setEnabled(isChecked);
            createAccountButtonFlat.setEnabled(isChecked);
        });
    }

    /**
     * Opens the URL in a Custom Tab with the URL bar hidden on scroll and the page title shown, or
     * falls back to a plain ACTION_VIEW intent when no activity handles the tab.
     */
    private void openLink(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setUrlBarHidingEnabled(true);
        builder.setShowTitle(true);
        final CustomTabsIntent customTabsIntent = builder.build();
        try {
            customTabsIntent.launchUrl(requireActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException expetion) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Auto-validation is switched on after the first attempt, so later edits are rechecked as the
     * user types. On failure only the hint colour changes here.
     */
    private void startValidating() {
        phoneNumber.addValidator(new PhoneNumberValidator(""));
        boolean isValid = phoneNumber.validate();
        phoneNumber.setAutoValidate(true);
        if (isValid) {
            proceed();
        } else
            phoneNumber.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.material_error_color));
    }

    private void getAccountInfo() {
        if (hasSimCard())
            getPhoneNumberHint();
    }

    /**
     * Returns true only when the SIM state is SIM_STATE_READY; a detached fragment returns false.
     */
    private boolean hasSimCard() {
        if (getActivity() == null) return false;
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * registerForActivityResult must be called before the fragment is started; calling it from
     * onViewCreated meets that rule. If the hint request fails, nothing is shown and the field
     * stays empty.
     */
    private void getPhoneNumberHint() {
        ActivityResultLauncher<IntentSenderRequest> loginActivity = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    try {
                        // Throws ApiException when the result carries no number, for example when
                        // the picker is dismissed; that case leaves the field unchanged.
                        String mobileNumber = Identity.getSignInClient(requireActivity()).getPhoneNumberFromIntent(result.getData());
                        phoneNumber.setText(getMobileNumberWithOutCountryCode(mobileNumber));
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
        );

        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();
        Identity.getSignInClient(requireActivity())
                .getPhoneNumberHintIntent(request)
                .addOnSuccessListener(result -> {
                    try {
                        IntentSenderRequest intent = new IntentSenderRequest.Builder(result.getIntentSender()).build();
                        loginActivity.launch(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .addOnFailureListener(e -> {
                });

    }

    /**
     * Uses the network country ISO to look up the dialing code and cuts the number after its first
     * occurrence. For example, "+971501234567" with code 971 finds index 1 and returns
     * "501234567". If the code does not appear, the number is returned as is.
     */
    private String getMobileNumberWithOutCountryCode(String mobileNumberWithCountryCode) {
        TelephonyManager telephonyManager = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int countryCode = CountryCode.getInstance().getCountryCodeByIso(telephonyManager.getNetworkCountryIso());
        int main = mobileNumberWithCountryCode.indexOf(Integer.toString(countryCode));
        if (main < 0) return mobileNumberWithCountryCode;
        // drop only the country code itself, keeping any later occurrence of its digits
        return mobileNumberWithCountryCode.substring(main + Integer.toString(countryCode).length());
    }

    private void initializeFireBaseLogin() {
        // Auto-retrieved or instantly verified credentials skip the PIN screen and sign in
        // directly. A failure re-enables the country field and shows the invalid-number dialog.
        loginCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                completeSignInDirectly(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                ((LoginHostActivity) hostActivityInterface).showProgress(false);
                countryCode.setEnabled(true);
                AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                builder.context(getActivity());
                builder.titleText(getString(R.string.error));
                builder.messageText(getString(R.string.webservice_invalid_number));
                builder.alertType(1);
                AlertOkDialog alertOkDialog = builder.build();
                alertOkDialog.show();

            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                ((LoginHostActivity) hostActivityInterface).showProgress(false);
                // The tag lookup keeps a resent code from stacking a second VerifyPinCode screen.
                // The country code passed here is the displayed text, including the "+".
                if (getParentFragmentManager().findFragmentByTag("VerifyPinCode") == null)
                    hostActivityInterface.addFragment(VerifyPinCode.Companion.newInstance(userMobileNumber, countryCode.getText().toString()
                            , verificationId, forceResendingToken), true, false);
            }
        };
    }

    /**
     * On success, forces a fresh ID token with getIdToken(true) and sends it, with the number and
     * displayed country code, to UserController.fireBaseLogin. If the sign-in task fails, the
     * failure listener restores the inputs and shows a generic error.
     */
    private void completeSignInDirectly(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        /** Sign in success
                         * and ready to create token
                         **/
                        AuthResult user = task.getResult();
                        Objects.requireNonNull(user);
                        FirebaseUser mFirebaseUser = user.getUser();
                        if (mFirebaseUser != null) {
                            mFirebaseUser
                                    .getIdToken(true)
                                    .addOnCompleteListener(requireActivity(),
                                            tokenResult -> {
                                                Objects.requireNonNull(tokenResult.getResult());
                                                String token = (tokenResult.getResult()).getToken();
                                                UserController.getInstance().fireBaseLogin(token, userMobileNumber, countryCode.getText().toString());
                                            });
                        }
                    }
                }).addOnFailureListener(e -> {
                    ((LoginHostActivity) hostActivityInterface).showProgress(false);
                    countryCode.setEnabled(true);
                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                    builder.context(getActivity());
                    builder.titleText(getString(R.string.error));
                    builder.messageText(getString(R.string.something_went_wrong));
                    builder.alertType(1);
                    builder.build().show();
                });
    }

    /**
     * Hides the card layout and shows the flat button. The scroll to the bottom is posted so it
     * runs after the visibility change has been laid out.
     */
    private void showFlatButton() {
        createAccountButtonFlat.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.INVISIBLE);
        nestedScroll.post(() -> nestedScroll.fullScroll(NestedScrollView.FOCUS_DOWN));
    }

    private void showNormalButton() {
        createAccountButtonFlat.setVisibility(View.INVISIBLE);
        nextLayout.setVisibility(View.VISIBLE);
    }
}
