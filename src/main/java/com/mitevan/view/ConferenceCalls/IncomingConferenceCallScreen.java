/*
 * Presents an incoming conference call and lets the user answer it, reject it or open the
 * conference details. newInstance puts the conference id in the arguments, and onCreate resolves
 * that id to a Call and asks the host activity, which must be a BlaBlaHome, to create a call
 * sensor. The view lifecycle pairs its side effects: onCreateView takes a screen lock and
 * subscribes to no-answer and not-available events, onDestroyView undoes both, and onResume and
 * onPause register and unregister the sensor. onViewCreated fills in the caller and the member
 * avatars and reports RINGING for this conference. When either event concerns the user's own
 * membership, the screen frees the call resources and closes.
 */
package com.mitevan.view.ConferenceCalls;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;

import java.util.ArrayList;

public class IncomingConferenceCallScreen extends BaseFragment implements View.OnClickListener , NotificationCenter.NotificationCenterDelegate
{
    /**
     * Returned by getTagText as this fragment's tag.
     */
    public static final String tag = "IncomingConferenceCallScreen" ;
    String conferenceId ;
    Call conference ;
    Handler handler ;
    RoundedImageView contactImage ;
    TextView contactName ;
    TextView contactNumber ;
    RoundedImageView member1 ;
    RoundedImageView member2 ;
    RoundedImageView member3 ;
    RoundedImageView member4 ;
    RoundedImageView member5 ;
    AppCompatImageView more ;
    ImageView answer ;
    ImageView end ;
    ArrayList<RoomMember> members = new ArrayList<>() ;
    /**
     * Passes the id through the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment and onCreate reads it back.
     */
    public static IncomingConferenceCallScreen newInstance(String conferenceId)
    {
        IncomingConferenceCallScreen incomingConferenceCallScreen = new IncomingConferenceCallScreen() ;
        Bundle bundle = new Bundle() ;
        bundle.putString("conferenceId" , conferenceId);
        incomingConferenceCallScreen.setArguments(bundle);
        return incomingConferenceCallScreen ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate. didReceivedNotification posts through it, so its
        // view and back-stack work runs there whatever thread sends the event.
        handler = new Handler();
        conferenceId = getArguments().getString("conferenceId");
        // The call is looked up once by the id from the arguments. If none exists, setData leaves
        // the caller views unfilled.
        conference = Call.getConferenceCallById(conferenceId);

        ((BlaBlaHome)getActivity()).createCallSensor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ((BlaBlaHome)getActivity()).aquireScreenLock();
        // Each observer added here is removed in onDestroyView with the same id, so every view
        // instance subscribes once and stops receiving events once its view is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceNoAnswerEvent);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceNotAvailableEvent);
        return inflater.inflate(R.layout.incoming_conference_call_screen , null , false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this,NotificationCenter.didReceivedConferenceNoAnswerEvent);
        NotificationCenter.getInstance().removeObserver(this,NotificationCenter.didReceivedConferenceNotAvailableEvent);
        ((BlaBlaHome)getActivity()).releaseScreenLock();

    }

