package com.obvezo.entityanalytics.ui.peer;

import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsProcessPeer;
import com.obvezo.entityanalytics.ui.control.DataSourcesViewer;
import com.obvezo.entityanalytics.ui.control.DatasourceChooser;
import com.obvezo.entityanalytics.ui.control.EntityTypeChooser;
import com.obvezo.entityanalytics.ui.control.FieldMappingChooser;
import com.obvezo.entityanalytics.ui.control.RepositoryChooser;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Container;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\n")
public class EntityAnalyticsProcessUIPeer extends EntityAnalyticsUIPeer
{
    /**
     * A reference to the RepositoryChooser control.
     */
    private RepositoryChooser   repositoryChooser;

    /**
     * A reference to the EntityTypeChooser control.
     */
    private EntityTypeChooser   entityTypeChooser;

    /**
     * A reference to DatasourceChooser control.
     */
    private DatasourceChooser   datasourceChooser;

    /**
     * A reference to FieldMappingChooser control.
     */
    private FieldMappingChooser fieldMappingChooser;

    /** 
     * A reference to the DataSourcesViewer control. 
     */

    private DataSourcesViewer dataSourcesViewer;

    /**
     * A reference to EntityTypeChooser Output entity field.
     */
    private EntityTypeChooser outputEntityTypeChooser;

    // State variables for Control properties
    private Object              credential_control;
    private Object              entityType_control;
    private Object              datasource_control;
    private Object              keyField_control;
    private Object              persistSearch_control;
    private Object              fieldMapping_control;
    private Object              mode_control;
    private Object              output_entityType_control;

    // State variables for Entity Analytics Properties
    private Object              credential_property;
    /**
     * These fields hold a snapshot only between a save call and the matching load call. Nothing
     * clears them afterwards, and refreshDataModel reuses output_entityType_property.
     */
    private Object              entityType_property;
    private Object              fieldMapping_property;
    private Object              mode_property;
    private Object              output_entityType_property;
    private Object              datasource_property;
    private Object              keyField_property;
    private Object              persistSearch_property;



    /**
     * The credential is read only after the repository list is rebuilt and validated, and the
     * entity type only after its list is rebuilt. Later steps therefore see each selection as it
     * stands after that rebuild.
     */
    @Override
    protected void init()
    {
        super.init();

        /*
         * -- Build a reference to each control and core entity --
         */
        repositoryChooser = (RepositoryChooser) initDefaultPropertyControl(getPeer().getRepositoryPropertyName());
        entityTypeChooser = (EntityTypeChooser) initDefaultPropertyControl(getPeer().getEntityTypePropertyName());
        datasourceChooser = (DatasourceChooser) initDefaultPropertyControl(getPeer().getDataSourcePropertyName());
        fieldMappingChooser = (FieldMappingChooser) initDefaultPropertyControl(getPeer().getFieldMappingPropertyName());
        // "dataSourcesViewerTable" is an element id and must match the UI definition. The viewer
        // is filled by the same method and credential as the data source chooser.
        dataSourcesViewer = (DataSourcesViewer) initDefaultManagedUIElement(ID_DATASOURCES_VIEWER_TABLE);
        // The output entity type chooser draws its list from the same repository as the input
        // entity type chooser, but is prepared and validated separately.
        outputEntityTypeChooser = (EntityTypeChooser) initDefaultPropertyControl(getPeer().getOutputEntityTypePropertyName());

        // -- Prepare and validate the repository UI --
        prepareRepositoryUI(repositoryChooser);
        validateRepositoryStatus(repositoryChooser);

        Structure credential = repositoryChooser.getControlValue();

        // -- Prepare and validate the EntityType UI --
        prepareEntityTypeUI(entityTypeChooser, credential);
        validateEntityTypeStatus(entityTypeChooser, credential);

        String entityTypeName = entityTypeChooser.getControlValue();

        // -- Prepare and validate the datasource UI --
        prepareRawDataSourceUI(datasourceChooser, credential);
        validateRawDatasourceStatus(datasourceChooser, credential);

        // -- Prepare and validate the mapping UI --
        prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
        validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

        // -- Prepare the data sources viewer UI --
        prepareRawDataSourceUI(dataSourcesViewer, credential);

        // -- Prepare and validate the Output EntityType field --
        prepareEntityTypeUI(outputEntityTypeChooser, credential);
        validateEntityTypeStatus(outputEntityTypeChooser, credential);
        
        // The relationships panel is only enabled in the unleashed mode
        enableRelationsipsPanel();
    }



