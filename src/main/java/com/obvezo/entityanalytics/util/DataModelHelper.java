package com.obvezo.entityanalytics.util;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class with utility methods for dealing with the DataModel property.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
        "© Copyright Example Vendor 2011, 2012\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Vendor.\r\n\r\n")
public class DataModelHelper
{
    private static final String DATA_MODEL_TAG = "DataModel";
    private static final String FIELDS_TAG = "Fields";
    private static final String FIELD_TAG = "Field";

    private static final String FIELD_NAME_ATTRIBUTE = "name";
    private static final String FIELD_STORAGE_ATTRIBUTE = "storage";

    /**
     * The attribute order fixes the value order in createDataModelItem: name first, then storage.
     */
    private static final DefaultStructureDefinition FIELD_DEFINATION = new DefaultStructureDefinition(FIELD_TAG);
    static
    {
        FIELD_DEFINATION.addAttribute(new StringProperty(FIELD_NAME_ATTRIBUTE));
        FIELD_DEFINATION.addAttribute(new StringProperty(FIELD_STORAGE_ATTRIBUTE));
    }

    private static Structure createDataModelItem(String fieldName, StorageType storage)
    {
        // Storage is kept in string form; getStorage converts it back.
        return new DefaultStructure(FIELD_DEFINATION, new Object[] { fieldName, StorageTypeUtil.getStorageTypeString(storage) });
    }

    private static MeasurementType getDefaultMeasurementType(StorageType storageType)
    {
        // Numeric, date and time storages map to continuous and string maps to discrete. Every
        // other storage is unknown.
        if (storageType == StorageType.integer || 
            storageType == StorageType.real    || 
            storageType == StorageType.time    || 
            storageType == StorageType.date    || 
            storageType == StorageType.timestamp)
        {
            return MeasurementType.continuous;
        }
        else if (storageType == StorageType.string)
        {
            return MeasurementType.discrete;
        }
        else
        {
            return MeasurementType.unknown;
        }
    }

    /**
     * Extracts the field name from the given data model item.
     * @param dataModelItem contains both fieldName and its storage type
     * @return the field name
     */
    public static String getFieldName(Structure dataModelItem)
    {
        // The assert is checked only with -ea. Otherwise a null item fails on the next line.
        assert dataModelItem != null;
        return (String) dataModelItem.getAttributeValue(FIELD_NAME_ATTRIBUTE);
    }

    /**
     * Extracts the storage type from the given data model item.
     * @param dataModelItem contains both fieldName and its storage type
     * @return the associated storage type
     */
    public static StorageType getStorage(Structure dataModelItem)
    {
        assert dataModelItem != null;
        return StorageTypeUtil.getStorageType((String) dataModelItem.getAttributeValue(FIELD_STORAGE_ATTRIBUTE));
    }

    /**
     * Extracts the associated measurement type from the given data model item.
     * @param dataModelItem contains both fieldName and its storage type
     * @return the associated measurement type
     */
    public static MeasurementType getMeasurementType(Structure dataModelItem)
    {
        assert dataModelItem != null;
        return getDefaultMeasurementType(getStorage(dataModelItem));
    }

    /**
     * Extracts the DataModel elements from the DataModel XML property.
     * @param xmlString the XML representation of the DataModel property
     * @return list of parsed data model item definitions.
     */
    public static List<Structure> parseDataModel(String xmlString)
    {
        assert xmlString != null;
        List<Structure> dataModelItems = new ArrayList<Structure>();
        try
        {
            Document doc = StringUtils.stringToDom(xmlString);
            Element root = doc.getDocumentElement(); // "DataModel"
            // Only the first Fields element in the document is read. Field elements anywhere below
            // it are collected. A document without one gives an empty list.
            Element fields = (Element) root.getElementsByTagName(FIELDS_TAG).item(0);
            if (fields == null)
            {
                return dataModelItems;
            }
            NodeList children = fields.getElementsByTagName(FIELD_TAG);
            int n = children.getLength();
            for (int i = 0; i < n; i++)
            {
                Element child = (Element) children.item(i);
                // DOM returns an empty string, not null, for a missing attribute.
                String name = child.getAttribute(FIELD_NAME_ATTRIBUTE);
                String storage = child.getAttribute(FIELD_STORAGE_ATTRIBUTE);
                dataModelItems.add(createDataModelItem(name, StorageTypeUtil.getStorageType(storage)));
            }
        }
        catch (ParserConfigurationException e)
        {
            // A parse failure is printed, and the items gathered so far are still returned.
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Never null: callers get an empty list when nothing could be parsed.
        return dataModelItems;
    }
}
