/*
 * Shows its own copy of the contacts given to setData or animateTo. filter returns a new list of
 * the given contacts whose name and jid, joined by a space and lowercased, contain the lowercased
 * query. The rows stay unchanged until that list is passed back.
 */
package com.mitevan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.Contact;

import java.util.ArrayList;

/**
 * The contacts that TransferFragement and TopUpcontactFragment offer, name and number (the jid) a
 * row; filter narrows them by name or number.
 */
public class TransferContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ArrayList<Contact> contacts = new ArrayList<>();

    public TransferContactsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Contact> contacts) {
        // Makes a new list each time, so the caller's list can change without touching the rows.
        this.contacts = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    public void animateTo(ArrayList<Contact> models) {
        setData(models);
    }

    public ArrayList<Contact> filter(ArrayList<Contact> models, String query) {
        // Lowercased with the device locale, the same way as the joined text below.
        query = query.toLowerCase();
        ArrayList<Contact> filteredModelList = new ArrayList<>();
        for (Contact model : models) {
            // Joining with a space lets a query span both parts: name "Ann" and jid 4477 give "ann
            // 4477", which "n 44" matches. A null name is joined as the text "null".
            if ((model.name + " " + model.jid).toLowerCase().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        final TextView number;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.itemName);
            number = itemView.findViewById(R.id.number);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.topup_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        ViewHolder vh = (ViewHolder) holder;
        Contact contact = contacts.get(position);
        vh.name.setText(contact.name);
        vh.number.setText("+" + contact.jid);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
