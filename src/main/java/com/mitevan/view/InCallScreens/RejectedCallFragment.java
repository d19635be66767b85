/*
 * Shows the reject-with-message screen pushed from IncomingCallFragment: the caller's avatar, name
 * and number, plus a text field for a reply. Reject sends the typed text, or a default callback
 * line when the field is blank, through ChatController to the call's participant. It then ends the
 * call via CallController and finishes the activity. Close only pops this screen from the host's
 * back stack and leaves the call running.
 */
package com.mitevan.view.InCallScreens;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;

public class RejectedCallFragment extends BaseFragment implements View.OnClickListener{

    @Override
    public String getTagText() {
        return "RejectedCallFragment";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Pops this screen off the host's back stack and returns false; close reuses this path.
        hostActivityInterface.popBackStack(false);
        return false;
    }

    //shared with others fragments
    RoundedImageView contactImage;
    TextView contactName;
    TextView contactNumber;
    EditText message;

    //for Rejected fragment
    ImageView close;
    TextView reject;

    TextView calling;
    Contact contact;

    /**
     * No arguments are set; the contact is read from CallController in onCreate.
     */
    public static RejectedCallFragment newInstance() {
        RejectedCallFragment fragment = new RejectedCallFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller is not a known contact; onViewCreated falls back to the call's
        // participant number.
        contact = CallController.getInstance().currentCall.getContact();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rejectedcall_fragment_new, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        contactImage = (RoundedImageView) v.findViewById(R.id.contactImage);
        contactName = (TextView) v.findViewById(R.id.contactName);
        contactNumber = (TextView) v.findViewById(R.id.contactNumber);
        message = (EditText) v.findViewById(R.id.message);

        close = (ImageView) v.findViewById(R.id.close);
        close.setOnClickListener(this);

        reject = (TextView) v.findViewById(R.id.reject);
        reject.setOnClickListener(this);

        calling = (TextView) v.findViewById(R.id.calling);

        // Uses the same avatar order as the incoming screen, all at 270 dp: first location under
        // the SD card directory, then the second location with the flag true, then the text
        // drawable alone.
        if (contact != null) {
            Drawable d = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);
            if (contact.file != null && contact.file.firstLocalLocation != null && !contact.file.firstLocalLocation.equals("")) {
                ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImage, d, false, 0, getActivity());
            } else if (contact.file != null && contact.file.secondLocalLocation != null && !contact.file.secondLocalLocation.equals("")) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, d, true, 0, getActivity());
            } else {
                contactImage.setImageDrawable(d);
            }
        } else {
            Drawable d = ImageLoader.textDrawable(CallController.getInstance().currentCall.contact, CallController.getInstance().currentCall.contact, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);
            contactImage.setImageDrawable(d);
        }

            // A contact whose name equals its jid counts as unnamed, so both lines show the
            // participant string. Arabic places the plus sign after the number, e.g. 12345+.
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
            case R.id.close:
                // Goes back through onBackPressed, popping this fragment without ending the call
                // or sending anything.
                onBackPressed();
                break;
            case R.id.reject:
                // Default reply used when the field is empty or only whitespace. Typed text is
                // sent untrimmed, e.g. a reply with surrounding spaces goes out with them.
                String msg = "I'll call you back ";
                message.getText().toString().trim();
                // Both branches call sendMessage with the same recipient and arguments; only the
                // text differs.
                if(message!=null&& !message.getText().toString().trim().isEmpty()){
                    msg = message.getText().toString();
                    ChatController.getInstance().sendMessage(msg, CallController.getInstance().currentCall.contact, null, true, 1, null, false);
                }else{
                    ChatController.getInstance().sendMessage(msg, CallController.getInstance().currentCall.contact, null, true, 1, null, false);
                }
                // The call ends only after the reply has been handed to ChatController, and the
                // activity finishes right after.
                CallController.getInstance().endCall();
                getActivity().finish();
                break;
        }
    }
}
