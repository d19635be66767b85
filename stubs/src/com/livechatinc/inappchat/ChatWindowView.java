// Stand-in for the LiveChat chat-window SDK, which no registry here serves. There is no chat
// service here: the chat window is a view attached to the activity that says so, and it never
// reports messages or file-picker requests. Back is not consumed by it.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.livechatinc.inappchat.models.NewMessageModel;

public class ChatWindowView extends FrameLayout {
    private ChatWindowView(Context context) {
        super(context);
        TextView note = new TextView(context);
        note.setText("Live chat: no chat service can be reached here.");
        addView(note);
    }

    public static ChatWindowView createAndAttachChatWindowInstance(Activity activity) {
        ChatWindowView view = new ChatWindowView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public void setUpWindow(ChatWindowConfiguration configuration) {
    }

    public void setUpListener(ChatWindowEventsListener listener) {
    }

    public void initialize() {
    }

    /**
     * Does nothing here; the real view becomes visible on this call, but this one shows its note
     * as soon as it is attached.
     */
    public void showChatWindow() {
    }

    public boolean onBackPressed() {
        // Always false; the real view hides itself and consumes back while it is shown.
        return false;
    }

    public void onActivityResult_2(int requestCode, int resultCode, Intent data) {
    }

    public interface ChatWindowEventsListener {
        void onChatWindowVisibilityChanged(boolean visible);

        void onNewMessage(NewMessageModel message, boolean windowVisible);

        void onStartFilePickerActivity(Intent intent, int requestCode);

        boolean handleUri(Uri uri);
    }
}
