/*
 * Shows raw data sources as a three-column table (include checkbox, name, record count), and the
 * control value is the list of checked names. The table model is replaced whole whenever the value
 * or the known sources change. Its rows are the sorted union of known and checked names. Checkbox
 * edits, the two buttons and the right-click menu all end in LocalModel.setValueAt, which edits
 * the checked list and calls setControlValue to rebuild the model. A background thread asks the UI
 * peer to refresh sources once the enclosing dialog opens.
 */
package com.obvezo.entityanalytics.ui.control;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.ui.peer.EntityAnalyticsUIPeer;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.DefaultPropertyControl;
import com.obvezo.entityanalytics.util.StringUtils;
import com.obvezo.entityanalytics.util.UIUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DataSourcesIncluder extends DefaultPropertyControl<EntityAnalyticsUIPeer> {

	private static final String DATASOURCES_INCLUDE = "data_sources.include";
	private static final String DATASOURCES_NAME = "data_sources.name";
	private static final String DATASOURCES_RECORD_COUNT = "data_sources.record_count";
	
	/**
	 * These serve as button resource keys and as popup action commands; PopupMenuAction compares
	 * the event command against them.
	 */
	public static final String INCLUDE_ALL_DATASOURCES = "include_all_datasources";
	public static final String EXCLUDE_ALL_DATASOURCES = "exclude_all_datasources";
	
	/**
	 * initContextMenu creates an action for each of these commands and builds the popup menu from
	 * them.
	 */
	private static String [] INCLUDE_DATASOURCES_COMMANDS = {INCLUDE_ALL_DATASOURCES,EXCLUDE_ALL_DATASOURCES};
	
	private String includeColumnName = null;
	private String nameColumnName = null;
	private String recordCountColumnName = null;
	
	/**
	 * These are model column indices. COLUMN_MAX is the column count and is also passed as a
	 * layout argument when placing the table and the buttons panel.
	 */
	private final static int SELECT_COLUMN = 0;
	private final static int NAME_COLUMN= 1;
	private final static int RECORD_COUNT_COLUMN= 2;
	private final static int COLUMN_MAX = 3;
	
	private JTable table;
	private JScrollPane tableView;
	
	private AbstractButton includeAllButton;
	private AbstractButton excludeAllButton;
	
	/**
	 * Each instance has its own menu, whose actions change this instance's table.
	 */
	private JPopupMenu includeDatasourcesPopupMenu;
	
	/**
	 * Returns the current model's checked list itself, not a copy, so the returned list changes as
	 * rows are ticked.
	 */
	@Override
	public List<String> getControlValue() {
		return getSelectedRawDataSourceNames();
	}
	
	/**
	 * Keeps the current known names and map and takes the given list as the new checked list. The
	 * new model holds that list object and edits it in place on later checkbox changes. A null
	 * value gives an empty selection.
	 */
	@SuppressWarnings("unchecked")
	public void setControlValue(Object value) {
		table.setModel(new LocalModel(getRawDataSourceNames(),getRawDataSourceMap(),(List<String>) value));
		fireContorlValueChanged(getControlValue());
	}

    /**
     * This flag stays true until the first notification, which is sent even if it matches the
     * stored old value.
     */
    private boolean initial = true;

    /**
     * Stores a clone as the old value because the live list is edited in place; comparing against
     * the same object would never show a change. Example: with old [A, B], a new [A, B] sends
     * nothing, while a new [A] is sent and [A] is stored.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void fireContorlValueChanged(Object value) {
        List<String> newValue = (List<String>) value;
        List<String> oldValue = (List<String>) getOldControlValue();

        if (initial) {
            initial = false;
            super.fireContorlValueChanged(value);
            setOldControlValue(StringUtils.cloneStringList(newValue));
        }
        else if (!StringUtils.isSameStringList(newValue, oldValue)) {
            super.fireContorlValueChanged(value);
            setOldControlValue(StringUtils.cloneStringList(newValue));
        }
    }	
	
	@Override
	protected void initUIComponents() {
		includeColumnName = getLabel(DATASOURCES_INCLUDE);
		nameColumnName = getLabel(DATASOURCES_NAME);
		recordCountColumnName = getLabel(DATASOURCES_RECORD_COUNT);
		
		// Starts with an empty model, because null names give an empty name list, an empty map and
		// an empty selection.
		table = UIUtilities.createTable(new LocalModel(null,null,null));
		// Both renderers colour the text by whether the row's name is a known source.
		table.setDefaultRenderer(String.class, new InnerTableCellRender());
		table.setDefaultRenderer(Integer.class, new InnerTableCellRender());
		tableView = new JScrollPane(table);

		table.addMouseListener(new DSTableMouseListener());
		
		includeAllButton = createButton(INCLUDE_ALL_DATASOURCES);
		includeAllButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedAllDataSources(true);
			}
			
		});
		excludeAllButton = createButton(EXCLUDE_ALL_DATASOURCES);
		excludeAllButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedAllDataSources(false);
			}
		});
		UIUtilities.fitAllComponents(includeAllButton, excludeAllButton);
		
		// Wait for the enclosing dialog to appear, then refresh the raw data sources once it opens
		new Thread(new Runnable()
		{
			public void run()
			{
				// Polls for a Dialog ancestor up to 10000 times, sleeping 10 ms between tries, so
				// it gives up after roughly 100 seconds without registering anything. Running on
				// its own thread keeps this waiting out of initialisation.
				for(int i = 0; i < 10000;i++)
				{
					try
					{
						Container dialog = getTopLevelAncestor();
						if(dialog != null && dialog instanceof Dialog)
						{
							((Dialog)dialog).addWindowListener(new WindowAdapter()
							{
								public void windowOpened(WindowEvent e)
								{
									getUIPeer().refreshRawDataSource(true);
								}
							});
							// Polling stops once the listener is attached, so each thread adds it
							// at most once.
							break;
						}
						else
						{
							Thread.sleep(10);
						}
					}
					catch(InterruptedException e)
					{
						// An interruption is printed, and polling goes on with the next try.
						e.printStackTrace();
					}
				}	
			}
		}).start();
		
		// The popup must exist before the table's mouse listener or the actions first use
		// includeDatasourcesPopupMenu.
		initContextMenu();
	}
	
	@Override
	protected void addUIComponents() {
		getMainPanel().addComponent(tableView, 0, 0, COLUMN_MAX , 4, 3.0, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, UIUtilities.DEFAULT_INSETS);
		getMainPanel().setPreferredSize(new Dimension(100, 100));
		// The buttons are stacked in their own GridBag panel, with the exclude button in the next
		// row and a 5-pixel top inset.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		
		buttonsPanel.add(includeAllButton,c);
		c.gridy++;
		c.insets = new Insets(5,0,0,0);
		buttonsPanel.add(excludeAllButton,c);
		getMainPanel().addComponent(buttonsPanel, 0, COLUMN_MAX, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(0,5,0,5));
	}
	
	private void initContextMenu()
	{
		// Creates one PopupMenuAction per command, keyed by its command string.
		Map<String, Action> includeDSActions = initActions(INCLUDE_DATASOURCES_COMMANDS);
		includeDatasourcesPopupMenu = UIUtilities.createPopupMenu(getSwingResourcesProvider(), includeDSActions,INCLUDE_DATASOURCES_COMMANDS);
	}
	

	private Map<String, Action> initActions(String [] commands) {
		Map<String, Action> actions = new HashMap<String, Action>();
		for (int i = 0; i < commands.length; i++) {
			String cmd = commands[i];
			actions.put(cmd, new PopupMenuAction(cmd));
		}
		return actions;
	}

	/**
	 * Both popup entries share this class. The event's action command selects the behaviour, and
	 * any unmatched command only hides the menu.
	 */
	public class PopupMenuAction extends AbstractAction {
		public PopupMenuAction(String cmd) {
			super(cmd);
		}
		
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			
			if ( command.equals(INCLUDE_ALL_DATASOURCES)) 
			{
				selectedAllDataSources(true);
			}
			else if ( command.equals(EXCLUDE_ALL_DATASOURCES)) 
			{
				selectedAllDataSources(false);
			}
			
			includeDatasourcesPopupMenu.setVisible(false);
				
		}

	}	
	
	
	class DSTableMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
	    {
			// Any press on the table hides an open popup before normal handling.
			includeDatasourcesPopupMenu.setVisible(false);
		        super.mousePressed(e);
	    }
				
		public void mouseReleased(MouseEvent e)
	    {
		        super.mouseReleased(e);
		        		        
		        // Only a right-button release opens the menu, which is shown at the click point in
		        // table coordinates.
		        if((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
		        {
		            //get the coordinates of the mouse click
		            int x = e.getX();
		            int y = e.getY();  
		            includeDatasourcesPopupMenu.show(table,x,y);
		        }        	
	    }	
		

	}	
	
	/**
	 * These three accessors read the current model, which is replaced on every value change. The
	 * cast relies on the table only ever holding a LocalModel.
	 */
	protected List<String> getRawDataSourceNames()
	{
		return ((LocalModel)table.getModel()).getRawDataSourceNames();
	}	
	
	protected Map<String, RawDatasource> getRawDataSourceMap()
	{
		return ((LocalModel)table.getModel()).getRawDataSourceMap();
	}	
	
	protected List<String> getSelectedRawDataSourceNames()
	{
		return ((LocalModel)table.getModel()).getSelectedDataSourceNames();
	}

	/**
	 * Each row whose state actually changes rebuilds the model and may fire, so ticking n unticked
	 * rows can notify listeners up to n times. The loop keeps the model it captured at the start.
	 * This works because the rebuilt models hold the same checked list object that this model
	 * edits.
	 */
	protected void selectedAllDataSources(boolean select)
	{
		LocalModel model = (LocalModel) table.getModel();
		for(int row = 0; row < model.getRowCount(); row++)
		{
			model.setValueAt(select, row, SELECT_COLUMN);
		}
	}
	
	/**
	 * Replaces the known names and their map while carrying over the current checked list. Checked
	 * names missing from the new sources therefore stay as rows.
	 */
	public void setRawDataSources(List<String> rawDataSourceNames, Map<String, RawDatasource> rawDataSourceMap)
	{
		table.setModel(new LocalModel(rawDataSourceNames,rawDataSourceMap,getSelectedRawDataSourceNames()));
		fireContorlValueChanged(getControlValue());
	}
	
	/**
	 * The stored references are the caller's own objects, so edits made through setValueAt reach
	 * the list that getControlValue returns.
	 */
	private class LocalModel extends AbstractTableModel
	{
		private List<String> rawDataSourceNames = null;
		private Map<String, RawDatasource> rawDatasourceMap = null;
		private List<String> selectedRawDataSourceNames = null;
		private List<String> allRawDataSourceNames;
		public LocalModel(List<String> rawDataSourceNames,Map<String, RawDatasource> rawDataSourceMap, List<String> selectedRawDataSourceNames)
		{
			// With null names the map argument is ignored and both start empty; with non-null
			// names the map is used as given.
			if(rawDataSourceNames == null)
			{
				this.rawDataSourceNames = new ArrayList<String>();
				rawDatasourceMap = new HashMap<String, RawDatasource>();
			}
			else
			{
				this.rawDataSourceNames = rawDataSourceNames;
				this.rawDatasourceMap = rawDataSourceMap;
			}
			if(selectedRawDataSourceNames == null)
			{
				this.selectedRawDataSourceNames = new ArrayList<String>();
			}
			else
			{
				this.selectedRawDataSourceNames = selectedRawDataSourceNames;
			}
			
			// Rows are the known names plus any checked names not yet present, sorted. Example:
			// known [C, A] and checked [B, A] give rows [A, B, C], where B has no map entry.
			allRawDataSourceNames = new ArrayList<String>();
			allRawDataSourceNames.addAll(this.rawDataSourceNames);
			for(String selectedRawDataSourceName : this.selectedRawDataSourceNames)
			{
				if(!allRawDataSourceNames.contains(selectedRawDataSourceName))
				{
					allRawDataSourceNames.add(selectedRawDataSourceName);
				}
			}
			Collections.sort(allRawDataSourceNames);
		}
		
		public List<String> getRawDataSourceNames()
		{
			return rawDataSourceNames;
		}
		
		public Map<String, RawDatasource> getRawDataSourceMap()
		{
			return rawDatasourceMap;
		}
		
		public List<String> getSelectedDataSourceNames()
		{
			return selectedRawDataSourceNames;
		}

		@Override
		public int getRowCount() {
			return allRawDataSourceNames.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_MAX;
		}
		
		/**
		 * The record-count column reports String, so the registered String renderer draws it too.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case SELECT_COLUMN:
				return Boolean.class;
			case NAME_COLUMN:
				return String.class;
			case RECORD_COUNT_COLUMN:
				return String.class;
			default:
				return String.class;
			}
		}
		
		/**
		 * The checked state comes from membership in the checked list. A name without a map entry
		 * shows a record count of 0, and an unknown column index gives null.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			String rawDataSourceName = allRawDataSourceNames.get(rowIndex);
			RawDatasource rawDataSource = rawDatasourceMap.get(rawDataSourceName);
			switch(columnIndex)
			{
			case SELECT_COLUMN:
				{
					return selectedRawDataSourceNames.contains(rawDataSourceName);
				}
			case NAME_COLUMN:
			{
				return rawDataSourceName;
			}
			case RECORD_COUNT_COLUMN:
			{
				if(rawDataSource == null)
				{
					return 0;
				}
				return rawDataSource.getRecordCount();
			}

			}
			return null;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			String result = null;
			switch (columnIndex) {
			case SELECT_COLUMN:
				result = DataSourcesIncluder.this.includeColumnName;
				break;
			case NAME_COLUMN:
				result = DataSourcesIncluder.this.nameColumnName;
				break;
			case RECORD_COUNT_COLUMN:
				result = DataSourcesIncluder.this.recordCountColumnName;
				break;
			}
			return result;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == SELECT_COLUMN) {
				return true;
			}
			return false;
		}
	
		
		/**
		 * columnIndex is ignored because only the select column is editable, and value must be a
		 * Boolean. New names are appended, so the checked list follows tick order rather than row
		 * order. Re-ticking a ticked row, or unticking an unticked one, sends no notification.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			String rawDataSourceName = allRawDataSourceNames.get(rowIndex);
			if ((Boolean) value) {
				if (!selectedRawDataSourceNames.contains(rawDataSourceName)) {
					selectedRawDataSourceNames.add(rawDataSourceName);
					setControlValue(getControlValue());
				}
			} else 	{
				if (selectedRawDataSourceNames.contains(rawDataSourceName)) {
					selectedRawDataSourceNames.remove(rawDataSourceName);
					setControlValue(getControlValue());
				}	
			}	
		}
	}
	
	/**
	 * Colours each cell by its row. Names in the current known list get the VALID label colour;
	 * others, such as checked names no longer among the sources, get the INVALID colour.
	 */
	private class InnerTableCellRender extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String rawDataSourceName = (String)table.getValueAt(row, NAME_COLUMN);
			if(getRawDataSourceNames().contains(rawDataSourceName))
			{
				setForeground(getLabelForegroundColor(ValidateStatus.VALID));
			}
			else
			{
				setForeground(getLabelForegroundColor(ValidateStatus.INVALID));
			}
			return this;
		}
	}
	
	/**
	 * The table-wide colour follows the status, but cells drawn by InnerTableCellRender set their
	 * own colour per row.
	 */
	@Override
	public void setValidateStatus(ValidateStatus status)
	{
		super.setValidateStatus(status);
		table.setForeground(getLabelForegroundColor(status));
	}

}
