// Stand-in for the host workbench API: a JPanel with a GridBagLayout for dialog controls.
package com.obvezo.ui.swing.control;

import com.obvezo.framework.ui.common.UIElement;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class DefaultControlPanel extends JPanel implements UIElement {

    private static final long serialVersionUID = 1L;

    /**
     * The id becomes the component name.
     */
    public DefaultControlPanel(String id) {
        super(new GridBagLayout());
        setName(id);
    }

    /**
     * Adds the component at grid cell (gridx=column, gridy=row); fill and anchor are
     * GridBagConstraints constants. A null insets means no insets.
     */
    public void addComponent(Component component, int row, int column, int gridWidth, int gridHeight,
            double weightX, double weightY, int fill, int anchor, Insets insets) {
        GridBagConstraints constraints = new GridBagConstraints(column, row, gridWidth, gridHeight,
                weightX, weightY, anchor, fill, insets != null ? insets : new Insets(0, 0, 0, 0), 0, 0);
        add(component, constraints);
    }
}
