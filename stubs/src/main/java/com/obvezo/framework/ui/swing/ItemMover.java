// Stand-in for the host workbench API: a source and target of drag-and-drop item moves.
package com.obvezo.framework.ui.swing;

import java.util.List;

import javax.swing.JComponent;

public interface ItemMover {

    JComponent getComponent();

    List<Object> getTransferData(String operationId, boolean commit);

    boolean canTransfer(List<Object> data);

    void transferData(List<Object> data);

    boolean hasSelection();

    boolean isCopy();
}
