/*
 * Shows the info page for the contact held by the grandparent ContactDetailsFragment: a phone line
 * built from the contact's jid, the status message with emoji drawn, and a last-seen row hidden
 * until a value arrives. It asks ChatController for the last seen, then gets the answer, plus
 * block and unblock events, as NotificationCenter notifications. The observers are added in
 * onCreateView and removed in onDestroyView. Every notification and presence change is posted to a
 * Handler made in onCreate, so view updates run on the main thread.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ContactsViewListener;
import com.mitevan.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.EmojiComponents.Emoji;
import com.mitevan.utilities.NotificationCenter;

public class ContactInfoFragment extends Fragment implements ContactsViewListener,NotificationCenter.NotificationCenterDelegate{

    TextView phoneTitle,lastSeenTitle,statusTitle,phone,lastSeen,status,separator3;
    ImageView statusIcon,lastSeenIcon,phoneIcon;
    /**
     * Replaced by the contact object carried in block and unblock notifications for the same jid.
     */
    com.mitevan.data.room.model.Contact contact;
    /**
     * Compared with the number in last-seen notifications to pick out replies for this contact.
     */
    String contactNumber;
    String getStatus;
    Handler handler;
    View myView;
    public static ContactInfoFragment newInstance(){
        return new ContactInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no argument during onCreate, so it posts to the main thread, where
        // lifecycle callbacks run.
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // This fragment is a pager page inside the bottom sheet, so the contact lives two
        // fragments up; the cast requires that grandparent to be a ContactDetailsFragment.
        contact = ((ContactDetailsFragment) getParentFragment().getParentFragment()).contact;
        contactNumber = ((ContactDetailsFragment)getParentFragment().getParentFragment()).contactNumber;
        getStatus = contact.getStatusMessage();
        super.onViewCreated(view, savedInstanceState);
        phoneIcon = (ImageView) view.findViewById(R.id.phoneIcon);
        lastSeenIcon = (ImageView) view.findViewById(R.id.lastSeenIcon);
        statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
        phoneTitle = (TextView) view.findViewById(R.id.phoneTitle);
        separator3 = (TextView) view.findViewById(R.id.separator3);
        phone = (TextView) view.findViewById(R.id.phone);
        lastSeenTitle = (TextView) view.findViewById(R.id.lastSeenTitle);
        lastSeen = (TextView) view.findViewById(R.id.lastSeen);
        statusTitle = (TextView) view.findViewById(R.id.statusTitle);
        status = (TextView) view.findViewById(R.id.Status);
        // Emoji in the status are drawn 20dp in size, sized against the status view's font
        // metrics.
        status.setText(Emoji.replaceEmoji(getStatus,status.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20)));
        myView = view;
        phone.setText("+"+contact.jid);
        // The row stays hidden until a non-empty reply comes back for the request sent on the next
        // line.
        hideLAstseen(true);
        ChatController.getInstance().getLastSeen(contactNumber);
    }

    @Override   
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each observer added here is removed in onDestroyView, so registrations match the life of
        // the view.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedLastSeenEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didBlocked);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUnBlocked);
        return inflater.inflate(R.layout.contact_info_fragment,null,false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedLastSeenEvent);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didBlocked);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUnBlocked);
    }

    @Override
    public void onContactsUpdate() {

    }

    @Override
    public void onPresenceChanged(final Contact contact) {
        // Only presence for this page's contact is shown; the int is compared with Availability
        // ordinals, and any other value leaves the text as it was.
        if(this.contact.jid.equals(contact.jid)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(contact.presence== Contact.Availability.AVAILABLE.ordinal()){
                        lastSeen.setText(getString(R.string.available));
                    } else if(contact.presence== Contact.Availability.AWAY.ordinal()){
                        lastSeen.setText(getString(R.string.away));
                    } else if(contact.presence== Contact.Availability.BUSY.ordinal()){
                        lastSeen.setText(getString(R.string.busy));
                    } else if (contact.presence== Contact.Availability.OFFLINE.ordinal()){
                        lastSeen.setText(getString(R.string.offline));
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the last-seen title, separator, value and icon together.
     */
    private void  hideLAstseen(Boolean hide){
        if(hide){
            lastSeenTitle.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
            lastSeen.setVisibility(View.GONE);
            lastSeenIcon.setVisibility(View.GONE);
        }else{
            lastSeenTitle.setVisibility(View.VISIBLE);
            separator3.setVisibility(View.VISIBLE);
            lastSeen.setVisibility(View.VISIBLE);
            lastSeenIcon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // args[0] is the number and args[1] the last-seen text; a reply for another number
                // is ignored, and an empty text hides the row.
                if (id == NotificationCenter.didReceivedLastSeenEvent) {
                    String userNumber = (String) args[0];
                    String lastSeenDate = (String) args[1];
                    if (userNumber.equals(contactNumber)) {
                        lastSeen.setText(lastSeenDate);
                        if (!lastSeenDate.isEmpty()) {
                            hideLAstseen(false);
                        }else{
                            hideLAstseen(true);
                        }
                    }
                }else if(id == (NotificationCenter.didBlocked) && contact.jid.equals(((com.mitevan.data.room.model.Contact)args[0]).jid)){
                    // A block of this page's contact replaces the held contact, then clears and
                    // hides last seen; events for other contacts are ignored.
                    contact = (com.mitevan.data.room.model.Contact)args[0];
                    lastSeen.setText("");
                    hideLAstseen(true);
                }else if(id == (NotificationCenter.didUnBlocked) && contact.jid.equals(((com.mitevan.data.room.model.Contact)args[0]).jid)){
                    contact = (com.mitevan.data.room.model.Contact)args[0];
                    String lastSeenDate= ContactsController.getInstance().getLastSeenString(contact);
                    lastSeen.setText(lastSeenDate);
                    hideLAstseen(false);
                }
            }
        });


    }
}
