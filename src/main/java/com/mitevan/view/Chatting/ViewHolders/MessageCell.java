/*
 * Shows a text chat bubble and decides whether the date, sender name and sender image appear above
 * it. After binding, setMessage compares the message with the next adapter item through
 * checkIfShouldShowInfo and passes the result to showInfo. showInfo switches between a rectangular
 * background with the full header and a rounded background with the header hidden. Tapping a
 * bubble whose header is hidden slides the date and name in or out through slideAnimator, which
 * animates view heights and alpha together. Touch and long-click events go straight to the
 * CellActionListener, which is also cast to ChatFragment to reach the adapter.
 */
package com.mitevan.view.Chatting.ViewHolders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ChatRecyclerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Holder For Message Cell
 */
public class MessageCell extends ChatViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    CellActionListener recyclerViewActions;
    public TextView messageText;
    public ImageView star;
    public ImageView emotion;
    FrameLayout marginLayout;
    Context context;

    public static View inflateView(ViewGroup parent, int viewType) {
        if (viewType == ChatRecyclerAdapter.MESSAGE_OUTGOING)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.message_outgoing_chat, parent, false);
        else if(viewType == ChatRecyclerAdapter.MESSAGE_INCOMING_SINGLE)
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.message_incoming_chat_single, parent, false);
        else
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.message_incoming_chat_group, parent, false);
    }

    /*
     * calling the holder and initializing local variables
     * */
    public MessageCell(View v, ViewHolderDirection direction, ViewHolderContent content, CellActionListener recyclerViewActions) {
        super(v, direction, content, recyclerViewActions);
        this.recyclerViewActions = recyclerViewActions;
        context = v.getContext();
        star = (ImageView) v.findViewById(R.id.star);
        //if outGoing then display no Emoiton
        if(direction!=ViewHolderDirection.OUTGOING) {
        // emotion is only looked up for non-outgoing cells and stays null for outgoing ones, so
        // any use of it needs a null check.
        emotion = (ImageView) v.findViewById(R.id.emotion);
        }
        messageText = (TextView) v.findViewById(R.id.last_bubble);
        // marginLayout's height is the gap above the bubble, which showInfo and slideAnimator
        // resize.
        marginLayout = (FrameLayout) v.findViewById(R.id.marginLayout);

        messageText.setOnClickListener(this);
        messageText.setOnTouchListener(this);
        messageText.setOnLongClickListener(this);
    }

    /*
     * Called in onBindViewHolder after linking the holder with the data
     * */

    @Override
    public void setMessage(XmppMessage xmppMessage) {
        super.setMessage(xmppMessage);
        messageText.setText(xmppMessage.getEmojiText());
        // The header state is recomputed on every bind and showInfo sets every affected view in
        // both branches, so a recycled holder keeps nothing from the previous row.
        showInfo(checkIfShouldShowInfo());
    }

    /**
     * Returns true (show the header) unless isSameAs reports the item right after this position as
     * the same. With no adapter, or when the position equals itemCount - 2, it returns true
     * without comparing. For example, with 10 items, position 8 always shows the header, while
     * position 3 is compared with item 4.
     */
    public boolean checkIfShouldShowInfo() {
        boolean msgHasDate = true;
        int position = getLayoutPosition();

        // The adapter is read from the listener cast to ChatFragment, so this cell needs that
        // fragment as its listener.
        ChatRecyclerAdapter temp = ((ChatFragment)recyclerViewActions).mAdapter;
        if (temp != null && position != temp.getItemCount() - 2) {
            XmppMessage dateInfoMsg = temp.getItem(position + 1);
            msgHasDate = !xmppMessage.isSameAs(dateInfoMsg);
        }
        return msgHasDate;
    }

    public void showInfo(boolean showDate) {
        // The params are cast to RelativeLayout.LayoutParams, so marginLayout's parent in each
        // inflated layout has to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marginLayout.getLayoutParams();

        //if showDate true then show date and name in item
        //if showDate false then hide date, name and sender image and use the round background

        if (showDate) {
            messageText.setBackgroundResource(getRectBackground());
            date.setVisibility(View.VISIBLE);
            // name and senderImage are null-checked while date is not, so every layout this cell
            // inflates needs a date view.
            if (name != null)
                name.setVisibility(View.VISIBLE);

            if (senderImage != null)
                senderImage.setVisibility(View.VISIBLE);

            // 28dp leaves room for the header. The hidden state below uses only a 4dp gap between
            // grouped bubbles.
            params.height = AndroidUtilities.dp(28);
        } else {
            messageText.setBackgroundResource(getRoundBackground());
            date.setVisibility(View.GONE);
            if (name != null)
                name.setVisibility(View.GONE);

            if (senderImage != null)
                senderImage.setVisibility(View.GONE);
            params.height = AndroidUtilities.dp(4);
        }
        marginLayout.setLayoutParams(params);
    }

    public int getRectBackground() {
        // A type of 1 picks the incoming selector and every other type the outgoing one.
        // getRoundBackground follows the same rule with the round drawables.
        return xmppMessage.type == 1 ? R.drawable.incoming_rect_selector : R.drawable.outgoing_rect_selector;
    }

    public int getRoundBackground() {
        return xmppMessage.type == 1 ? R.drawable.incoming_round_selector : R.drawable.outgoing_round_selector;
    }


    /*
     * Called when the user click on the item or on the mini button in the item
     * */
    @Override
    public void onClick(View v) {
        super.onClick(v);


        if (v.getId() == R.id.last_bubble) {
            // The toggle applies only when the header is hidden by grouping. The listener sees the
            // click first and blocks the toggle by returning true.
            if (!recyclerViewActions.listItemOnClick(v, getLayoutPosition()) && !checkIfShouldShowInfo()) {
                // A visible date means the header is expanded, so it collapses from 20dp to 0.
                // Otherwise it expands from 0 to 20dp.
                if (date.getVisibility() == View.VISIBLE)
                    slideAnimator(AndroidUtilities.dp(20), 0).start();
                else
                    slideAnimator(0, AndroidUtilities.dp(20)).start();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning the listener's result means a true value consumes the touch, which also keeps
        // the view's own click and long-click detection from running.
        return recyclerViewActions.onTouch(v, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        return recyclerViewActions.onLongClick(v, getLayoutPosition());
    }

    /**
     * Builds, but does not start, a 200ms integer animation of pixel heights from start to end.
     * The caller starts it.
     */
    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Each view follows the animated value only within its own range: date up to 15dp,
                // name up to 18dp, and the margin only from 4dp upward. For example, while
                // expanding to 20dp, at 17dp the date keeps the last height it received at or
                // below 15dp, while name and margin take 17dp.
                if (value <= AndroidUtilities.dp(15))
                    AndroidUtilities.changeViewHeight(date, value);

                if (name != null && value <= AndroidUtilities.dp(18))
                    AndroidUtilities.changeViewHeight(name, value);

                if (value >= AndroidUtilities.dp(4))
                    AndroidUtilities.changeViewHeight(marginLayout, value);

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both views are made visible first, even when collapsing, so the fade and height
                // change can be seen. start == 0 means expanding, which fades to full alpha;
                // otherwise they fade to zero.
                if (name != null)
                    name.setVisibility(View.VISIBLE);

                date.setVisibility(View.VISIBLE);

                if (name != null)
                    name.animate()
                            .setDuration(200)
                            .alpha(start == 0 ? 1.0f : 0.0f)
                            .start();
                date.animate()
                        .setDuration(200)
                        .alpha(start == 0 ? 1.0f : 0.0f)
                        .start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, heights are reset to fixed sizes (name 14dp, date 15dp) and
                // visibility settles on VISIBLE when expanding or GONE when collapsing, so the
                // next toggle starts from the normal layout.
                if (name != null) {
                    name.setVisibility(start == 0 ? View.VISIBLE : View.GONE);
                    AndroidUtilities.changeViewHeight(name, AndroidUtilities.dp(14));
                }

                AndroidUtilities.changeViewHeight(date, AndroidUtilities.dp(15));

                date.setVisibility(start == 0 ? View.VISIBLE : View.GONE);

                // The margin ends at exactly 20dp or 4dp. This also settles the collapse case,
                // where the update listener never sets the margin below 4dp.
                AndroidUtilities.changeViewHeight(marginLayout, AndroidUtilities.dp(start == 0 ? 20 : 4));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return animator;
    }


}
