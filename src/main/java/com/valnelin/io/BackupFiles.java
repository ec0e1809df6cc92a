package com.valnelin.io;

import android.util.Xml;

import lib.common.xml.XmlDocument;
import lib.common.xml.XmlNode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;

/**
 * Writes and reads the app's XML files (the settings backup) as UTF-8.
 */
public final class BackupFiles
{
    public static void write(XmlDocument document, File file) throws IOException
    {
        try (OutputStream out = new FileOutputStream(file)) {
            final XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            for (XmlNode node : document.content) {
                write(serializer, node);
            }
            serializer.endDocument();
            serializer.flush();
        }
    }

    private static void write(XmlSerializer serializer, XmlNode node) throws IOException
    {
        if (node.name == null) {
            serializer.text(node.text == null ? "" : node.text);
            return;
        }
        serializer.startTag(null, node.name);
        for (Map.Entry<String, String> attribute : node.attributes.entrySet()) {
            serializer.attribute(null, attribute.getKey(), attribute.getValue());
        }
        if (node.text != null) {
            serializer.text(node.text);
        }
        for (XmlNode child : node.children) {
            write(serializer, child);
        }
        serializer.endTag(null, node.name);
    }

    /**
     * Reads a whole file into a document. Text inside an element becomes a text child and is also
     * gathered in the element's text.
     */
    public static XmlDocument read(File file) throws IOException, XmlPullParserException
    {
        try (InputStream in = new FileInputStream(file)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            final XmlDocument document = new XmlDocument();
            final ArrayList<XmlNode> content = new ArrayList<>();
            final ArrayDeque<XmlNode> open = new ArrayDeque<>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final XmlNode node;
                    if (open.isEmpty()) {
                        node = document.root(parser.getName());
                        content.add(node);
                    } else {
                        node = open.peek().addChild(parser.getName());
                    }
                    node.setText("");
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.set(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    open.push(node);
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    final XmlNode parent = open.peek();
                    parent.addChild(null).setText(parser.getText());
                    parent.setText(parent.text + parser.getText());
                }
            }
            if (content.isEmpty()) {
                throw new XmlPullParserException("No root element in " + file.getName());
            }
            document.content = content.toArray(new XmlNode[0]);
            return document;
        }
    }
}
