/*
 * Abstract base for a property editor control built on a DefaultControlPanel. initControl stores
 * the property name, properties and context, sets the resource provider, and then calls
 * initUIComponents and addUIComponents, so the subclass builds its widgets there. The control
 * keeps an old value to decide whether to tell the context about a change. It also keeps a
 * validation status, which chooses foreground colours and calls validateStatusChanged when it
 * changes.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.UIManager;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class DefaultPropertyControl<UIPeerType extends DefaultUIPeer<?>>
		extends DefaultUIControl<UIPeerType> implements PropertyControl {
	private String propertyName = null;
	private Properties properties = null;
	private PropertyControlContext context;
	/**
	 * Only stored and reported: setControlEnabled does not change any component.
	 */
	private boolean enabled = true;

	/**
	 * Must run before fireContorlValueChanged, which uses the stored context and property name.
	 */
	public void initControl(String propertyName, Properties properties,
			PropertyControlContext context) {

		initSwingResourceProvider(context.getExtensionObjectUI()
				.getSwingResourceProvider());
		this.propertyName = propertyName;
		this.properties = properties;
		this.context = context;
		initUIComponents();
		addUIComponents();
	}
	protected abstract void initUIComponents();
	protected abstract void addUIComponents();

	

	private DefaultControlPanel mainPanel;
	/**
	 * The value that fireContorlValueChanged compares against; it is set only through
	 * setOldControlValue.
	 */
	private Object oldValue;

	public DefaultControlPanel getMainPanel() {
		return mainPanel;
	}

	protected Object getOldControlValue() {
		return oldValue;
	}

	protected void setOldControlValue(Object value) {
		oldValue = value;
	}

	/**
	 * The panel exists from construction, so getUIComponent works before initControl, but the
	 * panel stays empty until the hooks run.
	 */
	public DefaultPropertyControl() {
		mainPanel = new DefaultControlPanel("");
	}

	public void dataModelUpdated(DataModel dataModel) {

	}

	public void disposeControl() {

	}

	public JComponent getUIComponent() {
		return getMainPanel();
	}

	public boolean isControlEnabled() {
		return enabled;
	}

	@Override
	public void setControlEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Compares references rather than using equals, so an equal but distinct object still
	 * notifies. Only the property name is passed on, not the value.
	 */
	public void fireContorlValueChanged(Object value) {
		if (value != getOldControlValue()) {
			context.notifyControlValueChanged(propertyName);
		}
	}

	@Override
	public Container getTopLevelAncestor() {

		return getMainPanel().getTopLevelAncestor();
	}

	public static enum ValidateStatus {
		VALID, INVALID
	}

	private static final Color INVALID_FRONTGROUNDCOLOR = Color.RED;
	/**
	 * Starts as INVALID, so the control counts as invalid until the status is set to VALID.
	 */
	private ValidateStatus validateStatus = ValidateStatus.INVALID;

	public ValidateStatus getValidateStatus() {
		return validateStatus;
	}

	/**
	 * VALID uses the look-and-feel text field colour; INVALID falls through to red.
	 */
	protected Color getTextFieldForegroudColor(ValidateStatus validateStatus) {

		if (validateStatus == ValidateStatus.VALID) {
			return UIManager.getColor("TextField.foreground");
		}
		return getDefaultForegroundColor(validateStatus);
	}

	protected Color getListForegroudColor(ValidateStatus validateStatus) {
		if (validateStatus == ValidateStatus.VALID) {
			return UIManager.getColor("List.foreground");
		}
		return getDefaultForegroundColor(validateStatus);
	}

	protected Color getLabelForegroundColor(ValidateStatus validateStatus) {
		if (validateStatus == ValidateStatus.VALID) {
			return UIManager.getColor("Label.foreground");
		}
		return getDefaultForegroundColor(validateStatus);
	}

	/**
	 * The switch has only a default branch, so every status gives red.
	 */
	private Color getDefaultForegroundColor(ValidateStatus validateStatus) {
		switch (validateStatus) {
		default:
			return INVALID_FRONTGROUNDCOLOR;
		}
	}

	/**
	 * Setting the status it already has does not call validateStatusChanged.
	 */
	public void setValidateStatus(ValidateStatus validateStatus) {
		if (this.validateStatus != validateStatus) {
			this.validateStatus = validateStatus;
			validateStatusChanged();
		}
	}

	protected void validateStatusChanged() {

	}
}
