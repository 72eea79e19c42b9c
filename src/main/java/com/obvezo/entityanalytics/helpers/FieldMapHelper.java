package com.obvezo.entityanalytics.helpers;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.entityanalytics.config.FieldMap;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.StorageTypeUtil;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.Field;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Description: Helper class for all functions related to mapping Modeler field
 * with the fields consumed by an entity-analytics engine.
 * 
 * FieldMapHelper provides functions on checking Structure instance on which
 * Modeler meta data is defined, constructing XML-based storage for mapping,
 * parsing the XML-based storage and creating Structure instance for the mapping
 * etc.
 * 
 * Terminology: feature: field consumed by entity-analytics engine. element:
 * field consumed by entity-analytics engine. mapping: the mapping between a
 * Modeler field and an entity-analytics feature/element. mapping list:
 * collection of the mapping between Modeler fields and entity-analytics
 * features/elements
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n" +
		"© Copyright Northwind Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, " +
				"duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Corp.\r\n\r\n")
public class FieldMapHelper {

	/**
	 * Field mapping type
	 */
	private static final String FIELD_MAP_TYPE = "field_map";

	/**
	 * Field map type definition
	 */
	private static DefaultStructureDefinition FIELD_MAP_TYPE_DEFINE = new DefaultStructureDefinition(FIELD_MAP_TYPE);

	/**
	 * modeler field name
	 */
	private static final String attributeFieldName = "name";

	/**
	 * feature name
	 */
	private static final String attributeMappedFeature = "mappedFeature";

	/**
	 * field usage type
	 */
	private static final String attributeMappedUsageType = "usageType";

	/*
	 * mapping among modeler field, feature, element and usage type is stored in a
	 * list of maps. modeler_field is the key.
	 */
	private static final int FIELD_FEATURE_MAP = 0;
	/**
	 * The three indices are positions in the list built by transferStructureListToMapList, which
	 * must add its maps in 0, 1, 2 order so each getter below finds the right map.
	 */
	private static final int FIELD_ELEMENT_MAP = 1;
	private static final int FIELD_USAGE_TYPE_MAP = 2;

	/**
	 * Empty structure
	 */
	private static final Structure nonNullEmptyFieldMap;
	static {
		// The attribute order here (name, mappedFeature, usageType) must match the positional
		// value array in createFieldMap. There is no separate element attribute, because feature
		// and element share the mappedFeature slot.
		FIELD_MAP_TYPE_DEFINE.addAttribute(new StringProperty(attributeFieldName));
		FIELD_MAP_TYPE_DEFINE.addAttribute(new StringProperty(attributeMappedFeature));
		FIELD_MAP_TYPE_DEFINE.addAttribute(new StringProperty(attributeMappedUsageType));

		// This must run after the attributes are added, since createFieldMap builds on the
		// definition. The result is one shared instance returned for every null field map, so
		// callers must not modify it.
		nonNullEmptyFieldMap = createFieldMap(null, null, null, null);
	};

	/**
	 * Empty structure list
	 */
	private static final List<Structure> nonNullEmptyFieldMapList = new ArrayList<Structure>();

	/*
	 * Tags and attributes of the XML-based storage for the mapping
	 */
	private static final String MAPPING_ROOT_TAG = "mapping";
	private static final String attributeEntityType = "entityType";
	private static final String MAPPING_ELEMENT_TAG = "map";
	private static final String attributeField = "field";
	private static final String attributeFeature = "feature";
	private static final String attributeElement = "element";
	private static final String attributeUsageType = "usageType";

	/**
	 * Unify field name of the structure
	 * 
	 * @param fieldMap structure
	 * @return Field name
	 */
	public static String getFieldName(Structure fieldMap) {
		// A null field map reads as the shared empty map, so this never throws for null input.
		fieldMap = getNonNullFieldMap(fieldMap);
		return (String) fieldMap.getAttributeValue(attributeFieldName);
	}

	/**
	 * Unify usage type name of the structure
	 * 
	 * @param fieldMap structure
	 * @return usage type name
	 */
	public static String getMappedUsageType(Structure fieldMap) {
		fieldMap = getNonNullFieldMap(fieldMap);
		return (String) fieldMap.getAttributeValue(attributeMappedUsageType);
	}

