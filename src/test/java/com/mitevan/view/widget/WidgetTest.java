/*
 * Feeds recent chats straight into the chat code's store instead of through a server, then reads
 * the rendered widget through AppDriver. Each list row is compared as its texts joined by " | ".
 * The same widget is checked twice, before and after a logout from the settings menu, so the
 * second check shows that it follows the login state.
 */
package com.mitevan.view.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.AddressBook;
import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.controller.ChatController.ChatController;
import com.mitevan.model.DataBaseCreator;
import com.mitevan.model.RecentChat;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.BlaBlaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The home-screen widget from the launcher: placed for a logged-in user, it lists the recent chats
 * that the chat code stored, newest first, each with its contact's name, last message, unread count
 * and time; after a logout it shows its login prompt instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void listsTheStoredRecentChatsThenAsksToLogIn() throws Exception {
        AddressBook.install();
        // In the expected rows this entry names 201001021002, while 201001021003, which is not in
        // the book, shows as its number with a plus.
        AddressBook.put(1, "Salma", "0100 102 1002");
        app.logIn("1001021001", "Hoda");

        // the older chat generation's own account in its store (its login, which the running app never
        // makes), then messages that arrive, stored as the chat code stores a received one
        UserProfile chatAccount = new UserProfile();
        chatAccount.userNumber = "sf201001021001";
        chatAccount.active = true;
        chatAccount.insert();
        DataBaseCreator.getInstance().getAccountByUsername(chatAccount.userNumber, true);
        // The sender 201001021002 has two messages, at 60 s ago and now; 201001021003 has one
        // image from a day ago. So the newest-first list puts Salma first with a count of 2 and
        // "See you at 5" at the formatted current time, then the image row with 1 and "yesterday".
        // 24 * 3600 * 1000 is 86,400,000, which stays within int range.
        long now = System.currentTimeMillis();
        receive("201001021003", "photo.jpg", now - 24 * 3600 * 1000, XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE);
        receive("201001021002", "Hi", now - 60000, XmppMessage.MESSAGE_CONTENT_MESSAGE);
        receive("201001021002", "See you at 5", now, XmppMessage.MESSAGE_CONTENT_MESSAGE);
        // Gives the widget time to pick up the stored chats before it is read.
        app.settle(1000);

        View widget = app.widget();
        assertEquals(View.GONE, widget.findViewById(R.id.login_first_txt).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.new_chat).getVisibility());
        assertEquals(List.of("Salma | See you at 5 | 2 | " + BlaBlaService.formatterTime.format(now), "+201001021003 | Image | 1 | yesterday"),
                rows(widget.findViewById(R.id.widgetCollectionList)));

        app.click("open_menu");
        app.pick("menu_list", "Settings");
        app.click("logoutTitle");
        app.click("md_buttonDefaultPositive");
        app.settle(3000);
        // Read again after the logout, so the checks see what the widget shows now.
        widget = app.widget();
        assertEquals(View.GONE, widget.findViewById(R.id.widgetCollectionList).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.new_chat).getVisibility());
        assertEquals("Log in to see your chats", ((TextView) widget.findViewById(R.id.login_first_txt)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.login_first_txt).getVisibility());
    }

    private static void receive(String from, String body, long time, int contentType) {
        // The id "m" + time stays unique only because each message here has a different time.
        XmppMessage message = new XmppMessage("m" + time, from, from, body, new Date(time), XmppMessage.MESSAGE_TYPE_INCOMING,
                0, 0, XmppMessage.NORMAL_MESSAGE, contentType, null, null, null, null, null, 0, null);
        // Each call counts as one new message, which is how the expected unread counts of 2 and 1
        // come about.
        ChatController.getInstance().addToRecentChat(message, RecentChat.RecentType.newMessage, RecentChat.PARTICIPANT_TYPE_CONTACT, false);
    }

    /** Each row of the list: the texts that it shows. */
    private static List<String> rows(ViewGroup list) {
        // A row with no texts becomes an empty string, so it still counts toward the list's size.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppDriver.texts(list.getChildAt(i)).forEach(text -> texts.add(text.getText().toString()));
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }
}
