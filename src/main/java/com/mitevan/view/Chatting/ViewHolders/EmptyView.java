/*
 * Blank chat row: inflateView creates a plain View of wrap-content width and a fixed 98dp height,
 * which leaves a gap in the list. Binding defers entirely to the base setMessage, so the base
 * class would still derive media flags if this holder were built with MEDIA content.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.CellActionListener;

public class EmptyView extends ChatViewHolder {

    public static View inflateView(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                AndroidUtilities.dp(98));
        view.setLayoutParams(params);
        return view;
    }
    Context context;
    CellActionListener recyclerViewActions;

    public EmptyView(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener recyclerViewActions) {
        super(itemView, viewHolderDirection, viewHolderContent, recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;
        // Context comes from the item view here, whereas the base class takes it from the
        // fragment.
        context = itemView.getContext();
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
    }
}
