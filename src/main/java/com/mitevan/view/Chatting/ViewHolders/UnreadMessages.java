/*
 * Chat row that marks the unread-messages divider, inflating a single fixed layout for every view
 * type. Binding does nothing, so the row shows only what the layout itself defines.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;

public class UnreadMessages extends ChatViewHolder {
    public TextView unreadMessages;
    CellActionListener recyclerViewActions;

    public UnreadMessages(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener chatFragment) {
        super(itemView, viewHolderDirection, viewHolderContent, chatFragment);
        this.recyclerViewActions = chatFragment;
        unreadMessages = (TextView) itemView.findViewById(R.id.unread_messages);
    }

    public static View inflateView(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.unread_messages, parent, false);
        return v;
    }

    /**
     * unreadMessages is looked up but never written here, so the divider text comes from the
     * layout alone.
     */
    @Override
    public void setMessage(XmppMessage message) {

    }
}
