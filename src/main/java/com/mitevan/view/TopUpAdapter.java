/*
 * A `RecyclerView` adapter that lists top-up entries by name, with the code view hidden. `filter`
 * builds a matching subset from any list. `animateTo` then morphs `myList` into that subset in
 * three passes (removals, then additions, then moves), each issuing item-level notifications so
 * the view can animate. The passes find items with `contains` and `indexOf`, so they rely on
 * `TopUpAdapterArray` equality.
 */
package com.mitevan.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.List;

public class TopUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * This is the display list; its order is the on-screen order.
     */
    ArrayList<TopUpAdapterArray> myList = new ArrayList<>();

    public TopUpAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Appends without clearing or notifying, so the caller must refresh the view, and calling it
     * twice duplicates entries.
     */
    public void setDate(ArrayList<TopUpAdapterArray> myArray) {
        for (TopUpAdapterArray stringItem : myArray) {
            myList.add(stringItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View StringView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topup_item, parent, false);
        TopUpViewHolder StringViewHolder = new TopUpViewHolder(StringView);
        return StringViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopUpViewHolder myViewHolder = (TopUpViewHolder) holder;
        TopUpAdapterArray myItem = myList.get(position);
        // INVISIBLE hides the code but keeps its space in the layout.
        myViewHolder.id.setVisibility(View.INVISIBLE);
        myViewHolder.name.setText(myItem.name);
    }

    public TopUpAdapterArray getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id must parse as a long; a non-numeric id throws `NumberFormatException`.
        return Long.parseLong(myList.get(position).id);
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    /**
     * The position must lie between 0 and the list size, inclusive.
     */
    public void addItem(TopUpAdapterArray newModelData, int position) {
        myList.add(position, newModelData);
        notifyItemInserted(position);
    }

    /**
     * A failed remove or insert is logged rather than thrown.
     */
    public void moveItem(int fromPosition, int toPosition) {
        try {
            TopUpAdapterArray model = myList.remove(fromPosition);
            myList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public void removeItem(int position) {
        myList.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<TopUpAdapterArray> filter(List<TopUpAdapterArray> models, String query) {
        // The query must be non-null; it is lowercased before matching.
        query = query.toLowerCase();

        ArrayList<TopUpAdapterArray> filteredModelList = new ArrayList<>();
        for (TopUpAdapterArray model : models) {
            String arabicnum = null;
            if (model.number != null) {
                arabicnum = model.number.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠");
            }
            final String name = model.name.toLowerCase();
            // A model matches if the query appears in "name number arabic-number". For example,
            // name "Ali" with number "50" gives "ali 50 ٥٠", so "ali", "50" and "٥٠" all match.
            final String filterableString = name + " " + model.number + " " + arabicnum;

            if (filterableString.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * The order of passes matters. Removing first lets additions insert at their target indices,
     * and the move pass then fixes any order the first two passes left wrong.
     */
    public void animateTo(List<TopUpAdapterArray> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedStrings(models);
    }

    private void applyAndAnimateRemovals(List<TopUpAdapterArray> newModels) {
        // Walking backward means each removal shifts only indices that have already been visited.
        for (int i = myList.size() - 1; i >= 0; i--) {
            final TopUpAdapterArray model = myList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TopUpAdapterArray> recentChats) {
        // Inserts at the model's index in the target list. After removals, earlier slots already
        // hold target items, so insertion lands in the right place.
        for (int i = 0, count = recentChats.size(); i < count; i++) {
            final TopUpAdapterArray model = recentChats.get(i);
            if (!myList.contains(model)) {
                addItem(model, i);
            }
        }
    }

    private void applyAndAnimateMovedStrings(List<TopUpAdapterArray> newModels) {
        // Works backward from the end, moving each model into its target slot whenever its current
        // index differs.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TopUpAdapterArray model = newModels.get(toPosition);
            final int fromPosition = myList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Binds the name and code text views of one row.
     */
    public class TopUpViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView id;

        public TopUpViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.country_name);
            id = (TextView) itemView.findViewById(R.id.country_code);
        }
    }
}
