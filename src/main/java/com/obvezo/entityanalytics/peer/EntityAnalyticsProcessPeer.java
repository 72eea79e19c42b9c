/*
 * Supplies the base peer with this node's property keys, all starting with "process.", and keeps a
 * remembered field mapping in step with both the field-mapping property and the current input
 * fields. propertySetChanged copies the mapping property into the remembered per-field feature,
 * element and usage maps. onInputDataModelChanged reads those maps back to rebuild the property
 * for the fields now present. getDataModelOperations turns the data model string computed by the
 * base class into added fields. onServerPreExecution may rewrite the repository properties from a
 * session callback before the base hook runs.
 */
package com.obvezo.entityanalytics.peer;

import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.entityanalytics.helpers.FieldMapHelper;
import com.obvezo.entityanalytics.helpers.RepositoryConfigHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.peer.control.FiedMappingRemember;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DataModelHelper;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The <code>EntityAnalyticsProcessPeer</code> class keeps the field mapping of the
 * Process node and builds its output data model.
 * 
 */
@Copyright(
    "\r\n"+
    "\r\n"+
    "Licensed Materials - Property of Example Corp\r\n" + 
    "\r\n" +
    "Example Products: Modeler Common\r\n" + 
    "\r\n" +
    "© Copyright Example Corp. 2011, 2013\r\n" +
    "\r\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"+
    "Schedule Contract with Example Corp.\r\n" +
    "\r\n"
)
public class EntityAnalyticsProcessPeer extends EntityAnalyticsPeer implements OutputDataModelProvider {

	/**
	 * Prefix of every property key below, keeping them apart from the Source node's "source."
	 * keys; for example REPOSITORY_PROPERTY becomes "process.repository".
	 */
	static final private String CONTEXT = "process.";
	/**
	 * Each override below hands the base class the key for one setting, so shared code reads and
	 * writes this node's own properties.
	 */
	@Override
    public String getRepositoryPropertyName() {return REPOSITORY_PROPERTY;}
	@Override
    public String getDataSourcePropertyName() {return DATA_SOURCE_PROPERTY;}
	@Override
    public String getEntityTypePropertyName() {return ENTITY_TYPE_PROPERTY;}
	@Override
    public String getKeyFieldPropertyName() {return KEY_FIELD_PROPERTY;}
	@Override
    public String getPersistSearchPropertyName() {return PERSIST_SEARCH_PROPERTY;}
	@Override
	public String getOutputEntityTypePropertyName() {return OUTPUT_ENTITY_TYPE_PROPERTY;}
	@Override
	public String getRelationshipsModePropertyName() {return RELATIONSHIPS_MODE_PROPERTY;}
	@Override
	public String getFieldMappingPropertyName() {return FIELD_MAPPING_PROPERTY;}
	@Override
	public String getMatchModePropertyName() {return MATCH_MODE_PROPERTY;}
	@Override
	public String getDataSourcesPropertyName() {return DATA_SOURCES_PROPERTY;}
	@Override
	public String getRepositoryConfigureName() {return REPOSITORY_CONFIG_PROPERTY;}
	private static final String REPOSITORY_PROPERTY = CONTEXT + "repository";
	private static final String DATA_SOURCE_PROPERTY = CONTEXT + "datasource";
	private static final String FIELD_MAPPING_PROPERTY = CONTEXT + "field_mapping";
	private static final String ENTITY_TYPE_PROPERTY = CONTEXT + "entitytype";
	private static final String KEY_FIELD_PROPERTY = CONTEXT + "key_field";
	private static final String MATCH_MODE_PROPERTY = CONTEXT + "matchmode";
	private static final String PERSIST_SEARCH_PROPERTY = CONTEXT + "persistSearch";
	private static final String REPOSITORY_CONFIG_PROPERTY = CONTEXT + "repository_config";
	private static final String DATA_SOURCES_PROPERTY = CONTEXT + "data_sources";
	private static final String OUTPUT_ENTITY_TYPE_PROPERTY = CONTEXT + "output_entitytype";
	private static final String RELATIONSHIPS_MODE_PROPERTY = CONTEXT + "relationships_mode";	
	
