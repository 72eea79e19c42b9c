// Stand-in for the host workbench's node object: properties, listeners, input and output data model, interactor.
package com.obvezo.core.extension.feature;

import com.obvezo.core.container.ContainerSetListener;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.manager.FeatureDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.easerver.RepositoryServer;
import com.obvezo.easerver.ServerError;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.session.Session;
import com.obvezo.workbench.SimpleDataModel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a stream. A property change notifies the property set listeners and marks the
 * output data model for recomputation, which getDataModel does through the peer's
 * getDataModelOperations (output = input fields + added fields).
 */
public class FeatureImpl implements Feature {

    private final FeatureDescriptor descriptor;
    private final Session session;
    private final String moduleId;
    private final DefaultProperties properties = new DefaultProperties();
    private final List<PropertySetListener> propertySetListeners = new ArrayList<PropertySetListener>();
    private final List<DataModelListener> dataModelListeners = new ArrayList<DataModelListener>();
    private ExtensionObjectPeer peer;
    private DataModel inputDataModel = new SimpleDataModel();
    private DataModel outputDataModel;
    private boolean computing;

    /**
     * moduleId: the id under which the extension's module is registered in the ExtensionManager.
     */
    public FeatureImpl(FeatureDescriptor descriptor, Session session, String moduleId) {
        this.descriptor = descriptor;
        this.session = session;
        this.moduleId = moduleId;
    }

    public FeatureDescriptor getFeatureDescriptor() {
        return descriptor;
    }

    public Session getSession() {
        return session;
    }

    public ExtensionObjectPeer getExtensionObjectPeer() {
        return peer;
    }

    /** Set by the host before it inits the peer. */
    public void setExtensionObjectPeer(ExtensionObjectPeer peer) {
        this.peer = peer;
    }

    /**
     * The stand-in has no containers, so there is nothing to report to the listener.
     */
    public void addContainerSetListener(ContainerSetListener listener) {
    }

    public void addDataModelListener(DataModelListener listener) {
        dataModelListeners.add(listener);
    }

    public void addPropertySetListener(PropertySetListener listener) {
        propertySetListeners.add(listener);
    }

    public void removePropertySetListener(PropertySetListener listener) {
        propertySetListeners.remove(listener);
    }

    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * Stores the value; when it differs from the old one, sends a PropertySetEvent holding only
     * this property and marks the output model out of date.
     */
    public void setProperty(String name, Object value) {
        Object old = properties.getProperty(name);
        if (properties.containsProperty(name) && (old == null ? value == null : old.equals(value))) {
            return;
        }
        properties.setProperty(name, value);
        // Changes the peer makes while it computes the model (its caches) are part of that result.
        if (!computing) {
            outputDataModel = null;
        }
        DefaultProperties changed = new DefaultProperties();
        changed.addProperty(name, value);
        PropertySetEvent event = new PropertySetEvent(changed);
        for (PropertySetListener listener : new ArrayList<PropertySetListener>(propertySetListeners)) {
            listener.propertySetChanged(event);
        }
    }

    public DataModel getInputDataModel() {
        return inputDataModel;
    }

    /**
     * The host's input model changed: tells the peer and marks the output model out of date.
     */
    public void setInputDataModel(DataModel model) {
        inputDataModel = model;
        outputDataModel = null;
        peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.inputDataModelChanged, model));
    }

    /**
     * The output model, recomputed if a property or the input changed since the last call. A
     * node whose peer adds no fields passes its input on.
     */
    public DataModel getDataModel() {
        if (outputDataModel == null) {
            if (!(peer instanceof OutputDataModelProvider)) {
                return inputDataModel;
            }
            computing = true;
            try {
                List<DataModelOperation> operations =
                        ((OutputDataModelProvider) peer).getDataModelOperations(inputDataModel, properties);
                SimpleDataModel output = new SimpleDataModel(inputDataModel);
                for (DataModelOperation operation : operations) {
                    if (operation instanceof AddFieldImpl) {
                        AddFieldImpl add = (AddFieldImpl) operation;
                        output.addField(add.getFieldName(), add.getField().getStorageType(),
                                add.getField().getMeasurementType());
                    }
                }
                outputDataModel = output;
            } finally {
                computing = false;
            }
            DataModelEvent event = new DataModelEvent();
            for (DataModelListener listener : new ArrayList<DataModelListener>(dataModelListeners)) {
                listener.dataModelChanged(event);
            }
        }
        return outputDataModel;
    }

    /**
     * Resets the node's model: the peer drops what it derived, and the output is recomputed.
     */
    public void reset() {
        outputDataModel = null;
        peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.reset, null));
    }

    /**
     * A channel to the module's server side: each request goes to the in-process repository
     * server; a server error is sent to the listener as an error event and the reply is null.
     */
    public Interactor newInteractor(String interactorId, final InteractorListener listener) {
        return new Interactor() {
            public void initInteractor() {
            }

            public byte[] request(String serviceId, Properties params, byte[] body) {
                try {
                    return RepositoryServer.getDefault().request(serviceId, params, body);
                } catch (ServerError e) {
                    listener.onInteractorEvent(new InteractorEvent(e.toXML().getBytes(Charset.forName("UTF-8"))));
                    return null;
                }
            }

            public String getModuleID() {
                return moduleId;
            }

            public void disposeInteractor() {
            }
        };
    }
}
