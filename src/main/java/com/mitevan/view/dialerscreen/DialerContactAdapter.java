/*
 * Backs the dialer's contact list: setData fills the adapter's own list, and each row shows a
 * name, a formatted number and a picture. Tapping a row reports its position to
 * RecyclerViewActions and then makes the fragment's newKeyPad visible. Binding builds a
 * placeholder, which is the avatar drawable when the fragment has a context and a text drawable
 * otherwise, and loads the contact's stored picture when a second local location exists. Any
 * exception while binding is logged, and the row keeps its previous content.
 */
package com.mitevan.view.dialerscreen;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

/**
 * Adapter for {@link DialerFragment}
 */
public class DialerContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final DialerFragment dialerFragment;
    private final RecyclerViewActions recyclerViewActions;
    /**
     * The adapter owns this list; setData copies entries into it rather than keeping the caller's
     * list, so later changes to that list reach the adapter only through another setData call.
     */
    private final ArrayList<Contact> contacts = new ArrayList<>();

    public DialerContactAdapter(DialerFragment dialerFragment, RecyclerViewActions recyclerViewActions) {
        this.dialerFragment = dialerFragment;
        this.recyclerViewActions = recyclerViewActions;
    }

    public void setData(ArrayList<Contact> contacts) {

        // A null argument is ignored and the current rows stay in place, while an empty list
        // clears them.
        if (contacts != null) {
            int size = contacts.size();

            this.contacts.clear();

            notifyItemRangeChanged(0, size);
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }
    }

    /**
     * Clicks are handled by the lambda set on the row view in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final TextView contactName;
        public final TextView contactNumber;
        public final RoundedImageView contactPicture;

        public ViewHolder(View view) {
            super(view);
            contactName = view.findViewById(R.id.contact_name);
            contactNumber = view.findViewById(R.id.contact_number);
            contactPicture = view.findViewById(R.id.contact_picture);

            view.setOnClickListener(
                (v) -> {
                    // getLayoutPosition gives the row's position in the laid-out list; the
                    // trailing false, null and 0 are the same for every row.
                    recyclerViewActions.listItemOnClick(v, getLayoutPosition(), false, null, 0);
                    dialerFragment.newKeyPad.setVisibility(View.VISIBLE);
                }
            );

        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View contactView = layoutInflater.inflate(R.layout.dialer_contact_item, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try{
            Contact contact = getItem(position);
            Drawable placeHolder;
            // With a context, the generic avatar resource is used; without one, a 47 dp text
            // drawable built from the name and jid stands in.
            if (dialerFragment.getContext() != null) {
                placeHolder = ContextCompat.getDrawable(dialerFragment.getContext(), R.drawable.avatar);
            } else {
                placeHolder = ImageLoader.textDrawable(contact.name,
                        contact.jid,
                        AndroidUtilities.dp(47),
                        AndroidUtilities.dp(47), true, false, false);
            }

            viewHolder.contactName.setText(contact.name);
            // The jid is formatted through the contact_number string resource.
            viewHolder.contactNumber.setText(dialerFragment.getContext().getString(R.string.contact_number, contact.jid));
            // Only secondLocalLocation is checked, and it is prefixed with
            // FilesController.sdCardDirectory to build the path. The image is loaded with the
            // application context rather than the fragment's.
            if (contact.file != null && contact.file.secondLocalLocation != null) {
                String filePath;
                filePath = FilesController.sdCardDirectory + contact.file.secondLocalLocation;
                ImageLoader.loadImage(
                        filePath,
                        contact.file,
                        viewHolder.contactPicture,
                        placeHolder,
                        false,
                        0,
                        BlaBlaApplication.getInstance().getApplicationContext()
                );
            }else{
                viewHolder.contactPicture.setImageDrawable(placeHolder);
            }
        }catch(Exception e){
            Log.exception(e);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Contact getItem(int position) {
        return contacts.get(position);
    }
}