	/**
	 * Carries remembered mappings over to the new input: a field gets an entry only if it has a
	 * remembered feature, element or usage, and mappings for fields no longer in the input are
	 * dropped. For example, remembered fields A and B with input fields A and C give a mapping
	 * list holding only A and the field names [A, C].
	 */
	@Override
	public void onInputDataModelChanged(DataModel dataModel) {
		final List<Structure> newFieldMapList = new ArrayList<Structure>();
		final List<String> newFieldNames = new ArrayList<String>();
		for (int i = 0; i < dataModel.getFieldCount(); i++) {
			final String fieldName = dataModel.getFieldName(i);
			assert(fieldName != null && fieldName.length() > 0);
			// A field counts as mapped if any one of the three maps holds its name; the helper
			// then receives whatever each map returns for that name.
			if (getFieldMappingRemember().getFieldFeatureMap().containsKey(fieldName) || 
				getFieldMappingRemember().getFieldElementMap().containsKey(fieldName) || 
				getFieldMappingRemember().getFieldUsageMap().containsKey(fieldName)) {
					final String featureName = getFieldMappingRemember().getFieldFeatureMap().get(fieldName);
					final String elementName = getFieldMappingRemember().getFieldElementMap().get(fieldName);
					final String usageName = getFieldMappingRemember().getFieldUsageMap().get(fieldName);
					newFieldMapList.add(FieldMapHelper.createFieldMap(fieldName, featureName, elementName, usageName));
			}
			// Every input field name is recorded in input order, whether or not it is mapped.
			newFieldNames.add(fieldName);
		}
		// The name list is stored before the comparison below, so the remembered names follow the
		// new input even when the mapping list is unchanged.
		getFieldMappingRemember().setFieldNames(newFieldNames);
		   
		// set fieldMap property if necessary
		final List<Structure> oldFieldMapList = (List<Structure>)getProperty(FIELD_MAPPING_PROPERTY);
		// The list is written back only when it differs, so an unchanged input leaves the property
		// as it was.
		if (!FieldMapHelper.isIdenticalFieldMapList(oldFieldMapList, newFieldMapList)) {
			setProperty(FIELD_MAPPING_PROPERTY, newFieldMapList);
		}
		// The base handler runs only after the mapping property has been settled.
		super.onInputDataModelChanged(dataModel);
	}
	// save field mapping data for future use
	private FiedMappingRemember fieldMappingRemember = new FiedMappingRemember();
	@Override
	public FiedMappingRemember getFieldMappingRemember() {return fieldMappingRemember;}
    
