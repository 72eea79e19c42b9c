/*
 * Replaces a feature in a repository. When the new feature has a different name, every entity bill
 * that referred to the old name is pointed at the new one. The repository update runs first, then
 * a pass over all entity types and their bills.
 */
package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.EntityBill;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * This operation updates a feature and, if it was renamed, the entity bills that refer to it.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class UpdateFeatureOperation extends RepositoryEditOperation
{
	
	private Feature feature;
	private Feature oldFeature;
	
	public UpdateFeatureOperation(Repository targetRepository, Feature oldFeature, Feature feature)
	{
		super(targetRepository);
		this.oldFeature = oldFeature;
		this.feature = feature;
	}

	public void execute()
	{
		try
		{
			this.getTargetRepository().updateFeature(this.oldFeature, this.feature);
			String oldFeatureName = this.oldFeature.getName();
			String featureName = this.feature.getName();
			// Names are compared with equals, so the check is case-sensitive. For example,
			// renaming "dob" to "birth_date" rewrites each bill whose feature name is "dob" and
			// leaves the others alone. When the names are equal, no bill is touched.
			if(!oldFeatureName.equals(featureName)){
				this.feature = this.feature.clone();
				
				for (EntityType entityType : this.getTargetRepository().getEntityTypes())
				{
					for (EntityBill bill : entityType.getEntityBills())
					{
						if (bill.getFeatureName().equals(oldFeatureName))
						{
							bill.setFeatureName(featureName);
						}
					}
				}
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		// Reached even when cloning fails. Because the clone comes before the bill loop, that
		// failure skips the bill renaming while the feature update stays.
		super.execute();
	}
}
