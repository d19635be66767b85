package com.mitevan.view.wallet.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.api.model.Operator;

import java.util.ArrayList;
import java.util.List;

public class OperatorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<Operator> operators;

	OperatorsAdapter() {
		this.operators = new ArrayList<Operator>();
	}

	public void setData(ArrayList<Operator> operators){
		// Copies into a fresh list so later changes to the caller's list do not alter the
		// adapter's rows.
		this.operators = new ArrayList<Operator>();
		this.operators.addAll(operators);
        notifyDataSetChanged();
	}

	/**
	 * All our children (the RecyclerView items) must all extend {@link RecyclerView.ViewHolder},
	 * or one of its sub-classes.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

		public ViewHolder(View itemView) {
			super(itemView);
            name = itemView.findViewById(R.id.itemName);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topup_list_item_single, parent, false);
		return new ViewHolder(v);
	}

	/**
	 * Can be used to present the data.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OperatorsAdapter.ViewHolder vh = (OperatorsAdapter.ViewHolder) holder;
		Operator operatorData = getItem(position);
		vh.name.setText(operatorData.name);
	}

	@Override
	public int getItemCount() {
		// return the total number of items in the list
		return operators.size();
	}

	/**
	 * Convenience method for getting data at click position.
	 *
	 * @param position int
	 *
	 * @return operator
	 */
	public Operator getItem(int position) {
        // Throws IndexOutOfBoundsException for a stale or NO_POSITION (-1) index.
        return operators.get(position);
	}

	/**
	 * Be careful when dealing with adapter indexes. When an item is removed or inserted, the
	 * indexes change.
	 */
	private void addItem(Operator operator, int position) {
		// The list change and its notify call must match exactly, or RecyclerView's animation
		// state goes out of step with the data.
		operators.add(position, operator);
		notifyItemInserted(position);
	}

	private void moveItem(int fromPosition, int toPosition) {
        Operator operator = operators.remove(fromPosition);
		operators.add(toPosition, operator);
		notifyItemMoved(fromPosition, toPosition);
	}

	private void removeItem(int position) {
		operators.remove(position);
		//Telling the recyclerview to remove item at position
		notifyItemRemoved(position);
	}

	/**
	 * Order matters: removals first leave only kept items, additions then insert at their target
	 * index, and moves fix the rest.
	 */
	public void animateTo(List<Operator> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedStrings(models);
	}

	private void applyAndAnimateRemovals(List<Operator> newModels) {
		//Iterating the list backwards
		//Will handle item by item and make the changes (animate)
		for (int i = operators.size() - 1; i >= 0; i--) {
			final Operator model = operators.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<Operator> newModels) {
		// Going forward, every earlier index already holds its final item, so inserting at i lands
		// in the right place.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final Operator model = newModels.get(i);
			if (!operators.contains(model)) {
				addItem(model, i);
			}
		}
	}

	public ArrayList<Operator> filter(List<Operator> models, String query) {
		// Only the name is lowercased; the number is matched as given, for example "voda 12"
		// matches name "Vodafone" with number 12.
		query = query.toLowerCase();

		final ArrayList<Operator> filteredModelList = new ArrayList<>();
		for (Operator model : models) {
			// Operators with a null name never match, even on an empty query.
			if (model.name != null) {
				final String text = model.name.toLowerCase() + " " + model.number;
				if (text.contains(query)) {
					filteredModelList.add(model);
				}
			}
		}
		return filteredModelList;
	}

	private void applyAndAnimateMovedStrings(List<Operator> newModels) {
		//Iterating from the leaf items
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Operator model = newModels.get(toPosition);
			final int fromPosition = operators.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}
}
