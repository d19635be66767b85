/*
 * Stand-in helper for the IQ answers of the forked Smack that the app was built with (the fork isn't
 * served): what they share, a <query/> in the answer's namespace whose fields are written as in
 * ForkExtension.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.packet.IQ;

public abstract class ForkIQ extends IQ {

    protected ForkIQ(String namespace) {
        super("query", namespace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        ForkExtension.appendFields(xml, this);
        return xml;
    }
}
