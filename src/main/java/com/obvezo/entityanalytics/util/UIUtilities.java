package com.obvezo.entityanalytics.util;

import com.obvezo.core.application.callback.FileSystemChooserRequest;
import com.obvezo.core.application.callback.FileSystemChooserResponse;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.resource.CFResUtil;
import com.obvezo.ui.swing.common.DialogButtonGroup;
import com.obvezo.ui.swing.common.DialogUtil;
import com.obvezo.ui.swing.common.drag_drop.DragPane;
import com.obvezo.ui.swing.control.FocusableLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Utilities for UI.
 * 
 */
public class UIUtilities {
	
	//Default text component width
	final public static int defaultTextComponentWidth=8;

	// Button resource name base
	
	final public static String backButtonResourceKey="backButton";
	final public static String nextButtonResourceKey="nextButton";
	final public static String okButtonResourceKey="okButton";
	final public static String cancelButtonResourceKey="cancelButton";
	final public static String helpButtonResourceKey="helpDialogButton";
	
	
	final public static String defaultOpenFileTitle="defaultOpenFileTitle";
	final public static String defaultOpenFileApproveText="defaultOpenFileApproveText";
	final public static String defaultSaveFileTitle="defaultSaveFileTitle";
	final public static String defaultSaveFileApproveText="defaultSaveFileApproveText";

	// Default insets
	final public static int DEFAULT_INSETS_TOP=2;
	final public static int DEFAULT_INSETS_LEFT=2;
	final public static int DEFAULT_INSETS_BUTTOM=2;
	final public static int DEFAULT_INSETS_RIGHT=2;
	
	/**
	 * A single Insets instance is shared by every user. Its fields are public and mutable, so
	 * changing it affects all components that received it.
	 */
	final public static Insets DEFAULT_INSETS=new Insets(DEFAULT_INSETS_TOP, DEFAULT_INSETS_LEFT,  DEFAULT_INSETS_BUTTOM,  DEFAULT_INSETS_RIGHT);

	// Default image icons
	final public static String checkingResourceKey="checking";
	final public static String errorResourceKey="error";
	final public static String warningResourceKey="warning";
	final public static String informationReousrceKey="information";
	
	static private ImageIcon checkingIcon=null;
	static private ImageIcon errorIcon=null;
	static private ImageIcon warningIcon=null;
	static private ImageIcon informationIcon=null;
	
	/**
	 * Get the checking icon.
	 * 
	 * @param swingResourceProvider : the icon resource provider.
	 * @return the checking icon.
	 */
	public static ImageIcon getCheckingIcon(SwingResourceProvider swingResourceProvider){
		// The icon is created on first use and cached in a static field. The provider passed on
		// any later call is ignored, so all callers share the first provider's image.
		if(checkingIcon==null)
			checkingIcon=createIcon(swingResourceProvider, checkingResourceKey);
		return checkingIcon;
	}
	
	/**
	 * Get the error icon.
	 * 
	 * @param swingResourceProvider : the icon resource provider.
	 * @return the error icon.
	 */
	public static ImageIcon getErrorIcon(SwingResourceProvider swingResourceProvider){
		if(errorIcon==null)
			errorIcon=createIcon(swingResourceProvider, errorResourceKey);
		return errorIcon;
	}
	
	/**
	 * Get the warning icon.
	 * 
	 * @param swingResourceProvider : the icon resource provider.
	 * @return the warning icon.
	 */
	public static ImageIcon getWarningIcon(SwingResourceProvider swingResourceProvider){
		if(warningIcon==null)
			warningIcon=createIcon(swingResourceProvider, warningResourceKey);
		return warningIcon;
	}
	
	/**
	 * Get the information icon.
	 * 
	 * @param swingResourceProvider : the icon resource provider.
	 * @return the information icon.
	 */
	public static ImageIcon getInformationIcon(SwingResourceProvider swingResourceProvider){
		if(informationIcon==null)
			informationIcon=createIcon(swingResourceProvider, informationReousrceKey);
		return informationIcon;
	}
	
	/**
	 * Get the localized string based on the given resource key.
	 * 
	 * @param resourceProvider : the resource provider.
	 * @param resourceKey : the key of resource.
	 * @return the selected localized string.
	 *  
	 * 
	 */
	public static String getString(SwingResourceProvider resourceProvider, String resourceKey){
		return resourceProvider.getString(resourceKey);
	}
	
	/**
	 * Get the label based on the given resource base.
	 * 
	 * @param resourceProvider : the resource provider;
	 * @param resourceKeyBase : key base of label resource.
	 * @return the selected label string.
	 * 
	 */
	public static String getLabel(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getLabel(resourceKeyBase);
	}
	
	/**
	 * Get the description based on the given resource key base.
	 * 
	 * @param resourceProvider : the resource provider.
	 * @param resourceKeyBase : key base of description resource.
	 * @return the selected description string.
	 * 
	 */
	public static String getDescription(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getDescription(resourceKeyBase);
	}
	
	/**
	 * Get the tooltip based on the given key base.
	 * 
	 * @param resourceProvider : the resource provider; 
	 * @param resourceKeyBase : key base of tooltip resource. 
	 * @return the selected tooltip string.
	 * 
	 */
	public static String getTooltip(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getTooltip(resourceKeyBase);
	}
	
	/**
	 * Get the accesskey based on the given resource key base.
	 * 
	 * @param resourceProvider : the resource provider;
	 * @param resourceKeyBase : the key base of access key resource.
	 * @return the access key, null if no access key defined.
	 * 
	 */
	public static Integer getAccessKey(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getAccessKey(resourceKeyBase);
	}
	
	/**
	 * Get the short cut based on the given resource key base.
	 * 
	 * @param resourceProvider : the resource provider;
	 * @param resourceKeyBase : the key base of short cut resource.
	 * @return the short cut, null if no shortcut defined.
	 * 
	 */
	public static KeyStroke getShortCut(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getShortcut(resourceKeyBase);
	}
	
	/**
	 * Get the image URL based on the given resource key base.
	 * @param resourceProvider : the resource provider;
	 * @param resourceKeyBase : the key base of the image url resource.
	 * @return the selected image url, null if not found.
	 * 
	 */
	public static URL getImageURL(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getImageURL(resourceKeyBase);
	}
	
