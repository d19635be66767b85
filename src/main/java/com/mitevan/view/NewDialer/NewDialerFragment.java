/*
 * Runs a phone keypad screen that builds a number in an EditText, looks up matching contacts as
 * keys are pressed, shows a per-number rate, and then either opens a call sheet or uploads a
 * recorded voice message for scheduled delivery. The "dialer" argument picks the mode: normal
 * dialer mode opens CallBottomSheetDialog, while the other mode sends the recording held in
 * MiniCallsFragment.miniCallData through GSMVoiceMessageController. Key clicks insert text at the
 * caret and play a tone. The text watcher then normalises the number to "+" form, requests rates
 * (WebserviceController with the OnReceiveRateResponse callback, or the GetVoiceMessageRate task)
 * and feeds letter groups to MatchingCombination. The static name, jid and filteredContacts are
 * shared by every instance and are reset by back() and onDestroy().
 */
package com.mitevan.view.NewDialer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.MatchingCombination;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.view.AddressbookFragment;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.BroadCast.BroadCastFragment;
import com.mitevan.view.CallBottomSheetDialog;
import com.mitevan.view.MiniCallsFragment;
import com.mitevan.view.RecyclerViewActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One object serves as click handler for every keypad button, text watcher for the number field,
 * list-tap handler for the contact adapter, web service listener for rate replies and positive
 * listener for its alert dialogs, so all UI and network events arrive in the methods below.
 */
