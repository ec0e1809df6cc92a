package lib.common.xml;

/**
 * An XML document: its top-level nodes (the root element).
 */
public final class XmlDocument
{
    public XmlNode[] content = new XmlNode[0];

    /** Makes a new root element, the document's only content, and returns it. */
    public XmlNode root(String name)
    {
        final XmlElement root = new XmlElement(name);
        content = new XmlNode[] { root };
        return root;
    }
}
