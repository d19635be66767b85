/*
 * Holds its own copy of the blocked contacts, filled by setData. Each row shows the contact's name
 * and its jid after a plus sign in contact_select_item, with the selection mark hidden. Clicks are
 * not handled here: every row passes its view and current position to BlockList.listItemOnClick
 * with false.
 */
package com.mitevan.view.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.model.Contact;

import java.util.ArrayList;

/** The blocked contacts, each with its name and number; a tap hands the row to the block list. */
public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {

    private final ArrayList<Contact> contacts = new ArrayList<>();
    private final BlockList blockList;

    public BlockListAdapter(BlockList blockList) {
        this.blockList = blockList;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the rows.
     */
    public void setData(ArrayList<Contact> data) {
        contacts.clear();
        contacts.addAll(data);
    }

    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(getItem(position).getName());
        // The number is the jid with a leading plus, so "2012345" shows as "+2012345".
        holder.number.setText("+" + getItem(position).jid);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            number = itemView.findViewById(R.id.contact_number);
            // The shared row layout has a selection mark that this list does not use.
            itemView.findViewById(R.id.selected).setVisibility(View.GONE);
            // The position is read when the click happens, so it follows moves made after binding;
            // RecyclerView gives NO_POSITION when the row is no longer in the adapter.
            itemView.setOnClickListener(v -> blockList.listItemOnClick(v, getAdapterPosition(), false));
        }
    }
}