public class NewDialerFragment extends BaseFragment implements RecyclerViewActions, View.OnClickListener
        , TextWatcher, WebserviceListener, AlertOkDialog.PositiveListener {
    /**
     * Created with the no-argument constructor in onViewCreated, so it posts to the looper of the
     * thread that runs onViewCreated. It is public, as is updateBalanceRunnable beside it.
     */
    public Handler handle;
    TextView addToAdressBook;
    /**
     * Static, so every instance reads and replaces the same list. It is replaced with an empty
     * list on address book picks, in back() and when the field empties, and set to null in
     * onDestroy. Readers going through getFilteredContacts can therefore get null.
     */
    public static ArrayList<Contact> filteredContacts = new ArrayList<>();
    /**
     * Local contact for the current number. onResume sets it from jid, the clear key resets it to
     * an empty Contact once the field is empty, and showFilteredContacts sets it to null when
     * nothing matches.
     */
    Contact contact;
    /**
     * The dialed text. Every key and every normalisation step goes through setText on this field,
     * which runs this fragment's TextWatcher methods synchronously.
     */
    EditText number;
    RecyclerView list;
    TextView separator;

    ImageView hash;
    TextView contactBalance;
    /**
     * Static display name of the chosen party. onResume needs it non-empty, together with jid, to
     * refill the field. It is passed to the voice message upload and cleared by back() and
     * onDestroy.
     */
    public static String name = "";
    /**
     * Static number handed in through the "number" argument in onCreate. onResume uses it to
     * refill the field; pickFromAddressBook and back() empty it, and onDestroy sets it to null.
     */
    public static String jid = "";
    public UpdateBalanceRunnable updateBalanceRunnable;
    public FrameLayout shadowUp;
    public RelativeLayout newKeyPad;
    ImageView star;
    ImageView num0;
    ImageView num9;
    ImageView num8;
    ImageView num7;
    ImageView num6;
    ImageView num5;
    ImageView num4;
    ImageView num3;
    ImageView num2;
    ImageView num1;
    TextView internationalCalls;
    TextView points;
    AppCompatImageView clear;
    ImageView back;
    FloatingActionButton dial;
    /**
     * Last rate string received; null or empty means not known yet. OnReceiveRateResponse and
     * GetVoiceMessageRate fill it, the minicall path clears it before each new request, and
     * sending a minicall requires it to parse as a double.
     */
    String rate;
    FloatingActionButton showKeyPad;
    LinearLayoutManager layoutManager;
    NewDialerContactAdapter adapter;
    AppCompatImageView addIcon;
    public RelativeLayout defaultRelative;
    ImageView conferenceIcon;
    RelativeLayout conferenceCall;
    RelativeLayout pickFromAddressBook;

    /**
     * Built with this fragment and handed the letter groups and raw text from onTextChanged.
     */
    MatchingCombination matchingCompination;
    /**
     * Caret index that afterTextChanged restores after each setText, because replacing the text
     * moves the caret. Keys set it to the old selection end plus one and the clear key to
     * selection end minus one. For example, with "+12" and the caret after "1" (index 2), pressing
     * 5 stores 3 and gives "+152" with the caret after the 5.
     */
    int lastCurserPosition = 0;
    /**
     * Contact taken from the adapter on the last list tap.
     */
    public Contact selectedMember = new Contact();
    /**
     * Read from the arguments only when the fragment is not in normal dialer mode.
     */
    String gsmFile;
    /**
     * True for the call flow and false for the minicall flow; onCreate falls back to true when the
     * "dialer" argument is absent.
     */
    boolean normalDialer = true;
    /**
     * Set when onViewCreated prefills the field from an existing minicall draft. The dial handler
     * then uses the upload variant that passes the draft id.
     */
    boolean draftMinicall = false;
    /**
     * Stores the mode under "dialer" and the starting number under "number". onCreate reads both
     * back, and the number becomes the static jid.
     */
    public static NewDialerFragment newInstance(Boolean dailer, String number) {
        NewDialerFragment newDial = new NewDialerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialer", dailer);
        bundle.putString("number", number);
        newDial.setArguments(bundle);
        return newDial;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle set by newInstance; without arguments getArguments() returns null and
        // this line throws.
        normalDialer = getArguments().getBoolean("dialer", true);
        jid = getArguments().getString("number", "");
        if (!normalDialer)
            gsmFile = getArguments().getString("gsmFile");
        // Paired with the removal in onDestroy, so rate replies reach OnReceiveRateResponse for as
        // long as the fragment exists.
        WebserviceController.getInstance().addWebServiceViewListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onViewCreated builds another MatchingCombination and replaces this one.
        matchingCompination = new MatchingCombination(this);

        View view =inflater.inflate(R.layout.new_dialer, null, false);
        return view;

    }

    @Override
    public void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        // init must run first: it binds number, contactBalance and the list adapter, and the lines
        // below call methods on them, for example contactBalance.setText.
        init(parent);

        // The whole setup shares one catch. An exception logs and leaves the views after the
        // failing line unbound and without listeners.
        try {
            matchingCompination = new MatchingCombination(this);

            // Holds this fragment only weakly, so a pending post of the runnable does not keep the
            // fragment alive.
            updateBalanceRunnable = new UpdateBalanceRunnable(this);
            handle = new Handler();
            shadowUp = (FrameLayout) parent.findViewById(R.id.shadowUp);
            newKeyPad = (RelativeLayout) parent.findViewById(R.id.newKeyPad);

            list = (RecyclerView) parent.findViewById(R.id.contacts);
            list.setHasFixedSize(true);
            // Any vertical scroll grows the list to 650 dp and hides the keypad and its shadow,
            // leaving the showKeyPad button to bring them back. The showKeyPad click does the
            // reverse and shrinks the list to 168 dp.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy != 0) {
                        ViewGroup.LayoutParams params = list.getLayoutParams();
                        params.height = AndroidUtilities.dp(650);
                        list.setLayoutParams(params);
                        newKeyPad.setVisibility(View.GONE);
                        shadowUp.setVisibility(View.GONE);
                        showKeyPad.setVisibility(View.VISIBLE);
                    }
                }
            });


            defaultRelative = (RelativeLayout) parent.findViewById(R.id.defaultRelative);
            addIcon = (AppCompatImageView) parent.findViewById(R.id.addIcon);
            separator = (TextView) parent.findViewById(R.id.separator);
            conferenceIcon = (ImageView) parent.findViewById(R.id.conferenceIcon);
            internationalCalls = (TextView) parent.findViewById(R.id.internationalCalls);

            addToAdressBook = (TextView) parent.findViewById(R.id.addToAdressBook);
            addToAdressBook.setOnClickListener(this);


            pickFromAddressBook = (RelativeLayout) parent.findViewById(R.id.pickFromAddressBook);
            pickFromAddressBook.setOnClickListener(this);
            conferenceCall = (RelativeLayout) parent.findViewById(R.id.conferenceCall);
            conferenceCall.setOnClickListener(this);
            points = (TextView) parent.findViewById(R.id.rate);

            // The balance is formatted to two decimals, so 3.5 shows as "3.50". In Arabic the
            // currency string follows the amount; otherwise it comes first.
            if (AndroidUtilities.isArabic()) {
                contactBalance.setText(String.format("%.2f", UserProfile.loggedInAccount.balance) + " " + getActivity().getString(R.string.dollar));
            } else
                contactBalance.setText(getActivity().getString(R.string.dollar) + String.format("%.2f", UserProfile.loggedInAccount.balance));
            clear = (AppCompatImageView) parent.findViewById(R.id.clear);
            number.addTextChangedListener(this);
            clear.setOnClickListener(this);
            // Long-press empties the whole field and resets the caret target and contact. It
            // returns true only when there was text to clear, so a long-press on an empty field is
            // not consumed.
            clear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (number.getText().toString() != null && !number.getText().toString().isEmpty()) {
                        number.setText("");
                        lastCurserPosition = 0;
                        contact = new Contact();
                        return true;
                    }
                    return false;
                }
            });
            back = (ImageView) parent.findViewById(R.id.back);
            back.setOnClickListener(this);
            dial = (FloatingActionButton) parent.findViewById(R.id.dial);
            dial.setOnClickListener(this);
            showKeyPad = (FloatingActionButton) parent.findViewById(R.id.showKeyPad);
            showKeyPad.setOnClickListener(this);
            num1 = (ImageView) parent.findViewById(R.id.num1);
            num1.setOnClickListener(this);
            num2 = (ImageView) parent.findViewById(R.id.num2);
            num2.setOnClickListener(this);
            num3 = (ImageView) parent.findViewById(R.id.num3);
            num3.setOnClickListener(this);
            num4 = (ImageView) parent.findViewById(R.id.num4);
            num4.setOnClickListener(this);
            num5 = (ImageView) parent.findViewById(R.id.num5);
            num5.setOnClickListener(this);
            num6 = (ImageView) parent.findViewById(R.id.num6);
            num6.setOnClickListener(this);
            num7 = (ImageView) parent.findViewById(R.id.num7);
            num7.setOnClickListener(this);
            num8 = (ImageView) parent.findViewById(R.id.num8);
            num8.setOnClickListener(this);
            num9 = (ImageView) parent.findViewById(R.id.num9);
            num9.setOnClickListener(this);
            num0 = (ImageView) parent.findViewById(R.id.num0);
            num0.setOnClickListener(this);
            star = (ImageView) parent.findViewById(R.id.star);
            star.setOnClickListener(this);
            hash = (ImageView) parent.findViewById(R.id.hash);
            hash.setOnClickListener(this);


            // One ToneGenerator per view creation, at relative volume 25 out of ToneGenerator's 0
            // to 100 range, on the stream type held in DIAL_TONE_STREAM_TYPE. audioManager uses it
            // together with the vibrator.
            toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Starting layout: the contact list, the add-to-address-book prompt and the showKeyPad
            // button are hidden, and the default panel is shown until typing changes it.
            list.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            addToAdressBook.setVisibility(View.GONE);
            showKeyPad.setVisibility(View.GONE);
            defaultRelative.setVisibility(View.VISIBLE);
            // Minicall mode retitles the screen, hides the conference entry and its separator, and
            // uses a send icon on the dial button.
            if (!normalDialer) {
                internationalCalls.setText(getActivity().getResources().getString(R.string.mini_call));
                separator.setVisibility(View.GONE);
                conferenceIcon.setVisibility(View.GONE);
                conferenceCall.setVisibility(View.GONE);
                dial.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_send_white_36dp));

                // When the shared minicall draft already has a participant, the field is prefilled
                // with it. draftMinicall then makes the send step update that draft instead of
                // creating a new one.
                if (MiniCallsFragment.miniCallData != null && MiniCallsFragment.miniCallData.participantNumber != null && !MiniCallsFragment.miniCallData.participantNumber.isEmpty()) {
                    number.setText(MiniCallsFragment.miniCallData.participantNumber);
                    draftMinicall = true;
                }
            } else {
                internationalCalls.setText(getActivity().getResources().getString(R.string.make_acall));
                dial.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_call_white_36dp));
            }


        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    @Override
    public String getTagText() {
        // Gives no tag text; null is returned.
        return null;
    }

    /**
     * On each resume, if both static name and jid are set, the field is filled from the local
     * contact with that jid or from jid itself, and a rate is requested for it. Otherwise only the
     * filtered list is reset, and a non-empty jid is copied into the field.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            if (name != null && !name.isEmpty() && jid != null && !jid.isEmpty()) {

                // The local array may not hold the jid; in that case contact is null and the raw
                // jid is shown instead.
                contact = ContactsController.getInstance().getContactFromLocalArray(jid);
                if (contact != null)
                    number.setText(contact.jid);
                else
                    number.setText(jid);
                if(!normalDialer) {
                    points.setText(getActivity().getString(R.string.loading));
                    // rate is cleared so that getRate starts a new request instead of showing the
                    // old cached value.
                    rate = null;
                    getRate();
                }
                else {
                    // PhoneNumber is current here because the setText above already ran
                    // afterTextChanged synchronously, which stored the normalised number.
                    WebserviceController.getInstance().getRate(PhoneNumber);
                    points.setText(getActivity().getString(R.string.loading));
                }

            } else {
                // The else branch calls jid.isEmpty() directly, so a null jid ends in the catch
                // below.
                filteredContacts = new ArrayList<>();
                if (!jid.isEmpty()) {
                    number.setText(jid);
                }
            }

        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from WebserviceController and clears the shared statics. Because they are
        // static, this also clears them for any other live instance.
        super.onDestroy();
        WebserviceController.getInstance().removeWebServiceViewListener(this);
        name = null;
        jid = null;
        filteredContacts = null;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // The local state is reset.
        back();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the system insert-contact screen with the typed number prefilled. It is
            // started from the activity with request code 1000, so any result goes to the
            // activity's onActivityResult rather than to this fragment.
            case R.id.addToAdressBook: {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number.getText().toString());
                int PICK_CONTACT = 1000;
                getActivity().startActivityForResult(intent, PICK_CONTACT);
                break;
            }
            case R.id.back: {
                back();

                break;
            }
            // Deletes the character just before the caret. With "+123" and the caret at 2, the
            // text becomes "+" plus "23", giving "+23", and the caret target becomes 1. With the
            // caret at the end, the last character is dropped. With the caret at 0, nothing is
            // removed.
            case R.id.clear: {
                if (number.getText().toString() != null && !number.getText().toString().isEmpty()) {
                    lastCurserPosition = number.getSelectionEnd();
                    lastCurserPosition = lastCurserPosition - 1;
                    if (number.getSelectionEnd() < number.getText().toString().length() && number.getSelectionEnd() != 0)
                        number.setText(number.getText().toString().substring(0, number.getSelectionEnd() - 1).concat(number.getText().toString().substring(number.getSelectionEnd())));
                    else if (number.getSelectionEnd() != 0)
                        number.setText(number.getText().toString().substring(0, number.getText().toString().length() - 1));
                    if (number.getText().toString().isEmpty()) {
                        contact = new Contact();
                    }
                }
                break;
            }
            // Opens the broadcast screen through the parent fragment's host interface; the parent
            // must be a BaseFragment or the cast throws.
            case R.id.conferenceCall: {
                ((BaseFragment)(getParentFragment())).hostActivityInterface.addFragment(BroadCastFragment.newInstance(0), true, false);
                break;
            }
            case R.id.dial: {
                // In dialer mode an empty field is first filled with the last call's number and
                // the caret moved to the end without dialing. A second press then dials it.
                if (normalDialer) {
                    if (number.getText().toString().equals("")) {
                        number.setText(Call.getLastCall().contact);
                        number.setSelection(number.getText().length());
                        break;
                    }
                    // Utils.adjustNumber produces the number shown on the bottom sheet, and the
                    // cached rate is copied into the CallController singleton for that sheet to
                    // use. The unadjusted text becomes the dialog's fragment tag.
                    String PhoneNumber = Utils.adjustNumber(number.getText().toString());
                    CallBottomSheetDialog callBottomSheetDialog = new CallBottomSheetDialog();
                    callBottomSheetDialog.phoneNumber = PhoneNumber;
                    CallController.getInstance().rate = rate;
                    callBottomSheetDialog.show(getActivity().getSupportFragmentManager(), number.getText().toString());
                } else {

                    // Minicall mode: without a network the user gets an alert and nothing is sent.
                    if (!ConnectionDetector.checkNetworkAvailability()) {
                        AlertOkDialog dialog = new AlertOkDialog.Builder().alertType(4).context(getContext()).
                                positiveListener(NewDialerFragment.this).titleText(getActivity().getString(R.string.no_internet_connection)).build();
                        dialog.show();
                    } else {
                        try {
                            // While the rate label still reads the loading text, a wait dialog is
                            // shown. Otherwise the rate must parse as a double. A null rate or a
                            // value such as "abc" throws, and the catch returns without any
                            // message, while "0.12" passes.
                            if (points.getText().toString().equals(getActivity().getString(R.string.loading))) {
                                AlertOkDialog dialog = new AlertOkDialog.Builder().context(getActivity())
                                        .messageText(getActivity().getString(R.string.loading_please_wait))
                                        .alertType(3).build();
                                dialog.show();
                                return;
                            } else
                                Double.valueOf(Double.parseDouble(rate));
                        } catch (Exception ex) {
                            return;
                        }
                        if (!number.getText().toString().isEmpty() && rate != null && !rate.isEmpty()) {
                            // The send time comes from the draft's chosen day and time.
                            // Date.setYear counts from 1900, hence the subtraction, and setMonth
                            // takes the value as given on Date's 0 to 11 scale. Seconds and
                            // milliseconds keep the values of the current time because they are
                            // never set.
                            Date minicallDate = new Date();
                            minicallDate.setYear(MiniCallsFragment.miniCallData.selectedYear - 1900);
                            minicallDate.setMonth(MiniCallsFragment.miniCallData.selectedMonth);
                            minicallDate.setDate(MiniCallsFragment.miniCallData.selectedDay);
                            minicallDate.setHours(MiniCallsFragment.miniCallData.hour);
                            minicallDate.setMinutes(MiniCallsFragment.miniCallData.minute);
                            // Both uploads send the number without "+", the length in seconds as a
                            // string, the static name and the cached rate. The draft variant also
                            // passes the existing draft id.
                            if (draftMinicall) {
                                GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(MiniCallsFragment.miniCallData.id, MiniCallsFragment.miniCallData.file.getAbsolutePath(), minicallDate, number.getText().toString().replace("+",""), String.valueOf(MiniCallsFragment.miniCallData.recordedSec), null, name, rate);
                                AlertOkDialog dialog = new AlertOkDialog.Builder().context(getActivity()).positiveListener(this).titleText(getActivity().getString(R.string.minicall_send))
                                        .messageText(getActivity().getString(R.string.minicall_send_des)).alertType(2).build();
                                dialog.show();
                            } else {
                                GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(MiniCallsFragment.miniCallData.file.getAbsolutePath(), minicallDate, number.getText().toString().replace("+",""), String.valueOf(MiniCallsFragment.miniCallData.recordedSec), null, name, rate);

                                AlertOkDialog dialog = new AlertOkDialog.Builder().context(getActivity()).positiveListener(this).titleText(getActivity().getString(R.string.minicall_send))
                                        .messageText(getActivity().getString(R.string.minicall_send_des)).alertType(2).build();
                                dialog.show();
                            }
                            // back() runs while the number is still in the field, so it first
                            // writes the participant and cost into the draft and then clears the
                            // screen. The parent's back stack is then popped.
                            back();
                            (((BaseFragment) (getParentFragment())).hostActivityInterface).popBackStack(false);
                        } else {
                            // Reached when the field is empty or no rate is stored; each case gets
                            // its own alert.
                            if (number.getText().toString().isEmpty()) {
                                AlertOkDialog dialog = new AlertOkDialog.Builder().context(getActivity())
                                        .messageText(getActivity().getString(R.string.no_selected_contacts))
                                        .alertType(1).build();
                                dialog.show();
                            } else if (rate == null || rate.isEmpty()) {
                                AlertOkDialog dialog = new AlertOkDialog.Builder().context(getActivity())
                                        .messageText(getActivity().getString(R.string.rate_not_computed_yet))
                                        .alertType(1).build();
                                dialog.show();
                            }
                        }
                    }
                }
                break;
            }
            // Every key case follows the same pattern. The caret target is set before setText
            // because setText runs afterTextChanged at once, and that method moves the caret to
            // lastCurserPosition. The character is inserted at the selection end, or appended when
            // the caret is at the end. The matching DTMF tone then plays, with TONE_DTMF_P for "#"
            // and TONE_DTMF_S for "*".
            case R.id.hash: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("#").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("#"));
                audioManager(ToneGenerator.TONE_DTMF_P);
                break;
            }
            // The digit keys 0 to 9 below differ from the "#" case only in the character inserted
            // and the DTMF tone played.
            case R.id.num0: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("0").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("0"));
                audioManager(ToneGenerator.TONE_DTMF_0);
                break;
            }
            case R.id.num1: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("1").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("1"));
                audioManager(ToneGenerator.TONE_DTMF_1);
                break;
            }
            case R.id.num2: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("2").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("2"));
                audioManager(ToneGenerator.TONE_DTMF_2);
                break;
            }
            case R.id.num3: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("3").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("3"));
                audioManager(ToneGenerator.TONE_DTMF_3);
                break;
            }
            case R.id.num4: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("4").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("4"));
                audioManager(ToneGenerator.TONE_DTMF_4);
                break;
            }
            case R.id.num5: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("5").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("5"));
                audioManager(ToneGenerator.TONE_DTMF_5);
                break;
            }
            case R.id.num6: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("6").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("6"));
                audioManager(ToneGenerator.TONE_DTMF_6);
                break;
            }
            case R.id.num7: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("7").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("7"));
                audioManager(ToneGenerator.TONE_DTMF_7);
                break;
            }
            case R.id.num8: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("8").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("8"));
                audioManager(ToneGenerator.TONE_DTMF_8);
                break;
            }
            case R.id.num9: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("9").concat(number.getText().toString().substring(number.getSelectionEnd())));

                else
                    number.setText(number.getText().toString().concat("9"));
                audioManager(ToneGenerator.TONE_DTMF_9);
                break;
            }
            // Clears the shared filtered list and jid before opening the address book, so onResume
            // refills the field only if jid is set again while the address book is shown.
            case R.id.pickFromAddressBook: {
                filteredContacts = new ArrayList<>();
                jid = "";
                (((BaseFragment) (getParentFragment())).hostActivityInterface).addFragment(AddressbookFragment.getInstance(), true, false);
                break;
            }
            // Brings the keypad and its shadow back and shows the list at 168 dp. The default
            // panel and the add prompts are hidden.
            case R.id.showKeyPad: {
                newKeyPad.setVisibility(View.VISIBLE);
                shadowUp.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                addIcon.setVisibility(View.GONE);
                addToAdressBook.setVisibility(View.GONE);
                showKeyPad.setVisibility(View.GONE);
                defaultRelative.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = AndroidUtilities.dp(168);
                list.setLayoutParams(params);
                break;
            }
            // Same insertion pattern as the digit keys, using "*".
            case R.id.star: {
                lastCurserPosition = number.getSelectionEnd();
                lastCurserPosition = lastCurserPosition + 1;
                if (number.getSelectionEnd() < number.getText().toString().length())
                    number.setText(number.getText().toString().substring(0, number.getSelectionEnd()).concat("*").concat(number.getText().toString().substring(number.getSelectionEnd())));
                else
                    number.setText(number.getText().toString().concat("*"));
                audioManager(ToneGenerator.TONE_DTMF_S);
                break;
            }
        }
    }


    /**
     * A tap on a contact puts its jid in the field, which runs the text watcher and so normalises
     * the number. The resulting text is then adjusted by Utils.adjustNumber. Only dialer mode
     * opens the call sheet; minicall mode just fills the field. The isContact flag is not read.
     */
    @Override
    public void listItemOnClick(View view, int position, boolean isContact) {
        selectedMember = adapter.getItem(position);
        String PhoneNumber = selectedMember.jid;
        number.setText(PhoneNumber);
        PhoneNumber = Utils.adjustNumber(number.getText().toString());
        if (normalDialer) {
            CallBottomSheetDialog callBottomSheetDialog = new CallBottomSheetDialog();
            callBottomSheetDialog.phoneNumber = PhoneNumber;
            CallController.getInstance().rate = rate;
            callBottomSheetDialog.show(getActivity().getSupportFragmentManager(), number.getText().toString());
        }
    }

    @Override
    public boolean onLongClick(View view, int pos) {
        return false;
    }

    /**
     * Passed as the stream type to the ToneGenerator built in onViewCreated.
     */
    private static final int DIAL_TONE_STREAM_TYPE = 3;

    /**
     * Length in milliseconds of the vibration on each key press.
     */
    private static final int VIBRATE_LENGTH_MS = 15;

    /**
     * ToneGenerator volume, on its 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 25;

    /**
     * Length in milliseconds of each DTMF tone.
     */
    private static final int TONE_LENGTH_MS = 150;

    ToneGenerator toneGenerator;

    private Vibrator vibrator;

    /**
     * Key feedback follows the ringer mode: tone and vibration in normal mode, vibration alone in
     * vibrate mode, and nothing in silent mode since no case matches.
     */
    private void audioManager(int toneNumber) {
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                toneGenerator.startTone(toneNumber, TONE_LENGTH_MS);
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
        }
    }

    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info accountResponse) {

    }

    @Override
    public void OnReceiveUpdateInfoResponse() {

    }

    @Override
    public void OnReceiveBalanceResponse(String balance) {

    }

    /**
     * The rate, which WebserviceController leaves in CallController.rate, is cached and used
     * again by the dial button and by later text changes.
     */
    @Override
    public void OnReceiveRateResponse() {
        // The local copy shadows the field. The field is assigned before any UI work, so the rate
        // is kept even if getActivity() is null after detach and the label update throws into the
        // empty catch.
        String rate = CallController.getInstance().rate;
        try {
            this.rate = rate;
            if (AndroidUtilities.isArabic()) {
                points.setText(rate + " " + getActivity().getString(R.string.dollar));
            } else
                points.setText(getActivity().getString(R.string.dollar) + rate);
        } catch (Exception e) {

        }
    }

    @Override
    public void OnReceiveCountriesResponse() {

    }

    @Override
    public void OnReceiveOperatorsResponse() {

    }

    @Override
    public void OnReceiveProductsResponse() {

    }

    @Override
    public void OnReceiveTopupResponse(WebservicesResponse response, Object bubbleId) {

    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse response, Object bubbleId) {

    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int status, String perchaseToken) {

    }

    @Override
    public void onPositiveButtonClicked() {

    }

    /**
     * Turns touch-focus mode off while the caret sits at the end of the text and on when it is
     * inside the text. onTextChanged repeats the check after the edit.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int cursorPosition = number.getSelectionStart();
        int length = number.length();
        if (cursorPosition == length)
            number.setFocusableInTouchMode(false);
        else
            number.setFocusableInTouchMode(true);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {

        int cursorPosition = number.getSelectionStart();
        int length = number.length();
        if (cursorPosition == length)
            number.setFocusableInTouchMode(false);
        else
            number.setFocusableInTouchMode(true);


        // A leading "+" is stripped before matching, so "+2" is treated as "2". Being a single
        // character, it starts no lookup.
        if (charSequence.toString().startsWith("+"))
            charSequence = charSequence.toString().substring(1);

        // Lookups start at two characters. When the text contains 0, 1, "*" or "#", temp stays
        // empty, but MatchingCombination is still called with the empty group list and the raw
        // text.
        if (charSequence.length() > 1) {
            ArrayList<List<String>> temp = new ArrayList<>();
            // Only digits 2-9 map to letters, so name matching is skipped for any other key
            if (!(charSequence.toString().contains("0") || charSequence.toString().contains("1") || charSequence.toString().contains("*") || charSequence.toString().contains("#"))) {
                for (int i = 0; i < charSequence.length(); i++) {
                    // Only a leading "+" was stripped above, so this skips any "+" still inside
                    // the text.
                    if (charSequence.charAt(i) == '+') {
                        continue;
                    } else {

                        // Each digit 2 to 9 adds its letter group from charactersHashMap. The
                        // resulting list of groups is matched against contact names in input
                        // order.
                        temp.add(BlaBlaService.charactersHashMap.get(charSequence.charAt(i)));
                    }
                }
            }
            // The text passed here has had its leading "+" removed.
            matchingCompination.getFilteredContacts(temp, charSequence.toString());
        }
    }

    /**
     * Runs after every change, including its own setText and replace calls, which re-enter it
     * synchronously. Re-entry stops because the rewritten text then starts with "+", and that
     * branch changes nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {

            // PhoneNumber holds the number without its "+" prefix. onResume and the voice message
            // rate task read it.
            PhoneNumber = number.getText().toString();
            // Removing dashes through the Editable re-enters this method, and the nested call
            // handles the dash-free text.
            if (number.getText().toString().contains("-")) {
                s.replace(0, number.getText().toString().length(), number.getText().toString().replace("-", ""));
            }
            // Normalise the typed number to international "+" form
            if (s.toString().length() >= 3) {
                // Normalisation examples for text of three or more characters: "00123" becomes
                // "+123" with PhoneNumber "123"; "0123" gets userCountryCode in place of the
                // leading 0; "123" becomes "+123". Two-character text stays as typed.
                if (number.getText().toString().startsWith("00")) {
                    PhoneNumber = number.getText().toString().substring(2);
                    // The caret target is set to the length of the new text, PhoneNumber plus the
                    // "+", so the caret lands at the end.
                    lastCurserPosition = PhoneNumber.length() + 1;
                    number.setText("+" + PhoneNumber);

                } else if (number.getText().toString().startsWith("+")) {
                    PhoneNumber = number.getText().toString().substring(1);
                } else if (number.getText().toString().startsWith("0")) {
                    PhoneNumber = BlaBlaService.userCountryCode + number.getText().toString().substring(1);
                    lastCurserPosition = PhoneNumber.length() + 1;
                    number.setText("+" + PhoneNumber);
                } else {
                    lastCurserPosition = PhoneNumber.length() + 1;
                    number.setText("+" + PhoneNumber);
                }
            }
            // Rate lookups fire only when the text length (including "+") is exactly 5, 8 or 12,
            // so "+1234" triggers one. At every other length the cached rate, or an empty label,
            // is shown.
            if (s.toString().length() == 5 || s.toString().length() == 8 || s.toString().length() == 12) {
                if (!normalDialer) {
                    points.setText(getActivity().getString(R.string.loading));
                    // In minicall mode the cached rate is cleared, so getRate asks again for the
                    // changed number.
                    rate = null;
                    getRate();
                } else {
                    // Dialer mode asks WebserviceController, and the answer arrives later through
                    // OnReceiveRateResponse.
                    WebserviceController.getInstance().getRate(PhoneNumber);
                    points.setText(getActivity().getString(R.string.loading));
                }
            } else {

                if (rate != null && !rate.isEmpty()) {
                    if (AndroidUtilities.isArabic()) {
                        points.setText(rate + " " + getActivity().getString(R.string.dollar));
                    } else
                        points.setText(getActivity().getString(R.string.dollar) + rate);
                } else
                    points.setText("");
            }
            // Clearing the field resets the screen to its starting layout: the rate label, the
            // filtered list and the contact list are cleared, and the default panel is shown
            // again.
            if (s.toString().isEmpty()) {
                points.setText("");
                if (filteredContacts != null)
                    filteredContacts = new ArrayList<>();
                list.setVisibility(View.GONE);
                addIcon.setVisibility(View.GONE);
                addToAdressBook.setVisibility(View.GONE);
                showKeyPad.setVisibility(View.GONE);
                defaultRelative.setVisibility(View.VISIBLE);
            }
            // The caret is restored to lastCurserPosition. setSelection throws for an index
            // outside 0 to the text length, and the catch below logs that case.
            if (number.getText().toString() != null && !number.getText().toString().isEmpty())
                number.setSelection(lastCurserPosition);
            else
                number.setSelection(0);
        } catch (Exception exc) {
            Log.exception(exc);
        }
    }

    /**
     * Binds the balance label, the number field and the contact list, and attaches a linear layout
     * manager and the contact adapter. onViewCreated calls it before its other setup.
     */
    public void init(View view) {
        contactBalance = (TextView) view.findViewById(R.id.balance);

        number = (EditText) view.findViewById(R.id.number);
        list = (RecyclerView) view.findViewById(R.id.contacts);
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        adapter = new NewDialerContactAdapter(this, this);
        list.setAdapter(adapter);
    }


    /**
     * Static accessor for the shared list; it returns null after any instance's onDestroy has run.
     */
    public static ArrayList<Contact> getFilteredContacts() {
        return filteredContacts;
    }


    /**
     * Written by afterTextChanged on the main thread and read by GetVoiceMessageRate on a
     * background thread when that task runs.
     */
    String PhoneNumber;

    /**
     * Requires the host interface to be a BlaBlaHome, since the cast throws otherwise. In minicall
     * mode, with a rate known, a number longer than five characters and a draft present, the
     * number (without "+") and the cost are saved into the draft before everything is cleared.
     * Clearing the field runs afterTextChanged, which restores the default layout.
     */
    public void back() {
            ((BlaBlaHome) (hostActivityInterface)).keyPadOpened = false;

        if(!normalDialer&& !number.getText().toString().isEmpty() && rate != null && !rate.isEmpty() && number.getText().toString().length()>5 && MiniCallsFragment.miniCallData != null) {
            MiniCallsFragment.miniCallData.participantNumber = number.getText().toString().replace("+", "");
            MiniCallsFragment.miniCallData.cost = rate;
        }
        contact = new Contact();
        number.setText("");
        points.setText("");
        name = "";
        jid = "";
        filteredContacts = new ArrayList<>();
    }

    /**
     * Shows the cached rate when there is one; otherwise it starts GetVoiceMessageRate. Both
     * callers in this class set rate to null first, so from them it always starts a request.
     */
    public void getRate() {
        if (rate != null && !rate.equals("")) {
            if (AndroidUtilities.isArabic()) {
                points.setText(rate + " " + getActivity().getString(R.string.dollar));
            } else
                points.setText(getActivity().getString(R.string.dollar) + rate);
        } else {
            GetVoiceMessageRate getVoiceMessageRate = new GetVoiceMessageRate(this);
            getVoiceMessageRate.execute();
        }
    }

    /**
     * Static task that keeps a strong reference to the fragment for its whole run. doInBackground
     * reads the fragment's PhoneNumber at run time, so the rate is looked up for whatever number
     * was stored last. onPostExecute writes the result back on the main thread.
     */
    private static class GetVoiceMessageRate extends AsyncTask<Void, Void, String> {


        NewDialerFragment newDialerFragment;

        public GetVoiceMessageRate(NewDialerFragment fragment) {
            this.newDialerFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {

            if (!ConnectionDetector.isConnectingToInternet()) {
                return null;
            } else {

                // Called on the background thread and returns the rate string directly; the result
                // is handed to onPostExecute.
                return WebserviceController.getInstance().getGSMVoiceMessageRate(newDialerFragment.PhoneNumber);

            }
        }

        @Override
        protected void onPostExecute(String response) {

            // A null result means there is no connection, and the display is left as it is.
            // "Unknown" clears the display and leaves the rate unset.
            if (response != null) {
                if (response.equals("Unknown")) {
                    newDialerFragment.points.setText("");
                } else {
                    try {
                        // The rate is stored before the label is set, so it survives an exception
                        // from getActivity() returning null after detach.
                        newDialerFragment.rate = response;
                        if (AndroidUtilities.isArabic()) {
                            newDialerFragment.points.setText(response + " " + newDialerFragment.getActivity().getString(R.string.dollar));
                        } else
                            newDialerFragment.points.setText(newDialerFragment.getActivity().getString(R.string.dollar) + response);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * With at least one match, the list is shown and the add prompts and default panel are hidden;
     * the list shrinks to 168 dp only while the keypad is visible. With no match and a non-empty
     * field, the list is hidden and the add-to-address-book prompt is shown instead. With no match
     * and an empty field, the layout is left unchanged.
     */
    public void showFilteredContacts(ArrayList<Contact> filteredList) {

        filteredContacts = filteredList;

        if (filteredList.size() > 0) {
            list.setVisibility(View.VISIBLE);
            if (newKeyPad.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = AndroidUtilities.dp(168);
                list.setLayoutParams(params);
            }
            showKeyPad.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            addToAdressBook.setVisibility(View.GONE);
            defaultRelative.setVisibility(View.GONE);
            adapter.setData(filteredList);
            adapter.notifyDataSetChanged();
        } else if (!number.getText().toString().isEmpty()) {
            filteredContacts = new ArrayList<>();
            contact = null;
            list.setVisibility(View.GONE);
            showKeyPad.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
            addToAdressBook.setVisibility(View.VISIBLE);
            defaultRelative.setVisibility(View.GONE);

        }
    }

    /**
     * Refreshes the balance label in the same two-decimal, language-dependent format used in
     * onViewCreated. It shows "--" when the update throws, for example when loggedInAccount is
     * null. It reaches the fragment only through a WeakReference.
     */
    public static class UpdateBalanceRunnable implements Runnable {

        WeakReference<NewDialerFragment> keypad;
        public String balance;

        public UpdateBalanceRunnable(NewDialerFragment keypad) {
            this.keypad = new WeakReference<>(keypad);
        }

        @Override
        public void run() {
            try {
                if (AndroidUtilities.isArabic()) {
                    keypad.get().contactBalance.setText(String.format("%.2f", UserProfile.loggedInAccount.balance) + " " + keypad.get().getActivity().getString(R.string.dollar));
                } else
                    keypad.get().contactBalance.setText(keypad.get().getActivity().getString(R.string.dollar) + String.format("%.2f", UserProfile.loggedInAccount.balance));
            } catch (Exception e) {
                keypad.get().contactBalance.setText("--");
            }
        }
    }
}
