/*
 * Keeps a private list of products that setData replaces wholesale before redrawing every row.
 * Each row shows only the product's name in topup_list_item_single, and getItem lets the caller
 * map a clicked position back to its Product.
 */
package com.mitevan.view.wallet.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.api.model.Product;

import java.util.ArrayList;

/**
 * The top-up products of the chosen operator, one name a row; TopupFragment sends the product
 * of the tapped row.
 */
public class ProductsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<Product> products;

	/**
	 * Package-private, so only classes in this package can create the adapter.
	 */
	ProductsListAdapter() {
		this.products = new ArrayList<Product>();
	}

	public void setData(ArrayList<Product> products){
		// Copies into a fresh list so later changes to the caller's list do not alter the
		// adapter's rows.
		this.products = new ArrayList<Product>();
		this.products.addAll(products);
        // Rebinds every row without item animations, since no finer change is reported.
        notifyDataSetChanged();
	}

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

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder creates only this ViewHolder.
		ProductsListAdapter.ViewHolder vh = (ProductsListAdapter.ViewHolder) holder;
		vh.name.setText(getItem(position).name);
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	/**
	 * A position outside the list, such as NO_POSITION (-1), throws IndexOutOfBoundsException.
	 */
	public Product getItem(int position) {
        return products.get(position);
	}
}
