/*
 * Abstract Swing UI peer that connects node dialogs to an EntityAnalyticsPeer backend through a
 * cache helper and a long-task manager. initSwingUI runs init, which resets the peer's interactor
 * and builds a CacheRequestHelperImp around the same peer. init then registers two listeners: task
 * begin and transfer events drive a processing indicator on the node properties dialog, and cache
 * events are routed into protected onRepository hooks that are empty here and meant for
 * subclasses. The prepare and validate methods read only cached data for a credential, fill a
 * chooser or table with it and mark the control VALID or INVALID. The refresh methods queue
 * background tasks whose finish step writes results back into the cache helper, and most
 * repository operations simply forward to the peer.
 */
package com.obvezo.entityanalytics.ui.peer;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.event.ConfigEventSupport;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.CacheRequestHelperImp;
import com.obvezo.entityanalytics.helpers.EntityTypeHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.ui.control.DataSourcesIncluder;
import com.obvezo.entityanalytics.ui.control.DataSourcesMappingControl;
import com.obvezo.entityanalytics.ui.control.DataSourcesViewer;
import com.obvezo.entityanalytics.ui.control.DatasourceChooser;
import com.obvezo.entityanalytics.ui.control.EntityTypeChooser;
import com.obvezo.entityanalytics.ui.control.FieldMappingChooser;
import com.obvezo.entityanalytics.ui.control.RepositoryChooser;
import com.obvezo.entityanalytics.ui.swing.ConnectionPanel;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.DefaultUIPeer;
import com.obvezo.entityanalytics.util.HelpListener;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.Task;
import com.obvezo.entityanalytics.util.TaskEventAdapter;
import com.obvezo.entityanalytics.util.TaskListManager;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;

import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n")
public abstract class EntityAnalyticsUIPeer extends DefaultUIPeer<EntityAnalyticsPeer> {

    public static final String REFRESH_EXPORT_NODE = "refreshExportNode";

    public static final String REFRESH_SOURCE_NODE = "refreshSourceNode";

    public static final String REFRESH_PROCESS_NODE = "refreshProcessNode";

    /**
     * Task name
     */

    public static final String PROGRESS_CONNECT_REPOSITORY = "progress_connect_repository";

    /**
     * The PROGRESS_ values are the names given to Task instances handed to runTask; within this
     * class only PROGRESS_GET_DATA_SOURCES and PROGRESS_GET_DATA_SOURCE_MAPS are used, by
     * refreshRawDataSource and refreshRepositoryTab.
     */
    public static final String PROGRESS_REFRESH_REPOSITORY = "progress_refresh_repository";

    public static final String PROGRESS_ADD_REPOSITORY = "progress_add_repository";

    public static final String PROGRESS_DEL_REPOSITORY = "progress_del_repository";

    public static final String PROGRESS_GET_DATA_SOURCES = "progress_get_data_sources";

    public static final String PROGRESS_PURGE_DATA_SOURCES = "progress_purge_data_sources";

    public static final String PROGRESS_ADD_DATA_SOURCE = "progress_add_data_source";

    public static final String PROGRESS_DELETE_UNUSED_DATA_SOURCE_TAGS = "progress_delete_unused_data_source_tags";

    public static final String PROGRESS_RENAME_DATA_SOURCE = "progress_rename_data_source";

    public static final String PROGRESS_GET_FEATURES = "progress_get_features";

    public static final String PROGRESS_ADD_FEATURE = "progress_add_feature";

    public static final String PROGRESS_DEL_FEATURE = "progress_del_feature";

    public static final String PROGRESS_GET_DATA_SOURCE_MAPS = "progress_get_data_source_maps";

    public static final String PROGRESS_GET_ENTITY_TYPES = "progress_get_entity_types";

    public static final String PROGRESS_ADD_ENTITY_TYPE = "progress_add_entity_type";

    public static final String PROGRESS_DEL_ENTITY_TYPE = "progress_del_entity_type";

    public static final String PROGRESS_GET_ENTITY_TYPE = "progress_get_entity_type";

    public static final String PROGRESS_RESTART_REPOSITORY = "progress_restart_repository";

    public static final String PROGRESS_APPLY_CONFIGURATION = "progress_apply_configuration";

