/*
 * Lists a contact's address entries in a RecyclerView, one row each from the contact_phone_details
 * layout. setData fills the adapter's own list, and onBindViewHolder shows each entry's value and
 * its localized typeAddress label, using the fragment only for its Context. The first row shows
 * the home icon and hides the separator, and every later row hides the icon and shows the
 * separator, so the icon marks the top of the group. setData only replaces the list contents, so a
 * caller that changes data after display has to notify the adapter itself.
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

public class ContactDetailsAddressAdapter extends RecyclerView.Adapter<ContactDetailsAddressAdapter.CustomViewHolder> {

    /**
     * Owned by the adapter; setData copies entries in, so later changes to the caller's list do
     * not show here.
     */
    ArrayList<ContactDetails> contactDetails = new ArrayList<>();
    /**
     * Used only to get the Context for the label lookup while binding.
     */
    BaseFragment contactFragment;


    public ContactDetailsAddressAdapter(BaseFragment fragment) {
        contactFragment = fragment;
    }

    /**
     * Clears, then appends each entry in order, keeping duplicates and nulls; an empty list leaves
     * the adapter empty, and a null argument throws NullPointerException in the loop.
     */
    public void setData(ArrayList<ContactDetails> data) {
        contactDetails.clear();
        for (ContactDetails contactDetail : data) {
            contactDetails.add(contactDetail);
        }
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for positions outside 0 to size minus 1.
     */
    public ContactDetails getItem(int position) {
        return contactDetails.get(position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // With a null root, the row's own layout attributes are not resolved against the
        // RecyclerView parent.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.contact_phone_details, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        final ContactDetails contactDetail = getItem(i);

        // Skips entries that setData copied in as null, leaving the recycled row's old contents.
        if (contactDetail != null) {
            customViewHolder.phoneNumber.setText(contactDetail.value);
            String contactType = ContactDetails.getAddressString(contactDetail.typeAddress, contactFragment.getContext());
            customViewHolder.phoneType.setText(contactType);
            // Set on every bind; the position check below decides whether it is visible.
            customViewHolder.addressImage.setImageResource(R.drawable.home_icon);
            // Both branches set both views because holders are recycled; with three addresses, row
            // 0 shows the icon and rows 1 and 2 show separators, and a holder reused from row 0
            // loses its icon.
            if(i==0) {
                customViewHolder.addressImage.setVisibility(View.VISIBLE);
                customViewHolder.separator.setVisibility(View.GONE);
            }else{
                customViewHolder.addressImage.setVisibility(View.GONE);
                customViewHolder.separator.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * The id equals the position, so an entry's id changes whenever its position changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return (contactDetails != null) ? contactDetails.size() : 0;
    }

    public void onItemClick(ContactDetails contactDetail, String address) {

    }

    /**
     * Caches the row's views; the phone layout's number, type and call views hold the address
     * text, its label and the icon.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView phoneNumber;
        TextView phoneType;
        ImageView addressImage;
        TextView separator;

        public CustomViewHolder(View view) {
            super(view);
            phoneNumber = (TextView) view.findViewById(R.id.number);
            phoneType = (TextView) view.findViewById(R.id.type);
            addressImage = (ImageView) view.findViewById(R.id.call);
            separator = (TextView) view.findViewById(R.id.separator);

        }

        @Override
        public void onClick(View v) {//no action required
        }
    }

}
