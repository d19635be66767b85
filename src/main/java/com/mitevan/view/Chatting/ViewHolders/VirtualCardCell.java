/*
 * Chat row holder for a shared contact card. It picks one of three layouts by view type and shows
 * the card's contact name once the message has a local file and a parsed card. A tap on the bubble
 * stops media playback, offers the tap to the row listener, and otherwise opens a details screen
 * for the card's local file. The listener given to the constructor is cast to ChatFragment on
 * every click, so it must be one.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.mitevan.view.VirtualCardDetails;

public class VirtualCardCell extends ChatViewHolder implements View.OnClickListener{

    public TextView contact_name;
    public TextView bubble;
    public TextView virtual_card;
    CellActionListener recyclerViewActions;
    public Context context;

    public static View inflateView(ViewGroup parent, int viewType) {
        // VIRTUAL_CARD_OUTGOING gets the outgoing layout and VIRTUAL_CARD_INCOMING_SINGLE gets the
        // single incoming layout. Any other view type falls through to the group incoming layout.
        return viewType == ChatRecyclerAdapter.VIRTUAL_CARD_OUTGOING ? LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_card_outgoing_chat,
                parent, false) :
                (viewType == ChatRecyclerAdapter.VIRTUAL_CARD_INCOMING_SINGLE) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_card_incoming_chat_single,
                        parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_card_incoming_chat_group,
                        parent, false);
    }

    public VirtualCardCell(View itemView, ViewHolderDirection type, ViewHolderContent newcontent, CellActionListener recyclerViewActions) {
        super(itemView, type, newcontent, recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;
        context  = itemView.getContext();

        contact_name = (TextView) itemView.findViewById(R.id.contact_name);
        bubble = (TextView) itemView.findViewById(R.id.last_bubble);
        // The holder itself, through its superclass, acts as the click, long-click and touch
        // listener for the bubble.
        bubble.setOnClickListener(this);
        bubble.setOnLongClickListener(this);
        bubble.setOnTouchListener(this);
    }

    @Override
    public void setMessage(XmppMessage xmppMessage){
        super.setMessage(xmppMessage);

        // The name is set only when the media content, its local file and the parsed card are all
        // present. Otherwise the text is cleared, so a recycled holder does not keep the name from
        // an earlier message.
        if(xmppMessage.mediaContent != null && xmppMessage.mediaContent.firstLocalLocation != null && xmppMessage.vcardFile != null)
            contact_name.setText(xmppMessage.vcardFile.contactName);
        else
            contact_name.setText("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is expected to be the ChatFragment that hosts the list; any other
        // implementation makes this cast throw.
        ChatFragment chatFragment = (ChatFragment) recyclerViewActions;
        chatFragment.stopMediaPlayer();
        // The listener gets the first chance at the tap. If it returns true, the tap counts as
        // handled and no details screen opens.
        if(!(recyclerViewActions != null && recyclerViewActions.listItemOnClick(v, getLayoutPosition()))){
            if(v.getId() == R.id.last_bubble){
                if(xmppMessage != null && xmppMessage.mediaContent != null && xmppMessage.mediaContent.firstLocalLocation != null){
        chatFragment.hostActivityInterface.addFragment(VirtualCardDetails.newInstance(xmppMessage.mediaContent.firstLocalLocation), true, false);
                }
            }
        }

    }
}
