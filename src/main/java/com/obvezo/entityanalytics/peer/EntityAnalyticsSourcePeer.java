/*
 * Supplies the base peer with "source."-prefixed keys for the repository, data sources, repository
 * configuration, output entity type and relationships mode. It also turns the data model string
 * computed by the base class into added output fields. Unlike the Process node, it passes no input
 * model into that computation. The input model is used only to pick a free field-name prefix.
 */
package com.obvezo.entityanalytics.peer;

import com.obvezo.core.datamodel.AddFieldImpl;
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

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The <code>EntityAnalyticsSourcePeer</code> class builds the output data model
 * of the Source node.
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
public class EntityAnalyticsSourcePeer extends EntityAnalyticsPeer implements OutputDataModelProvider {
    /**
     * Prefix of every key below; for example REPOSITORY_PROPERTY becomes "source.repository".
     */
    private static final String CONTEXT = "source.";
	@Override
    public String getRepositoryPropertyName() {return REPOSITORY_PROPERTY;}
	@Override
	public String getOutputEntityTypePropertyName() {return OUTPUT_ENTITY_TYPE_PROPERTY;}
	@Override
	public String getRelationshipsModePropertyName() {return RELATIONSHIPS_MODE_PROPERTY;}
	@Override
	public String getRepositoryConfigureName() {return REPOSITORY_CONFIG_PROPERTY;}
	@Override
	public String getDataSourcesPropertyName() {return DATASOURCES_PROPERTY;}
	
	private static final String REPOSITORY_PROPERTY = CONTEXT + "repository";
	private static final String DATASOURCES_PROPERTY = CONTEXT + "data_sources";
	private static final String REPOSITORY_CONFIG_PROPERTY = CONTEXT + "repository_config";
	private static final String OUTPUT_ENTITY_TYPE_PROPERTY = CONTEXT + "output_entitytype";
	private static final String RELATIONSHIPS_MODE_PROPERTY = CONTEXT + "relationships_mode";
	
	/**
	 * Reads the settings from the given Properties and computes the data model string without an
	 * input model. It returns one added input-role field per parsed item, or no operations when
	 * the string is null or empty.
	 */
	@Override
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel,Properties properties) {	
		final List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		final Structure repository = (Structure) properties.getProperty(REPOSITORY_PROPERTY);
		final String entityType = (String) properties.getProperty(OUTPUT_ENTITY_TYPE_PROPERTY);
		final CFEnum relationshipsMode = (CFEnum) properties.getProperty(RELATIONSHIPS_MODE_PROPERTY);
		final Structure repository_config = (Structure) properties.getProperty(REPOSITORY_CONFIG_PROPERTY);
		
		// Null is passed where the Process node passes its input model, so only these four
		// settings reach the computation.
		computeDataModelString(repository, entityType, relationshipsMode, repository_config, null);
		
		// now create the DataModelOperations for the output data model
		final String dataModelString = getDataModelString();
		if (dataModelString == null || dataModelString.length() == 0) {
			return operations;
		}
		
		final List<Structure> dataModelItems = DataModelHelper.parseDataModel(dataModelString);
		// The incoming model still decides the prefix: when the lowest free one is not "$EA-", it
		// replaces every "$EA-" in each name, so a returned "X-" turns "$EA-ID" into "X-ID".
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
	
}
