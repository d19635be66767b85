/*
 * Shows the dialer's contact list, with each row holding the name, the jid as the number, and a
 * generated text avatar. setData replaces the contents and refreshes the list. Rows are inflated
 * in onCreateViewHolder and filled in onBindViewHolder from the adapter's own list. Tapping a name
 * reports the row's position to the RecyclerViewActions callback and makes the fragment's keypad
 * and shadow visible again.
 */
package com.mitevan.view.NewDialer;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class NewDialerContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps its own list, and setData copies the elements into it, so later changes to
     * the caller's list object do not affect the rows.
     */
    ArrayList<Contact> contacts = new ArrayList<>();
    Drawable placeHolder;
    /**
     * Holds whichever holder was bound most recently, and each bind overwrites it.
     */
    public ViewHolder viewHolder;
    NewDialerFragment newDialerFragment;
    NewDialerFragment context;
    RecyclerViewActions recyclerViewActions;

    public NewDialerContactAdapter( NewDialerFragment newDialerFragment, RecyclerViewActions recyclerViewActions) {
        this.newDialerFragment = newDialerFragment;
        context = newDialerFragment;
        this.recyclerViewActions = recyclerViewActions;
    }

    public void setData(ArrayList<Contact> data) {
        // Passing null data leaves the list empty, and the RecyclerView still refreshes.
        contacts.clear();
        if (data != null) {
            for (Contact contactInfo : data) {
                contacts.add(contactInfo);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dialer_contact_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewHolder = (ViewHolder) holder;
        try {
            Contact contactInfo = getItem(position);
            // A new 47dp square avatar is built from the name and jid on every bind. It is used
            // only for this row.
            placeHolder= ImageLoader.textDrawable(contactInfo.name, contactInfo.jid, AndroidUtilities.dp(47), AndroidUtilities.dp(47), true, false, false);

            viewHolder.contactName.setText(contactInfo.name);
            viewHolder.contactNumber.setText(contactInfo.jid);
            viewHolder.contactPicture.setImageDrawable(placeHolder);
        }
        catch(Exception exc){
            Log.exception(exc);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView contactName, contactNumber;
        public RoundedImageView contactPicture;

        public ViewHolder(View itemView) {
            super(itemView);

            contactName = (TextView) itemView.findViewById(R.id.contact_name);
            contactNumber = (TextView) itemView.findViewById(R.id.contact_number);
            contactPicture = (RoundedImageView) itemView.findViewById(R.id.contact_picture);

            contactName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition is read at click time, so it reflects the row's
                        // current place even after the data has changed.
                        recyclerViewActions.listItemOnClick(view, getLayoutPosition(), false);
                        newDialerFragment.newKeyPad.setVisibility(View.VISIBLE);
                        newDialerFragment.shadowUp.setVisibility(View.VISIBLE);
                    }
            });
        }

        /**
         * This method is empty; clicks are handled only by the listener attached to contactName.
         */
        @Override
        public void onClick(View view) {

        }
    }
}
