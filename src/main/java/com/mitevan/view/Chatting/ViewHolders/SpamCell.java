/*
 * Row holder that offers two buttons for a chat from an unknown sender, one to block the sender
 * and one to add them to contacts. Both buttons route clicks to onClick, which first lets the
 * listener handle them and otherwise calls the matching ChatFragment action.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitevan.R;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;

public class SpamCell extends ChatViewHolder implements  View.OnClickListener{
    Context context;
    public Button blockSpam,addToContact;


    CellActionListener recyclerViewActions;

    public static View inflateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spam_bubble_chat, parent, false);
        return view;
    }


    /**
     * Registering this holder as the click listener of both buttons ties their clicks to onClick
     * below.
     */
    public SpamCell(View itemView, ViewHolderDirection direction,ViewHolderContent content, CellActionListener viewActions) {
        super(itemView, direction,content, viewActions);
        this.recyclerViewActions = viewActions;
        blockSpam = (Button) itemView.findViewById(R.id.blockSpam);
        addToContact = (Button) itemView.findViewById(R.id.addToAddressBookSpam);
        blockSpam.setOnClickListener(this);
        addToContact.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The cast runs before the null check, so the listener given to the constructor must be a
        // ChatFragment or null, otherwise each click throws ClassCastException.
        ChatFragment fragment =(ChatFragment)recyclerViewActions;
        // The listener gets the click first with the row's layout position; the fragment actions
        // run only when it returns false, or when no listener is set.
        if(recyclerViewActions == null || !recyclerViewActions.listItemOnClick(view,getLayoutPosition())){

            if(view.getId() == R.id.blockSpam) {

                fragment.blockSpam();
            }else if(view.getId() == R.id.addToAddressBookSpam){

                fragment.addContactToAddressBook();
            }
        }
    }
}
