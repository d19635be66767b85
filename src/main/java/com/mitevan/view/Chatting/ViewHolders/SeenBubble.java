/*
 * Row holder for the seen marker in a chat. It caches an icon, a text view, the listener and the
 * Context, and binding is left entirely to ChatViewHolder.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;

public class SeenBubble extends ChatViewHolder {

    Context context;

    public TextView lastBubble;
    public ImageView cardIcon;
    CellActionListener recyclerViewActions;

    /**
     * The viewType argument is ignored; every call inflates the same layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.seen_bubble , parent, false);
        return view;
    }


    /**
     * The Context comes from itemView, so it belongs to whatever context inflated the row.
     */
    public SeenBubble(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);
        this.recyclerViewActions = viewActions;

        context = itemView.getContext();

        cardIcon   = (ImageView) itemView.findViewById(R.id.card_icon);
        lastBubble = (TextView) itemView.findViewById(R.id.last_bubble);

    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
    }

}
