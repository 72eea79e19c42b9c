package com.obvezo.entityanalytics.util;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;

/**
 * A generic pane implementation that will properly initialize components in the JTabbedPane
 * 
 */
public class DefaultUIPeer<PeerType extends DefaultPeer<?>> implements ExtensionObjectSwingUIPeer {

	/**
	 * Help Data
	 */
	private UIHelper uiHelper = null;
	/**
	 * Action name that handleAction answers locally by showing help instead of forwarding it as a
	 * UI callback.
	 */
	private final String HELP_ACTION = "helpButton";
	
	public UIHelper getUIHelper() {
		return uiHelper;
	}

	/**
	 * get the Feature for the node
	 * @return
	 */
    public FeatureImpl getFeature() {
    	// The extension object must be a FeatureImpl; any other type fails here with
    	// ClassCastException.
    	return (FeatureImpl) (Object) getUI().getExtensionObject();
    }

	/**
	 * get the UI for the node
	 * @return
	 */
    public ExtensionObjectSwingUI getUI() {
		return ui;
	}
    
    /**
     * get the resource provider for the node
     * @return
     */
    private SwingResourceProvider getSwingResourceProvider() {
    	return getUI().getSwingResourceProvider();
    }

    /**
     * get the peer for the node
     * @return
     */
	public PeerType getPeer() {
		// Unchecked cast: PeerType is erased, so nothing is checked here and a peer of the wrong
		// type fails only where the caller uses it.
		return (PeerType) ((Feature) getFeature()).getExtensionObjectPeer();
	}
	
	private ExtensionObjectSwingUI ui;
	