    /**
     * A repository change rebuilds every dependent list, including the viewer and the output
     * entity type chooser. A data source change only revalidates the chooser, because the viewer
     * is built from the repository alone. An entity type change also revalidates the output entity
     * type chooser against the current repository.
     */
    @Override
    public void onControlValueChanged(String propertyName)
    {
        // -- Handle any changes for the repository --
        if (propertyName.equals(getPeer().getRepositoryPropertyName()))
        {
            // The repository has changed. Validate the new repository.
            validateRepositoryStatus(repositoryChooser);

            Structure credential = repositoryChooser.getControlValue();

            prepareEntityTypeUI(entityTypeChooser, credential);

            // Validate the new entity type selection
            validateEntityTypeStatus(entityTypeChooser, credential);

            prepareRawDataSourceUI(datasourceChooser, credential);

            // Validate the datasource selection
            validateRawDatasourceStatus(datasourceChooser, credential);

            // Reload the mapping UI since a different EntityType may be selected
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

            // -- Rebuild the data source list --
            prepareRawDataSourceUI(dataSourcesViewer, credential);

            // -- Rebuild the Output EntityType List --
            prepareEntityTypeUI(outputEntityTypeChooser, credential);

            // -- Validate the new Output EntityType --
            validateEntityTypeStatus(outputEntityTypeChooser, credential);
        }

        // -- Handle any changes to the datasource --
        else if (propertyName.equals(getPeer().getDataSourcePropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();
            // The datasource selection has changed. Validate this change.
            validateRawDatasourceStatus(datasourceChooser, credential);

        }

        // -- Handle any changes to the entity type --
        else if (propertyName.equals(getPeer().getEntityTypePropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();

            // The selection of the EntityType field has changed. Validate the new EntityType.
            validateEntityTypeStatus(entityTypeChooser, credential);

            // Reload the mapping UI since a different EntityType may be selected
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

            // -- Validate the new Output EntityType --
            validateEntityTypeStatus(outputEntityTypeChooser, credential);
        }

        // -- Handle any changes to the field mapping --
        else if (propertyName.equals(getPeer().getFieldMappingPropertyName()))
        {
            Structure credential = repositoryChooser.getControlValue();

            String entityTypeName = entityTypeChooser.getControlValue();

            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);
        }

    }



    @Override
    public EntityAnalyticsProcessPeer getPeer()
    {
        // The cast throws unless this UI peer is paired with an EntityAnalyticsProcessPeer.
        return (EntityAnalyticsProcessPeer) super.getPeer();
    }



    /**
     * Lists are rebuilt only when the event names the selected repository. The superclass handler
     * and the relationships panel check run on every event.
     */
    @Override
    protected void onRepositoryChanged(Structure credential)
    {
        // Determine if this is the currently selected credential
        Structure currentCredential = repositoryChooser.getControlValue();

        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Rebuild the repository list
            prepareRepositoryUI(repositoryChooser);

            // Validate a new one is selected
            validateRepositoryStatus(repositoryChooser);

            // Rebuild the Entity Type list on the entity type selector
            prepareEntityTypeUI(entityTypeChooser, credential);

            // Validate the new behaviour of the entity type selector
            validateEntityTypeStatus(entityTypeChooser, credential);

            // Rebuild the Datasource list on the datasource selector
            prepareRawDataSourceUI(datasourceChooser, currentCredential);

            // Validate the new behaviour of the datasource selector
            validateRawDatasourceStatus(datasourceChooser, currentCredential);

            // Reload the mapping UI since a different EntityType may be selected
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

            // -- Rebuild the data source list --
            prepareRawDataSourceUI(dataSourcesViewer, credential);

            // -- Rebuild the entity type list --
            prepareEntityTypeUI(outputEntityTypeChooser, credential);

            // -- Validate the new behaviour of the output entity type selector --
            validateEntityTypeStatus(outputEntityTypeChooser, credential);

        }

        // The superclass handler runs after this node's own rebuild. The relationships panel is
        // re-checked last, after that handler has run.
        super.onRepositoryChanged(credential);
        
        enableRelationsipsPanel();
    }



