// Stand-in for the host workbench's main window: starts the extension's nodes and opens their dialogs.
package com.obvezo.workbench;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.workbench.Spec.NodeSpec;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Usage: Workbench [name[:storage] ...] - the fields of the input data model of the nodes that
 * take input (storage a StorageType name, default string). Per node the window has a button that
 * opens its dialog, one that sends serverPreExecution, and shows its output fields and status;
 * below the nodes, one button sends serverNeedDisconnect to every node.
 */
public class Workbench extends JFrame {

    private static final long serialVersionUID = 1L;

    private final Host host;

    public Workbench(Host host) {
        super("Workbench");
        this.host = host;
        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        for (NodeSpec node : host.getSpec().nodes) {
            rows.add(nodeRow(node));
        }
        JButton disconnect = new JButton("Disconnect from server");
        disconnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                host.disconnect();
            }
        });
        JPanel server = new JPanel(new FlowLayout(FlowLayout.LEADING));
        server.add(disconnect);
        rows.add(server);
        getContentPane().add(rows);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel nodeRow(final NodeSpec node) {
        final FeatureImpl feature = host.getNode(node.id);
        final JTextArea fields = text();
        final JTextArea status = text();
        // A terminal node has no output of its own; it shows the fields it receives.
        final String caption = node.type.equals("terminal") ? "Input fields: " : "Output fields: ";
        final Runnable refresh = new Runnable() {
            public void run() {
                fields.setText(caption + fieldList(feature.getDataModel()));
                pack();
            }
        };
        JButton open = new JButton("Open...");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    host.openDialog(node.id, Workbench.this, refresh);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(Workbench.this, ex.toString());
                }
            }
        });
        JButton run = new JButton("Pre-execute");
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                host.preExecute(node.id);
                refresh.run();
            }
        });
        feature.addPropertySetListener(new PropertySetListener() {
            public void propertySetChanged(PropertySetEvent event) {
                if (event.getProperties().containsProperty("errorCode")) {
                    String code = (String) event.getProperties().getProperty("errorCode");
                    String label = code == null ? null : host.getResources().getLabel(code);
                    status.setText("Status: " + (label != null ? label : code));
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(open);
        buttons.add(run);
        JPanel row = new JPanel(new BorderLayout());
        String title = host.getResources().getString(node.title);
        row.setBorder(BorderFactory.createTitledBorder(title != null ? title : node.id));
        row.add(buttons, BorderLayout.NORTH);
        row.add(fields, BorderLayout.CENTER);
        row.add(status, BorderLayout.SOUTH);
        refresh.run();
        return row;
    }

    /** A read-only text that wraps, for a field list or a status. */
    private static JTextArea text() {
        JTextArea area = new JTextArea(1, 50);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        return area;
    }

    private static String fieldList(DataModel model) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < model.getFieldCount(); i++) {
            String name = model.getFieldName(i);
            text.append(i > 0 ? ", " : "").append(name).append(':').append(model.getField(name).getFieldStorage());
        }
        return text.length() > 0 ? text.toString() : "(none)";
    }

    /**
     * Creates the extension and its nodes; the nodes that take input (all but source nodes) get
     * the input model given on the command line.
     */
    public static void main(final String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    Host host = new Host();
                    DataModel input = SimpleDataModel.parse(args);
                    for (NodeSpec node : host.getSpec().nodes) {
                        host.createNode(node.id);
                        if (!node.type.equals("source")) {
                            host.setInputDataModel(node.id, input);
                        }
                    }
                    new Workbench(host).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
