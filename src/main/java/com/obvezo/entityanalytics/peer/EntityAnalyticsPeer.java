/*
 * Base peer for the Entity Analytics nodes. It lazily creates one interactor bound to the node's
 * feature and forwards repository and data source operations to it. It also caches the last
 * computed process data model string on the feature, together with the inputs that produced it.
 * The property-name getters and the field mapping memory getter are placeholders that subclasses
 * must override. computeDataModelString decides whether the inputs are usable, checks the cache
 * against them, and calls the interactor only on a mismatch; setDataModelString writes all five
 * cache properties together.
 */
package com.obvezo.entityanalytics.peer;

import com.obvezo.entityanalytics.EntityAnalyticsExtensionPeer;
import com.obvezo.entityanalytics.config.EntityAnalytics;
import com.obvezo.entityanalytics.helpers.RepositoryConfigHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.interaction.EntityAnalyticsInteractor;
import com.obvezo.entityanalytics.interaction.EntityAnalyticsInteractorImpl;
import com.obvezo.entityanalytics.peer.control.FiedMappingRemember;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultInteractor;
import com.obvezo.entityanalytics.util.DefaultPeer;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;

import java.util.List;

/**
 * The peer class for the Entity Analytics environment.
 */
@Copyright
("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Modeler Common\r\n\r\n\u00A9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class EntityAnalyticsPeer extends DefaultPeer<EntityAnalyticsExtensionPeer>
{   
    // Created on first use by getInteractor and discarded by resetInteractor and
    // disposeExtensionObject; null means none exists yet.
    private EntityAnalyticsInteractor interactor;    

    
    // Keys for cache values that are stored as properties of the feature object rather than in
    // fields of this peer.
    private static final String DATA_MOEL_CACHE_PROPERTY = "dataModelCache";
    private static final String REPOSITORY_CACHE_PROPERTY = "repositoryCache";
    private static final String ENTITY_TYPE_CACHE_PROPERTY = "entityTypeCache";
    private static final String RELATIONSHIPS_MODE_CACHE_PROPERTY = "relationshipsModeCache";
    private static final String REPOSITORY_CONFIG_CACHE_PROPERTY = "repositoryConfigCache";
    
    // Subclasses must override this getter and its siblings; the base version fails when
    // assertions are enabled and otherwise returns null.
    public String getRepositoryPropertyName() {
        assert(false);
        return null;
    }
    
    // Reads the repository structure under whatever key the subclass names, for example
    // "export.repository" for the export peer.
    public Structure getRepositoryProperty() {
        return ( (Structure)getProperty( getRepositoryPropertyName() )) ;
    }
    
    public void setRepositoryProperty(Structure credential) {
        setProperty( getRepositoryPropertyName(), credential );
    }
    
    public String getRepositoryConfigureName() {
        assert(false);
        return null;
    }
    
       
    public String getDataSourcesPropertyName(){
        assert(false);
        return null;
    }

    public String getFieldMappingPropertyName(){
        assert(false);
        return null;
    }
    
    public String getMatchModePropertyName(){
        assert(false);
        return null;
    }
    
    public String getDataSourcePropertyName() {
        assert(false);
        return null;
    }
    
    public String getEntityTypePropertyName() {
        assert(false);
        return null;
    }
    
    public String getKeyFieldPropertyName() {
        assert(false);
        return null;
    }
    
    public String getPersistSearchPropertyName() {
        assert(false);
        return null;
    }
    
    public String getOutputEntityTypePropertyName() {
        assert(false);
        return null;
    }
    
    public String getRelationshipsModePropertyName() {
        assert(false);
        return null;
    }
    public FiedMappingRemember getFieldMappingRemember(){
        assert(false);
        return null;
    }
    
    // Lazy creation bound to getFeature(). Every forwarding method below goes through here, so the
    // first such call creates the interactor.
    public EntityAnalyticsInteractor getInteractor() {
        if (interactor == null) {
           interactor = EntityAnalyticsInteractorImpl.create( getFeature() );
        }
        return interactor;
    }
    // The interactor is reset before it is dropped, so the next getInteractor call builds a fresh
    // one.
    public void resetInteractor() {
        if( interactor != null ){
            interactor.reset();
            interactor = null;
        }
    }
    @Override
    public void disposeExtensionObject() {
        if (interactor != null) {
            interactor.reset();
            interactor = null;
        }
        super.disposeExtensionObject();
    }
    // Acts only if an interactor was created, which must then be a DefaultInteractor for the cast.
    // The interactor is reset and all repositories are removed from the shared Entity Analytics
    // object; unlike resetInteractor, the reference itself is kept.
    @Override
    public void onServerWillDisconnect() {
         if (interactor != null) {
            (( DefaultInteractor  )interactor).reset();
            getEntityAnalytics().removeAllRepository();
         }
         super.onServerWillDisconnect();
    }
    public EntityAnalytics getEntityAnalytics(){
        return getExtensionPeer().getEntityAnalytics();
    }
    public String getRepoistoryConfig(Structure repository){
        return getInteractor().getRepoistoryConfig(repository);
    }
    public Boolean isExternalRepository(String repositoryName){
        return getInteractor().isExternalRepository(repositoryName);
    }
    // An empty reply string yields null rather than an empty list, so callers must check for null
    // before iterating.
    public List<String> getRepositoryNames(){
        String xml = getInteractor().getRepositoryNames();
        if( xml.length() == 0 ){
            return null;
        }
        return RepositoryHelper.parseRepositoryNames(xml);
    }
    
    public Integer getG2ReleaseMode(){
        return getInteractor().getG2ReleaseMode();
    }
    
    public String getRepositoryDatasources(Structure repository){
        return getInteractor().getRepositoryDatasources(repository);
    }
    
    public String getDatasourceCounts(Structure repository){
        return getInteractor().getDatasourceCounts(repository);
    }
    
    public String createRepository(Structure repository , Structure baseRepository ){
        return getInteractor().createRepository(repository, baseRepository);
    }
    
    public boolean createExternalRepository(String newRepositoryName, String iniFilePath){
        return getInteractor().createExternalRepository( newRepositoryName, iniFilePath );
    }
    
    public boolean deleteRepository(Structure repository){
        return getInteractor().deleteRepository(repository);
    }
    
    public boolean purgeRepositoryDatasources(Structure repository){
        return getInteractor().purgeRepositoryDatasources(repository);
    }
    
    public boolean deleteUnusedDatasourceTags(Structure repository, List emptyDataSources){
        return getInteractor().deleteUnusedDatasourceTags(repository, emptyDataSources);
    }
            
    public boolean renameDatasource(Structure repository, List dataSources){
        return getInteractor().renameDatasource(repository, dataSources);
    }

    public boolean resolveRepository(Structure repository){
        return getInteractor().resolveRepository(repository);
    }

    
    public String updateRepositoryConfig(Structure repository, String config_xml){
        return getInteractor().updateRepositoryConfig(repository, config_xml);
    }
    
    public boolean restartRepository(Structure repository){
        return getInteractor().restartRepository(repository);
    }
    
    public String getErrorMessage(){
        return getInteractor().getErrorMessage();
    }
   
    
    // Emptying only the string is enough: hasDataModelCache treats an empty string as no cache, so
    // the other cached inputs are ignored until they are rewritten.
    public void resetDataModelCache(){
        setDataModelStringCached("");
    }
    
    // An invalid repository, or a relationships mode with an empty label, clears all five cache
    // values to null. The anonymous repository additionally needs a valid repository
    // configuration. Otherwise the interactor is asked for the process data model only when
    // validateDataModelCache reports a mismatch, and the result is cached together with its
    // inputs.
    protected void computeDataModelString(Structure repository , String entityType, CFEnum relationshipsMode, Structure repositoryConfig, DataModel inputDataModel){
        if( !RepositoryHelper.quickCheckRepository(repository) || StringUtils.getNonNullString(relationshipsMode.getLabel()).length() == 0) {
            setDataModelString(null , null , null, null, null );
        }else if( RepositoryHelper.getName(repository).equals(RepositoryHelper.ANONYMOUS_REPOSITORY_NAME)  &&  
                 (!RepositoryHelper.quickCheckRepository(repository) || StringUtils.getNonNullString(relationshipsMode.getLabel()).length() == 0 || !RepositoryConfigHelper.quickCheckConfig(repositoryConfig) ) ) {
            setDataModelString(null , null , null, null, null );
        } else {
            // A cache hit leaves everything as it is and avoids a round trip to the interactor.
            if( ! validateDataModelCache( repository, entityType, relationshipsMode, repositoryConfig) ) {
                String dataModelString =  getInteractor().getProcessDataModel( repository , entityType ,relationshipsMode, repositoryConfig , inputDataModel);
                setDataModelString(repository , entityType, relationshipsMode, repositoryConfig, dataModelString);
            }
        }
    }
    
    protected String getDataModelString(){
        return getDataModelStringCached();
    }
    
    // All five values are written together so that the cached inputs always describe the cached
    // string; passing nulls clears the cache.
    protected void setDataModelString(Structure repository , String entityType, CFEnum relationshipsMode, Structure repositoryConfig, String dataModelString){
        setRepositoryCached(repository);
        setEntityTypeCached(entityType);
        setRelationshipsModeCached(relationshipsMode);
        setRepositoryConfigCached(repositoryConfig);
        setDataModelStringCached(dataModelString);
    }
    
    // The cache matches when a non-empty string is cached, the repository has the same weak
    // credential, and the requested entity type and mode label equal the cached ones. For the
    // anonymous repository, the repository configuration must also be identical. A null requested
    // entity type never matches, because the cached value is compared as a non-null string.
    // Example: with cached type "PERSON" and label "All", a request for "PERSON" and "All" hits,
    // while a request with label "None" misses.
    private boolean validateDataModelCache(Structure repository , String entityType, CFEnum relationshipsMode, Structure repositoryConfig){       
        return ( hasDataModelCache() &&
                    (( !RepositoryHelper.ANONYMOUS_REPOSITORY_NAME.equals(RepositoryHelper.getName(repository)) && 
                       RepositoryHelper.isIdenticalWeakCredential(repository, getRepositoryCached())&&                        
                       StringUtils.getNonNullString(getEntityTypeCached()).equals(entityType) && 
                       StringUtils.getNonNullString(getRelationshipsModeCached()).equals(relationshipsMode.getLabel()) || 

                       RepositoryHelper.ANONYMOUS_REPOSITORY_NAME.equals(RepositoryHelper.getName(repository)) && 
                       RepositoryHelper.isIdenticalWeakCredential(repository, getRepositoryCached()) && 
                       StringUtils.getNonNullString(getEntityTypeCached()).equals(entityType) &&
                       StringUtils.getNonNullString(getRelationshipsModeCached()).equals(relationshipsMode.getLabel())&&
                       RepositoryConfigHelper.isIdentical(repositoryConfig, getRepositoryConfigCached() )
                     )
                       
                    ));
    }
   
    // Finds the first free numbered prefix among the field names. It tries "prefix-", then
    // "prefix1-", "prefix2-" and so on, returning the first form that no field name starts with.
    // Example with prefix "EA" and fields "EA-id" and "EA1-name": "EA-" and "EA1-" are taken, so
    // "EA2-" is returned. A data model with no fields returns "EA-" at once.
    protected String getLowestAvailablePrefixNumber(DataModel dataModel, String prefix) {
        int lowestNumber = 0;

        while (true) {
            String lowestMatch;
            // Number zero is written without a digit, so the unnumbered form is tried first.
            if (lowestNumber == 0) {
                lowestMatch = prefix + "-";
            } else {
                lowestMatch = prefix + lowestNumber + "-";
            }

            boolean nameMatched = false;
            for (int i = 0; i < dataModel.getFieldCount(); i++) {
                String fieldName = dataModel.getFieldName(i);
                if (fieldName.startsWith(lowestMatch)) {
                    nameMatched = true;
                    break;
                }
            }
            if (nameMatched) {
                lowestNumber++;
            } else {
                // Not Matched
                return lowestMatch;
            }
        }
    }
   
    private String getDataModelStringCached(){
        return (String)(getFeature()).getProperty(DATA_MOEL_CACHE_PROPERTY);
    }
        
    private void setDataModelStringCached(String dataModelString){
        getFeature().setProperty(DATA_MOEL_CACHE_PROPERTY, dataModelString);
    }
    
    private Structure getRepositoryCached(){
        return (Structure)(getFeature()).getProperty(REPOSITORY_CACHE_PROPERTY);
    }
    
    private Structure getRepositoryConfigCached(){
        return (Structure)(getFeature()).getProperty(REPOSITORY_CONFIG_CACHE_PROPERTY);
    }
    
    private void setRepositoryCached(Structure repository){
        getFeature().setProperty(REPOSITORY_CACHE_PROPERTY, repository);
    }
    
    private String getEntityTypeCached(){
        return (String)getFeature().getProperty(ENTITY_TYPE_CACHE_PROPERTY);
    }
    
    private void setEntityTypeCached(String entitType){
        getFeature().setProperty(ENTITY_TYPE_CACHE_PROPERTY, entitType);
    }
    
    // A missing cached mode reads as the label "None" rather than null, and is compared as that
    // label in validateDataModelCache.
    private String getRelationshipsModeCached(){
        CFEnum relationshipMode= ((CFEnum)(getFeature().getProperty(RELATIONSHIPS_MODE_CACHE_PROPERTY)));
        return relationshipMode!=null?relationshipMode.getLabel():"None";        
    }
    
    private void setRelationshipsModeCached(CFEnum relationshipsMode){
        getFeature().setProperty(RELATIONSHIPS_MODE_CACHE_PROPERTY, relationshipsMode);
    }
    
    private void setRepositoryConfigCached(Structure repositoryConfig){
        getFeature().setProperty(REPOSITORY_CONFIG_CACHE_PROPERTY, repositoryConfig);
    }
       
    // Both null and the empty string count as no cache, which is what resetDataModelCache relies
    // on.
    private boolean hasDataModelCache(){
        String dataModelString = getDataModelString();
        return (dataModelString != null && dataModelString.length() > 0);
    }
    
}
