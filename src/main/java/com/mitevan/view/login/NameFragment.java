/*
 * Collects a display name and an email for the logged-in account as one step of the login flow,
 * then opens either the marketing-consent screen or the home screen. Both fields are prefilled
 * from UserProfile.loggedInAccount, and if either value is missing, a Google account hint picker
 * is launched whose result fills them in onActivityResult. Text watchers on both fields drive
 * checkIfUserDataEntered and enableNextButton, while a layout listener swaps between the flat
 * button and the card-wrapped button as the keyboard opens and closes. On next, check validates
 * the input and saves it, and onNextClicked then routes. The host activity is cast to
 * LoginHostActivity throughout.
 */
package com.mitevan.view.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;

public class NameFragment extends BaseFragment {

    private EditText emailEditText;
    private EditText userName;
    private Button nextButton;
    /**
     * Request code for the hint picker; onActivityResult tests the literal 120, which is the same
     * value.
     */
    private final int REQUST_ACCOUNT_INFO=120;
    /**
     * The flat button is shown while the keyboard is up and nextButton (inside nextLayout)
     * otherwise; both call onNextClicked and are enabled or disabled together.
     */
    private Button nextButtonFlat;
    private CardView nextLayout;

    public NameFragment() {
        // Required empty public constructor
    }

    public static NameFragment newInstance() {
        return new NameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.name_fragmnet, null, false);
        return mView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Progress 80 places this screen near the end of the host's login progress indicator, and
        // the back control stays visible.
        if(getActivity() != null) {
            ((LoginHostActivity) getActivity()).hideBack(false);

            ((LoginHostActivity) getActivity()).setCurrentScreenProgress(80);

        }
        // Fires on every global layout pass of the root view, so the visible button keeps
        // following the keyboard as it opens and closes.
        view.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(()-> {
            Rect r = new Rect();
            view.getRootView().getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();

            // The visible frame shrinks when the soft keypad is shown;
            // whatever part of the screen is not visible is taken by the keypad.
            int keypadHeight = screenHeight - (r.bottom - r.top);

            // Example: with a 1920 px root and a visible frame 1100 px tall, keypadHeight is 820,
            // which is more than 640, so the keyboard counts as shown; small insets such as a
            // navigation bar stay under a third.
            boolean isKeyboardShown = keypadHeight > screenHeight / 3;
            if (isKeyboardShown) {
                showFlatButton();
            } else {
                showNormalButton();
            }
        });

        userName=(EditText)view.findViewById(R.id.nickName);
        emailEditText = (EditText)view.findViewById(R.id.email);
        nextButton =(Button)view.findViewById(R.id.next_button);
        nextLayout = (CardView) view.findViewById(R.id.next_layout);

        nextButtonFlat = (Button) view.findViewById(R.id.next_button_flat);

        nextButton.setOnClickListener(v-> onNextClicked());

        nextButtonFlat.setOnClickListener(v-> onNextClicked());

        // Prefilled values put the cursor at the end. The text watchers are attached only further
        // down, so the button state is set explicitly after each prefill.
        if (UserProfile.loggedInAccount!=null && UserProfile.loggedInAccount.userName!=null &&
                !UserProfile.loggedInAccount.userName.equals("")) {
            userName.setText(UserProfile.loggedInAccount.userName);
            userName.setSelection(UserProfile.loggedInAccount.userName.length());
            checkIfUserDataEntered();
        }

        if (UserProfile.loggedInAccount!=null && UserProfile.loggedInAccount.email !=null &&
                !UserProfile.loggedInAccount.email.equals("")) {
            emailEditText.setText(UserProfile.loggedInAccount.email);
            emailEditText.setSelection(UserProfile.loggedInAccount.email.length());
            checkIfUserDataEntered();
        }

