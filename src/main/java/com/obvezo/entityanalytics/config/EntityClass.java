/*
 * Holds a name and an optional description as plain mutable properties with no checks. clone gives
 * a shallow copy, which is enough here because both fields are immutable strings, so a copy can be
 * renamed without touching its original.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

/**
 * An entity class of a repository (ADD_ECLASS: ECLASS_CODE and ECLASS_DESC).
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityClass implements Cloneable {

    public EntityClass() {
    }

    /**
     * Null until setName is called; neither null nor an empty name is rejected.
     */
    private String name;
    private String description;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the class was read without a description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public EntityClass clone() throws CloneNotSupportedException {
        // Object.clone copies both references; since the class implements Cloneable it does not
        // actually throw, though the signature still declares the exception.
        return (EntityClass) super.clone();
    }

}
