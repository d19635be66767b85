/*
 * Runs a phone keypad screen that builds a number from key presses, rewrites it into a
 * "+"-prefixed form and shows the best matching contact with a per-number rate. Arguments pick one
 * of two modes: the normal dialer hands the number to a call bottom sheet, and the other mode
 * sends the recorded voice message held in MiniCallsFragment.miniCallData. Key handlers only edit
 * the text, and the TextWatcher callbacks then do the rest: they normalize the text, request rates
 * at certain lengths and start the contact search. Rates arrive through OnReceiveRateResponse or
 * the GetVoiceMessageRate task. The public static name, jid and filteredContacts outlive any one
 * instance; onResume reads them, and back and onDestroy reset them.
 */
package com.mitevan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.MatchingCombination;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BroadCast.BroadCastFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click listener for every key, its own TextWatcher for the number field,
 * a WebserviceListener for rate replies and the positive listener for the alerts it opens.
 */
public class KeypadFragment extends Fragment implements View.OnClickListener, TextWatcher, WebserviceListener, AlertOkDialog.PositiveListener {
    // Vibration (haptic feedback) for key presses.
    private static final int VIBRATE_LENGTH_MS = 15;
    /**
     * Duration in milliseconds of each key tone passed to ToneGenerator.startTone.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * Relative volume for the ToneGenerator, on its 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 25;
    /**
     * Key tones play on the media stream, so the media volume sets how loud they are.
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    TextView internationalCalls, contactdataclick, addressbookclick, contactName, contactNumber, points, contactBalance, matchesIconclick, matches, to_select_right, tab_here;
    AppCompatImageView matchesIcon, avatar;
    EditText numberEditText;
    RoundedImageView contactImage;
    ImageView exit, clear, dial;
    ImageButton num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, star, hash;
    Button createConference;
    Drawable defaultContactImage, contactProfileImage;
    /**
     * Searcher built with this fragment; onTextChanged feeds it the typed digits and their letter
     * lists.
     */
    MatchingCombination matchingCompination;
    /**
     * Public so that other code can post it to refresh the balance label; it holds the fragment
     * only weakly.
     */
    public UpdateBalanceRunnable updateBalanceRunnable;
    /**
     * Contact name carried across screens; a non-empty value makes onResume show the contact card.
     */
    public static String name = "";
    /**
     * Number carried across screens; onCreate overwrites it from the "number" argument, and
     * onResume shows it on the card or puts it in the field.
     */
    public static String jid = "";
    private Vibrator vibrator;
    /**
     * The typed number without its leading "+", set on every afterTextChanged pass and used for
     * the rate requests.
     */
    String PhoneNumber;
    /**
     * Contact shown on the card: the first search match, a fresh empty Contact after a clear or
     * back, or null when the search found nothing.
     */
    Contact contact;
    /**
     * Last search result. showFilteredContacts replaces it, several paths reset it to an empty
     * list, and onDestroy sets it to null.
     */
    public static ArrayList<Contact> filteredContacts = new ArrayList<Contact>();
    public boolean done = false;
    Handler handle;
    /**
     * Rate text as received, possibly "Unknown"; the voice message paths set it to null before
     * fetching so that getRate really asks again.
     */
    String rate;
    /**
     * Cursor index that afterTextChanged restores, because every setText on the field moves the
     * cursor.
     */
    int lastCurserPosition = 0;
    TextView dialNumber;
    String gsmFile;
    ToneGenerator toneGenerator;
    /**
     * True for the call dialer, false for the voice message sender; read from the "dialer"
     * argument, default true.
     */
    boolean normalDialer = true;
    /**
     * Set when a participant number was prefilled from miniCallData; it picks the upload overload
     * that also passes the draft's id.
     */
    boolean draftMinicall = false;

