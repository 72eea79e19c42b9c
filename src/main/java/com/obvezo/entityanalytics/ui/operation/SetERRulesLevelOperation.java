package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.util.Copyright;

/**
 * Set ER Rules Level operation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class SetERRulesLevelOperation extends RepositoryEditOperation
{
	/**
	 * The ER Rules Level which will be used to set the Rules Level.
	 */
	private G2Tags.ERRulesLevel erRulesLevel;
	
	/**
	 * Whether relationships are included.
	 */
	private boolean includeRelationships;
	
	/**
	 * Construct a operation instance with edited repository, ER level and relationship bit.
	 * 
	 * @param targetRepository Target repository edited with this operation.
	 * @param erRulesLevel ER Rules Level which will be used to set the Rules Level.
	 * @param includeRelationship Whether relationships are included.
	 */
	public SetERRulesLevelOperation(Repository targetRepository, G2Tags.ERRulesLevel erRulesLevel, boolean includeRelationship)
	{
		super(targetRepository);
		this.erRulesLevel = erRulesLevel;
		this.includeRelationships = includeRelationship;
	}

	/**
	 * Sets the ER Rules Level on the repository if it differs from the current one.
	 */
	public void execute()
	{
		// Writes only when the level or the relationship flag differs from the repository's
		// current value. The two are set together because the setter takes both.
		if (this.erRulesLevel != this.getTargetRepository().getERRulesLevel() || this.includeRelationships != this.getTargetRepository().getIncludeRelationships())
		{
			this.getTargetRepository().setERRulesLevel(this.erRulesLevel, this.includeRelationships);
		}
		
		// The base execute runs whether or not anything changed.
		super.execute();
	}
}
