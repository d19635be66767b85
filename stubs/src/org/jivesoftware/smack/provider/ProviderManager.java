/*
 * Stand-in for ProviderManager of the forked Smack that the app was built with. The fork adds
 * configuer(), which registers the app's own packet providers; upstream Smack 4.2.3's class is
 * final, so this one takes its place on the class path: the registry of IQ, extension and stream
 * feature providers by element name and namespace that Smack's parsers read, and configuer().
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.BlockPackets.BlockEvent;
import org.jivesoftware.smackx.BlockPackets.BlockProvider;
import org.jivesoftware.smackx.BlockPackets.UnBlockEvent;
import org.jivesoftware.smackx.BlockPackets.UnBlockProvider;
import org.jivesoftware.smackx.ConferencePackets.*;
import org.jivesoftware.smackx.archive.ArchiveMessageEvent;
import org.jivesoftware.smackx.archive.ArchiveProvider;
import org.jivesoftware.smackx.groupchatting.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderManager {

    private static final Map<String, IQProvider<IQ>> iqProviders = new ConcurrentHashMap<>();
    private static final Map<String, ExtensionElementProvider<ExtensionElement>> extensionProviders = new ConcurrentHashMap<>();
    private static final Map<String, ExtensionElementProvider<ExtensionElement>> streamFeatureProviders = new ConcurrentHashMap<>();

    /** Registers the providers of the app's own message extensions (block, conference, archive, groups). */
    public static void configuer() {
        addExtensionProvider(BlockEvent.ELEMENT, BlockEvent.NAMESPACE, new BlockProvider());
        addExtensionProvider(UnBlockEvent.ELEMENT, UnBlockEvent.NAMESPACE, new UnBlockProvider());
        addExtensionProvider(ConferencenAnswerEvent.ELEMENT, ConferencenAnswerEvent.NAMESPACE, new ConferenceAnswerProvider());
        addExtensionProvider(ConferenceBusyEvent.ELEMENT, ConferenceBusyEvent.NAMESPACE, new ConferenceBusyProvider());
        addExtensionProvider(ConferenceEndCallEvent.ELEMENT, ConferenceEndCallEvent.NAMESPACE, new ConferenceEndCallProvider());
        addExtensionProvider(ConferenceEndEvent.ELEMENT, ConferenceEndEvent.NAMESPACE, new ConferenceEndProvider());
        addExtensionProvider(ConferenceInvitedContactsEvent.ELEMENT, ConferenceInvitedContactsEvent.NAMESPACE, new ConferenceInvitedContactsProvider());
        addExtensionProvider(ConferenceKickedEvent.ELEMENT, ConferenceKickedEvent.NAMESPACE, new ConferenceKickedProvider());
        addExtensionProvider(ConferenceMutedEvent.ELEMENT, ConferenceMutedEvent.NAMESPACE, new ConferenceMutedProvider());
        addExtensionProvider(ConferenceNoAnswerEvent.ELEMENT, ConferenceNoAnswerEvent.NAMESPACE, new ConferenceNoAnswerProvider());
        addExtensionProvider(ConferenceNotAvailableEvent.ELEMENT, ConferenceNotAvailableEvent.NAMESPACE, new ConferenceNotAvailableProvider());
        addExtensionProvider(ConferenceRejectedEvent.ELEMENT, ConferenceRejectedEvent.NAMESPACE, new ConferenceRejectedProvider());
        addExtensionProvider(ArchiveMessageEvent.ELEMENT, ArchiveMessageEvent.NAMESPACE, new ArchiveProvider());
        addExtensionProvider(ChangeGroupInfoEvent.ELEMENT, ChangeGroupInfoEvent.NAMESPACE, new ChangeGroupInfoProvider());
        addExtensionProvider(CreateGroupEvent.ELEMENT, CreateGroupEvent.NAMESPACE, new CreateGroupProvider());
        addExtensionProvider(InviteContactsEvent.ELEMENT, InviteContactsEvent.NAMESPACE, new InviteContactsProvider());
        addExtensionProvider(KickContactsEvent.ELEMENT, KickContactsEvent.NAMESPACE, new KickMembersProvider());
        addExtensionProvider(LeaveGroupEvent.ELEMENT, LeaveGroupEvent.NAMESPACE, new LeaveGroupProvider());
    }

    public static void addLoader(ProviderLoader loader) {
        if (loader.getIQProviderInfo() != null) {
            for (IQProviderInfo info : loader.getIQProviderInfo()) {
                addIQProvider(info.getElementName(), info.getNamespace(), info.getProvider());
            }
        }
        if (loader.getExtensionProviderInfo() != null) {
            for (ExtensionProviderInfo info : loader.getExtensionProviderInfo()) {
                addExtensionProvider(info.getElementName(), info.getNamespace(), info.getProvider());
            }
        }
        if (loader.getStreamFeatureProviderInfo() != null) {
            for (StreamFeatureProviderInfo info : loader.getStreamFeatureProviderInfo()) {
                addStreamFeatureProvider(info.getElementName(), info.getNamespace(),
                        (ExtensionElementProvider<ExtensionElement>) info.getProvider());
            }
        }
    }

    public static IQProvider<IQ> getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }

    public static List<IQProvider<IQ>> getIQProviders() {
        return new ArrayList<>(iqProviders.values());
    }

    /** provider is an IQProvider, or an IQ class that Smack's introspection provider builds. */
    @SuppressWarnings("unchecked")
    public static void addIQProvider(String elementName, String namespace, Object provider) {
        // This stub refuses anything but an IQProvider, a Class included; Smack's ProviderManager
        // wraps an IQ Class in its introspection provider instead of throwing.
        if (provider instanceof IQProvider) {
            iqProviders.put(key(elementName, namespace), (IQProvider<IQ>) provider);
        } else {
            throw new IllegalArgumentException("Provider must be an IQProvider");
        }
    }

    public static String removeIQProvider(String elementName, String namespace) {
        String key = key(elementName, namespace);
        iqProviders.remove(key);
        return key;
    }

    public static ExtensionElementProvider<ExtensionElement> getExtensionProvider(String elementName, String namespace) {
        return extensionProviders.get(key(elementName, namespace));
    }

    @SuppressWarnings("unchecked")
    public static void addExtensionProvider(String elementName, String namespace, Object provider) {
        // This stub refuses anything but an ExtensionElementProvider, a Class included; Smack's
        // ProviderManager wraps an extension Class in its introspection provider instead of
        // throwing.
        if (provider instanceof ExtensionElementProvider) {
            extensionProviders.put(key(elementName, namespace), (ExtensionElementProvider<ExtensionElement>) provider);
        } else {
            throw new IllegalArgumentException("Provider must be an ExtensionElementProvider");
        }
    }

    public static String removeExtensionProvider(String elementName, String namespace) {
        String key = key(elementName, namespace);
        extensionProviders.remove(key);
        return key;
    }

    public static List<ExtensionElementProvider<ExtensionElement>> getExtensionProviders() {
        return new ArrayList<>(extensionProviders.values());
    }

    public static ExtensionElementProvider<ExtensionElement> getStreamFeatureProvider(String elementName, String namespace) {
        return streamFeatureProviders.get(key(elementName, namespace));
    }

    public static void addStreamFeatureProvider(String elementName, String namespace, ExtensionElementProvider<ExtensionElement> provider) {
        streamFeatureProviders.put(key(elementName, namespace), provider);
    }

    public static void removeStreamFeatureProvider(String elementName, String namespace) {
        streamFeatureProviders.remove(key(elementName, namespace));
    }

    private static String key(String elementName, String namespace) {
        return elementName + '#' + namespace;
    }
}
