/*
 * Shows a dialling keypad inside a parent InCallFragment's bottom sheet during an active call,
 * along with the current call's contact, duration and cost. Each key press appends its character
 * to the number field, sends it as DTMF through CallController, and gives tone or vibration
 * feedback depending on the ringer mode. All call data comes from CallController's current call,
 * which must exist before onCreate runs. The duration text is read once from the host activity's
 * view model when the view is created. The close key reaches into the parent's bottom sheet, so
 * this fragment must be nested in an InCallFragment.
 */
package com.mitevan.view.InCallScreens;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.callscreens.InCallHostActivity;

/**
 * Registers itself as the click listener for every key and for close and clear, so onClick
 * dispatches on view id.
 */
public class InCallKeypadFragment extends Fragment implements View.OnClickListener {


    /**
     * No arguments are set; all state is pulled from CallController in onCreate.
     */
    public static InCallKeypadFragment newInstance() {
        InCallKeypadFragment fragment = new InCallKeypadFragment();
        return fragment;
    }


    /**
     * Stream the ToneGenerator plays key tones on.
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * Tone volume on ToneGenerator's 0 to 100 percentage scale, so a quarter of maximum.
     */
    private static final int TONE_RELATIVE_VOLUME = 25;
    /**
     * Passed to startTone so each key tone stops on its own after 150 ms.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * Buzz length used in both the vibrate and the normal ringer mode.
     */
    private final static int VIBRATE_LENGTH_MS = 15; // ms


    //TONE AND VIBRATOR
    ToneGenerator toneGenerator;
    /**
     * Obtained in onViewCreated and used by audioManager without a null check, so feedback relies
     * on the view having been created first.
     */
    private Vibrator vibrator;


    /**
     * Echo of the keys pressed so far; clearing a character does not undo the DTMF already sent.
     */
    EditText number;
    ImageView num1;
    ImageView num2;
    ImageView num3;
    ImageView num4;
    ImageView num5;
    ImageView num6;
    ImageView num7;
    ImageView num8;
    ImageView num9;
    ImageView num0;
    ImageView hash;
    ImageView star;

    ImageView close;
    ImageView clear;
    TextView duration;
    TextView cost;

    RoundedImageView contactImage;
    TextView contactName;
    TextView contactNumber;

    /**
     * Replaced in onCreate by the current call's contact, which may be null; the rest of the
     * class checks for null.
     */
    Contact contact = new Contact();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes CallController has a current call. The duration in onViewCreated is read from
        // the parent fragment's InCallHostActivity; used anywhere else, that cast fails.
        contact = CallController.getInstance().currentCall.getContact();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.incall_keypad_fragment_new, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The layout must provide every id looked up here; a missing one yields null and throws
        // when its listener is set.
        contactImage = (RoundedImageView) v.findViewById(R.id.contactImage);
        contactName = (TextView) v.findViewById(R.id.contactName);
        contactNumber = (TextView) v.findViewById(R.id.contactNumber);
        cost = (TextView) v.findViewById(R.id.points);
        duration = (TextView) v.findViewById(R.id.duration);

        number = (EditText) v.findViewById(R.id.number);

        num1 = (ImageView) v.findViewById(R.id.num1);
        num1.setOnClickListener(this);

        num2 = (ImageView) v.findViewById(R.id.num2);
        num2.setOnClickListener(this);

        num3 = (ImageView) v.findViewById(R.id.num3);
        num3.setOnClickListener(this);

        num4 = (ImageView) v.findViewById(R.id.num4);
        num4.setOnClickListener(this);

        num5 = (ImageView) v.findViewById(R.id.num5);
        num5.setOnClickListener(this);

        num6 = (ImageView) v.findViewById(R.id.num6);
        num6.setOnClickListener(this);

        num7 = (ImageView) v.findViewById(R.id.num7);
        num7.setOnClickListener(this);

        num8 = (ImageView) v.findViewById(R.id.num8);
        num8.setOnClickListener(this);

        num9 = (ImageView) v.findViewById(R.id.num9);
        num9.setOnClickListener(this);

        num0 = (ImageView) v.findViewById(R.id.num0);
        num0.setOnClickListener(this);

        star = (ImageView) v.findViewById(R.id.star);
        star.setOnClickListener(this);

        hash = (ImageView) v.findViewById(R.id.hash);
        hash.setOnClickListener(this);

        close = (ImageView) v.findViewById(R.id.close);
        close.setOnClickListener(this);

        clear = (ImageView) v.findViewById(R.id.clear);
        clear.setOnClickListener(this);

