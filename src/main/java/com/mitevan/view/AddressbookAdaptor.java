/*
 * List adapter that shows address-book contacts and filters them by text. It keeps the full
 * contacts list and a viewed list; counts, items and rows come from the viewed list, and the
 * filter rebuilds it from the full list on each query and then refreshes the view. Each row shows
 * the name and the number with a plus sign, or the number alone when the name is just the number.
 * Its picture is loaded from a local file or falls back to a generated text placeholder.
 */
package com.mitevan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

import java.util.ArrayList;

public class AddressbookAdaptor extends BaseAdapter implements Filterable {

    Context context;
    /**
     * Full source list, read by every filter pass.
     */
    ArrayList<Contact> contacts;
    /**
     * List actually displayed; replaced by publishResults after each filter pass.
     */
    ArrayList<Contact> viewedContacts;
    ViewHolder viewHolder;
    ItemFilter filter = new ItemFilter();

    public AddressbookAdaptor(ArrayList<Contact> contacts, ArrayList<Contact> viewedContacts, Context context) {
        this.contacts = contacts;

        // With no viewed list given, the viewed list starts as the very same object as the full
        // list.
        if (viewedContacts != null) {
            this.viewedContacts = viewedContacts;
        } else {
            this.viewedContacts = contacts;
        }

        this.context = context;
    }

    public int getCount() {
        return viewedContacts.size();
    }

    public Contact getItem(int position) {
        return viewedContacts.get(position);
    }

    public long getItemId(int position) {
        // The id is the position in the current viewed list, so it changes when filtering removes
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mainView = convertView;
        try {
            // Holder pattern: views are inflated and looked up once per new row, the holder is
            // stored in the tag, and recycled rows reuse it.
            if (mainView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mainView = vi.inflate(R.layout.addressbook_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.contactPicture = (RoundedImageView) mainView.findViewById(R.id.contactPicture);
                viewHolder.contactName = (TextView) mainView.findViewById(R.id.contactName);
                viewHolder.contactNumber = (TextView) mainView.findViewById(R.id.contactNumber);
                viewHolder.points = (TextView) mainView.findViewById(R.id.points);

                mainView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) mainView.getTag();
            Contact contact = getItem(position);

            // When the name with plus signs removed equals the jid, the name is just the number,
            // so it is shown once as the title: name "+123" with jid "123" shows "+123" and an
            // empty second line.
            if (contact.jid.equals(contact.getName().replace("+", ""))) {
                viewHolder.contactName.setText("+" + contact.jid);
                viewHolder.contactNumber.setText("");


            } else {
                viewHolder.contactName.setText(contact.name);
                viewHolder.contactNumber.setText("+" + contact.jid);
            }

            // INVISIBLE keeps the points view's space in the layout, so rows keep the same shape.
            viewHolder.points.setVisibility(View.INVISIBLE);

            // A 50dp square placeholder is built for every row and used either as the loader's
            // placeholder or directly.
            Drawable placeHolderImage = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);

            // Only a file with a second local location is loaded; otherwise the placeholder is
            // set, which also replaces any image left on a recycled row.
            if (contact.file!= null && contact.file.secondLocalLocation != null) {
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, viewHolder.contactPicture, placeHolderImage, true, 0, context);
            } else {
                viewHolder.contactPicture.setImageDrawable(placeHolderImage);
            }

        } catch (Exception ex) {
            // A failure while binding one row is logged and the row is returned as far as it got,
            // so the list keeps drawing.
            Log.exception(ex);
        }

        return mainView;
    }

    static class ViewHolder {
        RoundedImageView contactPicture;
        TextView contactName;
        TextView contactNumber;
        TextView points;


    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class ItemFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final ArrayList<Contact> mainList = contacts;
            ArrayList<Contact> resultList = new ArrayList<>(mainList.size());
            String arabicnum;

            // An empty or null query restores the full list itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                results.count = mainList.size();
                results.values = mainList;
             } else {
                for (int i = 0; i < mainList.size(); i++) {
                    // The jid's digits are also rewritten as Arabic-Indic digits, so a query typed
                    // in either digit set matches: jid "12" becomes "١٢".
                    arabicnum = mainList.get(i).jid.replaceAll("1", "١").
                        replaceAll("2", "٢").
                        replaceAll("3", "٣").
                        replaceAll("4", "٤").
                        replaceAll("5", "٥").
                        replaceAll("6", "٦").
                        replaceAll("7", "٧").
                        replaceAll("8", "٨").
                        replaceAll("9", "٩").
                        replaceAll("0", "٠");

                    // The match text is the lowercased name, the jid and its Arabic-Indic form
                    // joined by spaces, and the lowercased query is a substring test, so one query
                    // can run from the end of the name into the number.
                    String contactData = mainList.get(i).name.toLowerCase() + " " + mainList.get(i).jid + " " + arabicnum;
                        if (contactData.contains(constraint.toString().toLowerCase())) {
                            resultList.add(mainList.get(i));
                        }

                }
                results.values = resultList;
                results.count = resultList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering runs on a worker thread and publishResults on the UI thread, so the
            // viewed list is swapped here before the view is notified.
            viewedContacts = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();
        }

    }
}
