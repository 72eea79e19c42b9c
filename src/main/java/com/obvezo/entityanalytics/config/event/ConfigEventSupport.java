package com.obvezo.entityanalytics.config.event;

import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity Analytics event support class for dealing with changes to repository
 * objects
 *
 */
@Copyright(value = "\r\n\r\n" +
		"Licensed Materials - Property of Acme Labs\r\n\r\n" +
		"Acme Labs Products: Modeler Common\r\n\r\n" +
		"\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Acme Labs.\r\n\r\n")
public class ConfigEventSupport implements ConfigEventListener {

	/** repository listeners */
	private List<ConfigEventListener> listeners = new ArrayList<ConfigEventListener>();

	/**
	 * Get list of repository listeners
	 * 
	 * @return - list of repository listeners
	 */
	public List<ConfigEventListener> getListener() {
		// This hands out the live internal list rather than a copy, so adding or removing through
		// it changes who receives events.
		return listeners;
	}

	/**
	 * Add an entity analytics object event listener
	 * 
	 * @param l
	 *            - entity analytics object event listener
	 */
	public void addEntityAnalyticsEventListener(ConfigEventListener l) {
		// No duplicate check is made: a listener added twice is notified twice per event. A null
		// entry is accepted here but throws NullPointerException on the next fire.
		listeners.add(l);
	}

	/**
	 * Remove an entity analytics object event listener
	 * 
	 * @param l
	 *            - entity analytics object event listener
	 */
	public void removeEntityAnalyticsEventListener(ConfigEventListener l) {
		// Removes only the first equal entry, so a listener added twice stays registered once.
		// Removing a listener that was never added does nothing.
		listeners.remove(l);
	}

	/**
	 * Fire an event to indicate a change in the repository names
	 */
	public void fireRepositoryNamesChanged() {
		// Listeners run in the order they were added. A listener that adds or removes a listener
		// while being notified makes the ArrayList iterator throw ConcurrentModificationException.
		// An exception from any listener stops the rest from being notified. The same rules hold
		// for every fire method below.
		for (ConfigEventListener l : listeners) {
			l.repositoryNamesChanged();
		}
	}

	/**
	 * Fire an event to indicate a new repository has been added
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryAdded(Structure credential) {
		// Every listener receives the same credential instance, so changes one listener makes to
		// it are visible to the listeners after it.
		for (ConfigEventListener l : listeners) {
			l.repositoryAdded(credential);
		}
	}

	/**
	 * Fire an event to indicate a repository has been removed
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryRemoved(Structure credential) {
		for (ConfigEventListener l : listeners) {
			l.repositoryRemoved(credential);
		}
	}

	/**
	 * Fire an event to indicate a repository has been updated
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryUpdated(Structure credential) {
		for (ConfigEventListener l : listeners) {
			l.repositoryUpdated(credential);
		}
	}

	/**
	 * Fire an event to indicate repository features update
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryFeatureUpdated(Structure credential) {
		for (ConfigEventListener l : listeners) {
			l.repositoryFeaturesUpdated(credential);
		}
	}

	/**
	 * Fire an event to indicate repository's entity types have been updated
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryEntityTypeUpdated(Structure credential) {
		for (ConfigEventListener l : listeners) {
			l.repositoryEntityTypesUpdated(credential);
		}
	}

	/**
	 * Fire an event to indicate repository's datasources have been updated
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryDatasourceUpdated(Structure credential) {
		for (ConfigEventListener l : listeners) {
			l.repositoryDatasourcesUpdated(credential);
		}
	}

	/**
	 * Fire an event to indicate repository's raw datasources have been updated
	 * 
	 * @param credential
	 *            - credential structure of the repository
	 */
	public void fireRepositoryRawDatasourceUpdated(Structure credential) {
		// This calls repositoryRawDatasourceUpdated, the singular listener method, not a plural
		// one like the datasource event above.
		for (ConfigEventListener l : listeners) {
			l.repositoryRawDatasourceUpdated(credential);
		}
	}

	/**
	 * Indicates the repositoryNames in the configuration have changed.
	 */
	@Override
	public void repositoryNamesChanged() {
	}

	/**
	 * Indicates the repository defined in the credential has been added to configuration.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryAdded(Structure credential) {
	}

	/**
	 * Indicates the repository defined in the credential has been removed from configuration.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryRemoved(Structure credential) {
	}

	/**
	 * Indicates the repository defined in the credential has been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryUpdated(Structure credential) {
	}

	/**
	 * Indicates features available in the repository defined in the credential
	 * have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryFeaturesUpdated(Structure credential) {
	}

	/**
	 * Indicates the entity type available in the repository defined in the credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryEntityTypesUpdated(Structure credential) {
	}

	/**
	 * Indicates the datasources available in the repository defined in the credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryDatasourcesUpdated(Structure credential) {
	}

	/**
	 * Indicates the raw datasources available in the repository defined in the credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	@Override
	public void repositoryRawDatasourceUpdated(Structure credential) {
	}

}
