// Stand-in for the LiveChat chat-window SDK, which no registry here serves: an incoming chat
// message (the stand-in chat window never receives one).
package com.livechatinc.inappchat.models;

public class NewMessageModel {
    private String text;

    public String getText() {
        return text;
    }
}
