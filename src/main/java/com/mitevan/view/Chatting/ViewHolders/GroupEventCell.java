/*
 * Draws a centred group-event line, such as a membership change, rather than a chat bubble.
 * inflateView chooses the outgoing layout or the incoming group layout. setMessage renders the
 * event text as HTML and picks an incoming or outgoing rectangle background from the message type.
 * Clicks on the text go to the onClick inherited from ChatViewHolder.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

public class GroupEventCell extends ChatViewHolder implements View.OnClickListener{

    public static View inflateView(ViewGroup parent, int viewType) {

        if (viewType == ChatRecyclerAdapter.GROUP_EVENT_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.group_event_outgoing, parent, false);
        // Every view type except GROUP_EVENT_OUTGOING gets the incoming group layout.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.group_event_incoming_group, parent, false);

    }

    CellActionListener recyclerViewActions;
    Context context ;
    public TextView eventBody ;
    public GroupEventCell(View view, ViewHolderDirection direction , ViewHolderContent content, CellActionListener actionListener) {
        super(view, direction,content,actionListener);
        recyclerViewActions = actionListener;

        this.context = view.getContext();
        eventBody = (TextView) view.findViewById(R.id.last_bubble);
        eventBody.setOnClickListener(this);

    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        // The event string comes back as HTML and is parsed, so tags in it render as formatting.
        eventBody.setText(Html.fromHtml(XmppMessage.getAppropriateEventStringsHTML(message,false)));
        // type 1 is an incoming message
        if(message.type == 1)
            eventBody.setBackgroundResource(R.drawable.incoming_rect_selector);
        else
            eventBody.setBackgroundResource(R.drawable.outgoing_rect_selector);

    }
}
