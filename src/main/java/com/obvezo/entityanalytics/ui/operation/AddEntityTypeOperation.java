package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * This operation is used to add a new entity type into its bill mapping list.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class AddEntityTypeOperation extends RepositoryEditOperation
{
	/**
	 * The entity type which will be created on the repository which is held by parent class.
	 */
	private EntityType entityType;
	
	/**
	 * Construct the operation to add a entity type into its bill mapping list.
	 * 
	 * @param targetRepository The repository on which the entity type will be created.
	 * @param entityType The entity type which will be created on the repository.
	 */
	public AddEntityTypeOperation(Repository targetRepository, EntityType entityType)
	{
		super(targetRepository);
		this.entityType = entityType;
	}
	
	/**
	 * Add the entity type into the bill mapping list.
	 */
	public void execute()
	{
		try
		{
			// If clone throws after this call, the add is kept and the field still holds the
			// original instance.
			this.getTargetRepository().addEntityType(this.entityType);
			// From here on the operation holds a copy, not the instance just passed to the
			// repository.
			this.entityType = this.entityType.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		// The base execute runs even when cloning failed.
		super.execute();
	}
}
