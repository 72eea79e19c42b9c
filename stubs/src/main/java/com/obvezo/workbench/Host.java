// Stand-in for the host workbench's extension runtime: loads the extension from its specification, creates nodes, opens their dialogs.
package com.obvezo.workbench;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.extension.manager.ExtensionManager;
import com.obvezo.core.extension.manager.FeatureDescriptor;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.ExtensionContext;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.ExtensionPeer;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.workbench.Spec.NodeSpec;
import com.obvezo.workbench.Spec.PropertySpec;

import java.awt.Window;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part for one extension: the extension peer, one node per node type of the
 * specification, and at most one open dialog per node. Call it on the event dispatch thread.
 */
public class Host {

    private final Spec spec;
    private final BundleResources resources;
    private final WorkbenchSession session;
    private final ExtensionDescriptor extension;
    private final Map<String, FeatureImpl> nodes = new LinkedHashMap<String, FeatureImpl>();
    private final Map<String, SwingFeatureUI> dialogs = new HashMap<String, SwingFeatureUI>();

    /**
     * Reads the Entity Analytics specification and bundle, registers the module and inits the
     * extension peer.
     */
    public Host() throws Exception {
        spec = Spec.read(Host.class.getResource(Spec.RESOURCE));
        resources = new BundleResources(Host.class.getResource("/" + spec.bundle));
        ExtensionManager manager = new ExtensionManager();
        manager.addModuleDescriptor(spec.moduleId, new ModuleDescriptor(resources));
        session = new WorkbenchSession(new FrameworkApplicationSupportImpl(manager));
        resources.setUISession(session);
        ExtensionPeer peer = (ExtensionPeer) Class.forName(spec.peerClass).getConstructor().newInstance();
        extension = new ExtensionDescriptor(peer);
        peer.initExtension(new Extension() {
        }, session, Spec.attributes(spec.element), new ExtensionContext() {
        });
    }

    public Spec getSpec() {
        return spec;
    }

    public WorkbenchSession getSession() {
        return session;
    }

    public BundleResources getResources() {
        return resources;
    }

    public FeatureImpl getNode(String id) {
        return nodes.get(id);
    }

    /**
     * Creates the node of that type with its default property values and inits its peer.
     */
    public FeatureImpl createNode(String id) throws Exception {
        NodeSpec node = spec.getNode(id);
        FeatureImpl feature = new FeatureImpl(new FeatureDescriptor(extension, id), session, spec.moduleId);
        for (PropertySpec property : node.properties) {
            feature.setProperty(property.name, property.defaultValue());
        }
        ExtensionObjectPeer peer = (ExtensionObjectPeer) Class.forName(node.peerClass).getConstructor().newInstance();
        feature.setExtensionObjectPeer(peer);
        peer.initExtensionObject(feature, Spec.attributes(node.element), new ExtensionObjectContext() {
        });
        nodes.put(id, feature);
        return feature;
    }

    /**
     * Shows the node's dialog, or brings the open one to the front. afterApply (may be null)
     * runs after each OK / Apply.
     */
    public SwingFeatureUI openDialog(String id, Window owner, Runnable afterApply) throws Exception {
        SwingFeatureUI dialog = dialogs.get(id);
        if (dialog == null || !dialog.isDisplayable()) {
            dialog = new SwingFeatureUI(owner, nodes.get(id), spec.getNode(id), resources, afterApply);
            dialogs.put(id, dialog);
        }
        dialog.setVisible(true);
        dialog.toFront();
        return dialog;
    }

    /**
     * Gives the node a new input model; an open dialog hears of it too.
     */
    public void setInputDataModel(String id, DataModel model) {
        nodes.get(id).setInputDataModel(model);
        SwingFeatureUI dialog = dialogs.get(id);
        if (dialog != null && dialog.isDisplayable()) {
            dialog.inputDataModelChanged(model);
        }
    }

    /**
     * What the workbench does before it runs a stream ending in that node: every node's peer
     * hears serverPreExecution with the peer of the node about to run.
     */
    public void preExecute(String id) {
        send(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverPreExecution,
                nodes.get(id).getExtensionObjectPeer()));
    }

    /** What the workbench does when it drops its connection to the server. */
    public void disconnect() {
        send(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverNeedDisconnect, null));
    }

    /** Every node's peer hears the event. */
    private void send(ExtensionObjectEvent event) {
        for (FeatureImpl node : nodes.values()) {
            node.getExtensionObjectPeer().onExtensionObjectEvent(event);
        }
    }
}
