// Stand-in for the host workbench's own property controls: radio buttons, text field, check box.
package com.obvezo.workbench;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.workbench.Spec.PropertySpec;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A host control for one property, of the kind named by the "host" attribute of its spec element:
 * "radio" for an enum (a button per value, labelled by "value.LABEL"), "check" for a
 * boolean, "text" for a string. A change by the user is reported to the dialog.
 */
public class HostControl implements PropertyControl {

    private final PropertySpec property;
    private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
    private JComponent component;

    public HostControl(PropertySpec property) {
        this.property = property;
    }

    public void initControl(final String propertyName, Properties properties, final PropertyControlContext context) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                context.notifyControlValueChanged(propertyName);
            }
        };
        String kind = (String) properties.getProperty("host");
        if ("radio".equals(kind)) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
            ButtonGroup group = new ButtonGroup();
            for (String value : property.values) {
                String label = context.getExtensionObjectUI().getSwingResourceProvider().getLabel(value);
                JRadioButton button = new JRadioButton(label != null ? label : value);
                button.setActionCommand(value);
                button.addActionListener(listener);
                group.add(button);
                buttons.add(button);
                panel.add(button);
            }
            component = panel;
        } else if ("check".equals(kind)) {
            JCheckBox box = new JCheckBox();
            box.addActionListener(listener);
            component = box;
        } else {
            JTextField field = new JTextField(20);
            field.addActionListener(listener);
            component = field;
        }
        component.setName(propertyName);
    }

    public JComponent getUIComponent() {
        return component;
    }

    /** A CFEnum for radio buttons, a Boolean for a check box, a String for a text field. */
    public Object getControlValue() {
        if (component instanceof JCheckBox) {
            return Boolean.valueOf(((JCheckBox) component).isSelected());
        }
        if (component instanceof JTextField) {
            return ((JTextField) component).getText();
        }
        for (JRadioButton button : buttons) {
            if (button.isSelected()) {
                return new CFEnum(button.getActionCommand());
            }
        }
        return null;
    }

    public void setControlValue(Object value) {
        if (component instanceof JCheckBox) {
            ((JCheckBox) component).setSelected(Boolean.TRUE.equals(value));
        } else if (component instanceof JTextField) {
            ((JTextField) component).setText(value == null ? "" : value.toString());
        } else {
            String label = value instanceof CFEnum ? ((CFEnum) value).getLabel() : String.valueOf(value);
            for (JRadioButton button : buttons) {
                button.setSelected(button.getActionCommand().equals(label));
            }
        }
    }

    public boolean isControlEnabled() {
        return component.isEnabled();
    }

    public void setControlEnabled(boolean enabled) {
        component.setEnabled(enabled);
        for (JRadioButton button : buttons) {
            button.setEnabled(enabled);
        }
    }

    public void dataModelUpdated(DataModel dataModel) {
    }

    public void disposeControl() {
    }

    public Container getTopLevelAncestor() {
        return component.getTopLevelAncestor();
    }
}
