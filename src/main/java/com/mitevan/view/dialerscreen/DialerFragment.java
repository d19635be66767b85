/*
 * Runs a phone keypad screen that builds a number in a text field, suggests matching contacts,
 * shows a rate for that number, and then either opens a call sheet (normal dialer) or uploads a
 * recorded voice message (mini call mode). Keypad clicks go through onClick to insertDigit, which
 * edits the text; the TextWatcher methods then turn the digits into letter lists for
 * MatchingCombination and start rate lookups at fixed text lengths. Rates come either from
 * WebserviceController, read back in OnReceiveRateResponse from CallController, or from the
 * GetVoiceMessageRate task. The static jid, name and filteredContacts fields are shared by every
 * instance: onCreate fills jid from the arguments, onAttach and initViewData prefill from it, and
 * back and onDestroy reset them.
 */
package com.mitevan.view.dialerscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.MatchingCombination;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.CallBottomSheetDialog;
import com.mitevan.view.MiniCallsFragment;
import com.mitevan.view.RecyclerViewActions;
import com.mitevan.view.common.base.BaseController;
import com.bluelinelabs.conductor.Controller;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialer Fragment for BlaBla
 */
public class DialerFragment extends BaseController implements RecyclerViewActions, View.OnClickListener, TextWatcher, WebserviceListener, AlertOkDialog.PositiveListener {

    /**
     * ToneGenerator volume as a percentage of the stream maximum, used for the key-press tone.
     */
    private static final int TONE_RELATIVE_VOLUME = 25;
    /**
     * Both how long each key tone plays and how long playTone waits before releasing the
     * generator.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * Used for the vibrate-mode buzz and also alongside the tone in normal ringer mode.
     */
    private static final int VIBRATE_LENGTH_MS = 15;
    /**
     * Static, so every instance shares it; onCreate sets it from the "number" argument, back
     * resets it to "" and onDestroy sets it to null, which is why readers check for null.
     */
    public static String jid = "";
    /**
     * Passed as the name to the mini call upload; in this class it is only ever cleared, to "" in
     * back and to null in onDestroy.
     */
    public static String name = "";
    /**
     * Static list of the last matches; showFilteredContacts replaces it, and it is reset to a new
     * empty list whenever the text empties or the screen is cleared.
     */
    private static ArrayList<Contact> filteredContacts = new ArrayList<>();
    /**
     * Created in onCreate on the calling thread's looper; used to post the last-call refill and
     * the delayed tone release.
     */
    public Handler handler;
    /**
     * Its run method is empty, so nothing posted with it does any work.
     */
    public UpdateBalanceRunnable updateBalanceRunnable;
    /**
     * Hidden once the contact list is scrolled, and never shown again by this class.
     */
    ConstraintLayout newKeyPad;
    private RecyclerView list;
    private DialerContactAdapter adapter;
    private EditText number;
    private TextView points;
    /**
     * True shows the dial button, which opens the call sheet; false shows the mini call send
     * button.
     */
    private boolean normalDialer = true;
    private MatchingCombination matchingCombination;
    /**
     * The number sent to rate requests; its form varies with who set it last, since
     * afterTextChanged copies the raw field text (with its "+") on every change while onAttach and
     * listItemOnClick store the Utils.adjustNumber form.
     */
    private String PhoneNumber;
    private Vibrator vibrator;
    private ToneGenerator toneGenerator;
    /**
     * Decimal string read with Double.parseDouble; null or empty means no rate is known yet, and
     * most text changes compare against that.
     */
    private String rate;
    private Contact contact;
    private LinearLayout addToAddressBook;
    /**
     * Set when the mini call data already has an id and a participant, so sendMiniCall uses the
     * upload overload that takes that id.
     */
    private boolean draftMiniCall = false;

    public DialerFragment(Bundle bundle) {
        super(bundle);
    }