    @Override
    protected void onRepositoryEntityTypesUpdated(Structure credential)
    {
        // -- Find out if the given credential is the one being displayed ---
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Since the credential is currently selected, rebuild the Entity Type list on the entity type selector.
            prepareEntityTypeUI(entityTypeChooser, credential);

            // Validate the new behaviour of the entity type selector
            validateEntityTypeStatus(entityTypeChooser, credential);

            // Reload the mapping UI since a different EntityType may be selected
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

            // -- Rebuild the Output Entity Type list --
            prepareEntityTypeUI(outputEntityTypeChooser, credential);

            // -- Validate the new behaviour of the output entity type selector --
            validateEntityTypeStatus(outputEntityTypeChooser, credential);
        }

        // The superclass handler is called for every event, matching or not, after the local
        // refresh.
        super.onRepositoryEntityTypesUpdated(credential);
    }



    @Override
    protected void onRepositoryFeaturesUpdated(Structure credential)
    {
        // ---Find out if the given credential is the one being displayed ---
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Update the field mapping UI
            String entityTypeName = entityTypeChooser.getControlValue();
            prepareMappingUI(fieldMappingChooser, credential, entityTypeName);
            validateMappingStatus(fieldMappingChooser, credential, entityTypeName);

        }

        super.onRepositoryFeaturesUpdated(credential);
    }



    @Override
    protected void onRepositoryRawDataSourceUpdated(Structure credential)
    {
        // -- Find out if the given credential is the one being displayed --
        Structure currentCredential = repositoryChooser.getControlValue();
        if (RepositoryHelper.isIdenticalCredential(credential, currentCredential))
        {
            // Rebuild the Datasource list on the datasource selector.
            prepareRawDataSourceUI(datasourceChooser, currentCredential);

            // Validate the new behaviour of the datasource selector
            validateRawDatasourceStatus(datasourceChooser, currentCredential);

            // -- Rebuild the Input Data Sources List --
            prepareRawDataSourceUI(dataSourcesViewer, credential);

        }

        super.onRepositoryRawDataSourceUpdated(credential);
    }



    @Override
    public Container getNodePropertiesDialog()
    {
        // The dialog is found from the repository chooser's top-level ancestor, so that chooser
        // must be inside the dialog.
        return repositoryChooser.getTopLevelAncestor();
    }
    
    
    /**
     * This methods disables the relationships panel if 
     * the unleashed mode is not set for G2Engine. If the mode is on, this panel is enabled.
     */
    private void enableRelationsipsPanel(){
        // getUI() must return a SwingFeatureUI or this cast throws. If there is no
        // "relationshipsPanel" element, or it is not a DefaultControlPanel, the method does
        // nothing.
        UIElement relUIElement = ((SwingFeatureUI)getUI()).getControlManager().getUIElement("relationshipsPanel"); 
        if(relUIElement != null && relUIElement instanceof DefaultControlPanel){
            DefaultControlPanel relationshipsPanel = (DefaultControlPanel)relUIElement;
            Integer releaseMode = this.getG2ReleaseMode();
            // Only release mode 2 enables the panel; a null mode or any other value disables it.
            boolean isUnleashed = releaseMode != null && releaseMode.intValue() == 2;
            relationshipsPanel.setEnabled(isUnleashed);
        }
    }

    
    /**
     * Save state information about currently selected control values.
     */
    private void saveControlValues()
    {
        // Reads every control by property name, including the key field, persist search and match
        // mode controls that have no field of their own.
        this.credential_control = this.getControlValue(getPeer().getRepositoryPropertyName());
        this.entityType_control = this.getControlValue(getPeer().getEntityTypePropertyName());
        this.datasource_control = this.getControlValue(getPeer().getDataSourcePropertyName());
        this.keyField_control = this.getControlValue(getPeer().getKeyFieldPropertyName());
        this.persistSearch_control = this.getControlValue(getPeer().getPersistSearchPropertyName());
        this.fieldMapping_control = this.getControlValue(getPeer().getFieldMappingPropertyName());
        this.mode_control = this.getControlValue(getPeer().getMatchModePropertyName());
        this.output_entityType_control = this.getControlValue(getPeer().getOutputEntityTypePropertyName());
    }



    /**
     * Loads the control values that were saved in the saveControlValues() method call above.
     */
    private void loadControlValues()
    {
        // The repository is restored ahead of the choosers whose lists are built from its
        // credential.
        this.repositoryChooser.setControlValue(this.credential_control);
        this.entityTypeChooser.setControlValue(this.entityType_control);
        this.fieldMappingChooser.setControlValue(this.fieldMapping_control);
        this.outputEntityTypeChooser.setControlValue(this.output_entityType_control);
        this.datasourceChooser.setControlValue(this.datasource_control);
        // These three controls have no field in this class, so they are set by property name.
        this.setControlValue(getPeer().getMatchModePropertyName(), this.mode_control);
        this.setControlValue(getPeer().getKeyFieldPropertyName(), this.keyField_control);
        this.setControlValue(getPeer().getPersistSearchPropertyName(), this.persistSearch_control);
    }



    /**
     * Save state information about currently selected property values.
     */
    private void savePropertyValues()
    {
        // Property values are saved separately from control values so that both can be put back
        // after the model reset.
        this.credential_property = this.getProperty(getPeer().getRepositoryPropertyName());
        this.entityType_property = this.getProperty(getPeer().getEntityTypePropertyName());
        this.fieldMapping_property = this.getProperty(getPeer().getFieldMappingPropertyName());
        this.mode_property = this.getProperty(getPeer().getMatchModePropertyName());
        this.output_entityType_property = this.getProperty(getPeer().getOutputEntityTypePropertyName());
        this.datasource_property = this.getProperty(getPeer().getDataSourcePropertyName());
        this.keyField_property = this.getProperty(getPeer().getKeyFieldPropertyName());
        this.persistSearch_property = this.getProperty(getPeer().getPersistSearchPropertyName());
    }



    /**
     * Loads the properties that were saved in the savePropertyValues() method call above.
     */
    private void loadPropertyValues()
    {
        this.setProperty(getPeer().getRepositoryPropertyName(), this.credential_property);
        this.setProperty(getPeer().getEntityTypePropertyName(), this.entityType_property);
        this.setProperty(getPeer().getFieldMappingPropertyName(), this.fieldMapping_property);
        this.setProperty(getPeer().getMatchModePropertyName(), this.mode_property);
        this.setProperty(getPeer().getOutputEntityTypePropertyName(), this.output_entityType_property);
        this.setProperty(getPeer().getDataSourcePropertyName(), this.datasource_property);
        this.setProperty(getPeer().getKeyFieldPropertyName(), this.keyField_property);
        this.setProperty(getPeer().getPersistSearchPropertyName(), this.persistSearch_property);
    }



    /**
     * Get the UI to refresh the active credential(repository) and other data model target selections on
     * the process node.
     * General sequence is: save updated model state, reset and rebuild the model, then reload the saved state.
     */
    public void refreshDataModelRelatedToRepository()
    {
        // Save the control states before resetting the model
        this.saveControlValues();
        // Save the property states
        this.savePropertyValues();
        // Reset the model
        getPeer().getFeature().reset();
        // Reload the property state
        this.loadPropertyValues();
        // Update the model
        this.getFeature().getDataModel();
        // Reload the control state
        this.loadControlValues();
    }



    /**
     * Only "refreshProcessNode" is handled here, running repository tab, raw data source and data
     * model refreshes in that order. Every other action goes to the base class.
     */
    @Override
    public void handleAction(String actionName, String parameter, Properties properties)
    {
        // Handle action to reload the repository list for this node
        if (actionName.equals(REFRESH_PROCESS_NODE))
        {
            // Refresh the repository tab, the raw data sources and the data model
            refreshRepositoryTab(true, true);
            refreshRawDataSource(true);
            refreshDataModel();
        }

        else
        {
            super.handleAction(actionName, parameter, properties);
        }
    }
    
    

    @Override
    public void refreshDataModel()
    {
        // Save the output entity type property since setting it to a dummy value will change it
        this.output_entityType_property = this.getProperty(getPeer().getOutputEntityTypePropertyName());
        // Tweak the relevant property to cause the data model to recalculate
        this.setProperty(getPeer().getOutputEntityTypePropertyName(), "******");
        // Setting a placeholder and then the saved value forces a property change even though the
        // final value equals the original. If the stored value were already "******", the first
        // set would not be a change. The saved value overwrites any snapshot taken by
        // savePropertyValues, and it is back in place before the data model cache is reset.
        this.setProperty(getPeer().getOutputEntityTypePropertyName(), this.output_entityType_property);
        getPeer().resetDataModelCache();
    }
}
