/*
 * Stand-in for the Message class of the forked Smack that the app was built with. The fork isn't
 * served, and upstream Smack 4.2.3's Message is final and lacks the fork's fields, so this class
 * takes its place on the class path (it comes before smack-core's jar). It holds what Smack's own
 * code calls on a message (type, subjects, bodies, thread, the stanza's XML) and the fork's fields
 * that the app sets: sign, generatedId and group, and the fork's attributes that it reads: sync,
 * ackType, xmppids, isPrivate, the archive query's kind and partner, an archived message's stamp,
 * and the message types Ack and Archive.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.groupchatting.XmppGroup;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Message extends Stanza {

    public static final String ELEMENT = "message";
    public static final String BODY = "body";

    /** The sender's signature of the body. */
    public String sign;
    /** The id of the session key the body was encrypted with. */
    public String generatedId;
    /** The group a group message belongs to; null for a one-to-one message. */
    public XmppGroup group;
    /** For an archived message: which archive query it answers, and the chat partner it was for. */
    public int typeOfRetreiving;
    public String with;

    private String sync;
    private String ackType;
    private String xmppids;
    private boolean isPrivate;
    private ArchivedMessage archivedMessage;

    private Type type;
    private String thread;
    private final Set<Subject> subjects = new LinkedHashSet<>();
    private final Set<Body> bodies = new LinkedHashSet<>();

    /**
     * Only this empty constructor exists here; Smack's Message also has constructors that take the
     * recipient and, optionally, a type or a body.
     */
    public Message() {
    }

    /** A message without a type attribute is a normal message. */
    public Type getType() {
        return type == null ? Type.normal : type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        String lang = languageOrDefault(language);
        for (Subject subject : subjects) {
            if (lang.equals(subject.language)) {
                return subject.text;
            }
        }
        return null;
    }

    /**
     * Subjects can only be added in this stub; Smack's Message also has setSubject, getSubjects
     * and removeSubject.
     */
    public Subject addSubject(String language, String text) {
        Subject subject = new Subject(languageOrDefault(language), text);
        subjects.remove(subject);
        subjects.add(subject);
        return subject;
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        String lang = languageOrDefault(language);
        for (Body body : bodies) {
            if (lang.equals(body.language)) {
                return body.text;
            }
        }
        return null;
    }

    public Set<Body> getBodies() {
        return Collections.unmodifiableSet(bodies);
    }

    /** Replaces the body in the message's own language; null removes it. */
    public void setBody(String body) {
        String lang = languageOrDefault(null);
        bodies.removeIf(b -> lang.equals(b.language));
        if (body != null) {
            bodies.add(new Body(lang, body));
        }
    }

    public Body addBody(String language, String text) {
        Body body = new Body(languageOrDefault(language), text);
        bodies.remove(body);
        bodies.add(body);
        return body;
    }

    /** Non-null when the message is a copy synced from another of the user's devices. */
    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    /** For an Ack message: what is acknowledged, "message", "delivery", "seen" or "delivery_seen". */
    public String getAckType() {
        return ackType;
    }

    public void setAckType(String ackType) {
        this.ackType = ackType;
    }

    /** The ids of the messages an Ack or an expiry notice is about. */
    public String getXmppids() {
        return xmppids;
    }

    public void setXmppids(String xmppids) {
        this.xmppids = xmppids;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public ArchivedMessage getArchivedMessage() {
        return archivedMessage;
    }

    public void setArchivedMessage(ArchivedMessage archivedMessage) {
        this.archivedMessage = archivedMessage;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    /** A missing or empty language means the message's own one, else the default language. */
    private String languageOrDefault(String language) {
        if (language != null && !language.isEmpty()) {
            return language;
        }
        return this.language != null ? this.language : getDefaultLanguage();
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(ELEMENT);
        addCommonAttributes(xml);
        if (type != null && type != Type.normal) {
            xml.attribute("type", type.name());
        }
        xml.rightAngleBracket();
        String ownLanguage = languageOrDefault(null);
        for (Subject subject : subjects) {
            xml.halfOpenElement("subject")
                    .xmllangAttribute(ownLanguage.equals(subject.language) ? null : subject.language)
                    .rightAngleBracket().escape(subject.text).closeElement("subject");
        }
        for (Body body : bodies) {
            xml.halfOpenElement(BODY)
                    .xmllangAttribute(ownLanguage.equals(body.language) ? null : body.language)
                    .rightAngleBracket().escape(body.text).closeElement(BODY);
        }
        xml.optElement("thread", thread);
        appendErrorIfExists(xml);
        xml.append(getExtensionsXML());
        xml.closeElement(ELEMENT);
        return xml;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Message Stanza [");
        logCommonAttributes(sb);
        if (type != null) {
            sb.append("type=").append(type).append(',');
        }
        return sb.append(']').toString();
    }

    public enum Type {
        normal, chat, groupchat, headline, error, Ack, Archive;

        public static Type fromString(String string) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(string)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No message type " + string);
        }
    }

    /** An archived message's time stamp, as the archive sent it. */
    public static class ArchivedMessage {
        private final String stamp;

        public ArchivedMessage(String stamp) {
            this.stamp = stamp;
        }

        public String getStamp() {
            return stamp;
        }
    }

    /** A text in one language; a message holds at most one subject and one body per language. */
    abstract static class LanguageText {
        final String language;
        final String text;

        LanguageText(String language, String text) {
            this.language = language;
            this.text = text;
        }

        public String getLanguage() {
            return language;
        }

        @Override
        public int hashCode() {
            return language.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            return other != null && other.getClass() == getClass() && language.equals(((LanguageText) other).language);
        }
    }

    public static final class Subject extends LanguageText {
        private Subject(String language, String subject) {
            super(language, subject);
        }

        public String getSubject() {
            return text;
        }
    }

    public static final class Body extends LanguageText {
        private Body(String language, String message) {
            super(language, message);
        }

        public String getMessage() {
            return text;
        }
    }
}
