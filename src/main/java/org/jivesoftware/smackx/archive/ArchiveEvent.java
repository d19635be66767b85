/*
 * Holds one archived message as flat strings and turns it into the objects the client handles: a
 * Message stanza with body, ids, signature and group jid, and a ReceiveFileMessageEvent with the
 * file fields. ArchiveProvider fills the fields. Each field starts as an empty string. A field
 * with no matching child element keeps that value, while an attribute missing from the messageItem
 * element leaves its field null.
 */
package org.jivesoftware.smackx.archive;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.FilesModule.ReceiveFileMessageEvent;
import org.jivesoftware.smackx.groupchatting.XmppGroup;
import org.jxmpp.jid.impl.JidCreate;

public class ArchiveEvent {
    public String from = "";
    public String to = "";
    public String groupJid = "";
    public String messageId = "";
    public String stamp = "";
    public String isPrivate = "";
    public String eventType = "";
    public String groupSubject = "";
    public String creationDate = "";
    public String body = "";
    public String sign = "";
    public String generatedId = "";
    public String messageStatus = "";
    public String deliveryTime = "";
    public String seenTime = "";
    public String fileId = "";
    public String fileType = "";
    public String fileSize = "";
    public String fileFormat = "";
    public String firstLocation = "";
    public String secondLocation = "";
    public String caption = "";
    public String name = "";
    public String duration = "";


    /**
     * Builds a new Message on each call. The steps run in order inside one try, so a failure at
     * any step keeps what was set before it, and the message is still returned.
     */
    public Message getMessageObject() {
        Message xmppMessage = new Message();

        try {
            xmppMessage.setBody(body);
            xmppMessage.setStanzaId(messageId);
            xmppMessage.sign = sign;
            xmppMessage.generatedId = generatedId;

            // Because fields default to "", an unset groupJid still attaches a group whose jid is
            // empty. The group is skipped only when the parser stored null for an absent groupJid
            // attribute.
            if(groupJid!=null) {
                xmppMessage.group = new XmppGroup();
                xmppMessage.group.jid = groupJid;
            }
            // JidCreate.from throws on an unparsable address, which leaves from and to unset; the
            // group is set above, as the archive handler reads it.
            xmppMessage.setFrom(JidCreate.from(from));
            xmppMessage.setTo(JidCreate.from(to));

        } catch (Exception e){
            e.printStackTrace();
        }

        return xmppMessage;
    }



    /**
     * Copies the nine file fields into a new event; ids, body and addresses are not carried over.
     */
    public ReceiveFileMessageEvent getFileMessageEvent() {
        ReceiveFileMessageEvent receiveFileMessageEvent = new ReceiveFileMessageEvent();
        receiveFileMessageEvent.fileType = this.fileType;
        receiveFileMessageEvent.fileFormat = this.fileFormat;
        receiveFileMessageEvent.fileSize = this.fileSize;
        receiveFileMessageEvent.fileId = this.fileId;
        receiveFileMessageEvent.duration = this.duration;
        receiveFileMessageEvent.firstLocation = this.firstLocation;
        receiveFileMessageEvent.secondLocation = this.secondLocation;
        receiveFileMessageEvent.caption = this.caption;
        receiveFileMessageEvent.name = this.name;
        return receiveFileMessageEvent;
    }
}
