package com.obvezo.entityanalytics.ui.peer;

import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsExportPeer;
import com.obvezo.entityanalytics.ui.control.DataSourcesMappingControl;
import com.obvezo.entityanalytics.ui.control.DatasourceChooser;
import com.obvezo.entityanalytics.ui.control.EntityTypeChooser;
import com.obvezo.entityanalytics.ui.control.FieldMappingChooser;
import com.obvezo.entityanalytics.ui.control.RepositoryChooser;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;

import java.awt.Container;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\n")
public class EntityAnalyticsExportUIPeer extends EntityAnalyticsUIPeer
{
    /**
     * A reference to the RepositoryChooser control.
     */
    private RepositoryChooser               repositoryChooser;

    /**
     * A reference to the EntityTypeChooser control.
     */
    private EntityTypeChooser               entityTypeChooser;

    /**
     * A reference to DatasourceChooser control.
     */
    private DatasourceChooser               datasourceChooser;

    /**
     * A reference to FieldMappingChooser control.
     */
    private FieldMappingChooser             fieldMappingChooser;

    /**
     * A reference to data source mapping table.
     */
    private DataSourcesMappingControl       dataSourcesMappingTable;

    /**
     * The property name for the "showDataSources" property element on the node UI.
     */
    private static final String             SHOW_DATA_SOURCES_PROPERTY          = "showDataSources";



