/*
 * Turns datasource XML into Datasource objects, each with its FieldMap list, and finds a
 * datasource by name. Parsing works by position, not by tag name: each child of the root is read
 * as a datasource, its first child as the mapping, and that mapping's children as map entries.
 * Attribute values are copied over as strings.
 */
package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.FieldMap;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Common\r\n\r\n\u00a9 Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class DataSourceHelper {
    // tags
    private static final String TAG_ROOT = "repository";
    private static final String TAG_DATASOURCE = "Datasource";
    // attributes
    private static final String attributeEntityType = "entityType";
    private static final String attributeName = "name";
    private static final String attributeUniqueKey = "uniqueKey";
    private static final String TAG_MAPPING = "mapping";
    private static final String TAG_MAP = "map";
    private static final String attributeDataType = "dataType";
    private static final String attributeUsageType = "usageType";
    private static final String attributeFeature = "feature";
    private static final String attributeElement = "element";
    private static final String attributeField = "field";

    /**
     * Any of the three parse exceptions is printed and turned into null, so callers such as
     * doRequestDatasources see null for unparsable input.
     */
    public static List<Datasource> parseDatasources(Repository repository, String xml) {
        try {
            Document doc = StringUtils.stringToDom(xml);
            Element root = doc.getDocumentElement();
            return DataSourceHelper.parseDatasources(repository, root);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // assume root node
    public static List<Datasource> parseDatasources(Repository repository, Element root) {
        List<Datasource> results = new ArrayList<Datasource>();

        // Every child node is cast to Element below, so the XML must contain no text or whitespace
        // nodes between elements.
        NodeList datasources = root.getChildNodes();

        int n = datasources.getLength();

        for (int i = 0; i < n; ++i) {
            Datasource result = new Datasource();
            Element datasource = (Element) datasources.item(i);
            // name
            result.setName(datasource.getAttribute(attributeName));
            // entityType
            result.setEntityTypeName(datasource.getAttribute(attributeEntityType));
            // uniqueKey
            result.setUniqueKeyName(datasource.getAttribute(attributeUniqueKey));

            // mapping tag
            Element mapping = (Element) datasource.getChildNodes().item(0);

            NodeList maps = mapping.getChildNodes();
            List<FieldMap> fieldMaps = new ArrayList<FieldMap>();

            int m = maps.getLength();
            for (int j = 0; j < m; ++j) {
                FieldMap fieldMap = new FieldMap();
                Element map = (Element) maps.item(j);
                // feature
                fieldMap.setFeatureName(map.getAttribute(attributeFeature));
                // element
                fieldMap.setElementName(map.getAttribute(attributeElement));
                // usageType
                fieldMap.setUsageType(map.getAttribute(attributeUsageType));
                // field
                fieldMap.setFieldName(map.getAttribute(attributeField));
                // dataType
                fieldMap.setDataTypeName(map.getAttribute(attributeDataType));
                fieldMaps.add(fieldMap);
            }
            // Adding before the field maps are set is harmless, because the list holds the same
            // object reference.
            results.add(result);
            result.setFieldMaps(fieldMaps);
        }
        return results;
    }


    /**
     * Linear scan that returns the first datasource whose name equals datasourceName, or null when
     * none matches.
     */
    public static Datasource findDatasource(List<Datasource> datasources, String datasourceName) {
        for (Datasource datasource : datasources) {
            if (datasource.getName().equals(datasourceName)) {
                return datasource;
            }
        }
        return null;
    }
}