    /**
     * Packs the mode and the starting number into arguments, which onCreate reads back under the
     * keys "dialer" and "number".
     */
    public static KeypadFragment newInstance(Boolean normalDialer, String number) {
        KeypadFragment keypadFragment = new KeypadFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialer", normalDialer);
        bundle.putString("number", number);
        keypadFragment.setArguments(bundle);
        return keypadFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be built through newInstance
        // or given arguments some other way.
        normalDialer = getArguments().getBoolean("dialer", true);
        jid = getArguments().getString("number","");
        // Only the voice message mode reads "gsmFile"; newInstance does not put that key.
        if (!normalDialer) gsmFile = getArguments().getString("gsmFile");
        // Registers for webservice callbacks such as OnReceiveRateResponse; onDestroy removes the
        // registration again.
        WebserviceController.getInstance().addWebServiceViewListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Everything below is in one try, so the first exception is logged and every later binding
        // in the block is skipped.
        try {
            matchingCompination = new MatchingCombination(this);
            exit = (ImageView) view.findViewById(R.id.exit);
            exit.setOnClickListener(this);
            clear = (ImageView) view.findViewById(R.id.clear);
            clear.setOnClickListener(this);
            numberEditText = (EditText) view.findViewById(R.id.number);
            numberEditText.setTextIsSelectable(true);
            updateBalanceRunnable = new UpdateBalanceRunnable(this);
            // Created on the thread running onViewCreated, the main thread, so anything posted to
            // it runs on the UI thread.
            handle = new Handler();
            // A long press on clear empties the field at once and resets the cursor index and the
            // card contact. It returns false on an empty field, so the press is not consumed.
            clear.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (numberEditText.getText().toString() != null && !numberEditText.getText().toString().isEmpty()) {
                        numberEditText.setText("");
                        lastCurserPosition = 0;
                        contact = new Contact();
                        return true;
                    }

                    return false;
                }
            });
            internationalCalls = (TextView) view.findViewById(R.id.internationalCalls);
            contactdataclick = (TextView) view.findViewById(R.id.contactdataclick);
            contactdataclick.setOnClickListener(this);
            addressbookclick = (TextView) view.findViewById(R.id.addressbookclick);
            addressbookclick.setOnClickListener(this);
            contactName = (TextView) view.findViewById(R.id.contactName);
            contactName.setVisibility(View.GONE);
            contactNumber = (TextView) view.findViewById(R.id.contactNumber);
            contactNumber.setVisibility(View.GONE);
            points = (TextView) view.findViewById(R.id.points);
            points.setVisibility(View.GONE);
            contactBalance = ((TextView) view.findViewById(R.id.balance));
            // Arabic puts the currency text after the amount and other languages put it before;
            // the balance is always shown with two decimals, e.g. "3.5" becomes "3.50".
            if (AndroidUtilities.isArabic()) {
                contactBalance.setText(String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)) + " " + getActivity().getString(R.string.dollar));
            } else {
                contactBalance.setText(getActivity().getString(R.string.dollar) + String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)));
            }
            matchesIconclick = (TextView) view.findViewById(R.id.matchesIconclick);
            matchesIconclick.setOnClickListener(this);
            matches = (TextView) view.findViewById(R.id.matches);
            matches.setVisibility(View.GONE);

            // 55dp generated text drawable used as the card image whenever no contact picture
            // applies.
            defaultContactImage = ImageLoader.textDrawable("C I", "000000", AndroidUtilities.dp(55.0f), AndroidUtilities.dp(55.0f), true, true, false);
            contactImage = (RoundedImageView) view.findViewById(R.id.contactImage);
            contactImage.setOnClickListener(this);
            contactImage.setImageDrawable(defaultContactImage);
            contactImage.setVisibility(View.GONE);
            matchesIcon = (AppCompatImageView) view.findViewById(R.id.matchesIcon);
            matchesIcon.setVisibility(View.GONE);
            avatar = (AppCompatImageView) view.findViewById(R.id.avatar);
            dialNumber = (TextView) view.findViewById(R.id.dialNumber);
            tab_here = (TextView) view.findViewById(R.id.tab_here);
            to_select_right = (TextView) view.findViewById(R.id.to_select_right);

            num1 = (ImageButton) view.findViewById(R.id.num1);
            num1.setOnClickListener(this);
            num2 = (ImageButton) view.findViewById(R.id.num2);
            num2.setOnClickListener(this);
            num3 = (ImageButton) view.findViewById(R.id.num3);
            num3.setOnClickListener(this);
            num4 = (ImageButton) view.findViewById(R.id.num4);
            num4.setOnClickListener(this);
            num5 = (ImageButton) view.findViewById(R.id.num5);
            num5.setOnClickListener(this);
            num6 = (ImageButton) view.findViewById(R.id.num6);
            num6.setOnClickListener(this);
            num7 = (ImageButton) view.findViewById(R.id.num7);
            num7.setOnClickListener(this);
            num8 = (ImageButton) view.findViewById(R.id.num8);
            num8.setOnClickListener(this);
            num9 = (ImageButton) view.findViewById(R.id.num9);
            num9.setOnClickListener(this);
            num0 = (ImageButton) view.findViewById(R.id.num0);
            num0.setOnClickListener(this);
            star = (ImageButton) view.findViewById(R.id.star);
            star.setOnClickListener(this);
            hash = (ImageButton) view.findViewById(R.id.hash);
            hash.setOnClickListener(this);
            dial = (ImageView) view.findViewById(R.id.dial1);
            dial.setOnClickListener(this);
            createConference = (Button) view.findViewById(R.id.createConference);
            createConference.setOnClickListener(this);


            // A single generator serves all key tones; audioManager starts one on each key press.
            toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
            // Used by audioManager for the short key vibration.
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            contact = new Contact();
            // The voice message mode relabels the screen, turns the dial icon into a send icon and
            // hides the conference button.
            if (!normalDialer) {
                internationalCalls.setText(getActivity().getResources().getString(R.string.mini_call));
                dial.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_send_white_36dp));
                createConference.setVisibility(View.GONE);
                // Prefills the field from an earlier draft, and marks the draft so that sending
                // updates it instead of creating a new upload.
                if (MiniCallsFragment.miniCallData != null && MiniCallsFragment.miniCallData.participantNumber != null && !MiniCallsFragment.miniCallData.participantNumber.isEmpty()) {
                    numberEditText.setText(MiniCallsFragment.miniCallData.participantNumber);
                    draftMinicall = true;
                }
            } else {
                internationalCalls.setText(getActivity().getResources().getString(R.string.make_acall));
                dial.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_call_white_36dp));
                createConference.setVisibility(View.VISIBLE);
            }
            // Added after the prefill above, so that setText ran without the watcher; any later
            // setText on the field goes through the watcher callbacks.
            numberEditText.addTextChangedListener(this);
        }
        catch(Exception ex){
            Log.exception(ex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters on the layout's root are not resolved
        // against the container.
        matchingCompination = new MatchingCombination(this);
        View view = inflater.inflate(R.layout.dialer, null, false);
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // && binds tighter than ||, so either a non-empty name or a non-empty jid is enough
            // for the card.
            if (name != null && !name.isEmpty() || jid != null && !jid.isEmpty()) {
                addressbookclick.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
                dialNumber.setVisibility(View.GONE);
                tab_here.setVisibility(View.GONE);
                to_select_right.setVisibility(View.GONE);
                contactdataclick.setVisibility(View.VISIBLE);
                contactImage.setVisibility(View.VISIBLE);
                contactName.setVisibility(View.VISIBLE);
                contactNumber.setVisibility(View.VISIBLE);
                points.setVisibility(View.VISIBLE);
                // Looks the number up in the contacts already loaded in memory; with no match the
                // card falls back to the static name and jid.
                contact = ContactsController.getInstance().getContactFromLocalArray(jid);
                if (contact != null) {
                    contactName.setText(contact.name);
                    contactNumber.setText(contact.jid);
                    // This setText runs afterTextChanged, which sets PhoneNumber before the rate
                    // request below reads it.
                    numberEditText.setText(contact.jid);
                    contactProfileImage = ImageLoader.textDrawable(contact.name, contact.jid, AndroidUtilities.dp(55.0f), AndroidUtilities.dp(55.0f), true, true, false);
                    // Cached profile picture path, the two FilesController folders, then the jid
                    // plus ".jpg"; loadImage gets the generated drawable to use as its fallback.
                    String path = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + File.separator + contact.jid + ".jpg";
                    ImageLoader.loadImage(path, contact.file, contactImage, contactProfileImage, true, 0, getActivity());
                } else {
                    contactName.setText(name);
                    contactNumber.setText(jid);
                    numberEditText.setText(jid);
                    contactProfileImage = ImageLoader.textDrawable(name, jid, AndroidUtilities.dp(55.0f), AndroidUtilities.dp(55.0f), true, true, false);
                    contactImage.setImageDrawable(contactProfileImage);
                }
                // Rate source depends on the mode: the voice message rate comes through getRate
                // after rate is cleared to force a fetch, and the call rate comes from
                // WebserviceController and returns through OnReceiveRateResponse.
                if (!normalDialer) {
                    points.setText(getActivity().getString(R.string.loading));
                    rate = null;
                    getRate();
                } else {
                    WebserviceController.getInstance().getRate(PhoneNumber);
                    points.setText(getActivity().getString(R.string.loading));
                }
            } else {
                // Empty layout: clears the search and card texts and shows the prompt views.
                filteredContacts = new ArrayList<Contact>();
                addressbookclick.setVisibility(View.VISIBLE);
                avatar.setVisibility(View.VISIBLE);
                dialNumber.setVisibility(View.VISIBLE);
                tab_here.setVisibility(View.VISIBLE);
                to_select_right.setVisibility(View.VISIBLE);
                contactdataclick.setVisibility(View.GONE);
                contactImage.setVisibility(View.GONE);
                contactName.setVisibility(View.GONE);
                contactNumber.setVisibility(View.GONE);
                points.setVisibility(View.GONE);
                contactName.setText("");
                contactNumber.setText("");
                numberEditText.setText("");
                // A non-empty jid still fills the field even though no card is shown.
                if (!jid.isEmpty())
                    numberEditText.setText(jid);
            }
        }
        catch(Exception ex){
            Log.exception(ex);
        }

    }

    @Override
    public void onDestroy() {
        // Besides unregistering the listener, it nulls the shared statics, so getFilteredContacts
        // returns null after this point.
        super.onDestroy();
        WebserviceController.getInstance().removeWebServiceViewListener(this);
        name = null;
        jid = null;
        filteredContacts = null;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.exit:
                back();

                return;
            case R.id.num1:

                // Remembers where the cursor should land after the insert, one past the current
                // selection end. For "+123" with the cursor after "1" (index 2), pressing 1 gives
                // "+1123" and index 3.
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                // Inserts at the cursor when it is inside the text and appends when it is at the
                // end.
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("1").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("1"));
                // The argument is the ToneGenerator tone type: TONE_DTMF_0 to TONE_DTMF_9 equal 0
                // to 9.
                audioManager(1);
                return;
            case R.id.num2:

                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("2").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("2"));
                audioManager(2);
                return;
            case R.id.num3:

                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("3").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("3"));
                audioManager(3);
                return;
            case R.id.num4:

                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("4").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("4"));
                audioManager(4);
                return;
            case R.id.num5:

                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("5").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("5"));
                audioManager(5);
                return;
            case R.id.num6:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("6").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("6"));
                audioManager(6);
                return;
            case R.id.num7:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("7").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("7"));
                audioManager(7);
                return;
            case R.id.num8:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("8").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("8"));
                audioManager(8);
                return;
            case R.id.num9:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("9").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("9"));
                audioManager(9);
                return;
            case R.id.num0:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("0").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("0"));
                audioManager(0);
                return;
            // Star and hash go through the same insert logic as the digits.
            case R.id.star:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("*").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("*"));
                // 10 is ToneGenerator.TONE_DTMF_S, the star tone.
                audioManager(10);
                return;
            case R.id.hash:
                lastCurserPosition = numberEditText.getSelectionEnd();
                lastCurserPosition++;
                if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length()) {
                    numberEditText.setText((numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd()).concat("#").concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd()))));
                } else
                    numberEditText.setText(numberEditText.getText().toString().concat("#"));
                // 11 is ToneGenerator.TONE_DTMF_P, the hash tone.
                audioManager(11);
                return;
            // Deletes the character just before the cursor. For "+1523" with the cursor at 3 this
            // gives "+123" and a cursor index of 2. At index 0 nothing is deleted, and at the end
            // the last character goes.
            case R.id.clear:
                if (numberEditText.getText().toString() != null && !numberEditText.getText().toString().isEmpty()) {
                    lastCurserPosition = numberEditText.getSelectionEnd();
                    lastCurserPosition--;
                    if (numberEditText.getSelectionEnd() < numberEditText.getText().toString().length() && numberEditText.getSelectionEnd() != 0) {
                        numberEditText.setText(numberEditText.getText().toString().substring(0, numberEditText.getSelectionEnd() - 1).concat(numberEditText.getText().toString().substring(numberEditText.getSelectionEnd())));
                    } else if (numberEditText.getSelectionEnd() != 0) {
                        numberEditText.setText(numberEditText.getText().toString().substring(0, numberEditText.getText().toString().length() - 1));
                    }
                    // Once the field is empty the card contact is reset, so no stale match stays
                    // selected.
                    if (numberEditText.getText().toString().isEmpty()) {
                        contact = new Contact();
                    }
                }
                return;
            // Opens a chat for the raw typed text; the parent fragment must be a BaseFragment for
            // this cast to work.
            case R.id.chat:
                ((BaseFragment)getParentFragment()).hostActivityInterface.addFragment(ChatFragment.newInstance(numberEditText.getText().toString(), 1), true, false);
                return;
            case R.id.addressbookclick:
                // Clears the shared search result before the address book opens.
                filteredContacts = new ArrayList<Contact>();
                ((BaseFragment)getParentFragment()).hostActivityInterface.addFragment(AddressbookFragment.getInstance(), true, false);
                return;
            // Opens the broadcast screen with argument 0 through the parent's host interface.
            case R.id.createConference:
                ((BaseFragment)getParentFragment()).hostActivityInterface.addFragment(BroadCastFragment.newInstance(0), true, false);
                return;

            // With a match, tapping the card adopts it as the static name and jid. Without one it
            // opens the system insert-contact screen prefilled with the shown number; the request
            // code 1000 goes to the activity's onActivityResult.
            case R.id.contactImage:
            case R.id.contactdataclick:
                if (contact != null && !filteredContacts.isEmpty()) {
                    name = contact.getName();
                    jid = contact.jid;
                    numberEditText.setText(contact.jid);
                } else {

                    numberEditText.setText(contactNumber.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber.getText().toString());
                    int PICK_CONTACT = 1000;
                    getActivity().startActivityForResult(intent, PICK_CONTACT);
                }
                // Either way the rate is requested again for the current number, and the label
                // reads "loading" until the reply arrives.
                if (!normalDialer) {
                    points.setText(getActivity().getString(R.string.loading));
                    rate = null;
                    getRate();
                } else {
                    WebserviceController.getInstance().getRate(PhoneNumber);
                    points.setText(getActivity().getString(R.string.loading));
                }
                return;
            case R.id.matchesIconclick:
                // The match count icon opens the address book only when there is at least one
                // match.
                if (!filteredContacts.isEmpty()) {
                    ((BaseFragment)getParentFragment()).hostActivityInterface.addFragment(AddressbookFragment.getInstance(), true, false);
                }


                return;
            case R.id.dial1:
                // In the call dialer, an empty field is filled with the last call's number and its
                // rate is requested, so a second tap is needed to call.
                if (normalDialer) {
                    if (numberEditText.getText().toString().equals("")) {
                        numberEditText.setText(Call.getLastCall().contact);
                        numberEditText.setSelection(numberEditText.getText().length());
                        WebserviceController.getInstance().getRate(numberEditText.getText().toString());


                    } else {
                        // This local PhoneNumber shadows the field; it holds the number after
                        // Utils.adjustNumber and goes to the bottom sheet.
                        String PhoneNumber = Utils.adjustNumber(numberEditText.getText().toString());
                        CallBottomSheetDialog bottomSheetDialog = new CallBottomSheetDialog();
                        bottomSheetDialog.phoneNumber = PhoneNumber;
                        // The sheet reads the rate from CallController, so the current rate is
                        // copied there before it is shown.
                        CallController.getInstance().rate = rate;
                        // The raw field text serves as the fragment tag.
                        bottomSheetDialog.show(getActivity().getSupportFragmentManager(), numberEditText.getText().toString());
                    }
                }
                else {
                    // The voice message mode needs the network before anything else; without it an
                    // alert of type 4 is shown and sending stops.
                    if (!ConnectionDetector.checkNetworkAvailability()) {
                        AlertOkDialog.Builder alertOkBuilder = new AlertOkDialog.Builder().alertType(4).context(getContext()).positiveListener(this);
                        alertOkBuilder.titleText(getActivity().getString(R.string.no_internet_connection)).build().show();
                        return;
                    }
                    try {
                        // The label, not rate, reads "loading" while a rate request runs. A null
                        // rate makes the parse below throw, which is caught and ends the send.
                        if (points.getText().toString().equals(getActivity().getString(R.string.loading))) {
                            new AlertOkDialog.Builder().context(getActivity()).messageText(getActivity().getString(R.string.loading_please_wait)).alertType(3).build().show();
                            return;
                        }
                        // Only a numeric rate can be sent; anything else silently aborts.
                        Double.parseDouble(rate);
                    } catch (Exception e) {
                        return;
                    }

                    // A non-empty field with a numeric rate sends the message; an empty field
                    // falls through to the checks below.
                    if (!numberEditText.getText().toString().isEmpty() && rate != null && !rate.isEmpty()) {
                        Calendar fulldate = Calendar.getInstance();
                        // Passes the stored year to Calendar.set, which takes the full year.
                        fulldate.set(MiniCallsFragment.miniCallData.selectedYear, MiniCallsFragment.miniCallData.selectedMonth, MiniCallsFragment.miniCallData.selectedDay, MiniCallsFragment.miniCallData.hour, MiniCallsFragment.miniCallData.minute);
                        Date scheduledDate = fulldate.getTime();
                        // A draft re-uploads under its existing id; a new message uploads without
                        // one. Both strip the "+" from the number.
                        if (draftMinicall)
                            GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(MiniCallsFragment.miniCallData.id, MiniCallsFragment.miniCallData.file.getAbsolutePath(), scheduledDate, numberEditText.getText().toString().replace("+", ""), String.valueOf(MiniCallsFragment.miniCallData.recordedSec), null, name, rate);
                        else
                            GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(MiniCallsFragment.miniCallData.file.getAbsolutePath(), scheduledDate, numberEditText.getText().toString().replace("+", ""), String.valueOf(MiniCallsFragment.miniCallData.recordedSec), null, name, rate);
                        new AlertOkDialog.Builder().context(getActivity()).positiveListener(this).titleText(getActivity().getString(R.string.minicall_send)).messageText(getActivity().getString(R.string.minicall_send_des)).alertType(2).build().show();
                        // back saves the number and rate into miniCallData and clears the field,
                        // and then the screen is popped.
                        back();
                        ((BaseFragment)getParentFragment()).hostActivityInterface.popBackStack(false);
                        return;

                    }
                    if (numberEditText.getText().toString().isEmpty()) {
                        // After the parse above succeeds, this branch runs when the field is
                        // empty.
                        new AlertOkDialog.Builder().context(getActivity()).messageText(getActivity().getString(R.string.no_selected_contacts)).alertType(1).build().show();
                    } else if (rate == null || rate.isEmpty() || rate.equals(getActivity().getString(R.string.loading)) || points.getText().toString().equals(getString(R.string.loading)))
                        new AlertOkDialog.Builder().context(getActivity()).messageText(getActivity().getString(R.string.rate_not_computed_yet)).alertType(1).build().show();
                }

                return;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int cursorPosition = numberEditText.getSelectionStart();
        int lenght = numberEditText.length();
        if (cursorPosition == lenght) {
            numberEditText.setFocusableInTouchMode(false);
        } else {
            numberEditText.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int cursorPosition = numberEditText.getSelectionStart();
        int lenght = numberEditText.length();
        if (cursorPosition == lenght) {
            numberEditText.setFocusableInTouchMode(false);
        } else {
            numberEditText.setFocusableInTouchMode(true);
        }

        // A leading "+" is dropped before the search, so "+4471" is searched as "4471".
        if (s.toString().startsWith("+")) {
            s = s.toString().substring(1);
        }
        // The search starts at two characters.
        if (s.length() > 1) {
            ArrayList<List<String>> searchedCharacters = new ArrayList<List<String>>();
            // When the text has none of 0, 1, * or #, each character's letter list from
            // BlaBlaService.charactersHashMap is collected. Otherwise only the raw text is passed,
            // with an empty list.
            if (!s.toString().contains("0") && !s.toString().contains("1") && !s.toString().contains("*") && !s.toString().contains("#")) {
                for (int i = 0; i < s.length(); i++) {
                    // Skips any "+" left inside the text so that it adds no letter list.
                    if (s.charAt(i) != '+')
                        searchedCharacters.add(BlaBlaService.charactersHashMap.get(s.charAt(i)));
                }
                matchingCompination.getFilteredContacts(searchedCharacters, s.toString());
            } else {
                matchingCompination.getFilteredContacts(searchedCharacters, s.toString());
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        PhoneNumber = numberEditText.getText().toString();
        // Dashes are removed in place through the Editable, which also runs the watcher again.
        if (numberEditText.getText().toString().contains("-")) {
            s.replace(0, numberEditText.getText().toString().length(), numberEditText.getText().toString().replace("-", ""));
        }
        // From three characters on, "00" becomes "+", a single leading "0" is swapped for the
        // user's country code, and anything else gets a "+". With code 44, "0712" becomes
        // "+44712", with PhoneNumber "44712" and the cursor at 6.
        if (s.toString().length() >= 3) {
            if (numberEditText.getText().toString().startsWith("00")) {
                PhoneNumber = numberEditText.getText().toString().substring(2);
                lastCurserPosition = PhoneNumber.length() + 1;
                numberEditText.setText("+" + PhoneNumber);

            } else if (numberEditText.getText().toString().startsWith("+")) {
                PhoneNumber = numberEditText.getText().toString().substring(1);
            } else if (numberEditText.getText().toString().startsWith("0")) {
                PhoneNumber = BlaBlaService.userCountryCode + numberEditText.getText().toString().substring(1);
                lastCurserPosition = PhoneNumber.length() + 1;
                numberEditText.setText("+" + PhoneNumber);
            } else {
                lastCurserPosition = PhoneNumber.length() + 1;
                numberEditText.setText("+" + PhoneNumber);
            }
        }

        // The rate is only requested again at these lengths; otherwise the last known rate is shown.
        if (s.toString().length() == 5 || s.toString().length() == 8 || s.toString().length() == 12) {
            if (!normalDialer) {
                points.setText(getActivity().getString(R.string.loading));
                rate = null;
                getRate();
            } else {
                WebserviceController.getInstance().getRate(PhoneNumber);
                points.setText(getActivity().getString(R.string.loading));
            }
        } else {
            // Between requests the cached rate is shown with the currency placed per language; no
            // rate or "Unknown" leaves the label blank.
            if (rate != null && !rate.isEmpty() && !rate.equalsIgnoreCase("Unknown")) {
                if (AndroidUtilities.isArabic()) {
                    points.setText(rate + " " + getActivity().getString(R.string.dollar));
                } else {
                    points.setText(getActivity().getString(R.string.dollar) + rate);
                }

            } else {
                points.setText("");
            }
        }
        // An empty field resets the screen to the prompt layout and drops the search result.
        if (s.toString().isEmpty()) {
            contactName.setText("");
            contactNumber.setText("");
            points.setText("");
            // After onDestroy the list is null and stays null here.
            if (filteredContacts != null)
                filteredContacts = new ArrayList<Contact>();
            contactImage.setImageDrawable(defaultContactImage);
            contactdataclick.setVisibility(View.GONE);
            contactImage.setVisibility(View.GONE);
            contactName.setVisibility(View.GONE);
            contactNumber.setVisibility(View.GONE);
            points.setVisibility(View.GONE);
            matchesIconclick.setVisibility(View.GONE);
            matchesIcon.setVisibility(View.GONE);
            matches.setVisibility(View.GONE);
            addressbookclick.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            dialNumber.setVisibility(View.VISIBLE);
            tab_here.setVisibility(View.VISIBLE);
            to_select_right.setVisibility(View.VISIBLE);
        }
        if (numberEditText.getText().toString() != null && !numberEditText.getText().toString().isEmpty()) {
            // Clamps the remembered cursor to the text length, e.g. index 6 on a 5-character text
            // lands at 5, and then applies it.
            if (lastCurserPosition > numberEditText.getText().toString().length())
                lastCurserPosition = numberEditText.getText().toString().length();
            numberEditText.setSelection(lastCurserPosition);

        } else {
            numberEditText.setSelection(0);
        }
        // Keeps the field focusable and selectable after each change.
        numberEditText.setFocusable(true);
        numberEditText.setTextIsSelectable(true);
    }

    /**
     * Shows the first match on the card together with the match count; an empty result with typed
     * text shows an add-to-address-book card instead.
     */
    public void showFilteredContacts(ArrayList<Contact> newFilteredContacts) {
        filteredContacts = newFilteredContacts;
        if (filteredContacts.size() > 0) {
            addressbookclick.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
            dialNumber.setVisibility(View.GONE);
            tab_here.setVisibility(View.GONE);
            to_select_right.setVisibility(View.GONE);
            contactdataclick.setVisibility(View.VISIBLE);
            contactImage.setVisibility(View.VISIBLE);
            contactName.setVisibility(View.VISIBLE);
            contactNumber.setVisibility(View.VISIBLE);
            points.setVisibility(View.VISIBLE);
            contact = newFilteredContacts.get(0);
            contactName.setText(contact.name);
            // When the name is just the number, as in name "+4471" with jid "4471", the number
            // line is left blank to avoid showing it twice.
            if (contact.name != null && contact.name.replace("+", "").equals(contact.jid))
                contactNumber.setText("");
            else
                contactNumber.setText("+" + contact.jid);
            // Also replaces defaultContactImage, so the empty-field reset in afterTextChanged
            // later shows this match's drawable.
            contactProfileImage = defaultContactImage = ImageLoader.textDrawable(contact.name, contact.jid, AndroidUtilities.dp(55.0f), AndroidUtilities.dp(55.0f), true, true, false);
            String path = FilesController.BLABLA_PATH + FilesController.PROFILE_PICTURES_PATH + File.separator + contact.jid + ".jpg";
            ImageLoader.loadImage(path, contact.file, contactImage, contactProfileImage, true, 0, getActivity());
            matchesIconclick.setVisibility(View.VISIBLE);
            matchesIcon.setVisibility(View.VISIBLE);
            matches.setVisibility(View.VISIBLE);
            matches.setText(String.valueOf(newFilteredContacts.size()));
        } else {
            if (!numberEditText.getText().toString().isEmpty()) {
                filteredContacts = new ArrayList<Contact>();
                // With contact null and the list empty, tapping the card takes the insert-contact
                // path in onClick.
                contact = null;
                addressbookclick.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
                dialNumber.setVisibility(View.GONE);
                tab_here.setVisibility(View.GONE);
                to_select_right.setVisibility(View.GONE);
                contactdataclick.setVisibility(View.VISIBLE);
                contactImage.setVisibility(View.VISIBLE);
                contactName.setVisibility(View.VISIBLE);
                contactNumber.setVisibility(View.VISIBLE);
                points.setVisibility(View.VISIBLE);
                // Falls back to an empty name when the activity is gone or finishing.
                contactName.setText((getActivity() != null && !getActivity().isFinishing()) ? getActivity().getString(R.string.add_to_addressbook) : "");
                contactNumber.setText(numberEditText.getText().toString());
                contactImage.setImageResource(R.drawable.incoming_dialer_add_contact);
                matchesIconclick.setVisibility(View.GONE);
                matchesIcon.setVisibility(View.GONE);
                matches.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the shared static list, which may be empty or, after onDestroy, null.
     */
    public static ArrayList<Contact> getFilteredContacts() {
        return filteredContacts;
    }

    /**
     * This and the other empty callbacks are required by WebserviceListener; the keypad only
     * reacts to rate replies.
     */
    @Override
    public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info webservicesResponse) {

    }

    @Override
    public void OnReceiveUpdateInfoResponse() {

    }

    @Override
    public void OnReceiveBalanceResponse(String webservicesResponse) {

    }

    /**
     * Stores the latest rate, which WebserviceController leaves in CallController.rate; "Unknown"
     * in any case is kept as "Unknown" and shown as is.
     */
    @Override
    public void OnReceiveRateResponse() {
        String webservicesResponse = CallController.getInstance().rate;

        // A null rate or a detached fragment throws inside the try, and the label keeps its
        // previous text, often "loading".
        try {
            rate = webservicesResponse;
            if (webservicesResponse.equalsIgnoreCase("Unknown")) {
                rate = "Unknown";
                points.setText(webservicesResponse);
            } else {
                if (AndroidUtilities.isArabic()) {
                    points.setText(webservicesResponse + " " + getActivity().getString(R.string.dollar));
                } else {
                    points.setText(getActivity().getString(R.string.dollar) + webservicesResponse);
                }

            }
        } catch (Exception ex) {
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
    public void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object extraFields) {

    }

    @Override
    public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object extraFields) {

    }

    @Override
    public void OnReceiveInAppPurchaseResponse(int webservicesResponse, String extraField) {

    }

    @Override
    public void onPositiveButtonClicked() {

    }

    /**
     * Makes sure a contact record exists for the number, creating and caching one if needed, and
     * then starts a call through CallController; failures are logged.
     */
    private void makeCall() {
        try {
            String phoneNumber = Utils.adjustNumber(numberEditText.getText().toString());
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(phoneNumber);

            if (contact != null) {
                // A stored contact of type 5 is changed to type 4 and saved when accountExist
                // returns true.
                if (contact.type == 5) {
                    Boolean accountExists = WebserviceController.getInstance().accountExist(phoneNumber);
                    if (accountExists) {
                        contact.type = 4;
                        contact.update();
                    }
                }
            } else {
                // A known group member becomes a type 4 contact, is saved and is put in the
                // in-memory blablaContacts map.
                GroupMember groupMember = GroupMember.getMemberById(phoneNumber);
                if (groupMember != null) {
                    contact = new Contact();
                    contact.jid = phoneNumber;
                    String cName = ContactsController.getInstance().getContactName(phoneNumber);
                    contact.name = cName;
                    contact.isPrivate = BlaBlaPreferences.getInstance().getPrivateChatStatus();
                    contact.type = 4;
                    contact.insert();
                    ContactsController.getInstance().blablaContacts.put(contact.jid, contact);
                } else {
                    // Applies the same prefix rules as afterTextChanged, but without adding "+",
                    // so "0712" with code 44 becomes "44712".
                    if (phoneNumber.startsWith("00")) {
                        phoneNumber = phoneNumber.substring(2);
                    } else if (phoneNumber.startsWith("0")) {
                        phoneNumber = BlaBlaService.userCountryCode + phoneNumber.substring(1);
                    }
                    if (phoneNumber.startsWith("+")) {
                        phoneNumber = phoneNumber.substring(1);
                    }
                    Boolean accountExists = WebserviceController.getInstance().accountExist(phoneNumber);
                    contact = new Contact();
                    contact.jid = phoneNumber;
                    String cName = ContactsController.getInstance().getContactName(phoneNumber);
                    contact.name = cName;
                    contact.isPrivate = BlaBlaPreferences.getInstance().getPrivateChatStatus();
                    // Any other number is stored as type 4 or type 5 depending on the accountExist
                    // result, and the call then uses the normalized number.
                    if (accountExists) {
                        contact.type = 4;
                    } else {
                        contact.type = 5;
                    }
                    contact.insert();
                    ContactsController.getInstance().blablaContacts.put(contact.jid, contact);
                }
            }
            CallController.getInstance().makeCall(phoneNumber, false, getActivity());
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * Fetches only when there is no usable rate, meaning null, empty or "Unknown"; otherwise it
     * just shows the cached rate with the currency text.
     */
    public void getRate() {
        if (rate == null || rate.equals("") || rate.equalsIgnoreCase("Unknown")) {
            new GetVoiceMessageRate(this).execute();
        } else {
            if (AndroidUtilities.isArabic()) {
                points.setText(rate + " " + getActivity().getString(R.string.dollar));
            } else {
                points.setText(getActivity().getString(R.string.dollar) + rate);
            }

        }
    }

    /**
     * Fetches the voice message rate off the main thread for the fragment's current PhoneNumber
     * and writes the result into the fragment's rate and points.
     */
    private static class GetVoiceMessageRate extends AsyncTask<Void, Void, String> {
        /**
         * A strong reference, so the fragment stays reachable until the task finishes.
         */
        KeypadFragment keypadFragment;

        public GetVoiceMessageRate(KeypadFragment fragment) {
            this.keypadFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Offline it returns null, onPostExecute then does nothing, and the label stays
            // "loading".
            if (!ConnectionDetector.isConnectingToInternet()) return null;
            // PhoneNumber is read at this moment on the background thread, so the value used is
            // the one set by the latest afterTextChanged.
            return WebserviceController.getInstance().getGSMVoiceMessageRate(keypadFragment.PhoneNumber);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                // On "Unknown" the label is blanked and rate keeps the null set before the fetch,
                // so a later send fails its parse and returns without an alert.
                if (response.equalsIgnoreCase("Unknown")) {
                    keypadFragment.points.setText("");
                } else {
                    try {
                        // Any failure while showing the reply, such as a detached fragment, is
                        // swallowed; rate is already set at that point.
                        keypadFragment.rate = response;
                        if (AndroidUtilities.isArabic()) {
                            keypadFragment.points.setText(response + " " + keypadFragment.getActivity().getString(R.string.dollar));
                        } else {
                            keypadFragment.points.setText(keypadFragment.getActivity().getString(R.string.dollar) + response);
                        }

                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    /**
     * Refreshes the balance label from UserProfile.loggedInAccount, using the same currency layout
     * rules as onViewCreated.
     */
    public static class UpdateBalanceRunnable implements Runnable {
        /**
         * Weak, so a posted runnable does not keep a closed keypad alive.
         */
        WeakReference<KeypadFragment> keypad;
        String balance;

        public UpdateBalanceRunnable(KeypadFragment keypadImpl) {
            this.keypad = new WeakReference<KeypadFragment>(keypadImpl);
        }

        @Override
        public void run() {
            try {

                if (AndroidUtilities.isArabic()) {
                    keypad.get().contactBalance.setText(String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)) + " " + keypad.get().getActivity().getString(R.string.dollar));
                } else {
                    keypad.get().contactBalance.setText(keypad.get().getActivity().getString(R.string.dollar) + String.format("%.2f", Double.valueOf(UserProfile.loggedInAccount.balance)));
                }
            } catch (Exception ex) {
                // Any formatting failure, for example a non-numeric balance, shows "--".
                keypad.get().contactBalance.setText("--");
            }
        }
    }

    /**
     * Gives key feedback by ringer mode: tone and vibration in normal mode, vibration only in
     * vibrate mode, and nothing in silent mode.
     */
    private void audioManager(int i) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                toneGenerator.startTone(i, TONE_LENGTH_MS);
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
        }
    }

    /**
     * Clears the card contact, the shared statics and the field, and saves the typed number as a
     * voice message draft when there is one.
     */
    public void back() {
        contact = new Contact();
        name = "";
        jid = "";
        filteredContacts = new ArrayList<Contact>();

        // The draft is saved only in the voice message mode, with a rate and more than 5
        // characters; "+447123" (7 characters) is stored as "447123" with its cost.
        if (!normalDialer && !numberEditText.getText().toString().isEmpty() && rate != null && !rate.isEmpty() && numberEditText.getText().toString().length() > 5 && MiniCallsFragment.miniCallData != null) {
            MiniCallsFragment.miniCallData.participantNumber = numberEditText.getText().toString().replace("+", "");
            MiniCallsFragment.miniCallData.cost = rate;
        }
        // Clearing the field runs afterTextChanged, which resets the card and the prompt layout.
        numberEditText.setText("");
        // The host activity is cast to BlaBlaHome so that its keypad flag can be marked closed.
        if (getParentFragment() != null && getParentFragment().getActivity() != null) {
            ((BlaBlaHome) getParentFragment().getActivity()).keyPadOpened = false;
        }
    }
}
