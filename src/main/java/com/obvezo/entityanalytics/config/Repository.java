/*
 * Holds the configuration one credential sees: features, datasources, raw datasources, entity
 * types, entity classes, feature classes and an ER rules level. For features, datasources, raw
 * datasources and entity types it keeps the list as given plus a name list and a name-keyed map.
 * Each setter rebuilds those indexes from scratch, and the add, delete and update methods keep all
 * three in step. When an event support is attached, every change to these four kinds posts an
 * update event carrying the credential to the Swing event thread. clone() gives a detached deep
 * copy with its own indexes and no event support.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.config.event.ConfigEventSupport;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Analytics Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class Repository implements Cloneable {

	/**
	 * Null means changes fire no events; clone() sets it to null so a copy stays silent.
	 */
	private ConfigEventSupport cacheEventSupport = null;
	/**
	 * Set only by the constructor and passed to every fired event so listeners can tell which
	 * repository changed.
	 */
	private Structure credential;

	public void setRepositoryEventSupport(
			ConfigEventSupport repositoryEventSupport) {
		this.cacheEventSupport = repositoryEventSupport;
	}

	public Structure getCredential() {
		return credential;
	}

	public Repository(Structure credential) {
		this.credential = credential;
	}

	private boolean external = false;

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	/**
	 * Stays null until setFeatures is given a list; setFeatures stores that list itself, so the
	 * add, delete and update methods later change the caller's list.
	 */
	private List<Feature> features = null;
	/**
	 * Hold only non-derived features, while hiddenFeatureNames holds only the names of derived
	 * ones.
	 */
	private List<String> featureNames = new ArrayList<String>();
	private Map<String, Feature> featureMap = new HashMap<String, Feature>();
	private List<String> hiddenFeatureNames = new ArrayList<String>();

	/**
	 * Not synchronized and returns the live list, so changes by the caller reach this index
	 * directly.
	 */
	public List<String> getHiddenFeatureNames() {
	    return this.hiddenFeatureNames;
	}
	
	/**
	 * The lock only guards reading the reference; the returned map is the live index, not a copy.
	 */
	public synchronized Map<String, Feature> getFeatureMap() {
		return this.featureMap;
	}

	public synchronized List<String> getFeatureNames() {
		return this.featureNames;
	}

	/**
	 * Duplicate names are listed once, but the map keeps the last feature seen. For example, A,
	 * derived B and another feature named A give names [A], map A to the second A, hidden [B],
	 * while the features list still holds all three. A null list just empties the indexes.
	 */
	public synchronized void setFeatures(List<Feature> features) {
		this.featureNames.clear();
		this.featureMap.clear();
		this.features = features;
		this.hiddenFeatureNames.clear();
		if (features != null) {
			for (Feature feature : features) {
				String name = feature.getName();
				// Derived features get no map entry, so getFeature returns null for them.
				if(!feature.isDerived()){
					if (!this.featureNames.contains(name)) {
						this.featureNames.add(name);
					}
					this.featureMap.put(name, feature);
				}else{
				    if(!hiddenFeatureNames.contains(name)) {
				        hiddenFeatureNames.add(name);
				    }
				}
			}
		}

		// The event runs later on the Swing event thread, after this method has returned; the
		// credential is copied to a final local for the Runnable.
		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryFeatureUpdated(credential);
				}
			});
		}
	}

	/**
	 * Needs features to be non-null and modifiable, or features.add throws. Unlike setFeatures, it
	 * neither skips duplicate names nor checks isDerived, so an existing name is listed twice and
	 * its map entry is replaced.
	 */
	public void addFeature(Feature feature) {
		String name = feature.getName();
		this.featureNames.add(name);
		this.features.add(feature);
		this.featureMap.put(name, feature);
		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryFeatureUpdated(credential);
				}
			});
		}
	}

	/**
	 * The feature removed from the list is the one the map held for that name. The event fires
	 * even when the name was not present.
	 */
	public void delFeature(String featureName) {
		if (this.featureNames.contains(featureName)) {
			Feature feature = this.featureMap.get(featureName);
			this.featureNames.remove(featureName);
			this.featureMap.remove(featureName);
			this.features.remove(feature);
		}
		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryFeatureUpdated(credential);
				}
			});
		}
	}

	/**
	 * The old feature leaves only if its name is indexed, but the new one is always appended.
	 * Renaming "age" to "years" therefore moves the name from its slot to the end of featureNames.
	 * If the old name is absent, this acts as an add.
	 */
	public void updateFeature(Feature oldFeature, Feature newFeature) {
		String oldFeatureName = oldFeature.getName();
		String newFeatureName = newFeature.getName();
		if (this.featureNames.contains(oldFeatureName)) {
			this.featureNames.remove(oldFeatureName);
			this.featureMap.remove(oldFeatureName);
			this.features.remove(oldFeature);
		}

		this.featureNames.add(newFeatureName);
		this.features.add(newFeature);
		this.featureMap.put(newFeatureName, newFeature);

		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryFeatureUpdated(credential);
				}
			});
		}
	}

	public synchronized List<Feature> getFeatures() {
		return this.features;
	}

	/**
	 * Returns null for unknown names and for derived features.
	 */
	public Feature getFeature(String name) {
		return this.featureMap.get(name);
	}

	private List<Datasource> datasources = null;
	private List<String> datasourceNames = new ArrayList<String>();
	private Map<String, Datasource> datasourceMap = new HashMap<String, Datasource>();

	public synchronized List<String> getDatasourceNames() {
		return this.datasourceNames;
	}

	public synchronized Map<String, Datasource> getDatasourceMap() {
		return this.datasourceMap;
	}

	/**
	 * Same rebuild as setFeatures without the derived split: a duplicate name is listed once and
	 * the last datasource wins in the map. It fires the datasource event.
	 */
	public synchronized void setDatasources(List<Datasource> datasources) {
		this.datasourceNames.clear();
		this.datasourceMap.clear();
		this.datasources = datasources;
		if (datasources != null) {
			for (Datasource datasouce : datasources) {
				String name = datasouce.getName();
				if (!this.datasourceNames.contains(name)) {
					this.datasourceNames.add(name);
				}
				this.datasourceMap.put(name, datasouce);
			}
		}
		if(this.cacheEventSupport != null){
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
					.fireRepositoryDatasourceUpdated(credential);
				}
			});
		}
	}

	/**
	 * Returns the list exactly as last passed in, null included.
	 */
	public synchronized List<Datasource> getDatasouces() {
		return this.datasources;
	}

	private List<RawDatasource> rawDatasources = null;
	private List<String> rawDatasourceNames = new ArrayList<String>();
	private Map<String, RawDatasource> rawDatasourceMap = new HashMap<String, RawDatasource>();

	public synchronized Map<String, RawDatasource> getRawDatasourceMap() {
		return this.rawDatasourceMap;
	}

	public synchronized List<String> getRawDatasourceNames() {
		return this.rawDatasourceNames;
	}
	
	/**
	 * Same rebuild rule as setDatasources, but fires the raw datasource event.
	 */
	public synchronized void setRawDatasources(List<RawDatasource> rawDatasources) {
		this.rawDatasourceNames.clear();
		this.rawDatasourceMap.clear();
		this.rawDatasources = rawDatasources;
		if (rawDatasources != null) {
			for (RawDatasource rawDatasouce : rawDatasources) {
				String name = rawDatasouce.getName();
				if (!this.rawDatasourceNames.contains(name)) {
					this.rawDatasourceNames.add(name);
				}
				this.rawDatasourceMap.put(name, rawDatasouce);
			}
		}

		if(this.cacheEventSupport != null){
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
					.fireRepositoryRawDatasourceUpdated(credential);
				}
			});
		}
	}

	public synchronized List<RawDatasource> getRawDatasources() {
		return this.rawDatasources;
	}

	private List<EntityType> entityTypes = null;
	private List<String> entityTypeNames = new ArrayList<String>();
	private Map<String, EntityType> entityTypeMap = new HashMap<String, EntityType>();

	public synchronized List<String> getEntityTypeNames() {
		return this.entityTypeNames;
	}

	public synchronized Map<String, EntityType> getEntityTypeMap() {
		return this.entityTypeMap;
	}

	/**
	 * Same rebuild rule as setDatasources; it fires the entity type event, as do the add, delete
	 * and update methods below.
	 */
	public synchronized void setEntityTypes(List<EntityType> entityTypes) {
		this.entityTypeNames.clear();
		this.entityTypeMap.clear();
		this.entityTypes = entityTypes;
		if (entityTypes != null) {
			for (EntityType entityType : entityTypes) {
				String name = entityType.getName();
				if (!this.entityTypeNames.contains(name)) {
					this.entityTypeNames.add(name);
				}
				this.entityTypeMap.put(name, entityType);
			}
		}

		if(this.cacheEventSupport != null){
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
					.fireRepositoryEntityTypeUpdated(credential);
				}
			});
		}
	}

	public EntityType getEntityType(String name) {
		return this.entityTypeMap.get(name);
	}

	/**
	 * A null or already-named entity type changes nothing, but the event still fires. The assert
	 * only runs when assertions are enabled; otherwise a null list throws on add.
	 */
	public void addEntityType(EntityType entityType) {
		assert this.entityTypes != null;

		if (entityType != null) {
			String name = entityType.getName();
			if (!this.entityTypeNames.contains(name)) {
				this.entityTypeNames.add(name);
				this.entityTypeMap.put(name, entityType);
				this.entityTypes.add(entityType);
			}
		}
		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryEntityTypeUpdated(credential);
				}
			});
		}
	}

	/**
	 * Removes the map's entry for that name from the list; an unknown name changes nothing but
	 * still fires the event.
	 */
	public void delEntityType(String entityTypeName) {
		assert this.entityTypes != null;

		if (this.entityTypeNames.contains(entityTypeName)) {
			EntityType entityType = this.entityTypeMap.get(entityTypeName);
			this.entityTypeNames.remove(entityTypeName);
			this.entityTypeMap.remove(entityTypeName);
			this.entityTypes.remove(entityType);
		}
		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryEntityTypeUpdated(credential);
				}
			});
		}
	}

	/**
	 * Like updateFeature: the new type is always appended, so a rename moves it to the end of
	 * entityTypeNames.
	 */
	public void updateEntityType(EntityType oldEntityType,
			EntityType entityType) {
		assert this.entityTypes != null;
		assert oldEntityType != null && entityType != null;

		String oldEntityTypeName = oldEntityType.getName();
		String entityTypeName = entityType.getName();
		if (this.entityTypeNames.contains(oldEntityTypeName)) {
			this.entityTypeNames.remove(oldEntityTypeName);
			this.entityTypeMap.remove(oldEntityTypeName);
			this.entityTypes.remove(oldEntityType);
		}
		this.entityTypeNames.add(entityTypeName);
		this.entityTypeMap.put(entityTypeName, entityType);
		this.entityTypes.add(entityType);

		if (this.cacheEventSupport != null) {
			final Structure credential = Repository.this.getCredential();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Repository.this.cacheEventSupport
							.fireRepositoryEntityTypeUpdated(credential);
				}
			});
		}
	}

	public synchronized List<EntityType> getEntityTypes() {
		return entityTypes;
	}

	/**
	 * Kept as a plain list with no index and no event, as are featureClasses.
	 */
	private List<EntityClass> entityClasses;

	public void setEntityClasses(List<EntityClass> entityClasses) {
		this.entityClasses = entityClasses;
	}

	public List<EntityClass> getEntityClasses() {
		return this.entityClasses;
	}

	private List<FeatureClass> featureClasses;

	public void setFeatureClasses(List<FeatureClass> featureClasses) {
		this.featureClasses = featureClasses;
	}

	public List<FeatureClass> getFeatureClasses() {
		return featureClasses;
	}

	@Override
	public Repository clone() throws CloneNotSupportedException {
		// super.clone() copies every field, so the copy first shares all of this repository's
		// lists and its event support.
		Repository clonedRepository = (Repository) super.clone();
		// Detached before the setters below run, so filling the copy posts no events.
		clonedRepository.setRepositoryEventSupport(null);
		// super.clone() left the name lists and maps pointing at the original's collections. Each
		// setter below clears them first, so without fresh ones it would empty the original's
		// indexes, also when a list is null.
		clonedRepository.featureNames = new ArrayList<String>();
		clonedRepository.featureMap = new HashMap<String, Feature>();
		clonedRepository.hiddenFeatureNames = new ArrayList<String>();
		clonedRepository.datasourceNames = new ArrayList<String>();
		clonedRepository.datasourceMap = new HashMap<String, Datasource>();
		clonedRepository.rawDatasourceNames = new ArrayList<String>();
		clonedRepository.rawDatasourceMap = new HashMap<String, RawDatasource>();
		clonedRepository.entityTypeNames = new ArrayList<String>();
		clonedRepository.entityTypeMap = new HashMap<String, EntityType>();

		// Each element is cloned into a new ArrayList, so the copy's lists can be changed without
		// touching this repository.
		if (this.features != null) {
			List<Feature> clonedFeatures = new ArrayList<Feature>();
			for (Feature feature : features) {
				Feature clonedFeature = feature.clone();
				clonedFeatures.add(clonedFeature);
			}
			clonedRepository.setFeatures(clonedFeatures);
		}else{
			// The copy already shares this null field; the call only clears its fresh indexes.
			clonedRepository.setFeatures(null);
		}
		            
		if (this.datasources != null) {
			List<Datasource> clonedDataSources = new ArrayList<Datasource>();
			for (Datasource datasource : datasources) {
				Datasource clonedDataSource = datasource.clone();
				clonedDataSources.add(clonedDataSource);
			}
			clonedRepository.setDatasources(clonedDataSources);
		}else{
			clonedRepository.setDatasources(null);
		}
		
		if (this.rawDatasources != null) {
			List<RawDatasource> clonedRawDataSources = new ArrayList<RawDatasource>();
			for (RawDatasource rawDatasource : rawDatasources) {
				RawDatasource clonedRawDataSource = rawDatasource.clone();
				clonedRawDataSources.add(clonedRawDataSource);
			}
			clonedRepository.setRawDatasources(clonedRawDataSources);
		}else{
			clonedRepository.setRawDatasources(null);
		}
		
		if (this.entityTypes != null) {
			List<EntityType> clonedEntityTypes = new ArrayList<EntityType>();
			for (EntityType entityType : entityTypes) {
				EntityType clonedEntityType = entityType.clone();
				clonedEntityTypes.add(clonedEntityType);
			}
			clonedRepository.setEntityTypes(clonedEntityTypes);
		}else{
			clonedRepository.setEntityTypes(null);
		}
		
		// When null, the copy keeps the null it got from super.clone().
		if (this.entityClasses != null) {
			List<EntityClass> clonedEntityClasses = new ArrayList<EntityClass>();
			for (EntityClass entityClass : entityClasses) {
				EntityClass clonedEntityClass = entityClass.clone();
				clonedEntityClasses.add(clonedEntityClass);
			}
			clonedRepository.setEntityClasses(clonedEntityClasses);
		}
		
		if (this.featureClasses != null) {
			List<FeatureClass> clonedFeatureClasses = new ArrayList<FeatureClass>();
			for (FeatureClass featureClass : featureClasses) {
				FeatureClass clonedFeatureClass = featureClass.clone();
				clonedFeatureClasses.add(clonedFeatureClass);
			}
			clonedRepository.setFeatureClasses(clonedFeatureClasses);
		}
		
		return clonedRepository;
	}
	
	/**
	 * Starts at Default with relationships excluded; clone() shares both values through
	 * super.clone().
	 */
	private G2Tags.ERRulesLevel erRulesLevel = G2Tags.ERRulesLevel.Default;
	private boolean includeRelationships;

	/**
	 * Both values are always set together in one call.
	 */
	public void setERRulesLevel(G2Tags.ERRulesLevel erRulesLevel,
			boolean includeRelationships) {
		this.erRulesLevel = erRulesLevel;
		this.includeRelationships = includeRelationships;
	}

	public G2Tags.ERRulesLevel getERRulesLevel() {
		return this.erRulesLevel;
	}

	public boolean getIncludeRelationships() {
		return this.includeRelationships;
	}
}
