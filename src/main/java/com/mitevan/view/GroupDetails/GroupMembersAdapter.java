/*
 * Shows a copy of the members handed to setData. Rows are inflated from the contact-select layout
 * with its selection mark hidden. Each tap calls the RecyclerViewActions with the row's position
 * and a flag taken from the id of the list that holds the row, so one class serves both the
 * members list and the pending list.
 */
package com.mitevan.view.GroupDetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.model.GroupMember;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

/**
 * The members of a group or broadcast list, each with their name and number; a tap hands the row
 * to the members screen, telling whether it is a row of the pending members' list.
 */
public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ViewHolder> {

    private final ArrayList<GroupMember> members = new ArrayList<>();
    private final Fragment fragment;
    private final RecyclerViewActions actions;

    public GroupMembersAdapter(Fragment fragment, RecyclerViewActions actions) {
        this.fragment = fragment;
        this.actions = actions;
    }

    public void setData(ArrayList<GroupMember> data) {
        // Copies into its own list, so later changes to the caller's list show only after another
        // setData; data must not be null.
        members.clear();
        members.addAll(data);
        notifyDataSetChanged();
    }

    public GroupMember getItem(int position) {
        return members.get(position);
    }

    public void removeItem(GroupMember member) {
        // Removes the first equal entry; when none matches, the list stays as it was but is still
        // redrawn.
        members.remove(member);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.contact_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupMember member = getItem(position);
        // A member without a name shows its number in both fields; for example, memberId 44123
        // gives "+44123" twice.
        holder.name.setText(member.memberName != null ? member.memberName : "+" + member.memberId);
        holder.number.setText("+" + member.memberId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            number = itemView.findViewById(R.id.contact_number);
            itemView.findViewById(R.id.selected).setVisibility(View.GONE);
            // The flag is true only when the row sits directly in the view whose id is
            // pendingMembers.
            itemView.setOnClickListener(v -> actions.listItemOnClick(v, getAdapterPosition(),
                    ((View) v.getParent()).getId() == R.id.pendingMembers));
        }
    }
}
