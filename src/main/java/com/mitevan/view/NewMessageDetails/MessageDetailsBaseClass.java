/*
 * Bottom sheet fragment that the message-specific subclasses extend. Callers set the message,
 * fragment and position; each subclass's setupDialog calls inflateView with its own layout, and
 * inflateView fills the time, sent, delivered and seen rows and wires the shared buttons. One
 * click handler serves every subclass: it forwards each action to the chat fragment and then
 * closes the sheet. A callback on the sheet behavior also closes it when hidden or collapsed, and
 * it clears the chat's static selection list unless select was tapped.
 */
package com.mitevan.view.NewMessageDetails;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.ChatFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageDetailsBaseClass extends BottomSheetDialogFragment implements View.OnClickListener {
    View contentView;
    TextView sentDate;
    TextView sentTime;
    FrameLayout sentFrame;
    /**
     * Shared static pattern, so 15:05 becomes "3:05 PM". Here it formats only the sent time; the
     * delivered, seen and single times use the service's formatter.
     */
    public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
    TextView deliveredDate;
    FrameLayout deliveredFrame;
    ImageView deliveredIcon;
    TextView deliveredTime;
    TextView seenDate;
    FrameLayout seenFrame;
    ImageView seenIcon;
    ImageView sentIcon;
    TextView seenTime;
    TextView time;
    TextView forward;
    public ChatFragment chatFragment;
    public XmppMessage message;
    public int realPosition;
    TextView delete;
    TextView select;
    TextView cancel;
    /**
     * Set by the select button so the collapse callback keeps the chat's selection instead of
     * resetting it.
     */
    boolean selectButtonIsClicked;

    /**
     * Both the hidden and the collapsed state close the sheet, so it never rests collapsed; any
     * other state, such as dragging, is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
                if (!selectButtonIsClicked) {
                    // Replaces the static shared list with a new empty one rather than emptying
                    // the existing list in place.
                    ChatFragment.allSelectedMessages = new ArrayList<>();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * These setters must be called before the dialog is set up, because inflateView and onClick
     * read message and chatFragment without null checks.
     */
    public void setXmpp(XmppMessage xmppMessage) {
        this.message = xmppMessage;
    }

    public void setPosition(int realPos) {
        this.realPosition = realPos;
    }

    public void setFragment(ChatFragment fragment) {
        this.chatFragment = fragment;
    }

    /**
     * Must run after super.setupDialog, with message already set, since it reads message.date,
     * deliverytime and seenTime.
     */
    public void inflateView(int layout, Dialog dialog) {
        contentView = View.inflate(getContext(), layout, null);
        // The content has to be attached before the parent lookup below, which depends on the view
        // already having a parent.
        dialog.setContentView(contentView);
        time = (TextView) contentView.findViewById(R.id.time);
        time.setText(BlaBlaService.formatterTime.format(message.date));

        forward = (TextView) contentView.findViewById(R.id.forward);
        forward.setOnClickListener(this);
        forward.setText(getString(R.string.forward));

        delete = (TextView) contentView.findViewById(R.id.delete);
        delete.setOnClickListener(this);

        select = (TextView) contentView.findViewById(R.id.select);
        select.setOnClickListener(this);

        cancel = (TextView) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // The parent's layout params hold the sheet behavior, which receives the callback and a
        // peek height of AndroidUtilities.dp(520).
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // instanceof is false for null, so this one test also skips behaviors of any other kind.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(AndroidUtilities.dp(520));
        }

        sentDate = (TextView) contentView.findViewById(R.id.sent_date);
        sentTime = (TextView) contentView.findViewById(R.id.sent_time);

        deliveredDate = (TextView) contentView.findViewById(R.id.delivered_date);
        deliveredTime = (TextView) contentView.findViewById(R.id.delivered_time);

        seenDate = (TextView) contentView.findViewById(R.id.seen_date);
        seenTime = (TextView) contentView.findViewById(R.id.seen_time);

        sentFrame = (FrameLayout) contentView.findViewById(R.id.sent_frameLayout);
        deliveredFrame = (FrameLayout) contentView.findViewById(R.id.delivered_frameLayout);
        seenFrame = (FrameLayout) contentView.findViewById(R.id.seen_frameLayout);

        sentIcon = (ImageView) contentView.findViewById(R.id.sent_icon);
        deliveredIcon = (ImageView) contentView.findViewById(R.id.delivered_icon);
        seenIcon = (ImageView) contentView.findViewById(R.id.seen_icon);

        // A non-empty result from the date helper is shown as it is; an empty string falls back to
        // the service's date formatter.
        String stringSentDate = Utils.compareWithCurrentDate(message.date);
        if (!stringSentDate.equals(""))
            sentDate.setText(stringSentDate);
        else
            sentDate.setText(BlaBlaService.formatterDate.format(message.date));
        sentTime.setText(formatterTime.format(message.date));


        // The delivered and seen rows are filled only when their timestamps exist; otherwise those
        // text views keep their layout text.
        if (message.deliverytime != null) {
            deliveredTime.setText(BlaBlaService.formatterTime.format(message.deliverytime));
            String stringDate = Utils.compareWithCurrentDate(message.deliverytime);
            if (!stringDate.equals("")) {
                // Unlike the sent label, the delivered and seen labels are trimmed.
                deliveredDate.setText(stringDate.trim());
            } else
                deliveredDate.setText(BlaBlaService.formatterDate.format(message.deliverytime));
        }

        if (message.seenTime != null) {
            seenTime.setText(BlaBlaService.formatterTime.format(message.seenTime));
            String stringSeenDate = Utils.compareWithCurrentDate(message.seenTime);
            if (!stringSeenDate.equals(""))
                seenDate.setText(stringSeenDate.trim());
            else
                seenDate.setText(BlaBlaService.formatterDate.format(message.seenTime));
        }



        // For any type other than 2, the whole sent, delivered and seen block is hidden and only
        // the single time stays. For type 2, the single time is hidden instead.
        if (message.type != 2) {
            sentDate.setVisibility(View.GONE);
            sentTime.setVisibility(View.GONE);

            deliveredDate.setVisibility(View.GONE);
            deliveredTime.setVisibility(View.GONE);

            seenDate.setVisibility(View.GONE);
            seenTime.setVisibility(View.GONE);

            deliveredFrame.setVisibility(View.GONE);

            seenFrame.setVisibility(View.GONE);
            sentFrame.setVisibility(View.GONE);

            deliveredIcon.setVisibility(View.GONE);

            seenIcon.setVisibility(View.GONE);
            sentIcon.setVisibility(View.GONE);

        } else {
            time.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

    }

    /**
     * Runs the action for the tapped id, then dismisses, so every tap, including ids with no case
     * here, closes the sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy:
                // Uses the older android.text clipboard interface, which stores plain text.
                android.text.ClipboardManager manager = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                manager.setText(message.body);
                Toast toast = Toast.makeText(getContext(), "Message copied to clipboard", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 180);
                toast.show();
                break;
            case R.id.save:
                chatFragment.saveFile(message);
                break;
            case R.id.delete:
                chatFragment.onMenuDeleteMessageClicked(message, realPosition);
                break;
            case R.id.forward:
                // The message is stored in a static field on ChatFragment before the forward flow
                // starts, so that flow can read it afterwards.
                ChatFragment.tempMessage = message;
                chatFragment.onMenuShoutMessageClicked(message);
                break;
            case R.id.select:
                // The flag is set before the sheet is dismissed so the collapse callback leaves
                // the selection alone.
                selectButtonIsClicked = true;
                chatFragment.selectMessage(realPosition);
                break;
            case R.id.addcontact:
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, message.vcardFile.contactNumber);
                // Request code sent with the insert-contact intent; the phone number is prefilled
                // from the message's vcard.
                int PICK_CONTACT = 1000;
                getActivity().startActivityForResult(intent, PICK_CONTACT);
                break;
            case R.id.route:
                // Here firstLocalLocation holds a coordinate pair: "30.04,31.23" splits at the
                // first comma into latitude "30.04" and longitude "31.23".
                if (message != null && message.mediaContent != null && message.mediaContent.firstLocalLocation != null) {

                    String latitude = message.mediaContent.firstLocalLocation.substring(0, message.mediaContent.firstLocalLocation.indexOf(","));
                    String longitude = message.mediaContent.firstLocalLocation.substring(message.mediaContent.firstLocalLocation.indexOf(",") + 1, message.mediaContent.firstLocalLocation.length());
                    String name = chatFragment.participant.name;
                    String uri;
                    // It first tries the maps app activity named explicitly, with the participant
                    // name in parentheses as the pin label. If starting that activity throws, for
                    // example because the app is absent, the catch opens a web map address at zoom
                    // 15 with a plain view intent.
                    try {
                        uri = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + name + ")&z=15";
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        intent2.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        chatFragment.getActivity().startActivity(intent2);
                    } catch (Exception e) {
                        uri = "https://www.google.com.eg/maps/place/" + latitude + "+" + longitude + "/@" + latitude + "," + longitude + ",15z";
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        chatFragment.getActivity().startActivity(intent2);
                    }
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
        dismiss();
    }
}
