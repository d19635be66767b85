// Stand-in for the LiveChat chat-window SDK, which no registry here serves: licence, group and
// visitor details for a chat window that has no service behind it.
package com.livechatinc.inappchat;

import java.util.Map;

public class ChatWindowConfiguration {
    /**
     * All arguments are dropped here; the real configuration keeps them.
     */
    public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName,
                                   String visitorEmail, Map<String, String> customParams) {
    }
}
