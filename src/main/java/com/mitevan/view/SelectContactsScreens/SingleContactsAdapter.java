/*
 * Shows a copy of the list given to setData or animateTo. filter builds a new matching list from
 * any contacts it is given without touching the rows, so the caller passes its result to animateTo
 * to show the search.
 */
package com.mitevan.view.SelectContactsScreens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The contacts of the single-contact picker, by name and number; a search narrows them to those
 * whose name or number holds the text.
 */
public class SingleContactsAdapter extends RecyclerView.Adapter<SingleContactsAdapter.ContactHolder> {

    private final Context context;
    private final ArrayList<Contact> items = new ArrayList<>();

    public SingleContactsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Contact> contacts) {
        // Copies the items, so later changes to the caller's list show only after another setData.
        items.clear();
        items.addAll(contacts);
        notifyDataSetChanged();
    }

    public ArrayList<Contact> filter(List<Contact> contacts, String query) {
        // query must not be null; Locale.ROOT keeps the lowercasing the same whatever the device
        // language.
        String text = query.toLowerCase(Locale.ROOT);
        ArrayList<Contact> filtered = new ArrayList<>();
        for (Contact contact : contacts) {
            String name = contact.getName();
            // The name is compared lowercased but the jid as stored: for example, query "An"
            // matches "Anna" and "57" matches jid 3579. An empty query keeps every contact that
            // has a name or a jid, and a contact with neither is never kept.
            if ((name != null && name.toLowerCase(Locale.ROOT).contains(text)) || (contact.jid != null && contact.jid.contains(text))) {
                filtered.add(contact);
            }
        }
        return filtered;
    }

    /** Shows the given contacts in place of those shown. */
    public void animateTo(List<Contact> contacts) {
        setData(contacts);
    }

    public Contact getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.select_blabla_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        Contact contact = items.get(position);
        holder.name.setText(contact.getName());
        // The jid is shown as stored, with no plus sign added.
        holder.number.setText(contact.jid);
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name, number;

        ContactHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            number = view.findViewById(R.id.contact_number);
        }
    }
}
