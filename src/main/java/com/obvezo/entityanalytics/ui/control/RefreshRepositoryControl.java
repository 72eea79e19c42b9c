package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultManagedUIElement;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * The button to refresh repository tab.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Modeler Common\r\n\r\n\u00a9 Copyright Acme Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Corp.\r\n\r\n")
public class RefreshRepositoryControl extends DefaultManagedUIElement<EntityAnalyticsUIPeer>
{
	/**
	 * The button to refresh repository.
	 */
	private AbstractButton button;
	
	/**
	 * Some buttons in the main dialog have different behavior in real time execution and batch execution.
	 */
	private boolean realTimeMode;
	
	/**
	 * Set if we should execute in real-time mode.
	 * 
	 * @param realTimeMode <code>true</code> if in real time mode. <code>false</code> if in batch mode.
	 */
	public void setRealTimeMode(boolean realTimeMode)
	{
		this.realTimeMode = realTimeMode;
	}
	
	/**
	 * Get if we should execute in real-time mode.
	 * 
	 * @return	<code>true</code> if in real time mode. <code>false</code> if in batch mode.
	 */
	public boolean isRealTimeMode()
	{
		return this.realTimeMode;
	}
	
	/**
	 * Constructs the control and fills with the passed swing resource provider.
	 * 
	 * @param swingResourceProvider The Swing resource provider.
	 */
	public RefreshRepositoryControl(SwingResourceProvider swingResourceProvider)
	{
		super(swingResourceProvider);
	}
	
	/**
	 * Get the ER engine wrapper object.
	 * 
	 * @return CacheRequestHelper The wrapper object for calling ER engine API.
	 */
	public CacheRequestHelper getCacheRequestHelper()
	{
		// Delegates to the peer; fails if no UI peer has been attached yet.
		return this.getUIPeer().getCacheRequestHelper();
	}

	/**
	 * Initiate the button.
	 */
	@Override
	protected  void initUIComponents()
	{
		// The handler reads isRealTimeMode() at click time, so a later setRealTimeMode call
		// affects every following click. The second argument is always false from this button.
		this.button = createButton("refreshRepositoryButton");
		this.button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The refresh runs on the peer, so the UI peer must be set before the button is
				// clicked.
				getUIPeer().refreshRepositoryTab(isRealTimeMode(), false);
			}
		});		
	}

	/**
	 * Add the button into the UI.
	 */
	@Override
	protected  void addUIComponents()
	{
		// A single cell with fill NONE, so the button keeps its preferred size and is centred in
		// whatever space the panel gives it.
		getMainPanel().addComponent(this.button, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
	}

	// ========================================================================
	//
	// Implement the ManagedUIElement method.
	//
	// ========================================================================
	
	
	/**
	 * Get the components exist at first page.
	 * 
	 * @return The component list.
	 */
	public List<JComponent> getFocusComponents()
	{
		// Returns a new modifiable list on every call, holding just the button, so callers may
		// change it without affecting this control.
		return new ArrayList<JComponent>(Collections.singletonList(this.button));
	}

	/** 
	 * Any data is accepted.
	 */
	public boolean canTransfer(List<Object> data)
	{
		// Accepts everything because transferData ignores what it receives.
		return true;
	}

	/**
	 * Get the only button that belongs to this control.
	 * 
	 * @return The button of repository refresh.
	 */
	public JComponent getComponent()
	{
		return this.button;
	}

	/**
	 * There is no selection in this control.
	 */
	public boolean hasSelection()
	{
		return false;
	}

	/**
	 * Transferred data is ignored.
	 */
	public void transferData(List<Object> data)
	{
	}

	/**
	 * Transfers are never copies.
	 */
	public boolean isCopy()
	{
		return false;
	}

	/**
	 * No data to transfer.
	 */
    public List<Object> getTransferData(String operationId, boolean commit)
	{
		// A new empty list on each call, never null, so callers can iterate without checks.
		return new ArrayList<Object>();
	}
        
}
