package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * This operation is used to delete the entity types from its bill mapping list.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class DelEntityTypeOperation extends RepositoryEditOperation
{
	/**
	 * The entity type which will be deleted from the repository held by parent class.
	 */
	private EntityType entityType;
	
	/**
	 * Construct the operation for deleteing entity types from the bill mapping list.
	 * 
	 * @param targetRepository The repository on which the entity type will be deleted.
	 * @param entityType The entity type which will be deleted.
	 */
	public DelEntityTypeOperation(Repository targetRepository, EntityType entityType)
	{
		super(targetRepository);
		this.entityType = entityType;
	}
	
	/**
	 * Remove the the entity type from the bill mapping list.
	 */
	public void execute()
	{
		// Deletes by name only, so the argument just has to carry the name of the type to remove.
		// A null entityType throws here.
		getTargetRepository().delEntityType(this.entityType.getName());
		
		// The base execute is called after the removal.
		super.execute();
	}
}