    public static final String PROGRESS_SET_ERR_LEVEL = "progress_set_err_level";

    /**
     * The SUCCESS, FAILED, ERROR and WARNING keys identify messages for the UI helper; here
     * GET_DATA_SOURCES_FAILED is shown with the cache helper's error text as an extra argument,
     * after replaceEmptyErrorMessage has substituted for empty text.
     */
    public static final String GET_REPOSITORY_SUCCESS = "get_repository_success";

    public static final String GET_REPOSITORY_FAILED = "get_repository_failed";

    public static final String ADD_FEATURE_SUCCESS = "add_feature_success";

    public static final String ADD_FEATURE_FAILED = "add_feature_failed";

    public static final String DEL_FEATURE_SUCCESS = "del_feature_success";

    public static final String DEL_FEATURE_FAILED = "del_feature_failed";

    public static final String EDIT_FEATURE_SUCCESS = "edit_feature_success";

    public static final String EDIT_FEATURE_FAILED = "edit_feature_failed";

    public static final String GET_ALL_FEATURES_SUCCESS = "get_all_features_success";

    public static final String GET_ALL_FEATURES_FAILED = "get_all_features_failed";

    public static final String APPLY_CONFIGURATION_SUCCESS = "apply_configuration_success";

    public static final String GET_REPOSITORY_FAILED_AFTRER_APPLY_CONFIGURATION = "get_repository_failed_after_apply_configuration";

    public static final String APPLY_CONFIGURATION_FAILED = "apply_configuration_failed";

    public static final String GET_REPOSITORY_FAILED_AFTRER_FAILED_TO_APPLY_CONFIGURATION = "apply_configuration_failed_after_failed_to_apply_configuration";

    public static final String SET_ERR_LEVEL_SUCCESS = "set_err_level_success";

    public static final String SET_ERR_LEVEL_FAILED = "set_err_level_failed";

    public static final String ADD_DATA_SOURCE_SUCCESS = "add_data_source_success";

    public static final String ADD_EXIST_DATA_SOURCE_ERROR = "add_exist_data_source_error";

    public static final String ADD_DATA_SOURCE_FAILED = "add_data_source_failed";

    public static final String ADD_DATA_SOURCE_WARNING = "add_data_source_warning";

    public static final String INVALID_NAME_ERROR = "invalid_name_error";

    public static final String INVALID_REPOSITORY_NAME_ERROR = "invalid_repository_name_error";

    public static final String DUPLICATE_REPOSITORY_NAME_ERROR = "duplicate_repository_name_error";

    public static final String DUPLICATE_ELEMENT_ERROR = "duplicate_element_error";

    public static final String GET_DATA_SOURCES_SUCCESS = "get_data_sources_success";

    public static final String GET_DATA_SOURCES_FAILED = "get_data_sources_failed";

    public static final String LIMITATION_FOR_BETA = "limitation_for_beta";

    public static final String GET_LIMITATION_SUCESS = "get_limitation_sucess";

    public static final String GET_LIMITATION_FAILED = "get_limitation_failed";

    public static final String RESTART_REPOSITORY_SUCCESS = "restart_repository_success";

    public static final String RESTART_REPOSITORY_FIALED = "restart_repository_failed";

    /**
     * Private message key, shown only by refreshRepositoryTab in a non-silent call when entity
     * types, features or raw data sources are not all cached for the chosen repository.
     */
    private static final String REPOSITORY_CACHE_MISSED = "repository_no_cache";

    public static final int RELEASE_MODE_G2EE = 0;

    public static final int RELEASE_MODE_G2EU = 2;

    /** Manager of long time task. */
    private TaskListManager    taskListManager   = new TaskListManager();


    /**
     * Remembers the credential for which updateDatasource last queued a silent raw data source
     * refresh, so an immediate repeat call with an equal credential does not queue a second one;
     * updateDatasource resets it to null whenever it does not queue.
     */
    private Structure          currentRefeshCredential = null;

    /**
     * @return the taskListManager
     */
    public TaskListManager getTaskListManager() {
        return taskListManager;
    }

