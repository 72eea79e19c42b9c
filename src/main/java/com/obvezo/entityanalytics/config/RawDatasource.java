package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

import java.util.Comparator;
import java.util.Date;

/**
 * Class representing a raw data source in the project
 *
 * <p>
 * This class represents a raw data source in the project
 */
@Copyright(value = "" +
        "\r\n\r\nLicensed Materials - Property of Sample Soft\r\n\r\nSample Soft Products: Modeler Common\r\n\r\n" +
        "© Copyright Sample Soft Ltd. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP\r\nSchedule Contract with Sample Soft Ltd.\r\n\r\n")
public class RawDatasource implements Cloneable {

    
    /** 
     * Constructs an empty RawDatasource property object
     *
     */
    public RawDatasource() {
    }

    private String name;
    /**
     * Set the raw data source's name
     * @param name Name of the raw data source
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get the raw data source's name
     * @return Name of the raw data source
     */
    public String getName() {
        return name;
    }

    private String description;
    /**
     * Set the description
     * @param description Description of the data source
     */
    public void setDesctiption(String description) {
        this.description = description;
    }
    /**
     * Get the description
     * @return Description of the data source
     */
    public String getDescription() {
        return description;
    }

    private int reliability;
    /**
     * Set the reliability
     * @param reliability Reliability of the data source
     */
    public void setReliability(int reliability) {
        this.reliability = reliability;
    }
    /**
     * Get the reliability
     * @return Reliability of the data source
     */
    public int getReliability() {
        return reliability;
    }

    /**
     * The count starts at 0 until it is set.
     */
    private int recordCount = 0;
    /**
     * Set the record count in the raw data source
     * @param recordCount Record count in the raw data source
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
    /**
     * Get the record count in the raw data source
     * @return Record count in the raw data source
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The default is the moment this object is constructed, not when any data is loaded.
     */
    private Date lastUpdated = new Date();
    /**
     * Set the last updated date-time
     * @param lastUpdated The last updated date-time
     */
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    /**
     * Get the last updated date-time
     * @return The last updated date-time
     */
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public RawDatasource clone() throws CloneNotSupportedException {
        // The clone holds the same Date instance in lastUpdated as the original.
        return (RawDatasource)super.clone();
    }
    
    
    // Comparator inner classes

    public static class CompareNameAscending implements Comparator<RawDatasource> {
        @Override
        public int compare(RawDatasource rds1, RawDatasource rds2) {
            // Both names must be non-null, or String.compareTo throws NullPointerException. The
            // ordering is case-sensitive, by UTF-16 code unit.
            return rds1.getName().compareTo(rds2.getName());
        }
    }

    public static class CompareNameDescending implements Comparator<RawDatasource> {
        @Override
        public int compare(RawDatasource rds1, RawDatasource rds2) {
            // This is the ascending comparison with the arguments swapped.
            return rds2.getName().compareTo(rds1.getName());
        }
    }


    public static class CompareCountAscending implements Comparator<RawDatasource> {
        @Override
        public int compare(RawDatasource rds1, RawDatasource rds2) {
            // The result is negative when rds1 has fewer records. For example, counts 3 and 5 give
            // -2.
            return rds1.getRecordCount() - rds2.getRecordCount();
        }
    }
    public static class CompareCountDescending implements Comparator<RawDatasource> {
        @Override
        public int compare(RawDatasource rds1, RawDatasource rds2) {
            // This is the ascending comparison with the arguments swapped. Counts 3 and 5 give 2.
            return rds2.getRecordCount() - rds1.getRecordCount();
        }
    }

}
