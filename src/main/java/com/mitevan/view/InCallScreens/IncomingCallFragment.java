/*
 * Shows the incoming-call screen for CallController's current call: the caller's avatar, name and
 * number, with answer, reject and end controls. In onCreate the call flags and the contact are
 * copied from the current call, and the header is filled once in onViewCreated. Answer delegates
 * to CallController. Reject records status 11 on the host activity's view model and pushes
 * RejectedCallFragment, which does the actual ending. End ends the call and finishes the host
 * activity.
 */
package com.mitevan.view.InCallScreens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.callscreens.InCallHostActivity;

public class IncomingCallFragment extends BaseFragment implements View.OnClickListener {


    @Override
    public String getTagText() {
        return "IncomingCallFragment";
    }

    public void onEmojiLoaded() {

    }

    /**
     * Pops this screen off the host's back stack itself and then returns false.
     */
    @Override
    public boolean onBackPressed() {
        hostActivityInterface.popBackStack(false);
        return false;
    }

    //shared with keypadfragment
    RoundedImageView contactImage;
    TextView contactName;
    TextView contactNumber;

    //default for IncomingCallFragmet
    ImageView answer;
    TextView reject;

    //default for IncomingCallFragmet
    ImageView end;
    TextView calling;

    boolean muteOn, spaekerOn, holdOn;

    Contact contact = new Contact();
    Call call = new Call();

    public boolean isIncoming;
    private boolean isHolded;
    public boolean isMicMuted;
    public boolean isSpeakerActivated;

    /**
     * Copied from the current call in onCreate; type 1 is the one for which InCallKeypadFragment
     * hides the cost.
     */
    public int callType;


    /**
     * No arguments are set; all state is read from CallController in onCreate.
     */
    public static IncomingCallFragment newInstance() {
        IncomingCallFragment fragment = new IncomingCallFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Call state is copied once from CallController's current call; later changes to it are not
        // seen here.
        isSpeakerActivated = CallController.getInstance().currentCall.isSpeakerActivated;
        callType = CallController.getInstance().currentCall.callType;
        isMicMuted = CallController.getInstance().currentCall.isMicMuted;
        isHolded = CallController.getInstance().currentCall.isHolded;
        contact = CallController.getInstance().currentCall.getContact();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.incomingcall_fragment_new, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        contactImage = (RoundedImageView) v.findViewById(R.id.contactImage);
        contactName = (TextView) v.findViewById(R.id.contactName);
        contactNumber = (TextView) v.findViewById(R.id.contactNumber);

        reject = (TextView) v.findViewById(R.id.reject);
        reject.setOnClickListener(this);

        answer = (ImageView) v.findViewById(R.id.answer);
        answer.setOnClickListener(this);

        end = (ImageView) v.findViewById(R.id.end);
        end.setOnClickListener(this);

        calling = (TextView) v.findViewById(R.id.calling);

        // The avatar prefers the first location under the SD card directory, then the second
        // location with the flag true. Otherwise it keeps the 280 dp name-based text drawable,
        // which also serves as the placeholder while loading.
        if(contact != null ){
            Drawable d = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(280), AndroidUtilities.dp(280), false, false, false);
            if (contact.file != null && contact.file.firstLocalLocation != null && !contact.file.firstLocalLocation.equals("")) {
                ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImage, d, false, 0, getActivity());
            } else if (contact.file != null && contact.file.secondLocalLocation != null && !contact.file.secondLocalLocation.equals("")) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, d, true, 0, getActivity());
            } else {
                contactImage.setImageDrawable(d);
            }

        }else {
            // Without a contact, the text drawable is built from the raw participant string at 300
            // dp rather than 280 dp.
            Drawable d = ImageLoader.textDrawable(CallController.getInstance().currentCall.contact, CallController.getInstance().currentCall.contact, AndroidUtilities.dp(300), AndroidUtilities.dp(300), false, false, false);
            contactImage.setImageDrawable(d);
        }

        // Name and number appear separately only when the contact's name differs from its jid;
        // otherwise both lines show the raw participant. For Arabic the plus sign is appended
        // instead of prefixed, e.g. 12345 shows as 12345+.
        if(contact != null && ! contact.getName().equals(contact.jid))
        {
            if (AndroidUtilities.isArabic())
                contactNumber.setText(contact.jid + "+");
            else
                contactNumber.setText("+" + contact.jid);
            contactName.setText(contact.getName());
        }else{
            if (AndroidUtilities.isArabic()){
                contactNumber.setText(CallController.getInstance().currentCall.contact + "+");
                contactName.setText(CallController.getInstance().currentCall.contact + "+");
            } else {
                contactNumber.setText("+" + CallController.getInstance().currentCall.contact);
                contactName.setText("+" + CallController.getInstance().currentCall.contact);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Answering goes through CallController only while a current call exists; with none,
            // the host activity is closed instead.
            case R.id.answer:
                if(CallController.getInstance().currentCall!=null)
                    CallController.getInstance().answerCall();
                else
                    ((InCallHostActivity)hostActivityInterface).finish();
                break;
            // The call is not ended here; RejectedCallFragment's reject action ends it after
            // sending the reply.
            case R.id.reject:
                ((InCallHostActivity) hostActivityInterface).viewModel.callStatus = 11;
                hostActivityInterface.addFragment(RejectedCallFragment.newInstance(), true, false);
                break;
            case R.id.end:
                // If endCall throws, the exception is dropped and finish is skipped, so the
                // activity stays open.
                try {
                    CallController.getInstance().endCall();
                    ((InCallHostActivity) hostActivityInterface).finish();
                }catch (Exception e){}
                break;
        }
    }





}
