/*
 * Holds a datasource's name, entity type name, unique key name and FieldMap list, and can be
 * copied with clone. The three strings are immutable, so the copy shares them. clone builds a
 * fresh list filled with each FieldMap's own clone, so adding or removing mappings on the copy
 * leaves the original's list alone.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class Datasource implements Cloneable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String entityTypeName = null;

    public void setEntityTypeName(String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }

    private String uniqueKeyName = null;

    public void setUniqueKeyName(String uniqueKeyName) {
        this.uniqueKeyName = uniqueKeyName;
    }

    public String getUniqueKeyName() {
        return uniqueKeyName;
    }

    /**
     * Starts null; setFieldMaps keeps the caller's list reference, and clone needs it set.
     */
    private List<FieldMap> fieldMaps;

    public void setFieldMaps(List<FieldMap> fieldMaps) {
        this.fieldMaps = fieldMaps;
    }

    public List<FieldMap> getFieldMaps() {
        return fieldMaps;
    }

    @Override
    public Datasource clone() throws CloneNotSupportedException {
        Datasource clonedDataSource = (Datasource) super.clone();

        // With assertions off, a null list passes this line and the loop below throws
        // NullPointerException; with assertions on, an AssertionError comes first.
        assert this.fieldMaps != null;
        List<FieldMap> cloendFieldMaps = new ArrayList<FieldMap>();
        for (FieldMap map : this.fieldMaps) {
            FieldMap clonedMap = map.clone();
            cloendFieldMaps.add(clonedMap);
        }
        // Swaps out the list reference that super.clone copied, so the two objects no longer share
        // one list.
        clonedDataSource.setFieldMaps(cloendFieldMaps);

        return clonedDataSource;
    }

}
