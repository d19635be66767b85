/*
 * Shows a dialog for one conference room member, with an avatar, name, number and a coloured
 * call-state line, plus kick, chat and close actions. The constructor only stores the context,
 * member and listener. onCreate then inflates the layout, init binds the views and routes all
 * three buttons to onClick, and setData fills the views from the local contact cache, or from the
 * member's jid when no contact is cached. A background thread then fetches the logged-in user's
 * own membership in the same room and posts the result back, so the kick row is shown only to an
 * owner. Builder gathers the same three values, and show() stretches the window to full width.
 */
package com.mitevan.view.ConferenceCalls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class ConferenceMemberOptionsDialog extends Dialog implements View.OnClickListener
{

    Context context ;
    RoomMember member ;
    /**
     * Called from onClick for the kick and chat rows without a null check, so it must be set
     * whenever either row can be clicked.
     */
    ActionListerner listerner ;
    AppCompatImageView statusIcon;
    TextView status , duration ;
    RoundedImageView contactImage ;
    TextView name , number ;
    LinearLayout kick , chat ;
    Button close ;
    /**
     * Created in onCreate, so it posts to the looper of the thread that runs onCreate; the
     * ownership check uses it to change the kick view back on that thread.
     */
    Handler handler ;
    /**
     * Only stores its arguments, since no view exists until onCreate. member must be non-null by
     * then, because setData and the ownership lookup both read it.
     */
    public ConferenceMemberOptionsDialog(@NonNull Context context , RoomMember member , ActionListerner listerner)
    {
        super(context);
        this.context = context ;
        this.member = member ;
        this.listerner = listerner ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conference_member_options_dialog);
        // Not cancelable, so back presses and outside taps leave it open; the close, kick and chat
        // buttons each dismiss it through onClick.
        this.setCancelable(false);
        handler = new Handler();
        // init must run first, because setData writes into the view fields that init binds and
        // those are still null before it.
        init();
        setData();
        // Only the room owner may kick; look up our own membership off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs off the UI thread. The logged-in number has every "sf" removed before it is
                // used as the member id, so "sf555" becomes "555".
                final RoomMember meAsMember = ConferenceController.getInstance().getConferenceMember(member.roomServerId , UserProfile.loggedInAccount.userNumber.replace("sf" , "")) ;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // If we are not listed in the room, meAsMember is null and the kick
                        // button is hidden. The kick button stays in its layout
                        // state until this posted runnable runs.
                        if(meAsMember != null && meAsMember.isOwner == RoomMember.MemberOwnerShipType.OWNER)
                        {
                            kick.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            kick.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();

    }
    /**
     * Binds every view field. Kick, chat and close all share this dialog as their click listener,
     * so onClick tells them apart by view id.
     */
    public void init()
    {
        statusIcon = (AppCompatImageView) findViewById(R.id.ImageBG);
        status = (TextView) findViewById(R.id.status);
        duration = (TextView) findViewById(R.id.duration);
        contactImage = (RoundedImageView) findViewById(R.id.contactImage);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
        kick = (LinearLayout) findViewById(R.id.kick);
        kick.setOnClickListener(this);
        chat = (LinearLayout) findViewById(R.id.chat);
        chat.setOnClickListener(this);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);
    }
    /**
     * Prefers the cached contact: its name, a 100dp text placeholder, and the stored image when a
     * second local location exists. Without a contact, the raw jid serves as the name, the
     * placeholder text and the number, so jid "12345" shows as name "12345" and number "+12345".
     */
    public void setData()
    {
        Contact contact = ContactsController.getInstance().getContactFromLocalArray(member.memberJid);
        if(contact != null)
        {
            Drawable placeholder = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(100), AndroidUtilities.dp(100), true, false, false);
            if (contact.file != null && contact.file.secondLocalLocation != null)
            {
                ImageLoader.loadImage((contact.file.secondLocalLocation), contact.file, contactImage, placeholder,true,0,context);
            }
            else
            {
                contactImage.setImageDrawable(placeholder);
            }
            name.setText(contact.getName());
            number.setText("+" + contact.jid);
        }
        else
        {
            Drawable placeholder = ImageLoader.textDrawable(member.memberJid, member.memberJid, AndroidUtilities.dp(100), AndroidUtilities.dp(100), true, false, false);
            contactImage.setImageDrawable(placeholder);
            name.setText(member.memberJid);
            number.setText("+" + member.memberJid);
        }
        // Each recognised status sets the icon, the label and one colour shared by the status and
        // duration text. Any status other than IN_CALL, MUTED, RINGING or BUSY falls through to
        // the offline look.
        if(member.status == RoomMember.RoomMemberStatus.IN_CALL)
        {
            statusIcon.setImageResource(R.drawable.active_icon);
            status.setText(context.getString(R.string.active));
            status.setTextColor(0xFF8CC63F);
            duration.setTextColor(0xFF8CC63F);
        }
        else if(member.status == RoomMember.RoomMemberStatus.MUTED)
        {
            statusIcon.setImageResource(R.drawable.conference_muted_status_icon);
            status.setText(context.getString(R.string.muted));
            status.setTextColor(0XFF0170BC);
            duration.setTextColor(0XFF0170BC);
        }
        else if(member.status == RoomMember.RoomMemberStatus.RINGING)
        {
            statusIcon.setImageResource(R.drawable.conference_ringing_status_icon);
            status.setText(context.getString(R.string.ringing));
            status.setTextColor(0xFFF05B26);
            duration.setTextColor(0xFFF05B26);
        }
        else if(member.status == RoomMember.RoomMemberStatus.BUSY)
        {
            statusIcon.setImageResource(R.drawable.busy_icon);
            status.setText(context.getString(R.string.busy));
            status.setTextColor(0xFFED393F);
            duration.setTextColor(0xFFED393F);

        }
        else
        {
            statusIcon.setImageResource(R.drawable.offline_icon);
            status.setText(context.getString(R.string.offline));
            status.setTextColor(0xFF8E8E8E);
            duration.setTextColor(0xFF8E8E8E);
        }

    }

    /**
     * Kick and chat notify the listener before dismissing, so the listener runs while the dialog
     * is still showing; close only dismisses.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.kick :
                this.listerner.onKickButtonClicked();
                this.dismiss();
                break ;
            case R.id.chat :
                this.listerner.onChatButtonClicked();
                this.dismiss();
                break;
            case R.id.close :
                this.dismiss();
                break ;
            default:
                break;

        }
    }

    /**
     * Collects the context, member and listener through chained setters. build() does no checks,
     * so any value never set reaches the constructor as null.
     */
    public static class Builder
    {
        public Context context ;
        public RoomMember member ;
        public ActionListerner listener ;
        public Builder()
        {

        }
        public Builder context(Context context)
        {
            this.context = context ;
            return this ;
        }

        public Builder member(RoomMember member)
        {
            this.member = member ;
            return this ;
        }

        public Builder listener(ActionListerner listener)
        {
            this.listener = listener ;
            return this ;
        }

        public ConferenceMemberOptionsDialog build()
        {
            return new ConferenceMemberOptionsDialog(this.context , this.member , this.listener) ;
        }

    }


    public interface ActionListerner
    {
        public void onKickButtonClicked() ;
        public void onChatButtonClicked() ;

    }

    /**
     * Copies the window's current attributes, changes only the width to fill the parent and the
     * height to wrap content, and writes them back, so all other attributes keep their values. The
     * window background is then made transparent.
     */
    @Override
    public void show()
    {
        super.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

}
