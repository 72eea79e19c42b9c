package com.obvezo.entityanalytics.config.event;

import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.framework.common.core.Structure;

/**
 * An interface of context events on objects in configurations.
 *
 */
@Copyright(value = "\r\n\r\n" +
		"Licensed Materials - Property of Acme Labs\r\n\r\n" +
		"Acme Labs Products: Modeler Common\r\n\r\n" +
		"\u00a9 Copyright Acme Labs 2011, 2012\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Acme Labs.\r\n\r\n")
public interface ConfigEventListener {
	/**
	 * Indicates the repositoryNames in the configuration have changed.
	 */
	public void repositoryNamesChanged();

	/**
	 * Indicates the repository defined in the credential has been added to
	 * configuration.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryAdded(Structure credential);

	/**
	 * Indicates the repository defined in the credential has been removed from
	 * configuration.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryRemoved(Structure credential);

	/**
	 * Indicates the repository defined in the credential has been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryUpdated(Structure credential);

	/**
	 * Indicates features available in the repository defined in the credential
	 * have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryFeaturesUpdated(Structure credential);

	/**
	 * Indicates the entity type available in the repository defined in the
	 * credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryEntityTypesUpdated(Structure credential);

	/**
	 * Indicates the datasources available in the repository defined in the
	 * credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryDatasourcesUpdated(Structure credential);

	/**
	 * Indicates the raw datasources available in the repository defined in the
	 * credential have been updated.
	 * 
	 * @param credential
	 *            Credential type structure of the repository.
	 */
	public void repositoryRawDatasourceUpdated(Structure credential);
}
