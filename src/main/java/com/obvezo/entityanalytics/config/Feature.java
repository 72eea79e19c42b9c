package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class representing a G2 feature
 *
 * <p>
 * This class represents a G2 feature 
 */
@Copyright(value = "" +
        "\r\n\r\nLicensed Materials - Property of Sample Soft\r\n\r\nSample Soft Products: Modeler Common\r\n\r\n" +
        "© Copyright Sample Soft Ltd. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP\r\nSchedule Contract with Sample Soft Ltd.\r\n\r\n")
public class Feature implements Cloneable {

    
    // Default Values
    public static String defaultFclassCode = "OTHER";
    /**
     * These defaults are public and can be changed at run time. The constructor reads them only
     * when it runs, so a change affects Features built afterwards and never existing ones.
     */
    public static G2Tags.Frequency defaultFtypeFreq = G2Tags.Frequency.MANY;
    public static boolean defaultFtypeExcl = false;
    public static boolean defaultFtypeStab = false;
    public static boolean defaultFtypeAnon = false;
    public static boolean defaultPesistHistory = true;
    public static boolean defaultDerived = false;
    public static String defaultSfuncCode = "";
    public static String defaultEfuncCode = "";
    public static String defaultCfuncCode = "";

    
    
    
    
    /** 
     * Constructs a Feature
     *
     * <p>
     * The object is initialized to use the default values in this class.
     *
     */
    public Feature() {
        // Values are applied through the setters, so every flag and function code is set from the
        // start. Name and description stay null until they are set.
        setClassName(defaultFclassCode);
        setFrequency(defaultFtypeFreq);
        setExclusivity(defaultFtypeExcl);
        setStability(defaultFtypeStab);
        setAnonymize(defaultFtypeAnon);
        setPesisitHistory(defaultPesistHistory);
        setDerived(defaultDerived);
        setStandardlizationFunction(defaultSfuncCode);
        setExpressionFunction(defaultEfuncCode);
        setComparisonFunction(defaultCfuncCode);
    }

    private String name;
    /**
     * Set the feature name
     * @param name name of the feature
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get the feature name
     * @return name of the feature
     */
    public String getName() {
        return name;
    }

    private String description;
    /**
     * Set the feature description
     * @param description description of the feature
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Get the feature description
     * @return description of the feature
     */
    public String getDescription() {
        return description;
    }

    private String className;
    /**
     * Set the feature class name
     * @param className class name of the feature
     */
    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * Get the feature class name
     * @return class name of the feature
     */
    public String getClassName() {
        return className;
    }

    private G2Tags.Frequency frequency;
    /**
     * Set the feature frequency
     * @param frequency G2Tags.Frequency, frequency of the feature
     */
    public void setFrequency(G2Tags.Frequency frequency) {
        this.frequency = frequency;
    }
    /**
     * Get the feature frequency
     * @return frequency of the feature
     */
    public G2Tags.Frequency getFrequency() {
        return frequency;
    }

    private boolean exclusivity;
    /**
     * Set the feature exclusivity
     * @param exclusivity feature exclusivity
     */
    public void setExclusivity(boolean exclusivity) {
        this.exclusivity = exclusivity;
    }
    /**
     * Get the feature exclusivity
     * @return exclusivity of the feature
     */
    public boolean getExclusivity() {
        return exclusivity;
    }

    private boolean stability;
    /**
     * Set the feature stability
     * @param stability stability
     */
    public void setStability(boolean stability) {
        this.stability = stability;
    }
    /**
     * Get the feature stability
     * @return stability of the feature
     */
    public boolean getStability() {
        return stability;
    }

    private boolean anonymize;
    /**
     * Set the feature anonymize
     * @param anonymize anonymize
     */
    public void setAnonymize(boolean anonymize) {
        this.anonymize = anonymize;
    }
    /**
     * Get the feature anonymize
     * @return anonymize of the feature
     */
    public boolean getAnonymize() {
        return anonymize;
    }

    private boolean pesisitHistory;
    /**
     * Set the feature pesisitHistory
     * @param pesisitHistory pesisitHistory
     */
    public void setPesisitHistory(boolean pesisitHistory) {
        this.pesisitHistory = pesisitHistory;
    }
    /**
     * Get the feature pesisitHistory
     * @return pesisitHistory of the feature
     */
    public boolean getPesisitHistory() {
        return pesisitHistory;
    }

    private boolean derived;
    /**
     * Set the feature derived
     * @param derived derived
     */
    public void setDerived(boolean derived) {
        this.derived = derived;
    }
    /**
     * Get the feature derived
     * @return derived of the feature
     */
    public boolean isDerived() {
        return derived;
    }

    private String standardlizationFunction;
    /**
     * Set the feature standardlizationFunction
     * @param standardlizationFunction standardlizationFunction
     */
    public void setStandardlizationFunction(String standardlizationFunction) {
        this.standardlizationFunction = standardlizationFunction;
    }
    /**
     * Get the feature standardlizationFunction
     * @return standardlizationFunction of the feature
     */
    public String getStandardlizationFunction() {
        return standardlizationFunction;
    }

    private String expressionFunction;
    /**
     * Set the feature expressionFunction
     * @param expressionFunction expressionFunction
     */
    public void setExpressionFunction(String expressionFunction) {
        this.expressionFunction = expressionFunction;
    }
    /**
     * Get the feature expressionFunction
     * @return expressionFunction of the feature
     */
    public String getExpressionFunction() {
        return expressionFunction;
    }

