package lib.common.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A node of an XML tree: an element with a name, attributes and children, or a text node (no name).
 * The settings backup builds the tree with set/addChild/setText; com.valnelin.io.BackupFiles writes and reads it.
 */
public abstract class XmlNode
{
    /** The element name; null for a text node. */
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public final List<XmlElement> children = new ArrayList<>();
    public String text;

    XmlNode(String name)
    {
        this.name = name;
    }

    public XmlNode set(String key, Object value)
    {
        attributes.put(key, String.valueOf(value));
        return this;
    }

    /** Appends a child element (a text node when name is null) and returns it. */
    public XmlNode addChild(String name)
    {
        final XmlElement child = new XmlElement(name);
        children.add(child);
        return child;
    }

    public XmlNode setText(String text)
    {
        this.text = text;
        return this;
    }

    public static Predicate<XmlNode> byName(String name)
    {
        return node -> name.equals(node.name);
    }
}
