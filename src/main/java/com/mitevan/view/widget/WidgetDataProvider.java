package com.mitevan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mitevan.R;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Supplies one RemoteViews row per recent chat for the widget list; the list is reloaded only in
 * onDataSetChanged.
 */
public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory {

    ArrayList<RecentChat> mCollections = new ArrayList<>();
    Context mContext = null;

    public WidgetDataProvider(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCollections.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, even though hasStableIds reports true.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the host use its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        final RemoteViews mView = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item);

        // The condition is true whenever mCollections is non-null, so position must index an
        // existing entry or get throws.
        if(!mCollections.isEmpty() || mCollections != null) {

            // A chat with a name shows emojiName; a chat without one shows the jid prefixed with
            // "+".
            if (mCollections.get(position).name != null) {
                mView.setTextViewText(R.id.contact_name, mCollections.get(position).emojiName);
            } else {
                mView.setTextViewText(R.id.contact_name, "+" + mCollections.get(position).jid);
            }
            // preventNotification takes priority: when it is 1 the mute icon is hidden even if
            // muteNotification is also 1.
            if (mCollections.get(position).preventNotification == 1) {
                mView.setViewVisibility(R.id.mute, View.GONE);
                mView.setViewVisibility(R.id.preventNotification, View.VISIBLE);
            } else {
                mView.setViewVisibility(R.id.preventNotification, View.GONE);
                if (mCollections.get(position).muteNotification == 1) {
                    mView.setViewVisibility(R.id.mute, View.VISIBLE);
                } else {
                    mView.setViewVisibility(R.id.mute, View.GONE);
                }
            }

            int participantType = mCollections.get(position).participantType;
            RecentChat chat = mCollections.get(position);
            // Type 1 shows the message alone; types 2 and 3 add a sender prefix, and type 3 uses
            // the localized "you".
            if (participantType == 1) {
                mView.setViewVisibility(R.id.groupMemberName, View.GONE);
                mView.setTextViewText(R.id.contactMsg, mCollections.get(position).messageBody);
            } else {
                mView.setViewVisibility(R.id.groupMemberName, View.VISIBLE);
                if (mCollections.get(position).participantType == 3) {
                    mView.setTextViewText(R.id.groupMemberName, mContext.getString(R.string.you) + ":");
                } else {
                    mView.setTextViewText(R.id.groupMemberName, mCollections.get(position).memberName + ":");
                }
                mView.setTextViewText(R.id.contactMsg, mCollections.get(position).messageBody);
            }
            // msg number
            if (mCollections.get(position).unreadCount != 0) {
                mView.setTextViewText(R.id.unReadMsgNumber, String.valueOf(mCollections.get(position).unreadCount));
                mView.setViewVisibility(R.id.unReadMsgNumber, View.VISIBLE);
            } else {
                mView.setViewVisibility(R.id.unReadMsgNumber, View.GONE);
            }
            // msg time or date
            Date chatDate = mCollections.get(position).date;
            String result = Utils.compareWithCurrentDate(chatDate);
            // compareWithCurrentDate's result is compared against the localized "today" string
            // after trimming, so both must come from the same locale.
            if (result.trim().equals(BlaBlaApplication.getInstance().getApplicationContext().getString(R.string.today))) {
                mView.setTextViewText(R.id.msgDate, BlaBlaService.formatterTime.format(chatDate.getTime()));

            } else if (result != "") {
                mView.setTextViewText(R.id.msgDate, "yesterday");
            } else {
                mView.setTextViewText(R.id.msgDate, BlaBlaService.formatterDate.format(chatDate.getTime()));
            }

            final Intent fillInIntent = new Intent();
            fillInIntent.setAction(WidgetProvider.CLICK_ACTION);
            final Bundle bundle = new Bundle();
            String chatJid = mCollections.get(position).jid;
            // Type 1 is the default; types 3 and 2 override it, and only type 2 also sets isGroup.
            int chatType = 1;
            if (mCollections.get(position).participantType == 3) {
                chatType = 3;
            }
            if (mCollections.get(position).participantType == 2) {
                chatType = 2;
                bundle.putBoolean("isGroup", true);
            }
            bundle.putInt("chatType", chatType);
            bundle.putString(WidgetProvider.EXTRA_STRING, chatJid);
            fillInIntent.putExtras(bundle);
            // The fill-in extras merge into the list's PendingIntent template from WidgetProvider,
            // which carries CLICK_ACTION to the broadcast receiver.
            mView.setOnClickFillInIntent(R.id.relative_chat, fillInIntent);


            final Intent chatintent = new Intent();
            chatintent.setAction(WidgetProvider.NEW_CHAT_ACTION);
            // The new-chat view gets the same fill-in intent as the row; chatintent is built but
            // never attached.
            mView.setOnClickFillInIntent(R.id.new_chat, fillInIntent);
        }
        return mView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Changing this to false lets the host drop its assumption that ids persist across
        // refreshes.
        return true;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        setCollection();
    }

    private void setCollection() {
        // When no active account exists, the previous list is kept instead of being cleared.
        if(UserProfile.loggedInAccount != null && UserProfile.loggedInAccount.active)
            mCollections = RecentChat.getAllRecentChats();
    }

    @Override
    public void onDestroy() {

    }

}
