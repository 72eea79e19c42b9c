/*
 * String keys that tell kinds of user edits apart: adding, deleting and updating features and
 * entity types, plus setting the ER rules level.
 */
package com.obvezo.entityanalytics.ui.operation;

import com.obvezo.entityanalytics.util.Copyright;

/**
 * A set of User operation string constants used to distinguish between different kinds of actions.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class UserOperationType 
{

	/**
	 * The seven keys are all distinct, so a new kind of operation needs a value not used here.
	 */
	public static final String ADD_FEAT_OPERATION = "add_feat";

	public static final String DEL_FEAT_OPERATION = "del_feat";

	public static final String UPDATE_FEAT_OPERATION = "update_feat";

	public static final String ADD_ENT_OPERATION = "add_ent";

	public static final String DEL_ENT_OPERATION = "del_ent";
	
	public static final String UPDATE_ENT_OPERATION = "update_ent";

	public static final String SET_ERR_LEVEL_OPERATION = "set_err_level";
}
