// Stand-in for the host workbench's node dialog: builds a node's tabs from its specification and runs its UI peer.
package com.obvezo.ui.swing.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.control.DefaultControlPanel;
import com.obvezo.workbench.HostControl;
import com.obvezo.workbench.Spec;
import com.obvezo.workbench.Spec.Item;
import com.obvezo.workbench.Spec.NodeSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A node's (non-modal) dialog: the tabs of its specification with their controls, managed panels
 * and host panels; the node's action buttons, OK / Apply / Cancel, and a status line showing the
 * node property errorCode. Build it on the event dispatch thread.
 */
public class SwingFeatureUI extends JDialog implements ExtensionObjectSwingUI {

    private static final long serialVersionUID = 1L;
    private static final Insets INSETS = new Insets(4, 6, 4, 6);
    private static final String ERROR_CODE = "errorCode";

    private final FeatureImpl feature;
    private final SwingResourceProvider resources;
    private final Runnable afterApply;
    private final ControlManager controlManager = new ControlManager();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel status = new JLabel(" ");
    private final Map<String, PropertyControl> controls = new LinkedHashMap<String, PropertyControl>();
    private final Map<String, JLabel> labels = new LinkedHashMap<String, JLabel>();
    private final Map<String, ManagedPanel> panels = new LinkedHashMap<String, ManagedPanel>();
    private final Map<String, ManagedUIElement> elements = new LinkedHashMap<String, ManagedUIElement>();
    private ExtensionObjectSwingUIPeer uiPeer;

