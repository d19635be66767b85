/*
 * RecyclerView adapter listing ongoing conference calls, one row per call, naming who started it
 * or who sent the invite. The name and avatar come from the logged-in user, a known contact, a
 * conference member or the raw number, in that order of preference. Rows are either replaced
 * wholesale by setData or reconciled in place by animateTo, which runs removals, then additions,
 * then moves, so RecyclerView gets per-item notifications. Row taps go to the RecyclerViewActions.
 * The join button asks ConferenceController to join and, if that succeeds, opens the call screen
 * through the actions object cast to BaseFragment.
 */
package com.mitevan.view.ConferenceCalls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.Conference.ConferenceController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.model.RoomMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;
import java.util.List;

public class ActiveConferenceCallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; an index here is the adapter position of that row.
     */
    ArrayList<Call> conferences = new ArrayList<>();
    Context context;
    RecyclerViewActions actions;

    public ActiveConferenceCallsAdapter(Context context, RecyclerViewActions actions) {
        this.context = context;
        this.actions = actions;
    }

    public void setData(ArrayList<Call> items) {
        // Items are copied one by one into a new list, so the caller's list and this one are
        // separate objects.
        conferences = new ArrayList<>();
        for (Call item : items)
            conferences.add(item);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_conference_call_item, parent, false);

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Call call = getItem(position);
        // "sf" is stripped from both sides before comparing, so "sf12345" and "12345" both count
        // as the logged-in user.
        if (call.contact.replace("sf", "").equals(UserProfile.loggedInAccount.userNumber.replace("sf", ""))) {
            viewHolder.contactName.setText(context.getString(R.string.you));
            viewHolder.hint.setText(context.getString(R.string.initiated_conference));
            // This avatar placeholder is built from the user's own name and number at 50dp, while
            // the other row types use 47dp.
            Drawable placeHolderImage = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName, UserProfile.loggedInAccount.userNumber.replace("sf", ""), AndroidUtilities.dp(50), AndroidUtilities.dp(50), true, false, false);
            if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.secondLocalLocation != null) {
                ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, viewHolder.contactImage, placeHolderImage, true, 0, context);
            } else
                viewHolder.contactImage.setImageDrawable(placeHolderImage);

        } else {
            viewHolder.hint.setText(context.getString(R.string.invited_you_to_conference_call));
            // A caller not among local contacts is looked up as a member of this call by call id;
            // failing that, the raw contact string is shown.
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(call.contact);
            if (contact != null) {
                viewHolder.contactName.setText(contact.name);
                Drawable placeHolderImage = ImageLoader.textDrawable(contact.name, contact.jid, AndroidUtilities.dp(47), AndroidUtilities.dp(47), true, false, false);
                if (contact.file != null && contact.file.secondLocalLocation != null) {
                    ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, viewHolder.contactImage, placeHolderImage, true, 0, context);
                } else
                    viewHolder.contactImage.setImageDrawable(placeHolderImage);

            } else {
                RoomMember member = ConferenceController.getInstance().getConferenceMember(call.callId, call.contact);
                if (member != null) {
                    Drawable placeHolderImage = ImageLoader.textDrawable(member.memberJid, member.memberJid, AndroidUtilities.dp(47), AndroidUtilities.dp(47), true, false, false);
                    viewHolder.contactImage.setImageDrawable(placeHolderImage);
                    // A member with no matching contact is shown as "+" followed by its jid.
                    viewHolder.contactName.setText("+" + member.memberJid);
                } else {
                    Drawable placeHolderImage = ImageLoader.textDrawable(call.contact, call.contact, AndroidUtilities.dp(47), AndroidUtilities.dp(47), true, false, false);
                    viewHolder.contactImage.setImageDrawable(placeHolderImage);
                    viewHolder.contactName.setText("+" + call.contact);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return conferences.size();
    }

    public Call getItem(int i) {
        return conferences.get(i);
    }

    public void addItem(Call newModelData, int position) {
        conferences.add(position, newModelData);
        // Notifying the single inserted position lets the item animator animate the new row.
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The item is removed and then reinserted at toPosition, so the list size is unchanged.
        final Call model = conferences.remove(fromPosition);
        conferences.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void removeItem(int position) {
        conferences.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removals run first, so the additions' indices line up with positions in the new list, and
     * moves then sort the remaining rows. Example: current [A,B,C] and new [C,A,D]. Removal drops
     * B, leaving [A,C]. Addition inserts D at index 2, giving [A,C,D]. Moves, walking from the
     * end, shift A from 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<Call> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedStrings(models);
    }

    private void applyAndAnimateRemovals(List<Call> newModels) {
        // Walking backwards means removing index i does not shift the indices still to be visited.
        for (int i = conferences.size() - 1; i >= 0; i--) {
            final Call model = conferences.get(i);
            // Membership is decided by Call's equals, for both removals and additions.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Call> recentChats) {
        for (int i = 0, count = recentChats.size(); i < count; i++) {
            final Call model = recentChats.get(i);
            if (!conferences.contains(model)) {
                addItem(model, i);
            }
        }
    }

    /**
     * The query is lowercased, and each call's contact is matched both as written and with its
     * digits turned into Arabic-Indic digits. So for contact "12" the searched text is "12 ١٢",
     * and typing "١" or "1" matches.
     */
    public ArrayList<Call> filter(List<Call> allItems, String s) {
        s = s.toLowerCase();
        final ArrayList<Call> filteredModelList = new ArrayList<>();
        for (Call item : allItems) {
            String arabicnum = item.contact.replaceAll("1", "١").replaceAll("2", "٢").
                    replaceAll("3", "٣").replaceAll("4", "٤").replaceAll("5", "٥").
                    replaceAll("6", "٦").replaceAll("7", "٧").replaceAll("8", "٨").
                    replaceAll("9", "٩").replaceAll("0", "٠");
            String conferenceData = item.contact + " " + arabicnum;
            if (conferenceData.contains(s)) {
                filteredModelList.add(item);
            }
        }
        return filteredModelList;
    }

    private void applyAndAnimateMovedStrings(List<Call> newModels) {
        // Each target position from the new list is visited from the end, and the item is moved
        // there only if it currently sits elsewhere.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Call model = newModels.get(toPosition);
            final int fromPosition = conferences.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView contactImage;
        TextView contactName;
        TextView hint;
        Button join;

        public ViewHolder(View itemView) {
            super(itemView);
            // A tap on the whole row is passed to the actions with isPending set to false.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.listItemOnClick(view, getLayoutPosition(), false);
                }
            });
            contactImage = (RoundedImageView) itemView.findViewById(R.id.contactImage);
            contactName = (TextView) itemView.findViewById(R.id.contactName);
            hint = (TextView) itemView.findViewById(R.id.hint);
            join = (Button) itemView.findViewById(R.id.join);
            join.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.join:
                    // The call at the row's current layout position is joined, and the call screen
                    // is added only if join returns true. The actions object must be a
                    // BaseFragment for both casts.
                    if (ConferenceController.getInstance().join(conferences.get(getLayoutPosition()), ((BaseFragment) actions).getActivity()))
                        ((BaseFragment) actions).hostActivityInterface.addFragment(ConferenceCallScreen.newInstance(), true, true);
                    break;
            }
        }
    }
}
