/*
 * Backs a RecyclerView chat screen with a single list of XmppMessage entries and turns each entry
 * into a cell. getItemViewType reads an entry's contentType, direction (type) and isGroup to pick
 * a view-type constant. onCreateViewHolder maps that constant to a cell class plus a direction and
 * content kind, and onBindViewHolder fills the cell, adding sender avatars for incoming entries
 * and delivery icons for outgoing or pending ones. setData keeps one trailing placeholder entry at
 * the end of the list, and the insertion and lookup methods count positions around it. Static
 * bubble dimensions are computed from the screen width when an adapter is built and are shared
 * with the cells.
 */
package com.mitevan.view.Chatting;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieDrawable;
import com.mitevan.R;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.CellActionListener;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.Chatting.ViewHolders.AudioCell;
import com.mitevan.view.Chatting.ViewHolders.CallEventCell;
import com.mitevan.view.Chatting.ViewHolders.ChatViewHolder;
import com.mitevan.view.Chatting.ViewHolders.ChatViewHolder.ViewHolderContent;
import com.mitevan.view.Chatting.ViewHolders.ChatViewHolder.ViewHolderDirection;
import com.mitevan.view.Chatting.ViewHolders.DateBubble;
import com.mitevan.view.Chatting.ViewHolders.EmptyView;
import com.mitevan.view.Chatting.ViewHolders.FileCell;
import com.mitevan.view.Chatting.ViewHolders.FiveOrMoreImageCell;
import com.mitevan.view.Chatting.ViewHolders.FourImageCell;
import com.mitevan.view.Chatting.ViewHolders.GroupEventCell;
import com.mitevan.view.Chatting.ViewHolders.LinkPreviewCell;
import com.mitevan.view.Chatting.ViewHolders.LoadMoreCell;
import com.mitevan.view.Chatting.ViewHolders.LocationCell;
import com.mitevan.view.Chatting.ViewHolders.MessageCell;
import com.mitevan.view.Chatting.ViewHolders.OneImageCell;
import com.mitevan.view.Chatting.ViewHolders.SeenBubble;
import com.mitevan.view.Chatting.ViewHolders.SpamCell;
import com.mitevan.view.Chatting.ViewHolders.StickerCell;
import com.mitevan.view.Chatting.ViewHolders.ThreeImageCell;
import com.mitevan.view.Chatting.ViewHolders.TwoImageCell;
import com.mitevan.view.Chatting.ViewHolders.UnreadMessages;
import com.mitevan.view.Chatting.ViewHolders.VideoCell;
import com.mitevan.view.Chatting.ViewHolders.VirtualCardCell;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.mitevan.utilities.AndroidUtilities.dp;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatViewHolder> {
    /**
     * Counter that hands out the view-type numbers below. Each constant takes the current value
     * and then increments it, so numbering follows declaration order. Inserting or reordering a
     * constant renumbers every later one.
     */
    private static int itemViewType = 0;

    /**
     * Worked numbering: the fourteen outgoing/single/group triples take 0 to 41 (MESSAGE_OUTGOING
     * 0, AUDIO_OUTGOING 3), the seven reply pairs take 42 to 55, the secret pair takes 56 and 57,
     * and UNREAD_SECTION through LOAD_MORE_ANIMATION take 58 to 65. No constant can equal the -1
     * that getItemViewType returns when nothing matches.
     */
    public static final int MESSAGE_OUTGOING = itemViewType++,
            MESSAGE_INCOMING_SINGLE = itemViewType++,
            MESSAGE_INCOMING_GROUP = itemViewType++,

    AUDIO_OUTGOING = itemViewType++,
            AUDIO_INCOMING_SINGLE = itemViewType++,
            AUDIO_INCOMING_GROUP = itemViewType++,

    LOCATION_OUTGOING = itemViewType++,
            LOCATION_INCOMING_SINGLE = itemViewType++,
            LOCATION_INCOMING_GROUP = itemViewType++,

    VIRTUAL_CARD_OUTGOING = itemViewType++,
            VIRTUAL_CARD_INCOMING_SINGLE = itemViewType++,
            VIRTUAL_CARD_INCOMING_GROUP = itemViewType++,

    STICKER_OUTGOING = itemViewType++,
            STICKER_INCOMING_SINGLE = itemViewType++,
            STICKER_INCOMING_GROUP = itemViewType++,

    ONE_IMAGE_OUTGOING = itemViewType++,
            ONE_IMAGE_INCOMING_SINGLE = itemViewType++,
            ONE_IMAGE_INCOMING_GROUP = itemViewType++,

    TWO_IMAGE_OUTGOING = itemViewType++,
            TWO_IMAGE_INCOMING_SINGLE = itemViewType++,
            TWO_IMAGE_INCOMING_GROUP = itemViewType++,

    THREE_IMAGE_OUTGOING = itemViewType++,
            THREE_IMAGE_INCOMING_SINGLE = itemViewType++,
            THREE_IMAGE_INCOMING_GROUP = itemViewType++,

    FOUR_IMAGE_OUTGOING = itemViewType++,
            FOUR_IMAGE_INCOMING_SINGLE = itemViewType++,
            FOUR_IMAGE_INCOMING_GROUP = itemViewType++,

    FIVE_OR_MORE_IMAGE_OUTGOING = itemViewType++,
            FIVE_OR_MORE_IMAGE_INCOMING_SINGLE = itemViewType++,
            FIVE_OR_MORE_IMAGE_INCOMING_GROUP = itemViewType++,

    VIDEO_OUTGOING = itemViewType++,
            VIDEO_INCOMING_SINGLE = itemViewType++,
            VIDEO_INCOMING_GROUP = itemViewType++,

    CALL_EVENT_OUTGOING = itemViewType++,
            CALL_EVENT_INCOMING_SINGLE = itemViewType++,
            CALL_EVENT_INCOMING_GROUP = itemViewType++,

    FILE_OUTGOING = itemViewType++,
            FILE_INCOMING_SINGLE = itemViewType++,
            FILE_INCOMING_GROUP = itemViewType++,

    LINK_PREVIEW_OUTGOING = itemViewType++,
            LINK_PREVIEW_INCOMING_SINGLE = itemViewType++,
            LINK_PREVIEW_INCOMING_GROUP = itemViewType++,

    REPLY_AUDIO_INCOMING = itemViewType++,
            REPLY_AUDIO_OUTGOING = itemViewType++,

    REPLY_IMAGE_INCOMING = itemViewType++,
            REPLY_IMAGE_OUTGOING = itemViewType++,

    REPLY_LOCATION_INCOMING = itemViewType++,
            REPLY_LOCATION_OUTGOING = itemViewType++,

    REPLY_MSG_INCOMING = itemViewType++,
            REPLY_MSG_OUTGOING = itemViewType++,

    REPLY_THREE_OR_MORE_IMAGE_INCOMING = itemViewType++,
            REPLY_THREE_OR_MORE_IMAGE_OUTGOING = itemViewType++,

    REPLY_TWO_IMAGE_INCOMING = itemViewType++,
            REPLY_TWO_IMAGE_OUTGOING = itemViewType++,

    REPLY_VIDEO_INCOMING = itemViewType++,
            REPLY_VIDEO_OUTGOING = itemViewType++,

    SECRET_MESSAGE_INCOMING = itemViewType++,
            SECRET_MESSAGE_OUTGOING = itemViewType++,

    UNREAD_SECTION = itemViewType++, DATE_SECTION = itemViewType++, EMPTY_VIEW_SECTION = itemViewType++,
            GROUP_EVENT_OUTGOING = itemViewType++, GROUP_EVENT_INCOMING_GROUP = itemViewType++,
            SEEN_BUBBLE = itemViewType++,
            SPAM_BUBBLE= itemViewType++,
            LOAD_MORE_ANIMATION=itemViewType++;


    /**
     * Static, so every adapter and every cell reads the same values. The static block sets the
     * defaults, and adjustMediaBubbleDimensions may overwrite them each time an adapter is
     * constructed. The most recently built adapter's values therefore apply everywhere.
     */
    public static float mediaBubbleWidth=0;
    public static float mediaBubbleHeight=0;
    public static float mediaActionPadding=0;
    public static float mediaBubbleTextSize=0;
    /**
     * Passed unchanged into every cell constructor. It is also cast to ChatFragment for resources
     * and image loading, so it must actually be a ChatFragment.
     */
    CellActionListener fragment;
    /**
     * Request manager supplied by the caller and exposed publicly. Nothing in this class uses it
     * directly.
     */
    public RequestManager glide;
    public LottieDrawable imageVideoDrawable = new LottieDrawable();
    public LottieDrawable audioIncomingDrawable = new LottieDrawable();
    public LottieDrawable audioOutgoingDrawable = new LottieDrawable();

    static {
        // Defaults used on screens wider than dp(420), where adjustMediaBubbleDimensions leaves
        // the values untouched. The bubble size is 282 by 173 dp, and the text size of 16 is a
        // plain number that is not passed through dp.
        mediaBubbleWidth=AndroidUtilities.dp(282);
        mediaBubbleHeight=AndroidUtilities.dp(173);
        mediaActionPadding=AndroidUtilities.dp(50);
        mediaBubbleTextSize=16;
    }

    /**
     * The constructor sizes the media bubbles before any cell exists, so cells created later read
     * the adjusted static values. The cast throws ClassCastException if the listener is not a
     * ChatFragment.
     */
    public ChatRecyclerAdapter(CellActionListener fragment,RequestManager requestManager) {
        this.fragment = fragment;
        adjustMediaBubbleDimensions((ChatFragment)fragment);
        glide=requestManager;

    }


    /**
     * Backing list for every position. Index 0 is the front, and after setData the last index
     * holds a placeholder whose contentType is 25, which getItemViewType maps to
     * EMPTY_VIEW_SECTION.
     */
    public ArrayList<XmppMessage> items = new ArrayList<>();

    /**
     * Replaces the whole list. Every entry is prepended, so the order is reversed: for input [a,
     * b, c] the list becomes [c, b, a, placeholder].
     */
    public void setData(List<XmppMessage> xmppMessages) {
        // The count is taken before clearing so the removal event covers exactly the old rows.
        // Nothing is notified when the list is already empty.
        int size = getItemCount();
        if (size > 0) {
            items.clear();
          notifyItemRangeRemoved(0,size);
        }

        for (XmppMessage xmppMessage : xmppMessages) {
            items.add(0, xmppMessage);
        }
        // trailing empty-view entry kept at the end of the list
        XmppMessage xmppMessage=new XmppMessage();
        xmppMessage.contentType=25;
        items.add(xmppMessage);
        // One insertion event covers the reversed messages plus the placeholder, for a total of
        // size + 1 rows starting at 0.
        notifyItemRangeInserted(0, xmppMessages.size()+1);
    }

    /**
     * Prepends an older page in reversed order, the same way setData does.
     */
    public void addMoreMessages(List<XmppMessage> xmppMessages) {
        // Drops whatever entry sits at index 0 before prepending. This throws
        // IndexOutOfBoundsException when the list is empty.
        removeItem(0);
        for (XmppMessage xmppMessage : xmppMessages) {
            items.add(0, xmppMessage);
        }
        notifyItemRangeInserted(0, xmppMessages.size());
    }
    /**
     * Appends messages in their given order, each one just before the trailing placeholder. This
     * requires the list to hold at least that placeholder, because inserting at index -1 throws.
     */
    public void addMoreMessagesToEnd(List<XmppMessage> xmppMessages) {
         for (XmppMessage xmppMessage : xmppMessages) {
            items.add(getItemCount()-1, xmppMessage);
        }
        // Worked example: with 5 entries (4 messages plus the placeholder) and 2 new messages, the
        // list grows to 7 and the new rows sit at 7 - 2 - 1 = 4 and 5, with the placeholder at 6.
        notifyItemRangeInserted(items.size()-xmppMessages.size()-1, xmppMessages.size());
        // Rebinds the row just before the new ones (index 3 in the example above). That row's
        // delivery icon depends on the entry that follows it, as computed in shouldShowDelivery.
        notifyItemChanged(items.size()-xmppMessages.size()-2);
    }
    /**
     * Inserts at an absolute position with no adjustment for the placeholder. animateTo uses this
     * to place each entry at its index in the target list.
     */
    public void addItem(XmppMessage _item, int pos) {
        items.add(pos, _item);
        notifyItemInserted(pos);
    }

    /**
     * Inserts just before the trailing entry, so the new message sits at count - 2 once added.
     */
    public void addItem(XmppMessage _item) {
        items.add(getItemCount() - 1, _item);
        notifyItemInserted(getItemCount() - 2);
    }

    /**
     * Removes the entry and reinserts it, so toPosition is read against the list after the
     * removal. A single move event then describes the change.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final XmppMessage recentChats = items.remove(fromPosition);
        items.add(toPosition, recentChats);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Every removal in this class goes through here, so each one is paired with its own
     * notification.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Reshapes the current list into the target list with animated steps. Removals run first, then
     * additions at their target indices, then moves. Each step relies on the previous one:
     * additions assume unwanted entries are gone, and moves only fix the entries already present.
     * Membership tests use XmppMessage.equals, and each step is quadratic in the list size.
     */
    public void animateTo(List<XmppMessage> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedStrings(models);
    }

    private void applyAndAnimateRemovals(List<XmppMessage> newModels) {
        // Walks backwards so that removing index i never shifts an index that has not been visited
        // yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            final XmppMessage model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<XmppMessage> recentChats) {
        for (int i = 0, count = recentChats.size(); i < count; i++) {
            final XmppMessage model = recentChats.get(i);
            // Entries already present are skipped here. applyAndAnimateMovedStrings puts them in
            // their final places.
            if (!items.contains(model)) {
                addItem(model, i);
            }
        }
    }


    /**
     * Shows only the messages whose body contains the query, ignoring case, and animates the
     * adapter to that subset. An empty query matches every message, because contains("") is always
     * true.
     */
    public void filter(ArrayList<XmppMessage> allRecentChat, String query) {
        query = query.toLowerCase();
        final List<XmppMessage> filteredModelList = new ArrayList<>();
        for (XmppMessage model : allRecentChat) {
            // toString() is called on body for every message, so the body must be non-null.
            final String text = model.body.toString().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        animateTo(filteredModelList);

    }

    private void applyAndAnimateMovedStrings(List<XmppMessage> newModels) {
        // Iterating from the last target index downwards fixes the tail first. indexOf is re-read
        // for every position because each earlier move shifts the list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final XmppMessage model = newModels.get(toPosition);
            final int fromPosition = items.indexOf(model);
            // A missing entry (index -1) or one already in place is left alone.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Each branch pairs a view-type group with its cell class. Within a triple, the outgoing
     * constant maps to OUTGOING, the single constant to INCOMING_SINGLE, and the remaining one to
     * INCOMING_GROUP. Content kinds are TEXT for message and link preview; MEDIA for audio,
     * images, video and file; OTHER for location, virtual card and sticker; SECTION for date,
     * unread, empty and load-more; and EVENT for group, call and seen events. The raw view type is
     * also passed to each cell's inflateView so it can choose a layout.
     */
    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ChatViewHolder chatViewHolder = null;
        if (viewType == MESSAGE_OUTGOING || viewType == MESSAGE_INCOMING_SINGLE ||
                viewType == MESSAGE_INCOMING_GROUP) {
            chatViewHolder = new MessageCell(MessageCell.inflateView(viewGroup, viewType),
                    viewType == MESSAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == MESSAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.TEXT,
                    fragment
            );

        } else if (viewType == AUDIO_OUTGOING || viewType == AUDIO_INCOMING_SINGLE ||
                viewType == AUDIO_INCOMING_GROUP) {
            chatViewHolder = new AudioCell(AudioCell.inflateView(viewGroup, viewType),
                    viewType == AUDIO_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == AUDIO_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == LOCATION_OUTGOING || viewType == LOCATION_INCOMING_SINGLE ||
                viewType == LOCATION_INCOMING_GROUP) {
            chatViewHolder = new LocationCell(LocationCell.inflateView(viewGroup, viewType),
                    viewType == LOCATION_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == LOCATION_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.OTHER,
                    fragment
            );
        } else if (viewType == VIRTUAL_CARD_OUTGOING || viewType == VIRTUAL_CARD_INCOMING_SINGLE ||
                viewType == VIRTUAL_CARD_INCOMING_GROUP) {
            chatViewHolder = new VirtualCardCell(VirtualCardCell.inflateView(viewGroup, viewType),
                    viewType == VIRTUAL_CARD_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == VIRTUAL_CARD_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.OTHER,
                    fragment
            );
        } else if (viewType == ONE_IMAGE_OUTGOING || viewType == ONE_IMAGE_INCOMING_SINGLE ||
                viewType == ONE_IMAGE_INCOMING_GROUP) {
            chatViewHolder = new OneImageCell(OneImageCell.inflateView(viewGroup, viewType),
                    viewType == ONE_IMAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == ONE_IMAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == TWO_IMAGE_OUTGOING || viewType == TWO_IMAGE_INCOMING_SINGLE ||
                viewType == TWO_IMAGE_INCOMING_GROUP) {
            chatViewHolder = new TwoImageCell(TwoImageCell.inflateView(viewGroup, viewType),
                    viewType == TWO_IMAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == TWO_IMAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == THREE_IMAGE_OUTGOING || viewType == THREE_IMAGE_INCOMING_SINGLE ||
                viewType == THREE_IMAGE_INCOMING_GROUP) {
            chatViewHolder = new ThreeImageCell(ThreeImageCell.inflateView(viewGroup, viewType),
                    viewType == THREE_IMAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == THREE_IMAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == FOUR_IMAGE_OUTGOING || viewType == FOUR_IMAGE_INCOMING_SINGLE ||
                viewType == FOUR_IMAGE_INCOMING_GROUP) {
            chatViewHolder = new FourImageCell(FourImageCell.inflateView(viewGroup, viewType),
                    viewType == FOUR_IMAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == FOUR_IMAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == FIVE_OR_MORE_IMAGE_OUTGOING || viewType == FIVE_OR_MORE_IMAGE_INCOMING_SINGLE ||
                viewType == FIVE_OR_MORE_IMAGE_INCOMING_GROUP) {
            chatViewHolder = new FiveOrMoreImageCell(FiveOrMoreImageCell.inflateView(viewGroup, viewType),
                    viewType == FIVE_OR_MORE_IMAGE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == FIVE_OR_MORE_IMAGE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == VIDEO_OUTGOING || viewType == VIDEO_INCOMING_SINGLE ||
                viewType == VIDEO_INCOMING_GROUP) {

            chatViewHolder = new VideoCell(VideoCell.inflateView(viewGroup, viewType),
                    viewType == VIDEO_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == VIDEO_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == DATE_SECTION) {
            // Section cells have no direction. Their SECTION content kind makes onBindViewHolder
            // skip the avatar, delivery and selection handling.
            chatViewHolder = new DateBubble(DateBubble.inflateView(viewGroup, viewType),
                    ViewHolderDirection.NO_DIRECTION,
                    ViewHolderContent.SECTION,
                    fragment);
        } else if (viewType == STICKER_OUTGOING || viewType == STICKER_INCOMING_SINGLE ||
                viewType == STICKER_INCOMING_GROUP) {
            chatViewHolder = new StickerCell(StickerCell.inflateView(viewGroup, viewType),
                    viewType == STICKER_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == STICKER_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.OTHER,
                    fragment
            );
        } else if (viewType == UNREAD_SECTION) {
            chatViewHolder = new UnreadMessages(UnreadMessages.inflateView(viewGroup, viewType),
                    ViewHolderDirection.NO_DIRECTION,
                    ViewHolderContent.SECTION,
                    fragment);
        } else if (viewType == EMPTY_VIEW_SECTION) {
            chatViewHolder = new EmptyView(EmptyView.inflateView(viewGroup, viewType),
                    ViewHolderDirection.NO_DIRECTION,
                    ViewHolderContent.SECTION,
                    fragment);
        } else if (viewType == LOAD_MORE_ANIMATION) {
            chatViewHolder = new LoadMoreCell(LoadMoreCell.inflateView(viewGroup, viewType),
                    ViewHolderDirection.NO_DIRECTION,
                    ViewHolderContent.SECTION,
                    fragment);
        }
        else if (viewType == GROUP_EVENT_OUTGOING || viewType == GROUP_EVENT_INCOMING_GROUP) {
            // Group events come only as a pair, so anything other than GROUP_EVENT_OUTGOING is
            // treated as group-incoming.
            chatViewHolder = new GroupEventCell(GroupEventCell.inflateView(viewGroup, viewType),
                    viewType == GROUP_EVENT_OUTGOING ? ViewHolderDirection.OUTGOING :
                            ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.EVENT,
                    fragment);
        }

        else if (viewType == CALL_EVENT_OUTGOING || viewType == CALL_EVENT_INCOMING_SINGLE ||
                viewType == CALL_EVENT_INCOMING_GROUP) {
            chatViewHolder = new CallEventCell(CallEventCell.inflateView(viewGroup, viewType),
                    viewType == CALL_EVENT_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == CALL_EVENT_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.EVENT,
                    fragment
            );
        } else if (viewType == FILE_OUTGOING || viewType == FILE_INCOMING_SINGLE ||
                viewType == FILE_INCOMING_GROUP) {

            chatViewHolder = new FileCell(FileCell.inflateView(viewGroup, viewType),
                    viewType == FILE_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == FILE_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.MEDIA,
                    fragment
            );
        } else if (viewType == LINK_PREVIEW_OUTGOING || viewType == LINK_PREVIEW_INCOMING_SINGLE ||
                viewType == LINK_PREVIEW_INCOMING_GROUP) {
            chatViewHolder = new LinkPreviewCell(LinkPreviewCell.inflateView(viewGroup, viewType),
                    viewType == LINK_PREVIEW_OUTGOING ? ViewHolderDirection.OUTGOING :
                            viewType == LINK_PREVIEW_INCOMING_SINGLE ? ViewHolderDirection.INCOMING_SINGLE :
                                    ViewHolderDirection.INCOMING_GROUP,
                    ViewHolderContent.TEXT,
                    fragment
            );

        } else if (viewType == SEEN_BUBBLE) {
            // The seen marker is always given the INCOMING_SINGLE direction whatever the message
            // says, and the EVENT content kind.
            chatViewHolder = new SeenBubble(SeenBubble.inflateView(viewGroup, viewType),
                    ViewHolderDirection.INCOMING_SINGLE,
                    ViewHolderContent.EVENT,
                    fragment);
        }
        else if (viewType == SPAM_BUBBLE) {
            // The spam cell gets null for both direction and content kind. Because null is not
            // SECTION, onBindViewHolder still runs the per-message handling for it.
            chatViewHolder = new SpamCell(SpamCell.inflateView(viewGroup, viewType),
                    null ,
                    null,
                    fragment);
        }

        // A view type with no branch above, such as any REPLY_ or SECRET_ constant or -1, leaves
        // this as null.
        return chatViewHolder;
    }


    /**
     * The message's contentType selects the family. Then type != 1 means outgoing, while type == 1
     * with isGroup 1 or 2 means incoming in a one-to-one or group chat. For example, contentType
     * 17 with type 1 and isGroup 2 returns AUDIO_INCOMING_GROUP, which is 5.
     */
    @Override
    public int getItemViewType(int position) {
        XmppMessage xmppMessage = getItem(position);
        if (xmppMessage.contentType == 1) {
            // If type is 1 and isGroup is neither 1 nor 2, none of these branches returns. Control
            // then skips the rest of the outer chain and reaches the final return -1.
            if (xmppMessage.type != 1)
                return MESSAGE_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return MESSAGE_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return MESSAGE_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 6) {
            // Image messages also depend on how many grouped images they carry, so they are
            // resolved separately.
            return getImageType(xmppMessage);
        } else if (xmppMessage.contentType == 7 ||
                xmppMessage.contentType == 21) {
            if (xmppMessage.type != 1)
                return VIDEO_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return VIDEO_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return VIDEO_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 5) {
            if (xmppMessage.type != 1)
                return FILE_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return FILE_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return FILE_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 17) {
            if (xmppMessage.type != 1)
                return AUDIO_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return AUDIO_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return AUDIO_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 16) {
            if (xmppMessage.type != 1)
                return VIRTUAL_CARD_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return VIRTUAL_CARD_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return VIRTUAL_CARD_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 14) {
            if (xmppMessage.type != 1)
                return LOCATION_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return LOCATION_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return LOCATION_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 28) {
            if (xmppMessage.type != 1)
                return LINK_PREVIEW_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return LINK_PREVIEW_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return LINK_PREVIEW_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 23) {
            if (xmppMessage.type != 1)
                return STICKER_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return STICKER_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return STICKER_INCOMING_GROUP;
        } else if (xmppMessage.stringDate != null) {
            // This check comes after the content-bearing types, so a text or media message with
            // stringDate set still gets its own cell. For any later contentType (15, 25, 27, the
            // events, 20, 26), a non-null stringDate turns the entry into a date section first.
            return DATE_SECTION;
        } else if (xmppMessage.contentType == 15) {
            return UNREAD_SECTION;
        }else if (xmppMessage.contentType == 25) {
            return EMPTY_VIEW_SECTION;
        }
        else if (xmppMessage.contentType == 27) {
            return LOAD_MORE_ANIMATION;
        }
        else if (xmppMessage.contentType == 8 ||
                xmppMessage.contentType == 9 ||
                xmppMessage.contentType == 10 ||
                xmppMessage.contentType == 12 ||
                xmppMessage.contentType == 13 ||
                xmppMessage.contentType == 11 ||
                xmppMessage.contentType == 22) {
            // Group events ignore isGroup. Only type 1 counts as incoming.
            return (xmppMessage.type == 1) ? GROUP_EVENT_INCOMING_GROUP : GROUP_EVENT_OUTGOING;
        } else if (xmppMessage.contentType == 24) {
            if (xmppMessage.type != 1)
                return CALL_EVENT_OUTGOING;
            else if (xmppMessage.isGroup == 1)
                return CALL_EVENT_INCOMING_SINGLE;
            else if (xmppMessage.isGroup == 2)
                return CALL_EVENT_INCOMING_GROUP;
        } else if (xmppMessage.contentType == 20) {
            return SEEN_BUBBLE;
        }
        else if (xmppMessage.contentType == 26) {
            return SPAM_BUBBLE;
        }
        // -1 is returned for any contentType not handled above. onCreateViewHolder has no branch
        // for it.
        return -1;
    }

    /**
     * Picks the cell by groupedImages size: empty means one image, 2, 3 and 4 get their own cells,
     * and any other size, including exactly 1, falls to the five-or-more cell. For incoming
     * images, an isGroup of 1 means single and every other value means group.
     */
    private int getImageType(XmppMessage xmppMessage) {
        return xmppMessage.groupedImages.isEmpty() ?
                (xmppMessage.type == 1 ?
                        (xmppMessage.isGroup == 1 ?
                                ONE_IMAGE_INCOMING_SINGLE : ONE_IMAGE_INCOMING_GROUP)
                        : ONE_IMAGE_OUTGOING) :
                xmppMessage.groupedImages.size() == 2 ?
                        (xmppMessage.type == 1 ?
                                (xmppMessage.isGroup == 1 ?
                                        TWO_IMAGE_INCOMING_SINGLE : TWO_IMAGE_INCOMING_GROUP)
                                : TWO_IMAGE_OUTGOING) :
                        xmppMessage.groupedImages.size() == 3 ?
                                (xmppMessage.type == 1 ?
                                        (xmppMessage.isGroup == 1 ?
                                                THREE_IMAGE_INCOMING_SINGLE : THREE_IMAGE_INCOMING_GROUP)
                                        : THREE_IMAGE_OUTGOING) :
                                xmppMessage.groupedImages.size() == 4 ?
                                        (xmppMessage.type == 1 ?
                                                (xmppMessage.isGroup == 1 ?
                                                        FOUR_IMAGE_INCOMING_SINGLE : FOUR_IMAGE_INCOMING_GROUP)
                                                : FOUR_IMAGE_OUTGOING) :
                                        (xmppMessage.type == 1 ?
                                                (xmppMessage.isGroup == 1 ?
                                                        FIVE_OR_MORE_IMAGE_INCOMING_SINGLE : FIVE_OR_MORE_IMAGE_INCOMING_GROUP)
                                                : FIVE_OR_MORE_IMAGE_OUTGOING)
                ;
    }
    /**
     * Binding order matters: the message is handed to the cell first, then the shared decorations
     * that live on the base holder are applied.
     */
    @Override
    public void onBindViewHolder(ChatViewHolder viewHolder, int i) {
        final XmppMessage xmppMessage = getItem(i);
        viewHolder.setMessage(xmppMessage );
        // Only cells whose layout has a time view get the formatted message date.
        if (viewHolder.date != null) {
            viewHolder.date.setText(BlaBlaService.formatterTime.format(xmppMessage.date));
        }
        // Section cells carry no sender, delivery or selection state.
        if (viewHolder.viewHolderContent != ViewHolderContent.SECTION) {
            // type 1 is incoming, so it shows the sender's name and avatar. types 5 and 2 are the
            // outgoing states that get a status icon.
            if (xmppMessage.type == 1) {
                fillNameAndImage(xmppMessage, viewHolder);
            }
            else if (xmppMessage.type == 5 || xmppMessage.type == 2 ) {
                setDeliveryIcon(xmppMessage, i, viewHolder);
            }

            // Holders are recycled, so the unselected branch must reset the background to fully
            // transparent (0x0). Otherwise a reused row would keep a previous message's tint.
            if (xmppMessage.isSelected) {
                viewHolder.itemView.setBackgroundColor(0x66eb306f);
            } else {
                viewHolder.itemView.setBackgroundColor(0x0);
            }
        }
    }

    /**
     * Chooses the status icon. type 5 shows the pending icon, deliveryStatus 0 shows the sent
     * icon, and any other status shows the delivered icon. Non-media cells hide the icon entirely
     * when shouldShowDelivery says a later row already carries the same status.
     */
    public void setDeliveryIcon(XmppMessage xmppMessage, int position, ChatViewHolder chatViewHolder) {
        if (chatViewHolder.deliveryStatus != null) {
            // Media cells skip the run check, so they show a status icon on every message.
            if (chatViewHolder.viewHolderContent != ViewHolderContent.MEDIA &&
                    !shouldShowDelivery(position, xmppMessage)) {
                chatViewHolder.deliveryStatus.setVisibility(View.GONE);
            } else if (xmppMessage.type == 5) {
                chatViewHolder.deliveryStatus.setImageResource(R.drawable.msg_pending);
                chatViewHolder.deliveryStatus.setVisibility(View.VISIBLE);
            } else if (xmppMessage.deliveryStatus == 0) {
                chatViewHolder.deliveryStatus.setImageResource(R.drawable.msg_sent);
                chatViewHolder.deliveryStatus.setVisibility(View.VISIBLE);
            } else {

              chatViewHolder.deliveryStatus.setImageResource(R.drawable.delivered);
                // In a group with deliveryStatus 1, the delivered icon is made INVISIBLE rather
                // than GONE, so it keeps its space in the layout.
                if (xmppMessage.isGroup == 2 && xmppMessage.deliveryStatus == 1){
                    chatViewHolder.deliveryStatus.setVisibility(View.INVISIBLE);
                }
                else {
                    chatViewHolder.deliveryStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows an icon only on the last row of a run. The row at count - 2, just before the trailing
     * placeholder, always shows it. Any other row hides it when the next entry has the same
     * deliveryStatus, is a seen marker (contentType 20), or is incoming (type 1). Example:
     * consecutive outgoing rows 3 and 4 with status 0 hide the icon on 3 and show it on 4.
     */
    public boolean shouldShowDelivery(int position, XmppMessage xmppMessage) {
        return
                position != getItemCount() - 2 ?
                        (getItem(position + 1).deliveryStatus == xmppMessage.deliveryStatus ||
                                getItem(position + 1).contentType == 20 ||
                                getItem(position + 1).type == 1) ?
                                false : true :
                        true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public XmppMessage getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear scan from the front that returns the first match or null. The argument must be
     * non-null because equals is called on it, while entries with a null xmppId simply do not
     * match.
     */
    public XmppMessage getItemWithXmppId(String xmppId) {

        for (int i = 0, size = items.size(); i < size; i++) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppId.equals(xmppMessage.xmppId))
                return xmppMessage;
        }
        return null;
    }

    /**
     * Scans from the end, so it returns the index of the last seen marker, or -1 when there is
     * none.
     */
    public int getSeenItemPosition() {
        for (int i = getItemCount()-1; i >= 0; i--) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.contentType == 20)
                return i;
        }
        return -1;
    }
    /**
     * Same backward scan as getSeenItemPosition, but for the spam entry (contentType 26).
     */
    public int getSpamItemPosition() {
        for (int i = getItemCount()-1; i >= 0; i--) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.contentType == 26)
                return i;
        }
        return -1;
    }

    /**
     * Backward scan that skips entries without media content and returns the last match by id, or
     * null.
     */
    public XmppMessage getItemWithMediaContent(int mediaContentId) {

        for (int i = items.size() - 1; i >= 0; i--) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.mediaContent != null &&
                    xmppMessage.mediaContent.id == mediaContentId) {
                return xmppMessage;
            }
        }
        return null;

    }

    /**
     * Returns the entry nearest the end that has a date, or null when no entry has one.
     */
    public XmppMessage getLastUserMessageHasDate() {

        for (int i = items.size() - 1; i >= 0; i--) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.date != null) {
                return xmppMessage;
            }
        }
        return null;
    }

    /**
     * Forward scan starting at index 0, which after setData holds the final element of the list
     * that was passed in. The last index, where the placeholder sits, is never examined. Call
     * events (contentType 24) are skipped. With an empty list the bound is -1, so null is
     * returned.
     */
    public XmppMessage getLastValidXmppMessageForServer() {

        for (int i = 0, size = items.size(); i < size - 1; i++) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.xmppId != null && xmppMessage.date != null && xmppMessage.contentType != 24)
                return xmppMessage;
        }
        return null;
    }
    /**
     * Same scan as getLastValidXmppMessageForServer, but call events are accepted.
     */
    public XmppMessage getLastValidXmppMessageForLocal() {

        for (int i = 0, size = items.size(); i < size - 1; i++) {
            XmppMessage xmppMessage = getItem(i);
            if (xmppMessage.xmppId != null && xmppMessage.date != null)
                return xmppMessage;
        }
        return null;
    }

    /**
     * Removes only the first unread marker found.
     */
    public void removeUnreadSection() {
        for (int i = 0, size = items.size(); i < size; i++) {
            if (getItem(i).contentType == 15) {
                removeItem(i);
                // The loop bound was cached before the removal, so it must stop here. Continuing
                // would index one entry past the shortened list.
                break;
            }
        }
    }

    /**
     * Returns the live backing list rather than a copy. Changes made through it bypass the
     * adapter's notifications.
     */
    public ArrayList<XmppMessage> getAllItems() {
        return items;
    }

    /**
     * Sorts in place using XmppMessage's natural ordering and sends no change event, so the caller
     * must notify the adapter afterwards.
     */
    public void sort() {
        Collections.sort(items);
    }
    /**
     * Group messages (isGroup 2) use the sender's name, jid and member file, and also fill the
     * name view. One-to-one messages (isGroup 1) use ParticipantObject, with the first two
     * characters of its jid dropped. In both cases a 35dp text placeholder is built first and
     * shown as-is when no local image path exists, or handed to ImageLoader as the fallback when
     * one does.
     */
    public void fillNameAndImage(XmppMessage xmppMessage, ChatViewHolder viewHolder) {


        try{
            // Layouts without an avatar view are left untouched, so a missing view costs nothing.
            if (viewHolder.senderImage != null) {
                if (xmppMessage.isGroup == 2) {
                    if (viewHolder.name != null) {

                        viewHolder.name.setText(xmppMessage.senderName);
                    }
                    Drawable placeHolderImage = ImageLoader.textDrawable(xmppMessage.senderName, xmppMessage.senderJid,
                            dp(35), dp(35), true,false,false);
                    if (xmppMessage.senderMember != null &&
                            xmppMessage.senderMember.file != null &&
                            xmppMessage.senderMember.file.secondLocalLocation != null) {
                        ImageLoader.loadImage(xmppMessage.senderMember.file.secondLocalLocation, xmppMessage.senderMember.file, viewHolder.senderImage, placeHolderImage,true,0,(ChatFragment) fragment);
                    } else {
                        viewHolder.senderImage.setImageDrawable(placeHolderImage);
                    }
                } else if (xmppMessage.isGroup == 1) {
                    Drawable placeHolderImage = ImageLoader.textDrawable(xmppMessage.ParticipantObject.name,
                            xmppMessage.ParticipantObject.jid.substring(2), dp(35), dp(35),true, false,false);
                    if (xmppMessage.ParticipantObject.file != null && xmppMessage.ParticipantObject.file.secondLocalLocation != null) {
                        ImageLoader.loadImage(xmppMessage.ParticipantObject.file.secondLocalLocation, xmppMessage.ParticipantObject.file, viewHolder.senderImage, placeHolderImage,true,0,(ChatFragment) fragment);
                    } else {
                        viewHolder.senderImage.setImageDrawable(placeHolderImage);
                    }
                }
            }
        }
        catch (Exception e){
            Log.normal("===> xmppMessage=> contentType=> "+xmppMessage.contentType+"  body=> "+xmppMessage.body);
            Log.exception(e);
        }
    }

    /**
     * Rescales the shared media-bubble statics for screens no wider than dp(420). Wider screens
     * keep whatever values are already set, which are the static defaults unless an earlier
     * adapter changed them.
     */
    private void adjustMediaBubbleDimensions(ChatFragment fragment) {
        float screen_width = (float) fragment.getResources().getDisplayMetrics().widthPixels;
        // Equals 173 / 282, so a scaled bubble keeps the default bubble's proportions: 282 *
        // 0.6134752 = 173.
        float bubble_aspect_ratio=0.6134752f;
        float icon_container_aspect_ratio=0.40462428f;
        float default_bubble_width=AndroidUtilities.dp(282);
        float default_font_size=16;
        if(!(screen_width>dp(420f))){
            // Worked example with dp(x) = x and a 360 px screen: width = 360 - 132 = 228 and
            // height = 228 * 0.6134752 ≈ 139.9.
            mediaBubbleWidth=screen_width-(dp(132f));
            mediaBubbleHeight=(mediaBubbleWidth)*bubble_aspect_ratio;
            float scale=(mediaBubbleWidth)/default_bubble_width;
            // The text size scales with the bubble width. In the example, 228 / 282 ≈ 0.809,
            // giving a text size of about 12.9.
            mediaBubbleTextSize=scale*default_font_size;
            // Padding centres a box of height max(height * ratio, dp(48)) within the bubble. In
            // the example, 139.9 * 0.4046 ≈ 56.6, which is above 48, so the padding is (139.9 -
            // 56.6) / 2 ≈ 41.6.
            if(mediaBubbleHeight*icon_container_aspect_ratio>dp(48)){
                mediaActionPadding=(mediaBubbleHeight-(mediaBubbleHeight*icon_container_aspect_ratio))/2;
            }
            else{
                // When the proportional box would be under dp(48), the box is held at dp(48) and
                // the padding shrinks instead.
                mediaActionPadding=(mediaBubbleHeight-dp(48))/2;
            }
        }

    }

}
