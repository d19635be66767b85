/*
 * Backs a RecyclerView list of contacts kept in the adapter's own list. setData and animateTo
 * replace the whole list and redraw it, and removeItem drops one contact. filter builds a matching
 * subset from a caller's full list without changing what is shown. Each row is bound from the
 * contact at its position.
 */
package com.mitevan.view.BroadCast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.Contact;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a contacts picker: each shows the contact's name, number and whether it is picked;
 * a tap hands the row to the screen (none where the screen has no actions).
 */
public class BroadCastAdapter extends RecyclerView.Adapter<BroadCastAdapter.ViewHolder> {

    /**
     * The adapter owns this copy, so later changes to the caller's list show only after another
     * setData.
     */
    private final ArrayList<Contact> contacts = new ArrayList<>();
    private final Context context;
    private final RecyclerViewActions screen;

    public BroadCastAdapter(Context context, RecyclerViewActions screen) {
        this.context = context;
        this.screen = screen;
    }

    /** Copies the list; null shows none. */
    public void setData(List<Contact> data) {
        contacts.clear();
        if (data != null)
            contacts.addAll(data);
        notifyDataSetChanged();
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    public void removeItem(Contact contact) {
        // Removes the first contact equal to this one; an absent contact leaves the list as it was
        // but still redraws.
        contacts.remove(contact);
        notifyDataSetChanged();
    }

    /** The contacts whose name or number holds the query, ignoring case. */
    public ArrayList<Contact> filter(List<Contact> allItems, String query) {
        // Lowercased once for every comparison, e.g. "Ann" becomes "ann" and matches the name
        // "Joanne"; a null query throws here.
        query = query.toLowerCase();
        ArrayList<Contact> filtered = new ArrayList<>();
        for (Contact contact : allItems)
            if (contact.getName().toLowerCase().contains(query) || contact.jid.contains(query))
                filtered.add(contact);
        return filtered;
    }

    /** Shows the given contacts in their order. */
    public void animateTo(List<Contact> models) {
        setData(models);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but the row is not attached, since RecyclerView
        // attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contact_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contact contact = getItem(position);
        holder.name.setText(contact.getName());
        // The jid is shown with a leading plus, e.g. "201001234567" shows as "+201001234567".
        holder.number.setText("+" + contact.jid);
        holder.selected.setChecked(contact.selected);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final CheckBox selected;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            number = itemView.findViewById(R.id.contact_number);
            selected = itemView.findViewById(R.id.selected);
            // The position is read at tap time, so a recycled holder reports the row it shows now.
            if (screen != null)
                itemView.setOnClickListener(v -> screen.listItemOnClick(v, getAdapterPosition(), false));
        }
    }
}
