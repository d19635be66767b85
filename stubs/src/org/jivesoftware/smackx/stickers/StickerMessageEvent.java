/*
 * Stand-in for StickerMessageEvent of the forked Smack that the app was built with (the fork isn't served;
 * upstream Smack has no such class): marks a message whose body is a sticker id.
 */
package org.jivesoftware.smackx.stickers;

import org.jivesoftware.smackx.ForkExtension;

public class StickerMessageEvent extends ForkExtension {

    public StickerMessageEvent() {
        super("http://jabber.org/protocol/sticker_message");
    }
}
