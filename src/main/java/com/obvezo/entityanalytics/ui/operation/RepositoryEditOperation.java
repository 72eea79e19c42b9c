package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.UserOperation;

/**
 * Base class of all the user operations.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public abstract class RepositoryEditOperation  implements UserOperation
{
	/**
	 * The repository edited by this operation.
	 */
	private Repository targetRepository;
	
	/**
	 * Construct the interface UserOperation.
	 * 
	 * @param targetRepository target repository get changed.
	 */
	public RepositoryEditOperation(Repository targetRepository)
	{
		// Set once here; there is no setter, so subclasses always edit the same repository.
		this.targetRepository = targetRepository;
	}

	/**
	 * Get the target repository on which this operation is performed. Child class cannot change this repository.
	 * 
	 * @return The target repository on which this operation is performed.
	 */
	public Repository getTargetRepository()
	{
		return this.targetRepository;
	}
	
	/**
	 * Execute the operation.
	 */
	public void execute()
	{
		//
		// Empty call. Should be overridden by child class.
		//
	}

	/**
	 * Undo is not supported.
	 */
	public void undo()
	{
		// This only fails when assertions are enabled; otherwise undo does nothing.
		assert false;
	}

}
