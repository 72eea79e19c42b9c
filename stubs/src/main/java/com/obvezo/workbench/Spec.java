// Stand-in for the host workbench's extension loader: reads an extension's node specification (extension.xml).
package com.obvezo.workbench;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.CFEnum;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The extension element of the specification: its nodes, each with properties, tabs and actions.
 * The format is described in the file's leading comment.
 */
public class Spec {

    /** The class-path location of the Entity Analytics specification. */
    public static final String RESOURCE = "/com/obvezo/entityanalytics/extension.xml";

    public final String moduleId;
    public final String peerClass;
    public final String bundle;
    public final Element element;
    public final List<NodeSpec> nodes = new ArrayList<NodeSpec>();

    private Spec(Element root) {
        element = root;
        moduleId = root.getAttribute("id");
        peerClass = root.getAttribute("peer");
        bundle = root.getAttribute("bundle");
        for (Element e : children(root, "node")) {
            nodes.add(new NodeSpec(e));
        }
    }

    /**
     * Reads the specification with the JDK's DOM parser.
     */
    public static Spec read(URL url) throws Exception {
        InputStream in = url.openStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            return new Spec(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } finally {
            in.close();
        }
    }

    public NodeSpec getNode(String id) {
        for (NodeSpec node : nodes) {
            if (node.id.equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** A node: peer classes, declared properties, dialog tabs and dialog actions. */
    public static class NodeSpec {
        public final String id;
        public final String type;
        public final String title;
        public final String peerClass;
        public final String uiPeerClass;
        public final Element element;
        public final List<PropertySpec> properties = new ArrayList<PropertySpec>();
        public final List<Item> tabs = new ArrayList<Item>();
        public final List<String> actions = new ArrayList<String>();

        NodeSpec(Element e) {
            element = e;
            id = e.getAttribute("id");
            type = e.getAttribute("type");
            title = e.getAttribute("title");
            peerClass = e.getAttribute("peer");
            uiPeerClass = e.getAttribute("uiPeer");
            for (Element p : children(e, "property")) {
                properties.add(new PropertySpec(p));
            }
            for (Element t : children(e, "tab")) {
                tabs.add(new Item(t));
            }
            for (Element a : children(e, "action")) {
                actions.add(a.getAttribute("id"));
            }
        }

        public PropertySpec getProperty(String name) {
            for (PropertySpec p : properties) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** A declared node property. */
    public static class PropertySpec {
        public final String name;
        public final String type;
        public final List<String> values;
        public final String defaultText;

        PropertySpec(Element e) {
            name = e.getAttribute("name");
            type = e.getAttribute("type");
            String v = e.getAttribute("values").trim();
            values = v.length() == 0 ? new ArrayList<String>() : Arrays.asList(v.split("\\s+"));
            defaultText = e.hasAttribute("default") ? e.getAttribute("default") : null;
        }

        /**
         * The initial value: an enum's CFEnum, a boolean, a string, an empty list; null for a
         * structure or a missing default.
         */
        public Object defaultValue() {
            if (type.equals("list")) {
                return new ArrayList<Object>();
            }
            if (defaultText == null) {
                return type.equals("boolean") ? Boolean.FALSE : null;
            }
            if (type.equals("enum")) {
                return new CFEnum(defaultText);
            }
            if (type.equals("boolean")) {
                return Boolean.valueOf(defaultText);
            }
            return defaultText;
        }
    }

    /**
     * A tab, control, panel, managed panel or element of a dialog; kind is the element name,
     * children are the items inside a tab or panel (for a managed panel, its elements).
     */
    public static class Item {
        public final String kind;
        public final Element element;
        public final List<Item> children = new ArrayList<Item>();

        Item(Element e) {
            kind = e.getTagName();
            element = e;
            NodeList list = e.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                if (list.item(i) instanceof Element) {
                    children.add(new Item((Element) list.item(i)));
                }
            }
        }

        public String get(String attribute) {
            return element.getAttribute(attribute);
        }
    }

    /**
     * The element's attributes as the Properties handed to the plug-in object it declares.
     */
    public static DefaultProperties attributes(Element e) {
        DefaultProperties properties = new DefaultProperties();
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Node a = map.item(i);
            properties.addProperty(a.getNodeName(), a.getNodeValue());
        }
        return properties;
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
