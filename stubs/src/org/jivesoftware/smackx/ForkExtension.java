/*
 * Stand-in helper for the message extensions of the forked Smack that the app was built with (the
 * fork isn't served): what they share, an <x/> element in the extension's namespace. Its String
 * fields are written as child elements, and its lists as <item/> elements whose attributes are the
 * items' String fields.
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public abstract class ForkExtension implements ExtensionElement {

    private final String namespace;

    protected ForkExtension(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this).rightAngleBracket();
        appendFields(xml, this);
        return xml.closeElement(this);
    }

    static void appendFields(XmlStringBuilder xml, Object packet) {
        try {
            for (Field field : packet.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                Object value = field.get(packet);
                if (value instanceof String) {
                    xml.optElement(field.getName(), (String) value);
                } else if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        xml.halfOpenElement("item");
                        for (Field itemField : item.getClass().getFields()) {
                            if (itemField.getType() == String.class && !Modifier.isStatic(itemField.getModifiers()))
                                xml.optAttribute(itemField.getName(), (String) itemField.get(item));
                        }
                        xml.closeEmptyElement();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