    @Override
    public void onResume() {
        // Sensor registration follows the visible lifetime: it is registered on resume and
        // unregistered on pause, while the sensor itself is created once in onCreate.
        super.onResume();
        ((BlaBlaHome)getActivity()).registerSensor();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BlaBlaHome)getActivity()).unRegisterSensor();
    }

    @Override
    public void onViewCreated(View view , @Nullable Bundle savedInstanceState)
    {
        // Order matters here: init binds the views that setData and initMembers write into, and
        // RINGING is sent only after the screen has been filled.
        NotificationHandler.removeConferenceCallNotification();
        init(view);
        setData(view) ;
        initMembers();
        ConferenceController.getInstance().sendConferenceStatus(conferenceId, RoomMember.RoomMemberStatus.RINGING);
    }
    /**
     * Binds all views. more, answer and end share this fragment as their click listener, so
     * onClick dispatches by view id.
     */
    public void init(View view)
    {
        contactImage =(RoundedImageView) view.findViewById(R.id.contactImage);
        contactName = (TextView) view.findViewById(R.id.contactName);
        contactNumber = (TextView) view.findViewById(R.id.contactNumber);
        member1 =(RoundedImageView) view.findViewById(R.id.member1);
        member2 = (RoundedImageView) view.findViewById(R.id.member2);
        member3 = (RoundedImageView) view.findViewById(R.id.member3);
        member4 = (RoundedImageView) view.findViewById(R.id.member4);
        member5 = (RoundedImageView) view.findViewById(R.id.member5);
        more = (AppCompatImageView) view.findViewById(R.id.more);
        more.setOnClickListener(this);
        answer = (ImageView) view.findViewById(R.id.answer);
        answer.setOnClickListener(this);
        end = (ImageView) view.findViewById(R.id.end);
        end.setOnClickListener(this);
    }
    /**
     * Does nothing when no Call matched the id. Otherwise the caller is shown from the first
     * source that has it: the cached contact (name, plus image or 150dp placeholder), then the
     * room member for conference.contact, then the raw conference.contact string.
     */
    public void setData(View view)
    {
        if(conference == null)
        {
            return ;
        }
        // Type 2 shows the incoming-conference label; every other type, including unknown ones,
        // shows the connecting label.
        if(conference.type == 2)
        {
            ((TextView)view.findViewById(R.id.calling)).setText(getString(R.string.incoming_conference));
        }
        else
        {
            ((TextView)view.findViewById(R.id.calling)).setText(getString(R.string.connecting));

        }
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(conference.contact) ;
        if(contact != null)
        {
            Drawable placeholder = ImageLoader.textDrawable(contact.getName() , contact.jid , AndroidUtilities.dp(150) , AndroidUtilities.dp(150) , true, false , false);
            if(contact.file != null && contact.file.secondLocalLocation != null)
            {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, placeholder, true, 0, getActivity());

            }
            else
            {
                contactImage.setImageDrawable(placeholder);
            }
            contactName.setText(contact.getName());
            contactNumber.setText("+" + contact.jid);
        }
        else
        {
            // This branch shows the bare jid as the name, while the last fallback below also puts
            // "+" before the name. With contact "777", that last fallback shows "+777" in both the
            // name and the number fields.
            RoomMember member = ConferenceController.getInstance().getConferenceMember(conferenceId , conference.contact) ;
            if(member != null)
            {
                Drawable placeholder = ImageLoader.textDrawable(member.memberJid , member.memberJid , AndroidUtilities.dp(150) , AndroidUtilities.dp(150) , true, false , false);
                contactImage.setImageDrawable(placeholder);
                contactName.setText(member.memberJid);
                contactNumber.setText("+" + member.memberJid);
            }
            else
            {
                Drawable placeholder = ImageLoader.textDrawable(conference.contact , conference.contact , AndroidUtilities.dp(150) , AndroidUtilities.dp(150) , true, false , false);
                contactImage.setImageDrawable(placeholder);
                contactName.setText("+" + conference.contact);
                contactNumber.setText("+" + conference.contact);
            }
        }
    }

    /**
     * For three members, member1 to member3 show members 0 to 2 and the other slots are hidden.
     * For seven members, member1 to member4 show members 0 to 3, member5 is hidden and more is
     * shown, so the fifth slot gives way to the button. The list returned by the controller is
     * used directly, so it must be non-null.
     */
    public void initMembers()
    {

        // Only sizes 0 to 5 are matched exactly. An empty list hides every member view.
        ArrayList<RoomMember> members = ConferenceController.getInstance().getConferenceMembers(conferenceId) ;
        if(members.isEmpty())
        {
            member1.setVisibility(View.GONE);
            member2.setVisibility(View.GONE);
            member3.setVisibility(View.GONE);
            member4.setVisibility(View.GONE);
            member5.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            return ;
        }
        if(members.size() == 1)
        {
            member1.setVisibility(View.VISIBLE);
            member2.setVisibility(View.GONE);
            member3.setVisibility(View.GONE);
            member4.setVisibility(View.GONE);
            member5.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            loadMembersImages(members.get(0).memberJid , member1);
            return ;
        }
        if(members.size() == 2)
        {
            member1.setVisibility(View.VISIBLE);
            member2.setVisibility(View.VISIBLE);
            member3.setVisibility(View.GONE);
            member4.setVisibility(View.GONE);
            member5.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            loadMembersImages(members.get(0).memberJid , member1);
            loadMembersImages(members.get(1).memberJid , member2);
            return ;
        }
        if(members.size() == 3)
        {
            member1.setVisibility(View.VISIBLE);
            member2.setVisibility(View.VISIBLE);
            member3.setVisibility(View.VISIBLE);
            member4.setVisibility(View.GONE);
            member5.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            loadMembersImages(members.get(0).memberJid , member1);
            loadMembersImages(members.get(1).memberJid , member2);
            loadMembersImages(members.get(2).memberJid , member3);
            return ;
        }

        if(members.size() == 4)
        {
            member1.setVisibility(View.VISIBLE);
            member2.setVisibility(View.VISIBLE);
            member3.setVisibility(View.VISIBLE);
            member4.setVisibility(View.VISIBLE);
            member5.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            loadMembersImages(members.get(0).memberJid , member1);
            loadMembersImages(members.get(1).memberJid , member2);
            loadMembersImages(members.get(2).memberJid , member3);
            loadMembersImages(members.get(3).memberJid , member4);
            return ;
        }

        if(members.size() == 5)
        {
            member1.setVisibility(View.VISIBLE);
            member2.setVisibility(View.VISIBLE);
            member3.setVisibility(View.VISIBLE);
            member4.setVisibility(View.VISIBLE);
            member5.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
            loadMembersImages(members.get(0).memberJid , member1);
            loadMembersImages(members.get(1).memberJid , member2);
            loadMembersImages(members.get(2).memberJid , member3);
            loadMembersImages(members.get(3).memberJid , member4);
            loadMembersImages(members.get(4).memberJid , member5);
            return ;
        }
        // More than five members: show the first four and the "more" button
        member1.setVisibility(View.VISIBLE);
        member2.setVisibility(View.VISIBLE);
        member3.setVisibility(View.VISIBLE);
        member4.setVisibility(View.VISIBLE);
        member5.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);
        loadMembersImages(members.get(0).memberJid , member1);
        loadMembersImages(members.get(1).memberJid , member2);
        loadMembersImages(members.get(2).memberJid , member3);
        loadMembersImages(members.get(3).memberJid , member4);
        return ;

    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            // Answer and reject both notify the controller first and then pop this screen, and
            // neither passes conferenceId. Answering also adds the in-call screen after the pop.
            case R.id.answer :
                ConferenceController.getInstance().answer();
                hostActivityInterface.popBackStack(false);
                hostActivityInterface.addFragment(ConferenceCallScreen.newInstance() , true , true) ;
                break ;
            case R.id.end :
                ConferenceController.getInstance().reject();
                hostActivityInterface.popBackStack(false);
                break ;
            // Unlike answer and end, this does not pop the screen; it adds the details screen for
            // the same conference id.
            case R.id.more :

                hostActivityInterface.addFragment(ConferenceCallDetailsScreen.newInstance(conferenceId) , true , false) ;
                break ;
            default:
                break;



        }

    }

    @Override
    public String getTagText()
    {
        return tag ;
    }

    public void onEmojiLoaded()
    {
    }

    /**
     * Always returns true for every back press, so the result never depends on the call state.
     */
    @Override
    public boolean onBackPressed()
    {
        return  true ;
    }

    /**
     * Uses the same lookup as the caller view, but smaller and with one fewer fallback. A cached
     * contact gives its image or a 50dp name placeholder; otherwise the jid itself is drawn as the
     * placeholder text.
     */
    public void loadMembersImages(final String jid , final RoundedImageView view)
    {
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(jid);
        if(contact != null)
        {
            Drawable placeholder = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
            if (contact.file != null && contact.file.secondLocalLocation != null)
            {
                ImageLoader.loadImage((contact.file.secondLocalLocation), contact.file, view, placeholder,true,0,getActivity());
            }
            else
            {
                view.setImageDrawable(placeholder);
            }
        }
        else
        {
            Drawable placeholder = ImageLoader.textDrawable(jid , jid ,  AndroidUtilities.dp(50) , AndroidUtilities.dp(50) , true, false , false);
            view.setImageDrawable(placeholder);

        }
    }

    /**
     * Acts only on the two conference events, and only when args[0] is the user's own RoomMember.
     * Both the member jid and the logged-in number lose every "sf" before the comparison, so
     * "sf555" matches "555". Events about other members change nothing on this screen. args[0] is
     * cast without a check, so it must be a RoomMember for either event.
     */
    @Override
    public void didReceivedNotification(final int id, final Object... args)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if(id == NotificationCenter.didReceivedConferenceNoAnswerEvent || id == NotificationCenter.didReceivedConferenceNotAvailableEvent)
                {
                    if(((RoomMember)args[0]).memberJid.replace("sf" , "").equals(UserProfile.loggedInAccount.userNumber.replace("sf" , "")))
                    {
                        // Frees call resources through CallController rather than calling
                        // ConferenceController.reject, and only then pops the screen.
                        CallController.getInstance().freeResources(true);
                        hostActivityInterface.popBackStack(false);

                    }
                }
            }
        });

    }
}
