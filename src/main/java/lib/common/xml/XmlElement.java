/*
 * The concrete node of the XML tree, whose reads look up the inherited attributes map.
 * findAttribute and getString return null for an absent attribute; requireString and get throw
 * IllegalStateException instead, and getOrDefault returns the given default. Typed reads trim the
 * text and parse Integer or int, so bad digits throw NumberFormatException.
 */
package lib.common.xml;

import lib.util.collect.Fluent;

/**
 * A node of a read XML tree, with typed reads of its attributes.
 */
public final class XmlElement extends XmlNode
{
    XmlElement(String name)
    {
        super(name);
    }

    public boolean isElement()
    {
        // A null name marks a text node, as made by addChild(null).
        return name != null;
    }

    public Fluent<XmlElement> children()
    {
        return Fluent.from(children);
    }

    /** The attribute's value, or null when the element has none of that name. */
    public String findAttribute(String key)
    {
        return attributes.get(key);
    }

    public String getString(String key)
    {
        return attributes.get(key);
    }

    public String requireString(String key)
    {
        final String value = attributes.get(key);
        if (value == null) {
            throw new IllegalStateException("Missing attribute " + key + " in <" + name + ">");
        }
        return value;
    }

    public <T> T get(String key, Class<T> type)
    {
        return convert(requireString(key), type);
    }

    public <T> T getOrDefault(String key, Class<T> type, T defaultValue)
    {
        final String value = attributes.get(key);
        return value == null ? defaultValue : convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(String value, Class<T> type)
    {
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(value.trim());
        }
        // Any type other than the integer ones must accept a String, or the cast throws
        // ClassCastException.
        return type.cast(value);
    }
}
