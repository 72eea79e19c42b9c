package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.helpers.FeatureHelper;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.data.StorageType;

/**
 * Class representing a feature element
 *
 * <p>
 * This class represents a feature element 
 */
@Copyright(value = "" +
        "\r\n\r\nLicensed Materials - Property of Sample Soft\r\n\r\nSample Soft Products: Modeler Common\r\n\r\n" +
        "© Copyright Sample Soft Ltd. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP\r\nSchedule Contract with Sample Soft Ltd.\r\n\r\n")
public class FeatureElement implements Cloneable {

    
    // Default Values
    public static String defaultDataType = "string";
    /**
     * These defaults are read only when the constructor runs. Changing them later leaves existing
     * elements as they are.
     */
    public static boolean defaultDisplay = true;
    public static boolean defaultEfuncBom = false;
    public static boolean defaultCfuncBom = false;

    
    /** 
     * Constructs a FeatureElement
     *
     * <p>
     * The object is initialized to use the default values in this class.
     *
     */
    public FeatureElement() {
        // The remaining fields keep Java defaults: executeOrder is 0, isDerived is false, and name
        // and description are null.
        setDataType(defaultDataType);
        setDisplay(defaultDisplay);
        setEFunBom(defaultEfuncBom);
        setCFunBom(defaultCfuncBom);
    }

    private int executeOrder;
    /**
     * Set the feature element execute order
     * @param executeOrder order of execution
     */
    public void setExecuteOrder(int executeOrder) {
        // Feature does not use this value as the key of its ordered element map. That key comes
        // from the element's position in the list passed to setElements.
        this.executeOrder = executeOrder;
    }
    /**
     * Get the feature element's execute order
     * @return execute order
     */
    public int getExecuteOrder() {
        return executeOrder;
    }

    private String name;
    /**
     * Set the feature element name
     * @param name name of the feature element
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get the feature element name
     * @return name of the feature element
     */
    public String getName() {
        return name;
    }

    private String description;
    /**
     * Set the feature element description
     * @param description description of the feature element
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Get the feature element description
     * @return description of the feature element
     */
    public String getDescription() {
        return description;
    }

    private String dataType;
    /**
     * Set the data type as string
     * @param dataType String, the data type name
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    /**
     * Get the data type as string
     * @return String, the data type name
     */
    public String getDataType() {
        return dataType;
    }
    /**
     * Get the data type as a StorageType
     * @return StorageType
     */
    public StorageType getStorageType() {
        // The value is parsed from the string on every call, so it always follows the latest
        // setDataType.
        return FeatureHelper.parseDataType(dataType);
    }

    private boolean display;
    /**
     * Set the feature element display, true or false
     * @param display feature element display
     */
    public void setDisplay(boolean display) {
        this.display = display;
    }
    /**
     * Get the feature element display, true or false
     * @return feature element display
     */
    public boolean getDisplay() {
        return display;
    }

    private boolean eFunBom;
    /**
     * Set the feature element eFunBom, true or false
     * @param eFunBom feature element eFunBom
     */
    public void setEFunBom(boolean eFunBom) {
        this.eFunBom = eFunBom;
    }
    /**
     * Get the feature element eFunBom, true or false
     * @return feature element eFunBom
     */
    public boolean getEFunBom() {
        return eFunBom;
    }

    private boolean cFunBom;
    /**
     * Set the feature element cFunBom, true or false
     * @param cFunBom feature element cFunBom
     */
    public void setCFunBom(boolean cFunBom) {
        this.cFunBom = cFunBom;
    }
    /**
     * Get the feature element cFunBom, true or false
     * @return feature element cFunBom
     */
    public boolean getCFunBom() {
        return cFunBom;
    }

    private boolean isDerived;
    /**
     * Set the feature element isDerived, true or false
     */
    public void setDerived(boolean isDerived) {
        this.isDerived = isDerived;
    }
    /**
     * Get the feature element isDerived, true or false
     * @return feature element isDerived
     */
    public boolean getDerived() {
        return isDerived;
    }

    @Override
    public FeatureElement clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because every field is a primitive or an immutable
        // String.
        return (FeatureElement)super.clone();
    }
}
