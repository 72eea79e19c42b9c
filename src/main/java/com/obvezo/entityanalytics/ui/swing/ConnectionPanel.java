/*
 * Lets a user pick a repository from a combo box, connect to it with a user name and password, and
 * then manage the connected repository: refresh, purge, delete unused tags or rename its raw data
 * sources, or delete and configure the repository itself. Repository state is kept in a cache
 * reached through getCacheRequestHelper(), and a ConfigEventSupport listener registered in the
 * constructor re-syncs the panel whenever that cache adds, removes or updates a repository.
 * Control flows from the combo selection into updateConnectionStatus, which fills or clears the
 * credential fields and calls setRepository, which enables the manage buttons and loads the
 * data-source table. Long operations are wrapped in Task objects given to the UI peer, with run()
 * doing the request and finish() applying the result to the widgets. Picking the trailing "create"
 * entry in the combo opens a two-step wizard built from the inner step panels.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.config.event.ConfigEventSupport;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.RawDataSourceHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.ClientSideRepositoryCleanupTracker;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.HelpListener;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.OptionPanel;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.Task;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.entityanalytics.util.WizardDialog;
import com.obvezo.entityanalytics.util.WizardPanel;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * The panel listens to the user-name and password documents itself, so every keystroke in either
 * field re-evaluates whether Connect may be enabled.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Example Corp\r\n" + "\r\n" + "Example Products: Modeler Common\r\n" + "\r\n" + "© Copyright Example Corp 2011, 2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + "Schedule Contract with Example Corp.\r\n" + "\r\n")
public class ConnectionPanel extends OptionPanel implements DocumentListener
{

    /**
     * Listener handed to the cache helper in the constructor; each override refreshes this panel's
     * lists and fields first and then calls the superclass handler so its own behaviour still
     * runs.
     */
    private ConfigEventSupport configEventSupport;
    /**
     * Indent in pixels used by step 1 of the wizard: each radio button gets a left inset of 15 + 2
     * = 17 and the sub-panel beneath it 2 * 15 + 2 = 32, so the sub-panel sits visibly under its
     * radio.
     */
    private static int TAB_WIDTH = 15;
    /**
     * Width cap passed to UIUtilities.fitLabelWidth for the HTML brief and alert labels in step 1,
     * so long text wraps instead of widening the wizard.
     */
    private static int TIP_MAX_WIDTH = 350;
    /**
     * Preferred size of the scroll pane around the data-source table; one static instance is
     * shared and passed to setPreferredSize.
     */
    private static Dimension defaultTableDimension = new Dimension(300, 100);

    /**
     * These constants are resource keys, not display text: UIHelper turns them into labels, button
     * captions, dialog titles and messages when the components are created.
     */
    public static final String REPOSITORY_MANAGER_CONNECT = "manage_repository_connect";
    public static final String REPOSITORY_MANAGER_CONNECT_REPOSITORY_NAME = "manage_repository_connect_repostitory_name";
    public static final String REPOSITORY_MANAGER_CONNECT_REFRESH = "manage_repository_connect_refresh";
    public static final String REPOSITORY_MANAGER_CONNECT_USER_NAME = "manage_repository_connect_user_name";
    public static final String REPOSITORY_MANAGER_CONNECT_PASSWORD = "manage_repository_connect_password";
    public static final String REPOSITORY_MANAGER_CONNECT_SUBMIT = "manage_repository_connect_submit";
    public static final String REPOSITORY_MANAGER_MANAGE = "manage_repository_manage";
    public static final String REPOSITORY_MANAGER_MANAGE_AVIAL_REPOSITORIES = "manage_repository_manage_avail_repositories";
    public static final String REPOSITORY_MANAGER_MANAGE_CONFIGURE = "manage_repository_manage_configure";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE = "manage_repository_manage_delete";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_LOCAL_CONFIRM = "manage_repository_manage_delete_local_confirm";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_EXTERNAL_CONFIRM = "manage_repository_manage_delete_external_confirm";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_CONFIRM_CONFIRMED = "manage_repository_manage_delete_confirm_confirmed";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_CONFIRM_NOCONFIRMED = "manage_repository_manage_delete_confirm_noconfirmed";

    /**
     * Keys for the data-source table's source-tag and record-count headings.
     */
    public static final String REPOSITORY_MANAGER_MANAGE_DATASOURCE_SOURCETAG = "manage_repository_manage_datasource_source_tag";
    public static final String REPOSITORY_MANAGER_MANAGE_DATASOURCE_RECORD_CONT = "manage_repository_manage_datasource_record_cont";

    public static final String REPOSITORY_MANAGER_MANAGE_REFRESH = "manage_repository_manage_refresh";
    public static final String REPOSITORY_MANAGER_MANAGE_PURGE = "manage_repository_manage_purge";
    public static final String REPOSITORY_MANAGER_MANAGE_PURGE_ALL = "manage_repository_manage_purge_all";
    public static final String REPOSITORY_MANAGER_MANAGE_PURGE_REPOSITORY = "manage_repository_manage_purge_repository";
    public static final String REPOSITORY_MANAGER_MANAGE_PURGE_CONFIRM = "manage_repository_manage_purge_confirm";
    public static final String REPOSITORY_MANAGER_MANAGE_PURGE_CONFIRM_MESSAGE = "manage_repository_manage_purge_confirm_message";
    public static final String REPOSITORY_MANAGER_MANAGE_RESOLVE = "manage_repository_manage_resolve";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS = "manage_repository_manage_delete_unused_ds";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS_CONFIRM = "manage_repository_manage_delete_unused_ds_confirm";
    public static final String REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS_CONFIRM_MESSAGE = "manage_repository_manage_delete_unused_ds_confirm_message";
    public static final String REPOSITORY_MANAGER_MANAGE_RENAME_DS = "manage_repository_manage_rename_ds";
    public static final String REPOSITORY_MANAGER_MANAGE_RENAME_DIALOG = "manage_repository_manage_rename_ds_dialog";
    public static final String REPOSITORY_MANAGER_MANAGE_RENAME_DIALOG_MESSAGE = "manage_repository_manage_rename_ds_dialog_message";

    /**
     * Keys for the OK and Cancel buttons of the manage dialog.
     */
    public static final String REPOSITORY_MANAGER_MANAGE_OK = "okButton";
    public static final String REPOSITORY_MANAGER_MANAGE_CANCEL = "cancelButton";

    /**
     * Keys for the create-repository wizard; the two step keys also become the page titles through
     * resourceKeys.
     */
    public static final String CREATE_REPOSITORY_STEP1 = "create_repository_step1";
    public static final String CREATE_REPOSITORY_STEP1_TYPE = "create_repository_step1_type";
    public static final String CREATE_REPOSITORY_STEP1_LOCAL_TYPE = "create_repository_step1_local_type";
    public static final String CREATE_REPOSITORY_STEP1_EXTERNAL_TYPE = "create_repository_step1_external_type";
    public static final String CREATE_REPOSTIROY_STEP1_BRIEF = "create_repository_step1_brief";
    public static final String CREATE_REPOSTIROY_STEP1_USER_NAME = "create_repository_step1_user_name";
    public static final String CREATE_REPOSTIROY_STEP1_PASSWORD = "create_repository_step1_password";
    public static final String CREATE_REPOSTIROY_STEP1_ALERT = "create_repository_step1_alert_message";
    public static final String CREATE_REPOSITORY_STEP1_INI_FILE = "create_repository_step1_ini_file";
    public static final String CREATE_REPOSITORY_STEP1_BROWSE_INI_FILE = "create_repository_step1_browse_ini_file";

    public static final String CREATE_REPOSTIROY_STEP2 = "create_repository_step2";
    public static final String CREATE_REPOSTIROY_STEP2_NEW_REPOSITORY_NAME = "create_repository_step2_new_repository_name";
    public static final String CREATE_REPOSTIROY_STEP2_CONFIGURE_FROM = "create_repository_step2_configure_from";
    public static final String CREATE_REPOSITORY_STEP2_CONFIGURE_FROM_DEFAULT = "create_repository_step2_configure_from_default";
    public static final String CREATE_REPOSTIROY_STEP2_BASE_REPOSITORY = "create_repository_step2_base_repository";
    public static final String CREATE_REPOSTIROY_STEP2_HINT = "create_repository_step2_hint";
    public static final String CREATE_REPOSTIROY_STEP2_USER_NAME = "create_repository_step2_user_name";
    public static final String CREATE_REPOSTIROY_STEP2_PASSWORD = "create_repository_step2_password";

    /**
     * Keys passed to showErrorMessage and similar calls to pick the message shown after a create,
     * delete, purge or rename request.
     */
    public static final String CREATE_REPOSITORY_SUCCESS = "create_repository_success";
    public static final String CREATE_REPOSITORY_INVALID_REPOSITORY_NAME = "create_repository_invalid_repository_name";
    public static final String CREATE_REPOSITORY_INVALID_USER_NAME_PASSWORD = "create_repository_invalid_user_name_password";
    public static final String CREATE_REPOSITORY_FAILED = "create_repository_failed";
    public static final String DELETE_REPOSITORY_SUCCESS = "delete_repository_success";
    public static final String DELETE_REPOSITORY_FAILED = "delete_repository_failed";
    public static final String PURGE_REPOSITORY_SUCCESS = "purge_repository_success";
    public static final String PURGE_REPOSITORY_FAILED = "purge_repository_failed";
    public static final String DELETE_UNUSED_DATA_SOURCE_TAGS_FAILED = "delete_unused_data_source_tags_failed";
    public static final String NO_UNUSED_DATA_SOURCE_TAGS_EXIST = "no_unused_data_source_tags_exist";
    public static final String RENAME_DATA_SOURCE_FAILED = "rename_data_source_failed";

    /**
     * Page-title keys for the create wizard, in step order: CreateRepositoryWizardDialog receives
     * this list together with the panel list, so entry 0 titles step 1 and entry 1 titles step 2,
     * and the two lists must stay the same length and order.
     */
    public final static List<String> resourceKeys = new ArrayList<String>();

    /**
     * Filled once when the class loads, before any wizard can be opened.
     */
    static
    {
        resourceKeys.add(CREATE_REPOSITORY_STEP1);
        resourceKeys.add(CREATE_REPOSTIROY_STEP2);
    }

    public UIHelper getUIHelper()
    {
        return uiHelper;
    }

    public EntityAnalyticsUIPeer getUIPeer()
    {
        return uiPeer;
    }

    /**
     * Fetched from the peer on every call rather than held in a field, so all cache reads and
     * requests in this panel go through the helper the peer returns at that moment.
     */
    public CacheRequestHelper getCacheRequestHelper()
    {
        return getUIPeer().getCacheRequestHelper();
    }

    /**
     * Order matters: uiHelper and uiPeer must be stored before anything else, because
     * getCacheRequestHelper() goes through uiPeer and initComponents builds every widget through
     * getUIHelper().
     */
    public ConnectionPanel(UIHelper uiHelper, EntityAnalyticsUIPeer uiPeer)
    {
        this.uiHelper = uiHelper;
        this.uiPeer = uiPeer;

        // Starts as an empty list; updateCachedRepositorieNames inside initComponents replaces it
        // with the cache's ids before the first combo model is built.
        connectedRepositoryIds = new ArrayList<String>();

        // Add and remove events change which repositories are connected, so they re-read the
        // cached ids before refreshing the fields; update events leave the id set unchanged and
        // only refresh the connection status and manage controls.
        configEventSupport = new ConfigEventSupport()
        {
            @Override
            public void repositoryAdded(Structure repository)
            {
                updateCachedRepositorieNames();
                updateConnectionStatus();
                super.repositoryAdded(repository);
            }

            @Override
            public void repositoryRemoved(Structure repository)
            {
                updateCachedRepositorieNames();
                updateConnectionStatus();
                super.repositoryRemoved(repository);
            }

            @Override
            public void repositoryUpdated(Structure repository)
            {
                updateConnectionStatus();
                super.repositoryUpdated(repository);
            }

            @Override
            public void repositoryRawDatasourceUpdated(Structure repository)
            {
                updateConnectionStatus();
                super.repositoryRawDatasourceUpdated(repository);
            }
        };

        // From here on, changes in the repository cache drive updateConnectionStatus through the
        // listener above.
        getCacheRequestHelper().addCacheEventListenner(configEventSupport);
        initComponents();
        addComponents();
    }

    /**
     * Read-only combo model that lists connected ids first, then the names fetched from the
     * server, then one trailing "create" entry. The lists are read in place and no listener is
     * ever told of changes, so the code always installs a new model through setModel instead of
     * editing one. Example: connected [A], names [B, C] gives A, B, C, create.
     */
    class RepositoryNamesModel implements ComboBoxModel
    {

        private List<String> repositoryNames;
        private List<String> connectedRepositoryNames;
        private String addRepositoryOption;
        private String selectedRepositoryName;

        public RepositoryNamesModel(List<String> repositoryNames, List<String> connectedRepositoryNames, String selectedRepositoryName, String addRepositoryOption)
        {
            this.repositoryNames = repositoryNames;
            this.connectedRepositoryNames = connectedRepositoryNames;
            this.selectedRepositoryName = selectedRepositoryName;
            this.addRepositoryOption = addRepositoryOption;
        }

        /**
         * A null list counts as zero entries; the extra one is the create entry, so the size is
         * never below 1. Example: connected [A], names null gives 1 + 0 + 1 = 2.
         */
        @Override
        public int getSize()
        {
            int size = 0;
            if (connectedRepositoryNames != null)
                size += connectedRepositoryNames.size();

            if (repositoryNames != null)
                size += repositoryNames.size();

            return size + 1;
        }

        /**
         * The index first walks the connected list, then is shifted into the name list, and
         * anything beyond both is the create entry. Example: connected size 2, names size 3: index
         * 4 becomes 2 and returns names[2]; index 5 becomes 3, which is past the names, and
         * returns the create entry.
         */
        @Override
        public Object getElementAt(int index)
        {
            int i = index;
            if (connectedRepositoryNames != null)
            {
                if (i < connectedRepositoryNames.size())
                    return connectedRepositoryNames.get(i);
                i -= connectedRepositoryNames.size();
            }

            if (repositoryNames != null && i < repositoryNames.size())
                return repositoryNames.get(i);

            return addRepositoryOption;
        }

        /**
         * No listeners are kept, matching the replace-the-model approach.
         */
        @Override
        public void addListDataListener(ListDataListener l)
        {
        }

        @Override
        public void removeListDataListener(ListDataListener l)
        {
        }

        /**
         * Choosing the create entry does not change the stored selection; it opens the wizard, so
         * the combo keeps showing the previous repository. Any other item becomes the selection
         * and updateConnectionStatus re-syncs the fields. Because equals is called on the create
         * label, a null item is not mistaken for it and simply clears the selection.
         */
        @Override
        public void setSelectedItem(Object anItem)
        {
            if (addRepositoryOption.equals(anItem))
                createRepostiory();
            else
            {
                selectedRepositoryName = (String) anItem;
                updateConnectionStatus();
            }
        }

        @Override
        public Object getSelectedItem()
        {
            return selectedRepositoryName;
        }
    }

    /**
     * Builds the connect group and the manage group with their listeners; addComponents places the
     * two groups afterwards, so this must run first.
     */
    protected void initComponents()
    {
        connectFunctionGroup = new JPanel();

        // The localized label text doubles as the combo's create entry; RepositoryNamesModel
        // recognises it by equals when it is selected.
        addRepositoryOption = getUIHelper().getLabel("createRepository");

        // Loads the connected ids before the first model is built; repositoryNames is still null
        // here, so the first model shows only the connected ids plus the create entry.
        updateCachedRepositorieNames();

        repositoryNameComboBox = new JComboBox(new RepositoryNamesModel(repositoryNames, connectedRepositoryIds, null, addRepositoryOption));

        repositoryNameLabel = getUIHelper().createLabel(REPOSITORY_MANAGER_CONNECT_REPOSITORY_NAME, repositoryNameComboBox);
        // Opening the popup fetches names from the server. Re-showing the popup from inside its
        // own will-become-visible event fires this handler again, so the willBecomeVisible flag
        // makes that nested call skip the fetch; without it every show would trigger another fetch
        // and another show.
        repositoryNameComboBox.addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                // reload the names, then reopen the popup so it shows the new model
                if (!willBecomeVisible)
                {
                    // A null result means the request failed; the error dialog is posted with
                    // invokeLater so it appears after the popup event has finished rather than in
                    // the middle of opening the popup.
                    repositoryNames = getCacheRequestHelper().doRequestRepositoryNames();

                    if (repositoryNames == null)
                    {
                        // Read now and held in a final local so the Runnable can use it.
                        final String errorMessage = getCacheRequestHelper().getErrorMessage();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getUIHelper().showErrorMessage(ConnectionPanel.this, "get_repository_failed", getUIHelper().replaceEmptyErrorMessage(errorMessage));
                            }
                        });
                    }

                    // getSelectedRepositoryId() reads the old model's selection before the new
                    // model replaces it, so the chosen repository stays selected across the
                    // reload; with a null name list the new model still lists the connected ids
                    // and the create entry.
                    repositoryNameComboBox.setModel(new RepositoryNamesModel(repositoryNames, connectedRepositoryIds, getSelectedRepositoryId(), addRepositoryOption));
                    JComboBox comboBox = (JComboBox) e.getSource();
                    // Set before the nested show and cleared in finally, so an exception while
                    // showing cannot leave the flag true and stop every later reload.
                    willBecomeVisible = true;
                    try
                    {
                        comboBox.getUI().setPopupVisible(comboBox, true);
                    } finally
                    {
                        willBecomeVisible = false;
                    }
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e)
            {

            }

        });

        userNameField = getUIHelper().createTextField(REPOSITORY_MANAGER_CONNECT_USER_NAME, 30);
        userNameLabel = getUIHelper().createLabel(REPOSITORY_MANAGER_CONNECT_USER_NAME, userNameField);
        // Both the user-name and password documents report to this panel, whose three
        // DocumentListener methods call enableConnectButton.
        userNameField.getDocument().addDocumentListener(this);

        passwordField = getUIHelper().createPasswordField(REPOSITORY_MANAGER_CONNECT_PASSWORD, 30);
        passwordLabel = getUIHelper().createLabel(REPOSITORY_MANAGER_CONNECT_PASSWORD, passwordField);
        passwordField.getDocument().addDocumentListener(this);

        connectButton = getUIHelper().createButton(REPOSITORY_MANAGER_CONNECT_SUBMIT);
        // Starts disabled; enableConnectButton turns it on only once a repository is selected and
        // both fields hold text.
        connectButton.setEnabled(false);
        connectButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The empty-name check repeats at click time the rule enableConnectButton applies,
                // and reports it through an error message.
                String repositoryName = (String) repositoryNameComboBox.getSelectedItem();

                if (repositoryName == null || repositoryName.isEmpty())
                    getUIHelper().showErrorMessage(getDialog(), CREATE_REPOSITORY_INVALID_REPOSITORY_NAME);
                else
                {
                    String userName = userNameField.getText();
                    String password = passwordField.getText();
                    // The credential bundles the selected id with the typed user and password;
                    // connectRepository sends it in a background task and updates the combo when
                    // the answer arrives.
                    Structure credential = RepositoryHelper.createCredential(repositoryName, userName, password);
                    connectRepository(credential);
                }
            }
        });

        // Labels sit in column 0 with weightx 0 and their fields in column 1 with weightx 1, so
        // extra width goes to the fields; Connect sits under the fields, anchored WEST and not
        // stretched.
        connectFunctionGroup.setLayout(new GridBagLayout());
        connectFunctionGroup.setBorder(BorderFactory.createTitledBorder(getUIHelper().getLabel(REPOSITORY_MANAGER_CONNECT)));

        connectFunctionGroup.add(repositoryNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
        connectFunctionGroup.add(repositoryNameComboBox, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));

        connectFunctionGroup.add(userNameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
        connectFunctionGroup.add(userNameField, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));

        connectFunctionGroup.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
        connectFunctionGroup.add(passwordField, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));

        connectFunctionGroup.add(connectButton, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, UIUtilities.DEFAULT_INSETS, 0, 0));

        // Opens the editor for the repository being managed, taking its cached Repository object
        // through the credential stored by setRepository; loadDataSourceFunction is called before
        // setVisible.
        repositoryConfigureButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_CONFIGURE);
        repositoryConfigureButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                Repository repository = getCacheRequestHelper().getCacheRepository(getManageRepository());
                RepositoryEditorDialog dialog = new RepositoryEditorDialog(getUIPeer(), getDialog(), repository);
                dialog.loadDataSourceFunction();
                dialog.setVisible(true);
            }
        });

        // Confirm and deny captions shared by the delete dialogs and the delete-unused dialog; the
        // purge dialog reuses only the deny caption.
        final String confirmDelete = getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_CONFIRM_CONFIRMED);
        final String noconfirmDelete = getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_CONFIRM_NOCONFIRMED);

        repositoryDeleteButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_DELETE);
        // Local and external repositories get different confirmation texts; the local one has the
        // selected combo item substituted into its label. Only choice 0, the confirm caption,
        // deletes: the deny caption returns 1 and closing the dialog returns
        // JOptionPane.CLOSED_OPTION, and both leave the repository alone.
        repositoryDeleteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Repository repository = getCacheRequestHelper().getCacheRepository(getManageRepository());
                if (!repository.isExternal())
                {
                    String label = getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_LOCAL_CONFIRM);
                    label = StringUtils.replaceParameters(label, repositoryNameComboBox.getSelectedItem().toString());
                    if (JOptionPane.showOptionDialog(getDialog(),                                              // Parent componet
                            UIUtilities.getMessageLabel(label),//Display message                                           // Message
                            getUIHelper().getString(REPOSITORY_MANAGER_MANAGE_DELETE_LOCAL_CONFIRM),           // Title
                            JOptionPane.DEFAULT_OPTION,                                                        // Option type
                            JOptionPane.WARNING_MESSAGE,                                                       // Message type
                            null,                                                                              // Icon (use default)
                            new String[] { confirmDelete, noconfirmDelete },
                            0) == 0)                                                                                // Default option
                        deleteRepository(repository.getCredential());
                } else
                {
                    if (JOptionPane.showOptionDialog(getDialog(),                                              // Parent componet
                            UIUtilities.getMessageLabel(getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_EXTERNAL_CONFIRM)),//Display message
                            getUIHelper().getString(REPOSITORY_MANAGER_MANAGE_DELETE_EXTERNAL_CONFIRM),        // Title
                            JOptionPane.DEFAULT_OPTION,                                                        // Option type
                            JOptionPane.WARNING_MESSAGE,                                                       // Message type
                            null,                                                                              // Icon (use default)
                            new String[] { confirmDelete, noconfirmDelete },
                            0) == 0)                                                                                // Default option
                        deleteRepository(repository.getCredential());
                }
            }
        });

        // The table is wrapped in a scroll pane for layout and given a mouse listener that shows
        // and hides the sort menu.
        rawDatasourcesTable = new RawDataSourcesTable(getUIHelper());
        tableView = new JScrollPane(rawDatasourcesTable);

        rawDatasourcesTable.addMouseListener(new RawDSTableMouseListener());

        // Builds the sort popup that RawDSTableMouseListener shows on right click.
        initContextMenu();

        refreshButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_REFRESH);
        refreshButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                refreshRawDataSources();

            }
        });

        // The purge dialog uses the purge label as its confirm caption and the delete dialog's
        // deny caption as its second choice.
        final String confirmPurge = getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_PURGE);
        final String noconfirmPurge = noconfirmDelete;

        purgeButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_PURGE_ALL);
        purgeButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (JOptionPane.showOptionDialog(getDialog(),                                                    // Parent componet
                        UIUtilities.getMessageLabel(getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_PURGE_CONFIRM_MESSAGE)),   //Display message
                        getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_PURGE_CONFIRM),             // Title
                        JOptionPane.DEFAULT_OPTION,                                                        // Option type
                        JOptionPane.WARNING_MESSAGE,                                                       // Message type
                        null,                                                                              // Icon (use default)
                        new String[] { confirmPurge, noconfirmPurge }, 0) == 0)                                                                                // Default option
                {
                    // The managed credential is captured when the user confirms, so the task
                    // purges that repository even if the selection changes while it runs.
                    final Structure repository = getManageRepository();
                    getUIPeer().runTask(new Task("progress_purge_data_sources")
                    {
                        @Override
                        public Object run()
                        {
                            return getUIPeer().purgeRepositoryDatasources(repository);
                        }

                        @Override
                        public void finish()
                        {
                            // run() returns the peer's purge result, unboxed here; the table is
                            // refreshed on success and failure alike so it reflects the server
                            // afterwards.
                            boolean result = (Boolean) getResult();
                            if (!result)
                            {
                                getUIHelper().showErrorMessage(getDialog(), PURGE_REPOSITORY_FAILED, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage()));
                            }
                            refreshRawDataSources();
                        }
                    });
                }
            }
        });

        // First checks that at least one row has a record count of 0; if none does, the user gets
        // a message and no confirmation or request follows.
        deleteUnusedDSButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS);
        deleteUnusedDSButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                TableModel tableModel = rawDatasourcesTable.getModel();
                boolean emptyDataSourceFound = false;
                for (int i = 0; i < tableModel.getRowCount(); ++i)
                {
                    // The count column holds Integer values, unboxed for the comparison with 0.
                    if (((Integer) tableModel.getValueAt(i, RawDataSourcesTable.DATA_SOURCE_RECORD_COUNT_COLUMN)) == 0)
                    {
                        emptyDataSourceFound = true;
                        break;
                    }
                }

                if (!emptyDataSourceFound)
                {
                    getUIHelper().showErrorMessage(getDialog(), NO_UNUSED_DATA_SOURCE_TAGS_EXIST, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage()));
                } else if (JOptionPane.showOptionDialog(getDialog(),                                                    // Parent componet
                        UIUtilities.getMessageLabel(getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS_CONFIRM_MESSAGE)),   //Display message
                        getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE_DELETE_UNUSED_DS_CONFIRM),             // Title
                        JOptionPane.DEFAULT_OPTION,                                                        // Option type
                        JOptionPane.WARNING_MESSAGE,                                                       // Message type
                        null,                                                                              // Icon (use default)
                        new String[] { confirmDelete, noconfirmDelete }, 0) == 0)                                                                                // Default option
                {
                    final Structure repository = getManageRepository();
                    getUIPeer().runTask(new Task("progress_delete_unused_data_source_tags")
                    {
                        @Override
                        public Object run()
                        {
                            // The task rescans the table model rather than reusing the check above
                            // and collects the name of every zero-count row. Example: rows (A, 0),
                            // (B, 5), (C, 0) give [A, C].
                            TableModel tableModel = rawDatasourcesTable.getModel();

                            List<String> emptyDataSources = new ArrayList<String>();

                            for (int i = 0; i < tableModel.getRowCount(); ++i)
                            {
                                if (((Integer) tableModel.getValueAt(i, RawDataSourcesTable.DATA_SOURCE_RECORD_COUNT_COLUMN)) == 0)
                                {
                                    String dataSourceName = (String) tableModel.getValueAt(i, RawDataSourcesTable.DATA_SOURCE_NAME_COLUMN);
                                    emptyDataSources.add(dataSourceName);
                                }
                            }

                            // An empty list sends no request and counts as success, so no error is
                            // shown.
                            boolean success = true;
                            if (emptyDataSources.size() > 0)
                                success = getUIPeer().deleteUnusedDatasourceTags(repository, emptyDataSources);

                            return success;
                        }

                        @Override
                        public void finish()
                        {
                            boolean result = (Boolean) getResult();
                            if (!result)
                            {
                                getUIHelper().showErrorMessage(getDialog(), DELETE_UNUSED_DATA_SOURCE_TAGS_FAILED, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage()));
                            }
                            refreshRawDataSources();
                        }
                    });
                }
            }
        });

        // Rename needs a selected row; without one the click does nothing.
        renameDSButton = getUIHelper().createButton(REPOSITORY_MANAGER_MANAGE_RENAME_DS);
        renameDSButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int selIndex = rawDatasourcesTable.getSelectedRow();
                if (selIndex >= 0)
                {
                    // The rename panel and dialog are built on first use and reused afterwards;
                    // setSourceTag refills the text field on every click.
                    prepareRenameDataSourceDialog();

                    final String originalSourceName = rawDatasourcesTable.getModel().getValueAt(selIndex, RawDataSourcesTable.DATA_SOURCE_NAME_COLUMN).toString();
                    renameDataSourcePanel.setSourceTag(originalSourceName);
                    // OK starts enabled because the field is prefilled with the current, non-empty
                    // name.
                    renameDataSourceDialog.setOkEnable(true);
                    renameDataSourceDialog.setVisible(true);

                    // returnOK is read after setVisible returns; only an accepted dialog starts
                    // the rename task.
                    if (renameDataSourceDialog.returnOK())
                    {
                        final Structure repository = getManageRepository();
                        getUIPeer().runTask(new Task("progress_rename_data_source")
                        {
                            @Override
                            public Object run()
                            {
                                // The new name is read inside the task and is already upper-cased
                                // by getSourceTag. The peer receives the old name then the new
                                // one, in that order. If they match, no request is made and the
                                // task reports success. Example: old SRC1, typed src1, read as
                                // SRC1, so nothing is sent.
                                final String newSourceName = renameDataSourcePanel.getSourceTag();

                                if (originalSourceName.compareTo(newSourceName) != 0)
                                {
                                    List<String> dataSources = new ArrayList<String>();
                                    dataSources.add(originalSourceName);
                                    dataSources.add(newSourceName);
                                    return getUIPeer().renameDatasource(repository, dataSources);
                                }
                                return true;
                            }

                            @Override
                            public void finish()
                            {
                                boolean result = (Boolean) getResult();
                                if (!result)
                                {
                                    getUIHelper().showErrorMessage(getDialog(), RENAME_DATA_SOURCE_FAILED, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage()));
                                }
                                refreshRawDataSources();
                            }
                        });
                    }
                }
            }

            // Fields of this anonymous listener that hold the lazily built rename dialog and
            // panel; RENAME_SOURCE_TAG is the resource key for the dialog title.
            RenameRawDataSourceDialog renameDataSourceDialog;
            private static final String RENAME_SOURCE_TAG = "rename_source_tag";
            private RenameDataSourcePanel renameDataSourcePanel;

            private void prepareRenameDataSourceDialog()
            {
                if (renameDataSourcePanel == null)
                    renameDataSourcePanel = new RenameDataSourcePanel();

                if (renameDataSourceDialog == null)
                {
                    // The top-level ancestor is cast to Dialog, so this panel must be shown inside
                    // a Dialog when Rename is first clicked or the cast throws ClassCastException.
                    renameDataSourceDialog = new RenameRawDataSourceDialog((Dialog) getTopLevelAncestor(), renameDataSourcePanel);
                    String title = getUIHelper().getLabel(RENAME_SOURCE_TAG);
                    renameDataSourceDialog.setTitle(title);
                }
            }

        });
        UIUtilities.fitAllComponents(renameDSButton, refreshButton, deleteUnusedDSButton, purgeButton);

        tableView.setPreferredSize(defaultTableDimension);

        // Spacing of 5 pixels inside the manage group; the first and last side buttons get double
        // insets of 10 at the top and bottom edges.
        final int internal = 5;
        repositoryFunctionGroup = new JPanel();
        repositoryFunctionGroup.setLayout(new GridBagLayout());
        repositoryFunctionGroup.setBorder(BorderFactory.createTitledBorder(getUIHelper().getLabel(REPOSITORY_MANAGER_MANAGE)));

        // The table spans 4 columns by 4 rows with weightx 3 and fills BOTH, while the side
        // buttons in column 4 have weight 0, so all spare space goes to the table.
        repositoryFunctionGroup.add(tableView, new GridBagConstraints(0, 0, 4, 4, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(internal, internal, 0, 0), 0, 0));

        repositoryFunctionGroup.add(refreshButton, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(internal * 2, internal, 0, internal), 0, 0));
        repositoryFunctionGroup.add(purgeButton, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(internal, internal, 0, internal), 0, 0));
        repositoryFunctionGroup.add(deleteUnusedDSButton, new GridBagConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(internal, internal, 0, internal), 0, 0));
        repositoryFunctionGroup.add(renameDSButton, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(internal, internal, internal * 2, internal), 0, 0));

        // Delete is anchored at the left and Configure at the right of a row that spans all 5
        // columns beneath the table.
        JPanel bottomButtonsPanel = new JPanel();
        bottomButtonsPanel.setLayout(new GridBagLayout());
        bottomButtonsPanel.add(repositoryDeleteButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(internal, internal, internal, internal), 0, 0));
        bottomButtonsPanel.add(repositoryConfigureButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(internal, internal, internal, internal), 0, 0));
        repositoryFunctionGroup.add(bottomButtonsPanel, new GridBagConstraints(0, 4, 5, 1, 3, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(internal, 0, internal, 0), 0, 0));

        // Starts with no managed repository, so setRepository decides the initial enabled state of
        // the table and of every manage button.
        setRepository(null);
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        // All three document callbacks lead to the same check.
        enableConnectButton();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        enableConnectButton();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        enableConnectButton();
    }

    /**
     * connectButton is created after the field listeners are attached, so a document event
     * arriving before then finds it null and is ignored.
     */
    public void enableConnectButton()
    {
        if (connectButton != null)
        {
            boolean enableConnect = false;
            // Connect is enabled only when the selection is non-null and non-empty and both fields
            // hold at least one character. Example: repository R1, user "u", empty password keeps
            // it disabled.
            String repositoryName = (String) repositoryNameComboBox.getSelectedItem();
            if (repositoryName != null && !repositoryName.isEmpty())
            {
                if (!userNameField.getText().isEmpty() && !passwordField.getText().isEmpty())
                    enableConnect = true;
            }
            connectButton.setEnabled(enableConnect);
        }
    }

    /**
     * The peer deletes the repository in a task. On success, finish() empties both name lists,
     * installs a model with only the create entry and no selection, drops the repository from the
     * cache, re-syncs the fields and tells the cleanup tracker the name. On failure the cache
     * helper's error message is shown.
     */
    public void deleteRepository(final Structure credential)
    {
        getUIPeer().runTask(new Task("progress_del_repository")
        {

            @Override
            public Object run()
            {
                return getUIPeer().deleteRepository(credential);
            }

            @Override
            public void finish()
            {
                if ((Boolean) getResult())
                {
                    // With both lists null, the combo lists only the create entry until the next
                    // popup reload or cache event fills it again.
                    repositoryNames = null;
                    connectedRepositoryIds = null;
                    repositoryNameComboBox.setModel(new RepositoryNamesModel(repositoryNames, connectedRepositoryIds, null, addRepositoryOption));
                    getCacheRequestHelper().destroyCacheRepository(credential);
                    updateConnectionStatus();
                    ClientSideRepositoryCleanupTracker.repositoryRemoved(getUIPeer(), RepositoryHelper.getName(credential));
                } else
                {
                    getUIHelper().showErrorMessage(getDialog(), DELETE_REPOSITORY_FAILED, getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
                }

            }

        });
    }

    /**
     * Requests the managed repository's raw data sources in a task. A non-null list is written to
     * the cache and shown; null removes the cached list, empties and disables the table and its
     * buttons, and reports the cache helper's error.
     */
    public void refreshRawDataSources()
    {
        final Structure repository = getManageRepository();
        getUIPeer().runTask(new Task("progress_get_data_sources")
        {

            @Override
            public Object run()
            {
                return getCacheRequestHelper().doRequestRawDatasources(repository);
            }

            @Override
            public void finish()
            {
                List<RawDatasource> rawDatasources = (List<RawDatasource>) getResult();

                if (rawDatasources != null)
                {
                    getCacheRequestHelper().updateCacheRawDatasources(repository, rawDatasources);
                    setRawDatasources(rawDatasources);
                } else
                {
                    getCacheRequestHelper().destroyCacheDatasources(repository);
                    setRawDatasources(null);
                    getUIHelper().showErrorMessage(getDialog(), "get_data_sources_failed", getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
                }

            }

        });
    }

    /**
     * Places the two groups built by initComponents, both filling in BOTH directions with equal
     * weights.
     */
    protected void addComponents()
    {
        addComponent(connectFunctionGroup, 0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
        addComponent(repositoryFunctionGroup, 1, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
    }

    /**
     * Re-reads the connected ids from the cache; called during initComponents and on repository
     * add and remove events.
     */
    private void updateCachedRepositorieNames()
    {
        connectedRepositoryIds = getCacheRequestHelper().getCacheRepositoryIds();
    }

    /**
     * A non-null list, even an empty one, enables the table and its four buttons; null disables
     * them all, so they only work while data sources are loaded.
     */
    private void setRawDatasources(List<RawDatasource> rawDatasources)
    {
        rawDatasourcesTable.setRawDatasources(rawDatasources);
        if (rawDatasources != null)
        {
            rawDatasourcesTable.setEnabled(true);
            refreshButton.setEnabled(true);
            purgeButton.setEnabled(true);
            deleteUnusedDSButton.setEnabled(true);
            renameDSButton.setEnabled(true);
        } else
        {
            rawDatasourcesTable.setEnabled(false);
            refreshButton.setEnabled(false);
            purgeButton.setEnabled(false);
            deleteUnusedDSButton.setEnabled(false);
            renameDSButton.setEnabled(false);
        }
    }

    /**
     * Selects the credential's id only when the cache already holds that repository; the selection
     * goes through the model's setSelectedItem, which also calls updateConnectionStatus.
     */
    public void initManagedRepository(Structure credential)
    {
        if (getCacheRequestHelper().hitTestRepository(credential))
        {
            String repositoryId = RepositoryHelper.getID(credential);
            repositoryNameComboBox.setSelectedItem(repositoryId);
        }
    }

    /**
     * Stores the credential, which may be null, as the managed repository. When the cache
     * recognises it, Delete and Configure are enabled and the table is loaded from the cache
     * without a server request; otherwise the table and both buttons are disabled.
     */
    private void setRepository(Structure repository)
    {
        selectedRepository = repository;
        if (!getCacheRequestHelper().hitTestRepository(repository))
        {
            setRawDatasources(null);
            repositoryDeleteButton.setEnabled(false);
            repositoryConfigureButton.setEnabled(false);
        } else
        {
            setRawDatasources(getCacheRequestHelper().getRawDatasources(repository));
            repositoryDeleteButton.setEnabled(true);
            repositoryConfigureButton.setEnabled(true);
        }
    }

    /**
     * Requests the repository in a task. On success, finish() adds it to the cache, re-reads the
     * connected ids, rebuilds the combo with the new id selected, re-syncs the fields and records
     * the name, user and password with the cleanup tracker. On failure it shows the cache helper's
     * error.
     */
    public void connectRepository(final Structure credential)
    {
        getUIPeer().runTask(new Task("progress_connect_repository")
        {

            @Override
            public Object run()
            {
                return getCacheRequestHelper().doRequestRepository(credential);
            }

            @Override
            public void finish()
            {
                Repository loadedRepository = (Repository) getResult();

                if (loadedRepository != null)
                {
                    getCacheRequestHelper().addCacheRepoistory(loadedRepository);
                    connectedRepositoryIds = getCacheRequestHelper().getCacheRepositoryIds();
                    // The selection is set through the model's constructor, which does not call
                    // updateConnectionStatus, so that call follows explicitly.
                    repositoryNameComboBox.setModel(new RepositoryNamesModel(repositoryNames, connectedRepositoryIds, RepositoryHelper.getID(credential), addRepositoryOption));
                    updateConnectionStatus();
                    ClientSideRepositoryCleanupTracker.repositoryAdded(getUIPeer(), RepositoryHelper.getName(credential), RepositoryHelper.getUserName(credential), RepositoryHelper.getPassword(credential));
                } else
                {
                    getUIHelper().showErrorMessage(getDialog(), "get_repository_failed", getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
                }

            }

        });
    }

    /**
     * Returns the combo's current selection, which is null before anything is chosen and after a
     * delete.
     */
    public String getSelectedRepositoryId()
    {
        return (String) repositoryNameComboBox.getSelectedItem();
    }

    public Structure getManageRepository()
    {
        return selectedRepository;
    }

    /**
     * A connected repository fills the fields with its stored credentials, locks them, disables
     * Connect and becomes the managed repository. Otherwise the fields are cleared and unlocked,
     * Connect is re-evaluated, and the manage area is cleared. Clearing the text also fires
     * document events, which run the same Connect check.
     */
    public void updateConnectionStatus()
    {
        String repositoryId = (String) repositoryNameComboBox.getSelectedItem();
        if (getCacheRequestHelper().hitTestRepository(repositoryId))
        {
            Structure credential = getCacheRequestHelper().getCacheRepository(repositoryId).getCredential();
            userNameField.setText(RepositoryHelper.getUserName(credential));
            userNameField.setEnabled(false);
            passwordField.setText(RepositoryHelper.getPassword(credential));
            passwordField.setEnabled(false);
            connectButton.setEnabled(false);
            setRepository(credential);
        } else
        {
            userNameField.setText("");
            userNameField.setEnabled(true);
            passwordField.setText("");
            passwordField.setEnabled(true);
            enableConnectButton();
            setRepository(null);
        }
    }

    /**
     * Fetches a release-mode value from the peer before opening the wizard. Null means the request
     * failed: an information dialog is shown and nothing more happens. 0 with at least one known
     * repository name shows an error and stops. Only a value above 1 enables the external option
     * in step 1. Example: 1 allows local only; 2 allows both.
     */
    public void createRepostiory()
    {
        final Integer limitation = getUIPeer().getG2ReleaseMode();

        if (limitation == null)
        {
            getUIHelper().showInformation(getDialog(), "get_limitation_failed", getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
            return;
        }

        assert repositoryNames != null && limitation != null;

        if (repositoryNames.size() > 0 && limitation == 0)
        {
            getUIHelper().showErrorMessage(getDialog(), "limitation_for_beta");
            return;
        }

        // Panel order must match resourceKeys and the getPanel(0) and getPanel(1) casts in step 2
        // and in CreateRepositoryWizardDialog.doOK.
        List<WizardPanel> panels = new ArrayList<WizardPanel>();
        final CreateRepositoryStep1 step1 = new CreateRepositoryStep1(limitation > 1);
        final CreateRepositoryStep2 step2 = new CreateRepositoryStep2();
        panels.add(step1);
        panels.add(step2);

        CreateRepositoryWizardDialog wizard = new CreateRepositoryWizardDialog(getDialog(), resourceKeys, panels);

        wizard.setStep(0);
        wizard.bringToScreenCenter();
        // The Help button asks the peer's UI session to display the help topic id given to
        // requestDisplayHelp.
        wizard.setHelpListener(new HelpListener()
        {
            @Override
            public void invokeHelp()
            {
                UIUtilities.requestDisplayHelp(getUIPeer().getUISession(), "[com.ibm.spss.modeler.ea.help/entityanalytics]ea_create_repository_wiz");
            }
        });
        // returnOK is read after setVisible returns; a cancelled wizard creates nothing.
        wizard.setVisible(true);

        if (wizard.returnOK())
        {
            // Local path: if the base repository chosen in step 2 is connected, its cached
            // credential is used; otherwise the chosen id serves as the base name with the user
            // and password typed in step 2.
            if (step1.isLocal())
            {
                final String newRepositoryName = step2.getNewRepositoryName();
                final String newUserName = step1.getNewUserName();
                final String newPassword = step1.getNewPassword();
                final String repositoryId = step2.getBaseRepositoryId();

                String baseRepositoryName;
                String baseUserName;
                String basePassword;

                if (getCacheRequestHelper().hitTestRepository(repositoryId))
                {
                    Structure credential = getCacheRequestHelper().getCacheRepository(repositoryId).getCredential();
                    baseRepositoryName = RepositoryHelper.getName(credential);
                    baseUserName = RepositoryHelper.getUserName(credential);
                    basePassword = RepositoryHelper.getPassword(credential);
                } else
                {
                    baseRepositoryName = repositoryId;
                    baseUserName = step2.getBaseUserName();
                    basePassword = step2.getBasePassword();
                }

                // getNonNullString treats null as empty; when both base fields are empty the new
                // repository's credentials are reused for the base. Example: base R1 not connected
                // and both fields left blank gives base credential R1 with the new user and
                // password.
                if (StringUtils.getNonNullString(baseUserName).length() == 0 && StringUtils.getNonNullString(basePassword).length() == 0)
                {
                    baseUserName = newUserName;
                    basePassword = newPassword;
                }

                final Structure newRepository = RepositoryHelper.createCredential(newRepositoryName, newUserName, newPassword);
                final Structure baseRepository = RepositoryHelper.createCredential(baseRepositoryName, baseUserName, basePassword);

                getUIPeer().runTask(new Task("progress_add_repository")
                {
                    @Override
                    public Object run()
                    {
                        return getUIPeer().createRepository(newRepository, baseRepository);
                    }

                    @Override
                    public void finish()
                    {
                        // The result is a string: "success" in any letter case connects straight
                        // to the new repository with its own credential; any other value is handed
                        // to showErrorMessage as is.
                        String result = (String) getResult();
                        if (result.equalsIgnoreCase("success"))
                            connectRepository(newRepository);
                        else
                            getUIHelper().showErrorMessage(getDialog(), result);

                    }
                });
            } else
            {
                // External path: only the name and the chosen ini file path go to the peer; on
                // success nothing else happens here, and on failure the cache helper's error is
                // shown.
                final String iniFilePath = step1.getIniFilePath();
                final String newRepositoryName = step2.getNewRepositoryName();

                getUIPeer().runTask(new Task("progress_add_repository")
                {

                    @Override
                    public Object run()
                    {
                        return getUIPeer().createExternalRepository(newRepositoryName, iniFilePath);
                    }

                    @Override
                    public void finish()
                    {
                        boolean result = (Boolean) getResult();

                        if (!result)
                        {
                            getUIHelper().showErrorMessage(getDialog(), CREATE_REPOSITORY_FAILED, getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * First wizard page: a radio pair chooses local or external. Local needs a user name and
     * password, external an ini file path. validateValues drives the Next button as the user
     * types, and canStepFinish checks the local credentials once more before leaving the page.
     */
    class CreateRepositoryStep1 extends WizardPanel implements DocumentListener, ActionListener
    {
        /**
         * Set from the constructor argument; false disables the external radio so only local can
         * be chosen.
         */
        private boolean enableExternal = true;

        public boolean isEnableExternal()
        {
            return enableExternal;
        }

        public CreateRepositoryStep1(boolean enableExternal)
        {
            this.enableExternal = enableExternal;
            initComponents();
            addComponents();
        }

        /**
         * External always passes here; local fails with an error message unless both user name and
         * password pass RepositoryHelper's checks.
         */
        @Override
        public boolean canStepFinish()
        {
            if (isLocal())
            {
                if (RepositoryHelper.isValidUserName(getNewUserName()) && RepositoryHelper.isValidPassword(getNewPassword()))
                    return true;
                else
                {
                    getUIHelper().showErrorMessage(getDialog(), CREATE_REPOSITORY_INVALID_USER_NAME_PASSWORD);
                    return false;
                }
            }
            return true;
        }

        protected void initComponents()
        {
            repositoryType = getUIHelper().createLabel(CREATE_REPOSITORY_STEP1_TYPE);
            // Index 0 is the local radio and index 1 the external one, matching the key order
            // passed in; both report to this panel's actionPerformed.
            JRadioButton[] radios = getUIHelper().createRadioButtons(new String[] { CREATE_REPOSITORY_STEP1_LOCAL_TYPE, CREATE_REPOSITORY_STEP1_EXTERNAL_TYPE });
            localRepositoryType = radios[0];
            externalRepositoryType = radios[1];
            localRepositoryType.addActionListener(this);
            externalRepositoryType.addActionListener(this);
            // setSelected does not fire an ActionEvent, so modeChanged is called explicitly at the
            // end of initComponents to set the starting enabled state.
            localRepositoryType.setSelected(true);
            externalRepositoryType.setEnabled(isEnableExternal());

            briefLabe = getUIHelper().createFocusableHTMLLabel(CREATE_REPOSTIROY_STEP1_BRIEF);
            UIUtilities.fitLabelWidth(briefLabe, TIP_MAX_WIDTH);

            // The user, password and ini-path documents all report to this panel, whose
            // DocumentListener methods call validateValues.
            userName = getUIHelper().createTextField(CREATE_REPOSTIROY_STEP1_USER_NAME);
            userNameLabel = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP1_USER_NAME, userName);
            userName.getDocument().addDocumentListener(this);

            password = getUIHelper().createPasswordField(CREATE_REPOSTIROY_STEP1_PASSWORD);
            passwordLabel = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP1_PASSWORD, password);
            password.getDocument().addDocumentListener(this);

            alert = getUIHelper().createFocusableHTMLLabel(CREATE_REPOSTIROY_STEP1_ALERT);
            alert.setIcon(getUIHelper().getWarningIcon());
            UIUtilities.fitLabelWidth(alert, TIP_MAX_WIDTH);

            localPanel = new DefaultControlPanel("");

            iniFilePath = getUIHelper().createTextField(CREATE_REPOSITORY_STEP1_INI_FILE);
            iniFilePathLabel = getUIHelper().createLabel(CREATE_REPOSITORY_STEP1_INI_FILE, iniFilePath);
            iniFilePath.getDocument().addDocumentListener(this);
            browseIniFile = getUIHelper().createButton(CREATE_REPOSITORY_STEP1_BROWSE_INI_FILE);
            // A null path means the chooser was cancelled and the field stays as it was; setting
            // the text fires a document event that runs validateValues. The local variable shadows
            // the field, hence the qualified CreateRepositoryStep1.this.iniFilePath.
            browseIniFile.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {

                    String iniFilePath = getUIHelper().lanchApplicationFileChooser(ConnectionPanel.this, null, true, true, null, getUIPeer().getUISession(), "file_chooser.ini_file_filter", ".ini", 0, "");
                    if (iniFilePath != null)
                        CreateRepositoryStep1.this.iniFilePath.setText(iniFilePath);
                }
            });

            externalPanel = new DefaultControlPanel("");
            // Runs once every widget exists, so the external controls start disabled under the
            // preselected local radio.
            modeChanged();
        }

        /**
         * Enables one set of controls and disables the other so they are always opposite: local
         * mode uses the brief, user, password and alert; external mode uses the ini path and
         * Browse.
         */
        protected void modeChanged()
        {
            if (isLocal())
            {
                localPanel.setEnabled(true);
                briefLabe.setEnabled(true);

                userNameLabel.setEnabled(true);
                userName.setEnabled(true);

                passwordLabel.setEnabled(true);
                password.setEnabled(true);

                alert.setEnabled(true);

                externalPanel.setEnabled(false);
                iniFilePathLabel.setEnabled(false);
                iniFilePath.setEnabled(false);
                browseIniFile.setEnabled(false);
            } else
            {
                localPanel.setEnabled(false);
                briefLabe.setEnabled(false);

                userNameLabel.setEnabled(false);
                userName.setEnabled(false);

                passwordLabel.setEnabled(false);
                password.setEnabled(false);

                alert.setEnabled(false);

                externalPanel.setEnabled(true);
                iniFilePathLabel.setEnabled(true);
                iniFilePath.setEnabled(true);
                browseIniFile.setEnabled(true);
            }
        }

        /**
         * Each sub-panel sits in the row below its radio and is indented one TAB_WIDTH further
         * than the radio.
         */
        protected void addComponents()
        {
            localPanel.addComponent(briefLabe, 0, 0, 2, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);

            localPanel.addComponent(userNameLabel, 1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);
            localPanel.addComponent(userName, 1, 1, 1, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);

            localPanel.addComponent(passwordLabel, 2, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);
            localPanel.addComponent(password, 2, 1, 1, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);

            localPanel.addComponent(alert, 4, 0, 2, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);

            externalPanel.addComponent(iniFilePathLabel, 0, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, UIUtilities.DEFAULT_INSETS);
            externalPanel.addComponent(iniFilePath, 0, 1, 1, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
            externalPanel.addComponent(browseIniFile, 0, 2, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, UIUtilities.DEFAULT_INSETS);

            addComponent(repositoryType, 0, 0, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(7, 2, 2, 2));
            addComponent(localRepositoryType, 1, 0, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(7, TAB_WIDTH + 2, 2, 2));
            addComponent(localPanel, 2, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(2, 2 * TAB_WIDTH + 2, 2, 2));

            addComponent(externalRepositoryType, 3, 0, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(7, TAB_WIDTH + 2, 2, 2));
            addComponent(externalPanel, 4, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(2, 2 * TAB_WIDTH + 2, 2, 2));
        }

        public boolean isLocal()
        {
            return localRepositoryType.isSelected();
        }

        public String getNewUserName()
        {
            return userName.getText();
        }

        public String getNewPassword()
        {
            return password.getText();
        }

        public String getIniFilePath()
        {
            return iniFilePath.getText();
        }

        /**
         * Local mode enables Next only when both user name and password pass RepositoryHelper's
         * checks; external mode only when the ini path is non-null and non-empty. It relies on
         * getDialog(), which setDialog supplies before calling it.
         */
        private void validateValues()
        {
            if (isLocal())
            {
                if (RepositoryHelper.isValidUserName(getNewUserName()) && RepositoryHelper.isValidPassword(getNewPassword()))
                {
                    getDialog().setNextButtonEnabled(true);
                } else
                {
                    getDialog().setNextButtonEnabled(false);
                }
            } else
            {
                String iniFilePath = getIniFilePath();
                if (iniFilePath != null && iniFilePath.length() > 0)
                {
                    getDialog().setNextButtonEnabled(true);
                } else
                {
                    getDialog().setNextButtonEnabled(false);
                }
            }
        }

        private JLabel repositoryType;
        private JRadioButton localRepositoryType;
        private JRadioButton externalRepositoryType;

        private JLabel briefLabe;

        private JLabel userNameLabel;
        private JTextComponent userName;

        private JLabel passwordLabel;
        private JTextComponent password;

        private JLabel alert;

        private JLabel iniFilePathLabel;
        private JTextComponent iniFilePath;
        private AbstractButton browseIniFile;

        private DefaultControlPanel localPanel;
        private DefaultControlPanel externalPanel;

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            validateValues();
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            validateValues();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            validateValues();
        }

        /**
         * Runs validateValues as soon as the dialog is attached, so the Next button is right
         * before the user types anything.
         */
        @Override
        public void setDialog(WizardDialog dialog)
        {
            super.setDialog(dialog);
            validateValues();
        }

        /**
         * Radio clicks change which rule applies, so the controls are switched first and the
         * values revalidated after.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            modeChanged();
            validateValues();
        }
    }

    /**
     * Second wizard page: the new repository name plus an optional base repository to configure
     * from. A connected base supplies its stored credentials; an unconnected one needs them typed
     * into the user and password fields. validateValues drives the OK button.
     */
    class CreateRepositoryStep2 extends WizardPanel implements DocumentListener, FocusListener
    {

        /**
         * This page's own re-entry guard for the chooser popup, separate from the outer panel's
         * flag.
         */
        private boolean willBecomeVisible = false;

        public CreateRepositoryStep2()
        {
            initComponents();
            addComponents();
        }

        /**
         * Same list order as the outer model, but the trailing entry is a default option that maps
         * to an empty selection, and every selection refreshes the base credential fields instead
         * of opening a wizard.
         */
        class RepositoryNamesModel implements ComboBoxModel
        {

            private List<String> repositoryNames;
            private List<String> connectedRepositoryNames;
            private String defaultOption;
            private String selectedRepositoryName;

            public RepositoryNamesModel(List<String> repositoryNames, List<String> connectedRepositoryNames, String selectedRepositoryName, String defaultOption)
            {
                this.repositoryNames = repositoryNames;
                this.connectedRepositoryNames = connectedRepositoryNames;
                this.selectedRepositoryName = selectedRepositoryName;
                this.defaultOption = defaultOption;
            }

            @Override
            public int getSize()
            {
                int size = 0;
                if (connectedRepositoryNames != null)
                    size += connectedRepositoryNames.size();

                if (repositoryNames != null)
                    size += repositoryNames.size();

                return size + 1;
            }

            @Override
            public Object getElementAt(int index)
            {
                int i = index;
                if (connectedRepositoryNames != null)
                {
                    if (i < connectedRepositoryNames.size())
                        return connectedRepositoryNames.get(i);
                    i -= connectedRepositoryNames.size();
                }

                if (repositoryNames != null && i < repositoryNames.size())
                    return repositoryNames.get(i);

                return defaultOption;
            }

            @Override
            public void addListDataListener(ListDataListener l)
            {
            }

            @Override
            public void removeListDataListener(ListDataListener l)
            {
            }

            /**
             * The default option is stored as an empty name; anything else is stored as given.
             * updateRepositoryStatus runs after the field is updated, so its validation reads the
             * new choice.
             */
            @Override
            public void setSelectedItem(Object anItem)
            {
                if (defaultOption.equals(anItem))
                    selectedRepositoryName = "";
                else
                    selectedRepositoryName = (String) anItem;
                updateRepositoryStatus(selectedRepositoryName);
            }

            /**
             * A null or empty selection shows the default option, so the combo always displays an
             * entry. Example: after the default is chosen, this returns the defaultOption object
             * itself.
             */
            @Override
            public Object getSelectedItem()
            {
                if (selectedRepositoryName == null || selectedRepositoryName.length() == 0)
                    return defaultOption;
                return selectedRepositoryName;
            }
        }

        protected void initComponents()
        {
            newRepositoryName = getUIHelper().createTextField(CREATE_REPOSTIROY_STEP2_NEW_REPOSITORY_NAME);
            newRepositoryNameLabel = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP2_NEW_REPOSITORY_NAME, newRepositoryName);
            newRepositoryName.getDocument().addDocumentListener(this);
            // Losing focus trims and upper-cases the new name; see focusLost.
            newRepositoryName.addFocusListener(CreateRepositoryStep2.this);

            // Must be set before updateStep2Repositories, because the model shows it and
            // getBaseRepositoryId compares against it.
            defaultOption = getUIHelper().getLabel(CREATE_REPOSITORY_STEP2_CONFIGURE_FROM_DEFAULT);

            repositoryChooser = new JComboBox();
            // At this point the combo has no items, so getBaseRepositoryId inside the update finds
            // no selection and the first model starts on the default option.
            updateStep2Repositories();
            repositoryChooser.addPopupMenuListener(new PopupMenuListener()
            {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                    // Same pattern as the outer combo: reload, then re-show the popup, with the
                    // flag blocking the nested event.
                    if (!willBecomeVisible)
                    {
                        updateStep2Repositories();
                        JComboBox comboBox = (JComboBox) e.getSource();
                        willBecomeVisible = true;
                        try
                        {
                            comboBox.getUI().setPopupVisible(comboBox, true);
                        } finally
                        {
                            willBecomeVisible = false;
                        }
                    }
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e)
                {
                }

            });

            importConfigureFrom = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP2_CONFIGURE_FROM, repositoryChooser);

            prompt = getUIHelper().createFocusableHTMLLabel(CREATE_REPOSTIROY_STEP2_HINT);

            userName = getUIHelper().createTextField(CREATE_REPOSTIROY_STEP2_USER_NAME);
            userNameLabel = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP2_USER_NAME, userName);
            userName.getDocument().addDocumentListener(this);

            password = getUIHelper().createPasswordField(CREATE_REPOSTIROY_STEP2_PASSWORD);
            passwordLabel = getUIHelper().createLabel(CREATE_REPOSTIROY_STEP2_PASSWORD, password);
            password.getDocument().addDocumentListener(this);

            // The base credential fields start disabled; validateValues enables them only when an
            // unconnected base repository is chosen.
            userName.setEnabled(false);
            password.setEnabled(false);

            repositoryGroup = new JPanel();
            repositoryGroup.setLayout(new GridBagLayout());

            repositoryGroup.setBorder(BorderFactory.createTitledBorder(getUIHelper().getLabel(CREATE_REPOSTIROY_STEP2_BASE_REPOSITORY)));

            repositoryGroup.add(prompt, new GridBagConstraints(0, 0, 2, 1, 2, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
            repositoryGroup.add(userNameLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
            repositoryGroup.add(userName, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
            repositoryGroup.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));
            repositoryGroup.add(password, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, UIUtilities.DEFAULT_INSETS, 0, 0));

        }

        protected void addComponents()
        {
            final int top = 2;
            final int left = 2;
            final int right = 2;
            addComponent(newRepositoryNameLabel, 0, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(top, left, 0, right));
            addComponent(newRepositoryName, 0, 1, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(top, left, 0, right));
            addComponent(importConfigureFrom, 1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(top, left, 0, 0));
            addComponent(repositoryChooser, 1, 1, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(top, 0, 0, right));

            // The base-repository group spans both columns with weighty 3, so it takes most of the
            // extra height.
            addComponent(repositoryGroup, 2, 0, 2, 1, 1, 3, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(top, left, 0, right));
        }

        /**
         * A connected repository copies its cached user name and password into the fields;
         * otherwise they are cleared. Each setText also fires document events, and the final
         * validateValues call settles the OK button.
         */
        public void updateRepositoryStatus(String repositoryId)
        {
            if (getCacheRequestHelper().hitTestRepository(repositoryId))
            {
                Repository repository = getCacheRequestHelper().getCacheRepository(repositoryId);
                userName.setText(RepositoryHelper.getUserName(repository.getCredential()));
                password.setText(RepositoryHelper.getPassword(repository.getCredential()));
            } else
            {
                userName.setText("");
                password.setText("");
            }
            validateValues();
        }

        /**
         * Trims and upper-cases. Example: "  repo1 " gives "REPO1".
         */
        public String getNewRepositoryName()
        {
            return newRepositoryName.getText().trim().toUpperCase();
        }

        /**
         * The model returns the same defaultOption object it was given, and the identity check
         * recognises it; in that case this returns StringUtils.getNonNullString(null), which
         * validateValues checks by its length.
         */
        public String getBaseRepositoryId()
        {
            String baseRepositoryName = (String) repositoryChooser.getSelectedItem();
            if (baseRepositoryName == defaultOption)
                return StringUtils.getNonNullString(null);
            return baseRepositoryName;
        }

        public String getBaseUserName()
        {
            return userName.getText();
        }

        public String getBasePassword()
        {
            return password.getText();
        }

        /**
         * Each rebuild fetches names from the server and keeps the current base selection; a
         * failed request passes null, which leaves just the connected ids and the default option.
         */
        private void updateStep2Repositories()
        {
            repositoryChooser.setModel(new RepositoryNamesModel(getCacheRequestHelper().doRequestRepositoryNames(), connectedRepositoryIds, getBaseRepositoryId(), defaultOption));
        }

        private boolean enableValidateValues = true;

        /**
         * For an unconnected base, the credential fields open and OK needs a non-empty new name
         * plus either valid base credentials or both fields empty, in which case createRepostiory
         * reuses the new credentials. For a connected base or the default option, the fields lock
         * and OK needs only a non-empty name. Example: base R2 not connected, name X, user typed
         * but password empty keeps OK disabled.
         */
        private void validateValues()
        {

            if (enableValidateValues)
            {
                if (getBaseRepositoryId().length() != 0 && !getCacheRequestHelper().hitTestRepository(getBaseRepositoryId()))
                {
                    userName.setEnabled(true);
                    password.setEnabled(true);

                    if (getNewRepositoryName().isEmpty())
                    {
                        getDialog().setOkButtonEnabled(false);
                    } else if (RepositoryHelper.isValidUserName(getBaseUserName()) && RepositoryHelper.isValidPassword(getBasePassword()))
                    {
                        getDialog().setOkButtonEnabled(true);
                    } else if (getNewRepositoryName().isEmpty() == false && StringUtils.getNonNullString(getBaseUserName()).length() == 0 && StringUtils.getNonNullString(getBasePassword()).length() == 0)
                    {
                        getDialog().setOkButtonEnabled(true);
                    } else
                    {
                        getDialog().setOkButtonEnabled(false);
                    }
                } else
                {
                    userName.setEnabled(false);
                    password.setEnabled(false);

                    if (getNewRepositoryName().isEmpty() == false)
                    {
                        getDialog().setOkButtonEnabled(true);
                    } else
                    {
                        getDialog().setOkButtonEnabled(false);
                    }
                }
            }
        }

        private JLabel newRepositoryNameLabel;
        private JTextComponent newRepositoryName;

        private JLabel importConfigureFrom;
        private JComboBox repositoryChooser;

        private JLabel prompt;

        private JLabel userNameLabel;
        private JTextComponent userName;

        private JLabel passwordLabel;
        private JTextComponent password;

        private JPanel repositoryGroup;

        private String defaultOption;

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            validateValues();
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            validateValues();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            validateValues();
        }

        /**
         * Every time this page is shown the chooser returns to the default option; the getPanel(0)
         * cast relies on step 1 being first in the panel list.
         */
        @Override
        public void stepStarted()
        {
            CreateRepositoryStep1 panel1 = (CreateRepositoryStep1) getDialog().getPanel(0);
            repositoryChooser.setSelectedItem(defaultOption);
            // Set both ways: Back can return to step 1 and change the type.
            repositoryChooser.setEnabled(panel1.isLocal());
            super.stepStarted();
        }

        @Override
        public void setDialog(WizardDialog dialog)
        {
            super.setDialog(dialog);
            validateValues();
        }

        /**
         * Used after a rejected name so the user can retype it at once.
         */
        public void selectText()
        {
            newRepositoryName.requestFocus();
            newRepositoryName.selectAll();
        }

        @Override
        public void focusGained(FocusEvent e)
        {
        }

        /**
         * Trims and then upper-cases the new name. Example: " ab " becomes "ab", then "AB". Each
         * setText fires document events that revalidate the OK button.
         */
        @Override
        public void focusLost(FocusEvent e)

        {

            String currentName = newRepositoryName.getText();
            String trimmed = newRepositoryName.getText().trim();
            if (currentName.compareTo(trimmed) != 0)
                newRepositoryName.setText(trimmed);

            String upperCased = newRepositoryName.getText().toUpperCase();
            if (currentName.compareTo(upperCased) != 0)
                newRepositoryName.setText(upperCased);
        }
    }

    /**
     * Checks the new name before the wizard closes: an invalid name or one already in the server's
     * list shows an error, reselects the text and keeps the wizard open; only an acceptable name
     * reaches super.doOK.
     */
    private class CreateRepositoryWizardDialog extends WizardDialog
    {
        public CreateRepositoryWizardDialog(Dialog parent, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels)
        {
            super(ConnectionPanel.this.getUIHelper().getSwingResourcesProvider(), parent, panelTitleResourceKeys, subPanels);
        }

        @Override
        protected void doOK()
        {
            CreateRepositoryStep2 step2 = (CreateRepositoryStep2) getPanel(1);
            String newRepositoryName = step2.getNewRepositoryName().trim();

            if (!RepositoryHelper.isValidRepositoryName(newRepositoryName))
            {
                getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), "invalid_repository_name_error");
                step2.selectText();
            } else if (RepositoryHelper.repositoryExists(getCacheRequestHelper().doRequestRepositoryNames(), newRepositoryName))
            {
                getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), "duplicate_repository_name_error");
                step2.selectText();
            } else
            {
                super.doOK();
            }
        }
    }

    /**
     * Rejects reserved data-source names and names that fail RepositoryHelper's token check,
     * keeping the dialog open with the text selected; any other name reaches super.doOK and closes
     * it as accepted.
     */
    private class RenameRawDataSourceDialog extends OptionDialog
    {

        public RenameRawDataSourceDialog(Dialog parent, OptionPanel subPanel)
        {
            super(parent, subPanel, ConnectionPanel.this.getUIHelper().getSwingResourcesProvider(), true, false);
        }

        @Override
        protected void doOK()
        {
            RenameDataSourcePanel renameDataSourcePanel = (RenameDataSourcePanel) getSubPanel();
            final String sourceTag = renameDataSourcePanel.getSourceTag();
            if (RawDataSourceHelper.isReservedRawDataSourceName(sourceTag) || !RepositoryHelper.isValidToken(sourceTag))
            {
                getUIHelper().showErrorMessage(getUIPeer().getNodePropertiesDialog(), "invalid_name_error");
                renameDataSourcePanel.selectText();
            } else
            {
                super.doOK();
            }
        }
    }

    /**
     * Single-field panel holding the data-source name being edited; the rename button's listener
     * fills it with the current name and reads it back after OK.
     */
    private class RenameDataSourcePanel extends OptionPanel implements FocusListener
    {
        private static final String RENAME_DATA_SOURCE_PROMPT = "rename_source_tag_rename_prompt";
        private static final String RENAME_DATA_SOURCE_TOOLTIP = "rename_source_tag_rename_tooltip";
        private JLabel renameSourceTagPrompt;
        private JTextComponent renameSourceTagTextComp;

        public RenameDataSourcePanel()
        {
            initUIComponents();
            addUIComponents();
        }

        private boolean enableValidateValues = true;

        private void validateValues()
        {
            if (enableValidateValues)
            {
                // OK is enabled only while the field holds text.
                getDialog().setOkEnable(!renameSourceTagTextComp.getText().isEmpty());
            }
        }

        protected void initUIComponents()
        {
            renameSourceTagTextComp = ConnectionPanel.this.getUIHelper().createTextField(RENAME_DATA_SOURCE_TOOLTIP);
            renameSourceTagPrompt = ConnectionPanel.this.getUIHelper().createLabel(RENAME_DATA_SOURCE_PROMPT, renameSourceTagTextComp);
            renameSourceTagTextComp.addFocusListener(this);
        }

        protected void addUIComponents()
        {
            addComponent(renameSourceTagPrompt, 0, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, UIUtilities.DEFAULT_INSETS);
            addComponent(renameSourceTagTextComp, 1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
        }

        public void setSourceTag(String sourceTag)
        {
            renameSourceTagTextComp.setText(sourceTag);
        }

        /**
         * Upper-cases what was typed, so the comparison with the old name and the request use
         * upper case.
         */
        public String getSourceTag()
        {
            return renameSourceTagTextComp.getText().toUpperCase();
        }

        public void selectText()
        {
            renameSourceTagTextComp.requestFocus();
            renameSourceTagTextComp.selectAll();
        }

        @Override
        public void focusGained(FocusEvent e)
        {
        }

        /**
         * Trims and then upper-cases the field when it loses focus, like step 2's name field.
         */
        @Override
        public void focusLost(FocusEvent e)

        {

            String currentName = renameSourceTagTextComp.getText();
            String trimmed = renameSourceTagTextComp.getText().trim();
            if (currentName.compareTo(trimmed) != 0)
                renameSourceTagTextComp.setText(trimmed);

            String upperCased = renameSourceTagTextComp.getText().toUpperCase();
            if (currentName.compareTo(upperCased) != 0)
                renameSourceTagTextComp.setText(upperCased);
        }
    }

    /**
     * Both are set first in the constructor; every widget and request in the panel goes through
     * them.
     */
    private UIHelper uiHelper = null;
    private EntityAnalyticsUIPeer uiPeer;

    // 'Connection' panel
    private JLabel repositoryNameLabel;
    private JComboBox repositoryNameComboBox;

    /**
     * Re-entry guard for the outer combo's popup reload; see the popup listener in initComponents.
     */
    boolean willBecomeVisible = false;

    /**
     * Names from the server: null until the popup is first opened, after a failed fetch and after
     * a delete. The connected ids come from the cache and are listed first in the combo.
     */
    private List<String> repositoryNames;
    private List<String> connectedRepositoryIds;

    /**
     * Label text of the combo's create entry, also used to recognise that entry when it is
     * selected.
     */
    private String addRepositoryOption;

    private JLabel userNameLabel;
    private JTextComponent userNameField;

    private JLabel passwordLabel;
    private JTextComponent passwordField;

    private AbstractButton connectButton;

    private JPanel connectFunctionGroup;

    // 'Repository' panel
    private AbstractButton repositoryConfigureButton;
    private AbstractButton repositoryDeleteButton;
    /**
     * Credential of the repository being managed; written only by setRepository and read through
     * getManageRepository.
     */
    private Structure selectedRepository = null;

    // 'Data Sources' panel
    private RawDataSourcesTable rawDatasourcesTable;
    private JScrollPane tableView;

    /**
     * Static, so one menu is shared by every panel instance; each new panel's initContextMenu
     * replaces it with one bound to its own actions.
     */
    private static JPopupMenu sortDatasourcesPopupMenu;

    private AbstractButton refreshButton;
    private AbstractButton purgeButton;

    private AbstractButton deleteUnusedDSButton;
    private AbstractButton renameDSButton;

    private JPanel repositoryFunctionGroup;

    /**
     * Sort command keys, used both as action names and as the action commands compared in
     * PopupMenuAction.
     */
    public static final String SORT_BY_NAME_ASCENDING = "sort_by_name_ascending";
    public static final String SORT_BY_NAME_DESCENDING = "sort_by_name_descending";
    public static final String SORT_BY_COUNT_ASCENDING = "sort_by_count_ascending";
    public static final String SORT_BY_COUNT_DESCENDING = "sort_by_count_descending";

    /**
     * Passed to initActions to build the actions and to createPopupMenu together with the action
     * map.
     */
    private static String[] SORT_DATASOURCES_COMMANDS = { SORT_BY_NAME_ASCENDING, SORT_BY_NAME_DESCENDING, SORT_BY_COUNT_ASCENDING, SORT_BY_COUNT_DESCENDING };

    private void initContextMenu()
    {
        Map<String, Action> sortActions = initActions(SORT_DATASOURCES_COMMANDS);
        sortDatasourcesPopupMenu = UIUtilities.createPopupMenu(getUIHelper().getSwingResourcesProvider(), sortActions, SORT_DATASOURCES_COMMANDS);
    }

    /**
     * Builds one PopupMenuAction per command, keyed by that command.
     */
    private Map<String, Action> initActions(String[] commands)
    {
        Map<String, Action> actions = new HashMap<String, Action>();
        for (int i = 0; i < commands.length; ++i)
        {
            String cmd = commands[i];
            actions.put(cmd, new PopupMenuAction(cmd));
        }

        return actions;
    }

    /**
     * Sorts the table by name or by count, ascending or descending, by comparing the event's
     * action command with the four sort keys; any other command sorts nothing but still hides the
     * menu.
     */
    public class PopupMenuAction extends AbstractAction
    {
        public PopupMenuAction(String cmd)
        {
            super(cmd);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            final String command = e.getActionCommand();
            if (command.equals(SORT_BY_NAME_ASCENDING))
                rawDatasourcesTable.sortRawDatasourcesByName(true);
            else if (command.equals(SORT_BY_NAME_DESCENDING))

                rawDatasourcesTable.sortRawDatasourcesByName(false);
            else if (command.equals(SORT_BY_COUNT_ASCENDING))
                rawDatasourcesTable.sortRawDatasourcesByCount(true);
            else if (command.equals(SORT_BY_COUNT_DESCENDING))
                rawDatasourcesTable.sortRawDatasourcesByCount(false);

            // The menu is hidden explicitly once the chosen sort has run.
            sortDatasourcesPopupMenu.setVisible(false);
        }
    }

    /**
     * A press anywhere in the table hides any open sort menu, and a right-button release shows it
     * at the pointer.
     */
    class RawDSTableMouseListener extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // Hiding on press means a left click in the table also closes a sort menu left open.
            sortDatasourcesPopupMenu.setVisible(false);
            super.mousePressed(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e)
        {
            super.mouseReleased(e);

            // right button opens the sort menu
            if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK)
                sortDatasourcesPopupMenu.show(rawDatasourcesTable, e.getX(), e.getY());
        }
    }
}
