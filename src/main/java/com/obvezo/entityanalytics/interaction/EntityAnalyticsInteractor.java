package com.obvezo.entityanalytics.interaction;

import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.RequestListener;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;

import java.util.List;

/**
 * 
 * Interface for communicating with the server side
 * interactor.
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface EntityAnalyticsInteractor {

	/**
	 * Registers a listener with this interactor. Unregister it with removeRequestListener, passing
	 * the same instance; which events reach it is decided by the implementing class.
	 */
	public void addRequestListener(RequestListener rl);

	/**
	 * Expects the same instance that was passed to addRequestListener.
	 */
	public void removeRequestListener(RequestListener rl);

	/**
	 * Queries the server to get the integer that represents the
	 * release mode
	 * @return Integer representing the release mode or null on failure
	 */	
	public Integer getG2ReleaseMode();
	
	/**
	 * Returns a simple string list of the repository names
	 * @return String containing the repository names
	 */
	public String getRepositoryNames();
	
	/**
	 * Retrieve the repository config
	 * @param repository {@link Structure} that represents the repository
	 * @return the String that contains the repository type config information
	 */
	public String getRepoistoryConfig(Structure repository);
	
	/**
	 * Check if the structure is an external repository
	 * @param repositoryName the repository name (String) 
	 * @return true iff the repository is an external repository
	 */
	public Boolean isExternalRepository(String repositoryName);
	
	/**
	 * Retrieve a list of all the datasources in the target repository.
	 * @param repository {@link Structure} that represents the repository
	 * @return the server response listing the datasources
	 */
	public String getDataSources(Structure repository);
	
	/**
	 * Gather the repository datasource counts from the server
	 * @param repository {@link Structure} indicated which repository
	 * @return the repository datasource counts response message
	 */
	public String getDatasourceCounts(Structure repository);
	
	/**
	 * Attempt to resolve the indicated repository
	 * @param repository the {@link Structure} that represents the repository
	 * @return true iff the resolve repository call was successful 
	 */
	public boolean resolveRepository(Structure repository);

	/**
	 * Get a string response listing data sources for a repository.
	 * @param repository the {@link Structure} that represents the repository
	 * @return a full string containing response data from the server
	 */
	public String getRepositoryDatasources(Structure repository);
		
	/**
	 * Update the information that pertains to a repository type. The Config_XML is a chunk
	 * of XML that identifies specific attributes within a repository type.
	 * @param repository {@link Structure} indicated which repository
	 * @param config_xml the XML used to configure the repository
	 * @return String containing the server response
	 */
	public String updateRepositoryConfig(Structure repository, String config_xml);
	
	/**
	 * Create a new (sub)repository
	 * @param repository {@link Structure} that identifies the new repository
	 * @param baseRepository {@link Structure} that represents the base repository
	 * @return String containing the server response
	 */
	public String createRepository(Structure repository, Structure baseRepository);

	/**
	 * Registers an external repository under repository_name, using the .ini file at path. Returns
	 * true iff the server reply is non-empty; unlike createRepository, the reply text is not
	 * returned, so the caller sees only success or failure.
	 */
	public boolean createExternalRepository(String repository_name,
			String path);

	/**
	 * Get XML data model string
	 * @return XML representation of data model
	 */
	public String getProcessDataModel(Structure metaData, String outputEntitytype, CFEnum relationshipsMode, Structure configFields, DataModel model);
	
	/**
	 * Delete the repository
	 * @param repository {@link Structure} representing repository
	 * @return true if deletion is successful
	 */
	public boolean deleteRepository(Structure repository);

	/**
	 * Removes the data sources of the repository. Returns true iff the server reply is non-empty,
	 * so an empty reply and a failed request look the same to the caller.
	 */
	public boolean purgeRepositoryDatasources(Structure repository);

	/**
	 * Delete the unused data source tags
	 * 
	 * @param selectedRepository {@link Structure} that represents the repository
	 * @param emptyDataSources List of data sources
	 * @return true iff the server returned a response
	 */
	public boolean deleteUnusedDatasourceTags(Structure selectedRepository, List emptyDataSources);

	/**
	 * Rename the data source in the quality block
	 * 
	 * @param selectedRepository {@link Structure} representing repository
	 * @param quality_block the list containing the request
	 * @return true iff the server returned a response
	 */
	public boolean renameDatasource(Structure selectedRepository,
			List quality_block);

	/**
	 * Restart the target repository
	 * @param repository {@link Structure} representing repository
	 * @return true iff the server returned a response
	 */
	public boolean restartRepository(Structure repository);

	/**
	 * Return the error message of the last interaction attempt
	 */
	public String getErrorMessage();

	/**
	 * Reset the interactor
	 */
	public void reset();
}