    /**
     * Sets up the five controls and fills them in dependency order: repository, then entity types
     * and raw data sources for that repository, then field mappings for the chosen entity type,
     * then the data source mapping table.
     */
    @Override
    protected void init()
    {
        super.init();

        /*
         * -- Build a reference to each control and core entity --
         */
        repositoryChooser = (RepositoryChooser) initDefaultPropertyControl(getPeer().getRepositoryPropertyName());
        // Each cast assumes the UI definition binds that property name to a control of exactly
        // this type; any other control type throws ClassCastException here.
        entityTypeChooser = (EntityTypeChooser) initDefaultPropertyControl(getPeer().getEntityTypePropertyName());
        datasourceChooser = (DatasourceChooser) initDefaultPropertyControl(getPeer().getDataSourcePropertyName());
        fieldMappingChooser = (FieldMappingChooser) initDefaultPropertyControl(getPeer().getFieldMappingPropertyName());
        // "dataSourcesMappingTable" is looked up by element id, so it must match the id used in
        // the UI definition.
        dataSourcesMappingTable = (DataSourcesMappingControl) initDefaultManagedUIElement(ID_DATASOURCES_MAPPING_TABLE);
        // The refresh button created by the same panel needs this peer too, or its click fails.
        initDefaultManagedUIElement(ID_REFRESH_REPOSITORY_BUTTON);

        /*
         * -- Retrieve the credential and entity type --
         */
        Structure credential = repositoryChooser.getControlValue();
        // Credential and entity type are read once, before any list is rebuilt, and these same
        // values are passed to every prepare and validate call below.
        String entityTypeName = entityTypeChooser.getControlValue();

        /*
         * -- Prepare and validate the corresponding UI --
         */
        prepareRepositoryUI(repositoryChooser);
        validateRepositoryStatus(repositoryChooser);

        prepareEntityTypeUI(entityTypeChooser, credential);
        validateEntityTypeStatus(entityTypeChooser, credential);

        prepareRawDataSourceUI(datasourceChooser, credential);
        validateRawDatasourceStatus(datasourceChooser, credential);

        prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
        validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

        String dataSourceName = datasourceChooser.getControlValue();
        // At start-up the table follows the saved showDataSources setting, as in the handlers.
        prepareDataSourceUI(dataSourcesMappingTable, credential, dataSourceName, getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES));
    }



    @Override
    public Container getNodePropertiesDialog()
    {
        // The properties dialog is found by walking up from the repository chooser, so that
        // chooser must sit inside the dialog's component tree.
        return repositoryChooser.getTopLevelAncestor();
    }



    /**
     * Refreshes only what depends on the changed property. A repository change rebuilds every
     * list, a data source change only the mapping table, an entity type change only the field
     * mappings, a field mapping change only revalidates it, and showDataSources only the table.
     * Names matching none of these are ignored.
     */
    @Override
    public void onControlValueChanged(String propertyName)
    {
        // -- Handle any changes for the repository --
        if (propertyName.equals(getPeer().getRepositoryPropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();

            // - Update and validate the repository
            validateRepositoryStatus(repositoryChooser);

            // - Prepare and validate the entity types
            prepareEntityTypeUI(entityTypeChooser, credential);
            validateEntityTypeStatus(entityTypeChooser, credential);

            // - Prepare and validate the datasources
            prepareRawDataSourceUI(datasourceChooser, credential);
            validateRawDatasourceStatus(datasourceChooser, credential);

            // - Use the existing entity type since it may still be valid (the repository might have similar
            // entity types defined)
            String entityTypeName = entityTypeChooser.getControlValue();

            // - Prepare and validate the mappings
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

            // - Prepare alternative datasource mapping source
            String dataSourceName = datasourceChooser.getControlValue();
            // Only the exact, case-sensitive value "allDS" shows all data sources; any other value
            // passes false.
            boolean showAllDataSource = getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES);
            prepareDataSourceUI(dataSourcesMappingTable, credential, dataSourceName, showAllDataSource);

        }

        // -- Handle any changes to the datasource --
        else if (propertyName.equals(getPeer().getDataSourcePropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();

            // - Validate the datasource input
            validateRawDatasourceStatus(datasourceChooser, credential);

            // - Prepare alternative datasource mapping source
            String dataSourceName = datasourceChooser.getControlValue();
            boolean showAllDataSource = getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES);
            prepareDataSourceUI(dataSourcesMappingTable, credential, dataSourceName, showAllDataSource);

        }

        // -- Handle any changes to the entity type --
        else if (propertyName.equals(getPeer().getEntityTypePropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();

            // - Validate the selected entity type
            validateEntityTypeStatus(entityTypeChooser, credential);

            // - Prepare and validate the mappings
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);
        }

        // -- Handle any changes to the field mapping --
        else if (propertyName.equals(getPeer().getFieldMappingPropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();
            String entityTypeName = entityTypeChooser.getControlValue();
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);
        }
        
        else if (propertyName.equals(getShowDataSourcesPropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();
            
            // - Prepare alternative datasource mapping source
            String dataSourceName = datasourceChooser.getControlValue();
            boolean showAllDataSource = getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES);
            prepareDataSourceUI(dataSourcesMappingTable, credential, dataSourceName, showAllDataSource);
        }
    }



    /**
     * This method is invoked when there is an update to a repository, and it checks to see if the update was made for
     * the credential that the user currently has selected. If so, this method updates the node UI.
     * 
     * @param credential the credential of the updated repository
     */

    @Override
    protected void onRepositoryChanged(Structure credential)
    {
        // Check to see if the given credential is currently selected
        Structure currentCredential = repositoryChooser.getControlValue();

        // Events for a repository other than the selected one leave this node's controls
        // untouched.
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Update and validate the repository chooser
            prepareRepositoryUI(repositoryChooser);
            validateRepositoryStatus(repositoryChooser);

            // Rebuild the Entity Type list on the entity type selector.
            prepareEntityTypeUI(entityTypeChooser, currentCredential);
            validateEntityTypeStatus(entityTypeChooser, currentCredential);

            // Rebuild the Datasource list on the datasource selector.
            prepareRawDataSourceUI(datasourceChooser, currentCredential);

            // Validate the new behaviour of the datasource selector
            validateRawDatasourceStatus(datasourceChooser, currentCredential);

            // Reload the field mapping UI
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, currentCredential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);
        }
    }



    /**
     * Only the field mappings depend on repository features, so nothing else is rebuilt.
     */
    @Override
    protected void onRepositoryFeaturesUpdated(Structure credential)
    {
        // Check to see if this credential is currently selected.
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Update the field mapping UI
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, currentCredential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, currentCredential, entityTypeName);
        }
    }



    @Override
    protected void onRepositoryEntityTypesUpdated(Structure credential)
    {
        // Check to see if the given credential is currently selected
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Rebuild the Entity Type list on the entity type selector.
            prepareEntityTypeUI(entityTypeChooser, currentCredential);

            // Validate the new behaviour of the entity type selector
            validateEntityTypeStatus(entityTypeChooser, currentCredential);

            // Reload the mapping UI since a different EntityType may be selected
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, currentCredential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, currentCredential, entityTypeName);

        }
    }



    /**
     * The mapping table is refreshed after the chooser is rebuilt, so it uses the data source
     * selected in the new list.
     */
    @Override
    protected void onRepositoryRawDataSourceUpdated(Structure credential)
    {
        // Check to see if the given credential is currently selected
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Rebuild the data source list
            prepareRawDataSourceUI(datasourceChooser, currentCredential);

            // Validate the new behaviour of the datasource selector
            validateRawDatasourceStatus(datasourceChooser, currentCredential);
            
            // -- Reload the data source mapping UI --
            String dataSourceName = datasourceChooser.getControlValue();
            boolean showAllDataSource = getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES);
            prepareDataSourceUI(dataSourcesMappingTable, currentCredential, dataSourceName, showAllDataSource);
        }
    }


    /**
     * Only the mapping table depends on this update; the raw data source chooser keeps its current
     * list.
     */
    @Override
    protected void onRepositoryDataSourceUpdated(Structure credential)
    {
        // Check to see if the given credential is currently selected
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {            
            // -- Reload the data source mapping UI --
            String dataSourceName = datasourceChooser.getControlValue();
            boolean showAllDataSource = getShowDataSourcesControlValue().equals(SHOW_ALL_DATA_SOURCES);
            prepareDataSourceUI(dataSourcesMappingTable, currentCredential, dataSourceName, showAllDataSource);
        }
    }    

    @Override
    public EntityAnalyticsExportPeer getPeer()
    {
        // The cast throws unless this UI peer is paired with an EntityAnalyticsExportPeer.
        return (EntityAnalyticsExportPeer) super.getPeer();
    }

    
    
    
    @Override
    public String getShowDataSourcesPropertyName()
    {
        // onControlValueChanged compares incoming property names against this value to catch
        // changes to the showDataSources control.
        return SHOW_DATA_SOURCES_PROPERTY;
    }



    /**
     * Only "refreshExportNode" is handled here; every other action goes to the base class
     * unchanged.
     */
    @Override
    public void handleAction(String actionName, String parameter, Properties properties)
    {
        // Handle action to reload the repository list for this node
        if (actionName.equals(REFRESH_EXPORT_NODE))
        {
            // Refresh the repository tab
            refreshRepositoryTab(false, true);
        }

        else
        {
            super.handleAction(actionName, parameter, properties);
        }
    }

}
