/*
 * Registers CreateGroupEvent as the result for its extension element; parse makes no parser calls,
 * so the parser stays exactly where it was handed in.
 */
package org.jivesoftware.smackx.groupchatting;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateGroupProvider extends ExtensionElementProvider<CreateGroupEvent> {

    public CreateGroupProvider() {
        super();
    }

    // The element content is not read; an empty event is returned.
    public CreateGroupEvent parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        CreateGroupEvent createGroupEvent = new CreateGroupEvent();
        return createGroupEvent;
    }
}
