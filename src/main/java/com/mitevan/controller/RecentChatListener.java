/*
 * Callbacks for a changed recent chat, a chat state received for a jid, and a recent chat deleted
 * by jid.
 */
package com.mitevan.controller;

import com.mitevan.model.RecentChat;

import org.jivesoftware.smackx.chatstates.ChatState;

public interface RecentChatListener {
	public void onRecentChatChanged(RecentChat chat);
	public void onReceiveChatState(String jid,ChatState chatState);
	public void onRecentDeleted(String jid);


}
