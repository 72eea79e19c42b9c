/*
 * Abstract base for a managed UI element built on one DefaultControlPanel. That panel serves as
 * the component, the layout component and the only focus component. The constructor sets the
 * resource provider and then calls the two abstract hooks in order, so subclasses build and add
 * their widgets during construction. Transfer support does nothing: it accepts any data, reports
 * no selection and returns an empty list.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class DefaultManagedUIElement<UIPeerType extends DefaultUIPeer<?>>
		extends DefaultUIControl<UIPeerType> implements ManagedUIElement {
	private DefaultControlPanel mainPanel;

	public DefaultControlPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * The panel and resource provider exist before the hooks run, so overrides can use them.
	 * Subclass field initializers have not run yet at that point.
	 */
	public DefaultManagedUIElement(SwingResourceProvider swingResourceProvider) {
		mainPanel = new DefaultControlPanel("");
		initSwingResourceProvider(swingResourceProvider);
		initUIComponents();
		addUIComponents();
	}

	protected abstract void initUIComponents();

	protected abstract void addUIComponents();

	public void transferData(List<Object> data) {

	}

	public JComponent getComponent() {
		return getMainPanel();
	}

	/**
	 * Returns a new list on each call, so callers can change it without affecting this element.
	 */
	public List<JComponent> getFocusComponents() {
		return new ArrayList<JComponent>(Collections
				.<JComponent> singletonList(getMainPanel()));
	}

	public JComponent getLayoutComponent() {
		return getMainPanel();
	}

	public boolean canTransfer(List<Object> data) {
		return true;
	}

	public boolean hasSelection() {
		return false;
	}

	public boolean isCopy() {
		return false;
	}

	public List<Object> getTransferData(String operationId, boolean commit) {
		return new ArrayList<Object>();
	}

	

}