        // One generator at relative volume 25 on the music stream is reused for every key tone.
        toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // A missing contact, or a contact without a secondLocalLocation, gets a 65 dp text
        // drawable built from the call's raw participant string, used as both name and key, even
        // if firstLocalLocation is set.
        if (contact == null ||contact.file == null ||contact.file.secondLocalLocation == null || contact.file.secondLocalLocation.equals("")) {
            Drawable d = ImageLoader.textDrawable(CallController.getInstance().currentCall.contact, CallController.getInstance().currentCall.contact, AndroidUtilities.dp(65), AndroidUtilities.dp(65), true, false, false);
            contactImage.setImageDrawable(d);
        } else {
            // The name-based drawable is the placeholder while loadImage runs. The first location,
            // under the SD card directory, is preferred; otherwise the second location is loaded
            // with the boolean flag true.
            Drawable d = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(65), AndroidUtilities.dp(65), true, false, false);
            if (contact.file.firstLocalLocation == null || contact.file.firstLocalLocation.equals("")) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, d, true, 0, getActivity());
            } else {
                ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImage, d, false, 0,getActivity());
            }
        }
        // The number field starts empty on each view creation. Without a contact, both header
        // lines show the raw participant with a plus prefix.
        if (contact != null) {

            number.setText("");
            contactName.setText(contact.getName());
            contactNumber.setText("+" + contact.jid);
        }else{
            number.setText("");
            contactName.setText("+" + CallController.getInstance().currentCall.contact);
            contactNumber.setText("+" + CallController.getInstance().currentCall.contact);
        }
        duration.setVisibility(View.VISIBLE );
        // callType 1 hides the cost. Any other type shows it with a dollar prefix only when the
        // cost string is non-empty, e.g. cost 0.20 shows as $0.20, and a null or empty cost shows
        // blank.
        if (CallController.getInstance().currentCall.callType == 1)
            cost.setVisibility(View.GONE);
        else {
            cost.setVisibility(View.VISIBLE);
            if (CallController.getInstance().currentCall.cost == null || CallController.getInstance().currentCall.cost.isEmpty())
                cost.setText("");
            else
                cost.setText("$" + CallController.getInstance().currentCall.cost);
        }
        // Duration is a one-time snapshot of the view model's durationAndStatus value; nothing in
        // this class observes it afterwards. getParentFragment must be non-null and its activity
        // an InCallHostActivity.
        duration.setText(((InCallHostActivity) getParentFragment().getActivity()).viewModel.durationAndStatus.getValue());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only collapses the parent InCallFragment's bottom sheet; this fragment and its typed
            // characters are left as they are.
            case R.id.close:
                ((InCallFragment)getParentFragment()).bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.clear:
                // Clear removes one trailing character, e.g. 12# becomes 12, and does nothing on
                // an empty field. Once the last character goes, contact is replaced with a new
                // blank Contact.
                if (number.getText().toString() == null || number.getText().toString().isEmpty());
                else {
                    number.setText(number.getText().toString().substring(0, number.getText().toString().length() - 1));
                    if (number.getText().toString().isEmpty())
                        contact = new Contact();
                }
                break;
            // Every key follows the same three steps: echo the character, send it as DTMF via
            // CallController, then play feedback with that key's ToneGenerator code.
            case R.id.num1:
                number.append("1");
                CallController.getInstance().dialDTMF("1");
                audioManager(1);
                break;
            case R.id.num2:
                number.append("2");
                CallController.getInstance().dialDTMF("2");
                audioManager(2);
                break;
            case R.id.num3:
                number.append("3");
                CallController.getInstance().dialDTMF("3");
                audioManager(3);
                break;
            case R.id.num4:
                number.append("4");
                CallController.getInstance().dialDTMF("4");
                audioManager(4);
                break;
            case R.id.num5:
                number.append("5");
                CallController.getInstance().dialDTMF("5");
                audioManager(5);
                break;
            case R.id.num6:
                number.append("6");
                CallController.getInstance().dialDTMF("6");
                audioManager(6);
                break;
            case R.id.num7:
                number.append("7");
                CallController.getInstance().dialDTMF("7");
                audioManager(7);
                break;
            case R.id.num8:
                number.append("8");
                CallController.getInstance().dialDTMF("8");
                audioManager(8);
                break;
            case R.id.num9:
                number.append("9");
                CallController.getInstance().dialDTMF("9");
                audioManager(9);
                break;
            case R.id.num0:
                number.append("0");
                CallController.getInstance().dialDTMF("0");
                audioManager(0);
                break;
            case R.id.star:
                number.append("*");
                CallController.getInstance().dialDTMF("*");
                // 10 is ToneGenerator's DTMF star tone code.
                audioManager(10);
                break;

            case R.id.hash:
                number.append("#");
                CallController.getInstance().dialDTMF("#");
                // 11 is ToneGenerator's DTMF pound tone code, matching #.
                audioManager(11);
                break;

        }
    }


    /**
     * Chooses feedback from the current ringer mode. Silent gives none, vibrate gives only a 15 ms
     * buzz, and normal plays the 150 ms tone and also buzzes. tone must be a ToneGenerator tone
     * code; 0 to 9 are the DTMF digit tones.
     */
    private void audioManager(int tone) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                toneGenerator.startTone(tone, TONE_LENGTH_MS);
                vibrator.vibrate(VIBRATE_LENGTH_MS);
                break;
        }
    }
}