	/**
	 * set the ui and resources
	 */
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext peerContext) {
		// The UI is stored first because the helper setup below reads the resource provider
		// through getUI().
		ui = extensionObjectSwingUI;
		uiHelper = new UIHelper();
		uiHelper.initSwingResourceProvider(getSwingResourceProvider());
	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 */
	public void disposeSwingUI() {

	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 * 
	 * @param event
	 */
	public void onApplay(SwingUIEvent event) {
	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 * 
	 * @param event
	 */
	public void onControSelectionChanged(SwingUIEvent event) {
	}

	/**
	 * The default implementation passes the changed property name on to
	 * onControlValueChanged(propertyName). Override and implement as appropriate.
	 * Implementations should call onControlValueChanged(propertyName) outside or
	 * at the end of their implemenation
	 * 
	 * @param event
	 */
	public void onControlValueChanged(SwingUIEvent event) {
		// The event data for this event type is taken to be the changed property name.
		String propertyName = (String)event.getEventData(); 
		onControlValueChanged(propertyName);
	}

	public void onControlValueChanged(String propertyName) {
	}

	/**
	 * The default implementation passes the new data model on to
	 * dataModelUpdated. Override and implement as appropriate.
	 * 
	 * @param event
	 */
	public void onInputDataModelChanged(SwingUIEvent event) {
		// The event data is cast to the new DataModel. Overrides of dataModelUpdated must call
		// setDataModel themselves, or getDataModel keeps returning the old model.
		DataModel dataModel = (DataModel) event.getEventData();
		dataModelUpdated(dataModel);
	}
	
	private DataModel dataModel;
	
	public DataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}



	/**
	 * The default implementation stores the data model. Override and implement as
	 * appropriate.
	 * 
	 * @param dataModel
	 */
	public void dataModelUpdated(DataModel dataModel) {
		setDataModel(dataModel);
	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 * 
	 * @param event
	 */
	public void onMenuSelected(SwingUIEvent event) {
	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 * @param event
	 */
	public void onRefresh(SwingUIEvent event) {
	}

	/**
	 * The default implementation does nothing. Override and implement as
	 * appropriate.
	 * @param event
	 */
	public void onReset(SwingUIEvent event) {
	}

	/**
	 * This routes the GUI event to the appropriate method.
	 * It can be overridden to change this behaviour.
	 */
	public void onSwingUIEvent(SwingUIEvent event) {
		// Events arriving before initSwingUI has set the UI are ignored.
		if(ui!=null) {
			switch (event.getEventType()) {
			case apply:
				onApplay(event);
				break;
			case controlSelectionChanged:
				onControSelectionChanged(event);
				break;
			case controlValueChanged:
				onControlValueChanged(event);
				break;
			case inputDataModelChanged:
				onInputDataModelChanged(event);
				break;
			case menuSelected:
				onMenuSelected(event);
				break;
			case refresh:
				onRefresh(event);
				break;
			case reset:
				onReset(event);
				break;
			}
		}
	}

	/**
	 * Only the help action is handled here. Every other action goes to the application as a UI
	 * callback, and a null result is only logged to standard error.
	 */
	public void handleAction(String actionName, String parameter,
			Properties context) {
		// If the action is the Help button being pressed, then ...
		if( actionName.equals(this.HELP_ACTION) )
        {
			handleHelp();
        }
		else
		{
				
			UICallbackRequest request = getUI().newUICallbackRequest(actionName, parameter);
			if (getUI().invokeUICallback(request) == null) {
				System.err.println("Action " +  request.getActionName() + " not handled by the Application" );
			}	
		}
	}
	
	private void handleHelp()
	{
		// The framework gets the first chance to show help. A topic is chosen from the selected
		// tab only when the framework reports it did not handle the request.
		if(!((FrameworkSwingSupport)getUISession().getFrameworkUISupport()).helpRequested(getUI()))
		{
			// No topic passed in from Framework, so use current Tab
			JTabbedPane tabbedPane = ui.getJTabbedPane();
    		String helpLink = "";
        	Component selectedTab = tabbedPane.getSelectedComponent();
        	// Tabs are matched by exact class name, so a subclass of these panels gets no topic;
        	// any other tab shows no help.
        	if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.FilterPanel")) {
				helpLink = "shared_filter";
			}
        	else if(selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.TypePanel")) {
        		helpLink = "shared_type";
        	}
        	else if(selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.PublishPanel")) {
        		helpLink = "exportnode_publishtab";
        	}
        	if(!helpLink.equals(""))
			{
				UIUtilities.requestDisplayHelp(getUISession(), helpLink);
			}
		}
	}
	
	/**
	 * get the UISession
	 * @return
	 */
	public UISession getUISession() {
		return getUI().getSwingResourceProvider().getUISession();
	}


	/**
	 * Utility method to assist in retrieving the DefaultPropertyControl corresponding to the param.
	 * Also calls DefaultPropertyControl.setUIPeer() on the retrieved control.
	 * @param propertyName to lookup.
	 * @return the DefaultPropertyControl.
	 */
	protected DefaultPropertyControl<?> initDefaultPropertyControl(String propertyName) {
		// The control registered under this name must be a DefaultPropertyControl, otherwise the
		// cast throws ClassCastException.
		DefaultPropertyControl<?> control = (DefaultPropertyControl<?>) getPropertyControl(propertyName);
		control.setUIPeer(this);
		return control;
	}

	/**
	 * Utility method to assist in retrieving the DefaultManagedPanel corresponding to the param.
	 * Also calls DefaultManagedPanel.setUIPeer() on the retrieved panel.
	 * @param id to lookup.
	 * @return the DefaultManagedPanel.
	 */
	protected DefaultManagedPanel<?> initDefaultManagedPanel(String id) {
		// The panel registered under this id must be a DefaultManagedPanel, otherwise the cast
		// throws ClassCastException.
		DefaultManagedPanel<?> panel = (DefaultManagedPanel<?>) getUI().getManagedPanel(id);
		panel.setUIPeer(this);
		return panel;
	}

	/**
	 * Utility method to assist in retrieving the DefaultManagedUIElement corresponding to the param.
	 * Also calls DefaultManagedUIElement.setUIPeer() on the retrieved element.
	 * @param id to lookup.
	 * @return the DefaultManagedUIElement.
	 */
	protected DefaultManagedUIElement<?> initDefaultManagedUIElement(String id) {
		// The element registered under this id must be a DefaultManagedUIElement, otherwise the
		// cast throws ClassCastException.
		DefaultManagedUIElement<?> uiElement = (DefaultManagedUIElement<?>) getUI().getManagedUIElement(id);
		uiElement.setUIPeer(this);
		return uiElement;
	}
	
	
	/**
	 * get the property control
	 * @param propertyName
	 * @return
	 */
	public PropertyControl getPropertyControl(String propertyName) {
		return getUI().getPropertyControl(propertyName);
	}
	
	/**
	 * get a panel
	 * @param id
	 * @return
	 */
	public ManagedPanel getManagedPanel(String id) {
		return getUI().getManagedPanel(id);
	}

	/**
	 * get an element
	 * @param id
	 * @return
	 */
	public ManagedUIElement getManagedUIElement(String id) {
		return getUI().getManagedUIElement(id);
	}
	
	
	/**
	 * get a node property
	 * @param propertyName
	 * @return
	 */
	public Object getProperty(String propertyName) {
		return getFeature().getProperty(propertyName);
	}
	
	/**
	 * set a node property
	 * @param name
	 * @param value
	 */
	public void setProperty(String name, Object value) {
		getFeature().setProperty(name, value);
	}
	
	/**
	 * get the value store in a control
	 * @param name
	 * @return
	 */
	public Object getControlValue(String name) {
		return getUI().getControlValue(name);
	}
	
	
	/**
	 * set the value store in a control
	 * @param name
	 * @param value
	 */
	public void setControlValue(String name, Object value) {
		getUI().setControlValue(name, value);
	}

	public Container getNodePropertiesDialog() {
		// by default just returns null
		return null;
	}
	
	/*
	 * Sets the error code as a node property so that it is shown on the status bar.
	 */
	private static String statusBarErrorCodePropertyName = "errorCode";
	/**
	 * Stored as the node property errorCode, which the status bar shows.
	 */
	public void setStatusBarErrorCode(String errorCode) {
		setProperty(statusBarErrorCodePropertyName,errorCode);	    
	}	
}
