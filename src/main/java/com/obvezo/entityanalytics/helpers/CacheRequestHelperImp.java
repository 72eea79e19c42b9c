/*
 * A read-through cache over the peer, organised as one pattern repeated for repository names,
 * repositories, features, entity types, datasources and raw datasources: a hitTest method checks
 * the store held by EntityAnalytics, a doRequest method fetches and parses from the peer, update
 * and destroy methods write the result back or clear it, and a get method chains these and returns
 * only valid data or null. Features, entity types, datasources and raw datasources live on a
 * cached Repository, so their fetches return null unless getRepository (or addCacheRepoistory) has
 * cached that repository first. errorMessage is shared state written by the fetch methods and by
 * requestFailed events from the interactor, which the constructor subscribes this object to.
 */
package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityAnalytics;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.config.event.ConfigEventListener;
import com.obvezo.entityanalytics.helpers.requests.G2Request;
import com.obvezo.entityanalytics.helpers.requests.GET_ALL_DSRC_Req;
import com.obvezo.entityanalytics.helpers.requests.GET_ALL_ENT_Req;
import com.obvezo.entityanalytics.helpers.requests.GET_ALL_FEAT_Req;
import com.obvezo.entityanalytics.helpers.requests.GET_ERRLEVEL_Req;
import com.obvezo.entityanalytics.interaction.EntityAnalyticsInteractor;
import com.obvezo.entityanalytics.peer.EntityAnalyticsPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.RequestEvent;
import com.obvezo.entityanalytics.util.RequestListener;
import com.obvezo.framework.common.core.Structure;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Common\r\n\r\n\u00a9 Copyright Example Vendor Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class CacheRequestHelperImp implements CacheRequestHelper, RequestListener {

    /**
     * Set once by the constructor; it supplies both the EntityAnalytics cache store and the
     * interactor, so every accessor below depends on it being non-null.
     */
    private EntityAnalyticsPeer peer;

    public EntityAnalyticsPeer getPeer() {
        return peer;
    }

    protected EntityAnalytics getEntityAnalytics() {
        return getPeer().getEntityAnalytics();
    }

    protected EntityAnalyticsInteractor getInteractor() {
        return getPeer().getInteractor();
    }

    public CacheRequestHelperImp(EntityAnalyticsPeer peer) {
        this.peer = peer;
        // Must follow the assignment on the line above, because getInteractor reads the peer;
        // registering here is what routes requestFailed events into onRequestEvent.
        getInteractor().addRequestListener(this);
    }

    public void addCacheEventListenner(ConfigEventListener l) {
        getEntityAnalytics().addEntityAnalyticsEventListener(l);
    }

    public void removeCacheEventListener(ConfigEventListener l) {
        getEntityAnalytics().removeEntityAnalyticsEventListener(l);
    }

    /**
     * These only pass listeners through to the interactor; the constructor uses the same call to
     * register this helper.
     */
    public void addRequestListener(RequestListener l) {
        getInteractor().addRequestListener(l);
    }

    public void removeRequestListener(RequestListener l) {
        getInteractor().removeRequestListener(l);
    }

    public boolean hitTestRepositoryNames() {
        // returns false if cache is empty
        return (getEntityAnalytics().getRepositoryNames() != null);
    }


    /**
     * Goes straight to the peer and neither reads nor writes the cache; getRepoistoryNames is the
     * caching entry point.
     */
    public List<String> doRequestRepositoryNames() {
        return getPeer().getRepositoryNames();
    }


    public List<String> getCacheRepositoryNames() {
        return getEntityAnalytics().getRepositoryNames();
    }

    /**
     * An invalid list is ignored, so the cache keeps whatever it held before rather than being
     * overwritten.
     */
    public void updateCacheRepositoryNames(List<String> cache) {
        if (EntityAnalytics.isValidRepositoryNames(cache)) {
            getEntityAnalytics().setRepoistoryNames(cache);
        }
    }

    /**
     * Setting null is what makes hitTestRepositoryNames report a miss, so the next
     * getRepoistoryNames call fetches again.
     */
    public void destroyCacheRepositoryNames() {
        getEntityAnalytics().setRepoistoryNames(null);
    }

    /**
     * Trace: on the first call the cache is null, the peer is asked, and a valid list is stored
     * and returned; a second call finds it cached and skips the peer. An invalid fetch clears the
     * cache and returns null, and the final check also turns an invalid cached value into null.
     */
    public List<String> getRepoistoryNames() {
        List<String> names;
        if (!hitTestRepositoryNames()) {
            names = doRequestRepositoryNames();
            if (EntityAnalytics.isValidRepositoryNames(names)) {
                updateCacheRepositoryNames(names);
            } else {
                destroyCacheRepositoryNames();
            }
        } else {
            names = getCacheRepositoryNames();
        }
        if (EntityAnalytics.isValidRepositoryNames(names)) {
            return names;
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // repositories
    ///////////////////////////////////////////////////////////////////////////////////
    public boolean hitTestRepository(Structure credential) {
        // An empty credential short-circuits, so containsRepository is never asked about it and
        // the lookup counts as a miss.
        return (!RepositoryHelper.isEmptyCredential(credential) && getEntityAnalytics().containsRepository(credential));
    }

    public boolean hitTestRepository(String id) {
        return (getEntityAnalytics().containsRepository(id));
    }

    /**
     * Builds a repository in four dependent peer calls (config, datasource counts, external flag,
     * entity-resolution rules level); the first failing step returns null with the peer's message
     * in errorMessage, and later steps are skipped.
     */
    public Repository doRequestRepository(Structure credential) {


        String xml = getPeer().getRepoistoryConfig(credential);
        // An empty string is the peer's failure signal for the config fetch.
        if (xml.length() == 0) {
            errorMessage = getPeer().getErrorMessage();
            return null;
        }

        try {
            Repository newRepository = RepositoryHelper.parseRepository(credential, xml);
            if (newRepository != null) {
                // count cache
                xml = getPeer().getDatasourceCounts(credential);
                if (xml == null || xml.length() == 0) {
                    errorMessage = getPeer().getErrorMessage();
                    return null;
                }
                // Writes record counts into the raw datasources already attached to the parsed
                // repository, so they arrive pre-counted.
                RawDataSourceHelper.parseRecordCount(newRepository.getRawDatasources(), xml);
                // external cache
                String repositoryName = RepositoryHelper.getName(credential);
                // The external flag is looked up by the repository name taken from the credential,
                // not by the credential itself; null means the peer call failed.
                Boolean external = getPeer().isExternalRepository(repositoryName);
                if (external == null) {
                    errorMessage = getPeer().getErrorMessage();
                    return null;
                }
                newRepository.setExternal(external);

                // er rules level
                G2Request request = new GET_ERRLEVEL_Req(getPeer(), credential);
                request.doRequest();
                // Only success and warning accept the repository; any other code falls through to
                // the null return below.
                switch (request.getCode()) {
                    case success:
                    case warning:
                        // Rules level and relationship setting both come from the same request
                        // result; errorMessage is still copied from the peer so a warning message
                        // stays readable after a successful return.
                        newRepository.setERRulesLevel(RepositoryHelper.parseGetERRulesLevel(request.getResult()),
                                RepositoryHelper.parseGetERRulesEnableRelationships(request.getResult()));
                        errorMessage = getPeer().getErrorMessage();
                        return newRepository;
                }
                errorMessage = getPeer().getErrorMessage();
                return null;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Reached only when parsing produced no repository or threw; errorMessage is cleared so a
        // message from an earlier call is not reported for this one.
        errorMessage = null;
        return null;
    }


    /**
     * Fetches the raw config and passes it through exportRepositoryConfig; the cache is not
     * touched, and a parser configuration failure yields null.
     */
    public String doRequestRepositoryConfig(Structure credential) {
        String configXML = getPeer().getRepoistoryConfig(credential);
        try {
            configXML = RepositoryHelper.exportRepositoryConfig(configXML);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            configXML = null;
        }
        return configXML;
    }

    /**
     * Pushes the new config, then re-reads it from the peer and parses it, so the returned
     * repository reflects what the peer now holds. The result is not cached, the external flag and
     * rules level are not set, and errorMessage is left unchanged; callers must cache it
     * themselves if needed.
     */
    public Repository doUpdateRepository(Structure credential, String config_xml) {
        Repository result = null;
        String configXML = getPeer().updateRepositoryConfig(credential, config_xml);
        if (configXML.length() == 0) {
            return null;
        }
        configXML = getPeer().getRepoistoryConfig(credential);
        if (configXML.length() == 0) {
            return null;
        }
        try {
            Repository r = RepositoryHelper.parseRepository(credential, configXML);
            // count cache
            configXML = getPeer().getDatasourceCounts(credential);
            // Missing counts are tolerated here: the repository is returned without them rather
            // than rejected.
            if (r != null && configXML.length() != 0) {
                RawDataSourceHelper.parseRecordCount(r.getRawDatasources(), configXML);
            }
            return r;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Repository getCacheRepository(Structure credential) {
        return getEntityAnalytics().getRepository(credential);
    }

    public Repository getCacheRepository(String id) {
        return getEntityAnalytics().getRepository(id);
    }

    public List<Structure> getCacheRepositories() {
        return getEntityAnalytics().getRepositories();
    }

    public List<String> getCacheRepositoryIds() {
        return getEntityAnalytics().getRepositoryIDs();
    }


    /**
     * Repositories that fail isValidRepository are silently not cached.
     */
    public void addCacheRepoistory(Repository repository) {
        if (EntityAnalytics.isValidRepository(repository)) {
            getEntityAnalytics().addRepository(repository);
        }
    }

    public void destroyCacheRepository(Structure credential) {
        getEntityAnalytics().removeRepository(credential);
    }

    /**
     * Same read-through shape as getRepoistoryNames: on a miss the repository is fetched and
     * cached, and a failed fetch removes any entry stored under this credential so no invalid one
     * remains.
     */
    public Repository getRepository(Structure credential) {
        Repository repository;
        if (!hitTestRepository(credential)) {
            repository = doRequestRepository(credential);
            if (EntityAnalytics.isValidRepository(repository)) {
                addCacheRepoistory(repository);
            } else {
                destroyCacheRepository(credential);
            }
        } else {
            repository = getCacheRepository(credential);
        }
        if (EntityAnalytics.isValidRepository(repository)) {
            return repository;
        }
        return null;
    }

    /**
     * A missing repository counts as a feature miss, which sends getFeatures to doRequestFeatures;
     * that call then also returns null because the repository is still not cached.
     */
    public boolean hitTestFeatures(Structure credential) {
        if (!hitTestRepository(credential)) {
            return false;
        }

        return (getCacheRepository(credential).getFeatures() != null);
    }

    /**
     * Fetches only for a repository already in the cache. Success and warning parse the result;
     * error returns null with the request's message; any other code, or an uncached repository,
     * returns null with errorMessage cleared.
     */
    public List<Feature> doRequestFeatures(Structure credential) {
        if (hitTestRepository(credential)) {

            GET_ALL_FEAT_Req request = new GET_ALL_FEAT_Req(getPeer(), credential);
            request.doRequest();
            List<Feature> features = null;
            switch (request.getCode()) {
                case success:
                case warning:
                    features = FeatureHelper.parseFeatures(request.getResult());
                    errorMessage = request.getErrorMessage();
                    return features;
                case error:
                    errorMessage = request.getErrorMessage();
                    return features;

            }
        }
        errorMessage = null;
        return null;
    }

    public List<Feature> getCacheFeatures(Structure credential) {
        // Reads the repository without a hit test; getFeatures calls this only after
        // hitTestFeatures confirmed the repository is cached.
        return getEntityAnalytics().getRepository(credential).getFeatures();
    }

    public List<String> getCacheFeatureNames(Structure credential) {
        return getCacheRepository(credential).getFeatureNames();
    }

    public Map<String, Feature> getCacheFeatureMap(Structure credential) {
        return getCacheRepository(credential).getFeatureMap();
    }

    /**
     * An invalid list is ignored; when getFeatures calls this, a valid list implies
     * doRequestFeatures ran, and that required the repository to be cached.
     */
    public void updateCacheFeatures(Structure credential, List<Feature> features) {
        if (EntityAnalytics.isValidFeatures(features)) {
            getEntityAnalytics().getRepository(credential).setFeatures(features);
        }
    }

    public void destroyCacheFeature(Structure credential) {
        // A repository that is not cached has nothing to clear.
        if (hitTestRepository(credential)) {
            getCacheRepository(credential).setFeatures(null);
        }
    }

    /**
     * getFeatures fills the cache as a side effect; the names are then read from the cached
     * repository, not from the returned list.
     */
    public List<String> getFeatureNames(Structure credential) {
        // hit testing
        if (getFeatures(credential) != null) {
            return getCacheFeatureNames(credential);
        }
        return null;
    }

    public Map<String, Feature> getFeatureMap(Structure credential) {
        // hit testing
        if (getFeatures(credential) != null) {
            return getCacheFeatureMap(credential);
        }
        return null;
    }

    /**
     * On a miss, a valid fetched list is stored on the cached repository, and an invalid one
     * clears that field so the next call fetches again.
     */
    public List<Feature> getFeatures(Structure credential) {
        List<Feature> features;
        if (!hitTestFeatures(credential)) {
            features = doRequestFeatures(credential);
            if (EntityAnalytics.isValidFeatures(features)) {
                updateCacheFeatures(credential, features);
            } else {
                destroyCacheFeature(credential);
            }
        } else {
            features = getCacheFeatures(credential);
        }
        if (EntityAnalytics.isValidFeatures(features)) {
            return features;
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // EntityTypes

    public boolean hitTestEnityTypes(Structure credential) {
        // The repository must be cached before entity types can be held on it.
        if (!hitTestRepository(credential)) {
            return false;
        }

        return (getCacheRepository(credential).getEntityTypes() != null);
    }

    /**
     * The cached repository is passed to the parser along with the result, unlike features, which
     * are parsed from the result alone.
     */
    public List<EntityType> doRequestEntityTypes(Structure credential) {
        if (hitTestRepository(credential)) {
            Repository repository = getCacheRepository(credential);
            GET_ALL_ENT_Req request = new GET_ALL_ENT_Req(getPeer(), credential);
            request.doRequest();
            List<EntityType> entityTypes = null;
            switch (request.getCode()) {
                case success:
                case warning:
                    entityTypes = EntityTypeHelper.parseEntityTypes(repository, request.getResult());
                    errorMessage = request.getErrorMessage();
                    return entityTypes;
                case error:
                    errorMessage = request.getErrorMessage();
                    return entityTypes;
            }
        }
        errorMessage = null;
        return null;
    }

    public List<EntityType> getCacheEntityTypes(Structure credential) {
        return getCacheRepository(credential).getEntityTypes();
    }

    public List<String> getCacheEntityTypeNames(Structure credential) {
        return getCacheRepository(credential).getEntityTypeNames();
    }

    public Map<String, EntityType> getCacheEntityTypeMap(Structure credential) {
        return getCacheRepository(credential).getEntityTypeMap();
    }

    /**
     * Invalid lists leave the existing entity types untouched.
     */
    public void updateCacheEntityType(Structure credential, List<EntityType> entityTypes) {
        if (EntityAnalytics.isValidEntityTypes(entityTypes)) {
            getCacheRepository(credential).setEntityTypes(entityTypes);
        }
    }


    public void destroyCacheEntityTypes(Structure credential) {
        if (hitTestRepository(credential)) {
            getCacheRepository(credential).setEntityTypes(null);
        }

    }

    /**
     * Same read-through pattern as getFeatures, applied to the entity types held on the cached
     * repository.
     */
    public List<EntityType> getEntityTypes(Structure credential) {
        List<EntityType> entityTypes;
        if (!hitTestEnityTypes(credential)) {
            entityTypes = doRequestEntityTypes(credential);
            if (EntityAnalytics.isValidEntityTypes(entityTypes)) {
                updateCacheEntityType(credential, entityTypes);
            } else {
                destroyCacheEntityTypes(credential);
            }
        } else {
            entityTypes = getCacheEntityTypes(credential);
        }
        if (EntityAnalytics.isValidEntityTypes(entityTypes)) {
            return entityTypes;
        }
        return null;
    }

    public List<String> getEntityTypeNames(Structure credential) {
        // hit testing
        if (getEntityTypes(credential) != null) {
            return getCacheEntityTypeNames(credential);
        }
        return null;
    }

    public Map<String, EntityType> getEntityTypeMap(Structure credential) {
        // hit testing
        if (getEntityTypes(credential) != null) {
            return getCacheEntityTypeMap(credential);

        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Datasources apis
    ////////////////////////////////////////////////////////////////////////////////
    public boolean hitTestDatasources(Structure credential) {
        if (!hitTestRepository(credential)) {
            return false;
        }
        return (getCacheRepository(credential).getDatasouces() != null);
    }

    /**
     * Unlike the other fetches, this one never writes errorMessage; an uncached repository or
     * empty XML both return null.
     */
    public List<Datasource> doRequestDatasources(Structure credential) {
        if (hitTestRepository(credential)) {
            Repository r = getCacheRepository(credential);
            String xml = getPeer().getRepositoryDatasources(credential);
            if (xml.length() != 0) {
                // The cached repository is passed to the parser together with the XML.
                return DataSourceHelper.parseDatasources(r, xml);
            }
        }
        return null;
    }

    public List<Datasource> getCacheDatasouces(Structure credential) {
        return getCacheRepository(credential).getDatasouces();
    }

    public Map<String, Datasource> getCacheDatasourceMap(Structure credential) {
        return getCacheRepository(credential).getDatasourceMap();
    }

    public void updateCacheDatasources(Structure credential, List<Datasource> datasources) {
        if (EntityAnalytics.isValidDatasources(datasources)) {
            getCacheRepository(credential).setDatasources(datasources);
        }
    }


    public void destroyCacheDatasources(Structure credential) {
        if (hitTestRepository(credential)) {
            getCacheRepository(credential).setDatasources(null);
        }
    }

    public List<String> getCacheDatasourceNames(Structure credential) {
        return getCacheRepository(credential).getDatasourceNames();
    }

    /**
     * Same read-through pattern; a failed fetch clears the datasources field only if the
     * repository is cached.
     */
    public List<Datasource> getDatasources(Structure credential) {
        List<Datasource> datasources;
        if (!hitTestDatasources(credential)) {
            datasources = doRequestDatasources(credential);
            if (EntityAnalytics.isValidDatasources(datasources)) {
                updateCacheDatasources(credential, datasources);
            } else {
                destroyCacheDatasources(credential);
            }
        } else {
            datasources = getCacheDatasouces(credential);
        }
        if (EntityAnalytics.isValidDatasources(datasources)) {
            return datasources;
        }
        return null;
    }

    public List<String> getDatasourceNames(Structure credential) {
        // hit testing
        if (getDatasources(credential) != null) {
            return getCacheDatasourceNames(credential);
        }
        return null;
    }

    public Map<String, Datasource> getDatasourceMap(Structure credential) {
        // hit testing
        if (getDatasources(credential) != null) {
            return getCacheDatasourceMap(credential);
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Raw Datasources apis
    ////////////////////////////////////////////////////////////////////////////////
    public boolean hitTestRawDatasources(Structure credential) {
        // getRepository runs only after the repository hit test passes, so it takes its cache
        // branch and makes no peer call.
        return hitTestRepository(credential) && (getRepository(credential).getRawDatasources() != null);
    }

    /**
     * Both the raw datasource list and the record counts must be fetched; on success errorMessage
     * is cleared, unlike doRequestFeatures. A success or warning whose counts come back empty
     * falls out of the switch and returns null with the request's message.
     */
    public List<RawDatasource> doRequestRawDatasources(Structure credential) {
        if (hitTestRepository(credential)) {
            GET_ALL_DSRC_Req request = new GET_ALL_DSRC_Req(getPeer(), credential);
            request.doRequest();
            List<RawDatasource> rawDataSource = null;
            switch (request.getCode()) {
                case success:
                case warning:
                    rawDataSource = RawDataSourceHelper.parseRawDataSources(request.getResult());
                    String xml = getPeer().getDatasourceCounts(credential);
                    if (xml.length() != 0) {
                        // Counts are merged into the freshly parsed list before it is returned;
                        // doRequestRepository fills the same counts when the repository is first
                        // loaded.
                        RawDataSourceHelper.parseRecordCount(rawDataSource, xml);
                        errorMessage = null;
                        return rawDataSource;
                    }
            }
            errorMessage = request.getErrorMessage();
            return null;
        }
        errorMessage = null;
        return null;
    }

    public List<RawDatasource> getCacheRawDatasouces(Structure credential) {
        return getCacheRepository(credential).getRawDatasources();
    }

    public List<String> getCacheRawDatasourceNames(Structure credential) {
        return getCacheRepository(credential).getRawDatasourceNames();
    }

    public Map<String, RawDatasource> getCacheRawDatasourceMap(Structure credential) {
        return getCacheRepository(credential).getRawDatasourceMap();
    }

    /**
     * Unlike the other update methods this does no validity check; getRawDatasources calls it only
     * after isValidRawDatasources passed.
     */
    public void updateCacheRawDatasources(Structure credential, List<RawDatasource> rawDatasources) {
        getCacheRepository(credential).setRawDatasources(rawDatasources);
    }


    public void destroyCacheRawDatasources(Structure credential) {
        if (hitTestRepository(credential)) {
            getCacheRepository(credential).setRawDatasources(null);
        }
    }

    /**
     * Raw datasources are normally already present from doRequestRepository, so this usually takes
     * the cache branch; a fetch happens only when that field was null.
     */
    public List<RawDatasource> getRawDatasources(Structure credential) {
        List<RawDatasource> rawDatasources;
        if (!hitTestRawDatasources(credential)) {
            rawDatasources = doRequestRawDatasources(credential);
            if (EntityAnalytics.isValidRawDatasources(rawDatasources)) {
                updateCacheRawDatasources(credential, rawDatasources);
            } else {
                destroyCacheRawDatasources(credential);
            }
        } else {
            rawDatasources = getCacheRawDatasouces(credential);
        }
        if (EntityAnalytics.isValidRawDatasources(rawDatasources)) {
            return rawDatasources;
        }
        return null;
    }

    public List<String> getRawDatasourceNames(Structure credential) {
        // hit testing
        if (getRawDatasources(credential) != null) {
            return getCacheRawDatasourceNames(credential);
        }
        return null;
    }

    public Map<String, RawDatasource> getRawDatasourceMap(Structure credential) {
        // hit testing
        if (getRawDatasources(credential) != null) {
            return getCacheRawDatasourceMap(credential);
        }
        return null;
    }

    //////////////////////////////////////////////////////////////
    // listener
    //////////////////////////////////////////////////////////////
    private String errorMessage = null;

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onRequestEvent(RequestEvent event) {
        // Only requestFailed is handled, copying the interactor's message; every other event type
        // is ignored.
        switch (event.getType()) {
            case requestFailed:
                errorMessage = getInteractor().getErrorMessage();
                break;
        }
    }
}
