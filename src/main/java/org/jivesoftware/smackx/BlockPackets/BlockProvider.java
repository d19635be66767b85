/*
 * Hands Smack's provider lookup a BlockEvent for an incoming block extension.
 */
package org.jivesoftware.smackx.BlockPackets;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlockProvider extends ExtensionElementProvider<BlockEvent> {
    @Override
    public BlockEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // The event comes back with the empty RosterItem its constructor made; no attributes are
        // read from the parser here.
        BlockEvent blockEvent = new BlockEvent();

       return blockEvent;
    }
}
