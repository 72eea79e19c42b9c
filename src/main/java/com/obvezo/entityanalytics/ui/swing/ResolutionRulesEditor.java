/*
 * Lets the user pick one of three entity resolution rules levels with radio buttons and toggle
 * whether relationships are included, and reports each change to the owning
 * RepositoryEditorDialog. The constructor builds the components before laying them out.
 * initUIComponents creates them, preselects them from the dialog's Repository and sets isUnleashed
 * from the peer's release mode, and addUIComponents then reads that flag to choose a layout. Every
 * click on a radio button or the checkbox goes through actionPerformed, which sends both current
 * values to the dialog together.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Panel of the repository editor dialog for selecting the entity resolution
 * rules level and whether relationships are included.
 */
@SuppressWarnings("serial")
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
        "© Copyright Example Vendor 2011, 2013\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Vendor.\r\n\r\n")
public class ResolutionRulesEditor extends DefaultControlPanel implements ActionListener
{
    /**
     * Prefix shared by every resource bundle key below; the dialog's UIHelper turns the keys into
     * displayed text.
     */
    private static final String RESOURCE_PREFIX = "resolution_rules_editor.";

    // resource bundle keys

    private static final String HEADLINE = RESOURCE_PREFIX + "headline";

    private static final String THRESHOLDS = RESOURCE_PREFIX + "thresholds";
    private static final String THRESHOLD_AGGRESSIVE = RESOURCE_PREFIX + "threshold_aggressive";
    private static final String THRESHOLD_DEFAULT = RESOURCE_PREFIX + "threshold_default";
    private static final String THRESHOLD_CONSERVATIVE = RESOURCE_PREFIX + "threshold_conservative";

    private static final String INCLUDE_RELATIONSHIPS = RESOURCE_PREFIX + "include_relationships";
    private static final String INCLUDE_RELATIONSHIPS_EAU = RESOURCE_PREFIX + "include_relationships_eau";

    // UI components

    private JLabel lblHeadline;

    private JLabel lblThresholds;
    /**
     * Index 0 is the aggressive button (Optimistic), 1 the default (Default) and 2 the
     * conservative (Pessimistic); initUIComponents and getERLevel both depend on this order.
     */
    private JRadioButton[] rbERRulesLevels;

    private JCheckBox cbIncludeRelationships;
    /**
     * Added to the panel only when isUnleashed is false, in the same branch that disables the
     * checkbox.
     */
    private JLabel lblUnleashedNeeded;

    private EntityAnalyticsUIPeer uiPeer;

    private RepositoryEditorDialog repositoryEditorDialog;
    
    /**
     * Set only by initUIComponents and read only by addUIComponents, so the two must run in that
     * order.
     */
    private boolean isUnleashed = false; 
    
    /**
     * Returns a reference to the encapsuling dialog
     */
    public RepositoryEditorDialog getRepositoryEditorDialog()
    {
        return repositoryEditorDialog;
    }

    /**
     * Constructor
     * 
     * @param repositoryEditorDialog
     *            the repository editor dialog this panel belongs to
     */
    public ResolutionRulesEditor( RepositoryEditorDialog repositoryEditorDialog, EntityAnalyticsUIPeer uiPeer )
    {
        super("");
        
        this.repositoryEditorDialog = repositoryEditorDialog;
        this.uiPeer = uiPeer;

        // Order matters: addUIComponents places components and reads isUnleashed, both of which
        // initUIComponents sets up.
        initUIComponents();
        addUIComponents();
    }

    /**
     * Adds the UI components to the panel
     */
    protected void addUIComponents()
    {
        // headline
        addComponent(lblHeadline, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, new Insets(10, 10, 10, 10));

        // thresholds
        addComponent(lblThresholds, 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, new Insets(5, 5, 0, 10));
        // Buttons are placed in array order, aggressive first, so the on-screen order follows the
        // index mapping of rbERRulesLevels.
        addComponent(rbERRulesLevels[0], 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.WEST, new Insets(5, 0, 0, 0));
        addComponent(rbERRulesLevels[1], 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.WEST, new Insets(5, 0, 0, 0));
        addComponent(rbERRulesLevels[2], 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, 
                GridBagConstraints.WEST, new Insets(5, 0, 0, 0));

        // flag for include relationships option checkbox
        if (isUnleashed)
        {
            // When relationships are available the checkbox is the last component and carries the
            // 1.0 weight; otherwise that weight goes to the explanatory label added below it.
            addComponent(cbIncludeRelationships, 4, 1, 1, 1, 0.0, 1.0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, new Insets(30, 0, 0, 0));
        }
        else
        {
            addComponent(cbIncludeRelationships, 4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, new Insets(30, 0, 0, 0));
            addComponent(lblUnleashedNeeded, 5, 1, 2, 1, 0.0, 1.0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, new Insets(5, 0, 0, 0));
            // Disabled after receiving its saved selection, so it still shows the repository's
            // stored value but cannot be changed here.
            cbIncludeRelationships.setEnabled(false);
        }
    }

