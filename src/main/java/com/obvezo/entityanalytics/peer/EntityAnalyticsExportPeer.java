/*
 * Supplies the export node's property names, all prefixed with "export.", and keeps the node's
 * field mapping property in step with a per-peer memory of the feature, element and usage chosen
 * for each field. When the mapping property is set, the memory is rebuilt from it. When the input
 * data model changes, the mapping list is rebuilt from the memory, keeping only fields that still
 * exist, and the current field names are recorded. Both handlers finish by calling the base peer.
 */
package com.obvezo.entityanalytics.peer;

import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.entityanalytics.helpers.FieldMapHelper;
import com.obvezo.entityanalytics.peer.control.FiedMappingRemember;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The peer class for the Entity Analytics environment (export node).
 */
@Copyright
("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Modeler Common\r\n\r\n\u00A9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityAnalyticsExportPeer extends EntityAnalyticsPeer
{
    // Shared prefix, so every export property key reads as "export.<name>", for example
    // "export.repository".
    private static final String CONTEXT = "export.";
    
    private static final String REPOSITORY_PROPERTY              = CONTEXT + "repository";
    private static final String DATA_SOURCE_PROPERTY            = CONTEXT + "datasource";
    private static final String ENTITY_TYPE_PROPERTY            = CONTEXT + "entitytype";
    private static final String KEY_FIELD_PROPERTY                  = CONTEXT + "key_field";
    private static final String FIELD_MAPPING_PROPERTY          = CONTEXT + "field_mapping";
    

    @Override
    public String getRepositoryPropertyName() {
        return REPOSITORY_PROPERTY;
    }
    
    @Override
    public String getDataSourcePropertyName(){
        return DATA_SOURCE_PROPERTY;
    }
    
    @Override
    public String getEntityTypePropertyName() {
        return ENTITY_TYPE_PROPERTY;
    }
    
    @Override
    public String getKeyFieldPropertyName() {
        return KEY_FIELD_PROPERTY;
    }
    
    @Override
    public String getFieldMappingPropertyName(){
        return FIELD_MAPPING_PROPERTY;
    }
   
    // Entries for fields that are absent from the new data model are dropped from the property.
    // They stay in the memory until the next mapping property change clears it.
    @Override
    public void onInputDataModelChanged(DataModel dataModel) {
        List<Structure> newFieldMapList = new ArrayList<Structure>();
        List<String> newFieldNames = new ArrayList<String>();
        for(int i=0; i< dataModel.getFieldCount(); i++ ){
            String fieldName = dataModel.getFieldName(i);
            assert(fieldName != null && (fieldName.length() > 0));
            // A field gets an entry if any one of the three maps knows it. A field remembered only
            // for usage still yields a map, but its feature and element come from lookups that
            // found no key.
            if(getFieldMappingRemember().getFieldFeatureMap().containsKey(fieldName) ||
               getFieldMappingRemember().getFieldElementMap().containsKey(fieldName) ||
               getFieldMappingRemember().getFieldUsageMap().containsKey(fieldName) ){
                String featureName = getFieldMappingRemember().getFieldFeatureMap().get(fieldName);
                String elementName = getFieldMappingRemember().getFieldElementMap().get(fieldName);
                String usageName = getFieldMappingRemember().getFieldUsageMap().get(fieldName);
                newFieldMapList.add( FieldMapHelper.createFieldMap(fieldName, featureName, elementName, usageName) );
            }
            // Every field name is recorded in data model order, whether or not it has a mapping.
            newFieldNames.add(fieldName);
        }
        getFieldMappingRemember().setFieldNames(newFieldNames);
        // The mapping property is written before the base handler runs, so any base logic that
        // reads it sees the pruned list.
        setProperty(FIELD_MAPPING_PROPERTY, newFieldMapList);
        
        super.onInputDataModelChanged(dataModel);
    }
    
    // Per-peer store that outlives property changes; the base getter only asserts, so this
    // override supplies the real instance.
    private FiedMappingRemember fieldMappingRemember = new FiedMappingRemember();
    
    @Override
    public FiedMappingRemember getFieldMappingRemember(){
        return fieldMappingRemember;
    }
    
    @Override
    public void propertySetChanged(PropertySetEvent event) {
        if(event.getProperties().containsProperty(FIELD_MAPPING_PROPERTY)) {            
            // Cleared first so that fields dropped from the new list leave no stale feature,
            // element or usage behind.
            getFieldMappingRemember().clearAllFieldsSetting();
            // Unchecked cast: the property must hold a list of field map structures.
            List<Structure> fieldMaps = (List<Structure>)event.getProperties().getProperty(FIELD_MAPPING_PROPERTY);
            for( Structure fieldMap : fieldMaps) {
                String fieldName = FieldMapHelper.getFieldName( fieldMap );
                String featureName = FieldMapHelper.getMappedFeature(fieldMap);
                getFieldMappingRemember().getFieldFeatureMap().put(fieldName, featureName);
                
                String elementName = FieldMapHelper.getMappedElement(fieldMap);
                getFieldMappingRemember().getFieldElementMap().put(fieldName, elementName);
                
                String usageName = FieldMapHelper.getMappedUsageType(fieldMap);
                getFieldMappingRemember().getFieldUsageMap().put(fieldName, usageName);
            }
        }
        super.propertySetChanged(event);
    }
   
}
