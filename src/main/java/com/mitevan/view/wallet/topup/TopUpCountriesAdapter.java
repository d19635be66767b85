/*
 * RecyclerView adapter that shows country names and can change from one list to another with
 * per-item insert, remove and move animations. setData replaces the contents at once with
 * notifyDataSetChanged. animateTo instead takes a new list, typically one built by filter, and
 * edits the held list step by step, notifying each change so the item animator can animate it.
 */
package com.mitevan.view.wallet.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.api.model.Country;

import java.util.ArrayList;
import java.util.List;

public class TopUpCountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Country> countries = new ArrayList<>();

    TopUpCountriesAdapter() {}

    /**
     * Copies newData into a fresh list, so later changes to the caller's list do not alter what
     * the adapter holds.
     */
    public void setData(ArrayList<Country> newData) {
        countries = new ArrayList<>();
        countries.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topup_list_item_single, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).name.setText(getItem(position).name);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public Country getItem(int position) {
        return countries.get(position);
    }

    private void addItem(Country item, int position) {
        countries.add(position, item);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Country item = countries.remove(fromPosition);
        countries.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void removeItem(int position) {
        countries.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Order matters: removals keep only items also in models, additions insert missing ones at
     * their target index, and moves fix the order. Example: held [A, B, C], new [C, A]: B is
     * removed giving [A, C], nothing is added, and the move pass puts A at index 1 giving [C, A].
     */
    public void animateTo(List<Country> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedStrings(models);
    }

    private void applyAndAnimateRemovals(List<Country> newModels) {
        // Walks backwards so removing index i does not shift the indices still to be visited.
        for (int i = countries.size() - 1; i >= 0; i--) {
            final Country model = countries.get(i);
            // Membership uses List.contains, so it depends on Country.equals.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Country> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Country model = newModels.get(i);
            if (!countries.contains(model)) {
                addItem(model, i);
            }
        }
    }

    /**
     * Case-insensitive substring match on the name in the default locale; an empty query keeps
     * every country. Example: "Ger" becomes "ger", which matches both "Germany" and "Algeria".
     */
    public ArrayList<Country> filter(List<Country> models, String query) {
        query = query.toLowerCase();
        final ArrayList<Country> filteredModelList = new ArrayList<>();
        for (Country model : models) {
            final String text = model.name.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private void applyAndAnimateMovedStrings(List<Country> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Country model = newModels.get(toPosition);
            final int fromPosition = countries.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.itemName);
        }
    }
}
