package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * Dele the features and its associated entity bills in the mapping list.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class DelFeaturesOperation extends RepositoryEditOperation
{
	/**
	 * The features which will be deleted.
	 */
	private List<Feature> features;
	
	/**
	 * Construct a operation to delete a list of features in the mapping list.
	 * 
	 * @param targetRepository The repository from which the features will be deleted.
	 * @param features The features which will be deleted.
	 */
	public DelFeaturesOperation(Repository targetRepository, List<Feature> features)
	{
		super(targetRepository);
		// Copies the caller's list so that later changes to it do not alter what gets deleted. A
		// null list throws.
		this.features = new ArrayList<Feature>();
		this.features.addAll(features);
	}

	/**
	 * Remove the features from the bill mapping list. Related entity types will also be deleted if they have no any entity bills.
	 * The entity bills of all entity types will be sorted at last.
	 */
	public void execute()
	{
		//
		// Collect all the feature names which will be deleted.
		//
		List<String> featureNames = new ArrayList<String>();
		
		for(Feature feature : this.features)
		{
			String featureName = feature.getName();
			// Each name is deleted once per occurrence, so a feature listed twice is deleted
			// twice.
			getTargetRepository().delFeature(featureName);
			featureNames.add(featureName);				
		}
		
		List<EntityType> entityTypeToBeDeleted = new ArrayList<EntityType>();
		List<EntityType> allEntityType = getTargetRepository().getEntityTypes();
		
		//
		// Iterate over all entity types. Collect all the entity bills that take use of the deleted feature.
		//
		for(EntityType entityType : allEntityType)
		{
			List<EntityBill> billsToBeDeleted = new ArrayList<EntityBill>();
			List<EntityBill> allBills = entityType.getEntityBills();
			
			for(EntityBill bill : allBills)
			{
				String billFeatureName = bill.getFeatureName();
				// Bills are matched by feature name, not by Feature object.
				if(featureNames.contains(billFeatureName))
				{
					billsToBeDeleted.add(bill);
				}
			}
			
			//
			// Remove bills from entity type.
			//
			allBills.removeAll(billsToBeDeleted);
			
			//
			// Collect all the entity types which should be deleted.
			//
			if(allBills.isEmpty())
			{
				entityTypeToBeDeleted.add(entityType);
			}
		}
		
		//
		// Remove the entity types from the repository.
		//
		allEntityType.removeAll(entityTypeToBeDeleted);
		
		//
		// Sort the entity bills of each entity type.
		//
		for(EntityType entityType : getTargetRepository().getEntityTypes())
		{
			entityType.sortEntityBills();
		}
	}
}
