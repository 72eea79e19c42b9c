/*
 * Abstract base for a managed panel. initManagedPanel must run first: it takes the swing resource
 * provider from the context's extension UI and stores the panel id, properties and context.
 * Subclasses supply UI elements by id through createManagedUIElement, and disposeManagedPanel does
 * nothing here.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class DefaultManagedPanel<UIPeerType extends DefaultUIPeer<?>>
		extends DefaultUIControl<UIPeerType> implements ManagedPanel {
	private String panelId;
	private Properties properties;
	private ManagedPanelContext managedPanelContext;

	public String getPanelId() {
		return panelId;
	}

	/**
	 * The context must be non-null, because its extension UI is read before any field is set.
	 */
	public void initManagedPanel(String panelId, Properties properties,
			ManagedPanelContext managedPanelContext) {
		initSwingResourceProvider(managedPanelContext.getExtensionObjectUI()
				.getSwingResourceProvider());

		this.panelId = panelId;
		this.properties = properties;
		this.managedPanelContext = managedPanelContext;

	}

	public abstract ManagedUIElement createManagedUIElement(String id);

	public void disposeManagedPanel() {

	}
}