	/**
	 * Unify feature name
	 * 
	 * @param fieldMap structure
	 * @return feature name
	 */
	public static String getMappedFeature(Structure fieldMap) {
		fieldMap = getNonNullFieldMap(fieldMap);
		// mappedFeature holds the combined feature/element name, and only the feature part is
		// returned.
		String wholeName = (String) fieldMap.getAttributeValue(attributeMappedFeature);
		return FeatureHelper.getFeatureName(wholeName);
	}

	/**
	 * Unify element name
	 * 
	 * @param fieldMap structure
	 * @return element name
	 */
	public static String getMappedElement(Structure fieldMap) {
		fieldMap = getNonNullFieldMap(fieldMap);
		// This reads the same combined attribute as getMappedFeature and returns only the element
		// part.
		String wholeName = (String) fieldMap.getAttributeValue(attributeMappedFeature);
		return FeatureHelper.getElementName(wholeName);
	}

	/**
	 * Create a field map with modeler field name, mapped feature name, mapped
	 * element name and mapped usage type of modeler field.
	 * 
	 * All the incoming parameters are converted to non-null strings.
	 * 
	 * @param modelerFieldName modeler field name
	 * @param featureName mapped feature name
	 * @param elementName mapped element name
	 * @param usageTypeName mapped usage type name
	 * @return The field mapping structure
	 */
	public static Structure createFieldMap(String modelerFieldName, String featureName, String elementName, String usageTypeName) {
		// Nulls are normalised before combining, so the stored structure never holds a null value.
		modelerFieldName = StringUtils.getNonNullString(modelerFieldName);
		featureName = StringUtils.getNonNullString(featureName);
		elementName = StringUtils.getNonNullString(elementName);
		usageTypeName = StringUtils.getNonNullString(usageTypeName);
		// Values are positional and must follow the attribute order set in the static block.
		// Feature and element are joined into a single value.
		return new DefaultStructure(FIELD_MAP_TYPE_DEFINE, new Object[] { modelerFieldName,
				FeatureHelper.getFeatureElementName(featureName, elementName), usageTypeName });
	}

	/**
	 * Returnd a non-null field map
	 * 
	 * @param fieldMap the original field map
	 * @return A non-null field map
	 */
	public static Structure getNonNullFieldMap(Structure fieldMap) {
		// A null input gets the shared empty instance, not a new copy.
		if (fieldMap == null)
			return nonNullEmptyFieldMap;
		else
			return fieldMap;
	}

	/**
	 * Returnd a non-null field map list
	 * 
	 * @param fieldMapList the original field map list
	 * @return A non-null field map list
	 */
	public static List<Structure> getNonNullFieldMapList(List<Structure> fieldMapList) {
		// A null input gets one shared list, so callers must not add to it.
		if (fieldMapList == null)
			return nonNullEmptyFieldMapList;
		else
			return fieldMapList;
	}

	/**
	 * Get the mapping between modeler fields and feature names
	 * 
	 * @param mappingList All the mapping
	 * @return (Modeler field name, Feature name) map
	 */
	public static Map<String, String> getFieldFeatureMapping(List<Map<String, String>> mappingList) {
		// This expects a list shaped by transferStructureListToMapList, with three maps at fixed
		// indices.
		return mappingList.get(FIELD_FEATURE_MAP);
	}

	/**
	 * Get the mapping between modeler fields and element names
	 * 
	 * @param mappingList All the mapping
	 * @return (Modeler field name, Element name) map
	 */
	public static Map<String, String> getFieldElementMapping(List<Map<String, String>> mappingList) {
		return mappingList.get(FIELD_ELEMENT_MAP);
	}

	/**
	 * Get the mapping between modeler fields and usage types
	 * 
	 * @param mappingList All the mapping
	 * @return (Modeler field name, Usage type) map
	 */
	public static Map<String, String> getFieldUsageTypeMapping(List<Map<String, String>> mappingList) {
		return mappingList.get(FIELD_USAGE_TYPE_MAP);
	}

