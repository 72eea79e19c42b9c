package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

/**
 * Class representing a field map
 *
 * <p>
 * This class represents a feature element's field map 
 * A field map is a field that maps to particular element(s) in a feature
 */
@Copyright(value = "" +
        "\r\n\r\nLicensed Materials - Property of Sample Soft\r\n\r\nSample Soft Products: Modeler Common\r\n\r\n" +
        "© Copyright Sample Soft Ltd. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP\r\nSchedule Contract with Sample Soft Ltd.\r\n\r\n")
public class FieldMap implements Cloneable {

    
    /** 
     * Constructs a field map
     *
     */
    public FieldMap() {
    }

    /**
     * Every field starts as null, because the constructor sets nothing.
     */
    private String featureName;
    /**
     * Set the field's featureName property
     * @param featureName The feature name that this field map is associated
     */
    public void setFeatureName(String featureName) {
        // The feature and element are held only as names, not as object references. Renaming a
        // Feature or FeatureElement therefore does not update this map.
        this.featureName = featureName;
    }
    /**
     * Get the field's featureName property
     * @return The feature name that this field is associated
     */
    public String getFeatureName() {
        return featureName;
    }

    private String elementName;
    /**
     * Set the field's elementName property
     * @param elementName The element name of the feature that this field map is associated
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;

    }
    /**
     * Get the field's elementName property
     * @return The element name of the feature that this field is associated
     */
    public String getElementName() {
        return elementName;
    }

    private String usageType;
    /**
     * Set the field usage type
     * @param usageType The usage type of the field
     */
    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }
    /**
     * Get the field's usage type
     * @return The usage type
     */            
    public String getUsageType() {
        return usageType;
    }

    private String fieldName;
    /**
     * Set the field's name
     * @param fieldName Field name
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    /**
     * Get the field name
     * @return Field name
     */
    public String getFieldName() {
        return fieldName;
    }

    private String dataTypeName;
    /**
     * Set the field's data type name
     * @param dataTypeName Data type name
     */
    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }
    /**
     * Get the data type name
     * @return Data type name
     */
    public String getDataTypeName() {
        return dataTypeName;
    }

    @Override
    public FieldMap clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because every field is an immutable String, so the clone
        // shares no mutable state.
        return (FieldMap)super.clone();
    }
}
