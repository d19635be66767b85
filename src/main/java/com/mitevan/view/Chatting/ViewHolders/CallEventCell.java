/*
 * Renders a call-event row. The layout is chosen by view type, the icon by the group flag, holder
 * direction and message status, and the background by message type. The body text is HTML built
 * from the participant name, the event string from XmppMessage.getAppropriateEventStringsHTML and,
 * for status 15, an hh:mm:ss duration. Taps on the body are handled by this holder as its
 * OnClickListener.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;

import java.util.concurrent.TimeUnit;

public class CallEventCell extends ChatViewHolder implements View.OnClickListener {
    public TextView eventBody;
    Context context;
    ImageView callIcon;
    CellActionListener recyclerViewActions;
    /**
     * Kept so setMessage can pass it to setCallBubbleIcon.
     */
    ViewHolderDirection viewHolderDirection;

    /**
     * Any view type other than CALL_EVENT_OUTGOING or CALL_EVENT_INCOMING_SINGLE gets the group
     * incoming layout.
     */
    public static View inflateView(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ChatRecyclerAdapter.CALL_EVENT_OUTGOING) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_event_outgoing_chat, parent, false);
        } else if (viewType == ChatRecyclerAdapter.CALL_EVENT_INCOMING_SINGLE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_event_incoming_chat_single, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_event_incoming_chat_group, parent, false);
        }
        return itemView;
    }

    public CallEventCell(View itemView, ViewHolderDirection viewHolderDirection, ViewHolderContent viewHolderContent, CellActionListener recyclerViewActions) {
        super(itemView, viewHolderDirection, viewHolderContent, recyclerViewActions);
        context = itemView.getContext();
        eventBody = (TextView) itemView.findViewById(R.id.last_bubble);
        callIcon = (ImageView) itemView.findViewById(R.id.call_icon);
        this.recyclerViewActions = recyclerViewActions;
        this.viewHolderDirection = viewHolderDirection;
        // Only the event body is made clickable.
        eventBody.setOnClickListener(this);
    }

    @Override
    public void setMessage(XmppMessage message) {
        super.setMessage(message);
        callIcon.setImageResource(setCallBubbleIcon(message, viewHolderDirection));
        if (message.type == 1) {
            // Type 1 gets the incoming selector; every other type gets the outgoing one.
            eventBody.setBackgroundResource(R.drawable.incoming_rect_selector);
        } else {
            eventBody.setBackgroundResource(R.drawable.outgoing_rect_selector);
        }

        String ParticipantObjectName = message.ParticipantObject.name;
        // When the app is in Arabic, every '+' in the name is removed and one is appended, so
        // "+123" becomes "123+".
        if (AndroidUtilities.isArabic() && message.ParticipantObject.name.contains("+")) {
            ParticipantObjectName = message.ParticipantObject.name.replace("+", "");
            ParticipantObjectName = ParticipantObjectName + "+";
        }
        // Hours are not capped; minutes and seconds are the remainders. For example, 3725000 ms
        // gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, so "01:02:05".
        String duration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(message.duration),
                TimeUnit.MILLISECONDS.toMinutes(message.duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(message.duration)),
                TimeUnit.MILLISECONDS.toSeconds(message.duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(message.duration)));
        duration = " " + context.getString(R.string.duration) + " " + duration;
        String messageHtml = XmppMessage.getAppropriateEventStringsHTML(message, false);
        // Only status 15 appends the duration. Type 1 puts the name before the event text when
        // status is 15 and after it, with a space, otherwise; other types do the opposite.
        if (message.type == 1) {
            if (message.status == 15) {
                eventBody.setText(Html.fromHtml(ParticipantObjectName + messageHtml + duration));
            } else {
                eventBody.setText(Html.fromHtml(messageHtml + " " + ParticipantObjectName));
            }
        } else {
            if (message.status == 15) {
                eventBody.setText(Html.fromHtml(messageHtml + ParticipantObjectName + duration));
            } else {
                eventBody.setText(Html.fromHtml(ParticipantObjectName + messageHtml));
            }
        }

    }

    /**
     * Builds "hh:mm:ss " text, with hours taken modulo 24 and left out when zero, minutes written
     * as "00:" when zero, and seconds left out when zero. For example, 65000 gives "01:05 " and
     * 120000 gives "02:". The label comes from the application context.
     */
    private String durationText(long duration) {
        long second = (duration / 1000) % 60;
        long minute = (duration / (1000 * 60)) % 60;
        long hour = (duration / (1000 * 60 * 60)) % 24;
        Context context = BlaBlaApplication.getInstance();
        String time = "";
        if (hour > 0) {
            if (hour < 10) {
                time = time.concat("0" + hour + ":");
            } else {
                time = time.concat(hour + ":");
            }
        }

        if (minute > 0) {
            if (minute < 10) {
                time = time.concat("0" + minute + ":");
            } else {
                time = time.concat(minute + ":");
            }
        } else {
            time = time.concat("00:");
        }
        if (second > 0) {
            if (second < 10) {
                time = time.concat("0" + second + " ");
            } else {
                time = time.concat(second + " ");
            }
        }

        return " " + context.getString(R.string.duration) + " " + time;
    }

    /**
     * The default icon is call_received. isGroup 2 selects conference icons for status 15 and
     * call_sent for a non-15 status that is not INCOMING_GROUP. Otherwise the single-chat icons
     * are used, with a status-15 icon or call_sent depending on whether the direction is
     * INCOMING_SINGLE.
     */
    private int setCallBubbleIcon(XmppMessage message, ViewHolderDirection viewHolderDirection) {
        int icon = R.drawable.call_received;
        if (message.isGroup == 2) {
            if (viewHolderDirection == ViewHolderDirection.INCOMING_GROUP) {
                if (message.status == 15) {
                    icon = R.drawable.conference_received_answered;
                }
            } else {
                if (message.status == 15) {
                    icon = R.drawable.conference_sent_answered;
                } else {
                    icon = R.drawable.call_sent;
                }
            }
        } else {
            if (viewHolderDirection == ViewHolderDirection.INCOMING_SINGLE) {
                if (message.status == 15) {
                    icon = R.drawable.call_received_answered;
                }
            } else {
                if (message.status == 15) {
                    icon = R.drawable.call_sent_answered;
                } else {
                    icon = R.drawable.call_sent;
                }
            }
        }
        return icon;
    }

}
