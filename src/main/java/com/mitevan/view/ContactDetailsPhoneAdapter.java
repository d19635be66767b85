/*
 * Lists a contact's phone numbers in a RecyclerView, each row showing the number and a localized
 * type label, and opens a MobileNumberActionDialog for the tapped number. Rows read from the
 * adapter's own list, filled by setData. The host fragment supplies both the context for type
 * labels and the fragment manager that shows the dialog.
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

public class ContactDetailsPhoneAdapter extends RecyclerView.Adapter<ContactDetailsPhoneAdapter.CustomViewHolder>{

    ArrayList<ContactDetails> contactDetails = new ArrayList<>();
    /**
     * Host fragment; row taps cast it to ContactOtherNumbersFragment to read the contact name, so
     * taps need it to be one.
     */
    BaseFragment contactFragment;

    public ContactDetailsPhoneAdapter(BaseFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    /**
     * Clears the held list and copies every element of items into it, so later changes to the
     * caller's list do not reach the adapter; a null items throws NullPointerException after the
     * list is already cleared.
     */
    public void setData(ArrayList<ContactDetails> items) {
        contactDetails.clear();
        for (ContactDetails item : items) {
            contactDetails.add(item);
        }
    }

    public ContactDetails getItem(int position) {
        return contactDetails.get(position);
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_phone_details, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        ContactDetails contact = getItem(position);
        if (contact != null) {
            customViewHolder.phoneNumber.setText(contact.value);
            // The type code is turned into display text with the host fragment's context.
            String contactType= ContactDetails.getValueString(contact.type, contactFragment.getContext());
            customViewHolder.phoneType.setText(contactType);
            // The first row carries the call icon and no separator, every later row the reverse;
            // holders are reused, so both branches must set both visibilities.
            if(position==0){
                customViewHolder.callImage.setVisibility(View.VISIBLE);
                customViewHolder.separator.setVisibility(View.GONE);
            }else{
                customViewHolder.callImage.setVisibility(View.GONE);
                customViewHolder.separator.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onItemClick(ContactDetails contact, String url) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return contactDetails != null ? contactDetails.size() : 0;
    }

      class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView phoneType;
        TextView phoneNumber;
        ImageView callImage;
        TextView separator;

        public CustomViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            phoneNumber = (TextView) view.findViewById(R.id.number);
            phoneType = (TextView) view.findViewById(R.id.type);
            callImage = (ImageView) view.findViewById(R.id.call);
            separator = (TextView) view.findViewById(R.id.separator);

        }

        /**
         * getLayoutPosition indexes the same held list that binding used, so the dialog gets the
         * number shown in the tapped row.
         */
        @Override
        public void onClick(View v) {
            MobileNumberActionDialog mobileNumberDialog = new MobileNumberActionDialog();
            mobileNumberDialog.mobileNumber =getItem(getLayoutPosition()).value;
            mobileNumberDialog.name =((ContactOtherNumbersFragment) contactFragment).contact.name;
            mobileNumberDialog.show(contactFragment.getChildFragmentManager(), null);
        }
    }
}
