/*
 * Fills a list of navigation rows, each a text label and an icon taken from two parallel arrays at
 * the row's position. Per-row badges are laid over the rows, with their state read from the
 * hosting BlaBlaHome. Row views are recycled through a holder stored in the view's tag, so badge
 * visibility is set again on each bind for the rows that carry badges.
 */
package com.mitevan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitevan.R;

public class NavigationAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final BlaBlaHome blaBlaHome;
    private final String[] blablaMore;
    private final int[] resourceIds;

    /**
     * The row count comes from blablaMore, which is passed to the superclass; resourceIds must be
     * at least as long, since getView indexes both arrays by the same position.
     */
    public NavigationAdapter(BlaBlaHome context, String[] blablaMore, int[] resourceIds) {
        super(context, R.layout.more_item, blablaMore);
        blaBlaHome = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.blablaMore = blablaMore;
        this.resourceIds = resourceIds;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MoreTabHolder viewHolder;
        // Only a fresh view needs its children looked up; the holder kept in the tag spares the
        // findViewById calls when a row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_item, parent, false);
            viewHolder = new MoreTabHolder();
            viewHolder.moreText = convertView.findViewById(R.id.moreText);
            viewHolder.moreIcon = convertView.findViewById(R.id.moreIcon);
            viewHolder.redIcon = convertView.findViewById(R.id.redIcon);
            viewHolder.messagesCounter = convertView.findViewById(R.id.messagesCounter);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (MoreTabHolder) convertView.getTag();
        }

        setUnSeenViews(position, viewHolder);

        viewHolder.moreText.setText(blablaMore[position]);
        viewHolder.moreIcon.setImageResource(resourceIds[position]);

        return convertView;
    }

    /**
     * Rows are fixed by position: row 2 shows the unseen-call count, row 4 shows the red dot, and
     * row 3 always hides the counter. For example, an unSeenCalls of 5 shows the text 5, while 0
     * hides the counter with GONE so it takes no space.
     */
    private void setUnSeenViews(int position, MoreTabHolder viewHolder) {
        switch (position) {
            case 2:
                if (blaBlaHome.unSeenCalls != 0) {
                    viewHolder.messagesCounter.setText(String.valueOf(blaBlaHome.unSeenCalls));
                    viewHolder.messagesCounter.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.messagesCounter.setVisibility(View.GONE);
                }
                break;
            case 3:
                viewHolder.messagesCounter.setVisibility(View.GONE);
                break;
            case 4:
                if (blaBlaHome.showUnreadAnnouncement) {
                    viewHolder.redIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    public static class MoreTabHolder {
        TextView moreText;
        ImageView moreIcon;
        ImageView redIcon;
        TextView messagesCounter;

    }

}
