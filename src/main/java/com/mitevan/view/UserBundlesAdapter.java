/*
 * Shows a RecyclerView list of bundles, one row per bundle, each with a calls section and a
 * minicalls section. setData replaces the list and refreshes the view. onBindViewHolder shows a
 * section only when its quantity string is non-blank, and formats that section's validity through
 * validity(). validity() turns a millisecond count into the largest whole time unit plus a
 * localized word.
 */
package com.mitevan.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.BlaBlaBundle;
import com.mitevan.utilities.AndroidUtilities;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class UserBundlesAdapter extends RecyclerView.Adapter<UserBundlesAdapter.CustomViewHolder> {
    /**
     * The adapter's own list. setData copies items into it, so later changes to the caller's list
     * do not show until setData is called again.
     */
    ArrayList<BlaBlaBundle> bundleResponses = new ArrayList<BlaBlaBundle>();
    Context context;

    public UserBundlesAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<BlaBlaBundle> result1) {
        // Clears before copying, so an empty argument leaves no rows; notifyDataSetChanged then
        // redraws every row because no finer change is reported.
        bundleResponses.clear();
        for (BlaBlaBundle temp : result1) {
            bundleResponses.add(temp);
        }
        notifyDataSetChanged();
    }

    public BlaBlaBundle getItem(int position) {
        return bundleResponses.get(position);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout each time.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView callsIcon;
        ImageView minicallsIcon;
        TextView name;
        TextView callMinutes;
        TextView minicallMinutes;
        TextView callMinutesVal;
        TextView minicallMinutesVal;


        public CustomViewHolder(View itemView) {
            super(itemView);
            callsIcon = (ImageView) itemView.findViewById(R.id.bundle_country_minutes);
            minicallsIcon = (ImageView) itemView.findViewById(R.id.bundle_country_minicalls);
            name = (TextView) itemView.findViewById(R.id.name_bundle);
            callMinutes = (TextView) itemView.findViewById(R.id.bundle_minutes);
            minicallMinutes = (TextView) itemView.findViewById(R.id.bundle_minicalls);
            callMinutesVal = (TextView) itemView.findViewById(R.id.bundle_minutes_val);
            minicallMinutesVal = (TextView) itemView.findViewById(R.id.bundle_minicalls_val);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bundle_user_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final BlaBlaBundle bundleResponse = getItem(i);
        customViewHolder.name.setText(bundleResponse.name);


        // A missing or blank quantity hides all three call views. The else branch sets them
        // VISIBLE again because a recycled holder may still carry GONE from an earlier row.
        if (bundleResponse.callQty == null || bundleResponse.callQty.trim().isEmpty()) {
            customViewHolder.callsIcon.setVisibility(View.GONE);
            customViewHolder.callMinutes.setVisibility(View.GONE);
            customViewHolder.callMinutesVal.setVisibility(View.GONE);
        } else {
            customViewHolder.callsIcon.setVisibility(View.VISIBLE);
            customViewHolder.callMinutes.setVisibility(View.VISIBLE);
            customViewHolder.callMinutesVal.setVisibility(View.VISIBLE);

            customViewHolder.callMinutes.setText(bundleResponse.callQty + " " + context.getString(R.string.min));
            // callValidity must be a numeric millisecond string; validity() parses it and throws
            // NumberFormatException otherwise.
            customViewHolder.callMinutesVal.setText(context.getString(R.string.valid_for) + " " + validity(bundleResponse.callValidity));
        }

        // The minicall views follow the same hide-or-show rule as the call section, including
        // re-showing them for recycled holders.
        if (bundleResponse.miniCallQty == null || bundleResponse.miniCallQty.trim().isEmpty()) {
            customViewHolder.minicallsIcon.setVisibility(View.GONE);
            customViewHolder.minicallMinutes.setVisibility(View.GONE);
            customViewHolder.minicallMinutesVal.setVisibility(View.GONE);
        } else {
            customViewHolder.minicallsIcon.setVisibility(View.VISIBLE);
            customViewHolder.minicallMinutes.setVisibility(View.VISIBLE);
            customViewHolder.minicallMinutesVal.setVisibility(View.VISIBLE);
            customViewHolder.minicallMinutes.setText(bundleResponse.miniCallQty + " " + context.getString(R.string.minicalls));
            customViewHolder.minicallMinutesVal.setText(context.getString(R.string.valid_for) + " " + validity(bundleResponse.miniCallValidity));
        }


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow a bundle across setData calls.
        return position;
    }

    @Override
    public int getItemCount() {
        return bundleResponses != null ? bundleResponses.size() : 0;
    }

    /**
     * Each unit is a truncated conversion of the same total, and the first unit that reaches 1,
     * from days down to seconds, is used. For example, 90,000,000 ms is 1 day (25 hours) and gives
     * "1" with the day string, while 172,800,000 ms gives "2" with the days string.
     */
    public String validity(String validity) {
        // Long.parseLong throws NumberFormatException for null or non-numeric input, and nothing
        // here catches it.
        Long bundleValidity = Long.parseLong(validity);
        Long days = TimeUnit.MILLISECONDS.toDays(bundleValidity);
        Long hours = TimeUnit.MILLISECONDS.toHours(bundleValidity);
        Long minutes = TimeUnit.MILLISECONDS.toMinutes(bundleValidity);
        Long seconds = TimeUnit.MILLISECONDS.toSeconds(bundleValidity);

        if (!AndroidUtilities.isArabic()) {
            if (days > 1)
                return days + " " + context.getString(R.string.days);
            else if (days == 1)
                return days + " " + context.getString(R.string.day);
            else if (hours > 1)
                return hours + " " + context.getString(R.string.hours);
            else if (hours == 1)
                return hours + " " + context.getString(R.string.hour);
            else if (minutes > 1)
                return minutes + " " + context.getString(R.string.mins);
            else if (minutes == 1)
                return minutes + " " + context.getString(R.string.min);
            else if (seconds > 1)
                return seconds + " " + context.getString(R.string.seconds);
            else if (seconds == 1)
                return seconds + " " + context.getString(R.string.second_);
        } else {
            // Arabic uses the singular form for 1, 2 and more than 10, the plural for 3 to 10
            if (days > 0) {
                // For example, 5 days gives the days string and 12 days gives the day string.
                if (days == 1 || days == 2 || days > 10)
                    return days + " " + context.getString(R.string.day);
                else if (days >= 3 && days <= 10)
                    return days + " " + context.getString(R.string.days);
            } else if (hours > 0) {
                if (hours == 1 || hours == 2 || hours > 10)
                    return hours + " " + context.getString(R.string.hour);
                else if (hours >= 3 && hours <= 10)
                    return hours + " " + context.getString(R.string.hours);
            } else if (minutes > 0) {
                if (minutes == 1 || minutes == 2 || minutes > 10)
                    return minutes + " " + context.getString(R.string.min);
                else if (minutes >= 3 && minutes <= 10)
                    return minutes + " " + context.getString(R.string.mins);
            } else if (seconds > 0) {
                if (seconds == 1 || seconds == 2 || seconds > 10)
                    return seconds + " " + context.getString(R.string.second_);
                else if (seconds >= 3 && seconds <= 10)
                    return seconds + " " + context.getString(R.string.seconds);
            }

        }
        // Reached for zero, negative or sub-second values such as 500 ms, where every unit
        // truncates to 0.
        return "--";
    }
}