	/**
	 * Transfer mapping list to structure list
	 * 
	 * @param mappingList All the mapping list
	 * @return All the field maps in structure form.
	 */
	public static List<Structure> transferMapListToStructureList(List<Map<String, String>> mappingList) {
		// The assert only runs with assertions enabled. Otherwise a null list fails at the first
		// get.
		assert (mappingList != null);
		Map<String, String> fieldFeatureMapping = FieldMapHelper.getFieldFeatureMapping(mappingList);
		Map<String, String> fieldElementMapping = FieldMapHelper.getFieldElementMapping(mappingList);
		Map<String, String> fieldUsageTypeMapping = FieldMapHelper.getFieldUsageTypeMapping(mappingList);

		List<Structure> structuresList = new ArrayList<Structure>();
		// Keys come from the element map only. A missing feature or usage entry comes back as null
		// and is normalised by createFieldMap. The output order follows HashMap iteration, not the
		// original list order.
		for (String modelerFieldName : fieldElementMapping.keySet()) {
			String featureName = fieldFeatureMapping.get(modelerFieldName);
			String elementName = fieldElementMapping.get(modelerFieldName);
			String usageTypeName = fieldUsageTypeMapping.get(modelerFieldName);
			structuresList.add(FieldMapHelper.createFieldMap(modelerFieldName, featureName, elementName, usageTypeName));
		}
		return structuresList;
	}

	/**
	 * Transfer structure list to mapping list
	 * 
	 * @param mappingList All the field maps in structure list
	 * @return All the mapping list
	 */
	public static List<Map<String, String>> transferStructureListToMapList(List<Structure> mappingList) {

		/*
		 * 1. create three maps to contain the mapping info 2. iterate the structure
		 * list and construct the mapping info in the three maps based on the found
		 * field map 3. add the three maps to one list
		 */
		Map<String, String> fieldFeatureMapping = new HashMap<String, String>();
		Map<String, String> fieldElementMapping = new HashMap<String, String>();
		Map<String, String> fieldUsageTypeMapping = new HashMap<String, String>();

		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		// A null list gives three empty maps.
		mappingList = FieldMapHelper.getNonNullFieldMapList(mappingList);
		for (Structure fieldMap : mappingList) {
			String modelerField = FieldMapHelper.getFieldName(fieldMap);
			String mappedFeature = FieldMapHelper.getMappedFeature(fieldMap);
			String mappedElement = FieldMapHelper.getMappedElement(fieldMap);
			String mappedUsageType = FieldMapHelper.getMappedUsageType(fieldMap);
			// A duplicate field name overwrites the earlier entry, so each map keeps the last
			// mapping per field name.
			fieldFeatureMapping.put(modelerField, mappedFeature);
			fieldElementMapping.put(modelerField, mappedElement);
			fieldUsageTypeMapping.put(modelerField, mappedUsageType);
		}

		// These indexed adds must happen in ascending order. On an empty ArrayList, adding at
		// index 1 before index 0 throws IndexOutOfBoundsException.
		mapList.add(FIELD_FEATURE_MAP, fieldFeatureMapping);
		mapList.add(FIELD_ELEMENT_MAP, fieldElementMapping);
		mapList.add(FIELD_USAGE_TYPE_MAP, fieldUsageTypeMapping);

		return mapList;
	}

