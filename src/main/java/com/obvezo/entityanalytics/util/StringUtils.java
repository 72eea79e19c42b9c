package com.obvezo.entityanalytics.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * String, string list and XML text helpers.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public final class StringUtils {

    /**
     * Encoding name of every byte/text conversion with the server and of exported files.
     */
    public static final String EncodingUTF8 = "UTF-8";

    private StringUtils() {
    }

    /**
     * @return the string, or "" for null.
     */
    public static String getNonNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the list itself, or a new empty list for null.
     */
    public static List<String> getNonNullStringList(List<String> list) {
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * @return a copy of the string, or null for null.
     */
    public static String cloneString(String s) {
        return s == null ? null : new String(s);
    }

    /**
     * @return a new list with the same elements, or null for null.
     */
    public static List<String> cloneStringList(List<String> list) {
        return list == null ? null : new ArrayList<String>(list);
    }

    /**
     * Element-wise comparison in order; two nulls are the same, null and a list are not.
     */
    public static boolean isSameStringList(List<String> list1, List<String> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        return list1.equals(list2);
    }

    /**
     * Replaces every "{0}" in the text with the parameter; a null parameter counts as "".
     *
     * @return the new text, or null for null text.
     */
    public static String replaceParameters(String text, String parameter) {
        List<String> parameters = new ArrayList<String>();
        parameters.add(parameter);
        return replaceParameters(text, parameters);
    }

    /**
     * Replaces every "{i}" in the text with parameters.get(i), literally (no quoting rules); a null
     * parameter counts as "". Placeholders without a parameter are left as they are, and the
     * inserted parameters are not searched again.
     *
     * @return the new text, or null for null text.
     */
    public static String replaceParameters(String text, List<String> parameters) {
        if (text == null || parameters == null) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        int pos = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            int end = text.indexOf('}', pos);
            if (c == '{' && end > pos + 1 && isDigits(text.substring(pos + 1, end))) {
                String number = text.substring(pos + 1, end);
                int index = number.length() > 9 ? Integer.MAX_VALUE : Integer.parseInt(number);
                if (index < parameters.size()) {
                    result.append(getNonNullString(parameters.get(index)));
                    pos = end + 1;
                    continue;
                }
            }
            result.append(c);
            pos++;
        }
        return result.toString();
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses XML text. Whitespace-only text between elements (indentation) is removed, so callers
     * can walk child nodes as elements; the text of an element without child elements is kept.
     */
    public static Document stringToDom(String xml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Report errors by exception only; the default handler also prints them to stderr.
        builder.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        Document doc = builder.parse(new InputSource(new StringReader(xml)));
        removeIndentation(doc.getDocumentElement());
        return doc;
    }

    private static void removeIndentation(Node node) {
        boolean hasElementChild = false;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasElementChild = true;
                break;
            }
        }
        if (!hasElementChild) {
            return;
        }
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeIndentation(child);
            }
            child = next;
        }
    }

    /**
     * @return a new empty document.
     */
    public static Document newDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Serializes a document as compact XML text without the XML declaration, so the text can be
     * spliced into or compared with other XML text.
     */
    public static String domToString(Document doc) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.ENCODING, EncodingUTF8);
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }
}