    private final PropertyControlContext controlContext = new PropertyControlContext() {
        public ExtensionObjectSwingUI getExtensionObjectUI() {
            return SwingFeatureUI.this;
        }

        public void notifyControlValueChanged(String propertyName) {
            // Controls report only after the peer exists; before, there is no one to tell.
            if (uiPeer != null) {
                uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.controlValueChanged, propertyName));
            }
        }
    };

    private final ManagedPanelContext panelContext = new ManagedPanelContext() {
        public ExtensionObjectSwingUI getExtensionObjectUI() {
            return SwingFeatureUI.this;
        }
    };

    private final PropertySetListener statusListener = new PropertySetListener() {
        public void propertySetChanged(PropertySetEvent event) {
            if (event.getProperties().containsProperty(ERROR_CODE)) {
                showStatus((String) event.getProperties().getProperty(ERROR_CODE));
            }
        }
    };

    /**
     * Creates the controls and panels, inits the UI peer, then loads the property values.
     * afterApply (may be null) runs after each OK / Apply.
     */
    public SwingFeatureUI(Window owner, FeatureImpl feature, NodeSpec spec, SwingResourceProvider resources,
            Runnable afterApply) throws Exception {
        super(owner, text(resources, spec.title), ModalityType.MODELESS);
        this.feature = feature;
        this.resources = resources;
        this.afterApply = afterApply;
        for (Item tab : spec.tabs) {
            DefaultControlPanel panel = new DefaultControlPanel("");
            layoutItems(spec, tab, panel);
            tabs.addTab(text(resources, tab.get("title")), panel);
        }
        // The peer is created after the controls exist, as its init looks them up.
        uiPeer = (ExtensionObjectSwingUIPeer) Class.forName(spec.uiPeerClass).getConstructor().newInstance();
        // Before the values: a control keeps only the values of fields it knows.
        for (PropertyControl control : controls.values()) {
            control.dataModelUpdated(feature.getInputDataModel());
        }
        uiPeer.initSwingUI(this, Spec.attributes(spec.element), new ExtensionObjectSwingUIContext() {
        });
        uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.inputDataModelChanged, feature.getInputDataModel()));
        for (Map.Entry<String, PropertyControl> e : controls.entrySet()) {
            e.getValue().setControlValue(copy(feature.getProperty(e.getKey())));
        }
        feature.addPropertySetListener(statusListener);
        showStatus((String) feature.getProperty(ERROR_CODE));
        buildWindow(spec);
    }

    /**
     * A list value passes between node and control as a copy: a control may edit its list in place,
     * and the node keeps its own value until the dialog applies.
     */
    private static Object copy(Object value) {
        return value instanceof List ? new ArrayList<Object>((List<?>) value) : value;
    }

    private static String text(SwingResourceProvider resources, String key) {
        String text = resources.getString(key);
        return text != null ? text : key;
    }

    /**
     * Lays out the items of a tab or host panel, one per row: a labelled control, or a panel or
     * managed element across both columns.
     */
    private void layoutItems(NodeSpec spec, Item parent, DefaultControlPanel panel) throws Exception {
        int row = 0;
        boolean grows = false;
        for (Item item : parent.children) {
            if (item.kind.equals("control")) {
                String name = item.get("property");
                PropertyControl control = item.get("class").length() > 0
                        ? (PropertyControl) Class.forName(item.get("class")).getConstructor().newInstance()
                        : new HostControl(spec.getProperty(name));
                control.initControl(name, Spec.attributes(item.element), controlContext);
                if (control instanceof HostControl) {
                    // The host's own controls hold the node's value from the start: the plug-in's
                    // change handlers read them while its own controls are loaded.
                    control.setControlValue(feature.getProperty(name));
                }
                controls.put(name, control);
                String label = resources.getLabel(name);
                JLabel jlabel = new JLabel(label != null ? label : name);
                jlabel.setLabelFor(control instanceof AdvancedPropertyControl
                        ? ((AdvancedPropertyControl) control).getLabeledComponent() : control.getUIComponent());
                labels.put(name, jlabel);
                boolean grow = "true".equals(item.get("grow"));
                panel.addComponent(jlabel, row, 0, 1, 1, 0, 0, GridBagConstraints.NONE,
                        GridBagConstraints.NORTHWEST, INSETS);
                panel.addComponent(control.getUIComponent(), row++, 1, 1, 1, 1, grow ? 1 : 0,
                        grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.NORTHWEST, INSETS);
                grows |= grow;
            } else if (item.kind.equals("panel")) {
                DefaultControlPanel inner = new HostPanel(item.get("id"));
                layoutItems(spec, item, inner);
                controlManager.addUIElement(item.get("id"), inner);
                panel.addComponent(inner, row++, 0, 2, 1, 1, 0, GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0));
            } else if (item.kind.equals("managedPanel")) {
                ManagedPanel managed = (ManagedPanel) Class.forName(item.get("class")).getConstructor().newInstance();
                managed.initManagedPanel(item.get("id"), Spec.attributes(item.element), panelContext);
                panels.put(item.get("id"), managed);
                for (Item e : item.children) {
                    ManagedUIElement element = managed.createManagedUIElement(e.get("id"));
                    elements.put(e.get("id"), element);
                    boolean grow = "true".equals(e.get("grow"));
                    panel.addComponent(element.getLayoutComponent(), row++, 0, 2, 1, 1, grow ? 1 : 0,
                            grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
                            GridBagConstraints.NORTHWEST, INSETS);
                    grows |= grow;
                }
            }
        }
        if (!grows && parent.kind.equals("tab")) {
            // Keeps the rows at the top.
            panel.addComponent(new JPanel(), row, 0, 2, 1, 0, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.NORTHWEST, INSETS);
        }
    }

    private void buildWindow(NodeSpec spec) {
        JPanel buttons = new JPanel(new BorderLayout());
        JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEADING));
        for (final String action : spec.actions) {
            JButton button = new JButton(text(resources, action + ".LABEL"));
            button.setName(action);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uiPeer.handleAction(action, null, new DefaultProperties());
                }
            });
            actions.add(button);
        }
        JPanel dialogButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        dialogButtons.add(button(text(resources, "okButton.LABEL"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                close();
            }
        }));
        dialogButtons.add(button(text(resources, "applyButton.LABEL"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        }));
        dialogButtons.add(button(text(resources, "cancelButton.LABEL"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }));
        buttons.add(actions, BorderLayout.WEST);
        buttons.add(dialogButtons, BorderLayout.EAST);
        status.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.NORTH);
        south.add(status, BorderLayout.SOUTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        pack();
        Dimension size = getSize();
        setSize(Math.max(640, Math.min(size.width, 900)), Math.max(480, Math.min(size.height, 720)));
        setLocationRelativeTo(getOwner());
    }

    private static JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.setName(text);
        button.addActionListener(listener);
        return button;
    }

    private void showStatus(final String code) {
        Runnable update = new Runnable() {
            public void run() {
                String label = code == null || code.length() == 0 ? null : resources.getLabel(code);
                status.setText(code == null || code.length() == 0 ? " " : label != null ? label : code);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }

    /**
     * Stores each control's value as the node property, then tells the UI peer.
     */
    public void apply() {
        for (Map.Entry<String, PropertyControl> e : controls.entrySet()) {
            feature.setProperty(e.getKey(), copy(e.getValue().getControlValue()));
        }
        uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.apply, null));
        if (afterApply != null) {
            afterApply.run();
        }
    }

    /**
     * Closes the dialog without applying; disposes the UI peer, controls and panels.
     */
    public void close() {
        feature.removePropertySetListener(statusListener);
        uiPeer.disposeSwingUI();
        for (PropertyControl control : controls.values()) {
            control.disposeControl();
        }
        for (ManagedPanel panel : panels.values()) {
            panel.disposeManagedPanel();
        }
        dispose();
    }

    /**
     * The host's input model changed while the dialog is open.
     */
    public void inputDataModelChanged(DataModel model) {
        for (PropertyControl control : controls.values()) {
            control.dataModelUpdated(model);
        }
        uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.inputDataModelChanged, model));
    }

    public ControlManager getControlManager() {
        return controlManager;
    }

    public ExtensionObjectSwingUIPeer getUIPeer() {
        return uiPeer;
    }

    /** The label the dialog shows for a property's control, or null. */
    public JLabel getPropertyLabel(String propertyName) {
        return labels.get(propertyName);
    }

    public String getStatusText() {
        return status.getText();
    }

    public ExtensionObject getExtensionObject() {
        return feature;
    }

    public SwingResourceProvider getSwingResourceProvider() {
        return resources;
    }

    public JTabbedPane getJTabbedPane() {
        return tabs;
    }

    public PropertyControl getPropertyControl(String propertyName) {
        return controls.get(propertyName);
    }

    public ManagedPanel getManagedPanel(String id) {
        return panels.get(id);
    }

    public ManagedUIElement getManagedUIElement(String id) {
        return elements.get(id);
    }

    public Object getControlValue(String propertyName) {
        PropertyControl control = controls.get(propertyName);
        return control == null ? null : control.getControlValue();
    }

    public void setControlValue(String propertyName, Object value) {
        PropertyControl control = controls.get(propertyName);
        if (control != null) {
            control.setControlValue(value);
        }
    }

    public UICallbackRequest newUICallbackRequest(final String actionName, String parameter) {
        return new UICallbackRequest() {
            public String getActionName() {
                return actionName;
            }
        };
    }

    /**
     * The stand-in application handles no dialog actions of its own.
     */
    public Object invokeUICallback(UICallbackRequest request) {
        return null;
    }

    /**
     * A host panel of the dialog with an id; enabling or disabling it does the same to everything
     * inside.
     */
    private static class HostPanel extends DefaultControlPanel {
        private static final long serialVersionUID = 1L;

        HostPanel(String id) {
            super(id);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            setTree(this, enabled);
        }

        private static void setTree(Container container, boolean enabled) {
            for (Component c : container.getComponents()) {
                c.setEnabled(enabled);
                if (c instanceof Container) {
                    setTree((Container) c, enabled);
                }
            }
        }
    }
}
