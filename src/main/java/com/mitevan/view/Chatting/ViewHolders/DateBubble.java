/*
 * Date header row: inflateView builds it from the date_bubble layout without attaching it to the
 * parent. setMessage only writes the message's preformatted stringDate, skipping all of the base
 * class's media flag handling.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;

public class DateBubble extends ChatViewHolder {

    public TextView date;
    CellActionListener recyclerViewActions;

    public static View inflateView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.date_bubble, parent, false);
    }

    public DateBubble(View itemView, ViewHolderDirection viewHolderDirection,
                      ViewHolderContent viewHolderContent, CellActionListener recyclerViewActions) {
        super(itemView, viewHolderDirection, viewHolderContent, recyclerViewActions);

        this.recyclerViewActions = recyclerViewActions;
        // This looks up its own date view whatever the content kind, whereas the base constructor
        // skips its own lookup for SECTION rows.
        date = (TextView) itemView.findViewById(R.id.date);

    }

    @Override
    public void setMessage(XmppMessage message) {
        date.setText(message.stringDate);
    }
}
