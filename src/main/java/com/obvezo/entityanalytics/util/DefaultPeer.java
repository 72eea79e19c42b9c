/*
 * Base peer for an extension object: it binds to a feature, exposes the feature's properties and
 * extension descriptor, and routes framework events to hooks that subclasses can override.
 * initExtensionObject must run before the other methods. It stores the feature, cast to
 * FeatureImpl, and registers this peer as the feature's container, data-model and property
 * listener. onExtensionObjectEvent maps event types to hooks. The hooks and listener callbacks are
 * all empty here.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.core.container.ContainerSetEvent;
import com.obvezo.core.container.ContainerSetListener;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Analytics Products: Modeler Common\r\n\r\n© Copyright Example Vendor Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor Corp.\r\n\r\n")
public class DefaultPeer<ExtensionPeerType extends DefaultExtensionPeer>
		implements ExtensionObjectPeer, PropertySetListener, ContainerSetListener, DataModelListener {

	/**
	 * Null until initExtensionObject has run, so the property and extension accessors throw before
	 * then.
	 */
	public Feature getFeature() {
		return feature;
	}

	public Object getProperty(String propertyName) {
		return getFeature().getProperty(propertyName);
	}

	public void setProperty(String propertyName, Object value) {
		getFeature().setProperty(propertyName, value);
	}

	/**
	 * The cast is unchecked: a peer of a different type fails only where the result is used as
	 * ExtensionPeerType.
	 */
	public ExtensionPeerType getExtensionPeer() {
		return (ExtensionPeerType) getExtension().getExtensionPeer();
	}

	public ExtensionDescriptor getExtension() {
		return ((FeatureImpl) getFeature()).getFeatureDescriptor()
				.getExtension();

	}

	/**
	 * Throws a ClassCastException if the object is not a FeatureImpl; the properties and context
	 * arguments are not kept.
	 */
	public void initExtensionObject(ExtensionObject feature,
			Properties properties, ExtensionObjectContext context) {
		this.feature = (FeatureImpl)feature;
		this.feature.addContainerSetListener(this);
		this.feature.addDataModelListener(this);
		this.feature.addPropertySetListener(this);
	}

	public void disposeExtensionObject() {

	}

	/**
	 * Event types not listed here are ignored. For inputDataModelChanged, the event data must be a
	 * DataModel or the cast throws.
	 */
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		switch (event.getEventType()) {
		case inputDataModelChanged:
			onInputDataModelChanged((DataModel) event.getEventData());
			break;
		case reset:
			onReset();
			break;
		case serverPreExecution:
			// only react when this peer is the one about to be executed
			ExtensionObjectPeer peer = (ExtensionObjectPeer) (event
					.getEventData());
			if (peer != null && peer == this) {
				onServerPreExecution();
			}
			break;
		case serverNeedDisconnect:
			onServerWillDisconnect();
			break;
		}
	}

	public void onReset() {

	}

	public void onInputDataModelChanged(DataModel datamodel) {

	}

	public void onServerWillDisconnect() {
		
	}
	public void onServerPreExecution() {		
	}

	private FeatureImpl feature;

	public void propertySetChanged(PropertySetEvent event) {
		
	}

	public void dataModelChanged(DataModelEvent event) {
		
	}

	public void containerChanged(ContainerSetEvent event) {
		
	}

	public void updateContainer(ContainerSetEvent event) {
		
	}

}
