/*
 * Lists a contact's email entries in a RecyclerView, using the same contact_phone_details row
 * layout as the phone and address lists. setData copies entries into the adapter's own list.
 * onBindViewHolder writes each entry's value, plus a label from ContactDetails.getAddressString
 * for its typeAddress, with the fragment supplying the Context. Only position 0 shows the email
 * icon; every later row shows a separator instead, so one icon heads the whole group. Since
 * setData only swaps the contents, callers must notify the adapter after changing data that is
 * already shown.
 */
package com.mitevan.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;

import java.util.ArrayList;

public class ContactDetailsEmailAdapter extends RecyclerView.Adapter<ContactDetailsEmailAdapter.CustomViewHolder> {

    /**
     * Adapter-owned copy, refilled by setData; the caller's list is not kept.
     */
    ArrayList<ContactDetails> contactDetails = new ArrayList<>();
    /**
     * Held only so the label lookup has a Context.
     */
    BaseFragment contactFragment;


    public ContactDetailsEmailAdapter(BaseFragment fragment) {
        contactFragment = fragment;
    }

    /**
     * Empties the list, then adds each entry in order, duplicates and nulls included; passing null
     * throws NullPointerException.
     */
    public void setData(ArrayList<ContactDetails> data) {
        contactDetails.clear();
        for (ContactDetails contactDetail : data) {
            contactDetails.add(contactDetail);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside the list.
     */
    public ContactDetails getItem(int position) {
        return contactDetails.get(position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Null root: the RecyclerView parent is not used to resolve the row's root layout
        // attributes.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.contact_phone_details, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        final ContactDetails contactDetail = getItem(i);
        // A null entry leaves the recycled holder showing its previous data.
        if (contactDetail != null) {
            customViewHolder.phoneNumber.setText(contactDetail.value);
            // The label comes from typeAddress, so each email entry needs typeAddress set, not
            // type; a null typeAddress gives a null label.
            String contactType = ContactDetails.getAddressString(contactDetail.typeAddress, contactFragment.getContext());
            customViewHolder.phoneType.setText(contactType);
            customViewHolder.emailImage.setImageResource(R.drawable.email_icon);
            // Position 0 shows the icon and hides the separator, and other positions do the
            // reverse; both views are set each time so recycled holders never keep stale
            // visibility.
            if(i==0) {
                customViewHolder.emailImage.setVisibility(View.VISIBLE);
                customViewHolder.separator.setVisibility(View.GONE);
            }else{
                customViewHolder.emailImage.setVisibility(View.GONE);
                customViewHolder.separator.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the position itself, so ids are tied to positions rather than to entries.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return (contactDetails != null) ? contactDetails.size() : 0;
    }

    public void onItemClick(ContactDetails contactDetail, String email) {

    }

    /**
     * Holds references to the row's views; the layout's call image is used to show the email icon.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView phoneNumber;
        TextView phoneType;
        ImageView emailImage;
        TextView separator;

        public CustomViewHolder(View view) {
            super(view);

            phoneNumber = (TextView) view.findViewById(R.id.number);
            phoneType = (TextView) view.findViewById(R.id.type);
            emailImage = (ImageView) view.findViewById(R.id.call);
            separator = (TextView) view.findViewById(R.id.separator);

        }

        @Override
        public void onClick(View v) {//no action required
        }
    }

}
