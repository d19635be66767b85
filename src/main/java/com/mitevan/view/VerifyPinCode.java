/*
 * Collects a four-digit verification code for the mobile number and country code passed in the
 * arguments, and sends it to the web service on a background task. The code can be typed into four
 * single-character boxes, or it can be filled in from an incoming SMS once RECEIVE_SMS is granted.
 * onViewCreated wires the boxes and starts a two-minute countdown. After a short delay it asks the
 * permissions dispatcher for SMS access, or for storage access when inChat is set. The countdown
 * triggers a one-time IVR call request and stops on success. The receiver registered by
 * registerSms is unregistered in onStop.
 */
package com.mitevan.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.WebservicesModel.LoginVerifyResponse;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;

import java.lang.ref.WeakReference;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * VerifyPinCode pinCode fragment
 */

@RuntimePermissions
public class VerifyPinCode extends BaseFragment {
    /**
     * Only one of the four boxes is enabled at a time, so typing and backspace only affect the
     * current box. The watchers move focus forward or backward between them.
     */
    EditText pin1, pin2, pin3, pin4;
    ImageView next;
    String mobileNumber;
    String countryCode;
    TextView counter;
    CountDownTimer countDownTimer;
    TextView pin;
    TextView pin_des;
    /**
     * Guards the countdown so that the IVR call request is sent at most once per view.
     */
    boolean called = false;
    /**
     * When true, storage permission is requested instead of SMS permission, so the SMS receiver is
     * never registered.
     */
    boolean inChat = false;
    IntentFilter filter;
    Handler handler;
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Auto-fills the code from an SMS that contains a fixed marker phrase.
     */
    BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(SMS_RECEIVED)) {
                return;
            }
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A multi-part SMS arrives as several PDUs. Each is decoded, and the first part
                // containing the marker is used.
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage smsMessage : msgs) {
                    if (smsMessage.getMessageBody().contains("Welcome to BlaBla")) {
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        // The code is taken to be the last four characters of the body. For a body
                        // ending in "1234", the boxes get "1", "2", "3" and "4".
                        String pinCode = smsMessage.getMessageBody().substring(smsMessage.getMessageBody().length() - 4);
                        pin1.setText(pinCode.substring(0, 1));
                        pin2.setText(pinCode.substring(1, 2));
                        pin3.setText(pinCode.substring(2, 3));
                        pin4.setText(pinCode.substring(3));
                        ((LoginHostActivity) hostActivityInterface).showProgress(true);
                        (new verify(VerifyPinCode.this, smsMessage.getMessageBody().substring(smsMessage.getMessageBody().length() - 4))).execute();
                        // Only the first matching message part is handled.
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to come from newInstance. A fragment created any other way
        // has no arguments here.
        mobileNumber = getArguments().getString("mobileNumber");
        countryCode = getArguments().getString("countryCode");
        inChat = getArguments().getBoolean("inChat", false);
        filter = new IntentFilter(SMS_RECEIVED);
        handler = new Handler();
        // The host activity may not be attached yet during onCreate, so the navigation layout is
        // only shown when both are present. onViewCreated shows it again without the check.
        if (hostActivityInterface != null && ((LoginHostActivity) hostActivityInterface).navigationLayout != null)
            ((LoginHostActivity) hostActivityInterface).navigationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Packs the number, country code and inChat flag into the fragment arguments, where onCreate
     * reads them back under the same keys.
     */
    public static VerifyPinCode newInstance(String number, String code, boolean inChat) {
        VerifyPinCode VerifyPinCodeFragment = new VerifyPinCode();
        Bundle arguments = new Bundle();
        arguments.putString("mobileNumber", number);
        arguments.putString("countryCode", code);
        arguments.putBoolean("inChat", inChat);
        VerifyPinCodeFragment.setArguments(arguments);
        return VerifyPinCodeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verify_pin_code, null, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        ((LoginHostActivity) hostActivityInterface).navigationLayout.setVisibility(View.VISIBLE);
        super.onViewCreated(view, savedInstanceState);
        counter = (TextView) view.findViewById(R.id.counter);
        pin1 = (EditText) view.findViewById(R.id.txt1);
        // The permission check runs 510 ms later on the main-thread handler created in onCreate.
        // If SMS permission is already held, registerSms is called at once; otherwise the system
        // dialog appears and the result comes back through onRequestPermissionsResult.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!inChat)
                    VerifyPinCodePermissionsDispatcher.registerSmsWithCheck(VerifyPinCode.this);
                else
                    VerifyPinCodePermissionsDispatcher.askForStoragePermissionWithCheck(VerifyPinCode.this);
            }
        }, 510);
        pin2 = (EditText) view.findViewById(R.id.txt2);
        pin3 = (EditText) view.findViewById(R.id.txt3);
        pin4 = (EditText) view.findViewById(R.id.txt4);
        next = (ImageView) view.findViewById(R.id.next);
        pin = (TextView) view.findViewById(R.id.pin_des);
        pin_des = (TextView) view.findViewById(R.id.pin_des2);
        next.setEnabled(false);
        /*
        * Only the first pinEditText is focusable by default and it is
        * focused first.
        * If we type a number, it disables itself and enables the next pinEditText.
        *  All others are disabled so that default keyboard navigations such as
        *  backspace do not affect the EditText.
        *
        *  Focus is switched between the EditTexts according to changes in text;
        *  when a pinEditText becomes empty (getText().length() == 0) focus moves
        *  back to the previous one.
        *
        * */
        pin1.setFocusableInTouchMode(true);
        // pin1 needs no placeholder handling. Any non-blank character moves focus to pin2, enables
        // only pin2, and seeds pin2 with a single space placeholder with the cursor after it.
        pin1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pin1.getText().toString().trim().length() > 0) {
                    pin1.setBackgroundResource(R.drawable.pin_code_back_in);
                } else {
                    pin1.setBackgroundResource(R.drawable.pin_code_back);
                }
                if (pin1.getText().toString().trim().length() > 0) {
                    pin2.setFocusableInTouchMode(true);
                    pin2.requestFocus();
                    pin1.setEnabled(false);
                    pin2.setEnabled(true);
                    pin3.setEnabled(false);
                    pin4.setEnabled(false);
                    // The placeholder gives backspace something to delete. When it is removed,
                    // pin2 becomes empty and its watcher moves focus back to pin1.
                    pin2.setText(" ");
                    pin2.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // beforeText holds the text just before each change. newValue holds the current text
        // without the placeholder. These two values let the watcher tell a new digit from its own
        // re-entrant setText calls.
        pin2.addTextChangedListener(new TextWatcher() {
            String beforeText = null;
            String newValue = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*drop the leading placeholder character*/
                if (s.toString().length() > 1) {
                    // Typing after the placeholder yields two characters. For " 5", s becomes "5".
                    s = s.toString().substring(1);
                }
                newValue = s.toString();
                if (pin2.getText().toString().trim().length() > 0)
                    pin2.setBackgroundResource(R.drawable.pin_code_back_in);
                else {
                    pin2.setBackgroundResource(R.drawable.pin_code_back);
                    // An empty result right after a placeholder was set, or an unchanged text,
                    // needs no further work here.
                    if (s.toString().equals(" ")|| (beforeText != null && beforeText.equals(s.toString())))
                        return;
                    // A digit was deleted, so the placeholder is restored. This keeps the box one
                    // backspace away from moving back.
                    if(beforeText != null && !beforeText.equals(" ")) {
                        pin2.setText(" ");
                        pin2.setSelection(1);
                    }
                }
                if (pin2.getText().toString().trim().length() > 0) {
                    pin3.setFocusableInTouchMode(true);
                    pin3.requestFocus();
                    pin1.setEnabled(false);
                    pin2.setEnabled(false);
                    pin3.setEnabled(true);
                    pin4.setEnabled(false);
                    // A new digit triggers setText, which re-enters this watcher. For example, " "
                    // then " 5" becomes setText("5"), then setText("5") again. On that pass
                    // beforeText equals s, so the else branch seeds pin3 with its placeholder.
                    if (beforeText != null && !beforeText.equals(s.toString())) {
                        if (s.toString().contains(" ")) {
                            pin2.setText(newValue);
                            return;
                        }
                        pin2.setText(s.toString().substring(0, 1));
                    } else {
                        pin3.setText(" ");
                        pin3.setSelection(1);
                    }
                } else if (pin2.getText().length() == 0) {
                    pin1.setFocusableInTouchMode(true);
                    pin1.requestFocus();
                    pin1.setEnabled(true);
                    pin2.setEnabled(false);
                    pin3.setEnabled(false);
                    pin4.setEnabled(false);
                    pin1.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same scheme as pin2, one position later. It advances to pin4 and, on an empty box,
        // returns to pin2 with a fresh placeholder rather than clearing it.
        pin3.addTextChangedListener(new TextWatcher() {
            String beforeText = null;
            String newValue = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    s = s.toString().substring(1);
                }
                newValue = s.toString();
                if (pin3.getText().toString().trim().length() > 0)
                    pin3.setBackgroundResource(R.drawable.pin_code_back_in);
                else {
                    pin3.setBackgroundResource(R.drawable.pin_code_back);
                    if (s.toString().equals(" ")|| (beforeText != null && beforeText.equals(s.toString())))
                        return;
                    if(beforeText != null && !beforeText.equals(" ")) {
                        pin3.setText(" ");
                        pin3.setSelection(1);
                    }
                }
                if (pin3.getText().toString().trim().length() > 0) {
                    pin4.setFocusableInTouchMode(true);
                    pin4.requestFocus();
                    pin1.setEnabled(false);
                    pin2.setEnabled(false);
                    pin3.setEnabled(false);
                    pin4.setEnabled(true);
                    if (beforeText != null && !beforeText.equals(s.toString())) {
                        if (s.toString().contains(" ")) {
                            pin3.setText(newValue);
                            return;
                        }
                        pin3.setText(s.toString().substring(0, 1));
                    } else {
                        pin4.setText(" ");
                        pin4.setSelection(1);
                    }

                } else if (pin3.getText().length() == 0) {
                    pin2.setFocusableInTouchMode(true);
                    pin2.requestFocus();
                    pin2.setEnabled(true);
                    pin1.setEnabled(false);
                    pin3.setEnabled(false);
                    pin4.setEnabled(false);
                    pin2.setText(" ");
                    pin2.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The last box does not advance. Its completion handling is done in afterTextChanged, and
        // onTextChanged only manages the placeholder and background.
        pin4.addTextChangedListener(new TextWatcher() {
            String beforeText = null;
            String newValue = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 1) {
                    s = s.toString().substring(1);
                }
                newValue = s.toString();
                if (pin4.getText().toString().trim().length() > 0) {
                    pin4.setBackgroundResource(R.drawable.pin_code_back_in);
                } else {
                    pin4.setBackgroundResource(R.drawable.pin_code_back);
                    // The placeholder is restored only when the text changed from something other
                    // than the placeholder itself. This is the same rule as the early return and
                    // reset used for pin2 and pin3.
                    if (!s.toString().equals(" ") && (beforeText == null || !beforeText.equals(s.toString())) && (beforeText != null && !beforeText.equals(" "))) {
                        pin4.setText(" ");
                        pin4.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                {
                    if (pin4.getText().toString().trim().length() > 0) {
                        // A freshly typed digit trims the text to one character and hides the soft
                        // keyboard, since the code is then complete.
                        if (beforeText != null && !beforeText.equals(s.toString())) {
                            if (s.toString().contains(" ")) {
                                pin4.setText(newValue);
                            } else {
                                pin4.setText(s.toString().substring(0, 1));
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                        if (pin4.getText().toString().length() > 0)
                            pin4.setSelection(pin4.getText().toString().length());
                        // next is enabled only while pin4 holds a non-blank character.
                        next.setEnabled(true);
                    } else if (pin4.getText().length() == 0) {
                        next.setEnabled(false);
                        pin3.setFocusableInTouchMode(true);
                        pin3.requestFocus();
                        pin3.setEnabled(true);
                        pin1.setEnabled(false);
                        pin2.setEnabled(false);
                        pin4.setEnabled(false);
                        pin3.setText(" ");
                        pin3.setSelection(1);
                    }
                }
            }
        });
        // Only pin1 starts enabled and focused, which matches the one-enabled-box rule.
        pin2.setEnabled(false);
        pin3.setEnabled(false);
        pin4.setEnabled(false);
        pin1.requestFocus();
        // Counts down 120 seconds with one-second ticks. With 90000 ms left the counter shows
        // "01:30"; with 59000 ms left it shows "00:59".
        countDownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 >= 60) {
                    String min = "0" + 1;
                    String sec = String.valueOf((millisUntilFinished / 1000) - 60);
                    counter.setText(min + ":" + sec);
                } else {
                    String sec = String.valueOf((millisUntilFinished / 1000));
                    counter.setText("00" + ":" + sec);
                    // The first tick under a minute starts the IVR call task, and the called flag
                    // stops any repeat.
                    if (!called)
                        (new CallIvrTask(VerifyPinCode.this)).execute();
                    called = true;
                }
            }

            // The counter is hidden when time runs out. Verification remains possible after that.
            public void onFinish() {
                counter.setVisibility(View.INVISIBLE);
            }
        };
        countDownTimer.start();
    }

    @NeedsPermission(Manifest.permission.RECEIVE_SMS)
    public void registerSms() {
        // Called by the dispatcher only when RECEIVE_SMS is held. The receiver stays registered
        // until onStop.
        getActivity().registerReceiver(receiver_SMS, filter);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void askForStoragePermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher match the request code and run the gated method if permission was
        // granted.
        VerifyPinCodePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The code is sent only when all four boxes hold a non-blank character. Otherwise an
     * incorrect-code dialog is shown.
     */
    public void verify() {
        if (!checkPin()) {
            wrongPin();
        } else {
            ((LoginHostActivity) hostActivityInterface).showProgress(true);
            (new verify(VerifyPinCode.this, pin1.getText().toString().trim() + pin2.getText().toString().trim() + pin3.getText().toString().trim() + pin4.getText().toString().trim())).execute();
        }
    }

    /**
     * A box holding only the space placeholder counts as empty, because the text is trimmed before
     * comparison.
     */
    private boolean checkPin() {
        return ((pin1.getText().toString() == null) || !(pin1.getText().toString().trim().equals(""))) && ((pin2.getText().toString() == null) || !(pin2.getText().toString().trim().equals(""))) && ((pin3.getText().toString() == null) || !(pin3.getText().toString().trim().equals(""))) && ((pin4.getText().toString() == null) || !(pin4.getText().toString().trim().equals("")));
    }

    private void wrongPin() {
        AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
        builder.context(getContext());
        builder.titleText(getString(R.string.incorrect_pin_code));
        builder.messageText(getString(R.string.make_sure_that_pin_code));
        builder.alertType(1);
        AlertOkDialog incorrectPinCode = builder.build();
        incorrectPinCode.show();

    }

    @Override
    public String getTagText() {
        return "VerifyPinCode";
    }

    @Override
    public void onEmojiLoaded() {

    }

    /**
     * Static with a weak reference, so the running task does not keep the fragment alive. It asks
     * the web service to place an IVR call to the stored mobile number.
     */
    private static class CallIvrTask extends AsyncTask<Void, Void, Void> {
        WeakReference<VerifyPinCode> verifyPinCode;

        public CallIvrTask(VerifyPinCode verifyPinCode) {
            this.verifyPinCode = new WeakReference<VerifyPinCode>(verifyPinCode);
        }

        @Override
        protected Void doInBackground(Void... params) {
            WebserviceController.getInstance().LoginCallIvr(verifyPinCode.get().mobileNumber);
            return null;
        }
    }

    private class verify extends AsyncTask<Void, Void, LoginVerifyResponse> {
        WeakReference<VerifyPinCode> verification;
        String verificationCode;

        public verify(VerifyPinCode verification, String verificationCode) {
            this.verification = new WeakReference<VerifyPinCode>(verification);
            this.verificationCode = verificationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginVerifyResponse doInBackground(Void... argList) {
            LoginVerifyResponse r;
            // When no network is available, a local response with id "-2" is built so that
            // onPostExecute can show the no-connection dialog without calling the service.
            if (!ConnectionDetector.checkNetworkAvailability()) {
                r = new LoginVerifyResponse();
                r.id = "-2";
            } else
                r = WebserviceController.getInstance().LoginVerify(verification.get().mobileNumber, verification.get().countryCode, verificationCode);
            return r;

        }

        @Override
        protected void onPostExecute(LoginVerifyResponse webserviceResponse) {
            try {
                // Response ids are handled as follows. "-2" means no network. "0" means the code
                // was accepted: the countdown stops and account info is fetched, and the progress
                // indicator is left showing. Any other id shows the server message as an error.
                if (webserviceResponse.id.equals("-2")) {
                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                    builder.context(getContext());
                    builder.titleText(getString(R.string.dialog_no_internet));
                    builder.messageText(getString(R.string.you_need_to_connect));
                    builder.alertType(4);
                    AlertOkDialog noConnection = builder.build();
                    noConnection.show();
                    ((LoginHostActivity) hostActivityInterface).showProgress(false);
                } else if (webserviceResponse.id.equals("0")) {
                    if (verification.get().countDownTimer != null)
                        verification.get().countDownTimer.cancel();
                    WebserviceController.getInstance().getAccountInfo();
                } else {
                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                    builder.context(getContext());
                    builder.titleText(getString(R.string.error));
                    builder.messageText(webserviceResponse.message);
                    builder.alertType(1);
                    AlertOkDialog incorrectPinCode = builder.build();
                    incorrectPinCode.show();
                    ((LoginHostActivity) hostActivityInterface).showProgress(false);
                }
            } catch (Exception exc) {
                Log.exception(exc);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The receiver is only registered when SMS permission was granted and inChat is false.
            // unregisterReceiver throws for an unregistered receiver, so that case is ignored.
            getActivity().unregisterReceiver(receiver_SMS);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
