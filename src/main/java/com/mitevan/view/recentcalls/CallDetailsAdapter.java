/*
 * Builds the rows of a list that shows a contact's call and voice-message history, one row per
 * Recent record. setData copies the given records into the adapter's own list, stores a fallback
 * status label and asks the list to redraw. getView inflates a fresh row for each position and
 * fills its icon, coloured label, date, duration and cost. It does this in one way for Call items
 * and another for GSMVoiceMessage items; any other Recent subtype keeps the layout's defaults.
 */
package com.mitevan.view.RecentCalls;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.Call;
import com.mitevan.model.GSMVoiceMessage;
import com.mitevan.model.Recent;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CallDetailsAdapter extends BaseAdapter {

    /**
     * The adapter owns this list. setData clears and refills it, so later changes to the caller's
     * list do not reach the rows until setData is called again.
     */
    ArrayList<Recent> groupedCalls = new ArrayList<>();
    Context context;
    /**
     * Used as the row label for voice messages whose status matches none of the handled codes.
     */
    String callsState;

    /**
     * Indexed by Date.getMonth(), which counts from zero, so index 0 gives the January string and
     * 11 gives December.
     */
    int[] months = {R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun, R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};


    public CallDetailsAdapter(Context context) {
        this.context = context;

    }

    /**
     * The list is cleared before copying so that repeated calls replace the rows instead of
     * appending them. notifyDataSetChanged then makes the attached list redraw.
     */
    public void setData(ArrayList<Recent> groupedCalls, String callsState) {
        this.groupedCalls.clear();
        this.callsState = callsState;
        for (Recent recent : groupedCalls) {
            this.groupedCalls.add(recent);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupedCalls.size();
    }

    @Override
    public Recent getItem(int i) {
        return groupedCalls.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order and change whenever setData
        // reorders the records.
        return i;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View recentCallView;
        RelativeLayout call;
        String callDuration;

        LayoutInflater Inflater = LayoutInflater.from(context);
        // The recycled view passed in is not reused. Every call inflates a new row and looks up
        // its child views again.
        call = (RelativeLayout) Inflater.inflate(R.layout.recent_calls_call_detail_item, viewGroup, false);
        call.setFocusable(false);
        call.setClickable(false);

        AppCompatImageView callIcon = (AppCompatImageView) call.findViewById(R.id.callIcon);
        TextView callType = (TextView) call.findViewById(R.id.callType);
        TextView duration = (TextView) call.findViewById(R.id.duration);
        TextView dateTime = (TextView) call.findViewById(R.id.dateTime);
        TextView cost = (TextView) call.findViewById(R.id.cost);

        Recent recent = getItem(position);

        if (recent instanceof Call) {

            Call recentCall = (Call) recent;

            // Type 2 is shown as incoming, 1 as outgoing and 3 as missed. Any other value falls
            // through to the failed label with the missed icon.
            if (recentCall.type == 2) {
                callIcon.setImageResource(R.drawable.call_received_received_icon);
                callType.setTextColor(0xff7ed321);
                callType.setText(R.string.incomingcall);

            } else if (recentCall.type == 1) {
                callIcon.setImageResource(R.drawable.call_made_icon);
                callType.setTextColor(0xfff5a623);
                callType.setText(R.string.outgoingcall);

            } else if (recentCall.type == 3) {
                callIcon.setImageResource(R.drawable.call_missed_icon);
                callType.setTextColor(0xffd0021b);
                callType.setText(R.string.missedcall);

            } else {
                callIcon.setImageResource(R.drawable.call_missed_icon);
                callType.setTextColor(0xffd0021b);
                callType.setText(context.getString(R.string.failed));

            }

            // Outside Arabic the month name is cut to its first three characters, while Arabic
            // shows it in full. getYear counts from 1900, so 1900 is added back before the time is
            // appended.
            if (!AndroidUtilities.isArabic()) {
                dateTime.setText(recentCall.date.getDate() + " " + context.getString(months[recentCall.date.getMonth()]).substring(0,3)  + " " + (recentCall.date.getYear() + 1900) + "  " + BlaBlaService.formatterTime.format(recentCall.date));
            } else {
                dateTime.setText(recentCall.date.getDate() + " " + context.getString(months[recentCall.date.getMonth()])  + " " + (recentCall.date.getYear() + 1900) + "  " + BlaBlaService.formatterTime.format(recentCall.date));
            }

            // The millisecond duration is split into hours, then the minutes and seconds left
            // over. For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 =
            // 5 seconds, shown as "01:02:05".
            callDuration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(recentCall.duration),
                    TimeUnit.MILLISECONDS.toMinutes(recentCall.duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(recentCall.duration)),
                    TimeUnit.MILLISECONDS.toSeconds(recentCall.duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recentCall.duration)));
            duration.setText(callDuration);

            // A callType of 1 or 2, or an incoming call, is shown as free. Outgoing calls show
            // their cost, or "$0.0" when it is null, and every other call shows "$0.0".
            if (recentCall.callType == 1 || recentCall.callType == 2 || recentCall.type == 2) {
                cost.setText(context.getString(R.string.free_call));
            } else if (recentCall.type == 1) {

                if (recentCall.cost != null) {
                    cost.setText("$" + recentCall.cost);
                } else {
                    cost.setText("$0.0");
                }
            } else {
                cost.setText("$0.0");

            }

        } else if (recent instanceof GSMVoiceMessage) {
            GSMVoiceMessage minicall = (GSMVoiceMessage) recent;

            // Statuses 3, 5 and 7 get the success icon in green, and statuses 0, 1 and 2 show as
            // pending in red. Anything else shows callsState in red.
            if (minicall.status == 3) {
                callIcon.setImageResource(R.drawable.minicall_succeed_icon);
                callType.setTextColor(0xff7ed321);
                callType.setText(R.string.sent);

            } else if (minicall.status == 5) {
                callIcon.setImageResource(R.drawable.minicall_succeed_icon);
                callType.setTextColor(0xff7ed321);
                callType.setText(R.string.delivered);

            } else if (minicall.status == 7) {
                callIcon.setImageResource(R.drawable.minicall_succeed_icon);
                callType.setTextColor(0xff7ed321);
                callType.setText(R.string.saved);

            } else if (minicall.status == 0 ||
                    minicall.status == 2 || minicall.status == 1) {
                callIcon.setImageResource(R.drawable.minicall_failed_icon);
                callType.setTextColor(0xffd0021b);
                callType.setText(R.string.pending);

            } else {
                callIcon.setImageResource(R.drawable.minicall_failed_icon);
                callType.setTextColor(0xffd0021b);
                callType.setText(callsState);

            }

            // Every space is stripped from the relative label, so a label made only of spaces
            // counts as empty. In that case the full formatted date and time are shown instead.
            String compareDate = Utils.compareWithCurrentDate(minicall.date);
            compareDate = compareDate.replace(" ", "");
            if (compareDate.isEmpty()) {
                compareDate = BlaBlaService.formatterDate.format(minicall.date);
                compareDate = compareDate.concat("  " + BlaBlaService.formatterTime.format(minicall.date));
            }
            dateTime.setText(compareDate);

            // The duration string is read as whole seconds and padded to two digits, so "7" shows
            // as "00:00:07". A value that is not numeric throws NumberFormatException here.
            duration.setText("00:00:" + (Integer.parseInt(minicall.duration) > 9 ?
                    minicall.duration : "0" + minicall.duration));

            // A null or empty cost falls back to "$" + 0.0, which prints as "$0.0".
            if (minicall.cost != null && !minicall.cost.isEmpty()) {
                cost.setText("$" + minicall.cost);
            } else {
                cost.setText("$" + 0.0);
            }

        }

        recentCallView = call;

        return recentCallView;
    }


}
