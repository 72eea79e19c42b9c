// Stand-in for the host workbench API: writes a data model as XML: <DataModel><Fields><Field name="N" storage="S"/>...</Fields></DataModel>.
package com.obvezo.core.extension.runtime;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.StorageType;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataModelXML {

    private static final DataModelXML INSTANCE = new DataModelXML();

    public static DataModelXML getInstance() {
        return INSTANCE;
    }

    /**
     * One Field element per field, in model order. With withStorage, each has a storage attribute
     * holding the StorageType name ("unknown" when the field or its storage is missing).
     */
    public static Element getDataModelXML(DataModel model, boolean withStorage) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = doc.createElement("DataModel");
        doc.appendChild(root);
        Element fields = doc.createElement("Fields");
        root.appendChild(fields);
        for (int i = 0; i < model.getFieldCount(); i++) {
            String name = model.getFieldName(i);
            Element element = doc.createElement("Field");
            element.setAttribute("name", name);
            if (withStorage) {
                Field field = model.getField(name);
                StorageType storage = field == null ? null : field.getFieldStorage();
                element.setAttribute("storage", (storage == null ? StorageType.unknown : storage).name());
            }
            fields.appendChild(element);
        }
        return root;
    }

    /**
     * Writes the element as compact UTF-8 XML without an XML declaration.
     */
    public void writeDocument(OutputStream out, Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.transform(new DOMSource(element), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
