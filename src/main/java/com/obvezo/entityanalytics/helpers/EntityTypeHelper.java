/*
 * Converts entity type definitions between DOM XML elements and EntityType and EntityBill objects,
 * and compares types that have already been parsed. On the read side, parseAddEntityTypes and
 * parseEntityTypes gather ADD_ENT or ENT elements below a root and pass each one to
 * parseEntityTypeAttributes, which fills a new EntityType or rejects the element by returning
 * null. On the write side, addAddEntityTypes appends one ADD_ENT element per type through
 * generateAddEntityType, which chooses a simplified form that leaves out default values or a full
 * form that writes every tag. findEntityType, isIdenticalEntity and isChangedEntity work on parsed
 * lists by name, feature name and usage type name. All methods are static and share no state
 * beyond the tag constants.
 */
package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityTypeHelper {
    
    /**
     * Tag names used both when parsing and when generating, so that output written here can be
     * read back by the parse methods.
     */
    private final static String TAG_ADD_ENT     = "ADD_ENT";
    private final static String TAG_ENT         = "ENT";
    private final static String TAG_ETYPE_CODE  = "ETYPE_CODE";
    private final static String TAG_ETYPE_DESC  = "ETYPE_DESC";
    private final static String TAG_ECLASS_CODE = "ECLASS_CODE";
    private final static String TAG_EBOM        = "EBOM";
    private final static String TAG_EXEC_ORDER  = "EXEC_ORDER";
    private final static String TAG_FTYPE_CODE  = "FTYPE_CODE";
    private final static String TAG_UTYPE_CODE  = "UTYPE_CODE";
    
    /**
     * getElementsByTagName matches ADD_ENT at any depth below repositoryElement, in document
     * order, and the result keeps that order. Elements rejected by parseEntityTypeAttributes are
     * dropped without notice, so a root with no valid ADD_ENT gives an empty list, not null.
     */
    public static List<EntityType> parseAddEntityTypes(Element repositoryElement) {
        List<EntityType> etypes = new ArrayList<EntityType>();
        
        NodeList children = repositoryElement.getElementsByTagName(TAG_ADD_ENT);
        
        int n = children.getLength();
        for (int i = 0; i < n; i++) {
            EntityType eType = new EntityType();
            Element entity = (Element)children.item(i);
            // The reference is reassigned because a null return is how parseEntityTypeAttributes
            // signals that the element is rejected.
            eType = parseEntityTypeAttributes(eType, entity);
            if (eType == null) {
                continue;
            }
            etypes.add(eType);
        }
        return etypes;
    }
    
    /**
     * Same loop as parseAddEntityTypes but over ENT elements; each match at any depth is parsed
     * and kept only if it passes parseEntityTypeAttributes.
     */
    public static List<EntityType> parseEntityTypes(Repository repository, Element repositoryElement) {
        List<EntityType> etypes = new ArrayList<EntityType>();
        
        NodeList children = repositoryElement.getElementsByTagName(TAG_ENT);
        
        int n = children.getLength();
        for (int i = 0; i < n; i++) {
            EntityType eType = new EntityType();
            Element entity = (Element)children.item(i);
            eType = parseEntityTypeAttributes(eType, entity);
            if (eType == null) {
                continue;
            }
            etypes.add(eType);
        }
        return etypes;
    }

    /**
     * Fills eType in place and returns it, or returns null when the element has no ETYPE_CODE or
     * more than one, or more than one ETYPE_DESC or ECLASS_CODE. Because the tag search covers all
     * descendants, a matching tag nested anywhere inside the element counts toward these limits.
     * On a null return eType may already hold the name.
     */
    public static EntityType parseEntityTypeAttributes(EntityType eType, Element entity){
        NodeList codes = entity.getElementsByTagName(TAG_ETYPE_CODE);
        if (codes.getLength() != 1) {
            return null;
        }
        
        // getTextContent joins the text of all descendants and does no trimming, so surrounding
        // whitespace becomes part of the name.
        String name = codes.item(0).getTextContent();
        
        eType.setName(name);
        
        NodeList descs = entity.getElementsByTagName(TAG_ETYPE_DESC);
        if (descs.getLength() > 1) {
            return null;
        } else if (descs.getLength() == 1) {
            eType.setDescription(descs.item(0).getTextContent());
        }
        
        NodeList classes = entity.getElementsByTagName(TAG_ECLASS_CODE);
        if (classes.getLength() > 1) {
            return null;
        } else if (classes.getLength() == 1) {
            eType.setEntityClass(classes.item(0).getTextContent());
        }
        
        // Each EBOM needs exactly one EXEC_ORDER and one FTYPE_CODE and at most one UTYPE_CODE; a
        // bill that fails any of these is skipped while the entity type is still kept. For
        // example, an EBOM with two FTYPE_CODE tags is left out and the other bills remain.
        NodeList eboms = entity.getElementsByTagName(TAG_EBOM);
        List<EntityBill> entityBills = new ArrayList<EntityBill>();
        for (int i = 0; i < eboms.getLength(); i++) {
            EntityBill entityBill = new EntityBill();
            Element ebom = (Element)eboms.item(i);
            
            NodeList orders = ebom.getElementsByTagName(TAG_EXEC_ORDER);
            if (orders.getLength() == 1) {
                // Integer.parseInt throws NumberFormatException for non-numeric text or text with
                // spaces such as " 3", and that exception leaves the whole parse rather than
                // skipping only this bill.
                int order = Integer.parseInt(orders.item(0).getTextContent());
                entityBill.setExecuteOrder(order);
            } else {
                continue;
            }
            
            NodeList ftype_codes = ebom.getElementsByTagName(TAG_FTYPE_CODE);
            if (ftype_codes.getLength() == 1) {
                entityBill.setFeatureName(ftype_codes.item(0).getTextContent());
            } else {
                continue;
            }
    
            NodeList utype_codes = ebom.getElementsByTagName(TAG_UTYPE_CODE);
            if(utype_codes.getLength() > 1) {
                continue;  
            } else if(utype_codes.getLength() == 1) {
                entityBill.setUsageTypeName(utype_codes.item(0).getTextContent());
            }
            entityBills.add(entityBill);
        }
        // The list is always set, empty when no bill is valid, so parsed types give the comparison
        // methods a non-null bill list.
        eType.setEntityBills(entityBills);
        return eType;
    }
    
    /**
     * Each generated ADD_ENT is appended to root in list order; simplify picks the output form for
     * every type alike.
     */
    public static void addAddEntityTypes(Document doc , Element root, List<EntityType> entityTypes, boolean simplify) {
        for(EntityType entityType : entityTypes) {
            Element add_ent = generateAddEntityType(doc ,entityType, simplify);
            root.appendChild(add_ent);
        }
    }
    
    /**
     * The element is created by doc but not attached anywhere; the caller must append it, as
     * addAddEntityTypes does.
     */
    public static Element generateAddEntityType(Document doc , EntityType entityType, boolean simplify) { 
        Element add_ent = doc.createElement(TAG_ADD_ENT);
        if (simplify)
            genearteSimplifiedEntityTypeAttributes(doc, add_ent, entityType);
        else
            genearteEntityTypeAttributes(doc, add_ent, entityType);
        return add_ent;
    }
    
    /**
     * Writes only what differs from a default. ETYPE_DESC is left out when the description is null
     * or equal to the name, ECLASS_CODE when the class is null or equals
     * EntityType.defaultEclassCode, and UTYPE_CODE when the usage type is null or equals
     * EntityBill.defaultUtype. For example, a type named PERSON with description PERSON produces
     * no ETYPE_DESC, and reading it back leaves the description at whatever the EntityType
     * constructor sets.
     */
    public static void genearteSimplifiedEntityTypeAttributes(Document doc, Element add_entity, EntityType newEntity) {
        Element code_node = doc.createElement(TAG_ETYPE_CODE);
        String etype_code = newEntity.getName();
        code_node.setTextContent(etype_code);
        add_entity.appendChild(code_node);
        
        
        String entityName = newEntity.getName();
        String desc = newEntity.getDescription();
        if( desc != null && ! desc.equals(entityName)){
            Element desc_node = doc.createElement(TAG_ETYPE_DESC);
            desc_node.setTextContent(desc);
            add_entity.appendChild(desc_node);
        }
        
        String cls = newEntity.getEntityClass();
        if(cls != null && ! cls.equals(EntityType.defaultEclassCode)){
        	Element cls_node = doc.createElement(TAG_ECLASS_CODE);
        	cls_node.setTextContent(cls);
        	add_entity.appendChild(cls_node);
        }
        
        List<EntityBill> entityBills = newEntity.getEntityBills();
        
        if(entityBills != null){
        	for(EntityBill entityBill : entityBills){
        		Element ebom_node1 = doc.createElement(TAG_EBOM);
        		Element order_node = doc.createElement(TAG_EXEC_ORDER);
        		// The execution order is written as decimal text, the form Integer.parseInt
        		// expects when the element is parsed again.
        		order_node.setTextContent(((Integer)entityBill.getExecuteOrder()).toString());
        		ebom_node1.appendChild(order_node);
        		Element ftype_code_node = doc.createElement(TAG_FTYPE_CODE);
        		ftype_code_node.setTextContent(entityBill.getFeatureName());
        		ebom_node1.appendChild(ftype_code_node);
    
        		String utype_code = entityBill.getUsageTypeName();
        		if(utype_code != null && ! utype_code.equals(EntityBill.defaultUtype)){
        			Element utype_code_node = doc.createElement(TAG_UTYPE_CODE);
        			utype_code_node.setTextContent(utype_code);
        			ebom_node1.appendChild(utype_code_node);
        		}
        		add_entity.appendChild(ebom_node1);
        	}       	
        }
    }
    
    /**
     * Full form: ETYPE_DESC, ECLASS_CODE and, for each bill, UTYPE_CODE are always written, with
     * empty text when the value is null or empty, so every ADD_ENT has the same shape. Parsing
     * such output sets those fields to the empty string, not null.
     */
    public static void genearteEntityTypeAttributes(Document doc, Element add_entity, EntityType newEntity) {
        Element code_node = doc.createElement(TAG_ETYPE_CODE);
        String etype_code = newEntity.getName();
        code_node.setTextContent(etype_code);
        add_entity.appendChild(code_node);
        
        String desc = newEntity.getDescription();
        if(desc != null && desc.length() != 0){
            Element desc_node = doc.createElement(TAG_ETYPE_DESC);
            desc_node.setTextContent(desc);
            add_entity.appendChild(desc_node);
        } else {
        	Element desc_node = doc.createElement(TAG_ETYPE_DESC);
        	desc_node.setTextContent("");
        	add_entity.appendChild(desc_node);
        }
        
        String cls = newEntity.getEntityClass();
        if(cls != null && cls.length() != 0){
        	Element cls_node = doc.createElement(TAG_ECLASS_CODE);
        	cls_node.setTextContent(cls);
        	add_entity.appendChild(cls_node);
        } else {
        	Element cls_node = doc.createElement(TAG_ECLASS_CODE);
        	cls_node.setTextContent("");
        	add_entity.appendChild(cls_node);
        }
        
        List<EntityBill> entityBills = newEntity.getEntityBills();
        
        if(entityBills != null){
        	for(EntityBill entityBill : entityBills){
        		Element ebom_node1 = doc.createElement(TAG_EBOM);
        		Element order_node = doc.createElement(TAG_EXEC_ORDER);
        		order_node.setTextContent(((Integer)entityBill.getExecuteOrder()).toString());
        		ebom_node1.appendChild(order_node);
        		Element ftype_code_node = doc.createElement(TAG_FTYPE_CODE);
        		ftype_code_node.setTextContent(entityBill.getFeatureName());
        		ebom_node1.appendChild(ftype_code_node);
    
        		String utype_code = entityBill.getUsageTypeName();
        		if(utype_code != null && utype_code.length() != 0){
        			Element utype_code_node = doc.createElement(TAG_UTYPE_CODE);
        			utype_code_node.setTextContent(utype_code);
        			ebom_node1.appendChild(utype_code_node);
        		} else {
        			Element utype_code_node = doc.createElement(TAG_UTYPE_CODE);
        			utype_code_node.setTextContent("");
        			ebom_node1.appendChild(utype_code_node);
        		}
        		add_entity.appendChild(ebom_node1);
        	}
        }
    }
    
    /**
     * Linear search by exact, case-sensitive name that returns the first match, or null when none
     * matches; an entry with a null name makes getName().equals throw.
     */
    public static EntityType findEntityType(List<EntityType> entityTypes, String entityTypeName) {
        for(EntityType entityType : entityTypes) {
            if(entityType.getName().equals(entityTypeName))
                    return entityType;
        }
        return null;
    }
    
    /**
     * Compares only the bill lists and ignores name, description, class and execution order. The
     * lists must have the same size, and each bill of ent1 must find some bill in ent2 with equal
     * feature and usage type names. Matches are not used up, so one bill of ent2 can serve several
     * bills of ent1.
     */
    public static boolean isIdenticalEntity(EntityType ent1, EntityType ent2){
        boolean isIdentical = true;
        
        List<EntityBill> entList1 = ent1.getEntityBills();
        List<EntityBill> entList2 = ent2.getEntityBills();
        
        if (entList1.size() == entList2.size()) {
            //If every Entity of ent1 could find a corresponding Entity in ent2, it is regarded as identical.
            for(int i=0; i<entList1.size(); i++){
                EntityBill e1 = entList1.get(i);
                int j=0;
                for(j=0; j<entList2.size(); j++){
                    EntityBill e2 = entList2.get(j);
                    if(e1.getFeatureName().equals(e2.getFeatureName()) 
                       && e1.getUsageTypeName().equals(e2.getUsageTypeName())){
                           break;
                       }
                }
                // j equals the size only when the inner loop ran to the end without the break,
                // meaning no bill of ent2 matched e1.
                if(j== entList2.size()){
                    isIdentical = false;
                    break;
                }
            }   
        } else {
            isIdentical = false;
        }
        
        return isIdentical;
    }
    
    /**
     * Returns true when the old bill list is null or empty, the bill counts differ, any old bill's
     * feature is in featureNamesDeleted, the sets of distinct features differ, or any feature's
     * usage types differ as a multiset. Execution order plays no part.
     */
    public static boolean isChangedEntity(List<String> featureNamesDeleted, EntityType oldEntity, EntityType newEntity){
        List<EntityBill> oldEntityBills = oldEntity.getEntityBills();
        List<EntityBill> newEntityBills = newEntity.getEntityBills();
        
        if(oldEntityBills == null || oldEntityBills.size() == 0) return true;
        if(oldEntityBills.size() != newEntityBills.size()) return true;
        
        // Each map goes from feature name to the usage types of all bills with that feature, with
        // duplicates kept, so a feature used twice with U1 maps to [U1, U1].
        Map<String, List<String>> oldFeatureUsageMap = new HashMap<String, List<String>>();
        Map<String, List<String>> newFeatureUsageMap = new HashMap<String, List<String>>();

        for(EntityBill entityBill : newEntityBills){
        	String featureName = entityBill.getFeatureName();
        	String usageTypeName = entityBill.getUsageTypeName();
        	List<String> usageTypeNames;
        	if(!newFeatureUsageMap.containsKey(featureName)){
        		usageTypeNames = new ArrayList<String>();
        		newFeatureUsageMap.put(featureName, usageTypeNames);
        	} else {
        		usageTypeNames = newFeatureUsageMap.get(featureName);
        	}
    		usageTypeNames.add(usageTypeName);
        }
        
        for(EntityBill entityBill : oldEntityBills){
        	String featureName = entityBill.getFeatureName();
        	
        	// If any features are deleted, return true
        	if(featureNamesDeleted.contains(featureName))
        		return true;
        	
        	String usageTypeName = entityBill.getUsageTypeName();
        	List<String> usageTypeNames;
        	if(!oldFeatureUsageMap.containsKey(featureName)){
        		usageTypeNames = new ArrayList<String>();
        		oldFeatureUsageMap.put(featureName, usageTypeNames);
        	} else {
        		usageTypeNames = oldFeatureUsageMap.get(featureName);
        	}
    		usageTypeNames.add(usageTypeName);
        }
        
        // Equal counts of distinct features, together with the loop below finding every new
        // feature in the old map, mean the two feature sets are equal.
        if(oldFeatureUsageMap.keySet().size() != newFeatureUsageMap.keySet().size())
        	return true;
        
        for(String featureName : newFeatureUsageMap.keySet()) {
        	// If the new entity has a feature the old one lacks
        	if(!oldFeatureUsageMap.containsKey(featureName))
        		return true;
        	List<String> oldUsageTypeNames = oldFeatureUsageMap.get(featureName);
        	List<String> newUsageTypeNames = newFeatureUsageMap.get(featureName);
        	if(oldUsageTypeNames.size() != newUsageTypeNames.size())
        		return true;
        	// With several usage types per feature, the check ignores order, so [U1,U2] and [U2,U1]
        	// are treated as unchanged.
        	if(newUsageTypeNames.size() == 1) {
        		if(!oldUsageTypeNames.get(0).equals(newUsageTypeNames.get(0)))
        			return true;
        	}
        	else {
	        	// If the new entity uses a usage type for featureName that the old one did not, or
	        	// more often. Each match is taken off the old list, which was built for this check.
	        	for(String usageTypeName : newUsageTypeNames) {
	        		// Worked case: old [U1, U2] against new [U2, U1] removes U2 and then U1, both
	        		// succeed and the feature is unchanged; old [U1, U2] against new [U1, U1]
	        		// fails on the second U1 and returns true.
	        		if(!oldUsageTypeNames.remove(usageTypeName))
	        			return true;
	        	}
        	}
        }
        
        // If no changes have been found, return false.
        return false;
    }

}
