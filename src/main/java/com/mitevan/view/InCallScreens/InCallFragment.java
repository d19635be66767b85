/*
 * Runs the in-call screen for CallController's current call. onCreate copies the call's option
 * flags and contact into fields. onViewCreated then fills the contact image, name, number, cost,
 * duration and status text, and draws each option icon from those fields. Button taps in onClick
 * change the icons and call CallController, with mute and hold acting only at call status 6. While
 * the view exists, the fragment observes didCallOptionAction and re-reads the flags on the
 * Handler's thread. A keypad child fragment sits in a bottom sheet that stays hidden until the
 * keypad button expands it.
 */
package com.mitevan.view.InCallScreens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BroadCast.BroadCastFragment;
import com.mitevan.view.callscreens.InCallHostActivity;

/**
 * Call fragment for all the views related to call like call duration,contact image,more option like mute,unmute.keypad etc
 */

public class InCallFragment extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * Option buttons found in onViewCreated; this fragment is the click listener for every one
     * except quality.
     */
    ImageView speaker;
    ImageView bluetooth;
    ImageView mute;
    ImageView pause;
    ImageView end;
    ImageView keypad;
    ImageView add;
    ImageView quality;
    ImageView minimize;
    /**
     * Text views filled once in onViewCreated from the contact, the current call and the host
     * activity's view model.
     */
    TextView duration;
    TextView contactName;
    TextView callState;
    TextView number;
    TextView points;
    AppCompatImageView ImageBG;
    /**
     * for bluetooth
     */
    public boolean isBluetoothActivated = false;
    /**
     * for mute
     */
    public boolean isMicMuted = false;
    /**
     * for speaker
     */
    public boolean isSpeakerActivated = false;
    /**
     * for hold call
     */
    private boolean isHolded = false;
    /**
     * Holds currentCall.callType; a value of 1 hides the cost label and, once connected, shows the
     * add button instead of the keypad.
     */
    public int isBlaBlaCall=0;



    /**
     * Wraps the keyPad frame and is set up in onViewCreated, so the keypad click needs the view to
     * have been created first.
     */
    BottomSheetBehavior bottomSheetBehavior;
    boolean holdOn=false;
    boolean muteOn=false;

    /**
     * contact image
     */

    RoundedImageView contactImage;
    /**
     * contact of the current call
     */
    Contact contact = new Contact();

    /**
     * Created in onCreate with the no-argument constructor, so it posts to that thread's Looper;
     * notification handling is routed through it so icon updates run there.
     */
    Handler handler;
    /**
     * keypad framelayout
     */
    FrameLayout   keyPad;
    /**
     *  fragment for bottom  keypad activated when user clicks on keypad icon
     */
    InCallKeypadFragment keyPadFragment;

    /**
     * new instance of incall fragment.
     * @return
     */
    public static InCallFragment newInstance() {
        // Takes no arguments; all call state is read later in onCreate from CallController.
        InCallFragment fragment = new InCallFragment();


        return fragment;
    }

    /**
     * reads the current call options and contact from the host activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All option flags and the contact are copied from CallController's current call, which
        // must be set. Later changes are kept in step through didCallOptionAction notifications.
        isSpeakerActivated= CallController.getInstance().currentCall.isSpeakerActivated;
        isBluetoothActivated= CallController.getInstance().currentCall.isBluetoothActivated;
        isBlaBlaCall= CallController.getInstance().currentCall.callType;
        isMicMuted= CallController.getInstance().currentCall.isMicMuted;
        isHolded= CallController.getInstance().currentCall.isHolded;
        contact = CallController.getInstance().currentCall.getContact();
        // Needed before any notification arrives, because didReceivedNotification posts every
        // update through this handler.
        handler=new Handler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here pairs with removal in onDestroyView, so notifications reach the
        // fragment only while its views exist.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didCallOptionAction);


        // The third argument is false because the fragment framework attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.incall_fragment_new, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didCallOptionAction);

    }

    /**
     * called when onviewcreated function executes
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
          /*View initialisation*/
        ImageBG=(AppCompatImageView)view.findViewById(R.id.ImageBG);
        contactImage=(RoundedImageView)view.findViewById(R.id.contactImage);
        contactName=(TextView)view.findViewById(R.id.contactName);
        callState=(TextView)view.findViewById(R.id.callState);
        quality=(ImageView)view.findViewById(R.id.quality);
        speaker=(ImageView)view.findViewById(R.id.speaker);
        speaker.setOnClickListener(this);
        bluetooth=(ImageView)view.findViewById(R.id.blutooth);
        bluetooth.setOnClickListener(this);
        mute=(ImageView)view.findViewById(R.id.mute);
        mute.setOnClickListener(this);
        pause=(ImageView)view.findViewById(R.id.pause);
        pause.setOnClickListener(this);
        end=(ImageView)view.findViewById(R.id.end);
        end.setOnClickListener(this);
        keypad=(ImageView)view.findViewById(R.id.keypad);
        keypad.setOnClickListener(this);
        add=(ImageView)view.findViewById(R.id.add);
        add.setOnClickListener(this);
        minimize=(ImageView)view.findViewById(R.id.minimize);
        minimize.setOnClickListener(this);
        duration=(TextView)view.findViewById(R.id.duration);
        number=(TextView)view.findViewById(R.id.number);
        points=(TextView)view.findViewById(R.id.cost);


        // The icons drawn here show the fields copied in onCreate; for speaker, bluetooth and hold
        // the "_off" drawable marks the active state.
        if (isSpeakerActivated==true) {
            speaker.setImageResource(R.drawable.call_speaker_off);
        } else {
            speaker.setImageResource(R.drawable.call_speaker_inactive);
        }

        if (isBluetoothActivated==true) {
            bluetooth.setImageResource(R.drawable.call_bluetooth_off);
        } else {
            bluetooth.setImageResource(R.drawable.call_bluetooth_inactive);
        }

        if (isMicMuted == true) {
            mute.setImageResource(R.drawable.call_mute_on);
        } else {
            mute.setImageResource(R.drawable.call_mute_inactive);
        }

        if (isHolded==true) {
            pause.setImageResource(R.drawable.call_pause_off);
        } else {
            pause.setImageResource(R.drawable.call_pause_inactive);
        }

        Drawable temp;
        if (contact != null) {
          // A 270dp text drawable built from the contact's name and jid; it is shown directly when
          // no file is available and is passed to loadImage otherwise.
          temp = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);

            if(contact.file!=null &&contact.file.firstLocalLocation!=null &&!contact.file.firstLocalLocation.equals("") ){
                // The first local location is a relative path joined to
                // FilesController.sdCardDirectory; it takes priority over the second location.
                ImageLoader.loadImage(FilesController.sdCardDirectory+contact.file.firstLocalLocation,contact.file, contactImage, temp, false, 0, getActivity());

            }
          else if(contact.file!=null &&contact.file.secondLocalLocation!=null &&!contact.file.secondLocalLocation.equals("") ){
                // The second location is passed unchanged, with the boolean flag set to true
                // instead of false.
                ImageLoader.loadImage(contact.file.secondLocalLocation,contact.file, contactImage, temp, true, 0, getActivity());

          }

            else {
                contactImage.setImageDrawable(temp);
            }
            // If the name and jid overlap (the name contains the jid in Arabic locale, or the jid
            // contains the name), the name is replaced by "+" followed by the jid.
            if((AndroidUtilities.isArabic() && contact.name.contains(contact.jid))||contact.jid.contains(contact.name)){
                contact.name = contact.name.replace("+", "");
                contact.name = "+" + contact.jid;

            }
        }
        else {
          // With no contact, the currentCall.contact value serves as both the text and the key of
          // the placeholder drawable.
          temp = ImageLoader.textDrawable(CallController.getInstance().currentCall.contact, CallController.getInstance().currentCall.contact, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);

          contactImage.setImageDrawable(temp);
        }



        duration.setVisibility(View.VISIBLE);
        // The cast requires the host to be an InCallHostActivity; the label starts with the view
        // model's current durationAndStatus value.
        duration.setText(((InCallHostActivity) hostActivityInterface).viewModel.durationAndStatus.getValue());
        if (isBlaBlaCall==1){
            points.setVisibility(View.GONE);
        }
        else {
            points.setVisibility(View.VISIBLE);
            // Cost is shown with a "$" prefix, e.g. "0.25" becomes "$0.25"; a null or empty cost
            // leaves the label blank.
            if(CallController.getInstance().currentCall.cost!=null && !CallController.getInstance().currentCall.cost.isEmpty()) {
                points.setText("$" + CallController.getInstance().currentCall.cost);

            }
            else {
                points.setText("");
            }
        }
        // The number line is blanked when the name without "+" equals the jid. For example, name
        // "+123" with jid "123" gives "", while name "Ann" gives "+123". The rewrite above always
        // leads to the blank case.
        if (contact!=null && contact.name!=null &&contact.name.replace("+","").equals(contact.jid)){
            number.setText("");
        }
        else if (contact!=null) {
            number.setText("+"+contact.jid);
        }
        if (contact!=null) {
            contactName.setText(contact.getName());
        }

        // Status 15 replaces the mapped text with the connect string, since getCallStatus would
        // show "ended" for it.
        callState.setText(getCallStatus(((InCallHostActivity) hostActivityInterface).viewModel.callStatus));
        Log.d("calltrace","atatuse===> "+getCallStatus(((InCallHostActivity) hostActivityInterface).viewModel.callStatus));
        if (((InCallHostActivity) hostActivityInterface).viewModel.callStatus==15){
             callState.setText(getString(R.string.connect));

        }

        /**Call state initial selection */

        if(((InCallHostActivity) hostActivityInterface).viewModel.callStatus==6){
             // At status 6, which getCallStatus maps to "connected", the status label and quality
             // icon are hidden. Only then is one of add or keypad made visible, depending on the
             // call type.
             callState.setVisibility(View.GONE);

            quality.setVisibility(View.GONE);
            if (isBlaBlaCall==1){
                add.setVisibility(View.VISIBLE);
                keypad.setVisibility(View.GONE);

            }
            else {
                add.setVisibility(View.GONE);
                keypad.setVisibility(View.VISIBLE);

            }

        }
        else {
            // For every other status the label stays visible; quality is hidden in both branches.
            callState.setVisibility(View.VISIBLE);

            quality.setVisibility(View.GONE);
        }
        Log.d("calltrace","fragment visiblty===> "+callState.getVisibility());

        // The keypad fragment is added through the child fragment manager into the
        // keyPadBottomSheet frame, so its lifecycle follows this fragment.
        keyPadFragment = InCallKeypadFragment.newInstance();
          keyPad = (FrameLayout) view.findViewById(R.id.keyPadBottomSheet);




        /**Fragment is being added inside another fragment */

        getChildFragmentManager().beginTransaction()
                .add(R.id.keyPadBottomSheet,keyPadFragment)
                .commit();

        // Collapsed with a peek height of 0, the sheet is fully hidden until the keypad tap sets
        // it to expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(keyPad);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setPeekHeight(0);


    }

    @Override
    public String getTagText() {
        return "InCallFragment";
    }

    public void onEmojiLoaded() {

    }



    @Override
    public boolean onBackPressed() {
        // Delegates to the host's back stack and returns false.
        hostActivityInterface.popBackStack(false);
        return false;
    }

    /**
     * function to handle clicks
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id; every branch except minimize, add and keypad goes through
        // CallController.
        switch (v.getId()) {

             case R.id.speaker:
                // Switching the speaker on also switches bluetooth off when it is active, so this
                // fragment never marks both routes active after a speaker tap.
                if (isSpeakerActivated) {
                    speaker.setImageResource(R.drawable.call_speaker_inactive);
                    CallController.getInstance().deactivateLoudSpeakers();
                } else {
                    speaker.setImageResource(R.drawable.call_speaker_off);
                    CallController.getInstance().activateLoudSpeakers();
                    if(isBluetoothActivated) {

                        isBluetoothActivated = !isBluetoothActivated;
                        bluetooth.setImageResource(R.drawable.call_bluetooth_inactive);
                        CallController.getInstance().setBluetoothOff();
                    }
                }
                // The flag is flipped after the icon and controller calls, which read its old
                // value to choose the direction.
                isSpeakerActivated = !isSpeakerActivated;
                break;
            case R.id.blutooth:
                // Turning bluetooth on goes through setBluetoothOn, and only its true result
                // redraws the bluetooth and speaker icons.
                if (isBluetoothActivated) {
                    bluetooth.setImageResource(R.drawable.call_bluetooth_inactive);
                    CallController.getInstance().setBluetoothOff();
                }  else if (CallController.getInstance().setBluetoothOn()) {
                    bluetooth.setImageResource(R.drawable.call_bluetooth_off);
                    speaker.setImageResource(R.drawable.call_speaker_inactive);
                    isSpeakerActivated = !isSpeakerActivated;
                }

                isBluetoothActivated = !isBluetoothActivated;
                break;
            case R.id.mute:
                // Outside status 6 the tap is ignored entirely; the icon, controller and flag stay
                // as they were.
                if( ((InCallHostActivity) hostActivityInterface).viewModel.callStatus==6) {
                    if (isMicMuted) {
                        mute.setImageResource(R.drawable.call_mute_inactive);
                        CallController.getInstance().unMuteMic();
                    } else {
                        mute.setImageResource(R.drawable.call_mute_off);
                        CallController.getInstance().muteMic();
                    }
                    isMicMuted = !isMicMuted;
                }
                break;
            case R.id.keypad:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.pause:
                // Hold uses the same status-6 gate as mute; isHolded is flipped only after the
                // controller call.
                if(((InCallHostActivity) hostActivityInterface).viewModel.callStatus==6) {
                    if (isHolded) {
                        pause.setImageResource(R.drawable.call_pause_inactive);

                        CallController.getInstance().unHoldCall();
                    } else {
                        pause.setImageResource(R.drawable.call_pause_off);
                        CallController.getInstance().holdCall();
                    }
                    isHolded = !isHolded;
                }

                break;
            case R.id.end:

                // endCall runs first. The text is then "cancelled" if a current call still exists
                // with a status other than 6, and "ended" otherwise, including when currentCall is
                // null.
                CallController.getInstance().endCall();
                String callTextStatus;
                if(CallController.getInstance().currentCall!=null && CallController.getInstance().currentCall.status != 6 ) {
                    callTextStatus = BlaBlaApplication.getInstance().getString(R.string.cancelled);
                } else {
                    callTextStatus = BlaBlaApplication.getInstance().getString(R.string.ended);
                }
                // Broadcasts onCallEnded with the chosen text and 7, the code getCallStatus maps
                // to "ended".
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.onCallEnded,callTextStatus,7);

                break;
            case R.id.add:
                if (contact != null) {
                    // Marks the current contact as selected before the broadcast screen opens, so
                    // the newly added screen can see it.
                    contact.selected = true;
                }
                hostActivityInterface.addFragment(BroadCastFragment.newInstance(3), true, false);
                break;
            case R.id.minimize:
                // Finishes the host activity without calling endCall.
                getActivity().finish();
                break;


        }
    }

    /**
     * function to return the appropriate call status
     * @param status
     * @return
     */
    public String getCallStatus(int status) {
        // Maps a status code to a string resource, with unlisted codes falling back to "ended".
        // For example, 9 gives busy, 13 gives no answer and 15 gives ended.
        String callStatus;
        switch (status) {
            case 4:
                callStatus =getString(R.string.dialing);
                break;
            case 5:
                callStatus = getString(R.string.ringing);
                break;
            case 9:
                callStatus = getString(R.string.busy);
                break;
            case 13:
                callStatus = getString(R.string.no_answer);
                break;
            case 8:
                callStatus = getString(R.string.cancelled);
                break;
            case 10:
                callStatus = getString(R.string.declined);
                break;
            case 7:
                callStatus = getString(R.string.ended);
                break;

            case 6:
                callStatus = getString(R.string.connected);
                break;
            default:
                callStatus = getString(R.string.ended);
                break;


        }
        return callStatus;
    }

    /**
     * Redraws only the pause icon, using the pause_off and pause_inactive drawables; isHolded is
     * left unchanged.
     */
    public void onReceiveCallHold(boolean holdOn){
        if(holdOn){

            pause.setImageDrawable(getResources().getDrawable(R.drawable.pause_off));
        }
        else {
            pause.setImageDrawable(getResources().getDrawable(R.drawable.pause_inactive));

        }
    }


    /**
     * Updates the option icons when the call options change
     * @param id
     * @param args
     */
    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Posting to the handler moves the update onto the handler's thread whichever thread
        // posted the notification.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.didCallOptionAction) {

                    // Each flag is re-read from currentCall, which overwrites any local toggle
                    // made in onClick.
                    isMicMuted=CallController.getInstance().currentCall.isMicMuted;
                    if (CallController.getInstance().currentCall.isMicMuted) {
                        mute.setImageResource(R.drawable.call_mute_off);
                    } else {
                        mute.setImageResource(R.drawable.call_mute_inactive);

                    }
                    isSpeakerActivated=CallController.getInstance().currentCall.isSpeakerActivated;
                    if (CallController.getInstance().currentCall.isSpeakerActivated) {
                        speaker.setImageResource(R.drawable.call_speaker_off);
                    } else {
                        speaker.setImageResource(R.drawable.call_speaker_inactive);

                    }
                    isBluetoothActivated=CallController.getInstance().currentCall.isBluetoothActivated;
                    // When bluetooth is active the speaker icon is forced to inactive, even though
                    // isSpeakerActivated keeps the value read above.
                    if (CallController.getInstance().currentCall.isBluetoothActivated) {
                        bluetooth.setImageResource(R.drawable.call_bluetooth_off);
                        speaker.setImageResource(R.drawable.call_speaker_inactive);
                    } else {
                        bluetooth.setImageResource(R.drawable.call_bluetooth_inactive);

                    }

                }



            }
        });

    }
}