    private String comparisonFunction;
    /**
     * Set the feature comparisonFunction
     * @param comparisonFunction comparisonFunction
     */
    public void setComparisonFunction(String comparisonFunction) {
        this.comparisonFunction = comparisonFunction;
    }
    /**
     * Get the feature comparisonFunction
     * @return comparisonFunction of the feature
     */
    public String getComparisonFunction() {
        return comparisonFunction;
    }
    
    // Further information about the feature
    private List<String> elementNames = new ArrayList<String>();
    /**
     * This stays null until setElements is called. elementNames, elementMap and orderedElementMap
     * are all derived from it and must be rebuilt together.
     */
    private List<FeatureElement> elements;
    private Map<String, FeatureElement> elementMap = new HashMap<String, FeatureElement>();
    private Map<Integer, FeatureElement> orderedElementMap = new HashMap<Integer, FeatureElement>();
    
    /**
     * Get the List of element names
     * Note that this name list is 0-based.
     */
    public List<String> getElementNames() {
        // Returns the live list. Changes made to it do not reach elementMap or orderedElementMap.
        return elementNames;
    }

    /**
     * Get the List of feature elements
     */
    public List<FeatureElement> getElements() {
        return elements;
    }

    /**
     * Get the element map with the element name as the key.
     */
    public Map<String, FeatureElement> getElementMap() {
        return elementMap;
    }
    
    /**
     * Get the number of elements in the list
     */
    public int getElementsCount() {
        // Counts the recorded names. It is 0 before setElements or after setElements(null), and it
        // counts a repeated name once per occurrence.
        return elementNames.size();
    }
    
    /**
     * Get the element name by the specified index, this index is 0-based.
     */
    public String getElementName(int index) {
        // Throws IndexOutOfBoundsException when the index is negative or not below
        // getElementsCount().
        return elementNames.get(index);
    }
    
    /**
     * Get the element by the element name.
     */
    public FeatureElement getElement(String elementName) {
        return elementMap.get(elementName);
    }
    
    /**
     * Get the element by the specified index, this index is 0-based.
     */
    public FeatureElement getElement(int index) {
        // The lookup goes through the name. If two elements share a name, the one stored last in
        // elementMap is returned, which may not be the element at this index.
        return getElement(getElementName(index));
    }
    
    public void setElements(List<FeatureElement> elements) {
        // The derived collections are cleared first because sortElements only appends to them. The
        // list is kept by reference, so later edits to it are not seen until setElements is called
        // again.
        this.elementNames.clear();
        this.elementMap.clear();
        this.orderedElementMap.clear();
        this.elements = elements;
        
        // Sort out elements
        sortElements();
    }
    
    /**
     * Fill the element name list and the element maps from the element list,
     * keeping the order of the list.
     */
    public void sortElements() {
        // A null list leaves the collections empty. Keys in orderedElementMap are list positions
        // starting at 1, not execute orders. For the list [A, B], A is name index 0 and ordered
        // key 1.
        if (elements != null) {
            int i = 1;
            for (FeatureElement element : elements) {
                String name = element.getName();
                elementNames.add(name);
                // A repeated name replaces the earlier map entry, while elementNames keeps both
                // occurrences.
                elementMap.put(name, element);
                orderedElementMap.put(i, element);
                i++;
            }
        }
    }
    
    /**
     * Get the ordered element map.
     * 
     * @return The ordered element map, the 1-based position in the element list as the key
     */
    public Map<Integer, FeatureElement> getOrderedElementMap() {
        return orderedElementMap;
    }
    
    /**
     * Get the ordered element from the ordered element list at the specified position
     * 
     * @param i int, the execution order. This order is 1-based.
     * 
     * @return the element
     */
    public FeatureElement getOrderedElement(int i) {
        FeatureElement element = orderedElementMap.get(i);
        // The assert only runs when assertions are enabled. Otherwise a missing key, such as 0 or
        // a value above the count, returns null.
        assert element != null;
        return element;
    }
    
    private static List<String> lockedFeatureNames = new ArrayList<String>();
    static {
        lockedFeatureNames.add("NAME");
        lockedFeatureNames.add("ADDRESS");
        lockedFeatureNames.add("DOB");
        lockedFeatureNames.add("DRLIC");
        lockedFeatureNames.add("SSN");
        lockedFeatureNames.add("PHONE");
    }
    
    /** 
     * Get the isLocked property
     *
     * @return boolean, true if the feature is locked; false otherwise.
     */
    public boolean isLocked() {
        // The match is exact and case-sensitive through List.contains. A null name never matches.
        return lockedFeatureNames.contains(getName());
    }
    
    @Override
    public Feature clone() throws CloneNotSupportedException {
        // super.clone copies field references, so at this point the clone shares the original's
        // lists and maps.
        Feature clonedFeature = (Feature)super.clone();
        // New collections must be in place before setElements, because setElements clears
        // them. Clearing the shared ones would also empty the original Feature's collections.
        // This holds also when there are no elements yet, since they may be set on the clone later.
        clonedFeature.elementNames = new ArrayList<String>();
        clonedFeature.elementMap = new HashMap<String, FeatureElement>();
        clonedFeature.orderedElementMap = new HashMap<Integer, FeatureElement>();

        if (elements != null) {   
            List<FeatureElement> elements = new ArrayList<FeatureElement>();
            
            for (FeatureElement element : this.elements) {
                // Each element is cloned, so edits to the clone's elements do not change the
                // original's.
                elements.add(element.clone());
            }
                
            clonedFeature.setElements(elements);
        }
        return clonedFeature;
    }
}
