/*
 * Keeps a linear undo history with a cursor. execute drops any undone operations, then appends and
 * runs the new one; back undoes the operation at the cursor; forword reruns the next one.
 */
package com.obvezo.entityanalytics.util;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
public class UserOperationManager<UserOperationType extends UserOperation> {

    private List<UserOperationType> history = new ArrayList<UserOperationType>();
    /**
     * Index of the last applied operation; -1 means none is applied.
     */
    private int now = -1;

    public void forword() {
        if(now + 1 < history.size()) {
            now++;
            history.get(now).execute();
        }
    }

    /**
     * Removes n minus (now plus one) entries from the end, keeping history up to the cursor.
     */
    private void removeFuture() {
        int n = history.size();
        for(int i = now + 1; i < n; i++) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Example: with history A, B, C and now=0 after two backs, B and C are dropped, D is appended
     * at index 1, and forword runs it.
     */
    public void execute(UserOperationType operation) {
        removeFuture();
        history.add(operation);
        forword();
    }

    public void back() {
        if(now >= 0) {
            history.get(now).undo();
            now--;
        }
    }

}