    private UIHelper getUIHelper()
    {
        // Helper and repository both come from the dialog, so the dialog must already supply them
        // when this panel is constructed.
        return getRepositoryEditorDialog().getUIHelper();
    }

    public Repository getRepository()
    {
        return getRepositoryEditorDialog().getRepository();
    }

    protected void initUIComponents()
    {
        lblHeadline = getUIHelper().createFocusableHTMLLabel(HEADLINE);
        lblThresholds = getUIHelper().createLabel(THRESHOLDS);
        String[] rbLabels = { THRESHOLD_AGGRESSIVE, THRESHOLD_DEFAULT, THRESHOLD_CONSERVATIVE };
        // Buttons are created from the keys in this array order, which fixes the index mapping
        // used below.
        rbERRulesLevels = getUIHelper().createRadioButtons(rbLabels);

        G2Tags.ERRulesLevel level = getRepository().getERRulesLevel();
        // A level other than the three listed cases leaves every button unselected, so getERLevel
        // would reach its fallback; a null level would throw NullPointerException at this switch.
        switch (level)
        {
            case Default:
                rbERRulesLevels[1].setSelected(true);
                break;
            case Optimistic:
                rbERRulesLevels[0].setSelected(true);
                break;
            case Pessimistic:
                rbERRulesLevels[2].setSelected(true);
                break;
            default:
                break;
        }

        // setSelected above fires no ActionEvent, so only later user clicks reach actionPerformed.
        rbERRulesLevels[0].addActionListener(this);
        rbERRulesLevels[1].addActionListener(this);
        rbERRulesLevels[2].addActionListener(this);

        cbIncludeRelationships = getUIHelper().createCheckBox(INCLUDE_RELATIONSHIPS);
        // Preselected from the repository before its listener is attached; as with the buttons,
        // this does not call the dialog back.
        cbIncludeRelationships.setSelected(getRepository().getIncludeRelationships());
        cbIncludeRelationships.addActionListener(this);
        lblUnleashedNeeded = getUIHelper().createFocusableHTMLLabel(INCLUDE_RELATIONSHIPS_EAU);
        
        // Only a release mode of exactly 2 sets isUnleashed; null or any other value leaves it
        // false, which later disables the relationships checkbox.
        Integer releaseMode = uiPeer.getG2ReleaseMode();
        if (releaseMode != null && releaseMode.intValue() == 2)
            isUnleashed = true;
    }

    public G2Tags.ERRulesLevel getERLevel()
    {
        // Checks Default first, so if more than one button were selected Default would win, then
        // Optimistic.
        if (rbERRulesLevels[1].isSelected())
            return G2Tags.ERRulesLevel.Default;
        else if (rbERRulesLevels[0].isSelected())
            return G2Tags.ERRulesLevel.Optimistic;
        else if (rbERRulesLevels[2].isSelected())
            return G2Tags.ERRulesLevel.Pessimistic;
        else
        {
            // Reached only when no button is selected; with assertions disabled it reports
            // Default.
            assert (false);
            return G2Tags.ERRulesLevel.Default;
        }
    }

    public boolean getIncludeRelationships()
    {
        return cbIncludeRelationships.isSelected();
    }

    /**
     * Passes the selected rules level and relationships option on to the dialog
     */
    public void actionPerformed(ActionEvent e)
    {
        // Both values are read from the controls on every event, so the dialog always receives the
        // full current choice, whichever control changed.
        getRepositoryEditorDialog().editERRulesLevel(getERLevel(), getIncludeRelationships());
    }
}