	/**
	 * When the changed set includes the mapping property, the remembered maps are cleared and then
	 * refilled from it, so mappings removed from the property are forgotten as well. The value is
	 * taken to be a list, and each entry sets all three maps for its field name.
	 */
	@Override
	public void propertySetChanged(PropertySetEvent event) {
		if (event.getProperties().containsProperty(FIELD_MAPPING_PROPERTY)) {
			FiedMappingRemember fiedMappingRemember = getFieldMappingRemember();
			fiedMappingRemember.clearAllFieldsSetting();
			final List<Structure> fieldMaps = (List<Structure>)event.getProperties().getProperty(FIELD_MAPPING_PROPERTY);
			for (Structure fieldMap : fieldMaps) {
				final String fieldName = FieldMapHelper.getFieldName(fieldMap);
				final String featureName = FieldMapHelper.getMappedFeature(fieldMap);
				fiedMappingRemember.getFieldFeatureMap().put(fieldName, featureName);
				final String elementName = FieldMapHelper.getMappedElement(fieldMap);
				fiedMappingRemember.getFieldElementMap().put(fieldName, elementName);
				final String usageName = FieldMapHelper.getMappedUsageType(fieldMap);
				fiedMappingRemember.getFieldUsageMap().put(fieldName, usageName);
			}
		}
		super.propertySetChanged(event);
	}
	@Override
	public void onReset() {
		// Passes null for every argument of setDataModelString, clearing the stored data model
		// string before the base reset runs.
		setDataModelString(null, null, null, null, null);
		super.onReset();
	}
	/**
	 * Reads the settings from the given Properties rather than from the node. It has the base
	 * class compute the data model string from them and the input model, and turns each parsed
	 * item into one added input-role field. A null or empty string yields no operations.
	 */
	@Override
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) {
		final List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		final Structure repository = (Structure) properties.getProperty(REPOSITORY_PROPERTY);
		final String entityType = (String) properties.getProperty(OUTPUT_ENTITY_TYPE_PROPERTY);
		final CFEnum relationshipsMode = (CFEnum) properties.getProperty(RELATIONSHIPS_MODE_PROPERTY);
		final Structure repository_config = (Structure) properties.getProperty(REPOSITORY_CONFIG_PROPERTY);
		
		computeDataModelString(repository, entityType, relationshipsMode, repository_config, inputDataModel);
		
		// now create the DataModelOperations for the output data model
		final String dataModelString = getDataModelString();
		if (dataModelString == null || dataModelString.length() == 0) {
			return operations;
		}
		
		final List<Structure> dataModelItems = DataModelHelper.parseDataModel(dataModelString);
		// When the lowest free prefix is not "$EA-", it replaces every "$EA-" in each name; a
		// returned "X-" turns "$EA-ID" into "X-ID".
		final String prefix = getLowestAvailablePrefixNumber(inputDataModel, "$EA");
		for (Structure dataModelItem : dataModelItems) {
			final FieldBase fieldBase = new FieldBase();
			String fieldName = DataModelHelper.getFieldName(dataModelItem);
			if (!prefix.equals("$EA-")) {
				fieldName = fieldName.replace("$EA-", prefix);
			}
			fieldBase.setStorageType(DataModelHelper.getStorage(dataModelItem));
			fieldBase.setMeasurementType(DataModelHelper.getMeasurementType(dataModelItem));
			fieldBase.setRoleType(RoleType.input);
			operations.add(new AddFieldImpl(fieldName, fieldBase));
		}
		return operations;
	}	
	// called when start execution on server
	@Override
    public void onServerPreExecution() {
		// get ea repository
		final Structure repository = (Structure)getProperty(getRepositoryPropertyName());
		final String repositoryName = RepositoryHelper.getName(repository);
		String temp_name = "";
		String temp_user = "";
		String temp_password = "";
		String temp_connection = "";
		int[] ports = new int[2];
		// Without a named, non-anonymous repository, the callback step is skipped and only the
		// base hook runs.
		if (repositoryName.length() == 0 || repositoryName.equals(RepositoryHelper.ANONYMOUS_REPOSITORY_NAME)  ) {
			super.onServerPreExecution();
			return;
		}

		// get EA callback
		final GetAttributeCallbackRequest eaCallbackRequest = new GetAttributeCallbackRequest("EA_CallBack");
		final GetAttributeCallbackResponse eaCallbackResponse = new GetAttributeCallbackResponse();
		// The session is asked for the "EA_CallBack" attribute. When it handles the request and
		// returns a non-null object, that object's startEAService is called by reflection with the
		// repository name, and the returned repository object is read through getter methods
		// looked up by name.
		if (getFeature().getSession().handleCallback(eaCallbackRequest, eaCallbackResponse)) {
			Object ea_callback = eaCallbackResponse.getAtrribute();
			// start EA service
			if (ea_callback != null) {
				try {
					Object ea_repository = ea_callback.getClass().getMethod("startEAService", new Class[] { String.class }).invoke(ea_callback, repositoryName);
					if (ea_repository != null) {
						temp_name =  (String)ea_repository.getClass().getMethod("getName").invoke(ea_repository);
						temp_user =  (String)ea_repository.getClass().getMethod("getUser").invoke(ea_repository) ;
						temp_password =  (String)ea_repository.getClass().getMethod("getPassword").invoke(ea_repository) ;
						temp_connection =  (String)ea_repository.getClass().getMethod("getConnection").invoke(ea_repository);
						final String host = (String)ea_repository.getClass().getMethod("getHost").invoke(ea_repository);
						ports[0] = (Integer)ea_repository.getClass().getMethod("getPort").invoke(ea_repository);
						final String g2host = (String)ea_repository.getClass().getMethod("getServiceHost").invoke(ea_repository);
						ports[1] = (Integer)ea_repository.getClass().getMethod("getServicePort").invoke(ea_repository);
						// A positive service port replaces both the credential, using the name the
						// service returned, and the repository configuration. A service port of
						// zero rewrites only the credential and keeps the configured repository
						// name. Any other value leaves both properties unchanged.
						if (ports[1] > 0 ) {
							setProperty(getRepositoryPropertyName(),RepositoryHelper.createCredential(temp_name, temp_user, temp_password));
							setProperty(getRepositoryConfigureName(),RepositoryConfigHelper.createConfig(temp_connection, host, Integer.toString(ports[0]), g2host, "", Integer.toString(ports[1])));
						} 
						else if (ports[1] == 0)  {
							
							setProperty(getRepositoryPropertyName(),RepositoryHelper.createCredential(repositoryName, temp_user, temp_password));
						} 
					}
			}  catch (SecurityException e) {
					// Reflection failures are printed and not rethrown, so the base hook below
					// still runs with the repository properties as they were.
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		super.onServerPreExecution();
	}

}