        // Runs only when an account exists and its name or email is empty. The picker result later
        // overwrites both fields, including one that was already prefilled.
        if (UserProfile.loggedInAccount!=null
                && (UserProfile.loggedInAccount.email==null||UserProfile.loggedInAccount.email.equals("")
                || UserProfile.loggedInAccount.userName==null|| UserProfile.loggedInAccount.userName.equals(""))) {
            getAccountInfo();
        }

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIfUserDataEntered();
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIfUserDataEntered();
            }
        });
    }

    /**
     * Requires only that both fields are non-blank; the email format is checked later, in check().
     */
    private void checkIfUserDataEntered() {
        boolean enable;
        enable = !emailEditText.getText().toString().trim().isEmpty() && !userName.getText().toString().trim().isEmpty();

        enableNextButton(enable);
    }

    private void onNextClicked() {
        if (check()) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(requireActivity().getWindow().getDecorView().getWindowToken(), 0);
            // The consent screen appears only when both notification preferences still hold
            // "NOT_ASSIGNED"; otherwise login completes directly. This relies on loggedInAccount
            // being non-null, as check() also does.
            if (UserProfile.loggedInAccount.pushNotification!=null && UserProfile.loggedInAccount.pushNotification.equals("NOT_ASSIGNED") &&
                    UserProfile.loggedInAccount.otherProductsNotification!=null
                            && UserProfile.loggedInAccount.otherProductsNotification.equals("NOT_ASSIGNED")) {
                ((LoginHostActivity)requireActivity()).addFragment(MarketingAndConsentsFragment.newInstance(), true, false);

            } else {
                setSuccessLogin();
            }
        }
    }

    private void setSuccessLogin() {
        // Finishing the login activity after starting home keeps the login screens off the back
        // stack; firstLogin tells the home screen this is a fresh login.
        Intent k=new Intent(getActivity(), BlaBlaHome.class);
        k.putExtra("firstLogin", true);
        startActivity(k);
        requireActivity().finish();
    }

    /**
     * Validates the name, then the email's presence, then its format, and stops at the first
     * failure with an error shown on that field. On success it sends the name and email together
     * with the account's existing city and address to the web service, writes them into
     * loggedInAccount, persists the profile in the background, hides the host's progress and
     * returns true.
     */
    public boolean check(){

        if(userName.getText()== null || userName.getText().toString().trim().isEmpty())
        {
            userName.setError(getString(R.string.required));
            return false;
        }

        if(emailEditText.getText()== null || emailEditText.getText().toString().trim().isEmpty())
        {
            emailEditText.setError(getString(R.string.required));
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()){
            emailEditText.setError(getString(R.string.invalid_email));
            return false;
        }

        WebserviceController.getInstance().updateAccountInfo(userName.getText().toString(),UserProfile.loggedInAccount.city,
                UserProfile.loggedInAccount.address,emailEditText.getText().toString());
        UserProfile.loggedInAccount.userName=userName.getText().toString();
        UserProfile.loggedInAccount.email=emailEditText.getText().toString();
        // Persistence runs off the main thread and is not awaited, so routing in onNextClicked
        // proceeds before it finishes.
        new Thread(() -> {
            UserProfile.loggedInAccount.updateUserProfile();
        }).start();
        ((LoginHostActivity)hostActivityInterface).showProgress(false);
        return true;
    }

    @Override
    public String getTagText() {
        return "NameFragment";
    }

    @Override
    public boolean onBackPressed() {
        Log.d("NameFragment", "OnBack Pressed");
        return false;

    }

    /**
     * Asks for Google accounts with email identifiers and shows a cancel button. Starting the
     * picker through the fragment delivers the result to this fragment's onActivityResult.
     */
    private void getAccountInfo() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE).build();
        PendingIntent intent=Credentials.getClient(requireActivity()).getHintPickerIntent(hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), REQUST_ACCOUNT_INFO,null,0,0,0,null);
        } catch (IntentSender.SendIntentException e) {
            Log.e("EnterInfo", "Could not start hint picker Intent", e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result code other than OK, leaves the fields untouched.
        if(resultCode== Activity.RESULT_OK && requestCode==120){

            Credential credential = null;
            // If the data or the credential is missing, both fields are cleared, because name and
            // email remain empty strings. Otherwise the given name becomes the user name and the
            // credential id becomes the email.
            String name="",email="";
           if(data!=null) {
               credential = data.getParcelableExtra(Credential.EXTRA_KEY);
           }
            if(credential!=null) {
                name = credential.getGivenName();
                email = credential.getId();
            }
            userName.setText(name);
            emailEditText.setText(email);
            checkIfUserDataEntered();
        }
    }

    private void showFlatButton() {
            nextButtonFlat.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.INVISIBLE);
    }

    private void showNormalButton() {
            nextButtonFlat.setVisibility(View.INVISIBLE);
            nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Backgrounds change along with the enabled state so that both buttons look disabled; when
     * enabled, the flat button gets a plain colorPrimary background.
     */
    private void enableNextButton(boolean enable) {
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.curved_bg_create_account);
            nextButtonFlat.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        } else {
            nextButton.setBackgroundResource(R.drawable.curved_bg_create_account_disabled);
            nextButtonFlat.setBackgroundResource(R.drawable.button_disabled);
        }
        nextButton.setEnabled(enable);
        nextButtonFlat.setEnabled(enable);
    }
}
