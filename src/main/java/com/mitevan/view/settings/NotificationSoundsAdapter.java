/*
 * A RecyclerView adapter shows the sound list built by NotificationSoundsFragment. setData copies
 * the list in. onBindViewHolder styles each row from its isSelected flag and from the fragment's
 * defaultTone. Row taps are passed by position to the RecyclerViewActions callback, which decides
 * selection and playback. The fragment changes flags on the same Sounds objects and then refreshes
 * the adapter.
 */
package com.mitevan.view.Settings;

import android.content.Context;
import android.graphics.Color;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.Log;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class NotificationSoundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; setData replaces this with a new list, never null.
     */
    ArrayList<Sounds> sounds = new ArrayList();
    NotificationSoundsFragment fragment;
    NotificationSoundsFragment notificationSoundsFragment;
    Context context;
    RecyclerViewActions recyclerViewActions;
    NotificationSoundsAdapter adapter;

    public NotificationSoundsAdapter(NotificationSoundsFragment notificationFragment, Context context, RecyclerViewActions recyclerViewActions) {
        super();
        this.notificationSoundsFragment = notificationFragment;
        this.fragment = notificationFragment;
        this.context = context;
        this.recyclerViewActions = recyclerViewActions;
    }

    public void setData(ArrayList<Sounds> requestList) {

        // A separate list keeps the adapter's rows when the fragment clears and rebuilds its own
        // list; a null input gives an empty list.
        sounds = new ArrayList<Sounds>();
        if (requestList != null) {
            for (Sounds sInfo : requestList) {
                sounds.add(sInfo);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_sounds_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        // Any exception during binding, such as a null soundUrl at the URL comparison, is logged
        // and the row stays partly bound.
        try {
            Sounds item = getItem(position);
            viewHolder.soundName.setText(item.soundTitle);
            // A selected row gets a pink background, white text and the play icon; others get
            // white with black text at 0x99 alpha, about 60% opacity.
            if (getItem(position).isSelected) {
                viewHolder.main.setBackgroundColor(Color.parseColor("#E91E63"));
                viewHolder.soundName.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.main.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.soundName.setTextColor(Color.parseColor("#99000000"));
                viewHolder.playIcon.setVisibility(View.GONE);
            }
            // The "default" label shows only on the first row, which the fragment fills with the
            // app's own tone, and only while that row is not selected. The while loop runs at most
            // once because of the break, so it acts as an if.
            if (position == 0) {
                if (getItem(position).isSelected)
                    viewHolder.defaultSound.setVisibility(View.GONE);
                while (getItem(position).isSelected == false) {
                    viewHolder.defaultSound.setVisibility(View.VISIBLE);
                    break;
                }
            } else
                viewHolder.defaultSound.setVisibility(View.GONE);

            // The checkmark marks rows whose URL matches the fragment's defaultTone, ignoring
            // case; a null defaultTone matches no row.
            if (getItem(position).soundUrl.equalsIgnoreCase(notificationSoundsFragment.defaultTone))
                viewHolder.doneIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.doneIcon.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.exception(e);
        }

    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public Sounds getItem(int position) {
        return sounds.get(position);
    }

    /**
     * For device tones the fragment builds soundUrl from the cursor's URI column, a slash and the
     * ID.
     */
    public static class Sounds {
        public String soundID, soundTitle, soundUrl;
        public boolean isSelected = false, isNotificationTone = false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        ConstraintLayout main;
        AppCompatImageView doneIcon, playIcon;
        TextView defaultSound, soundName;

        public ViewHolder(View itemView) {
            super(itemView);
            doneIcon = (AppCompatImageView) itemView.findViewById(R.id.doneIcon);
            playIcon = (AppCompatImageView) itemView.findViewById(R.id.playIcon);
            defaultSound = (TextView) itemView.findViewById(R.id.defaultSound);
            soundName = (TextView) itemView.findViewById(R.id.soundTitle);
            main = (ConstraintLayout) itemView.findViewById(R.id.main);

            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position as currently laid out; the item
                    // and code arguments are always null and 0.
                    recyclerViewActions.listItemOnClick(v, getLayoutPosition(), false, null, 0);
                }
            });


        }
    }

}
