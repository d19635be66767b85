/*
 * Shows recent chats as selectable rows for forwarding, each with a name, a number, an avatar and
 * a round check mark. Check state lives in two places: the adapter's `myChecked` map keyed by jid,
 * and the static `ForwardFragment.selectedParticipants` map. `getView` treats the static map as
 * the source of truth and copies it back into `myChecked` on every bind. `toggleChecked` flips
 * both maps and redraws. Filtering reads the separate `received` list and republishes the matches
 * through `setData`, which replaces the adapter's rows.
 */
package com.mitevan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.RecentChat;
import com.mitevan.utilities.AlbumView.CheckBox;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectRecentsForwardAdapter extends ArrayAdapter<RecentChat> {
    /**
     * The fragment is held weakly, so the adapter never keeps it from being garbage-collected.
     */
    WeakReference<SelectRecentsForward.SelectRecentsFragment> selectBlaBlaRecents;
    Drawable placeHolderSingle;
    /**
     * This is the unfiltered source for `ItemFilter`; while it is null, filtering publishes
     * nothing and the rows shown stay as they are.
     */
    ArrayList<RecentChat> received;
    Activity context;
    int activityView = 0;
    /**
     * When true, every row's check box is created but set to GONE.
     */
    boolean isMatchs;
    /**
     * Maps jid to checked state; a missing key counts as unchecked.
     */
    private HashMap<String, Boolean> myChecked = new HashMap<String, Boolean>();
    private ItemFilter mFilter = new ItemFilter();

    public SelectRecentsForwardAdapter(Activity context, int resource, SelectRecentsForward.SelectRecentsFragment selectBlaBlaContact, boolean matchs) {
        super(context, resource);
        this.context = context;
        this.isMatchs = matchs;
        this.selectBlaBlaRecents = new WeakReference<SelectRecentsForward.SelectRecentsFragment>(selectBlaBlaContact);
    }

    /**
     * Clears the current rows and adds the new ones one by one; null data leaves the adapter
     * empty.
     */
    public void setData(ArrayList<RecentChat> data) {
        clear();
        if (data != null) {
            for (RecentChat contactInfo : data) {
                add(contactInfo);
            }
        }
    }

    /**
     * State is keyed by jid, so rows sharing a jid share one check. A missing or false entry
     * becomes true and the participant is added to the static selection; a true entry becomes
     * false and is removed.
     */
    public void toggleChecked(int position) {
        String number = getItem(position).jid;
        ForwardFragment context = (ForwardFragment) this.context;
        // The null test comes first because unboxing a null `Boolean` would throw.
        if (myChecked.get(number) != null && myChecked.get(number)) {
            myChecked.put(number, false);
            ForwardFragment.selectedParticipants.remove(number);
        } else {
            myChecked.put(number, true);
            ForwardFragment.selectedParticipants.put(number, getItem(position).participant);
        }
        // Redrawing makes `getView` re-read the static selection, so the check mark follows the
        // new state.
        notifyDataSetChanged();

    }

    /**
     * Walks only the rows currently in the adapter, in display order, so rows hidden by a filter
     * are never returned even if they are checked.
     */
    public ArrayList<RecentChat> getCheckedItems() {
        ArrayList<RecentChat> checkedItems = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            if (myChecked.get(getItem(i).jid) != null && myChecked.get(getItem(i).jid))
                checkedItems.add(getItem(i));
        }

        return checkedItems;
    }

    /**
     * Marks entries only in `myChecked`, not in the static selection, and does not redraw. The
     * next bind of a row overwrites its entry from `selectedParticipants`, so a mark set here
     * lasts only until that row is bound.
     */
    public void setItemsChecked(ArrayList<RecentChat> returnedlist) {

        for (int i = 0; i < returnedlist.size(); i++) {
            myChecked.put(returnedlist.get(i).jid, true);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            // The row and its programmatic check box are built once per recycled view; later binds
            // reuse them through the `ViewHolder` tag.
            if (rowView == null) {

                LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = mInflater.inflate(R.layout.select_blabla_contacts, parent, false);

                CheckBox check = new CheckBox(context, R.drawable.check_item);
                check.setSize(30);
                check.setCheckOffset(AndroidUtilities.dp(1));
                check.setDrawBackground(true);
                check.setColor(0xffeb306f);

                ((RelativeLayout) rowView).addView(check);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) check.getLayoutParams();

                params1.width = AndroidUtilities.dp(25);
                params1.height = AndroidUtilities.dp(25);


                // In Arabic the layout is mirrored: the box sits at the left edge with a left
                // margin; otherwise it sits at the right with a right margin.
                if (AndroidUtilities.isArabic()) {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.contact_number);
                    params1.leftMargin = AndroidUtilities.dp(18);
                } else {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL);
                    params1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.contact_number);
                    params1.rightMargin = AndroidUtilities.dp(18);
                }
                check.setLayoutParams(params1);
                if (!isMatchs) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.contactName = (TextView) rowView.findViewById(R.id.contact_name);
                viewHolder.contactNumber = (TextView) rowView.findViewById(R.id.contact_number);
                viewHolder.contactImage = (ImageView) rowView.findViewById(R.id.contact_picture);
                viewHolder.checkedImage = check;
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            RecentChat contactInfo = getItem(position);
            holder.contactName.setText(contactInfo.emojiName);

            // Participant types 2 and 3 show no number. Any other type shows "+" and the jid, for
            // example jid "12345" becomes "+12345".
            if (contactInfo.participant.participantType == 2 || contactInfo.participant.participantType == 3) {
                holder.contactNumber.setText("");
            } else {
                holder.contactNumber.setText("+" + contactInfo.jid);

            }

            // The placeholder is built from the name and jid at 55dp square. It serves both as the
            // loading image and as the fallback when no local file exists.
            placeHolderSingle = ImageLoader.textDrawable(contactInfo.name, contactInfo.jid, AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);

            if (contactInfo.participant != null && contactInfo.participant.file != null && contactInfo.participant.file.secondLocalLocation != null) {
                ImageLoader.loadImage(contactInfo.participant.file.secondLocalLocation, contactInfo.participant.file, holder.contactImage, placeHolderSingle, true, 0, context);
            } else {
                holder.contactImage.setImageDrawable(placeHolderSingle);
            }

            // The static selection decides the mark, and `myChecked` is resynchronised to match
            // it.
            if (ForwardFragment.selectedParticipants.containsKey(contactInfo.jid)) {
                holder.checkedImage.setChecked(true, true);
                myChecked.put(contactInfo.jid, true);
            } else {
                holder.checkedImage.setChecked(false, false);
                myChecked.put(contactInfo.jid, false);
            }

        } catch (Exception exc) {
            // A failure while binding is logged, and the row is returned in whatever state it
            // reached.
            Log.exception(exc);
        }
        return rowView;
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Under the platform `Filter` contract, `performFiltering` runs on a worker thread and
     * `publishResults` runs on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if (received == null) {
                results = null;
            } else {
                results = new Filter.FilterResults();
                final ArrayList<RecentChat> list = received;

                int count = list.size();
                final ArrayList<RecentChat> nlist = new ArrayList<RecentChat>(count);
                String filterableString;

                // Each candidate string is the lowercased name, a space, and the jid with Western
                // digits replaced by Arabic-Indic digits. The query is lowercased and matched as a
                // substring. For example, jid "120" becomes "١٢٠", so typing "١٢" matches the
                // number, while "12" can only match the name.
                if (constraint != null && constraint.length() != 0) {
                    for (int i = 0; i < count; i++) {
                        String name = "";
                        String arabicnum = "";
                        if (received.get(i).name != null) {
                            name = received.get(i).name.toLowerCase();
                        }
                        if (received.get(i).jid != null) {
                            arabicnum = received.get(i).jid.replaceAll("1", "١").replaceAll("2", "٢").replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").replaceAll("9", "٩").replaceAll("0", "٠");
                        }

                        filterableString = name + " " + arabicnum;

                        if (filterableString.contains(constraint.toString().toLowerCase())) {
                            nlist.add(received.get(i));
                        }
                    }

                    results.values = nlist;
                    results.count = nlist.size();
                } else {
                    // An empty or null constraint publishes the whole `received` list.
                    results.count = received.size();
                    results.values = received;
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null results, which occur when `received` is null, leave the current rows untouched.
            if (results == null)
                return;
            //noinspection unchecked
            ArrayList<RecentChat> data = (ArrayList<RecentChat>) results.values;
            // `ArrayAdapter` keeps its own list, so the clear inside `setData` does not empty
            // `received`.
            setData(data);
        }
    }

    /**
     * Caches the row's child views and its check box so they are found once per inflated row.
     */
    static class ViewHolder {
        TextView contactName;
        TextView contactNumber;
        ImageView contactImage;
        CheckBox checkedImage;
    }

}