    /**
     * Packs the mode under "dialer" and the prefill number under "number", which onCreate reads
     * back. RETAIN_DETACH keeps the view while the controller is detached, so onAttach can run
     * again on the same view without onCreateView.
     */
    public static DialerFragment newInstance(Boolean normalDialer, String jid) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialer", normalDialer);
        bundle.putString("number", jid);
        DialerFragment fragment = new DialerFragment(bundle);
        fragment.setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Missing arguments default to the normal dialer.
        normalDialer = getArgs().getBoolean("dialer", true);

        jid = getArgs().getString("number", "");

        // Registered here and removed in onDestroy; while registered, OnReceiveRateResponse can
        // fire at any time.
        WebserviceController.getInstance().addWebServiceViewListener(this);
        if (getActivity() != null) {
            if (UserProfile.loggedInAccount != null) {
                if (UserProfile.loggedInAccount.userName != null) {
                    // The preference key is the account's userNumber with every "sf" removed; the
                    // same key is used for all the contact-permission preferences below.
                    boolean needsExplanation = BlaBlaPreferences.getInstance().needsContactsExplanation(UserProfile.loggedInAccount.userNumber.replace("sf", ""));
                    boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                    // When the user was not yet asked and access is still missing, an explanation
                    // is shown before the system request. Otherwise the dispatcher requests
                    // directly.
                    if (needsExplanation && !hasPermission) {
                        // Written before the dialog is shown, so the flag is stored whichever
                        // button the user then picks.
                        BlaBlaPreferences.getInstance().setContactsShowAsked(UserProfile.loggedInAccount.userNumber.replace("sf", ""), true);
                        new MaterialDialog.Builder(getActivity())
                                .cancelable(false)
                                .title(R.string.contacts_permission_dialog_title)
                                .content(R.string.contacts_permission_dialog_message)
                                .positiveText(R.string.allow)
                                .onPositive((dialog, which) -> {
                                    dialog.dismiss();
                                    // Its outcome comes back through onRequestPermissionsResult,
                                    // which hands it to the same dispatcher.
                                    DialerFragmentPermissionsDispatcher.readContactsWithPermissionCheck(this);
                                })
                                .negativeText(R.string.deny)
                                .onNegative((dialog, which) -> {

                                    // Deny only closes the dialog: no system request is made and
                                    // readContact is left unchanged.
                                    dialog.dismiss();
                                }).show();
                    } else
                        DialerFragmentPermissionsDispatcher.readContactsWithPermissionCheck(this);
                }
            }
        }
        // The matcher is built with this controller; onTextChanged feeds it digit letter lists,
        // and showFilteredContacts displays a list of matches.
        matchingCombination = new MatchingCombination(this);
        updateBalanceRunnable = new UpdateBalanceRunnable(this);

