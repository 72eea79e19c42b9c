package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * This operation is used to update the entity type into its bill mapping list.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class UpdateEntityTypeOperation extends RepositoryEditOperation
{
	/**
	 * The entity type will be updated.
	 */
	private EntityType entityType;
	
	/**
	 * The old entity type which will be updated.
	 */
	private EntityType oldEntityType;

	/**
	 * Construct the operation to update a entity type into its bill mapping list.
	 * 
	 * @param targetRepository The repository on which the entity type will be updated.
	 * @param oldEntityType The old entity type which will be updated.
	 * @param entityType New entity type which can be used to update old entity type.
	 */
	public UpdateEntityTypeOperation(Repository targetRepository, EntityType oldEntityType, EntityType entityType)
	{
		super(targetRepository);
		this.oldEntityType = oldEntityType;
		this.entityType = entityType;
	}
	
	/**
	 * Update the entity type into the bill mapping list.
	 */
	public void execute()
	{
		// The old entity type identifies which entry is replaced by the new one. Entity bills are
		// not touched here, unlike in UpdateFeatureOperation.
		this.getTargetRepository().updateEntityType(this.oldEntityType, this.entityType);
		
		// The base execute is called after the update.
		super.execute();
	}
}
