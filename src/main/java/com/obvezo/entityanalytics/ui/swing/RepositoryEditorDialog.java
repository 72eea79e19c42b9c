/*
 * Edits a copy of one repository's configuration (data sources, features, entity types and
 * resolution rules) in a dialog. A navigation tree sits on the left and an editor panel on the
 * right. Two clones are kept: a baseline that is never edited, and a working copy that the user
 * operations and child editors change. getRequest diffs the two into request items, and any
 * non-empty diff marks the dialog as modified. Saving sends that diff as a G2Request inside a
 * task, then chains tasks that restart the repository, fetch it again and reset both clones from
 * the fresh copy. Export writes configuration XML to a file, while import splices delete-all items
 * into a file's G2_CONFIG element and sends it to the server.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.Repository;
import com.obvezo.entityanalytics.helpers.CacheRequestHelper;
import com.obvezo.entityanalytics.helpers.EntityTypeHelper;
import com.obvezo.entityanalytics.helpers.FeatureHelper;
import com.obvezo.entityanalytics.helpers.RepositoryHelper;
import com.obvezo.entityanalytics.helpers.requests.ADD_ENT_ReqItem;
import com.obvezo.entityanalytics.helpers.requests.ADD_FEAT_ReqItem;
import com.obvezo.entityanalytics.helpers.requests.DEL_ENT_ReqItem;
import com.obvezo.entityanalytics.helpers.requests.DEL_FEAT_ReqItem;
import com.obvezo.entityanalytics.helpers.requests.G2Request;
import com.obvezo.entityanalytics.helpers.requests.G2Tags;
import com.obvezo.entityanalytics.helpers.requests.RequestItem;
import com.obvezo.entityanalytics.helpers.requests.SET_ERLEVEL_ReqItem;
import com.obvezo.entityanalytics.ui.operation.AddEntityTypeOperation;
import com.obvezo.entityanalytics.ui.operation.AddFeatureOperation;
import com.obvezo.entityanalytics.ui.operation.DelEntityTypeOperation;
import com.obvezo.entityanalytics.ui.operation.DelFeaturesOperation;
import com.obvezo.entityanalytics.ui.operation.RepositoryEditOperation;
import com.obvezo.entityanalytics.ui.operation.SetERRulesLevelOperation;
import com.obvezo.entityanalytics.ui.operation.UpdateEntityTypeOperation;
import com.obvezo.entityanalytics.ui.operation.UpdateFeatureOperation;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.InputTextDialog;
import com.obvezo.entityanalytics.util.InputTextPanel;
import com.obvezo.entityanalytics.util.OptionDialog;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.Task;
import com.obvezo.entityanalytics.util.TextModifier;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.entityanalytics.util.UserOperationManager;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.ui.common.HelpController;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implements ActionListener only for the Save and Exit buttons built in initComponents, and
 * HelpController so that help requests open the same topic as the Help menu.
 */
public class RepositoryEditorDialog extends JDialog implements HelpController, ActionListener
{
	public static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	/**
	 * Every edit method below wraps its change in a RepositoryEditOperation and runs it through
	 * this one manager, always against the working copy returned by getRepository, never against
	 * the baseline.
	 */
	private UserOperationManager <RepositoryEditOperation> userOperationManager = new UserOperationManager <RepositoryEditOperation>();

	public UserOperationManager <RepositoryEditOperation> getUserOperationManager()
	{
		return userOperationManager;
	}

	/**
	 * Each edit method builds the matching operation over the working copy and hands it to
	 * execute. The change then sits in newRepository, which is what getRequest later reports
	 * against the baseline.
	 */
	public void createFeature(Feature feature)
	{
		getUserOperationManager ().execute (new AddFeatureOperation (getRepository(), feature));
	}
	public void delFeature(List <Feature> features)
	{
		getUserOperationManager ().execute (new DelFeaturesOperation (getRepository(), features));
	}
	/**
	 * The single-feature form wraps the feature in a one-element list, so the same
	 * DelFeaturesOperation serves both overloads.
	 */
	public void delFeature(Feature feature)
	{
		getUserOperationManager ().execute (new DelFeaturesOperation (getRepository(), Collections.singletonList(feature)));
	}
	public void editFeature (Feature oldFeature, Feature feature)
	{
		getUserOperationManager ().execute (new UpdateFeatureOperation (getRepository(), oldFeature, feature));
	}
	public void createEntityType(EntityType entityType)
	{
		getUserOperationManager ().execute (new AddEntityTypeOperation (getRepository(), entityType));
	}
	public void delEntityType(EntityType entityType)
	{
		getUserOperationManager ().execute (new DelEntityTypeOperation (getRepository(), entityType));
	}

	/**
	 * Takes the old entity type and a replacement that may carry a different name;
	 * doRenameEntityType passes a renamed clone here.
	 */
	public void editEntityType (EntityType oldEntityType, EntityType entityType) 
	{
		getUserOperationManager ().execute (new UpdateEntityTypeOperation(getRepository(), oldEntityType, entityType));

	} 
	/**
	 * The ER rules level and the relationships flag travel together; getRequest emits one
	 * SET_ERLEVEL item when either of them differs from the baseline.
	 */
	public void editERRulesLevel (G2Tags.ERRulesLevel erRulesLevel, boolean includeRelationships)
	{
		getUserOperationManager ().execute (new SetERRulesLevelOperation (getRepository(), erRulesLevel, includeRelationships));
	}

	/**
	 * Initial dialog size in pixels, applied in init before the dialog is centred on the screen.
	 */
	private int defaultWidth = 800;
	private int defaultHeight = 600;
	/**
	 * Baseline clone of the repository as loaded. Nothing edits it, so comparing it with
	 * newRepository yields the pending changes.
	 */
	private Repository oldRepository = null;
	/**
	 * Working clone that the operations, editors, import and duplicate commands all change.
	 */
	private Repository newRepository = null;


	/**
	 * Makes two clones of the given repository, one as the baseline and one to edit. Calling it
	 * again, as the reload after a save does, resets both, so the pending diff becomes empty. If
	 * cloning fails, the trace is printed and both fields become null.
	 */
	public void setRepository(Repository repository)
	{
		try {
			oldRepository = repository.clone();
			newRepository = repository.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			oldRepository = null;
			newRepository = null;
		}
	}	

	public Repository getOldRepository()
	{
		return oldRepository;
	}	

	public Repository getRepository()
	{
		return newRepository;
	}
	/**
	 * Peer that gives access to the UI helper, the task runner, the session and the server calls
	 * this dialog relies on.
	 */
	private EntityAnalyticsUIPeer uiPeer;

	public EntityAnalyticsUIPeer getUIPeer()
	{
		return uiPeer;
	}
	public UIHelper getUIHelper()
	{
		return getUIPeer().getUIHelper();
	}
	/**
	 * With a Dialog owner the dialog is modal. The assert checks only when assertions are enabled.
	 * setRepository has to run before init, because init reads the working copy to build the tree
	 * and the title.
	 */
	public RepositoryEditorDialog (EntityAnalyticsUIPeer uiPeer, Dialog owner, Repository repository)
	{
		super (owner, true);
		assert (repository != null);
		this.uiPeer = uiPeer;
		setRepository(repository);
		init ();
	}
	/**
	 * With a Frame owner, super(owner) makes the dialog modeless, while the other steps match the
	 * Dialog constructor.
	 */
	public RepositoryEditorDialog(EntityAnalyticsUIPeer uiPeer, Frame owner, Repository repository)
	{
		super(owner);
		assert (repository != null);
		this.uiPeer = uiPeer;
		setRepository(repository);
		init ();
	}

	public CacheRequestHelper getCacheRequestHelper ()
	{
		return getUIPeer().getCacheRequestHelper ();
	}