	/**
	 * Construct the XML-based storage for a list of field maps. Also the name of
	 * the entity type should be known because the mapping is just applied to the
	 * specified entity type.
	 * 
	 * @param fieldMapList All the field maps
	 * @param entityType The specified entity type
	 * @return XML-based storage for the mapping
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String generateMappingXML(List<Structure> fieldMapList, String entityType)
	    throws ParserConfigurationException, TransformerException {
		// The assert only runs with assertions enabled. A null list otherwise throws in the loop.
		assert (fieldMapList != null);

		try {
			Document doc = StringUtils.newDocument();

			Element root = doc.createElement(MAPPING_ROOT_TAG);
			root.setAttribute(attributeEntityType, entityType);

			// Each field map becomes one map element with field, feature, element and usageType
			// attributes. These are the same names that parseMappingXML reads back.
			for (Structure fieldMap : fieldMapList) {
				Element child = doc.createElement(MAPPING_ELEMENT_TAG);
				child.setAttribute(attributeField, FieldMapHelper.getFieldName(fieldMap));

				String mappedFeature = FieldMapHelper.getMappedFeature(fieldMap);
				String mappedElement = FieldMapHelper.getMappedElement(fieldMap);
				String mappedUsageType = FieldMapHelper.getMappedUsageType(fieldMap);

				child.setAttribute(attributeFeature, mappedFeature);
				child.setAttribute(attributeElement, mappedElement);
				child.setAttribute(attributeUsageType, mappedUsageType);

				root.appendChild(child);
			}

			// The root is attached only after all children are built.
			doc.appendChild(root);
			return StringUtils.domToString(doc);

		} catch (DOMException e) {
			// A DOM error yields an empty string instead of an exception. Parser and transformer
			// errors are rethrown unchanged.
			e.printStackTrace();
			return "";
		} catch (ParserConfigurationException e) {
			throw e;
		} catch (TransformerException e) {
			throw e;
		}
	}

	/**
	 * Parse the XML-based storage and construct the name of the entity type and
	 * the mapping of all the field maps
	 * 
	 * @param mappingXML XML-based storage
	 * @return return the entity type name and all the field maps
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<Object> parseMappingXML(String mappingXML) throws ParserConfigurationException, SAXException,
	    IOException {

		Document doc = StringUtils.stringToDom(mappingXML);
		Element root = doc.getDocumentElement();
		String rootName = root.getTagName();

		// A document with another root tag returns null rather than throwing, so callers must
		// check for null.
		if (!MAPPING_ROOT_TAG.equals(rootName))
			return null;

		List<Object> result = new ArrayList<Object>();

		String entityType = root.getAttribute(attributeEntityType);

		List<Structure> mapping = new ArrayList<Structure>();
		// getElementsByTagName matches map elements at any depth under the root, in document
		// order.
		NodeList children = root.getElementsByTagName(MAPPING_ELEMENT_TAG);
		int n = children.getLength();
		for (int i = 0; i < n; i++) {
			Element child = (Element) children.item(i);
			// Per DOM, a missing attribute reads as an empty string, so absent attributes never
			// produce null here.
			String modelerField = child.getAttribute(attributeField);
			String mappedFeature = child.getAttribute(attributeFeature);
			String mappedElement = child.getAttribute(attributeElement);
			String mappedUsageType = child.getAttribute(attributeUsageType);
			mapping.add(createFieldMap(modelerField, mappedFeature, mappedElement, mappedUsageType));
		}
		// Index 0 holds the entity type String and index 1 holds the List of Structure. Callers
		// cast by position.
		result.add(entityType);
		result.add(mapping);
		return result;
	}

	/**
	 * Clone a field map
	 * 
	 * @param fieldMap The field map to clone
	 * @return The cloned field map
	 */
	public static Structure cloneFieldMap(Structure fieldMap) {
		// The clone is rebuilt through createFieldMap, so the feature and element are split and
		// then joined again.
		return FieldMapHelper.createFieldMap(FieldMapHelper.getFieldName(fieldMap),
		    FieldMapHelper.getMappedFeature(fieldMap), FieldMapHelper.getMappedElement(fieldMap),
		    FieldMapHelper.getMappedUsageType(fieldMap));
	}

	/**
	 * Clone a field map list
	 * 
	 * @param fieldMapList the field map list to clone
	 * @return The cloned field map list
	 */
	public static List<Structure> cloneFieldMapList(List<Structure> fieldMapList) {
		List<Structure> newFieldMapList = new ArrayList<Structure>();
		// fieldMapList must not be null. Unlike other methods, it is not passed through
		// getNonNullFieldMapList.
		for (Structure fieldMap : fieldMapList) {
			newFieldMapList.add(cloneFieldMap(fieldMap));
		}
		return newFieldMapList;
	}

