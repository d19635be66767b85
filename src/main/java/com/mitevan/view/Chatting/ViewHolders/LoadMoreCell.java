/*
 * Holds the row shown while older messages load. It inflates the same animation layout for every
 * view type and binds its Lottie view. It shows no message data.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.CellActionListener;

public class LoadMoreCell extends ChatViewHolder {

    public static View inflateView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_animation, parent, false);
    }

    CellActionListener recyclerViewActions ;
    public LottieAnimationView loadMoreAnimation ;

    public LoadMoreCell(View itemView, ViewHolderDirection direction , ViewHolderContent content, CellActionListener actionListener) {
        super(itemView, direction,content,actionListener);
        this.recyclerViewActions = actionListener;
        loadMoreAnimation = (LottieAnimationView) itemView.findViewById(R.id.load_more_animation);

    }

    /**
     * Empty and does not call super, so none of ChatViewHolder's message binding runs for this
     * row.
     */
    @Override
    public void setMessage(XmppMessage message) {

    }
}
