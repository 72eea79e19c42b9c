package com.obvezo.entityanalytics.helpers;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.config.event.ConfigEventListener;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.RequestListener;
import com.obvezo.framework.common.core.Structure;

import java.util.List;
import java.util.Map;

/**
 * CacheRequestHelper provides methods for retrieving or requesting a repository
 * object. This basically checks the availability of the requested object.
 *
 */
@Copyright(value = "\r\n\r\n" +
		"Licensed Materials - Property of Acme Labs\r\n\r\n" +
		"Acme Labs Products: Modeler Common\r\n\r\n" +
		"\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Acme Labs.\r\n\r\n")
public interface CacheRequestHelper {

	/**
	 * Adds a listener for configuration events of the cache.
	 *
	 * @param listener
	 *            - the listener to be added
	 */
	public void addCacheEventListenner(ConfigEventListener listener);

	/**
	 * Removes a listener for configuration events of the cache.
	 *
	 * @param listener
	 *            - the listener to be removed
	 */
	public void removeCacheEventListener(ConfigEventListener listener);

	/**
	 * Adds a request listener
	 *
	 * @param listener
	 *            - the listener to be added
	 */
	public void addRequestListener(RequestListener listener);

	/**
	 * Removes a request listener
	 *
	 * @param listener
	 *            - the listener to be removed
	 */
	public void removeRequestListener(RequestListener listener);

	/**
	 * Indicates whether the cache has repository names available
	 *
	 * @return true if cache has repository names available
	 */
	public boolean hitTestRepositoryNames();

	/**
	 * Makes a request for repository names
	 *
	 * @return repository names
	 */
	public List<String> doRequestRepositoryNames();

	/**
	 * Returns the cached repository names
	 *
	 */
	public List<String> getCacheRepositoryNames();

	/**
	 * Updates the cache with a new variant of repository names.
	 *
	 * @param repositoryNames
	 *            - repository names
	 */
	public void updateCacheRepositoryNames(List<String> repositoryNames);

	/**
	 * Clears the cache repository names
	 *
	 */
	public void destroyCacheRepositoryNames();

	/**
	 * Returns the repository names.
	 *
	 */
	public List<String> getRepoistoryNames();

	/**
	 * Returns the cached repositories
	 *
	 */
	public List<Structure> getCacheRepositories();

	/**
	 * Returns the ids of the cached repositories
	 *
	 */
	public List<String> getCacheRepositoryIds();

	/**
	 * Indicates whether the cache has a repository available
	 *
	 * @param credential
	 *            - Credential type structure of the repository.
	 * @return true if cache has a repository available
	 */
	public boolean hitTestRepository(Structure credential);

	/**
	 * Indicates whether the cache has a repository available
	 *
	 * @param repositoryName
	 *            - Repository name
	 * @return true if cache has a repository available
	 */
	public boolean hitTestRepository(String repositoryName);

	/**
	 * Makes a request for a repository
	 *
	 * @param credential
	 *            - Credential of type structure of the repository.
	 * @return repository
	 */
	public Repository doRequestRepository(Structure credential);

	/**
	 * Makes a request for a repository
	 *
	 * @param credential
	 *            - Credential of type structure of the repository.
	 * @return String representation of repository
	 */
	public String doRequestRepositoryConfig(Structure credential);

	/**
	 * Updates a repository from its string representation
	 *
	 * @param credential
	 *            - Credential of type structure of the repository.
	 * @param repository
	 *            - String representation of repository
	 * @return repository
	 */
	public Repository doUpdateRepository(Structure credential, String repository);

	/**
	 * Retrieves a repository from the cache
	 *
	 * @param credential
	 *            - Credential of type structure of the repository.
	 * @return repository
	 */
	public Repository getCacheRepository(Structure credential);

	/**
	 * Retrieves a repository from the cache
	 *
	 * @param repositoryName
	 *            - Repository name
	 * @return repository
	 */
	public Repository getCacheRepository(String repositoryName);

	/**
	 * Inserts a repository into the cache
	 *
	 * @param repository
	 *            a repository
	 */
	public void addCacheRepoistory(Repository repository);

	/**
	 * Removes a repository from the cache
	 *
	 * @param credential
	 *            - Credential of type structure of the repository.
	 */
	public void destroyCacheRepository(Structure credential);

	/**
	 * Returns a repository
	 *
	 */
	public Repository getRepository(Structure credential);

	/**
	 * Indicates whether the features list in cache is available
	 *
	 */
	public boolean hitTestFeatures(Structure credential);

	/**
	 * Makes a request for a list of features for repository
	 *
	 * @return list of features
	 */
	public List<Feature> doRequestFeatures(Structure credential);

	/**
	 * Retrieves the cached repository features
	 *
	 * @return list of repository features
	 */
	public List<Feature> getCacheFeatures(Structure credential);

	/**
	 * Returns cached feature names
	 *
	 */
	public List<String> getCacheFeatureNames(Structure credential);

	/**
	 *
	 * Returns a map of cached repository features
	 *
	 * @return map of cached features indexed by name
	 */
	public Map<String, Feature> getCacheFeatureMap(Structure credential);

	/**
	 * Updates the cached repository features
	 *
	 * @param features
	 *            - list of repository features
	 */
	public void updateCacheFeatures(Structure credential, List<Feature> features);