	/**
	 * Get the large image URL based on the given resource key base.
	 * @param resourceProvider : the resource provider;
	 * @param resourceKeyBase : the key base of the large image url resource.
	 * @return the selected large image url, null if not found.
	 * 
	 */
	public static URL getLargeImageURL(SwingResourceProvider resourceProvider, String resourceKeyBase){
		return resourceProvider.getLargeImageURL(resourceKeyBase);
	}
	
	/**
	 * Get the storage type icon.
	 * 
	 * @param dataType : the storage type.
	 * @return the icon for the given storage type.
	 * 
	 */
	public static Icon getStorageIcon(String dataType) {
		String storageFileName = "";

		// dataType must be non-null and in the string form produced by StorageTypeUtil, because it
		// is the receiver of equals.
		if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.integer))) {
			storageFileName = "storageInteger.gif";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.date))) {
			storageFileName = "storageDate.gif";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.real))) {
			storageFileName = "storageReal.gif";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.string))) {
			storageFileName = "storageString.gif";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.time))) {
			storageFileName = "storageTime.gif";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.timestamp))) {
			storageFileName = "storageTimeStamp.png";
		} else if (dataType.equals(StorageTypeUtil
				.getStorageTypeString(StorageType.unknown))) {
			storageFileName = "UnknownField.gif";
		}

		URL url = CFResUtil.getImageResource(storageFileName);

		return new ImageIcon(url);
	}
	
	public static Image getMeasurementIcon(SwingResourceProvider swingResourceProvider, Field field){
		// The icon depends on both the field's measurement and its storage type.
		return swingResourceProvider.getFieldIcon(field.getFieldMeasurement(), field.getFieldStorage());
	}

	/**
	 * Add tooltip to the given component.
	 * 
	 * @param component
	 *            : The component for add tooltip;
	 * @param resourceProvider
	 *            : the SwingResourceProvider used for retrieving tooltip text;
	 * @param resourceKeyBase
	 *            : the key base of tooltip resource;
	 * @return the component with tooltip set.
	 * 
	 */
	static public JComponent addTooltip(JComponent component, SwingResourceProvider resourceProvider, String resourceKeyBase) {
		String tipText = getTooltip(resourceProvider, resourceKeyBase);
		if (tipText != null) {
			component.setToolTipText(tipText);
			// When a tooltip resource exists, it also replaces the accessible name the component
			// would otherwise report, such as a label's or button's own text.
			component.getAccessibleContext().setAccessibleName(tipText);
		}
		return component;
	}

	/**
	 * Add access key to the given label.
	 * 
	 * @param label
	 *            : the label for add access key;
	 * @param resourceProvider
	 *            : The resource provider used for retrieving access key;
	 * @param resourceKeyBase
	 *            : the key base of access key resource.
	 * @return the label with access ket register.
	 * 
	 */
	public static JLabel addAccessKey(JLabel label, SwingResourceProvider resourceProvider, String resourceKeyBase) {
		Integer accessKey = getAccessKey(resourceProvider, resourceKeyBase);
		if (accessKey != null) {
			label.setDisplayedMnemonic(accessKey);
		}
		return label;
	}

	/**
	 * Add access key to the given button.
	 * 
	 * @param abstractButton : the button for add access key;
	 * @param resourceProvider: The resource provider used for retrieving access key;
	 * @param resourceKeyBase: the key base of access key resource.
	 * @return the button with access ket register.
	 * 
	 */
	public static AbstractButton addAccessKey(AbstractButton abstractButton, SwingResourceProvider resourceProvider, String resourceKeyBase) {
		Integer accessKey = getAccessKey(resourceProvider, resourceKeyBase);
		if (accessKey != null) {
			abstractButton.setMnemonic(accessKey);
		}
		return abstractButton;
	}
	
	/**
	 * Add icon to the given button.
	 * 
	 * @param abstractButton : The button for add image;
	 * @param resourceProvider : The resource provider used for retrieving image URL;
	 * @param resourceKeyBase: The key base of image URL resource.
	 * @return the button with image set.
	 * 
	 */
	public static AbstractButton addIcon(AbstractButton abstractButton, SwingResourceProvider resourceProvider, String resourceKeyBase) {
		URL imgURL = getImageURL(resourceProvider, resourceKeyBase);
		if (imgURL != null) {
			// The text is placed right of the icon only when an image URL exists. Buttons without
			// an image keep their default text position.
			abstractButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			abstractButton.setIcon(new ImageIcon(imgURL));
		}
		return abstractButton;
	}
	
	/**
	 * Create ImageIcon with the given resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving image URL;
	 * @param resourceKeyBase : The key base of image URL resource;
	 * @return the ImageIcon with set of image.
	 * 
	 */
	public static ImageIcon createIcon(SwingResourceProvider resourceProvider, String resourceKeyBase)
	{
		// The URL is passed on without a null check. The key must have an image resource; addIcon
		// is the variant that tolerates a missing one.
		URL imgURL = getImageURL(resourceProvider, resourceKeyBase);
		return new ImageIcon(imgURL);
	}
	
	/**
	 * 
	 * @param swingResourceProvider : The resource provider used for retrieving image url;
	 * @param resourceKeyBase : The key base of image URL resource;
	 * @return the image icon for the given resource key base.
	 * 
	 */
	public static ImageIcon createLargeImage(SwingResourceProvider swingResourceProvider, String resourceKeyBase){
		URL imgURL = getLargeImageURL(swingResourceProvider, resourceKeyBase);
		return new ImageIcon(imgURL);
	}

	/**
	 * Create one group of radio buttons based on the given resource key base.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of radio button;
	 * @param resourceKeyBase : Array of key for resource base for read buttons;
	 * @return the group of radio buttons.
	 * 
	 */
	public static JRadioButton[] createReadioButtons(SwingResourceProvider resourceProvider, String[] resourceKeyBase) {
		int radioButtonCount = resourceKeyBase.length;
		JRadioButton[] radioButtonArray = new JRadioButton[radioButtonCount];
		// Adding every button to one group makes them mutually exclusive. An empty key array
		// yields an empty button array.
		DialogButtonGroup buttonGroup = new DialogButtonGroup();

		for (int i = 0; i < radioButtonCount; i++) {
			radioButtonArray[i] = createRadioButton(resourceProvider, resourceKeyBase[i]);
			buttonGroup.add(radioButtonArray[i]);
		}

		return radioButtonArray;
	}

	/**
	 * Create a radio button based on the given resource key base.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of radio button;
	 * @param resourceKeyBase: key base of radio button resources.
	 * @return the set up radio button.
	 * 
	 */
	public static JRadioButton createRadioButton(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		// The variable is declared as AbstractButton so that the button overload of addAccessKey
		// is chosen. setMnemonic is applied rather than the label's displayed mnemonic.
		AbstractButton radioButton = new JRadioButton(getLabel(resourceProvider, resourceKeyBase));
		radioButton = addAccessKey(radioButton, resourceProvider, resourceKeyBase);
		return (JRadioButton) addTooltip(radioButton, resourceProvider, resourceKeyBase);
	}


	/**
	 * Create a JLabel based on the given resource key base.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of label;
	 * @param resourceKeyBase: key base of label resources.
	 * @return the set up JLabel with all parameters set(Text, AccessKey, Tooltip).
	 * 
	 */
	public static JLabel createLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		String labelString = getLabel(resourceProvider, resourceKeyBase);
		JLabel jLabel = new JLabel(labelString);
		jLabel = addAccessKey(jLabel, resourceProvider, resourceKeyBase);
		return (JLabel) addTooltip(jLabel, resourceProvider, resourceKeyBase);
	}
	
    /**
	 * Create a JLabel based on the given resource key base and make it focusable.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of label;
	 * @param resourceKeyBase: key base of label resources.
	 * @return the set up JLabel with all parameters set(Text, AccessKey, Tooltip).
	 * 
	 */
	public static JLabel createFocusableHTMLLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		//HTML label need to add to convert it to html
		String labelString = "<html><body>" + getLabel(resourceProvider, resourceKeyBase) +"</body></html>";
		// The label text is the HTML-wrapped label, so a long label wraps inside the focusable
		// label.
		JLabel jLabel = new FocusableLabel(labelString);
		jLabel = addAccessKey(jLabel, resourceProvider, resourceKeyBase);
		return (JLabel) addTooltip(jLabel, resourceProvider, resourceKeyBase);
	}
	
	
	/**
	 * Create a JLabel based on the given resource key base and make it focusable.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of label;
	 * @param resourceKeyBase: key base of label resources.
	 * @return the set up JLabel with all parameters set(Text, AccessKey, Tooltip).
	 * 
	 */
	public static JLabel createFocusableLabel(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		String labelString = getLabel(resourceProvider, resourceKeyBase);
		JLabel jLabel = new FocusableLabel(labelString);
		jLabel = addAccessKey(jLabel, resourceProvider, resourceKeyBase);
		return (JLabel) addTooltip(jLabel, resourceProvider, resourceKeyBase);
	}
	 

	/**
	 * Create label based on the given resource key base and associate the label with target component.
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of label;
	 * @param resourceKeyBase: key base of label resources;
	 * @param associatedComponent: the target component;
	 * @return the created label.
	 */
	public static JLabel createLabel(SwingResourceProvider resourceProvider, String resourceKeyBase, JComponent associatedComponent) {
		JLabel jLabel = createLabel(resourceProvider, resourceKeyBase);
		// The label's mnemonic then moves focus to the associated component.
		jLabel.setLabelFor(associatedComponent);
		return jLabel;
	}

	/**
	 * Create JTextField based on the ResourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameters of JTextField;
	 * @param resourceKeyBase: key base of JTextField resources.
	 * @return the JText Field.
	 */
	public static JTextField createTextFiled(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		JTextField textComponent = new JTextField(defaultTextComponentWidth);
		return (JTextField) addTooltip(textComponent, resourceProvider, resourceKeyBase);
	}
	
	public static JTextField createTextField(SwingResourceProvider resourceProvidor, String resourceKeyBase, int width){
		JTextField textComponent = new JTextField(width);
		return (JTextField) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
	}

	/**
	 * The password field is returned as JTextComponent. Callers needing JPasswordField methods
	 * must cast.
	 */
	public static JTextComponent createPasswordField(SwingResourceProvider resourceProvidor, String resourceKeyBase) {
		JTextComponent textComponent = new JPasswordField(defaultTextComponentWidth);
		return (JTextComponent) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
	}

	public static JTextComponent createPasswordField(SwingResourceProvider resourceProvidor, String resourceKeyBase, int width) {
		JTextComponent textComponent = new JPasswordField(width);
		return (JTextComponent) addTooltip(textComponent, resourceProvidor, resourceKeyBase);
	}

	/**
	 * Create JTable with default parameter;
	 * 
	 * @return the created Table.
	 */
	public static JTable createTable() {
		return new SimpleTable();
	}

	/**
	 * Create JTable based on given TableModel;
	 * 
	 * @param tableModel : The table model used for table display.
	 * @return the created table.
	 */
	public static JTable createTable(TableModel tableModel) {
		return new SimpleTable(tableModel);
	}

	/**
	 * Create JButton based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a button;
	 * @param resourceKeyBase: key base of resource of a button;
	 * @return the created JButton.
	 */
	public static JButton createButton(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		AbstractButton absButton = new JButton();
		absButton.setFocusable(true);
		absButton.setText(getLabel(resourceProvider, resourceKeyBase));
		// The resource key doubles as the action command, so listeners can tell buttons apart by
		// key base.
		absButton.setActionCommand(resourceKeyBase);
		
		absButton = addAccessKey(absButton, resourceProvider, resourceKeyBase);
		absButton = addIcon(absButton, resourceProvider, resourceKeyBase);

		return (JButton) addTooltip(absButton, resourceProvider, resourceKeyBase);
	}

	/**
	 * Create JCheckBox based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a check box;
	 * @param resourceKeyBase: key base of resource of a check box;
	 * @return the created JCheckBox.
	 * 
	 */
	public static JCheckBox createCheckBox(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		JCheckBox checkBox = new JCheckBox(getLabel(resourceProvider, resourceKeyBase));
		// The static type JCheckBox resolves to the AbstractButton overload, so the cast back is
		// needed.
		checkBox = (JCheckBox) addAccessKey(checkBox, resourceProvider, resourceKeyBase);
		return (JCheckBox) addTooltip(checkBox, resourceProvider, resourceKeyBase);
	}

	/**
	 * Create JComBox based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a ComboBox;
	 * @param resourceKeyBase: key base of resource of a ComboBox;
	 * @return the created JComboBox.
	 * 
	 */
	public static JComboBox createComboBox(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		JComboBox comboBox = new JComboBox();
		return (JComboBox) addTooltip(comboBox, resourceProvider, resourceKeyBase);
	}

	/**
	 * Create JMenu based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a menu;
	 * @param resourceKeyBase: key base of resource of a Menu;
	 * @return the created JMenu.
	 * 
	 */
	public static JMenu createMenu(SwingResourceProvider resourceProvider, String resourceKeyBase) {
		JMenu menu = new JMenu(getLabel(resourceProvider, resourceKeyBase));
		// The icon is added before the mnemonic. Both steps are skipped silently when their
		// resources are missing.
		addIcon(menu, resourceProvider, resourceKeyBase);
		addAccessKey(menu, resourceProvider, resourceKeyBase);
		return menu;
	}

	/**
	 * Create JMenuBar based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a menu bar;
	 * @param resourceKeyBase: key base of resource of a Menu bar;
	 * @return the created JMenu Bar.
	 * 
	 */
	public static JMenuBar createMenuBar(SwingResourceProvider resourceProvider,String resourceKeyBase){
		return new JMenuBar();
	}
	
	/**
	 * Create JMenuItem based on given resourceProvider and resourceKeyBase;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all parameter of a menu item;
	 * @param resourceKeyBase: key base of resource of a menu item;
	 * @return the created JMenuItem.
	 * 
	 */	
	public static JMenuItem createMenuItem(SwingResourceProvider resourceProvider, String resourceKeyBase){
		JMenuItem menuItem=new JMenuItem(getLabel(resourceProvider, resourceKeyBase));
		addIcon(menuItem, resourceProvider, resourceKeyBase);
		addAccessKey(menuItem, resourceProvider, resourceKeyBase);
		return menuItem;
	}
	
	/**
	 * Create JMenuItem based on given resourceProvider, resourceKey and an action;
	 * 
	 * @param resourceProvider : The resource provider used for retrieving all property of a menu item;
	 * @param resourceKeyBase: key base of resource of a menu item;
	 * @param action : an predefined action.
	 * @return the created JMenuItem.
	 * 
	 */	
	public static JMenuItem createMenuItem(SwingResourceProvider resourceProvider, String resourceKeyBase, Action action){
		JMenuItem menuItem=new JMenuItem();
		// setAction copies the action's own text, icon, mnemonic and command onto the item. The
		// command and label set below must therefore come after it, or the action's values would
		// replace the resource values.
		menuItem.setAction(action);
		menuItem.setActionCommand(resourceKeyBase);
		menuItem.setText(getLabel(resourceProvider, resourceKeyBase));
		addIcon(menuItem, resourceProvider, resourceKeyBase);
		addAccessKey(menuItem, resourceProvider, resourceKeyBase);
		return menuItem;
	}
	
	
	/**
	 * Create OptiondDialog based on given toplevelAncestor panel, and a panel.
	 * 
	 * @param resourceProvider : The resource provider;
	 * @param topLevelAncestor : TopLevelAncestor of the dialog, Frame or dialog;
	 * @param panel : The sub panel on the dialog;
	 * @param hasCancelButton : will create cancel button on the dialog.
	 * @param hasHelpButton : will create help button on the dialog.
	 * @return the OptionDialog.
	 * 
	 */
	public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, 
			Container topLevelAncestor, 
			OptionPanel panel, 
			boolean hasCancelButton,
			boolean hasHelpButton)
	{
		OptionDialog dialog=null;
		
		// Only a Frame or Dialog becomes the owner. Any other container, including null, produces
		// an unowned dialog. The null is cast to Frame to select that constructor overload.
		if(topLevelAncestor instanceof Frame){
			dialog=new OptionDialog((Frame)topLevelAncestor, 
					panel,
					resourceProvider, 
					hasCancelButton, hasHelpButton);
		}else if(topLevelAncestor instanceof Dialog){
			dialog=new OptionDialog((Dialog)topLevelAncestor, 
					panel, 
					resourceProvider,
					hasCancelButton, hasHelpButton);
		}else{
			dialog=new OptionDialog((Frame)null, 
					panel,
					resourceProvider, 
					hasCancelButton, hasHelpButton);
		}
		
		return dialog;
	}
	
	
	/**
	 * Create OptiondDialog based on given toplevelAncestor panel, and a panel.
	 * 
	 * @param resourceProvider : The resource provider;
	 * @param topLevelAncestor : TopLevelAncestor of the dialog, Frame or dialog;
	 * @param panel : The sub panel on the dialog;
	 * @param hasCancelButton : will create cancel button on the dialog.
	 * @param hasHelpButton : will create help button on the dialog.
	 * @param resourceKeyBase : resource key base of the dialog, used for retrieving the title.
	 * @param parameters: the parameters for title.
	 * @return the OptionDialog.
	 * 
	 */
	
	public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, 
			Container topLevelAncestor, 
			OptionPanel panel, 
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase,
			List<String> parameters)
	{
		OptionDialog dialog=createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
		// The title is the label of the key base, with the parameters substituted into it.
		String title=getLabel(resourceProvider, resourceKeyBase);
		title=StringUtils.replaceParameters(title, parameters);
		dialog.setTitle(title);
		return dialog;
	}
	
	public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, 
			Container topLevelAncestor, 
			OptionPanel panel, 
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase,
			String parameter)
	{
		OptionDialog dialog=createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
		String title=getLabel(resourceProvider, resourceKeyBase);
		title=StringUtils.replaceParameters(title, parameter);
		dialog.setTitle(title);
		return dialog;
	}
	
	public static OptionDialog createOptionDialog(SwingResourceProvider resourceProvider, 
			Container topLevelAncestor, 
			OptionPanel panel, 
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase)
	{
		OptionDialog dialog=createOptionDialog(resourceProvider, topLevelAncestor, panel, hasCancelButton, hasHelpButton);
		String title=getLabel(resourceProvider, resourceKeyBase);
		dialog.setTitle(title);
		return dialog;
	}
	
	
	/**
	 * Create InputTextDialog with default contents panel:
	 * Label + TextField.
	 * 
	 * @param resourceProvider : The resource provider;
	 * @param container : The top Level ancestor of the dialog;
	 * @param inputTitleResouceKeyBase : Resource key base for the title of the input text field;
	 * @param textValidator : The validator of the text;
	 * @param textModifier :  The modifier for the text;
	 * @param hasCancelButton: will create cancel button on the dialog.
	 * @param hasHelpButton : will create help button on the dialog.
	 * @return the created InputTextDialog.
	 */
	public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, 
			Container container, 
			String inputTitleResouceKeyBase, 
			TextValidator textValidator,
		    TextModifier textModifier,
			boolean hasCancelButton,
			boolean hasHelpButton){
		InputTextDialog dialog=null;
		InputTextPanel subPanel=InputTextPanel.CreatePanel(resourceProvider, inputTitleResouceKeyBase, textValidator, textModifier);
		
		if(container instanceof Frame){
			dialog=new InputTextDialog((Frame)container, 
					subPanel, 
					resourceProvider, 
					hasCancelButton, 
					hasHelpButton);
		}else if(container instanceof Dialog){
			dialog=new InputTextDialog((Dialog)container, 
					subPanel, 
					resourceProvider,
					hasCancelButton, hasHelpButton);
		}else{
			dialog=new InputTextDialog((Frame)null, 
					subPanel, 
					resourceProvider, hasCancelButton, hasHelpButton);
		}
		
		// This runs once after the dialog is constructed, so the panel's initial content is
		// reported while it is already attached to the dialog.
		subPanel.contentChanged();
		
		return dialog;
	}
	
	
	public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, 
			Container container, 
			String inputTitleResouceKeyBase, 
			TextValidator textValidator,
		    TextModifier textModifier,
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase){
		InputTextDialog dialog=createInputTextDialog(resourceProvider,container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton);
		String title=getLabel(resourceProvider, resourceKeyBase);
		dialog.setTitle(title);
		return dialog;
	}
	
	
	public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, 
			Container container, 
			String inputTitleResouceKeyBase, 
			TextValidator textValidator,
		    TextModifier textModifier,
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase,
			String parameter){
		InputTextDialog dialog=createInputTextDialog(resourceProvider,container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton);
		String title=getLabel(resourceProvider, resourceKeyBase);
		title=StringUtils.replaceParameters(title, parameter);
		dialog.setTitle(title);
		return dialog;
	}
	
	public static InputTextDialog createInputTextDialog(SwingResourceProvider resourceProvider, 
			Container container, 
			String inputTitleResouceKeyBase, 
			TextValidator textValidator,
		    TextModifier textModifier,
			boolean hasCancelButton,
			boolean hasHelpButton,
			String resourceKeyBase,
			List<String> parameters){
		InputTextDialog dialog=createInputTextDialog(resourceProvider,container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton);
		String title=getLabel(resourceProvider, resourceKeyBase);
		title=StringUtils.replaceParameters(title, parameters);
		dialog.setTitle(title);
		return dialog;
	}
	
	
	/**
	 * Create a wizard dialog.
	 * 
	 * @param resourceProvider : The resource provider;
	 * @param parent : the top level ancestor.
	 * @param panelTitleResourceKeys: array of resource base of wizard page.
	 * @param subPanels: array of wizard panel (content of each page);
	 * @return the created wizard dialog.
	 */
	public static WizardDialog createWizardDialog(SwingResourceProvider resourceProvider, 
			Container parent, 
			List<String> panelTitleResourceKeys,
			List<WizardPanel> subPanels)
	{
		WizardDialog dialog=null;
		
		if(parent instanceof Frame){
			dialog=new WizardDialog(resourceProvider,(Frame)parent,  panelTitleResourceKeys, subPanels);
		}else if(parent instanceof Dialog){
			dialog=new WizardDialog(resourceProvider,(Dialog)parent, panelTitleResourceKeys, subPanels);
		}else{
			dialog=new WizardDialog(resourceProvider,(Frame)null, panelTitleResourceKeys, subPanels);
		}	
		return dialog;
	}	
	
	
	/**
	 * Create a process bar dialog.
	 * 
	 * @param parent: The parent window of the process bar.
	 * @param resourceProvider : The resource provider.
	 * @param resourceKeyBase: The resource key base of the title and information message on the dialog.
	 * @return the created process bar.
	 */
	public static ProgressBar createProcessBar(Container parent,
			SwingResourceProvider resourceProvider,
			String resourceKeyBase)
	{
		// One key base supplies two resources: its string becomes the title and its label becomes
		// the message.
		String title=getString(resourceProvider, resourceKeyBase);

		String message=getLabel(resourceProvider, resourceKeyBase);

		if(parent instanceof Frame)
		{
			return new ProgressBar((Frame)parent, title, message);
		}
		else if(parent instanceof Dialog)
		{
			return new ProgressBar((Dialog)parent, title, message);
		}
		else
		{
			return new ProgressBar((Frame)null, title, message);
		}
	}
	
	/**
	 * Create a popup menu based on the given actionMap, and resource base of the menu item.
	 * 
	 * @param resourceProvider : The resource provider.
	 * @param actionMap : The action lists used for the menu item; 
	 * @param menuItemResourceKeyBase: base key for the menu item resources.
	 * @return the created popup menu.
	 */
	public static JPopupMenu createPopupMenu(SwingResourceProvider resourceProvider, 
			Map<String, Action> actionMap, 
			String[] menuItemResourceKeyBase)
	{
		JPopupMenu menu=new JPopupMenu();
		
		for(int i=0; i<menuItemResourceKeyBase.length; i++){
			String actionName=menuItemResourceKeyBase[i];
			// A key that is missing from the map yields a null action. The item is still added,
			// with its resource label but nothing to run. Items appear in array order.
			Action action=actionMap.get(actionName);
			JMenuItem mi=createMenuItem(resourceProvider, actionName, action);
			menu.add(mi);
		}
		return menu;
	}
	
	
	/**
	 * Get the drag pane of the component's root pane, installing a new one as glass pane if needed.
	 * 
	 * @param component : the component whose root pane is used.
	 * @return the drag pane.
	 */
	public static DragPane getDragPane(JComponent component){
		DragPane dragPane;
		// Whatever glass pane the root pane already has is replaced by a new DragPane the first
		// time. Later calls reuse that DragPane. The component must already sit inside a
		// JRootPane, since getRootPane is dereferenced directly.
		if(!(component.getRootPane().getGlassPane() instanceof DragPane)){
			dragPane = new DragPane();
			component.getRootPane().setGlassPane(dragPane);
		}else{
			dragPane=(DragPane)component.getRootPane().getGlassPane();
		}
		return dragPane;
	}
	

	
    static public void addItemMoverDragAdapterAndDropListener(final ItemMover sourceItemMover, final List<String> operationIds)
    {
        // The work is deferred to the event dispatch thread and runs after this method returns. It
        // needs the component to have a root pane by then.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
            	JComponent component = sourceItemMover.getComponent();
                DragPane dragPane = UIUtilities.getDragPane(component);
                if (dragPane != null) {
	                ItemMoverDragAdapter adapter = new ItemMoverDragAdapter(sourceItemMover, dragPane);
	    			String javaVersion = System.getProperty("java.specification.version");
					// This is a lexical comparison. "1.5" sorts before "1.6", while "1.8", "11"
					// and "17" do not, because '1' sorts after '.'. So only specification versions
					// below 1.6 take the DialogUtil path.
					if (javaVersion != null && javaVersion.compareTo("1.6") < 0)
						DialogUtil.modifyMouseInputListeners(component, adapter);
					else {
						// Each call adds another adapter and another drop listener. Calling this
						// twice for the same mover registers both twice.
						component.addMouseListener(adapter);
						component.addMouseMotionListener(adapter);
					}
	                
	                // The drop target of a item mover could be different to the 
	                // source even if the drag adapter is same.
	                dragPane.addDropListener(new ItemMoverDropListener()
	                {
	                    public ItemMover getTarget()
	                    {
	                        return sourceItemMover;
	                    }
	
	                    public List<String> getOperationIds()
	                    {
	                        return operationIds;
	                    }
	                });
                }
            }
        });
    }
    

	/**
	 * The process bar for long time processing.
	 */
	static private ProgressBar progressBar=null;
	
	// Unknow error text when create an error message dialog.
	final static private String UNKNOW_INTERNAL_ERROR_MESSAGE="unknown_internal_error";
	
	// file filter
	final static public String FILE_CHOOSER_XML_FILE_FILTER="file_chooser.xml_file_filter";
	final static public String FILE_CHOOSER_INI_FILE_FILTER="file_chooser.ini_file_filter";
	/**
	 * Begin processing. If the process bar is already running, previous bar will be ended.
	 * 
	 * @param parent : The parent component;
	 * @param resourceProvider : The resource provider.
	 * @param messageResoureKeyBase : resource key base for information message.
	 */
	public static void begainProcessing(Container parent, SwingResourceProvider resourceProvider, String messageResoureKeyBase){
		// Only one progress bar is tracked in the static field, so any running bar is stopped
		// before the new one replaces it.
		endProcessing();
		progressBar=createProcessBar(parent, resourceProvider, messageResoureKeyBase);
		progressBar.run();
	}
	
	/**
	 * End processing. If a process bar is running, it will be closed.
	 */
	public static void endProcessing(){
		// A bar that is no longer running is left in the field. The next begainProcessing
		// overwrites it.
		if(progressBar!=null && progressBar.isRunning()){
			progressBar.stop();
			progressBar=null;
		}
	}

	public static 	String replaceEmptyErrorMessage(SwingResourceProvider resourceProvider, String errorMessage){
		// Both null and zero-length messages are replaced by the localized unknown-error label.
		if(errorMessage==null || errorMessage.length()==0)
			errorMessage=getLabel(resourceProvider, UNKNOW_INTERNAL_ERROR_MESSAGE);
		return errorMessage;
	}
		
	/**
	 * Show an error message dialog. 
	 * 
	 * @param resourceProvider : The resource provider.
	 * @param parent : The parent component;
	 * @param errorMessageKey : Resource key for the error message.
	 */
	public static void showErrorMessage(SwingResourceProvider resourceProvider, 
			Container parent, 
			String errorMessageKey)
	{
		// The same key gives the label as the message body and the string as the title, as in the
		// other show methods.
		String msg=getLabel(resourceProvider, errorMessageKey);

		String title=getString(resourceProvider, errorMessageKey);
		
		showErrorMessage(parent, msg, title);
	}
	
	public static void showErrorMessage(SwingResourceProvider resourceProvider, 
			Container parent, 
			String errorMessageKey,
			String parameter)
	{
		String msg=getLabel(resourceProvider, errorMessageKey);
		msg=StringUtils.replaceParameters(msg, parameter);
		String title=getString(resourceProvider, errorMessageKey);
		
		showErrorMessage(parent, msg, title);
	}
	
	public static void showErrorMessage(SwingResourceProvider resourceProvider, 
			Container parent, 
			String errorMessageKey,
			List<String> parameters)
	{
		String msg=getLabel(resourceProvider, errorMessageKey);
		msg=StringUtils.replaceParameters(msg, parameters);
		String title=getString(resourceProvider, errorMessageKey);
		showErrorMessage(parent, msg, title);
	}
	
	public static void showErrorMessage(Container parent, String message, String title){		
		JOptionPane.showMessageDialog(parent, getMessageLabel(message), title, JOptionPane.ERROR_MESSAGE);
	}
	
	public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey,
			List<String> parameters)
	{
		String msg=getLabel(resourceProvider, messageKey);
		msg=StringUtils.replaceParameters(msg, parameters);
		String title=getString(resourceProvider, messageKey);

		return showConfirmDialog(parent, msg, title);
	}
	
	public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey,
			String parameter)
	{
		String msg=getLabel(resourceProvider, messageKey);
		msg=StringUtils.replaceParameters(msg, parameter);
		String title=getString(resourceProvider, messageKey);

		return showConfirmDialog(parent, msg, title);
	}
	
	public static boolean showConfirmDialog(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey)
	{
		String msg=getLabel(resourceProvider, messageKey);
		String title=getString(resourceProvider, messageKey);
		return showConfirmDialog(parent, msg, title);
	}
	
	public static boolean showConfirmDialog(Container parent, String message, String title){
		// Only OK returns true. Cancel or closing the dialog returns false.
		return JOptionPane.showConfirmDialog(parent, 
				getMessageLabel(message), 
				title, 
				JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION;
	}
	
	public static void showInformation(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey,
			List<String> parameters)
	{
		String msg=getLabel(resourceProvider, messageKey);
		msg=StringUtils.replaceParameters(msg, parameters);
		String title=getString(resourceProvider, messageKey);
		showInformation(parent, msg, title);
	}
	
	public static void showInformation(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey,
			String parameter)
	{
		String msg=getLabel(resourceProvider, messageKey);
		msg=StringUtils.replaceParameters(msg, parameter);
		String title=getString(resourceProvider, messageKey);
		showInformation(parent, msg, title);
	}
	
	public static void showInformation(SwingResourceProvider resourceProvider, 
			Container parent, 
			String messageKey)
	{
		String msg=getLabel(resourceProvider, messageKey);
		String title=getString(resourceProvider, messageKey);
		showInformation(parent, msg, title);
	}
	
	public static void showInformation(Container parent, String message, String title){
		JOptionPane.showMessageDialog(parent, getMessageLabel(message), title,JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	/**
	 * Session callback request asking to display native help for a link.
	 */
	public static class HelpRequest implements SessionCallbackRequest{
		
		private String link;
		
		public HelpRequest(String link){
			this.link=link;
		}
		
		/**
		 * The link itself is the request payload. The property methods below ignore writes and
		 * report nothing.
		 */
		public Object getRequest() {
			return link;
		}

		public void setProperties(Properties properties) {
		}

		public void setProperty(String name, Object value) {
		}

		public boolean containsProperty(String name) {
			return false;
		}

		public Object getProperty(String name) {
			return null;
		}

		public Set<String> propertyNames() {
			// This returns null rather than an empty set.
			return null;
		}

		public int size() {
			return 0;
		}

		public SessionCallbackType getCallbackType() {
			return SessionCallbackType.invoke_native_help;
		}

	}
	
	
	/**
	 * Send help request through the session callback.
	 * 
	 * @param session : UI Session
	 * @param helpLink : the URL of the help content.
	 */
	public static void requestDisplayHelp(UISession session, String helpLink)
	{
		// No response object is supplied, and whether the session handled the request is not
		// reported to the caller.
		session.handleCallback(new HelpRequest(helpLink), null);
	}
	
	/**
	 * Launch Application File Chooser and return selected path.
	 * 
	 * @param resourceProvider
	 * 		resource provider for localized string.
	 * @param parent
	 * 		parent component for this dialog.
	 * @param titleResourceKeyBase
	 * 		resource key base for the dialog title, passing null will use the default open or save title.
	 * @param isReadMode
	 * 		if this dialog is to be used for open or save.
	 * @param isServerLocation
	 * 		file system chooser for server or client location.
	 * @param approveButtonTextResourceKeyBase
	 * 		resource key base for the approve button text, passing null will use the default open or save text.
	 * @param uiSession
	 * 		uiSession needed for communication.
	 * @param filterDescriptionKeys
	 * 		file filter description resource keys.
	 * @param filterSuffixs
	 * 		file filter suffixes.
	 * 		both filterDescriptionKeys and filterSuffixs can be string or string array.
	 * @param defaultFilterIndex
	 * 		default file filter index.
	 * @param fileName
	 * 		default file name.
	 * @return
	 * 		selected file path, null if nothing was selected.
	 */
	public static String lanchApplicationFileChooser(SwingResourceProvider resourceProvider, Component parent, 
			String titleResourceKeyBase, 
			boolean isReadMode, 
			boolean isServerLocation, 
			String approveButtonTextResourceKeyBase, 
			UISession uiSession,
			Object filterDescriptionKeys,
			Object filterSuffixs,
			int defaultFilterIndex,
			String fileName){
		
		String approveButtonText=null;
		// A null or empty key, or a key whose label lookup returns null, falls back to the default
		// open or save text chosen by isReadMode.
		if(approveButtonTextResourceKeyBase!=null && approveButtonTextResourceKeyBase.length()>0)
			approveButtonText=getLabel(resourceProvider, approveButtonTextResourceKeyBase);
		
		if(approveButtonText==null){
			if(isReadMode)
				approveButtonText=getLabel(resourceProvider,defaultOpenFileApproveText );
			else
				approveButtonText=getLabel(resourceProvider,defaultSaveFileApproveText );
		}
		
		String title=null;
		if(titleResourceKeyBase!=null && titleResourceKeyBase.length()>0)
			title=getLabel(resourceProvider, titleResourceKeyBase);
		
		if(title==null){
			if(isReadMode)
				title=getLabel(resourceProvider, defaultOpenFileTitle);
			else{
				title=getLabel(resourceProvider, defaultSaveFileTitle);
				// Only the default save title receives the file name as a parameter. The open
				// title and any caller-supplied title are used unchanged.
				title=StringUtils.replaceParameters(title, fileName);
			}
		}
				
		// The parent passed here only positions the chooser. The session decides whether a server
		// or client chooser is shown.
		FileSystemChooserRequest request=new FileSystemChooserRequest(parent, title);
		FileSystemChooserResponse response=new FileSystemChooserResponse();
		
		request.setServerChooser(isServerLocation);
		request.setOpenChooser(isReadMode);
		request.setApproveButtonText(approveButtonText);
		
		if(filterDescriptionKeys!=null && filterSuffixs!=null){
			
			// The filter arguments must be both String or both String[]. A mixed pair falls to the
			// array branch and fails its casts with ClassCastException.
			if(filterDescriptionKeys instanceof String && filterSuffixs instanceof String){
				String descriptionKey=(String)filterDescriptionKeys;
				String descrip=getLabel(resourceProvider, descriptionKey);
				
				String fileterSuffix=(String)filterSuffixs;
				request.addFileFilter(descrip, fileterSuffix);
			}else{
				String[] descriptionKeys=(String[])filterDescriptionKeys;
				String[] suffixs=( (String[])filterSuffixs );
				
				// The description keys drive the loop, so the suffix array must be at least as
				// long. Index i of each array forms one filter.
				for(int i=0; i<descriptionKeys.length; i++){
					request.addFileFilter(getLabel(resourceProvider, descriptionKeys[i]), suffixs[i]);
				}
			}
			
			// The default filter index is applied only when filters were supplied. Otherwise it is
			// ignored.
			request.setDefaultFilterIndex(defaultFilterIndex);
		}
		if(fileName!=null)
			request.setFileName(fileName);		
		
		
		// A path is returned only when the session reports the callback as handled. Otherwise the
		// result is null, as it is when nothing was chosen.
		if(uiSession.handleCallback(request, response))
	     {
	         return response.getSelectedPath();
	     }
		 return null;
	}
	
    
    /**
     * Fit all component to the biggest component.
     * @param components
     */
    static public void fitAllComponents(JComponent... components){
    	// Each pass reads the components' sizes after the previous pass has already applied its
    	// own shared size. All components end up with equal preferred, maximum and minimum sizes.
    	setPreferSizeOfAllComponents(getMaxPreferSizeOfAllComponents(components), components);
    	setMaxSizeOfAllComponents(getMaxMaxSizeOfAllComponents(components), components);
    	setMinSizeOfAllComponents(getMaxMinSizeOfAllComponents(components), components);
    }
    
    static public Dimension getMaxPreferSizeOfAllComponents(JComponent... componnets){
    	int w=0;
    	int h=0;
    	// Width and height are maximised independently. For example, (80,20) and (60,30) give
    	// (80,30). No components give 0x0, and fractional sizes are truncated.
    	for(JComponent component:componnets){
    		Dimension buttonDimension=component.getPreferredSize();
    		
    		if(w<buttonDimension.getWidth())
    			w=(int)buttonDimension.getWidth();
    		
    		if(h<buttonDimension.getHeight())
    			h=(int)buttonDimension.getHeight();
    	}
    	
    	return new Dimension(w,h);
    }
    
    /**
     * Set prefer size for all components.
     * @param dimension
     * @param components
     */
    static public void setPreferSizeOfAllComponents(Dimension dimension, JComponent... components){
    	for(JComponent component:components){
    		component.setPreferredSize(dimension);
    	}
    }
    
    static public Dimension getMaxMaxSizeOfAllComponents(JComponent... componnets){
    	int w=0;
    	int h=0;
    	for(JComponent component:componnets){
    		Dimension buttonDimension=component.getMaximumSize();
    		
    		if(w<buttonDimension.getWidth())
    			w=(int)buttonDimension.getWidth();
    		
    		if(h<buttonDimension.getHeight())
    			h=(int)buttonDimension.getHeight();
    	}
    	
    	return new Dimension(w,h);
    }
    
    static public void setMaxSizeOfAllComponents(Dimension dimension, JComponent... components){
    	for(JComponent component:components){
    		component.setMaximumSize(dimension);
    	}
    }
    
    
    static public Dimension getMaxMinSizeOfAllComponents(JComponent... componnets){
    	int w=0;
    	int h=0;
    	for(JComponent component:componnets){
    		Dimension buttonDimension=component.getMinimumSize();
    		
    		if(w<buttonDimension.getWidth())
    			w=(int)buttonDimension.getWidth();
    		
    		if(h<buttonDimension.getHeight())
    			h=(int)buttonDimension.getHeight();
    	}
    	
    	return new Dimension(w,h);
    }
    
    static public void setMinSizeOfAllComponents(Dimension dimension, JComponent... components){
    	for(JComponent component:components){
    		component.setMinimumSize(dimension);
    	}
    }
    
    
    /**
     * These fields are not final, so reassigning them changes the wrapping of every message label
     * created afterwards.
     */
    public static int DEFAULT_MAX_WIDTH=600;
    public static int DEFAULT_BUFFER_WIDTH=150;
    
    public static JComponent getMessageLabel(String message){
    	// The message is wrapped in HTML so the JLabel can break it into lines. It is inserted as
    	// is, so any markup it contains is interpreted.
    	String htmlMessage="<html><body>";
    	htmlMessage+=message;
    	htmlMessage+="</body></html>";
    	JLabel label=new JLabel();
    	label.setText(htmlMessage);
    	
    	// Shrinking the preferred width below the text's single-line width is what makes the HTML
    	// wrap. See getFitWidthDimension.
    	fitLabelWidth(label);
    	
    	return label;
    }
    
    
    
    // Wraps a too wide dimension into several lines of at most maxWidth, keeping roughly the same area.
    public static Dimension getFitWidthDimension(Dimension dimension, int maxWidth, int bufferWidth){
    	// Only dimensions wider than maxWidth are reshaped; narrower ones are returned as the same
    	// instance. maxWidth must be positive, and the height must be non-zero once wrapping
    	// happens, because both are used as divisors.
    	if(dimension.getWidth()>maxWidth){
    		int w=(int)dimension.getWidth();
    		int h=(int)dimension.getHeight();
    		
    		// Line count is the whole number of maxWidth spans plus one, even when the width is an
    		// exact multiple. For example, 1200 wide with maxWidth 600 gives 3 lines, not 2.
    		int n=w/maxWidth+1;
    		
    		int h1=h*n;
    		
    		// The buffer widens the area before it is spread over more lines, leaving slack for
    		// the word breaks that HTML wrapping introduces.
    		int erea=(w+bufferWidth)*h;
    		
    		// Worked example: 1300x20, maxWidth 600, buffer 150 gives n=3, h1=60,
    		// area=(1300+150)*20=29000 and w1=29000/60=483 after integer division, so the result
    		// is 483x60.
    		int w1=erea/h1;
    		
    		return new Dimension(w1,h1);
    	}else{
    		return dimension;
    	}
    }
    
    public static JLabel fitLabelWidth(JLabel label){
    	return fitLabelWidth(label, DEFAULT_MAX_WIDTH);
    }
    
    public static JLabel fitLabelWidth(JLabel label, int maxWidth){
    	return fitLabelWidth(label, maxWidth, DEFAULT_BUFFER_WIDTH);
    }
    
    public static JLabel fitLabelWidth(JLabel label, int maxWidth, int bufferWidth){
    	label.setPreferredSize(getFitWidthDimension(label.getPreferredSize(), maxWidth, bufferWidth)); 
    	return label;
    }
	
}