    /**
     * Take a task as a long time job. It will be take asynchronous and block front-side UI
     * interactive.
     * 
     * @param task The task to be execute asynchronously.
     */
    public void runTask(Task task) {
        // The task is only queued here; the listener that init registers on this same manager
        // starts the processing indicator when the task begins and ends it when the task is
        // transferred, so tasks queued before init have no indicator listener yet.
        taskListManager.addHeavyTask(task);
    }

    /**
     * Stays null until init runs, so getCacheRequestHelper and every prepare, validate and refresh
     * method that uses it depend on initSwingUI having been called first.
     */
    private CacheRequestHelper cacheRequestHelper = null;

    /**
     * @return the cacheRequestHelper
     */
    public CacheRequestHelper getCacheRequestHelper() {
        return cacheRequestHelper;
    }

    @Override
    public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties variables, ExtensionObjectSwingUIContext peerContext) {
        // The superclass setup runs before init, so init's calls to getPeer, getUIHelper and
        // getNodePropertiesDialog happen only after the base class has received the UI object,
        // variables and context.
        super.initSwingUI(extensionObjectSwingUI, variables, peerContext);
        init();
    }

    /**
     * Order matters: the cache helper must exist before the cache listener is attached to it, and
     * the listener is attached to that new instance, so replacing cacheRequestHelper elsewhere
     * would leave the hooks listening to the old one.
     */
    protected void init() {

    	/* Reset the interactor state at the start */
        getPeer().resetInteractor();

        /**
         * Initialize the cacheRequestHelper, and keep the same EntityAnalyticsPeer with
         * currentUIPeer.
         */
        cacheRequestHelper = new CacheRequestHelperImp(getPeer());

        /**
         * Listen to the long time task manager, showing the processing state in the UI while a
         * task runs.
         */
        taskListManager.addTaskEventListenner(new TaskEventAdapter() {
            @Override
            public void onTaskBegin(TaskListManager manager, Task task) {
                // Shows the processing state over the node properties dialog using the task's
                // description as its text; the super call keeps the adapter's default handling
                // after it.
                getUIHelper().begainProcessing(getNodePropertiesDialog(), task.getDescription());
                super.onTaskBegin(manager, task);
            }

            @Override
            public void onTaskTransfered(TaskListManager manager, Task task) {
                // Ends the processing state started in onTaskBegin once the manager reports the
                // task as transferred.
                getUIHelper().endProcessing();
                super.onTaskTransfered(manager, task);
            }
        });

        /**
         * Add cache event listener, It is an interface for setting all pages with cache
         * informations.
         */
        getCacheRequestHelper().addCacheEventListenner(new ConfigEventSupport() {

            @Override
            public void repositoryAdded(Structure credential) {
                onRepositoryChanged(credential);
                super.repositoryAdded(credential);
            }

            @Override
            public void repositoryRemoved(Structure credential) {
                onRepositoryChanged(credential);
                super.repositoryRemoved(credential);
            }

            @Override
            public void repositoryUpdated(Structure credential) {
                onRepositoryChanged(credential);
                super.repositoryUpdated(credential);
            }

            @Override
            public void repositoryFeaturesUpdated(Structure credential) {
                onRepositoryFeaturesUpdated(credential);
                super.repositoryFeaturesUpdated(credential);
            }

            @Override
            public void repositoryEntityTypesUpdated(Structure credential) {
                onRepositoryEntityTypesUpdated(credential);
                super.repositoryEntityTypesUpdated(credential);
            }

            @Override
            public void repositoryDatasourcesUpdated(Structure credential) {
                // Data source (mapping) events and raw data source events go to two separate
                // hooks, onRepositoryDataSourceUpdated and onRepositoryRawDataSourceUpdated.
                onRepositoryDataSourceUpdated(credential);
                super.repositoryDatasourcesUpdated(credential);
            }

            @Override
            public void repositoryRawDatasourceUpdated(Structure credential) {
                onRepositoryRawDataSourceUpdated(credential);
                super.repositoryRawDatasourceUpdated(credential);
            }

        });

    }

    /**
     * Empty by default; subclasses override these hooks to refresh their pages when the cache
     * reports a change for the given credential.
     */
    protected void onRepositoryRawDataSourceUpdated(Structure credential) {

    }

    protected void onRepositoryDataSourceUpdated(Structure credential) {

    }

    protected void onRepositoryEntityTypesUpdated(Structure credential) {

    }

    protected void onRepositoryFeaturesUpdated(Structure credential) {

    }

    protected void onRepositoryChanged(Structure credential) {

    }

    /** Panel for re-connection to the backend. */
    private ConnectionPanel    connectPanel;

    /** Dialog for re-connection to the backend. */
    private OptionDialog       connectDialog;

    /**
     * Builds the panel and dialog lazily and keeps them for reuse; the panel is built first
     * because the dialog wraps it, and each part is rebuilt only while its field is null.
     */
    private void prepareConnectDialog() {

        if (connectPanel == null)
            connectPanel = new ConnectionPanel(getUIHelper(), this);

        if (connectDialog == null) {
            connectDialog = getUIHelper().createOptionDialog(getNodePropertiesDialog(), connectPanel, REPOSITORY_MANAGER_RESOURCE_KEY, true, true);
            connectDialog.setHelpListener(new HelpListener() {

                @Override
                public void invokeHelp() {
                    // Asks the UI session to display the help topic for the repository options
                    // dialog when the user invokes help.
                    UIUtilities.requestDisplayHelp(getUISession(), "[com.ibm.spss.modeler.ea.help/entityanalytics]ea_repos_options");
                }
            });
        }
    }

    /**
     * @return the connectPanel
     */
    public ConnectionPanel getConnectionPanel() {
        // Calling the getter is enough to create the panel and the dialog on first use.
        prepareConnectDialog();
        return connectPanel;
    }

    /**
     * @return the connectDialog
     */
    public OptionDialog getConnectionDialog() {
        prepareConnectDialog();
        return connectDialog;
    }

    /**
     * Setting both fields to null makes the next getConnectionPanel or getConnectionDialog call
     * build a fresh panel and a fresh dialog.
     */
    public void clearConnectionDialog() {
        connectPanel = null;
        connectDialog = null;
    }

    public Integer getG2ReleaseMode() {
        return getPeer().getG2ReleaseMode();
    }

    /**
     * This method and the ones after it up to setRepositoryProperty forward their arguments
     * unchanged to the peer and return its result, so the outcome and any error text come from the
     * peer.
     */
    public String createRepository(Structure repository, Structure baseRepository) {
        return getPeer().createRepository(repository, baseRepository);
    }

    public boolean createExternalRepository(String newRepositoryName, String iniFilePath) {
        return getPeer().createExternalRepository(newRepositoryName, iniFilePath);
    }

    public boolean deleteRepository(Structure repository) {
        return getPeer().deleteRepository(repository);
    }

    public boolean purgeRepositoryDatasources(Structure repository) {
        return getPeer().purgeRepositoryDatasources(repository);
    }

    public boolean deleteUnusedDatasourceTags(Structure repository, List datasources) {
        return getPeer().deleteUnusedDatasourceTags(repository, datasources);
    }

    public boolean renameDatasource(Structure repository, List datasources) {
        return getPeer().renameDatasource(repository, datasources);
    }

    public boolean resolveRepository(Structure repository) {
        return getPeer().resolveRepository(repository);
    }

    public String updateRepositoryConfig(Structure repositories, String config_xml) {
        return getPeer().updateRepositoryConfig(repositories, config_xml);
    }

    public boolean restartRepository(Structure credential) {
        return getPeer().restartRepository(credential);
    }

    /**
     * Reads the peer's last error, which is separate from the cache helper's getErrorMessage that
     * the refresh methods show on failure.
     */
    public String getErrorMessage() {
        return getPeer().getErrorMessage();
    }

    public Structure getRepositoryProperty() {
        return getPeer().getRepositoryProperty();
    }

    public void setRepositoryProperty(Structure prop) {
        getPeer().setRepositoryProperty(prop);
    }

    /**
     * Get repository control value.
     *
     * @return The repository structure.
     */
    public Structure getRepositoryControlValue() {
        // The control is looked up under the peer's repository property name and cast, so a
        // control value that is not a Structure throws ClassCastException.
        return (Structure) this.getControlValue(getPeer().getRepositoryPropertyName());
    }

    /**
     * Set Repository control value.
     *
     * @param prop The Repository
     */
    public void setRepositoryControlValue(Structure prop) {
        this.setControlValue(getPeer().getRepositoryPropertyName(), prop);
    }

    /**
     * Get the name of the show data sources property. Subclasses using it must override this.
     *
     * @return The property name.
     */
    public String getShowDataSourcesPropertyName() {

    	// With assertions disabled this returns null rather than failing, so any subclass that
    	// uses the show data sources controls must override it.
    	assert(false);
    	return null;

    }

    /**
     * Get SelectedShowDataSourcesItem
     *
     * @return The label of the selected item.
     */
    public String getShowDataSourcesControlValue() {
        // The control value is cast to CFEnum and only its label is returned, so a null control
        // value throws NullPointerException.
        return ((CFEnum) getControlValue(getShowDataSourcesPropertyName())).getLabel();
    }

    /**
     * Set showDataSourcesItem.
     *
     * @param dataSource The datasource name.
     */
    public void setShowDataSourceControlValue(String dataSource) {
        this.setControlValue(getShowDataSourcesPropertyName(), dataSource);
    }

    /**
     * The show current or all sources item.
     */
    public static final String SHOW_CURRENT_DATA_SOURCE = "currentDS";

    public static final String SHOW_ALL_DATA_SOURCES = "allDS";

    // Component resource keys for UI.
    public static final String NO_VALUE_RESOURCE_KEY                 = "noValue";

    public static final String BROWSE_RESOURCE_KEY                   = "browse";

    public static final String ADD_SOURCE_TAG_RESOURCE_KEY           = "addNewSourceTag";

    public static final String ADD_ENTITY_TYPE_RESOURCE_KEY          = "addNewEntityType";

    public static final String ADD_FEATURE_RESOURCE_KEY              = "addNewFeature";

    public static final String AUTO_USAGE_TYPE_RESOURCE_KEY          = "noUsageType";

    public static final String ADD_USAGE_TYPE_RESOURCE_KEY           = "addUsageType";

    public static final String ADD_ENTITY_USAGE_RESOURCE_KEY         = "addNewEntityUsage";

    public static final String CREATE_REPOSITORY_RESOURCE_KEY        = "createRepository";

    public static final String MAPPING_TABLE_COLUNM_FIELD            = "export_mapping_column_name_field";

    public static final String MAPPING_TABLE_COLUNM_CONTEXT          = "export_mapping_column_name_context";

    public static final String MAPPING_TABLE_COLUMN_FEATURE_ELEMENT  = "export_mapping_colunm_name_feature_element";

    public static final String DATA_SOURCE_VIEWER                    = "data_sources_viewer";

    public static final String REPOSITORY_MANAGER_RESOURCE_KEY       = "manage_repository";

    public static final String REPOSITORY_INVALID                    = "repository_invalid";

    public static final String NO_DATA_SOURCE_ERROR                  = "no_data_source_error";

    public static final String GET_DATA_SOURCES_MAPPING_ERROR        = "get_data_source_mapping_error";

    // Export Node Componets id
    public static final String ID_DATASOURCES_MAPPING_TABLE = "dataSourcesMappingTable";

    // Source Node Componets id
    public static final String ID_REFRESH_REPOSITORY_BUTTON = "refreshRepositoryButton";
    // Data source viewer id
    public static final String ID_DATASOURCES_VIEWER_TABLE  = "dataSourcesViewerTable";

    /**
     * Offers every repository held in the cache as a choice; repositories not yet cached do not
     * appear.
     */
    protected void prepareRepositoryUI(RepositoryChooser chooser) {
        chooser.setCredentialOptions(getCacheRequestHelper().getCacheRepositories());
    }

    /**
     * The chosen credential is VALID only when the cache helper reports a hit for it, so a
     * repository that exists but is not cached is shown as INVALID.
     */
    protected void validateRepositoryStatus(RepositoryChooser chooser) {
        Structure credential = chooser.getControlValue();
        if (!getCacheRequestHelper().hitTestRepository(credential)) {
            chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
        }
        else {
            chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.VALID);
        }
    }

    /**
     * Options are filled only for a non-empty credential whose raw data sources are cached;
     * otherwise null is passed so the chooser is left with no options.
     */
    protected void prepareRawDataSourceUI(DatasourceChooser chooser, Structure currentCredential) {

        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestRawDatasources(currentCredential)) {
            chooser.setRawDatasourceOptions(getCacheRequestHelper().getRawDatasourceNames(currentCredential));
        }
        else {
            chooser.setRawDatasourceOptions(null);
        }
    }

    /**
     * INVALID on three paths: empty or uncached credential, empty or null selection, or a name
     * missing from the cached list; for example with cached names A and B, selecting B is VALID
     * while C or an empty string is INVALID.
     */
    protected void validateRawDatasourceStatus(DatasourceChooser chooser, Structure currentCredential) {
        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestRawDatasources(currentCredential)) {
            String rawDatasourceName = chooser.getControlValue();
            if (rawDatasourceName != null && rawDatasourceName.length() != 0) {
                List<String> rawDatasources = getCacheRequestHelper().getCacheRawDatasourceNames(currentCredential);
                if (rawDatasources.contains(rawDatasourceName))
                    chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.VALID);
                else
                    chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
            }
            else {
                chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
            }
        }
        else {
            chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
        }
    }

    /**
     * Same rule as the raw data source chooser, applied to entity types: options only for a
     * non-empty credential whose entity types are cached, otherwise null.
     */
    protected void prepareEntityTypeUI(EntityTypeChooser chooser, Structure currentCredential) {
        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestEnityTypes(currentCredential)) {
            chooser.setEntityTypeOptions(getCacheRequestHelper().getEntityTypeNames(currentCredential));
        }
        else {
            chooser.setEntityTypeOptions(null);
        }
    }

    /**
     * The selected name is resolved against the cached EntityType list through
     * EntityTypeHelper.findEntityType, and only a found entity type makes the chooser VALID.
     */
    protected void validateEntityTypeStatus(EntityTypeChooser chooser, Structure currentCredential) {
        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestEnityTypes(currentCredential)) {
            String entityTypeName = chooser.getControlValue();
            if (entityTypeName != null && entityTypeName.length() != 0) {
                List<EntityType> entityTypes = getCacheRequestHelper().getCacheEntityTypes(currentCredential);
                EntityType entityType = EntityTypeHelper.findEntityType(entityTypes, entityTypeName);
                if (entityType != null)
                    chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.VALID);
                else
                    chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
            }
            else {
                chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
            }
        }
        else {
            chooser.setValidateStatus(DefaultPropertyControl.ValidateStatus.INVALID);
        }
    }

    /**
     * Both entity types and features must be cached and the current entity type must be among the
     * cached names; the chooser then gets the name, its EntityType from the map and the cached
     * feature map, and the early return keeps the null reset below from running.
     */
    protected void prepareMappingUI(FieldMappingChooser chooser, Structure currentCredential, String currentEntityType) {
        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestEnityTypes(currentCredential) && getCacheRequestHelper().hitTestFeatures(currentCredential)) {
            List<String> entityTypeNames = getCacheRequestHelper().getCacheEntityTypeNames(currentCredential);
            if (entityTypeNames.contains(currentEntityType)) {
                EntityType entityType = getCacheRequestHelper().getEntityTypeMap(currentCredential).get(currentEntityType);
                chooser.setEntityTypeFeatures(currentEntityType, entityType, getCacheRequestHelper().getCacheFeatureMap(currentCredential));
                return;
            }
        }
        // Every failed condition ends here, resetting the chooser with all three arguments null.
        chooser.setEntityTypeFeatures(null, null, null);
    }

    /**
     * Empty here, so the base class never sets a validation status on a field mapping chooser.
     */
    protected void validateMappingStatus(FieldMappingChooser chooser, Structure currentCredential, String currentEntityType) {
    }

    /**
     * Three cases: without show all, only the node's current source is listed; with show all and
     * cached raw data sources, every cached name is listed; otherwise an empty string is passed.
     * Unlike the chooser methods there is no empty credential check.
     */
    protected void prepareDataSourceUI(DataSourcesMappingControl mappingTable, Structure currentCredential, String currentPropSource, boolean isShowAllDataSources) {
        if (!isShowAllDataSources) {
            mappingTable.setDatasources(currentPropSource, currentCredential);
        }
        else if (getCacheRequestHelper().hitTestRawDatasources(currentCredential)) {
            mappingTable.setDatasources(getCacheRequestHelper().getCacheRawDatasourceNames(currentCredential), currentCredential);
        }
        else {
            mappingTable.setDatasources("", currentCredential);
        }
    }

    /**
     * Same three cases as prepareDataSourceUI, but the first case uses the overload that takes
     * only the credential because real-time mode has no current source.
     */
    protected void prepareRealTimeDataSourceUI(DataSourcesMappingControl mappingTable, Structure currentCredential, boolean isShowAllDataSources) {
        if (!isShowAllDataSources)
            mappingTable.setDatasources(currentCredential);
        else if (getCacheRequestHelper().hitTestRawDatasources(currentCredential))
            mappingTable.setDatasources(getCacheRequestHelper().getCacheRawDatasourceNames(currentCredential), currentCredential);
        else
            mappingTable.setDatasources("", currentCredential);
    }

    /**
     * updateDatasource may queue a silent refresh, but the includer is filled at once from the
     * cache as it stands, so refreshed values appear only after that task finishes.
     */
    protected void prepareRawDatasourcesUI(DataSourcesIncluder includer, Structure currentCredential) {
        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestRawDatasources(currentCredential)) {
            this.updateDatasource(currentCredential);
            includer.setRawDataSources(getCacheRequestHelper().getCacheRawDatasourceNames(currentCredential), getCacheRequestHelper().getCacheRawDatasourceMap(currentCredential));
        }
        else {
            includer.setRawDataSources(null, null);
        }
    }

    /**
     * Queues only when checkNeedRefresh is true and the credential differs from the remembered
     * one. For example, with credential X whose cached record counts sum to 0, the first call
     * stores X and queues; a second call with X takes the else branch and clears the field, so a
     * third call queues again.
     */
    private void updateDatasource(Structure currentRefeshCredential) {
        if (this.checkNeedRefresh(currentRefeshCredential) && !currentRefeshCredential.equals(this.currentRefeshCredential)) {
            this.currentRefeshCredential = currentRefeshCredential;
            // refreshRawDataSource reads the credential from the repository control, not from this
            // parameter, and silent=true keeps errors from being shown.
            this.refreshRawDataSource(true);
        }
        else {
            this.currentRefeshCredential = null;
        }
    }

    // A refresh is needed when the cached raw data sources hold no records at all.
    private boolean checkNeedRefresh(Structure currentRefeshCredential) {
        // A null name list means no refresh; an empty list leaves the count at 0 and so asks for
        // one. Each listed name is expected to have an entry in the map, and counts 0 and 0 give
        // true while 0 and 5 give false.
        List<String> rawDataSourceNames = getCacheRequestHelper().getCacheRawDatasourceNames(currentRefeshCredential);
        if (rawDataSourceNames != null) {
            Map<String, RawDatasource> rawDatasourceMap = getCacheRequestHelper().getCacheRawDatasourceMap(currentRefeshCredential);
            long count = 0;
            for (int i = 0; i < rawDataSourceNames.size(); i++) {
                String name = rawDataSourceNames.get(i);
                RawDatasource rawDatasource = rawDatasourceMap.get(name);
                count += rawDatasource.getRecordCount();
            }
            return count == 0;
        }
        return false;
    }

    /**
     * Empty here, so includers get no validation from the base class.
     */
    protected void validateRawDatsources(DataSourcesIncluder includer, Structure currentCredential) {
    }

    /**
     * Overload for the viewer, which receives full RawDatasource objects from getRawDatasources
     * rather than just the cached names.
     */
    protected void prepareRawDataSourceUI(DataSourcesViewer rawDataSourcesViewer, Structure currentCredential) {

        if (!RepositoryHelper.isEmptyCredential(currentCredential) && getCacheRequestHelper().hitTestRawDatasources(currentCredential)) {
            rawDataSourcesViewer.setRawDataSources(getCacheRequestHelper().getRawDatasources(currentCredential));
        }
        else {
            rawDataSourcesViewer.setRawDataSources(null);
        }

    }

    /**
     * A task is queued only when the repository chosen in the control is cached; silent suppresses
     * both the invalid repository message and the failure message.
     */
    public void refreshRawDataSource(final boolean silent) {
        final Structure credential = (Structure) getControlValue(getPeer().getRepositoryPropertyName());

        if (getCacheRequestHelper().hitTestRepository(credential)) {
            runTask(new Task(PROGRESS_GET_DATA_SOURCES) {

                @Override
                public Object run() {
                    // Returns the fetched list, or null when the request fails, which finish
                    // treats as failure.
                    return getCacheRequestHelper().doRequestRawDatasources(credential);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void finish() {
                    List<RawDatasource> rawDatasources = null;

                    rawDatasources = (List<RawDatasource>) getResult();

                    // The error message is shown only for a null result in a non-silent call. A null
                    // result in a silent call keeps the cached list.
                    if (rawDatasources == null && !silent) {
                        getUIHelper().showErrorMessage(getNodePropertiesDialog(), GET_DATA_SOURCES_FAILED, getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
                    }
                    else if (rawDatasources != null) {
                        // Only a non-null result replaces the cached raw data sources, so a failed
                        // request leaves the existing cache untouched in both modes.
                        getCacheRequestHelper().updateCacheRawDatasources(credential, rawDatasources);
                    }
                }
            });
        }
        else if (!silent) {
            // In silent mode an uncached repository causes nothing to happen at all.
            getUIHelper().showErrorMessage(getNodePropertiesDialog(), REPOSITORY_INVALID);
        }

    }

    /**
     * Runs its checks in order, repository cached, data source name set, then entity types,
     * features and raw data sources cached, and queues the mapping request only when all of them
     * pass; silent turns each failed check into a quiet return or a pass-through.
     */
    public void refreshRepositoryTab(boolean isRealTimeMode, final boolean silent) {
        // Checks the repository credentials
        final Structure repository = getRepositoryControlValue();
        final CacheRequestHelper helper = getCacheRequestHelper();

        // In silent mode an uncached repository does not return here and moves on to the later
        // checks.
        if (!helper.hitTestRepository(repository) && !silent) {
            getUIHelper().showErrorMessage(getNodePropertiesDialog(), REPOSITORY_INVALID);
            return;
        }

        // Checks this field is required or not.
        if (!isRealTimeMode) {
            // The data source name is required only outside real-time mode, and a silent call
            // skips this check even when the name is empty.
            String dataSourceName = (String) getControlValue(getPeer().getDataSourcePropertyName());

            if ((dataSourceName == null || dataSourceName.length() == 0) && !silent) {
                getUIHelper().showErrorMessage(getNodePropertiesDialog(), NO_DATA_SOURCE_ERROR);
                return;
            }
        }

        // All three caches must hit before the mapping request is sent; a silent miss simply
        // returns.
        if (!helper.hitTestEnityTypes(repository) || !helper.hitTestFeatures(repository) || !helper.hitTestRawDatasources(repository)) {
            // If either of all items does not satisfy cache requirement, a hint will
            // be shown to user.
            if (!silent)
                getUIHelper().showErrorMessage(getNodePropertiesDialog(), REPOSITORY_CACHE_MISSED);
            return;
        }

        runTask(new Task(PROGRESS_GET_DATA_SOURCE_MAPS) {

            @Override
            public Object run() {
                // Runs the data source request for the repository captured when the task was
                // created, not for whatever the control holds when the task runs.
                return helper.doRequestDatasources(repository);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void finish() {
                List<Datasource> datasources = (List<Datasource>) getResult();

                if (datasources != null) {
                    // A non-null result replaces the cached data sources for the repository.
                    helper.updateCacheDatasources(repository, datasources);
                }
                else if (!silent) {
                    // On a non-silent failure the cached data sources are destroyed before the
                    // error is shown, while a silent failure leaves the cache as it was.
                    helper.destroyCacheDatasources(repository);
                    getUIHelper().showErrorMessage(getNodePropertiesDialog(), GET_DATA_SOURCES_MAPPING_ERROR, getUIHelper().replaceEmptyErrorMessage(helper.getErrorMessage()));
                }
            }
        });
    }

    /**
     * Refresh the source node data model.
     */
    public void refreshDataModel() {
        // Do nothing.
    }

}