	/**
	 * Destroy cached repository features
	 */
	public void destroyCacheFeature(Structure credential);

	/**
	 * Returns repository features
	 *
	 */
	public List<Feature> getFeatures(Structure credential);

	/**
	 * Returns repository feature names
	 *
	 */
	public List<String> getFeatureNames(Structure credential);

	/**
	 * Returns a map of repository features
	 *
	 */
	public Map<String, Feature> getFeatureMap(Structure credential);

	/**
	 * Indicates whether the entity type in cache is available
	 *
	 */
	public boolean hitTestEnityTypes(Structure credential);

	/**
	 * Makes a request for a list of entity types for repository
	 *
	 * @return list of entity types
	 */
	public List<EntityType> doRequestEntityTypes(Structure credential);

	/**
	 * Retrieves the cached repository entity types
	 *
	 * @return list of repository entity types
	 */
	public List<EntityType> getCacheEntityTypes(Structure credential);

	/**
	 * Returns cached entity type names
	 *
	 */
	public List<String> getCacheEntityTypeNames(Structure credential);

	/**
	 *
	 * Returns a map of cached repository entity types
	 *
	 * @return map of cached entity types indexed by name
	 */
	public Map<String, EntityType> getCacheEntityTypeMap(Structure credential);

	/**
	 * Updates the cached repository entity types
	 *
	 * @param entityTypes
	 *            - list of repository entity types
	 */
	public void updateCacheEntityType(Structure credential,
			List<EntityType> entityTypes);

	/**
	 * Destroy cached repository entity types
	 */
	public void destroyCacheEntityTypes(Structure credential);

	/**
	 * Returns repository entity types
	 *
	 */
	public List<EntityType> getEntityTypes(Structure credential);

	/**
	 * Returns entity type names
	 *
	 */
	public List<String> getEntityTypeNames(Structure credential);

	/**
	 *
	 * Returns a map of repository entity types
	 *
	 * @return map of entity types indexed by name
	 */
	public Map<String, EntityType> getEntityTypeMap(Structure credential);

	/**
	 * Indicates whether the datasources in cache is available
	 *
	 */
	public boolean hitTestDatasources(Structure credential);

	/**
	 * Makes a request for a list of datasources for repository
	 *
	 * @return list of datasources
	 */
	public List<Datasource> doRequestDatasources(Structure credential);

	/**
	 * Retrieves the cached repository datasources
	 *
	 * @return list of datasources
	 */
	public List<Datasource> getCacheDatasouces(Structure credential);

	/**
	 * Returns cached datasource names
	 *
	 */
	public List<String> getCacheDatasourceNames(Structure credential);

	/**
	 *
	 * Returns a map of cached repository datasources
	 *
	 * @return map of cached datasources indexed by name
	 */
	public Map<String, Datasource> getCacheDatasourceMap(Structure credential);

	/**
	 * Updates the cached datasources
	 *
	 * @param datasources
	 *            - list of datasources
	 */
	public void updateCacheDatasources(Structure credential,
			List<Datasource> datasources);

	/**
	 * Destroy cached datasources
	 */
	public void destroyCacheDatasources(Structure credential);

	/**
	 * Returns repository datasources
	 *
	 */
	public List<Datasource> getDatasources(Structure credential);

	/**
	 * Returns datasource names
	 *
	 */
	public List<String> getDatasourceNames(Structure credential);

	/**
	 * Returns a map of repository datasources
	 *
	 */
	public Map<String, Datasource> getDatasourceMap(Structure credential);

	/**
	 * Indicates whether the raw datasources in cache is available
	 *
	 */
	public boolean hitTestRawDatasources(Structure credential);

	/**
	 * Makes a request for a list of raw datasources for repository
	 *
	 * @return list of raw datasources
	 */
	public List<RawDatasource> doRequestRawDatasources(Structure credential);

	/**
	 * Retrieves the cached repository raw datasources
	 *
	 * @return list of raw datasources
	 */
	public List<RawDatasource> getCacheRawDatasouces(Structure credential);

	/**
	 * Returns cached raw datasource names
	 *
	 */
	public List<String> getCacheRawDatasourceNames(Structure credential);

	/**
	 *
	 * Returns a map of cached repository raw datasources
	 *
	 * @return map of cached raw datasources indexed by name
	 */
	public Map<String, RawDatasource> getCacheRawDatasourceMap(
			Structure credential);

	/**
	 * Updates the cached raw datasources
	 *
	 * @param rawDatasources
	 *            - list of raw datasources
	 */
	public void updateCacheRawDatasources(Structure credential,
			List<RawDatasource> rawDatasources);

	/**
	 * Destroy cached raw datasources
	 */
	public void destroyCacheRawDatasources(Structure credential);

	/**
	 * Returns repository raw datasources
	 *
	 */
	public List<RawDatasource> getRawDatasources(Structure credential);

	/**
	 * Returns raw datasource names
	 *
	 */
	public List<String> getRawDatasourceNames(Structure credential);

	/**
	 * Returns a map of repository raw datasources
	 *
	 */
	public Map<String, RawDatasource> getRawDatasourceMap(Structure credential);

	/**
	 * Get error message
	 *
	 */
	public String getErrorMessage();

}
