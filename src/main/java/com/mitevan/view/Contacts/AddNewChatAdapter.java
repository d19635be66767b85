/*
 * Backs a RecyclerView list of Contact rows for starting a new chat and forwards row taps to the
 * RecyclerViewActions it is built with. The contacts list is the only backing store. setData, add,
 * remove and clear rebuild it and redraw every row. animateTo instead diffs it against a new list
 * through removeItem, addItem and moveItem, so the view gets per-item notifications. filter builds
 * that new list from a full list and a query, and onBindViewHolder turns each Contact into an
 * avatar, a name and a number line.
 */
package com.mitevan.view.Contacts;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.RecyclerViewActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddNewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    public final static String MethodTag = "RosterAdapter , Method==> ";
    public final static String ExceptionTag = "RosterAdapter , Exception==> ";

    /**
     * Backing list for every position the adapter reports. It is public and getArray returns this
     * same object, so outside edits change what is drawn without any notify call.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    TextView contactName;
    TextView contactNumber;
    Drawable placeHolderImage;
    /**
     * Receiver of row clicks. onBindViewHolder also casts it to Fragment when loading a stored
     * avatar, so it must be a Fragment whenever a contact has a picture file.
     */
    RecyclerViewActions fragment;
    public int selectedItem = -1;
    HashMap azIndexer;
    String[] sections;

    /**
     * Holds one row's views and routes clicks on the whole row and on its info icon to the
     * adapter's fragment, together with the row's layout position.
     */
    public static final class NewChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView contactName;
        public TextView contactNumber;
        public ImageView contactImage;
        AddNewChatAdapter addNewChatAdapter;
        public ImageView info;

        public NewChatViewHolder(View rowView, AddNewChatAdapter addNewChatAdapter) {
            super(rowView);
            this.addNewChatAdapter = new WeakReference<AddNewChatAdapter>(addNewChatAdapter).get();
            // If the inflated layout lacks one of these ids, a listener call below throws. The
            // exception is only logged, and the row can be left without click handling.
            try {
                contactName = (TextView) rowView.findViewById(R.id.contact_name);
                contactNumber = (TextView) rowView.findViewById(R.id.contactNumber);
                contactImage = (ImageView) rowView.findViewById(R.id.contact_picture);
                info = (ImageView) rowView.findViewById(R.id.info);
                rowView.setTag(rowView);
                // The row and the info icon share this holder as listener, so the receiver tells
                // them apart by the view it is passed.
                info.setOnClickListener(this);
                rowView.setOnClickListener(this);
            } catch (Exception exc) {
                com.mitevan.utilities.Log.exception(exc);
            }
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position as currently laid out, which can differ from the
            // adapter position while animateTo is still moving rows.
            this.addNewChatAdapter.fragment.listItemOnClick(v, getLayoutPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            this.addNewChatAdapter.fragment.onLongClick(v, getLayoutPosition());
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }

    /**
     * Copies the elements rather than keeping the passed list, so later changes to recentChats do
     * not reach the adapter. An empty list leaves the adapter empty.
     */
    public void setData(List<Contact> recentChats) {
        contacts.clear();
        for (Contact recentChat : recentChats) {
            contacts.add(recentChat);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public AddNewChatAdapter(RecyclerViewActions fragment) {
        this.fragment = fragment;
    }

    public void add(Contact contact) {
        contacts.add(contact);
        notifyDataSetChanged();
    }

    /**
     * Removes by index. An index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void remove(int postion) {
        contacts.remove(postion);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to contact. If none matches, nothing changes, but every row
     * is still redrawn.
     */
    public void remove(Contact contact) {
        contacts.remove(contact);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return contacts.isEmpty();
    }

    public List<Contact> getArray() {
        return contacts;
    }

    /**
     * The position itself is the id, so a contact's id changes whenever it moves.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int result = 0;
        try {
            String letter = sections[sectionIndex];
            result = (int) azIndexer.get(letter);

        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        int result = 0;
        try {
            // The key is the upper-cased first letter of the name, e.g. "sara" gives "S". Its
            // index in sections is returned. If the letter is not there, the azIndexer value is
            // used, and on any exception the result is 0.
            String letter = contacts.get(position).name.substring(0, 1).toUpperCase();
            for (int i = 0; i < this.sections.length; i++) {
                if (letter.equals(this.sections[i])) {
                    return i;
                }
            }
            return (int) azIndexer.get(letter.toUpperCase());

        } catch (Exception exc) {
            com.mitevan.utilities.Log.exception(exc);
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View StringView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.new_contact_item, viewGroup, false);
        return new NewChatViewHolder(StringView, AddNewChatAdapter.this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int i) {
        Contact contactInfo = contacts.get(i);
        final NewChatViewHolder holder = (NewChatViewHolder) hold;
        // The placeholder is rebuilt on every bind. It is shown directly when there is no local
        // picture, and otherwise it is handed to loadImage.
        placeHolderImage = ImageLoader.textDrawable(contactInfo.getName(), contactInfo.jid, AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
        {
            // A picture is loaded only when both the file and its secondLocalLocation are set.
            if (contactInfo.file != null && contactInfo.file.secondLocalLocation != null) {
                ImageLoader.loadImage(contactInfo.file.secondLocalLocation, contactInfo.file, holder.contactImage, placeHolderImage, true, 0, (Fragment) fragment);
            } else {
                holder.contactImage.setImageDrawable(placeHolderImage);
            }
            // When the name is just the number, e.g. name "+15551234" with jid "15551234", the
            // number line is blanked to avoid showing it twice. Otherwise it shows "+" plus the
            // jid. Both branches set both texts, so a recycled row keeps no old values.
            if(contactInfo.jid.equals(contactInfo.getName().replace("+", ""))) {
                holder.contactName.setText(contactInfo.getName());
                holder.contactNumber.setText("");
            } else {
                holder.contactName.setText(contactInfo.getName());
                holder.contactNumber.setText("+" + contactInfo.jid);
            }
        }
    }

    /**
     * Returns a new list, in allItems order, of contacts whose lowercased name, jid, or jid in
     * Arabic-Indic digits contains the lowercased query. An empty query matches every contact, and
     * a null query throws.
     */
    public ArrayList<Contact> filter(List<Contact> allItems, String query) {
            query = query.toLowerCase();
            final ArrayList<Contact> filteredModelList = new ArrayList<>();
            for (Contact item : allItems) {
                // Each ASCII digit is swapped for its Arabic-Indic form, so a query typed with
                // either digit set matches the number. For example, the query "٥٥" matches jid
                // "9655512".
                String arabicnum = item.jid.replaceAll("1", "١").replaceAll("2", "٢")
                        .replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5","٥")
                        .replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨")
                        .replaceAll("9", "٩").replaceAll("0", "٠");
                String contactData=item.name.toLowerCase()+" "+ item.jid +" "+ arabicnum;
                if (contactData.contains(query)) {
                    filteredModelList.add(item);
                }
            }
            return filteredModelList;
        }

    /**
     * The order matters. Removals first cut contacts down to rows still wanted, additions then
     * insert missing rows, and moves last put the survivors in target order. Example: contacts
     * [A,B,C] with models [C,A]. Removing B gives [A,C], nothing is added, and the move pass at
     * index 1 finds A at 0 and moves it, giving [C,A].
     */
    public void animateTo(List<Contact> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedStrings(models);
    }

    private void applyAndAnimateRemovals(List<Contact> contact) {
        // Walks backwards so removing index i does not shift the indexes still to be checked.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            final Contact model = contacts.get(i);
            if (!contact.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Contact> contact) {
        for (int i = 0, count = contact.size(); i < count; i++) {
            final Contact model = contact.get(i);
            // contains and indexOf use Contact.equals, so an equal but different object counts as
            // already present.
            if (!contacts.contains(model)) {
                addItem(model, i);
            }
        }
    }

    private void applyAndAnimateMovedStrings(List<Contact> newModels) {
        // Goes from the last target index down. indexOf finds the first equal contact in the
        // current list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Contact contact = newModels.get(toPosition);
            final int fromPosition = contacts.indexOf(contact);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public void addItem(Contact contact,int position) {
        contacts.add(position, contact);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Remove then insert: toPosition is applied to the list already shortened by the removal,
        // which is the index meaning notifyItemMoved expects.
        final Contact contact = contacts.remove(fromPosition);
        contacts.add(toPosition, contact);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void removeItem(int position) {
        contacts.remove(position);
        notifyItemRemoved(position);
    }
}
