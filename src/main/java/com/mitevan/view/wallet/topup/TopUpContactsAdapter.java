/*
 * Shows a copy of the contact list it is given, with the name and the phone number after a plus
 * sign on each row. filter leaves the adapter alone: it returns the subset that matches the query.
 * The caller hands that subset to animateTo, which here just replaces the data and redraws
 * everything.
 */
package com.mitevan.view.wallet.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribed contacts that TopUpContactsFragment offers for a top-up, name and number a row;
 * its search narrows them by name or number.
 */
public class TopUpContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<Contact> contacts = new ArrayList<>();

	public void setData(List<Contact> contacts) {
		// Copies the list, so later changes to the caller's list do not alter the rows.
		this.contacts = new ArrayList<>(contacts);
		notifyDataSetChanged();
	}

	public void animateTo(List<Contact> models) {
		setData(models);
	}

	public ArrayList<Contact> filter(List<Contact> models, String query) {
		// Both the query and the searched text are lower-cased, so the match ignores case. An
		// empty query matches every contact, because every string contains "".
		query = query.toLowerCase();
		final ArrayList<Contact> filteredModelList = new ArrayList<>();
		for (Contact model : models) {
			// The name and phone are joined by a space, so a query can span both: "ann 20" matches
			// a contact named Ann whose phone starts with 20.
			if ((model.getName() + " " + model.phone).toLowerCase().contains(query)) {
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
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
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topup_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder vh = (ViewHolder) holder;
		Contact contact = contacts.get(position);
		vh.name.setText(contact.getName());
		// Shows the stored phone after a plus sign, e.g. "2012" as "+2012".
		vh.number.setText("+" + contact.phone);
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}
}
