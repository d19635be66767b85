/*
 * Backs the forward screen's contact list with checkable rows and a text filter. Rows come from
 * setData, which the loader fills from received and which publishResults fills from filter
 * results; received itself is not altered, so every search starts from the full list. Check state
 * lives in two places: myChecked, keyed by jid, and the static
 * ForwardFragment.selectedParticipants. toggleChecked updates the two together, and getView copies
 * selectedParticipants back into myChecked for each row it draws.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Contact;
import com.mitevan.utilities.AlbumView.CheckBox;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectContactsForwardAdapter extends ArrayAdapter<Contact> {

    Activity context;
    /**
     * Full unfiltered list the filter searches; it is set from outside by the loader thread and is
     * null until then.
     */
    ArrayList<Contact> received;
    int activityView;
    Drawable placeHolderSingle;
    /**
     * When true the row checkbox is hidden; SelectContactsFragment passes false, so its rows show
     * the checkbox.
     */
    boolean isMatchs;
    WeakReference<SelectContactsForward.SelectContactsFragment> selectBlaBlaContacts;

    public SelectContactsForwardAdapter(Activity context, int layout,
                                        SelectContactsForward.SelectContactsFragment selectBlaBlaContact, boolean matchs) {
        // The two-argument ArrayAdapter constructor gives the adapter its own empty item list,
        // separate from received, so clear() in setData never empties received.
        super(context, layout);
        activityView = 0;
        this.context = context;
        this.isMatchs = matchs;
        selectBlaBlaContacts = new WeakReference<>(selectBlaBlaContact);
    }

    /**
     * Replaces all rows: clear() then one add per contact, each add notifying observers by
     * ArrayAdapter default. A null list leaves the adapter empty. Each contact is marked
     * participantType 1 in place, so received and userContacts, which hold the same objects, see
     * the change too.
     */
    public void setData(ArrayList<Contact> data) {
        clear();
        if (data != null) {
            for (Contact contactInfo : data) {
                contactInfo.participantType = 1;
                add(contactInfo);
            }
        }
    }

    /**
     * Checked state per jid; a missing entry counts as unchecked in toggleChecked and
     * getCheckedItems.
     */
    private HashMap<String, Boolean> myChecked = new HashMap<>();

    /**
     * Flips the row's state by jid: missing or false becomes true and the contact is added to
     * ForwardFragment.selectedParticipants; true becomes false and the jid is removed from it.
     * position indexes the currently shown, possibly filtered, rows.
     */
    public void toggleChecked(int position) {
        String itemJid = getItem(position).jid;
        ForwardFragment currentContext = (ForwardFragment) context;
        if (myChecked.get(itemJid) != null && myChecked.get(itemJid)) {
            myChecked.put(itemJid, false);
            ForwardFragment.selectedParticipants.remove(itemJid);
        } else {
            myChecked.put(itemJid, true);
            ForwardFragment.selectedParticipants.put(itemJid, getItem(position));
        }
        notifyDataSetChanged();
    }

    public ArrayList<Contact> getCheckedItems() {
        ArrayList<Contact> myCheckedItems = new ArrayList<>();
        // Only rows currently in the adapter are scanned, so checked contacts hidden by a filter
        // are not returned.
        for (int i = 0; i < getCount(); i++) {
            if (myChecked.get(getItem(i).jid) != null && myChecked.get(getItem(i).jid))
                myCheckedItems.add(getItem(i));
        }

        return myCheckedItems;
    }

    public void setItemsChecked(ArrayList<Contact> returnedlist) {
        // Marks each jid checked in myChecked only; the next getView for that row overwrites the
        // entry from ForwardFragment.selectedParticipants.
        for (int i = 0; i < returnedlist.size(); i++) {
            myChecked.put(returnedlist.get(i).jid, true);
        }
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        try {
            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.select_blabla_contacts,
                        parent, false);

                // The checkbox is built in code rather than from the layout; its size, offset and
                // colour are set once per new row and stay with the row when it is recycled.
                CheckBox myCheckBox = new CheckBox(context,
                        R.drawable.check_item);
                myCheckBox.setSize(30);
                myCheckBox.setCheckOffset(AndroidUtilities.dp(1));
                myCheckBox.setDrawBackground(true);
                myCheckBox.setColor(0xffEB306F);
                // The cast needs the row layout's root to be a RelativeLayout.
                RelativeLayout listentry = (RelativeLayout) rowView;
                listentry.addView(myCheckBox);
                // addView generates RelativeLayout params for the child, so this cast only works
                // after the addView above.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myCheckBox.getLayoutParams();
                // A 25dp square, placed on the left with an 18dp margin for Arabic and on the
                // right otherwise.
                layoutParams.width = AndroidUtilities.dp(25);
                layoutParams.height = AndroidUtilities.dp(25);

                if (AndroidUtilities.isArabic()) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.contact_number);
                    layoutParams.leftMargin = AndroidUtilities.dp(18);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.contact_number);
                    layoutParams.rightMargin = AndroidUtilities.dp(18);
                }

                myCheckBox.setLayoutParams(layoutParams);

                if (!isMatchs)
                    myCheckBox.setVisibility(View.VISIBLE);
                else
                    myCheckBox.setVisibility(View.GONE);

                // The holder caches child lookups in the row's tag, so recycled rows skip
                // findViewById.
                final ViewHolder viewHolder = new ViewHolder();

                viewHolder.contactName = (TextView) rowView
                        .findViewById(R.id.contact_name);
                viewHolder.contactNumber = (TextView) rowView
                        .findViewById(R.id.contact_number);
                viewHolder.contactImage = (ImageView) rowView
                        .findViewById(R.id.contact_picture);
                viewHolder.checkedImage = myCheckBox;
                rowView.setTag(viewHolder);
            }


            final ViewHolder holder = (ViewHolder) rowView.getTag();
            Contact contactInfo = getItem(position);
            holder.contactName.setText(contactInfo.getName());
            // The number is the jid with a plus prefix, so jid 15550100 reads +15550100.
            holder.contactNumber.setText("+" + contactInfo.jid);

            // A 55dp letter placeholder is built on every bind; it is either shown directly or
            // passed to loadImage.
            placeHolderSingle =  ImageLoader.textDrawable(contactInfo.getName(), contactInfo.jid, AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);

            // The image is loaded only when the contact has a file with a secondLocalLocation;
            // otherwise the placeholder alone is shown.
            if (contactInfo.file != null && contactInfo.file != null && contactInfo.file.secondLocalLocation != null)
                ImageLoader.loadImage(contactInfo.file.secondLocalLocation, contactInfo.file, holder.contactImage, placeHolderSingle, true, 0, context);
            else
                holder.contactImage.setImageDrawable(placeHolderSingle);


            // ForwardFragment.selectedParticipants decides the drawn state, and myChecked is
            // updated to match, so a later toggleChecked starts from what is on screen.
            if (ForwardFragment.selectedParticipants.containsKey(contactInfo.jid)) {
                holder.checkedImage.setChecked(true, true);
                myChecked.put(contactInfo.jid, true);
            } else {
                holder.checkedImage.setChecked(false, false);
                myChecked.put(contactInfo.jid, false);
            }
        } catch (Exception e) {
            // Any exception is logged, and the row is returned bound only as far as it got.
            Log.exception(e);
        }
        return rowView;
    }

    static class ViewHolder {

        public TextView contactName;
        public TextView contactNumber;
        public ImageView contactImage;
        public CheckBox checkedImage;

    }

    /**
     * One filter instance serves every search on this adapter.
     */
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if (received == null)
                results = null;
            else {
                results = new FilterResults();
                int count = received.size();
                final ArrayList<Contact> nlist = new ArrayList<>(count);

                if (constraint == null || constraint.length() == 0) {
                    results.count = received.size();
                    results.values = received;
                } else {
                    for (int i = 0; i < count; i++) {
                        String nameNormal = "";
                        String numberArabic = "";
                        if (received.get(i).name != null)
                            nameNormal = received.get(i).name.toLowerCase();
                        // The jid's Western digits are rewritten as Arabic-Indic digits before
                        // matching: with name Ann and jid 12, the searched text is ann followed by
                        // the Arabic-Indic digits one and two. It matches the constraint an or the
                        // Arabic-Indic one, but not the Western 12.
                        if (received.get(i).jid != null)
                            numberArabic = received.get(i).jid.replaceAll("1", "\u0661").replaceAll("2", "\u0662").replaceAll("3", "\u0663").replaceAll("4", "\u0664").replaceAll("5", "\u0665").replaceAll("6", "\u0666").replaceAll("7", "\u0667").replaceAll("8", "\u0668").replaceAll("9", "\u0669").replaceAll("0", "\u0660");
                        String contactPhoneAndName = nameNormal + " " + numberArabic;

                        // The constraint is lowercased too, so name matching ignores case; it is a
                        // plain substring test anywhere in the name or number.
                        if (contactPhoneAndName.contains(constraint.toString().toLowerCase())) {
                            nlist.add(received.get(i));
                        }
                    }

                    results.values = nlist;
                    results.count = nlist.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            if (results == null)
                return;
            // Runs on the main thread and replaces the rows through setData; with an empty
            // constraint this passes received, which stays intact because the adapter keeps its
            // own item list.
            ArrayList<Contact> data = (ArrayList<Contact>) results.values;
            setData(data);
        }
    }
}
