/*
 * Defines a reversible action: UserOperationManager calls execute to apply or reapply it and undo
 * to reverse it when stepping back.
 */
package com.obvezo.entityanalytics.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
public interface UserOperation {
    void execute();
    void undo();
}