	/**
	 * To determine whether the two field map lists are identical
	 * 
	 * @param fieldMapList1 The 1st field map list
	 * @param fieldMapList2 The 2nd field map list
	 * @return true if they are identical
	 */
	public static boolean isIdenticalFieldMapList(List<Structure> fieldMapList1, List<Structure> fieldMapList2) {

		// Null lists count as empty, so two nulls, or a null and an empty list, are identical.
		fieldMapList1 = getNonNullFieldMapList(fieldMapList1);
		fieldMapList2 = getNonNullFieldMapList(fieldMapList2);

		// The sizes are compared on the raw lists, before duplicates collapse in the maps.
		if (fieldMapList1.size() != fieldMapList2.size())
			return false;

		List<Map<String, String>> mapsList1 = transferStructureListToMapList(fieldMapList1);
		Map<String, String> featureMap1 = mapsList1.get(FieldMapHelper.FIELD_FEATURE_MAP);
		Map<String, String> elementMap1 = mapsList1.get(FieldMapHelper.FIELD_ELEMENT_MAP);
		Map<String, String> usageMap1 = mapsList1.get(FieldMapHelper.FIELD_USAGE_TYPE_MAP);

		List<Map<String, String>> mapsList2 = transferStructureListToMapList(fieldMapList2);
		Map<String, String> featureMap2 = mapsList2.get(FieldMapHelper.FIELD_FEATURE_MAP);
		Map<String, String> elementMap2 = mapsList2.get(FieldMapHelper.FIELD_ELEMENT_MAP);
		Map<String, String> usageMap2 = mapsList2.get(FieldMapHelper.FIELD_USAGE_TYPE_MAP);

		// Entries are matched by field name, not position. For example, [x→f1, y→f2] and [y→f2,
		// x→f1] are identical. Both lists must name the same number of fields.
		if (featureMap1.size() != featureMap2.size())
			return false;
		for (String fieldName : featureMap1.keySet()) {
			if (!featureMap2.containsKey(fieldName)) {
				return false;
			}

			// Values are normalised before equals, so a null and an empty value compare equal.
			String feature1 = StringUtils.getNonNullString(featureMap1.get(fieldName));
			String element1 = StringUtils.getNonNullString(elementMap1.get(fieldName));
			String usageType1 = StringUtils.getNonNullString(usageMap1.get(fieldName));

			String feature2 = StringUtils.getNonNullString(featureMap2.get(fieldName));
			String element2 = StringUtils.getNonNullString(elementMap2.get(fieldName));
			String usageType2 = StringUtils.getNonNullString(usageMap2.get(fieldName));

			if (!feature1.equals(feature2) || !element1.equals(element2) || !usageType1.equals(usageType2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * To create a list of FieldMap instances for a given 'inputFieldMap'.
	 * 
	 * @param fieldMapping
	 *        A list of field definition
	 * @param inputFieldMap
	 *        A map of field name to field instance.
	 * @return A list of constructed FieldMap instances.
	 */
	public static List<FieldMap> constructFieldMapList(List<Structure> fieldMapping, Map<String, Field> inputFieldMap) {

	  List<FieldMap> fieldMapList = new ArrayList<FieldMap>();
	  
	  // If either input is null, the result is an empty list rather than null.
	  if(inputFieldMap == null || fieldMapping == null)
	  	return fieldMapList;
	  
	  for (Structure map : fieldMapping) {
		  String inputFieldName = FieldMapHelper.getFieldName(map);
		  // Every mapped field name must be a key in inputFieldMap. A missing key gives a null
		  // Field and a NullPointerException on getFieldStorage.
		  String storage = StorageTypeUtil.getStorageTypeString(inputFieldMap.get(inputFieldName).getFieldStorage());
		  String featureName = FieldMapHelper.getMappedFeature(map);
		  String elementName = FieldMapHelper.getMappedElement(map);
		  String usageType = FieldMapHelper.getMappedUsageType(map);
		  FieldMap fieldMap = new FieldMap();
		  fieldMap.setFieldName(inputFieldName);
		  fieldMap.setDataTypeName(storage);
		  fieldMap.setFeatureName(featureName);
		  fieldMap.setElementName(elementName);
		  fieldMap.setUsageType(usageType);
		  fieldMapList.add(fieldMap);
	  }

	  return fieldMapList;
  }
}
