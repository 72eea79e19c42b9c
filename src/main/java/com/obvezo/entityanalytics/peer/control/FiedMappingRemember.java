/*
 * Keeps per-field settings in three string maps keyed by field name (feature, element and usage),
 * alongside a list of field names. The getters hand out the live list and maps, so callers fill
 * them directly. clearAllFieldsSetting uses that list to drop those names from every map.
 */
package com.obvezo.entityanalytics.peer.control;

import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class FiedMappingRemember{
	private List<String> fieldNames = new ArrayList<String> ();
	public List<String> getFieldNames() {
		return fieldNames;
	}
	public void setFieldNames(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}
	
	private Map<String,String> fieldFeatureMap = new HashMap<String,String> ();
	private Map<String,String> fieldElementMap = new HashMap<String,String> ();
	private Map<String,String> fieldUsageMap = new HashMap<String,String> ();
	
	

	public Map<String, String> getFieldFeatureMap() {
		return fieldFeatureMap;
	}
	
	public Map<String, String> getFieldElementMap() {
		return fieldElementMap;
	}
	
	public Map<String, String> getFieldUsageMap() {
		return fieldUsageMap;
	}	
	
	/**
	 * Only names currently in the field-name list are removed. Entries under other keys survive,
	 * and the list itself is left as it is. An empty list leaves all three maps untouched.
	 */
	public void clearAllFieldsSetting()
	{
		for(String fieldName : getFieldNames())
		{
			if(getFieldFeatureMap().containsKey(fieldName))
			{
				getFieldFeatureMap().remove(fieldName);
			}
			if(getFieldElementMap().containsKey(fieldName))
			{
				getFieldElementMap().remove(fieldName);
			}	
			if(getFieldUsageMap().containsKey(fieldName))
			{
				getFieldUsageMap().remove(fieldName);
			}			
		}
	}
	
}
