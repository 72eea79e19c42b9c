/*
 * Adds one feature to a target repository as an edit operation that cannot be undone, and
 * afterwards keeps a copy of the feature instead of the instance it was given.
 */
package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * This operation adds a feature to the target repository.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class AddFeatureOperation extends RepositoryEditOperation
{
    private Feature feature;
    
    public AddFeatureOperation(Repository targetRepository, Feature feature)
    {
        super(targetRepository);
        this.feature = feature;
    }
    
    public void execute()
    {
        try
		{
			this.getTargetRepository().addFeature(this.feature);
			// After the add, the field holds a clone, so it stops sharing the instance just passed
			// to addFeature. If cloning fails, the error is only printed and the add stays in
			// effect.
			this.feature = this.feature.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
    }
}
