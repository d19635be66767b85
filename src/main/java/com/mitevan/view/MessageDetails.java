/*
 * Shows delivery and read details for one sent group-chat message, taken from static fields of
 * ChatFragment. onCreate fills the header: group name, message date and time, and a preview
 * bitmap. It registers as a ChatController listener and starts a repeating task that requests the
 * message details. Each onReceiveMessageDetails result is posted to the main thread. There
 * prepareListData rebuilds a two-header list, "delivered to" and "seen by", and hands it to the
 * inner expandable adapter. The expand and collapse callbacks resize the list view by hand. Back
 * and onDestroy stop the timer, and back also frees the preview bitmap.
 */
package com.mitevan.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.controller.ChatController.ChatViewListener;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.Utils;
import com.mitevan.utilities.ViewHolders.MessageDetailsChildViewholder;
import com.mitevan.utilities.ViewHolders.MessageDetailsGroupViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.messageDetails.ReceiverContact;

public class MessageDetails extends AbstractFragmentActivity implements ChatViewListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
    /**
     * Static and shared by the header and by every child row of the adapter, so both show times in
     * the same pattern.
     */
    public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
    TextView messageDateTime, messageDate;
    TextView withTextView;
    ImageView audioOrVcardIcon;
    TextView messageTextView;
    ImageView messageImageView;
    View view;
    ImageView videoOrLocationIcon;
    ImageView withIcon;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    /**
     * Set once in onCreate from the member list of the group the message was sent to; nothing else
     * in this class reads it.
     */
    int groupMembersSize;
    /**
     * Read-receipt count from the latest details response; getGroupView adds it to the delivered
     * total.
     */
    int seenBy = 0;
    int layout;
    /**
     * Bound to the main looper so results arriving on other threads can touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One timer per activity instance; it is cancelled on back and again in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Static, so the inner adapter and any later instance see the value from the most recent
     * onCreate.
     */
    static String groupJid;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.message_details);
        setToolBarTitle(getString(R.string.message_details));

        // The extras must carry "groupJid"; the adapter uses it to resolve member names and
        // avatars.
        groupJid = getIntent().getExtras().getString("groupJid");
        messageDate = (TextView) findViewById(R.id.msgDate);
        messageDateTime = (TextView) findViewById(R.id.msgDateTime);
        withTextView = (TextView) findViewById(R.id.withTextView);
        videoOrLocationIcon = (ImageView) findViewById(R.id.videoOrLocationIcon);
        withIcon = (ImageView) findViewById(R.id.withIcon);

        expListView = (ExpandableListView) findViewById(R.id.expLV);
        expListView.setOnGroupExpandListener(this);
        expListView.setOnGroupCollapseListener(this);

        // The group is looked up from the participant of the message stored on ChatFragment, not
        // from the groupJid extra.
        final Group withGroup = ContactsController.getInstance().getGroup(ChatFragment.myMessage.participant);

        final ArrayList<GroupMember> members = ContactsController.getInstance().getGroupMembers(withGroup.jid);
        groupMembersSize = members.size();
        withTextView.setText(getString(R.string.with) + " " + withGroup.name);

        // When the helper returns an empty string, the full formatted date is shown instead.
        String stringDate = Utils.compareWithCurrentDate(ChatFragment.myMessage.date);
        if (!stringDate.equals("")) {
            messageDate.setText(stringDate);
        } else {
            messageDate.setText(BlaBlaService.formatterDate.format(ChatFragment.myMessage.date));
        }

        messageDateTime.setText(formatterTime.format(ChatFragment.myMessage.date));
        // Must be paired with removeChatListener in onDestroy, or the controller would keep
        // calling a destroyed activity.
        ChatController.getInstance().addChatListener(this);
        // The bitmap stays owned by ChatFragment until onBackPressed recycles it.
        videoOrLocationIcon.setImageBitmap(ChatFragment.messageDetails);
        // Poll the server for delivery/seen details every 5 seconds
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ChatController.getInstance().getMessageDetails(ChatFragment.myMessage.xmppId);
            }
        }, 0, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The view is cleared before recycle so it never draws a recycled bitmap. Nulling the
        // static field stops a later screen from reusing it.
        if (ChatFragment.messageDetails != null) {
            videoOrLocationIcon.setImageBitmap(null);
            ChatFragment.messageDetails.recycle();
            ChatFragment.messageDetails = null;
        }
        // Cancelling here stops polling before the activity is torn down; the second cancel in
        // onDestroy has no further effect.
        timer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // After this no controller callbacks reach this activity.
        ChatController.getInstance().removeChatListener(this);
    }

    /**
     * Of the listener callbacks, only onReceiveMessageDetails does any work here; the rest are
     * left empty.
     */
    @Override
    public void onReceiveOfflineMessages(ArrayList<XmppMessage> messages) {
    }

    @Override
    public void onReceiveMessage(XmppMessage message) {
    }

    @Override
    public void onReceiveArchivedMessages(String jidString, int which, ArrayList<XmppMessage> archivedMessages) {
    }

    @Override
    public void onReceiveChatState(String groupJid, ChatState chatState) {
    }

    @Override
    public void onReceiveDeliveryMessage(XmppMessage message) {
    }

    @Override
    public void onGroupCreated(Group createdGroup) {
    }

    @Override
    public void onContactsInvited(Group group, ArrayList<GroupMember> groupMembers) {
    }

    @Override
    public void onContactskicked(Group group, ArrayList<GroupMember> groupMembers) {
    }

    @Override
    public void onGroupInfoChanged(Group group, String senderJid) {
    }

    @Override
    public void onContactLeft(Group group, GroupMember groupMember) {
    }

    @Override
    public void onReceiveJoinedGroups() {
    }

    @Override
    public void onReceiveSeenMessages(ArrayList<XmppMessage> messageList) {
    }

    @Override
    public void onReceiveMessageDetails(String messageId, final ArrayList<ReceiverContact> deliveredMessages, final ArrayList<ReceiverContact> seenMessages) {
        try {
            // Details may arrive off the UI thread, so the list rebuild is posted to the main
            // handler. Any exception from posting is only logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepareListData(deliveredMessages, seenMessages);
                }
            });
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    @Override
    public void onReceiveCallMessageUpdated(XmppMessage message) {
    }

    /**
     * Every response replaces the list data wholesale. Header 0 is "delivered to" and header 1 is
     * "seen by", and both header strings double as the map keys. The first call creates the
     * adapter; later calls swap the data into it.
     */
    private void prepareListData(final ArrayList<ReceiverContact> deliveredMessages, final ArrayList<ReceiverContact> seenMessages) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        // This sets the field. The list declared below with the same name is a local that shadows
        // it inside this method.
        seenBy = seenMessages.size();

        // Adding header data
        listDataHeader.add(getString(R.string.delivered_to));
        listDataHeader.add(getString(R.string.seen_by));

        // Adding child data, each entry as "jid@time"
        List<String> deliveredTo = new ArrayList<String>();
        for (int i = 0; i < deliveredMessages.size(); i++) {
            // Each entry joins a jid and a time with "@". getChildView splits on "@" and reads
            // index 0 as the jid and index 1 as the time.
            deliveredTo.add(deliveredMessages.get(i).jID + "@" + deliveredMessages.get(i).deliveryTime);
        }

        // Adding child data
        List<String> seenBy = new ArrayList<String>();
        for (int i = 0; i < seenMessages.size(); i++) {
            seenBy.add(seenMessages.get(i).jID + "@" + seenMessages.get(i).seenTime);
        }

        listDataChild.put(listDataHeader.get(0), deliveredTo); // Header, Child data
        listDataChild.put(listDataHeader.get(1), seenBy);

        // The adapter is created only once. Creating it again would reset the list and its
        // expanded groups on every poll.
        if (listAdapter == null) {
            listAdapter = new ExpandableListAdapter(MessageDetails.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            // Starting height while both groups are collapsed; onGroupExpand and onGroupCollapse
            // adjust it from this base.
            expListView.getLayoutParams().height = AndroidUtilities.dp(108);
        } else {
            // The new lists replace the old references, and notifyDataSetChanged makes the list
            // view redraw every row.
            listAdapter.update(listDataHeader, listDataChild);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Exposes the header list and the header-to-children map built by prepareListData. Group and
     * child ids are simply their positions.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        Drawable placeHolderImage;
        private List<String> _listDataHeader; // header titles
        // child data in format of header title, child title
        private HashMap<String, List<String>> _listDataChild;
        private MessageDetails _context;

        public ExpandableListAdapter(MessageDetails activity, List<String> listDataHeader,
                                     HashMap<String, List<String>> listChildData) {
            _context = activity;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;

            // Only an initial value; getChildView replaces it for each row with a text drawable
            // built from the member.
            placeHolderImage = BlaBlaHome.getImageManager().getDrawable(R.drawable.picture_unknown);
        }

        /**
         * Only stores the new references; the caller must call notifyDataSetChanged afterwards.
         */
        public void update(List<String> listDataHeader,
                           HashMap<String, List<String>> listChildData) {
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPostion) {
            // Finds the header title by position, then uses that title as the key into the child
            // map.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .get(childPostion);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final String childText = (String) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                convertView = infalInflater.inflate(R.layout.list_item, null);
                MessageDetailsChildViewholder viewholder = new MessageDetailsChildViewholder();
                viewholder.childName = (TextView) convertView
                        .findViewById(R.id.childName);
                viewholder.childDateTime = (TextView) convertView.findViewById(R.id.childDateTime);
                viewholder.childDate = (TextView) convertView.findViewById(R.id.childDate);

                viewholder.childIcon = (ImageView) convertView.findViewById(R.id.childIcon);

                convertView.setTag(viewholder);
            }
            MessageDetailsChildViewholder viewHolder = (MessageDetailsChildViewholder) convertView.getTag();
            // The child string has the form "jid@time", as built in prepareListData.
            String[] values = childText.split("@");

            // Only the last row of the "seen by" group, the bottom of the whole list, gets the
            // bottom-section background. Every other row gets the flat colour.
            if (groupPosition == 1 && childPosition == this.getChildrenCount(groupPosition) - 1) {
                ((RelativeLayout) viewHolder.childIcon.getParent()).setBackgroundResource(R.drawable.bottom_section_background);
            } else {
                ((RelativeLayout) viewHolder.childIcon.getParent()).setBackgroundColor(0xffe3e3e3); //#ffe3e3e3
            }

            // A 55 dp placeholder built from the member's trimmed name and jid. It is shown when
            // no stored image applies, or passed to loadImage as the fallback.
            placeHolderImage = ImageLoader.textDrawable(ContactsController.getInstance().getMemberName(values[0], groupJid).trim(),
                    values[0].trim(), AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);

            // The jid is compared with the logged-in user's number minus its first two characters;
            // a match labels the row with the "you" string.
            if (values[0].equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
                viewHolder.childName.setText(getString(R.string.you));
                // The user's own picture is loaded only when a file record exists, its id is
                // non-zero and it has a second local location. Otherwise the placeholder is shown.
                if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.id != 0 && UserProfile.loggedInAccount.file.secondLocalLocation != null) {

                    ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, viewHolder.childIcon, placeHolderImage, true, 0,
                            _context);
                } else {
                    viewHolder.childIcon.setImageDrawable(placeHolderImage);
                }
            } else {
                viewHolder.childName.setText(ContactsController.getInstance().getMemberName(values[0], groupJid));
                // A member that is missing, or has no file, falls back to the placeholder.
                GroupMember groupMember = ContactsController.getInstance().getMember(groupJid, values[0]);
                if (groupMember != null && groupMember.file != null) {
                    ImageLoader.loadImage(groupMember.file.secondLocalLocation, groupMember.file, viewHolder.childIcon, placeHolderImage, true, 0, _context);
                } else {
                    viewHolder.childIcon.setImageDrawable(placeHolderImage);
                }
            }

            // The date line always uses the receipt time, while the time line below may use the
            // message time instead.
            viewHolder.childDate.setText(BlaBlaService.formatterDate.format(Utils.getFormatedDate(values[1])));
            // A receipt time earlier than the message time is replaced by the message time, so a
            // row never shows a time before the send. Example: message at 10:05, receipt parsed as
            // 10:03, row shows 10:05.
            if (ChatFragment.myMessage.date != null && Utils.getFormatedDate(values[1]).getTime() < ChatFragment.myMessage.date.getTime()) {
                viewHolder.childDateTime.setText(formatterTime.format(ChatFragment.myMessage.date));
            } else {
                viewHolder.childDateTime.setText(formatterTime.format(Utils.getFormatedDate(values[1])));
            }
            // Padding is set on every bind because rows are recycled through convertView.
            viewHolder.childIcon.setPadding(0, 0, 0, 0);
            ((RelativeLayout) viewHolder.childIcon.getParent()).setPadding(AndroidUtilities.dp(25), 0, 0, 0);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child map must hold a list for every header title; prepareListData always puts
            // both.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group, null);
                MessageDetailsGroupViewHolder viewHolder = new MessageDetailsGroupViewHolder();
                viewHolder.deliveredText = (TextView) convertView
                        .findViewById(R.id.deliveredText);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
                viewHolder.sentIcon = (ImageView) convertView.findViewById(R.id.sentIcon);
                convertView.setTag(viewHolder);
            }

            MessageDetailsGroupViewHolder viewHolder = (MessageDetailsGroupViewHolder) convertView.getTag();

            // The branch is chosen by comparing the header text with the localized strings used as
            // keys in prepareListData.
            if (headerTitle.equals(getString(R.string.delivered_to))) {
                ((RelativeLayout) viewHolder.sentIcon.getParent()).setBackgroundColor(0xffe3e3e3); //#ffe3e3e3
                viewHolder.sentIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.delivered_section_icon));
                if (getChildrenCount(groupPosition) > 0) {
                    // The delivered count adds the seen count to the delivered entries. Example: 2
                    // delivered and 3 seen shows "(5)".
                    viewHolder.deliveredText.setText(getString(R.string.delivered_to) + " (" + String.valueOf(getChildrenCount(groupPosition) + seenBy) + ")");
                    viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        viewHolder.arrowIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.expand_active_icon));
                    } else {
                        viewHolder.arrowIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.expand_inactive_icon));
                    }
                } else {
                    // With no separate delivered entries, the header still counts the seen
                    // receipts but shows no expand arrow.
                    if (seenBy > 0) {
                        viewHolder.deliveredText.setText(getString(R.string.delivered_to) + " (" + seenBy + ")");
                    } else {
                        viewHolder.deliveredText.setText(getString(R.string.delivered_to) + " (0)");
                    }
                    viewHolder.arrowIcon.setVisibility(View.GONE);
                }
            } else if (headerTitle.equals(getString(R.string.seen_by))) {
                viewHolder.sentIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.seen_section_icon));
                // Being the last header, the "seen by" row takes the bottom background when
                // collapsed. When expanded its children sit below it, so it takes the flat colour
                // instead.
                if (getChildrenCount(groupPosition) > 0) {
                    viewHolder.deliveredText.setText(getString(R.string.seen_by) + " (" + String.valueOf(getChildrenCount(groupPosition)) + ")");
                    viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        viewHolder.arrowIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.expand_active_icon));
                        ((RelativeLayout) viewHolder.sentIcon.getParent()).setBackgroundColor(0xffe3e3e3); //#ffe3e3e3
                    } else {
                        viewHolder.arrowIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.expand_inactive_icon));
                        ((RelativeLayout) viewHolder.sentIcon.getParent()).setBackgroundResource(R.drawable.bottom_section_background);
                    }
                } else {
                    viewHolder.deliveredText.setText(getString(R.string.seen_by) + " (0)");
                    viewHolder.arrowIcon.setVisibility(View.GONE);
                }
            }
            // Padding is reapplied because header views are recycled as well.
            viewHolder.sentIcon.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
            ((RelativeLayout) viewHolder.sentIcon.getParent()).setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), AndroidUtilities.dp(3));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which shift whenever the list is rebuilt, so they are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are display only and cannot be selected.
            return false;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Grows the list by 42 dp per child of the opened group. Example: 3 children take the
        // height from 108 dp to 234 dp.
        expListView.getLayoutParams().height += AndroidUtilities.dp(listAdapter.getChildrenCount(groupPosition) * 42);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Shrinks by the same amount added on expand, using the current child count of that group.
        expListView.getLayoutParams().height -= AndroidUtilities.dp(listAdapter.getChildrenCount(groupPosition) * 42);
        // If the height falls below 96 dp, for example because the child count changed between
        // expand and collapse, it is reset to the base of 108 dp.
        if (expListView.getLayoutParams().height < AndroidUtilities.dp(96)) {
            expListView.getLayoutParams().height = AndroidUtilities.dp(108);
        }
    }

    @Override
    public void onReceiveSyncMessage(XmppMessage message) {
    }

    @Override
    public void onReceiveAckMessage(XmppMessage messages) {
    }

    @Override
    public void onReceiveMissedCallMessage() {
    }

    @Override
    public void onShoutMessage(XmppMessage message) {
    }

    @Override
    public void onReceiveMessageStatusResponse(ArrayList<XmppMessage> messageList) {
    }

    @Override
    public void onReceiveGroupChatState(String jid, ChatState chatState, ArrayList<String> jidList) {
    }
}
