/*
 * Shows address-book contacts as rows holding a name and a "+"-prefixed number. The adapter keeps
 * its own copy of the list, so filter can compute a subset from the caller's full list. animateTo
 * then morphs the copy into that subset in three passes: removals, additions and moves. Each pass
 * sends fine-grained notify calls so RecyclerView animates individual rows.
 */
package com.mitevan.view.wallet.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.AddressBookContact;

import java.util.ArrayList;
import java.util.List;

public class TopUpAddressBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Owned by the adapter, and replaced by setData or changed in place by the animate passes.
	 */
	private ArrayList<AddressBookContact> contacts;

	TopUpAddressBookAdapter() {
		this.contacts = new ArrayList<AddressBookContact>();
	}

	public void setData(ArrayList<AddressBookContact> contacts){
		this.contacts = new ArrayList<AddressBookContact>();
		// Copying keeps later edits by animateTo away from the caller's list, which the fragment
		// still filters from.
		this.contacts.addAll(contacts);
        notifyDataSetChanged();
	}

	/**
	 * All our children (the RecyclerView items) must all extend {@link RecyclerView.ViewHolder},
	 * or one of its sub-classes.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the contact name, or the number when the name is only the number.
         */
        final TextView name;

        /**
         * Shows the "+"-prefixed number, or is blank when the name row already shows it.
         */
        final TextView number;

		public ViewHolder(View itemView) {
			super(itemView);
            name = itemView.findViewById(R.id.itemName);
            number = itemView.findViewById(R.id.number);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topup_list_item, parent, false);
		return new ViewHolder(v);
	}

	/**
	 * Can be used to present the data.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates this ViewHolder type.
		ViewHolder vh = (ViewHolder) holder;
		AddressBookContact contact = getItem(position);
        // The visibility is reset on every bind because holders are recycled.
        vh.number.setVisibility(View.VISIBLE);
        String number = "+" + contact.phoneNumber;
        // Compares the name with its "+" signs removed against the number. For example, with
        // phoneNumber "4912345" and contactName "+4912345" they are equal, so the name row shows
        // "+4912345" and the number row is blank.
        if(contact.phoneNumber.equals(contact.contactName.replace("+", ""))){
            vh.name.setText(number);
            vh.number.setText("");
        } else {
            vh.name.setText(contact.contactName);
            vh.number.setText(number);
        }
    }

	@Override
	public int getItemCount() {
		// return the total number of items in the list
		return contacts.size();
	}

	/**
	 * Convenience method for getting data at click position.
	 *
	 * @param position int
	 *
	 * @return contact
	 */
	public AddressBookContact getItem(int position) {
        // Throws if position is outside 0 to size minus 1.
        return contacts.get(position);
	}

	/**
	 * Be careful when dealing with adapter indexes. When an item is removed or inserted, the
	 * indexes change.
	 */
	private void addItem(AddressBookContact contact, int position) {
		contacts.add(position, contact);
		notifyItemInserted(position);
	}

	private void moveItem(int fromPosition, int toPosition) {
        // Removing first shifts later indexes, so toPosition is taken in the list after the
        // removal.
        AddressBookContact contact = contacts.remove(fromPosition);
		contacts.add(toPosition, contact);
		notifyItemMoved(fromPosition, toPosition);
	}

	private void removeItem(int position) {
		contacts.remove(position);
		//Telling the recyclerview to remove item at position
		notifyItemRemoved(position);
	}

	public void animateTo(List<AddressBookContact> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedStrings(models);
	}

	private void applyAndAnimateRemovals(List<AddressBookContact> newModels) {
		//Iterating the list backwards
		//Will handle item by item and make the changes (animate)
		for (int i = contacts.size() - 1; i >= 0; i--) {
			final AddressBookContact model = contacts.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<AddressBookContact> newModels) {
		// Ascending order places each new item at its target index among the rows already kept;
		// the move pass fixes any remaining order.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final AddressBookContact model = newModels.get(i);
			if (!contacts.contains(model)) {
				addItem(model, i);
			}
		}
	}

	public ArrayList<AddressBookContact> filter(List<AddressBookContact> models, String query) {
		query = query.toLowerCase();

		final ArrayList<AddressBookContact> filteredModelList = new ArrayList<>();
		for (AddressBookContact model : models) {
			// Maps each ASCII digit to its Arabic-Indic digit, so a query typed in either digit
			// form matches. For example, "120" becomes "١٢٠".
			String arabicLocaleString = model.phoneNumber.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠");
			// Only the name is lowercased, since digits have no case.
			final String text = model.contactName.toLowerCase() + " " + model.phoneNumber + " " + arabicLocaleString;
			if (text.contains(query)) {
				filteredModelList.add(model);
			}

		}
		return filteredModelList;
	}

	private void applyAndAnimateMovedStrings(List<AddressBookContact> newModels) {
		//Iterating from the leaf items
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AddressBookContact model = newModels.get(toPosition);
			final int fromPosition = contacts.indexOf(model);
			// A value of -1 means the item is absent, and an equal index means it is already in
			// place.
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}
}