        if (getActivity() != null)
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Must exist before any key press, because playTone and the dial refill post to it.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container) {
        // The order matters: init and initList set up points, list and addToAddressBook before
        // initCallSwitch can set text and fire afterTextChanged, which uses them; initViewData
        // comes last because it needs the number field from initCallSwitch.
        View v = super.onCreateView(inflater, container);
        init(v);
        initList(v);
        initDialerView(v);
        initCallSwitch(v);
        initViewData();
        return v;
    }

    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        // Runs on every attach; jid is null only after onDestroy, and a non-empty jid also starts
        // a rate lookup.
        if (jid != null) {
            PhoneNumber = jid;
            // Setting the text fires the TextWatcher, which may itself start a rate request and
            // contact filtering.
            number.setText(PhoneNumber);
            number.setSelection(number.getText().length());
            // Replaces the raw text that afterTextChanged just copied with the adjusted form used
            // for the rate request below.
            PhoneNumber = Utils.adjustNumber(number.getText().toString());
            if (!jid.isEmpty()) {
                getRates();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebserviceController.getInstance().removeWebServiceViewListener(this);
        // Nulling the statics is why initViewData, onAttach and afterTextChanged test them for
        // null.
        name = null;
        jid = null;
        filteredContacts = null;
    }

    @Override
    public int getLayout() {
        return R.layout.dialer_screen;
    }

    private void init(View v) {
        AppCompatImageView clear = v.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        // On an empty field it returns false so the long press is not consumed; otherwise it
        // clears the whole number and starts a fresh Contact.
        clear.setOnLongClickListener(view -> {
            if (number.getText().toString().isEmpty()) {
                return false;
            }
            number.setText("");
            contact = new Contact();
            return true;
        });

        addToAddressBook = v.findViewById(R.id.addToAdressBook);
        addToAddressBook.setOnClickListener(this);
        addToAddressBook.setVisibility(View.GONE);

        points = v.findViewById(R.id.rate);
    }


    /**
     * With both name and jid set, the number is taken from the locally cached contact for that jid
     * when there is one, otherwise from jid itself; with either one missing, only a non-empty jid
     * is shown. Any exception is logged so view creation goes on.
     */
    private void initViewData() {
        try {
            if (name == null || name.isEmpty() || jid == null || jid.isEmpty()) {
                filteredContacts = new ArrayList<>();
                if (jid != null && !jid.isEmpty()) {
                    number.setText("+" + jid);
                    number.setSelection(number.getText().length());
                    getRates();
                }
            } else {
                // Kept in the contact field; null here means no local contact matched the jid.
                Contact contact = ContactsController.getInstance().getContactFromLocalArray(jid);
                this.contact = contact;
                if (contact != null) {
                    number.setText("+" + contact.jid);
                } else {
                    number.setText("+" + jid);
                }
                number.setSelection(number.getText().length());
                getRates();
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    private void initList(View v) {
        newKeyPad = v.findViewById(R.id.newKeyPad);
        list = v.findViewById(R.id.dialerContactsRecyclerView);
        list.setHasFixedSize(true);
        list.setVisibility(View.GONE);
        // Any vertical scroll grows the list to 650dp and hides the keypad, so results fill the
        // screen; showFilteredContacts only shrinks the list back to 168dp while the keypad is
        // still visible.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    ViewGroup.LayoutParams params;
                    params = list.getLayoutParams();
                    params.height = AndroidUtilities.dp(650f);
                    list.setLayoutParams(params);
                    newKeyPad.setVisibility(View.GONE);
                }
            }
        });
        list.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        adapter = new DialerContactAdapter(this, this);
        list.setAdapter(adapter);

    }

    private void initCallSwitch(View v) {

        ImageView dial, minicalls;
        dial = v.findViewById(R.id.dial);
        minicalls = v.findViewById(R.id.send_mini_calls);
        dial.setOnClickListener(this);
        minicalls.setOnClickListener(this);

        number = v.findViewById(R.id.number);
        // Suppresses the soft keyboard so digits come only from the on-screen keypad.
        number.setShowSoftInputOnFocus(false);
        number.addTextChangedListener(this);

        if (!normalDialer) {
            // Mini Call Screen
            if (getActivity() != null) {
                minicalls.setVisibility(View.VISIBLE);
                dial.setVisibility(View.GONE);
                // A draft with a real id (not -1) and a non-empty participant is prefilled, and
                // draftMiniCall makes sendMiniCall update that draft rather than create a new one.
                if (MiniCallsFragment.miniCallData != null && MiniCallsFragment.miniCallData.id != -1 &&
                        MiniCallsFragment.miniCallData.participantNumber != null && !MiniCallsFragment.miniCallData.participantNumber.isEmpty()) {
                    // This setText runs the TextWatcher like typed input, so a long enough number
                    // starts a rate lookup.
                    number.setText(MiniCallsFragment.miniCallData.participantNumber);
                    draftMiniCall = true;
                }
            }
        } else {
            // Dialer Screen
            if (getActivity() != null) {
                addToAddressBook.setVisibility(View.GONE);
            }
        }
    }

    private void initDialerView(View v) {
        // dialer view initialization
        v.findViewById(R.id.num1).setOnClickListener(this);
        v.findViewById(R.id.num2).setOnClickListener(this);
        v.findViewById(R.id.num3).setOnClickListener(this);
        v.findViewById(R.id.num4).setOnClickListener(this);
        v.findViewById(R.id.num5).setOnClickListener(this);
        v.findViewById(R.id.num6).setOnClickListener(this);
        v.findViewById(R.id.num7).setOnClickListener(this);
        v.findViewById(R.id.num8).setOnClickListener(this);
        v.findViewById(R.id.num9).setOnClickListener(this);
        v.findViewById(R.id.num0).setOnClickListener(this);

    }

    /**
     * Called when the read contacts permission is granted.
     */
    public void readContacts() {
        // Stores 2 for a grant (readContactsDenied stores 1) and saves the profile on a new thread
        // so the save stays off the caller's thread.
        UserProfile.loggedInAccount.readContact = 2;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
        AddressBookController.getInstance().syncAddressBook(true, true);
        // A grant clears the permanent-deny flag that readContactsNeverAskAgain sets for the same
        // account key.
        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), false);
    }

    /**
     * Called when the read contacts permission is denied.
     */
    public void readContactsDenied() {
        UserProfile.loggedInAccount.readContact = 1;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
    }

    /**
     * Called when the read contacts permission is denied with "never ask again".
     */
    public void readContactsNeverAskAgain() {
        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DialerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.addToAdressBook) {

            // Opens the system insert-contact screen with the field's text prefilled as the phone;
            // 1000 is the request code passed to the activity.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number.getText().toString());

            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 1000);
            }
        } else if (id == R.id.dial) {
            // The dial button only acts in normal mode; in mini call mode it is hidden.
            if (normalDialer) {
                if (number.getText().toString().equals("")) {
                    // With an empty field, the first press only refills the number from the last
                    // call; a second press then opens the call sheet.
                    Call call = Call.getLastCall();
                    if (call != null)
                        handler.post(() -> {
                            number.setText(call.contact);
                            number.setSelection(number.getText().length());
                        });
                } else {
                    // Strips the Unicode directional marks U+202C and U+202D, which can come along
                    // with pasted or refilled text, before the number is adjusted.
                    String phoneNumber = number.getText().toString().replace("\u202c", "").replace("\u202d", "");
                    phoneNumber = Utils.adjustNumber(phoneNumber);
                    CallBottomSheetDialog frag = new CallBottomSheetDialog();
                    frag.phoneNumber = phoneNumber;

                    if (getActivity() != null) {
                        // The sheet's tag is the raw field text, while its phoneNumber field holds
                        // the cleaned, adjusted form.
                        frag.show(getParentActivity().getSupportFragmentManager(), number.getText().toString());
                    }
                }
            }
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.send_mini_calls) {
            sendMiniCall();
        } else if (id == R.id.clear) {
            // delete one character from the number edit text
            if (number != null) {
                // Sending a DEL key event deletes the character before the cursor, the same as a
                // hardware backspace, and runs the TextWatcher.
                number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        } else {
            // it's a number digit
            String digit = (String) v.getTag();
            insertDigit(digit);
        }
    }

    /**
     * Checks run in a fixed order, and each failing check shows its own dialog and returns:
     * network, a pending rate load, an empty number or missing rate, then balance. Only after all
     * pass does it build the send time, upload, confirm, save the number through back and leave
     * the screen.
     */
    private void sendMiniCall() {
        if (!ConnectionDetector.checkNetworkAvailability() && getActivity() != null) {
            new AlertOkDialog.Builder()
                    .alertType(4)
                    .context(getActivity())
                    .positiveListener(this)
                    .titleText(getString(R.string.no_internet_connection))
                    .build()
                    .show();
            return;
        }

        try {
            if (rate != null) {
                // The points label still showing the loading text means a rate request started
                // after the rate was stored has not answered yet, so sending waits.
                if (getActivity() != null && points.getText().toString().equals(getString(R.string.loading))) {
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .messageText(getString(R.string.loading_please_wait))
                            .alertType(3)
                            .build()
                            .show();
                    return;
                }
            }
        } catch (Exception exception) {
            return;
        }

        if (number.getText().toString().isEmpty() || rate == null || rate.isEmpty()) {
            if (number.getText().toString().isEmpty()) {
                new AlertOkDialog.Builder()
                        .context(getActivity())
                        .messageText(getString(R.string.no_selected_contacts))
                        .alertType(1)
                        .build()
                        .show();
            } else if (rate == null || rate.isEmpty()) {
                new AlertOkDialog.Builder()
                        .context(getActivity())
                        .messageText(getString(R.string.rate_not_computed_yet))
                        .alertType(1)
                        .build()
                        .show();
            }
            return;
        }

        // Balance only matters without a mini call bundle; for example a rate of "0.12" against a
        // balance of "0.10" stops here.
        if (!UserProfile.loggedInAccount.haveMinicallBundle && Double.parseDouble(rate) > Double.parseDouble(UserProfile.loggedInAccount.balance)) {
            new AlertOkDialog.Builder()
                    .context(getActivity())
                    .titleText(getString(R.string.failed))
                    .messageText(getString(R.string.insufficient_balance))
                    .alertType(1)
                    .build()
                    .show();
            return;
        }
        Date date = new Date();
        // java.util.Date counts years from 1900, hence the subtraction; the month is passed
        // straight through, so selectedMonth must already be zero-based. Seconds and milliseconds
        // keep the current time's values.
        date.setYear(MiniCallsFragment.miniCallData.selectedYear - 1900);
        date.setMonth(MiniCallsFragment.miniCallData.selectedMonth);
        date.setDate(MiniCallsFragment.miniCallData.selectedDay);
        date.setHours(MiniCallsFragment.miniCallData.hour);
        date.setMinutes(MiniCallsFragment.miniCallData.minute);

        // The number is sent without its "+"; the draft overload also passes the existing id.
        if (draftMiniCall)
            GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(
                    MiniCallsFragment.miniCallData.id,
                    MiniCallsFragment.miniCallData.file.getAbsolutePath(),
                    date,
                    number.getText().toString().replace("+", ""),
                    String.valueOf(MiniCallsFragment.miniCallData.recordedSec),
                    null,
                    name,
                    rate);
        else
            GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(
                    MiniCallsFragment.miniCallData.file.getAbsolutePath(),
                    date,
                    number.getText().toString().replace("+", ""),
                    String.valueOf(MiniCallsFragment.miniCallData.recordedSec),
                    null,
                    name,
                    rate);

        new AlertOkDialog.Builder()
                .context(getActivity())
                .positiveListener(this)
                .titleText(getString(R.string.minicall_send))
                .messageText(getString(R.string.minicall_send_des))
                .alertType(2)
                .build()
                .show();
        BlaBlaHome.logFacebookEvent("MiniCall", new Bundle());
        // back saves the number and rate into the mini call data and clears the screen before the
        // controller is popped.
        back();
        super.onBackPressed();
    }

    /**
     * Inserts at the cursor, plays key feedback, and normalises the prefix when the text reaches
     * 3, 8 or 12 characters. For example "004" becomes "+4", and "055" becomes "+" followed by the
     * user's country code and "55".
     */
    private void insertDigit(String digit) {
        if (digit == null)
            return;

        // insert character in current cursor position in edit text
        int pos = number.getSelectionStart();
        // This insert already fires afterTextChanged, which copies the new text into PhoneNumber
        // before the checks below.
        number.getText().insert(pos, digit);
        audioManager();
        // Moves the cursor past the inserted digit; the branches below that replace the text move
        // it to the end instead.
        pos++;
        // normalize the number when it reaches 3, 8 or 12 characters
        if (number.getText().toString().length() == 3 || number.getText().toString().length() == 8 || number.getText().toString().length() == 12) {
            // if user types (00), replace it with (+)
            if (number.getText().toString().startsWith("00")) {
                // The setText that follows fires afterTextChanged again, which overwrites
                // PhoneNumber with the full "+..." text.
                PhoneNumber = number.getText().toString().substring(2);
                number.setText("+" + PhoneNumber);
                pos = number.getText().length();
            }
            // if user types (+), keep the text as it is
            else if (number.getText().toString().startsWith("+")) {
                // Text that already starts with "+" is left untouched and keeps its cursor
                // position.
                PhoneNumber = number.getText().toString().substring(1);
            }
            // if user types (0), replace it with the user's country code
            else if (number.getText().toString().startsWith("0")) {
                PhoneNumber = BlaBlaService.userCountryCode + number.getText().toString().substring(1);
                number.setText("+" + PhoneNumber);
                pos = number.getText().length();
            } else {
                // A number typed without any prefix, such as "123", gets "+" added; PhoneNumber
                // already holds "123" from the afterTextChanged run fired by the insert, giving
                // "+123".
                number.setText("+" + PhoneNumber);
                pos = number.getText().length();
            }
        }
        number.setSelection(pos);
    }

    /**
     * The tapped contact's jid is shown with "+", the TextWatcher runs, and then PhoneNumber is
     * set to the adjusted form before the rate lookup.
     */
    @Override
    public void listItemOnClick(View itemView, int position, boolean isLong, Object data, int id) {
        PhoneNumber = adapter.getItem(position).jid;
        number.setText("+" + PhoneNumber);
        number.setSelection(number.getText().length());
        PhoneNumber = Utils.adjustNumber(number.getText().toString());
        getRates();
    }

    /**
     * Vibrate mode only buzzes, normal mode plays the tone (which also buzzes), and silent mode
     * gives no feedback.
     */
    private void audioManager() {
        if (getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (vibrator != null) {
                        vibrator.vibrate(VIBRATE_LENGTH_MS);
                    }
                } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    playTone();
                }
            }
        }
    }

    private void playTone() {
        try {
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_LENGTH_MS);
            }

            // A generator is made on demand and released TONE_LENGTH_MS later; a press inside that
            // window reuses it, and the earlier press's delayed release then frees it, so the
            // later callback finds null.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, TONE_RELATIVE_VOLUME);
            }
            // Every key plays the same DTMF tone, whatever digit was pressed.
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, TONE_LENGTH_MS);
            handler.postDelayed(() -> {
                if (toneGenerator != null) {
                    toneGenerator.release();
                    toneGenerator = null;
                }
            }, TONE_LENGTH_MS);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * In mini call mode, a number longer than 5 characters with a known rate is saved into the
     * mini call data without its "+" (for example "+12345" is saved as "12345"). Then the field,
     * label, contact and shared statics are cleared.
     */
    private void back() {
        // save mini call number
        if (!normalDialer &&
                !number.getText().toString().isEmpty() &&
                rate != null &&
                !rate.isEmpty() &&
                number.getText().toString().length() > 5
                && MiniCallsFragment.miniCallData != null) {
            MiniCallsFragment.miniCallData.participantNumber = number.getText().toString().replace("+", "");
            MiniCallsFragment.miniCallData.cost = rate;
        }
        // clear values
        if (number != null)
            number.setText("");

        if (points != null)
            points.setText("");

        contact = new Contact();
        name = "";
        jid = "";
        filteredContacts = new ArrayList<>();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Drops a leading "+", and from two characters on, maps each digit through charactersHashMap
     * to its letter list. For example "+23" gives the lists for '2' and '3', while 0, 1, +, * and
     * # add no list. The matcher then gets these lists together with the digit string.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // filter contacts matching the typed digits
        if (s.toString().startsWith("+"))
            s = s.toString().substring(1);

        CharSequence filteredNumber = s;
        if (filteredNumber.length() > 1) {
            ArrayList<List<String>> characters = new ArrayList<>();
            int len = filteredNumber.length();
            for (int i = 0; i < len; ++i) {
                if (filteredNumber.charAt(i) != '+' && filteredNumber.charAt(i) != '0'
                        && filteredNumber.charAt(i) != '1' && filteredNumber.charAt(i) != '*'
                        && filteredNumber.charAt(i) != '#') {
                    List<String> temp = BlaBlaService.charactersHashMap.get(filteredNumber.charAt(i));
                    if (temp != null)
                        characters.add(temp);
                }
            }

            // The directional marks are removed from the string given to the matcher, after the
            // loop has already read every character.
            s = s.toString().replace("\u202c", "").replace("\u202d", "");
            matchingCombination.getFilteredContacts(characters, s.toString());
        }
    }

    /**
     * Copies the text to PhoneNumber, removes any "+" after the first character and any dashes,
     * then starts a rate lookup at lengths 5, 8 and 12 counting the "+". Below 4 characters it
     * forgets the rate; otherwise it shows the stored rate, if any.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (getActivity() == null)
            return;

        try {
            PhoneNumber = number.getText().toString();

            // remove any '+' that is not the first character
            for (int i = 0; i < number.getText().length(); i++) {
                if (i != 0 && number.getText().charAt(i) == '+') {
                    String temp = number.getText().toString().substring(0, i) + number.getText().toString().substring(i + 1);
                    // setText inside the watcher runs afterTextChanged again on the shortened text
                    // before this loop goes on; the loop re-reads the length each pass.
                    number.setText(temp);
                }
            }
            // strip dashes from the number
            if (number.getText().toString().contains("-")) {
                // Editing the Editable also re-enters this method, with the dash-free text.
                s.replace(0, number.getText().toString().length(), number.getText().toString().replace("-", ""));
            }

            if (s.toString().length() == 5 || s.toString().length() == 8 || s.toString().length() == 12) {
                if (!normalDialer) {
                    points.setText(getString(R.string.loading));
                    // Clearing the rate first makes getRate always start a new GetVoiceMessageRate
                    // task, not reuse the old value.
                    rate = null;
                    getRate();
                } else {
                    // In normal mode the old rate stays until OnReceiveRateResponse replaces it
                    // with the shared rate from CallController.
                    WebserviceController.getInstance().getRate(PhoneNumber);
                    points.setText(getString(R.string.loading));
                }
            } else {
                if (s.toString().length() < 4) {
                    points.setText("");
                    rate = null;
                } else {
                    if (rate == null || rate.isEmpty()) {
                        points.setText("");
                    } else {
                        setRate(points);
                    }
                }

            }
            if (s.toString().isEmpty()) {
                points.setText("");
                rate = null;
                // The null check covers the state after onDestroy has nulled the shared list.
                if (filteredContacts != null)
                    filteredContacts = new ArrayList<>();
                list.setVisibility(View.GONE);
                addToAddressBook.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * A non-empty result shows the list and hides the add-to-address-book button. An empty result
     * hides the list and offers to add the number only while the field has text; with an empty
     * field nothing changes here.
     */
    public void showFilteredContacts(ArrayList<Contact> contacts) {

        filteredContacts = contacts;
        if (filteredContacts.size() > 0) {
            list.setVisibility(View.VISIBLE);
            // The list is capped at 168dp only while the keypad is showing, so both fit on screen.
            if (newKeyPad.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams params;
                params = list.getLayoutParams();
                params.height = AndroidUtilities.dp(168f);
                list.setLayoutParams(params);
            }

            addToAddressBook.setVisibility(View.GONE);
            adapter.setData(contacts);
            adapter.notifyDataSetChanged();
        } else {
            if (!number.getText().toString().isEmpty()) {
                filteredContacts = new ArrayList<>();
                contact = null;
                list.setVisibility(View.GONE);
                addToAddressBook.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * With no activity it still sends the web service request but touches no views. Otherwise mini
     * mode goes through getRate and normal mode asks WebserviceController, both after showing the
     * loading text.
     */
    private void getRates() {
        if (getActivity() == null) {
            WebserviceController.getInstance().getRate(PhoneNumber);
        } else {
            if (!normalDialer) {
                points.setText(getString(R.string.loading));
                rate = null;
                getRate();
            } else {
                points.setText(getString(R.string.loading));
                WebserviceController.getInstance().getRate(PhoneNumber);
            }
        }
    }

    private void getRate() {
        if (getActivity() == null)
            return;

        // A stored rate is reused only when the field has more than 4 characters; otherwise the
        // background task fetches one.
        if (rate != null && !rate.equals("") && number.getText().toString().length() > 4) {
            setRate(points);
        } else {
            GetVoiceMessageRate task = new GetVoiceMessageRate(this);
            task.execute();
        }
    }


    /**
     * Turns the stored rate into the displayed amount: times 100, one decimal, rounded up. For
     * example "0.0523" gives 5.23, shown as "5.3". It returns null only when no rate is stored.
     */
    private String parseRate() {
        if (rate != null) {
            DecimalFormat df = new DecimalFormat("##.#");
            df.setRoundingMode(RoundingMode.CEILING);

            double val = Double.parseDouble(rate);
            val = val * 100;
            return df.format(val);
        }

        return null;
    }

    private void setRate(TextView points) {
        String currency = UserProfile.loggedInAccount.currencyMin;
        DecimalFormat df = new DecimalFormat("##.#");
        df.setRoundingMode(RoundingMode.CEILING);

        String rateS = parseRate();

        // With no rate to show, the label is cleared and a new lookup starts.
        if (rateS == null) {
            points.setText("");
            getRates();
            return;
        }
        // In Arabic the currency unit goes before the amount; otherwise it follows it.
        if (AndroidUtilities.isArabic()) {
            points.setText(currency + rateS);
        } else {
            points.setText(rateS + currency);
        }
    }

    /**
     * These listener callbacks, up to OnReceiveBalanceResponse, are left empty; this screen
     * handles only the rate response.
     */
    @Override
    public void OnReceiveUpdateInfoResponse() {

    }

    @Override
    public void OnReceiveCountriesResponse() {

    }

    @Override
    public void OnReceiveProductsResponse() {

    }

    @Override
    public void OnReceiveOperatorsResponse() {

    }

    @Override
    public void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object data) {

    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object data) {

    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int result, String error) {

    }

    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {

    }

    @Override
    public void OnReceiveBalanceResponse(String response) {

    }

    /**
     * Reads the rate CallController holds, shared by whoever asked for it; it is shown only while
     * the field has more than 4 characters.
     */
    @Override
    public void OnReceiveRateResponse() {
        if (getActivity() == null)
            return;

        try {
            rate = CallController.getInstance().rate;
            if (rate != null && !rate.isEmpty() && number.getText().toString().length() > 4) {
                setRate(points);
            } else {
                points.setText("");
            }
        } catch (Exception exception) {
            Log.exception(exception);
        }
    }

    /**
     * The no-network and mini call sent dialogs pass this controller as their listener; pressing
     * OK does nothing more here.
     */
    @Override
    public void onPositiveButtonClicked() {

    }

    /**
     * Fetches the voice message rate for the controller's PhoneNumber on a background thread and
     * applies it on the main thread. Offline, it returns null, and onPostExecute then leaves the
     * views as they are.
     */
    private static class GetVoiceMessageRate extends AsyncTask<Void, Void, String> {

        private final DialerFragment dialerFragment;

        GetVoiceMessageRate(DialerFragment dialerFragment) {
            this.dialerFragment = dialerFragment;
        }

        @Override
        protected String doInBackground(Void... a) {
            if (!ConnectionDetector.isConnectingToInternet()) {
                return null;
            }
            return WebserviceController.getInstance().getGSMVoiceMessageRate(dialerFragment.PhoneNumber);
        }

        @Override
        protected void onPostExecute(String rate) {
            if (rate == null || dialerFragment.getActivity() == null) {
                return;
            }

            // "Unknown" is the service's answer for an unpriced number: the label is cleared and
            // the stored rate is kept.
            if (rate.equals("Unknown")) {
                dialerFragment.points.setText("");
            } else {
                try {
                    dialerFragment.rate = rate;
                    if (!dialerFragment.rate.isEmpty() && dialerFragment.number.getText().toString().length() > 4) {
                        dialerFragment.setRate(dialerFragment.points);
                    } else {
                        dialerFragment.points.setText("");
                    }
                } catch (Exception exception) {
                    Log.exception(exception);
                }
            }
        }
    }

    /**
     * Holds the controller only weakly, so a pending post would not keep it alive; run itself does
     * nothing.
     */
    public static class UpdateBalanceRunnable implements Runnable {

        final WeakReference<DialerFragment> keypad;

        UpdateBalanceRunnable(DialerFragment keypad) {
            this.keypad = new WeakReference<>(keypad);
        }

        @Override
        public void run() {
        }
    }
}