	// ------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------
	private SwingResourceProvider getResourcesProvider ()
	{
		return uiPeer.getUIHelper().getSwingResourcesProvider ();
	}	
	/**
	 * Order matters here. initComponents must create the tree and split pane before addComponents
	 * lays them out, and the size is set before centring because bringToScreenCenter reads
	 * getSize. Selecting the first leaf under data sources fires the tree selection listener,
	 * which opens the data sources editor as the first view.
	 */
	private void init()
	{
		initMainMenu ();
		initComponents ();
		addComponents ();
		setSize (new Dimension(defaultWidth, defaultHeight));
		bringToScreenCenter ();
		String title = getUIHelper ().getLabel (REPOSITORY_EDITOR);
		// The title label is a template whose parameters are filled with the repository name taken
		// from its credential.
		title = StringUtils.replaceParameters (title, RepositoryHelper.getName(getRepository ().getCredential ()));
		setTitle (title);
		selectTreeNode (dataSources.getFirstLeaf());
		// Closing the window only asks exit, which hides the dialog itself unless Cancel is chosen.
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e)
			{
				exit ();
				super.windowClosing(e);
			}
		});
	}

	/**
	 * closeEditor runs before the diff is taken. When anything differs, the purge prompt is shown,
	 * and cancelling it abandons the save. The dialog stays open either way, unlike exit.
	 */
	public void save () 
	{
		closeEditor ();
		if (isModified ())
		{
			if (!alertOfRepositoryChanges ()) return;
			saveToRepository();
		}
	}	
	/**
	 * YES runs the purge prompt and the save, then hides the dialog; a cancelled purge prompt
	 * keeps the dialog open and saves nothing. NO hides without saving, and CANCEL keeps it open.
	 * Closing the confirm box returns CLOSED_OPTION, which matches neither branch, so the dialog
	 * hides without saving.
	 */
	public void exit ()
	{
		closeEditor ();
		if (isModified ())
		{
			int result = JOptionPane.showConfirmDialog (this, UIUtilities.getMessageLabel (getUIHelper ().getLabel(SAVE_BEFORE_EXIT)), getUIHelper ().getString (SAVE_BEFORE_EXIT), JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				if (!alertOfRepositoryChanges ()) return;
				saveToRepository();
			} else if (result == JOptionPane.CANCEL_OPTION) {
				return;
			}
		} 
		setVisible (false);
	}
	/**
	 * Returns false only on the anonymization branch, when its prompt is not answered with the
	 * first button; closing that prompt yields -1 and counts as cancel. A failed purge is reported
	 * but still returns true, so the caller goes on to save. On the other branch both answers
	 * return true: index 0 purges now, while the second button or closing the box skips the purge.
	 */
	private boolean alertOfRepositoryChanges ()
	{
		if (RepositoryHelper.anonymizationChanged (getOldRepository(), getRepository()))
		{
			// do purge
			String purgeButtonText = getUIHelper ().getLabel (ANONYMIZATION_CHANGED_BUTTON);
			String cancelButtonText = getUIHelper ().getLabel (CANCEL_BUTTON);

			int result = JOptionPane.showOptionDialog (this, UIUtilities.getMessageLabel (getUIHelper ().getLabel (ANONYMIZATION_CHANGED_CONFIRM)), getUIHelper ().getString (SAVE_CHANGES_TO_CONFIGURATION), JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, new String[] { purgeButtonText, cancelButtonText }, 0);

			if (result != 0)
				return false;

			Structure credential = getRepository().getCredential();
			// The purge targets the working copy's credential, which is the same repository the
			// editor was opened on.
			if (!getUIPeer().purgeRepositoryDatasources (credential))
				getUIHelper().showErrorMessage (this, PURGE_REPOSITORY_FAILED, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage ()));


		} else {
			String purgeNowButtonText = getUIHelper ().getLabel (PURGE_NOW_BUTTON);
			String adjustGraduallyButtonText = getUIHelper ().getLabel (ADJUST_GRADUALLY_BUTTON);

			int result = JOptionPane.showOptionDialog (this, UIUtilities.getMessageLabel (getUIHelper ().getLabel (CONFIGURATION_CHANGED_CONFIRM)), getUIHelper ().getString (SAVE_CHANGES_TO_CONFIGURATION), JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, new String[] { purgeNowButtonText, adjustGraduallyButtonText }, 0);

			if (result == 0) {
				Structure credential = getRepository().getCredential();
				if (!getUIPeer().purgeRepositoryDatasources (credential))
					getUIHelper().showErrorMessage (this, PURGE_REPOSITORY_FAILED, getUIHelper().replaceEmptyErrorMessage(getUIPeer().getErrorMessage ()));
			}
		}
		return true;
	}
	// ------------------------------------------------------------------------
	// Main Menu and Command Actions
	// ------------------------------------------------------------------------
	private static final String REPOSITORY_EDITOR = "repository_editor";
	// menu
	private static final String REPOSITORY_EDITOR_MENU = "repository_editor_menu";
	// FILE
	private static final String REPOSITORY_EDITOR_MENU_FILE = "repository_editor_menu_file";
	/**
	 * Resource keys looked up through the UI helper. The save and exit keys name both the menu
	 * items and the buttons created in initComponents.
	 */
	private static final String REPOSITORY_EDITOR_MENU_FILE_SAVE = "repository_editor_menu_file_save";
	private static final String REPOSITORY_EDITOR_MENU_FILE_EXIT = "repository_editor_menu_file_exit";
	// Configuration
	private static final String REPOSITORY_EDITOR_MENU_CONFIGURE = "repository_editor_menu_configuration";
	private static final String REPOSITORY_EDITOR_MENU_CONFIGURE_IMPORT = "repository_editor_menu_configuration_import";
	private static final String REPOSITORY_EDITOR_MENU_CONFIGURE_EXPORT = "repository_editor_menu_configuration_export";
	// Help
	private static final String REPOSITORY_EDITOR_MENU_HELP = "repository_editor_menu_Help";
	private static final String REPOSITORY_EDITOR_MENU_HELP_HELP = "repository_editor_menu_Help_help";
	// -------------------------------------------------------------------------
	// Tree structure
	// -------------------------------------------------------------------------
	private static final String EDITOR_TREE_ROOT = "repository_editor_tree_root";
	/**
	 * Tree labels come from these keys. getEntityTypesRowNumber also finds the entity types group
	 * by comparing child labels with the label for EDITOR_TREE_ENTITY_TYPES.
	 */
	private static final String EDITOR_TREE_DATASOURCES = "repository_editor_tree_datsources";
	private static final String EDITOR_TREE_DATASOURCES_ALL = "repository_editor_tree_datsources_all";
	private static final String EDITOR_TREE_FEATRUES = "repository_editor_tree_features";
	private static final String EDITOR_TREE_FEATRUES_ALL = "repository_editor_tree_features_all";
	private static final String EDITOR_TREE_ENTITY_TYPES = "repository_editor_tree_entityTypes";
	private static final String EDITOR_TREE_RULES = "repository_editor_tree_rules";
	private static final String EDITOR_TREE_RULES_ALL = "repository_editor_tree_rules_all";

	/**
	 * Keys for the titles, prompts and errors of the entity type commands.
	 */
	private static final String ENTITY_TYPE_NEW_TITLE = "repository_editor_entity_type_new_title";
	private static final String ENTITY_TYPE_INPUT_LABEL = "repository_editor_entity_type_input_label";
	private static final String ENTITY_TYPE_ALREADY_EXIST_ERROR = "repository_editor_entity_type_already_exist_error";
	private static final String ENTITY_TYPE_DUPLICATE_TITLE = "repository_editor_entity_type_duplicate_title";
	private static final String ENTITY_TYPE_RENAME_TITLE = "repository_editor_entity_type_rename_title";
	private static final String DELETE_ENTITY_TYPE_CONFIRM = "repository_editor_delete_entity_type_confirm";

	/**
	 * Keys for the purge prompt in alertOfRepositoryChanges and the save-before-exit question.
	 */
	private static final String SAVE_CHANGES_TO_CONFIGURATION = "repository_editor_save_changes_to_configuration";
	private static final String CONFIGURATION_CHANGED_CONFIRM = "repository_editor_configuration_changed_confirm_purge";	
	private static final String ANONYMIZATION_CHANGED_CONFIRM = "repository_editor_anonymization_changed_confirm_purge";
	private static final String ANONYMIZATION_CHANGED_BUTTON = "repository_editor_anonymization_changed_button";
	private static final String PURGE_NOW_BUTTON = "repository_editor_purge_now_button";
	private static final String ADJUST_GRADUALLY_BUTTON = "repository_editor_adjust_gradually_button";
	private static final String CANCEL_BUTTON = "cancelButton";
	private static final String PURGE_REPOSITORY_FAILED = "purge_repository_failed";
	private static final String SAVE_BEFORE_EXIT = "repository_editor_exit_without_save_or_not";

	/**
	 * Only an EntityTypeEditor in the right pane gets CloseEditor; other editors need nothing
	 * here. It is called before the right pane is replaced, before the diff is taken in save and
	 * exit, and before export.
	 */
	private void closeEditor()
	{
		Component compnent = splitPane.getRightComponent ();
		if (compnent != null && compnent instanceof EntityTypeEditor)
		{
			EntityTypeEditor entityTypeEditor = (EntityTypeEditor)compnent;
			entityTypeEditor.CloseEditor ();
		}
	}
	/**
	 * Builds the File (Save, Exit), Configuration (Import, Export) and Help menus. Save and Exit
	 * call the same methods as the buttons. Import and export go through doImportConfiguration and
	 * doExportConfiguration, which talk to the server, rather than the local importConfiguration
	 * and exportConfiguration.
	 */
	private void initMainMenu ()
	{
		JMenuBar mainMenubar = getUIHelper().createMenuBar(REPOSITORY_EDITOR_MENU);

		JMenu file = getUIHelper().createMenu(REPOSITORY_EDITOR_MENU_FILE);

		JMenuItem fileSave = getUIHelper ().createMenuItem (REPOSITORY_EDITOR_MENU_FILE_SAVE);
		fileSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// handle fileSave menu action
				save();
			}
		});
		JMenuItem fileExit = getUIHelper().createMenuItem(REPOSITORY_EDITOR_MENU_FILE_EXIT);
		fileExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// handle fileExit menu action
				exit();
			}
		});
		file.add(fileSave);
		file.add(fileExit);
		mainMenubar.add(file);

		// =========================================================
		// Configuration
		// =========================================================
		JMenu config = getUIHelper().createMenu(REPOSITORY_EDITOR_MENU_CONFIGURE);

		JMenuItem configImport = getUIHelper ().createMenuItem (REPOSITORY_EDITOR_MENU_CONFIGURE_IMPORT);
		configImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doImportConfiguration ();
			}
		});

		JMenuItem configExport = getUIHelper().createMenuItem(REPOSITORY_EDITOR_MENU_CONFIGURE_EXPORT);
		configExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doExportConfiguration ();
			}
		});

		config.add(configImport);
		config.add(configExport);
		mainMenubar.add(config);

		// =========================================================
		// Help
		// =========================================================
		JMenu help = getUIHelper().createMenu(REPOSITORY_EDITOR_MENU_HELP);

		JMenuItem helpHelp = getUIHelper ().createMenuItem (REPOSITORY_EDITOR_MENU_HELP_HELP);
		helpHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doHelp ();
			}
		});

		help.add(helpHelp);
		mainMenubar.add(help);

		setJMenuBar(mainMenubar);
	}	
	private void doHelp ()
	{
		// Opens the help topic through the UI session; both the Help menu item and helpRequested
		// land here.
		UIUtilities.requestDisplayHelp (getUIPeer ().getUISession (), "[com.ibm.spss.modeler.ea.help/entityanalytics]ea_configure_repos");
	}
	// ------------------------------------------------------------------------
	// Member Variables
	// ------------------------------------------------------------------------
	private JPanel mainPanel = new JPanel();	// the main panel for whole dialog
	private JTree tree = null;	// the tree view 
	private JScrollPane treeView = null;	// the tree view port
	/**
	 * The left side holds the scrolled tree. The right side is swapped by the selection listener
	 * for the editor or placeholder of the chosen node.
	 */
	private JSplitPane splitPane;
	private AbstractButton saveButton = null;
	private AbstractButton exitButton = null;
	// The tree menus
	private static String SHOW_ALL_DATA_SOURCES = "repository_editor_entity_type_menu_show_all_data_sources";
	// =========================================================================
	// Entity Types Commands
	// =========================================================================
	// entity type under entity types 
	private static String SHOW_ENTITY_TYPE_COMMAND = "repository_editor_entity_type_menu_show_entity_type";
	private static String NEW_ENTITY_TYPE_COMMAND = "repository_editor_entity_type_menu_new_entity_type";
	private static String DUPLICATE_ENTITY_TYPE_COMMAND = "repository_editor_entity_type_menu_duplicate_entity_type";
	private static String RENAME_ENTITY_TYPE_COMMAND = "repository_editor_entity_type_menu_rename";
	private static String DEL_ENTITY_TYPE_COMMAND = "repository_editor_entity_type_menu_delete";
	// Entity type menu items
	private static String[] ENTITY_MENU_COMMANDS = { NEW_ENTITY_TYPE_COMMAND,  DUPLICATE_ENTITY_TYPE_COMMAND, RENAME_ENTITY_TYPE_COMMAND, DEL_ENTITY_TYPE_COMMAND };
	/**
	 * The entity types group node offers only New, while each entity type node offers New,
	 * Duplicate, Rename and Delete.
	 */
	private static String[] ENTITIES_MENU_COMMANDS = { NEW_ENTITY_TYPE_COMMAND};
	/**
	 * These popup menus are static, so building a new dialog replaces them for every instance.
	 * initContextMenu fills them before initTreeMenu stores them in the nodes.
	 */
	private static JPopupMenu entityTypePopupMenu;
	private static JPopupMenu entityTypesPopupMenu;
	// ===========================================================
	// Feature commands
	// ===========================================================	
	private static String SHOW_ALL_FEATURES_COMMAND = "repository_editor_feature_menu_show_all_features";
	private static String NEW_FEATURE_COMMAND = "repository_editor_feature_menu_new_feature";
	private static String DEL_FEATURE_COMMAND = "repository_editor_feature_menu_del_feature";

	/**
	 * Commands for the all-features leaf; both are handed to the features editor.
	 */
	private static String[] FEATURE_MENU_CONMMANDS = { NEW_FEATURE_COMMAND, DEL_FEATURE_COMMAND };

	private static String SHOW_RESOLVE_RULE = "repository_editor_rule_menu_show_alll";


	// The popup menus
	private static JPopupMenu featurePopupMenu;	// feature popup menu

	// The menu tree

	private DefaultMutableTreeNode menuRoot;

	/**
	 * Group nodes are kept as fields so other methods can select them. Only entityTypeNodes has
	 * its children rebuilt, in refreshTreeMenu.
	 */
	private DefaultMutableTreeNode dataSources;

	private DefaultMutableTreeNode features;

	private DefaultMutableTreeNode entityTypeNodes;
	private DefaultMutableTreeNode rules;

	// The menu object 
	private static class ContextMenuObject
	{
		/**
		 * Text shown in the tree. For entity type nodes it is also the entity type's name, used
		 * for every lookup by the commands.
		 */
		private String label;
		/**
		 * One of the SHOW_ constants or null. The selection listener compares it by reference with
		 * those constants, which matches because nodes store the constants themselves.
		 */
		private String selectionActionName;
		/**
		 * Popup shown on a right-click release for this node; null means the node has no menu.
		 */
		private JPopupMenu poppuMenu;

		public ContextMenuObject (String label, String actionName, JPopupMenu popupMenu)
		{
			this.label = label;
			this.poppuMenu = popupMenu;	
			selectionActionName = actionName;
		}

		public String getLabel ()
		{
			return label;
		}
		public String getSelectionActionName ()
		{
			return selectionActionName;
		}

		public JPopupMenu getPoppuMenu ()
		{
			return poppuMenu;
		}

	}

	/**
	 * Called on every mouse press, so a menu left open from an earlier click is hidden before the
	 * next one may be shown.
	 */
	private void hiddenAllContextMenu ()
	{
		entityTypePopupMenu.setVisible (false);
		featurePopupMenu.setVisible (false);
	}

	/**
	 * Builds four groups under a root that stays hidden: data sources, features, entity types and
	 * rules. Only the all-features leaf, the entity types group and each entity type node carry
	 * popups, so initContextMenu must run first or those nodes would hold null menus. Entity type
	 * nodes follow the order of the repository's list.
	 */
	private void initTreeMenu ()
	{
		menuRoot = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel (EDITOR_TREE_ROOT), null, null));
		// Data sources
		dataSources = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_DATASOURCES), null, null));
		DefaultMutableTreeNode dataSourcesAll = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel (EDITOR_TREE_DATASOURCES_ALL), SHOW_ALL_DATA_SOURCES, null));
		dataSources.add(dataSourcesAll);

		// Features 
		features = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_FEATRUES), null, null));
		DefaultMutableTreeNode featuresAll = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_FEATRUES_ALL), SHOW_ALL_FEATURES_COMMAND, featurePopupMenu));
		features.add(featuresAll);

		// Enitty Types
		entityTypeNodes = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_ENTITY_TYPES), SHOW_ENTITY_TYPE_COMMAND, entityTypesPopupMenu));
		// enitty type list 
		List <EntityType> entityTypes = getRepository ().getEntityTypes ();
		int n = entityTypes.size ();
		for (int i = 0; i < n; i ++)
		{
			DefaultMutableTreeNode entityType = new DefaultMutableTreeNode (new ContextMenuObject (entityTypes.get(i).getName (), SHOW_ENTITY_TYPE_COMMAND, entityTypePopupMenu));
			entityTypeNodes.add(entityType);
		}
		// Resolution rules
		rules = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_RULES), null, null));
		DefaultMutableTreeNode rulesAll = new DefaultMutableTreeNode (new ContextMenuObject (getUIHelper ().getLabel(EDITOR_TREE_RULES_ALL), SHOW_RESOLVE_RULE, null));
		rules.add(rulesAll);

		menuRoot.add (dataSources);
		menuRoot.add (features);
		menuRoot.add (entityTypeNodes);
		menuRoot.add (rules);
		// Expanding row by row reaches nested groups, because getRowCount is re-read on each pass
		// and grows as rows open.
		tree.setModel (new DefaultTreeModel (menuRoot));
		// expand all
		for (int i = 0; i < tree.getRowCount(); i ++)
			tree.expandRow (i);
	}
	/**
	 * Rebuilds only the entity type children, installs a fresh model over the same root and
	 * expands everything again. The cached features and rule editors are dropped, so the next
	 * visit builds them from the current repository; the data sources editor is kept. The
	 * selection is saved first and restored afterwards, by name for an entity type.
	 */
	public void refreshTreeMenu ()
	{
		saveLastSelection ();
		entityTypeNodes.removeAllChildren ();
		// enitty type list 
		List <EntityType> entityTypes = getRepository ().getEntityTypes ();
		for (EntityType entityType: entityTypes)
		{
			DefaultMutableTreeNode entityTypeNode = new DefaultMutableTreeNode (new ContextMenuObject (entityType.getName(), SHOW_ENTITY_TYPE_COMMAND, entityTypePopupMenu));
			entityTypeNodes.add(entityTypeNode);
		}
		tree.setModel (new DefaultTreeModel (menuRoot));
		// expand all
		for (int i = 0; i < tree.getRowCount(); i ++)
			tree.expandRow (i);
		// clean up cached editors
		featuresEditor = null;
		ruleEditor = null;
		loadLastSelection ();
	}
	// -------------------------------------------------------------------------
	// Class for menu tree
	// -------------------------------------------------------------------------
	private class MenuTreeCellRender extends DefaultTreeCellRenderer 
	{
		/**
		 * Icons come from the look and feel, so nodes show the usual closed, open and leaf tree
		 * icons.
		 */
		private Icon treeClosedIcon = UIManager.getIcon ("Tree.closedIcon");
		private Icon treeOpenIcon = UIManager.getIcon ("Tree.openIcon");
		private Icon treeLeafIcon = UIManager.getIcon ("Tree.leafIcon");

		@Override
		public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// Each node's user object is a ContextMenuObject, and its label, not the object's
			// toString, is passed to the default renderer.
			String label = ((ContextMenuObject)((DefaultMutableTreeNode)value).getUserObject ()).getLabel();

			Component renderedComponent = super.getTreeCellRendererComponent (tree, label, sel, expanded, leaf, row, hasFocus);
			// selected is the superclass field set by the call above. A focused selected cell gets
			// a one-pixel border in the look-and-feel focus colour, or light blue when none is
			// defined. Every other cell gets an empty border, so no border lingers on the reused
			// renderer, which super returns as this.
			if (selected && hasFocus ) {
				Color focusColor = UIManager.getColor ("border.color.focus") == null ? new Color (153, 205, 230) : UIManager.getColor ("border.color.focus");
				((MenuTreeCellRender)renderedComponent).setBorder (BorderFactory.createLineBorder (focusColor, 1));  
			} 
			else {
				((MenuTreeCellRender)renderedComponent).setBorder (BorderFactory.createEmptyBorder ());  	
			}
			
			// Set after the super call, so these icons override the ones the default renderer
			// picked.
			if (leaf)
				setIcon (treeLeafIcon);
			else if (expanded)
				setIcon (treeOpenIcon);
			else 
				setIcon (treeClosedIcon);
			
			return this;
		}
	}
	/**
	 * Single selection keeps the popup and the entity type commands working on one node. The
	 * selection listener is attached before any model is set, so it already handles the first
	 * selection made in init.
	 */
	private void initComponents()
	{
		// menu tree of left side
		tree = new JTree ();
		tree.getSelectionModel ().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRootVisible (false);
		tree.setFocusable (true);
		tree.addMouseListener (new PopupTriggerListener ());
		tree.getSelectionModel ().addTreeSelectionListener (new TreeSelectionListener() {
			public void valueChanged (TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath ().getLastPathComponent ();
				ContextMenuObject menuObject = (ContextMenuObject)node.getUserObject ();
				String selectionActionName = menuObject.getSelectionActionName ();

				// closeEditor runs on the outgoing right component before it is replaced.
				closeEditor ();

				// The entity types group also carries SHOW_ENTITY_TYPE_COMMAND. Selecting it looks
				// up its own label as a name, finds no type of that name and shows the plain label
				// panel. Group nodes with a null action fall to the last branch as well.
				if (selectionActionName  == SHOW_ALL_FEATURES_COMMAND)
					splitPane.setRightComponent (getFeaturesEditor ());
				else if (selectionActionName == SHOW_ENTITY_TYPE_COMMAND)
				{
					String entityType = menuObject.getLabel ();
					doShowEntityTypesTable (entityType);
				}
				else if (selectionActionName  == SHOW_ALL_DATA_SOURCES)
				{
					splitPane.setRightComponent (getDataSourcesEditor ());
				}
				else if (selectionActionName == SHOW_RESOLVE_RULE)
				{
					splitPane.setRightComponent (getRuleEditor ());
				}
				else
					splitPane.setRightComponent (new ItemControlPanel (menuObject.getLabel ())); 

				// The divider goes back to 250 pixels after every swap of the right component.
				splitPane.setDividerLocation (250);

			}

		});	
		// create the popup menus
		initContextMenu();
		initTreeMenu();

		tree.setCellRenderer (new MenuTreeCellRender ());
		// view of tree
		treeView = new JScrollPane (tree);
		splitPane = new JSplitPane ();
		splitPane.setLeftComponent(treeView);
		splitPane.setDividerLocation (250);

		// The buttons reuse the menu keys for their text and send their events to this dialog's
		// actionPerformed. The keystroke binding makes Escape anywhere in the window reach the
		// same listener.
		saveButton = getUIHelper().createButton(REPOSITORY_EDITOR_MENU_FILE_SAVE);
		saveButton.addActionListener(this);

		exitButton = getUIHelper().createButton(REPOSITORY_EDITOR_MENU_FILE_EXIT);
		exitButton.addActionListener(this);
		exitButton.registerKeyboardAction(this, OptionDialog.CANCEL_KEYSTROKE, JComponent.WHEN_IN_FOCUSED_WINDOW);	
		
		UIUtilities.fitAllComponents (saveButton, exitButton);


	}


	/**
	 * Placeholder for nodes without an editor; it shows only the given name as a label.
	 */
	private class ItemControlPanel extends DefaultControlPanel
	{
		public ItemControlPanel (String itemName)
		{
			super (itemName);
			JLabel label = new JLabel (itemName);
			addComponent (label, 0,0,1,1,0,0,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, new Insets(10,10,10,10));
	
		}
	}
	

	/**
	 * Each menu is built from its own command array, and its actions come from initActions.
	 */
	private void initContextMenu ()
	{
		// Entities
		Map <String, Action> entitiesActions = initActions (ENTITIES_MENU_COMMANDS);
		entityTypesPopupMenu =UIUtilities.createPopupMenu (getResourcesProvider (), entitiesActions, ENTITIES_MENU_COMMANDS);
		// Entity
		Map <String, Action> entityActions = initActions (ENTITY_MENU_COMMANDS);
		entityTypePopupMenu =UIUtilities.createPopupMenu (getResourcesProvider (), entityActions, ENTITY_MENU_COMMANDS);
		// Feature 
		Map <String, Action> featureActions = initActions (FEATURE_MENU_CONMMANDS);
		featurePopupMenu =UIUtilities.createPopupMenu (getResourcesProvider (), featureActions, FEATURE_MENU_CONMMANDS);

	}
	/**
	 * Maps each command key to a PopupMenuAction named by that key, so the action can later
	 * dispatch on the command string.
	 */
	private Map <String, Action> initActions (String [] commands)
	{
		Map <String, Action> actions = new HashMap <String, Action>();
		for (int i = 0; i < commands.length; i ++)
		{
			String cmd = commands [i];
			actions.put (cmd, new PopupMenuAction (cmd));	
		}
		return actions;
	}
	// -------------------------------------------------------------------------
	// The Data source editor
	// -------------------------------------------------------------------------
	private DataSourcesEditor dataSourcesEditor;
	/**
	 * Created on first request and kept for the life of the dialog, unlike the features and rule
	 * editors, which refreshTreeMenu discards.
	 */
	public DataSourcesEditor getDataSourcesEditor ()
	{
		if (dataSourcesEditor == null)
			dataSourcesEditor = new DataSourcesEditor (this);
		return dataSourcesEditor;
	}
	/**
	 * Selecting the node is enough, because the selection listener shows the matching editor; the
	 * other load methods work the same way.
	 */
	public void loadDataSourceFunction ()
	{
		selectTreeNode (dataSources.getFirstLeaf());
	}
	// -------------------------------------------------------------------------
	// The feature Editor 
	// -------------------------------------------------------------------------
	private FeaturesEditor featuresEditor;
	protected FeaturesEditor getFeaturesEditor ()
	{
		if (featuresEditor == null)
			featuresEditor = new FeaturesEditor (this);
		return featuresEditor;
	}
	public void loadFeatureFunction ()
	{
		selectTreeNode (features.getFirstLeaf());
	}
	// -------------------------------------------------------------------------
	// The enttiy type Editor 
	// -------------------------------------------------------------------------
	public void loadNewEntityTypeFunction ()
	{
		// A null name selects the first entity type, or the group itself when there is none.
		selectEntityTypeTreeNode (null);
	}
	public void loadEntityTypeFunction (String entityTypeName) 
	{
		selectEntityTypeTreeNode (entityTypeName);
	}
	/**
	 * A name is mapped to a row: the rows above the entity types group, plus the child's index,
	 * plus one. With one leaf under data sources and one under features, the group is at row 4 and
	 * its third child (k=2) at row 7. This relies on every group being expanded and the root
	 * hidden, as initTreeMenu and refreshTreeMenu leave them. A name with no match changes
	 * nothing.
	 */
	private void selectEntityTypeTreeNode (String nodeName) 
	{
		if (nodeName == null)
		{
			if (entityTypeNodes.getChildCount () > 0)
				selectTreeNode (entityTypeNodes.getFirstLeaf ());
			else
				selectTreeNode (entityTypeNodes);
		}
		else {
			int row = getEntityTypesRowNumber ();
			for (int k = 0; k < entityTypeNodes.getChildCount (); k ++)
			{
				String childName = getTreeNodeName ((DefaultMutableTreeNode) entityTypeNodes.getChildAt(k));
				if (childName.equals(nodeName))
					tree.setSelectionRow(row + k + 1);
			}
		}

	}
	private String getTreeNodeName (DefaultMutableTreeNode node)
	{
		ContextMenuObject mo = (ContextMenuObject)node.getUserObject ();
		return mo.getLabel();
	}
	private int getEntityTypesRowNumber ()
	{
		// Each group before the entity types group adds one row for itself and one for each child,
		// which holds only while everything is expanded.
		int row = 0;
		for (int i = 0; i < menuRoot.getChildCount(); i ++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)menuRoot.getChildAt (i);
			String childName = getTreeNodeName (child);

			if (childName.equals (getUIHelper ().getLabel (EDITOR_TREE_ENTITY_TYPES)))
				break;
			row = row + child.getChildCount () + 1;
		}
		return row;
	}
	/**
	 * Setting the path fires the selection listener, which swaps the right-hand editor.
	 */
	private void selectTreeNode (DefaultMutableTreeNode node)
	{
		Object [] path = node.getPath();
		TreePath treePath = new TreePath (path); 	
		tree.setSelectionPath (treePath);
	}
	// -------------------------------------------------------------------------
	// Rule Editor
	// -------------------------------------------------------------------------
	private ResolutionRulesEditor ruleEditor = null;
	/**
	 * Unlike the other editors, the rule editor also receives the peer.
	 */
	public ResolutionRulesEditor getRuleEditor ()
	{
		if (ruleEditor == null)
			ruleEditor = new ResolutionRulesEditor (this, uiPeer);
		return ruleEditor;
	}
	public void loadResolutionRules () 
	{
		selectTreeNode (rules);
	}
	/**
	 * This method is used to add GUI components to the content pane.
	 */
	private void addComponents() 
	{
		// The split pane spans both columns of row 0 and takes all extra space. Row 1 holds Save,
		// right-aligned in a column that absorbs the spare width, and Exit beside it with a
		// 20-pixel right margin.
		mainPanel.setLayout (new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets (2, 2, 2, 2);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		
		mainPanel.add (splitPane, constraints);
		GridBagConstraints saveConstraints = new GridBagConstraints();
		
		saveConstraints.gridx = 0;
		saveConstraints.gridy = 1;
		saveConstraints.gridwidth = 1;
		saveConstraints.gridheight = 1;
		saveConstraints.weightx = 1;
		saveConstraints.weighty = 0;
		saveConstraints.fill = GridBagConstraints.NONE;
		saveConstraints.anchor = GridBagConstraints.EAST;
		saveConstraints.insets = new Insets(2, 2, 10, 2);
		saveConstraints.ipadx = 0;
		saveConstraints.ipady = 0;

		mainPanel.add (saveButton, saveConstraints);
		GridBagConstraints exitConstraints = new GridBagConstraints();
		
		exitConstraints.gridx = 1;
		exitConstraints.gridy = 1;
		exitConstraints.gridwidth = 1;
		exitConstraints.gridheight = 1;
		exitConstraints.weightx = 0;
		exitConstraints.weighty = 0;
		exitConstraints.fill = GridBagConstraints.NONE;
		exitConstraints.anchor = GridBagConstraints.CENTER;
		exitConstraints.insets = new Insets(2, 2, 10, 20);
		exitConstraints.ipadx = 0;
		exitConstraints.ipady = 0;

		mainPanel.add (exitButton, exitConstraints);
		
		getContentPane().add (mainPanel);
	}
	/**
	 * Centres using the current size, so it must run after setSize. For 800 by 600 on a 1920 by
	 * 1080 screen the location is 960-400=560 and 540-300=240.
	 */
	public void bringToScreenCenter()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension dialogSize = getSize();
		setLocation(screenSize.width / 2 - dialogSize.width / 2, screenSize.height / 2 - dialogSize.height / 2);
	}


	

	class PopupTriggerListener extends MouseAdapter
	{
		// Where the platform's popup trigger is the press (X11), it is remembered for the release.
		private boolean pressedPopupTrigger;
		@Override
		public void mousePressed (MouseEvent e) {
			hiddenAllContextMenu ();
			pressedPopupTrigger = e.isPopupTrigger();
			super.mousePressed(e);
		}
		public void mouseReleased(MouseEvent  e) {
			super.mouseReleased(e);
			// The exact equality means only a plain right-button release, with no modifier keys
			// held, moves the selection to the node under the pointer. A release over empty space
			// keeps the old selection.
			if (e.getModifiers() == MouseEvent.BUTTON3_MASK) 
			{
				TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
				if(treePath != null)
					tree.setSelectionPath(treePath);
			}

			// The popup is shown on release only, also when the press was the trigger. A node whose
			// ContextMenuObject has no menu shows nothing.
			if (e.isPopupTrigger() || pressedPopupTrigger) {
				// A menu appears only when exactly one node is selected; after a right-click that
				// is the node under the pointer. It opens at the pointer.
				int n = tree.getSelectionCount();
				if (n == 1) {
					ContextMenuObject menuObj = (ContextMenuObject)((DefaultMutableTreeNode)tree.getSelectionPath ().getLastPathComponent()).getUserObject();
					JPopupMenu popupMen = menuObj.getPoppuMenu();
					if (popupMen != null) 
						popupMen.show(tree, e.getX(), e.getY());
				}
			}
		}
	}
	// -------------------------------------------------------------------------
	// Popup menu command actions
	// -------------------------------------------------------------------------	
	private String getSelectedEntityTypeName (TreePath node)
	{
		// Expects a non-null path. It returns the node's label, which for entity type nodes is the
		// type's name.
		return ((ContextMenuObject)((DefaultMutableTreeNode)node.getLastPathComponent()).getUserObject()).getLabel ();
	}		
	/**
	 * Exact-name linear search of the working copy. A new EntityTypeEditor is built on every
	 * selection and is given the name rather than the object. An unknown name gets the placeholder
	 * panel, with no divider reset.
	 */
	private void doShowEntityTypesTable (String entityType)
	{
		List <EntityType> entityTypes = getRepository ().getEntityTypes ();
		EntityType ent = null;
		for (int i = 0; i < entityTypes.size (); i ++)
		{
			EntityType et = entityTypes.get (i);
			if (et.getName ().equals (entityType))
			{
				ent = et;
				break;

			}
		}
        if (ent != null)
        {
        	EntityTypeEditor entityEditor = new EntityTypeEditor (this, ent.getName ());

        	splitPane.setRightComponent (entityEditor);
        	splitPane.setDividerLocation (250);
        }
        	
        else
        	splitPane.setRightComponent (new ItemControlPanel (entityType)); 
	}
	// Action for popup menu
	public class PopupMenuAction extends AbstractAction
	{
		public PopupMenuAction (String cmd)
		{
			// The command key becomes the action's name.
			super (cmd);
		}	
		public void actionPerformed (ActionEvent e)
		{
			// Dispatches on the action command; a command outside these six does nothing. The
			// feature commands go to the features editor, which getFeaturesEditor creates if no
			// feature view has been opened yet.
			String command = e.getActionCommand ();
			
			if (command.equals (NEW_ENTITY_TYPE_COMMAND))
      			doNewEntityType ();
			else if (command.equals (DUPLICATE_ENTITY_TYPE_COMMAND))
				doDuplicateEntityType ();
			else if (command.equals (RENAME_ENTITY_TYPE_COMMAND))
				doRenameEntityType ();
			else if (command.equals (DEL_ENTITY_TYPE_COMMAND))
				doDeleteEntityType ();
			else if (command.equals (NEW_FEATURE_COMMAND))
				doNewFeature ();
			else if (command.equals (DEL_FEATURE_COMMAND))
				doDelFeatures ();
		}
	}

	private void doNewEntityType ()
	{
		// The dialog uppercases the text and its doOK rejects invalid tokens. An empty name
		// returns silently, and a taken name shows an error. Otherwise the type is added through
		// the operation manager, and the rebuilt tree selects it.
		InputTextDialog dialog = createEntityTypeDialog (ENTITY_TYPE_NEW_TITLE, ENTITY_TYPE_INPUT_LABEL, false);
		if (dialog.returnOK())
		{
			String name = dialog.getText ();
			if (name.length() == 0) return;
			if (entityNameExisted(name))
				return;
			// do create entity type
			EntityType entityType = new EntityType ();
			entityType.setName (name);
			createEntityType (entityType);
			refreshTreeMenu();
			selectEntityTypeTreeNode (name);
		}
	}    
	private void doDuplicateEntityType ()
	{
		// Clones the selected entity type, renames the copy and adds it with addEntityType on the
		// working copy, after the same empty and duplicate checks as New. If the clone fails, the
		// trace is printed and the tree is left as it was.
		InputTextDialog dialog = createEntityTypeDialog (ENTITY_TYPE_DUPLICATE_TITLE, ENTITY_TYPE_INPUT_LABEL, false);
		if (dialog.returnOK())
		{
			String name = dialog.getText ();
			if (name.length() == 0) return;
			if (entityNameExisted(name))
				return;
			TreePath node = tree.getSelectionPath ();
			String selectedEntName = getSelectedEntityTypeName (node);

			Repository rep = getRepository();
			EntityType entity = rep.getEntityType(selectedEntName);

			try {
				EntityType newEnt = entity.clone ();
				newEnt.setName (name);
				rep.addEntityType (newEnt);
				refreshTreeMenu();
				selectEntityTypeTreeNode (name);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}    
	private void doRenameEntityType ()
	{       
		// The selected name is read before the dialog opens, because it identifies the type to
		// rename and also pre-fills the field.
		TreePath node = tree.getSelectionPath ();
		String selectedEntName = getSelectedEntityTypeName (node);
		InputTextDialog dialog = createEntityTypeDialog (ENTITY_TYPE_RENAME_TITLE, ENTITY_TYPE_INPUT_LABEL, true);
		if (dialog.returnOK())
		{
			String newEntityName = dialog.getText ();
			if (newEntityName.length() == 0) return;
			if (entityNameExisted(newEntityName))
				return;
			EntityType oldEntityType = getRepository ().getEntityType (selectedEntName);
			if (oldEntityType != null)
			{
				try {
					// The replacement is a clone with only the name changed, passed with the old
					// type so UpdateEntityTypeOperation can swap them.
					EntityType entityType = oldEntityType.clone ();
					entityType.setName (newEntityName);
					editEntityType (oldEntityType, entityType);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			refreshTreeMenu();
			selectEntityTypeTreeNode (newEntityName);

		}

	}
	private void doDeleteEntityType ()
	{
		// Nothing changes unless the confirm dialog returns true. The lookup uses the name map of
		// the working copy, and afterwards the first remaining entity type, or the group if none
		// remain, is selected.
		boolean returnOK = getUIHelper ().showConfirmDialog (this, DELETE_ENTITY_TYPE_CONFIRM);
			
		if (returnOK)
		{
			TreePath node = tree.getSelectionPath ();
			String selectedEntName = getSelectedEntityTypeName (node);
			Repository rep = getRepository();
			EntityType ent = rep.getEntityTypeMap ().get(selectedEntName);
			if (ent != null) {
				delEntityType (ent);
			}
			refreshTreeMenu();
			selectEntityTypeTreeNode (null);
		}
	}
	private void doNewFeature ()
	{
		// Both feature commands act through the features editor, not on the repository directly.
		getFeaturesEditor().newFeature();
	}
	private void doDelFeatures ()
	{
		getFeaturesEditor ().delSelectedFeature ();
	}

	// -------------------------------------------------------------------------
	// Entity Type dialog 
	// -------------------------------------------------------------------------
	private boolean entityNameExisted (String name)
	{
		// Exact match against the working copy's names. When the name is taken it shows the error
		// and returns true, so callers only need to return.
		List <String> entityTypeNames = getRepository().getEntityTypeNames ();
        if (entityTypeNames.contains (name)) {
            getUIHelper().showErrorMessage(this, ENTITY_TYPE_ALREADY_EXIST_ERROR);
            // should not create new with this name
            return true;
        }
        return false;
	}
	private InputTextDialog createEntityTypeDialog (String titleKey, String label, boolean isRename)
	{
		// titleKey and label are resource keys. The TextModifier uppercases the entered text, so
		// entity type names are created in upper case.
		InputTextPanel subPanel = InputTextPanel.CreatePanel (getUIHelper().getSwingResourcesProvider(), label, null, new TextModifier() {
			public String modify (String text) { return text.toUpperCase (); }
		});

		EntityTypeDialog dialog = new EntityTypeDialog (this, subPanel);
		// for renam, set the current name in text field
		if (isRename)
		{
			TreePath node = tree.getSelectionPath ();
			String selectedEntName = getSelectedEntityTypeName (node);
			dialog.setText (selectedEntName);
			dialog.selectText ();
		}
		String title = getUIHelper ().getLabel (titleKey);
		dialog.setTitle (title);
		// Callers read returnOK and getText from the returned dialog once this call is done.
		dialog.setVisible (true);
		return dialog;
	}
	private class EntityTypeDialog extends InputTextDialog
	{
		public EntityTypeDialog (Dialog parent, InputTextPanel subPanel)
		{
			super (parent, subPanel, RepositoryEditorDialog.this.getUIHelper().getSwingResourcesProvider(), true, false);
		}
		/**
		 * The dialog closes only for a name that passes RepositoryHelper.isValidToken. Otherwise
		 * the error is shown over the node properties dialog, the text is selected again and the
		 * dialog stays open.
		 */
		@Override
		protected void doOK ()
		{
			InputTextPanel inputTextPanel = getSubPanel ();
			String name = inputTextPanel.getText ();
			if (!RepositoryHelper.isValidToken (name))
			{
				getUIPeer ().getUIHelper ().showErrorMessage (getUIPeer ().getNodePropertiesDialog (), "invalid_name_error");
				inputTextPanel.selectText ();
			}
			else 
				super.doOK ();
		}
	}	
	// -------------------------------------------------------------------------
	// Import/Export
	// -------------------------------------------------------------------------
	private boolean underEntityType = false;
	/**
	 * Together with underEntityType and lastSelection, this remembers the selection across
	 * refreshTreeMenu. An entity type is stored by name because its node object is replaced.
	 */
	private String entityTypeName = null;
	private TreePath lastSelection;

	private static final String EXPORT_CONFIG_OVERRIDE_WARNING = "repository_editor_export_config_override";	
	private static final String EXPORT_CONFIG_SUCCESS = "repository_editor_export_config_success";
	private static final String EXPORT_CONFIG_WRITE_XML_FIEL_FAILED = "repository_editor_export_config_wrong_encoding";

	private static final String IMPORT_CONFIG_SUCCESS = "repository_editor_import_config_success";
	private static final String IMPORT_CONFIG_FILE_NOT_FOUND = "repository_editor_import_config_file_not_found";
	private static final String IMPORT_CONFIG_READ_XML_FILE_FAIELD = "repository_editor_import_config_wrong_encoding";
	private static final String IMPORT_CONFIG_NO_ROOT = "repository_editor_import_config_no_root";

	/**
	 * Root element written by exportConfiguration.
	 */
	private static final String TAG_G2_CONFIG = "G2_CONFIG";

	/**
	 * Expects a current selection. A path whose parent is the entity types group is recorded by
	 * name, because refreshTreeMenu replaces those nodes; any other path is kept as is, since its
	 * nodes survive the rebuild.
	 */
	private void saveLastSelection ()
	{
		lastSelection = tree.getSelectionPath ();
		if (lastSelection.getParentPath().getLastPathComponent() == entityTypeNodes)
		{
			underEntityType = true;
			entityTypeName = getSelectedEntityTypeName (lastSelection);	
		}
		else {
			underEntityType = false;
			entityTypeName = null;
		}

	}
	/**
	 * Other selections reuse the stored path, which stays valid because the new model is built
	 * over the same root and group nodes.
	 */
	private void  loadLastSelection ()
	{
		// an entity type that still exists is reselected by name
		if (!underEntityType) 
			tree.setSelectionPath (lastSelection);
		else if (getRepository().getEntityTypeNames ().contains (entityTypeName))
			selectEntityTypeTreeNode (entityTypeName);
		else
			tree.setSelectionPath (new TreePath (entityTypeNodes.getPath()));
		
	}
	/**
	 * run puts the whole diff into one G2Request and sends it, and finish reads its result code.
	 * On error the request and response XML go to standard error and a message is shown; both
	 * clones stay as they were, so the edits remain pending. On warning or success the
	 * restart-and-reload chain resets them. The data model is refreshed in every case.
	 */
	public void saveToRepository()
	{
		getUIPeer().runTask (new Task("progress_apply_configuration")
		{
			@Override
			public Object run() {
				G2Request request = new G2Request(getUIPeer().getPeer(), getRepository().getCredential());
				// update request with add and del 
				request.addAllOperations(getRequest(getOldRepository(), getRepository()));
				request.doRequest ();
				return request;
			}
			@Override
			public void finish() 
			{
				G2Request request = (G2Request)getResult();
				G2Request.RequestResult code = request.getCode(); 
				Structure credential = getRepository ().getCredential ();

				switch (code)
				{
				case error:
                    System.err.println(request.getRequestXML());

				    System.err.println(request.getResponseXMl());
				    String errorMessage = getUIHelper().replaceEmptyErrorMessage(request.getErrorMessage());
					getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "apply_configuration_failed", errorMessage);
					break;
				case warning:
				case success:
					refreshRepositoryChanges (credential);
					break;
				default:
					break;
				}		
				getUIPeer().refreshDataModel();

			}
		});
	}
	/**
	 * Three tasks run in sequence, each started from the previous one's finish. They restart the
	 * repository, fetch it again, then cache the fetched copy and reset both clones from it, which
	 * empties the pending diff. A failed restart or a null fetch stops the chain with a message
	 * and keeps the old clones.
	 */
	private void refreshRepositoryChanges (final Structure credential)
	{
		getUIPeer().runTask (new Task("progress_apply_configuration")
		{
			@Override
			public Object run() {
				// The restart uses the working copy's credential, while the later fetch uses the
				// credential passed in.
				return uiPeer.restartRepository(getRepository ().getCredential ());
			}
			@Override
			public void finish() 
			{
				boolean result = (Boolean)getResult();
				if (!result)
				{
					getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "restart_repository_failed", getUIHelper().replaceEmptyErrorMessage (uiPeer.getErrorMessage ()));
					return;
				}
				else {
					// try to get repository from server
					getUIPeer().runTask (new Task ("progress_apply_configuration")
					{
						@Override
						public Object run () 
						{
							return getCacheRequestHelper().doRequestRepository(credential);
						}
						@Override
						public void finish() 
						{
							Repository repository = (Repository)getResult();
							if (repository == null)
								getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "get_repository_failed_after_apply_configuration", getUIHelper().replaceEmptyErrorMessage (getCacheRequestHelper ().getErrorMessage()));
							else 
							{
								// reset the selected repository 
								getCacheRequestHelper().addCacheRepoistory(repository);
								setRepository(repository);
								refreshTreeMenu();
								getUIHelper().showInformation(RepositoryEditorDialog.this, "apply_configuration_success");							
							}

						}
						
					});
				}

			}
			
		});			
	}
	/**
	 * Any request item counts as a modification, including a change of the ER level or of the
	 * relationships flag alone.
	 */
	private boolean isModified ()
	{	
		return getRequest (getOldRepository (), getRepository()).size () != 0;
	}
    /**
     * Writes the working copy's features and entity types as add elements under a G2_CONFIG root,
     * pending edits included, without contacting the server. A path without .xml gets it appended,
     * so "cfg" becomes "cfg.xml", and overwriting an existing file needs confirmation.
     */
    public void exportConfiguration ()
    {
    	String repositoryName = RepositoryHelper.getName(getRepository().getCredential());
    	
    	String path = getUIHelper().lanchApplicationFileChooser (this, null, false, false, null, getUIPeer().getUISession(), 
    			"file_chooser.xml_file_filter", ".xml", 0, repositoryName);

    	if (path != null)
    	{
    		if (!path.endsWith(".xml"))
    			path += ".xml";
    		File newXmlFile = new File (path);

    		if (newXmlFile.exists())
    		{
    			boolean confirm = getUIHelper ().showConfirmDialog (this, EXPORT_CONFIG_OVERRIDE_WARNING);
    			if (!confirm)
    				return;
    		}
    		try {
    			Document doc = StringUtils.newDocument ();
    			Element root = doc.createElement (TAG_G2_CONFIG);
    			FeatureHelper.addAddFeatures (doc, root,  getRepository().getFeatures(), false);
    			EntityTypeHelper.addAddEntityTypes (doc, root,  getRepository().getEntityTypes(), false);
    			doc.appendChild (root);
    			String xml = StringUtils.domToString (doc);

    			OutputStreamWriter writer = new OutputStreamWriter (new FileOutputStream (newXmlFile), StringUtils.EncodingUTF8); 
    			writer.write (xml);
    			writer.flush ();
    			writer.close ();
    			getUIHelper ().showInformation (this, EXPORT_CONFIG_SUCCESS); 

    		} catch (Exception e) 
    		{
    			e.printStackTrace ();
    			UIUtilities.showErrorMessage (this, e.getLocalizedMessage(), getUIHelper ().getString (EXPORT_CONFIG_WRITE_XML_FIEL_FAILED));
    		}
    	}
    }
    /**
     * Replaces the working copy's features and entity types with those parsed from the file, where
     * they stay pending until a save. Nothing else on the repository is set here.
     */
    public void importConfiguration ()
    {
    	String repositoryName = RepositoryHelper.getName(getRepository().getCredential());
    	
    	String path = getUIHelper().lanchApplicationFileChooser (this, null, true, false, null, getUIPeer().getUISession(), 
    			"file_chooser.xml_file_filter", ".xml", 0, repositoryName);

    	if (path != null)
    	{
    		File xmlFile = new File (path);
    		if (xmlFile.exists())
    		{
    			try {
    				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), StringUtils.EncodingUTF8));
    				String xml = "";
    				String line = null;
        			// Lines are joined with nothing between them, so the line breaks of the file
        			// are dropped before parsing.
        			while ((line = reader.readLine()) != null)
        				xml += line;
        			reader.close ();
        			
        			
        			Document doc = StringUtils.stringToDom (xml);
        			Element root = doc.getDocumentElement ();
        			Repository repository = getRepository ();
        			repository.setFeatures (FeatureHelper.parseAddFeatures (root));
        			repository.setEntityTypes (EntityTypeHelper.parseAddEntityTypes (root));
        			refreshTreeMenu ();
        			getUIHelper().showInformation(this, IMPORT_CONFIG_SUCCESS);
    			} catch (Exception e) 
    			{
    				e.printStackTrace ();
    				UIUtilities.showErrorMessage(this, e.getLocalizedMessage(), getUIHelper ().getString (IMPORT_CONFIG_READ_XML_FILE_FAIELD));
    			}	

    		} else {
    			getUIHelper ().showErrorMessage (this, IMPORT_CONFIG_FILE_NOT_FOUND);
    		}
    	}
    }
    /**
     * Exports what the server holds rather than the local copy. With no pending edits it fetches
     * and writes the server's configuration. With edits it first runs the purge prompt, then saves
     * and writes the configuration fetched after the reload; cancelling that prompt exports
     * nothing.
     */
    private void doExportConfiguration ()
    {
    	closeEditor ();
    	String repositoryName = RepositoryHelper.getName(getRepository().getCredential());
    	String path = getUIHelper().lanchApplicationFileChooser (this, null, false, false, null, getUIPeer().getUISession(), 
    			"file_chooser.xml_file_filter", ".xml", 0, repositoryName);
    	if (path != null)
    	{
    		if (!path.endsWith(".xml"))
    			path += ".xml";
    		if (isModified ())
    		{
    			// Pending changes get the same purge prompt as a save; cancelling it exports nothing.
    			if (alertOfRepositoryChanges ())
    				saveAndExportConfig (path);
    		}
    		else
    			exportConfig (path);
    	}   	
    }
    /**
     * Sends the file's text, with the delete-all items added, straight to the server through
     * updateRepositoryConfig instead of editing the working copy. The reload that follows a
     * success resets both clones, replacing any unsaved local edits.
     */
    private void doImportConfiguration ()
    {
    	String repositoryName = RepositoryHelper.getName(getRepository().getCredential());
    	
    	String path = getUIHelper().lanchApplicationFileChooser (this, null, true, false, null, getUIPeer().getUISession(), 
    			"file_chooser.xml_file_filter", ".xml", 0, repositoryName);

    	if (path != null)
    	{
    		File xmlFile = new File (path);
    		if (xmlFile.exists())
    		{
    			try {
    				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), StringUtils.EncodingUTF8));
    				String importXML = "";
    				String line = null;
        			while ((line = reader.readLine()) != null)
        				importXML += line;
        			reader.close ();
        			// Seven DEL_ items, each with an ALL child, placed ahead of the file's own
        			// content within the same root element.
        			String deleteConfigXML =   "<DEL_ENT><ALL/></DEL_ENT>" +
        									"<DEL_FEAT><ALL/></DEL_FEAT>" +
        									"<DEL_ECLASS><ALL/></DEL_ECLASS>" +
        									"<DEL_FCLASS><ALL/></DEL_FCLASS>" +
        									"<DEL_SFCALL><ALL/></DEL_SFCALL>" +
        									"<DEL_EFCALL><ALL/></DEL_EFCALL>" +
        									"<DEL_CFCALL><ALL/></DEL_CFCALL>";
        			String congfigStr = "<G2_CONFIG";
					// The delete-all items are spliced in right after the first <G2_CONFIG start
					// tag, which may carry attributes or spaces. For example,
					// "<?xml?><G2_CONFIG a='1'><X/></G2_CONFIG>" becomes "<?xml?><G2_CONFIG a='1'>" +
					// deleteConfigXML + "<X/></G2_CONFIG>". A file without it is refused.
					int header = importXML.indexOf (congfigStr);
					if (header < 0)
						throw new SAXException (getUIHelper ().getString (IMPORT_CONFIG_NO_ROOT));
					String headerStr = importXML.substring (0, importXML.indexOf ('>', header) + 1);
					// existing configuration is cleared before the imported one is applied
					final String importConfiXML = headerStr + deleteConfigXML + importXML.substring (headerStr.length());

        			// Captured as a final local, so the task below can use it after this method
        			// returns.
        			final Structure credential = getRepository ().getCredential ();
        			getUIPeer ().runTask (new Task ("progress_apply_configuration")
        			{

						@Override
						public Object run() {
							return getUIPeer().updateRepositoryConfig (credential, importConfiXML);
						}
						
						@Override
						public void finish() {
							// An empty string from updateRepositoryConfig counts as failure and is
							// reported with the cache helper's error message. Any other result
							// starts the restart-and-reload chain.
							String result = (String)getResult();
							if (result.length() == 0)
								getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "apply_configuration_failed", getUIHelper().replaceEmptyErrorMessage(getCacheRequestHelper().getErrorMessage()));
							else 
							{
								refreshRepositoryChanges (credential);
							}
						}
        			});
    			} catch (Exception e) 
    			{
    				e.printStackTrace ();
    				// Read and parse errors, including the missing root, are shown over the node
    				// properties dialog.
    				UIUtilities.showErrorMessage(getUIPeer().getNodePropertiesDialog(), e.getLocalizedMessage(), getUIHelper ().getString (IMPORT_CONFIG_READ_XML_FILE_FAIELD));
    			}	

    		} else {
    			getUIHelper ().showErrorMessage (this, IMPORT_CONFIG_FILE_NOT_FOUND);
    		}
    	}
    }
    /**
     * Sends the same diff request as saveToRepository, then chains four tasks: restart, fetch and
     * reset the clones, fetch the configuration XML, and write it to the file. Any failure stops
     * the chain at that step with a message, so the file is written only after the save and the
     * reload succeed.
     */
    public void saveAndExportConfig (final String path)
    {
		final File newXmlFile = new File (path);
		getUIPeer().runTask (new Task("progress_apply_configuration")
		{
			@Override
			public Object run() {
				G2Request request = new G2Request(getUIPeer().getPeer(), getRepository().getCredential());
				// update request with add and del 
				request.addAllOperations(getRequest(getOldRepository(), getRepository()));
				request.doRequest ();
				return request;
			}
			@Override
			public void finish() 
			{
				G2Request request = (G2Request)getResult();
				G2Request.RequestResult code = request.getCode(); 
				final Structure credential = getRepository ().getCredential ();

				switch (code)
				{
				case error:
					getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "apply_configuration_failed", getUIHelper().replaceEmptyErrorMessage(request.getErrorMessage()));
					break;
				case warning:
				case success:
					
					getUIPeer().runTask (new Task ("progress_apply_configuration")
					{

						@Override
						public Object run() {
							return uiPeer.restartRepository(getRepository ().getCredential ());
						}
						@Override
						public void finish() 
						{
							boolean result = (Boolean)getResult();
							if (!result)
							{
								getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "restart_repository_failed", getUIHelper().replaceEmptyErrorMessage (uiPeer.getErrorMessage ()));
								return;
							}
							else {
								// re-access the repository 
								getUIPeer().runTask (new Task ("progress_apply_configuration")
								{
									@Override
									public Object run() 
									{
										return getCacheRequestHelper().doRequestRepository(credential);
									}
									@Override
									public void finish() 
									{
										Repository repository = (Repository)getResult();
										if (repository == null)
											getUIHelper().showErrorMessage(RepositoryEditorDialog.this, "get_repository_failed_after_apply_configuration", getUIHelper().replaceEmptyErrorMessage (getCacheRequestHelper ().getErrorMessage()));
										else
										{
											getCacheRequestHelper().addCacheRepoistory(repository);
											setRepository(repository);
											refreshTreeMenu();

											getUIPeer().runTask (new Task ("progress_connect_repository")
											{
												@Override
												public Object run() {
													Structure credential = getRepository ().getCredential (); 
													// The credential is re-read here from the working
													// copy, which by now is the freshly fetched
													// repository.
													return getCacheRequestHelper().doRequestRepositoryConfig(credential);
												}
												@Override
												public void finish() {
													String configXML = (String)getResult();
													// The writer encodes the configuration XML as UTF-8.
													try (OutputStreamWriter writer = new OutputStreamWriter (new FileOutputStream (newXmlFile), StringUtils.EncodingUTF8)) {
														writer.write (configXML);
														writer.flush ();
														writer.close ();
														getUIHelper ().showInformation (RepositoryEditorDialog.this, EXPORT_CONFIG_SUCCESS); 
													} catch (Exception e) 
													{
														e.printStackTrace ();
														UIUtilities.showErrorMessage(RepositoryEditorDialog.this, e.getLocalizedMessage(), getUIHelper ().getLabel (EXPORT_CONFIG_WRITE_XML_FIEL_FAILED));
													}	
												}								
											});
										}
									}									
								});
							}

						}
						
					});
					break;
				default:
					break;
				}		
			}
		});

    }

	/**
	 * One task fetches the server's configuration XML, and its finish writes it as UTF-8 to the
	 * file, replacing any existing content.
	 */
	private void exportConfig (final String path)
	{
		final File newXmlFile = new File (path);
		
		getUIPeer().runTask (new Task ("progress_connect_repository")
		{
			@Override
			public Object run() {
				Structure credential = getRepository().getCredential ();
				return getCacheRequestHelper().doRequestRepositoryConfig(credential);

			}
			@Override
			public void finish() {
				final String configXML = (String)getResult();
				try (OutputStreamWriter writer = new OutputStreamWriter (new FileOutputStream (newXmlFile), StringUtils.EncodingUTF8)) {
					writer.write (configXML);
					writer.flush ();
					writer.close ();
					getUIHelper ().showInformation (RepositoryEditorDialog.this, EXPORT_CONFIG_SUCCESS); 
				} catch (Exception e) 
				{
					e.printStackTrace ();
					UIUtilities.showErrorMessage(getUIPeer().getNodePropertiesDialog(), e.getLocalizedMessage(),
                            getUIHelper ().getString (EXPORT_CONFIG_WRITE_XML_FIEL_FAILED));
				}	
			}

		});
	}
	 /**
	  * getChangedFeatures and getChangedEntity each return three lists by index: deleted, added,
	  * edited. Entity changes are computed with the names of deleted features passed in. Items are
	  * emitted in order: feature deletions, feature additions, feature edits, entity deletions,
	  * additions and edits, then the ER level item if the level or relationships flag changed.
	  */
	 private List <RequestItem> getRequest (Repository oldRepository, Repository newRepository)
	 {
		List <RequestItem> requestItems = new ArrayList <RequestItem>();
		// delete stage
		List <List<Feature>> featuresList = RepositoryHelper.getChangedFeatures (oldRepository, newRepository);
		List <Feature> featuresDel = featuresList.get(0);
		List <Feature> featuresAdd = featuresList.get(1);
		List <Feature> featuresEdit = featuresList.get(2);

		List <String>  featureNamesDeleted = new ArrayList<String>();

		for (Feature feature : featuresDel)
			featureNamesDeleted.add (feature.getName());
		List <List<EntityType>> entitysList = RepositoryHelper.getChangedEntity (featureNamesDeleted, oldRepository, newRepository);

		List <EntityType> entitysDeletedList = entitysList.get(0);
		List <EntityType> entitysAddedList = entitysList.get(1);
		List <EntityType> entitysEditedList = entitysList.get(2);

		// go through the delete stage
		// del features
		for (Feature feature : featuresDel)	
			requestItems.add (new DEL_FEAT_ReqItem (feature.getName ())); 
		// add feature
		for (Feature feature : featuresAdd)
			requestItems.add (new ADD_FEAT_ReqItem (feature, true));
		// Edited features are resent as ADD_FEAT items with the flag false, while added ones above
		// use true.
		for (Feature feautre : featuresEdit)
			requestItems.add (new ADD_FEAT_ReqItem (feautre, false));				
		for (EntityType entity : entitysDeletedList)
			requestItems.add (new DEL_ENT_ReqItem (entity.getName ()));
		for (EntityType entity : entitysAddedList)
			requestItems.add (new ADD_ENT_ReqItem (entity));
		// Edited entity types are sent as ADD_ENT items, just like new ones.
		for (EntityType entity : entitysEditedList)
			requestItems.add (new ADD_ENT_ReqItem (entity));
		// Level
		if (getOldRepository().getERRulesLevel() != getRepository().getERRulesLevel()
				|| getOldRepository().getIncludeRelationships () != getRepository().getIncludeRelationships ())
			requestItems.add (new SET_ERLEVEL_ReqItem (getRepository().getERRulesLevel(), getRepository().getIncludeRelationships ()));
		return requestItems;
	 }
	 /**
	  * Any component's help request opens the same topic.
	  */
	 public void helpRequested(Object component) {
		 doHelp ();
	 }

	/**
	 * Only the Save button saves. Every other source, meaning the Exit button and its Escape
	 * binding, goes to exit.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == saveButton)
		{
			save ();
		} 
		else 
		{
			exit ();
		}
	}

}
